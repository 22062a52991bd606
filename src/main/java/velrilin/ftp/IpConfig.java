/*
 * Keeps the settings of up to 640 devices in a properties file, with one numbered group of keys
 * for each device slot and a few global keys. GetConfig loads the file, creating it with blank
 * slots when it cannot be opened. It then reads the global flags and rebuilds the in-memory list
 * of IpInfo entries from the numbered keys, and callers read or edit those entries. SaveConfig
 * copies each listed entry back into the table through SetConfig, sets the two flag keys and
 * writes the file, so edits to entries reach disk only through a later SaveConfig.
 */
package velrilin.ftp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import elvenor.util.Password;

/**
 * The class is itself the key/value table that is loaded and stored, so its getProperty and
 * setProperty calls act on the same data the file holds.
 */
public class IpConfig extends Properties {

    /**
     * Highest slot number: slots run from 1 to this value, and the number is appended to each
     * per-device key, e.g. slot 7 uses HOSTNAME7 and FTPPORT7.
     */
    public static final int MaxDevices = 640;
    /**
     * Resolved against the working directory as ./ipconfig.properties by GetConfig() and
     * SaveConfig().
     */
    private String fconfig = "ipconfig.properties";
    /**
     * Entries built by the last load. SaveConfig writes each one under the keys of its own id, so
     * the ids decide where an entry is saved, not its position in the list.
     */
    private List<IpInfo> list = new ArrayList<IpInfo>();
    private String localBaseDir = "";
    /**
     * Mirrors AUTO_DOWNLOAD, where "1" means true; setAutoDown changes only this field, and the
     * key is written when SaveConfig runs.
     */
    private boolean autoDown = false;
    /**
     * Mirrors DOWNLOAD_DELETE in the same way as autoDown.
     */
    private boolean downDelete = false;

    /**
     * Merges the file at Path into this table; Properties.load adds keys without removing ones
     * already present. A read error after opening is ignored, keeping whatever was read. Only a
     * file that cannot be opened (FileNotFoundException) takes the default branch.
     */
    private void LoadConfig(String Path) {
        try {
            FileInputStream fin = new FileInputStream(Path);
            try {
                this.load(fin);
                fin.close();
            } catch (IOException ex) {
            }
        } catch (java.io.FileNotFoundException ex) {
            // No config file yet: fill in defaults for every device and write them out
            this.setProperty("LOCAL_BASE_DIR", "");
            this.setProperty("AUTO_DOWNLOAD", "0");
            // The login keys go through the getters, which fall back to the built-in account when
            // no LOGIN_ keys exist, so a new file holds that account with its password in encoded
            // form.
            this.setProperty("LOGIN_NAME", getLoginName());
            this.setProperty("LOGIN_PASSWORD", Password.encode(getLoginPassword(), ""));
            for (int i = 1; i <= MaxDevices; i++) {
                // The empty password in encoded form, so PASSWORDn reads back through
                // Password.decode like a saved one.
                String str = Password.encode("", "");
                this.setProperty("HOSTNAME" + i, "");
                this.setProperty("USERNAME" + i, "");
                this.setProperty("PASSWORD" + i, str);
                this.setProperty("FTPPORT" + i, "21");
                this.setProperty("ENABLED" + i, "");
                this.setProperty("VOICEENABLED" + i, "");
                this.setProperty("TIME" + i, "");
                this.setProperty("STARTDOWNLOADDAY" + i, "");
                this.setProperty("WEBPASSWORD" + i, "");
                this.setProperty("BACKUP" + i, "");
                // Building entries here lets SaveConfig(Path) below write them back; GetConfig
                // clears the list afterwards and rebuilds it from the same keys.
                IpInfo ipInfo = new IpInfo();
                ipInfo.setId(i);

                str = getProperty("PASSWORD" + i);
                str = Password.decode(str, "");
                String wstr = getProperty("WEBPASSWORD" + i);
                wstr = Password.decode(wstr, "");

                ipInfo.setIpAddress(getProperty("HOSTNAME" + i));
                ipInfo.setFtpPassword(str);
                str = getProperty("FTPPORT" + i);
                // FTPPORT was just set to 21, so this parse yields 21; the catch covers a value
                // that is not a number.
                try {
                    ipInfo.setFtpPort(Integer.parseInt(str));
                } catch (Exception ex1) {
                    ipInfo.setFtpPort(21);
                }
                ipInfo.setWebUsername(getProperty("USERNAME" + i));
                ipInfo.setWebPassword(wstr);
                ipInfo.setBackup(getProperty("BACKUP" + i));
                str = getProperty("TIME" + i);
                int time = 0;
                try {
                    time = Integer.parseInt(str);
                } catch (Exception ex1) {
                    time = 0;
                }
                ipInfo.setTime(time);
                ipInfo.setDownloadEnabled((getProperty("ENABLED" + i).equals("true")));
                ipInfo.setVoiceEnabled((getProperty("VOICEENABLED" + i).equals("true")));
                // STARTDOWNLOADDAY was left blank above, but SetConfig, called by the save below,
                // rewrites it from this entry, so the new file holds 20090101 in that key.
                ipInfo.setStartDownloadDay(20090101);

                list.add(ipInfo);
            }

            // Writes the defaults so the next load finds a file. Through SaveConfig the file also
            // gains DOWNLOAD_DELETE=0 and ENABLEDn=false for each slot, since the blank ENABLED
            // value reads as false and SetConfig writes it back as "false".
            this.SaveConfig(Path);
        }
    }

    /**
     * Entries are copied into the table before store, otherwise edits made through getList would
     * not reach the file. Keys of slots with no entry in the list keep their loaded values.
     */
    public void SaveConfig() {
        for (int i = 0; i < list.size(); i++) {
            IpInfo ipInfo = list.get(i);
            SetConfig(ipInfo);
        }
        this.setProperty("AUTO_DOWNLOAD", this.autoDown ? "1" : "0");
        this.setProperty("DOWNLOAD_DELETE", this.downDelete ? "1" : "0");

        try {
            // A relative name, so the file lands in the process's working directory.
            FileOutputStream fout = new FileOutputStream("./" + fconfig);
            try {
                this.store(fout, "");
                fout.close();
            } catch (IOException ex) {
                // A failed store is reported on the console only; the caller gets no result to
                // check.
                System.out.println("无法读取指定的配置文件:" + "./" + fconfig);
            }
        } catch (java.io.FileNotFoundException ex) {
            System.out.println("无法找到指定的配置文件:" + "./" + fconfig);
        }
    }

    /**
     * Same steps as SaveConfig(), but writes to the given path instead of the default file.
     */
    public void SaveConfig(String Path) {
        for (int i = 0; i < list.size(); i++) {
            IpInfo ipInfo = list.get(i);
            SetConfig(ipInfo);
        }
        this.setProperty("AUTO_DOWNLOAD", this.autoDown ? "1" : "0");
        this.setProperty("DOWNLOAD_DELETE", this.downDelete ? "1" : "0");
        try {
            FileOutputStream fout = new FileOutputStream(Path);
            try {
                this.store(fout, "");
                fout.close();
            } catch (IOException ex) {
                System.out.println("无法读取指定的配置文件:" + "./" + fconfig);
            }
        } catch (java.io.FileNotFoundException ex) {
            System.out.println("无法找到指定的配置文件:" + "./" + fconfig);
        }
    }

    /**
     * Writes ten keys for one entry, suffixed with its id, e.g. id 3 fills HOSTNAME3 through
     * STARTDOWNLOADDAY3. Passwords go through Password.encode, the counterpart of the decode in
     * GetConfig. Fields joined with "" are turned into text, so a null becomes "null". webUsername
     * is passed as is, and Properties rejects a null value with a NullPointerException, so an
     * entry needs a non-null web username before saving.
     */
    public void SetConfig(IpInfo ipInfo) {
        String str = ipInfo.getFtpPassword();
        str = Password.encode(str, "");
        String wstr = ipInfo.getWebPassword();
        wstr = Password.encode(wstr, "");

        this.setProperty("HOSTNAME" + ipInfo.getId(), ipInfo.getIpAddress() + "");
        this.setProperty("PASSWORD" + ipInfo.getId(), str);
        this.setProperty("FTPPORT" + ipInfo.getId(), ipInfo.getFtpPort() + "");
        this.setProperty("USERNAME" + ipInfo.getId(), ipInfo.getWebUsername());
        this.setProperty("WEBPASSWORD" + ipInfo.getId(), wstr);
        this.setProperty("BACKUP" + ipInfo.getId(), ipInfo.getBackup() + "");
        // Booleans are written as "true" or "false", the form GetConfig tests with "true".equals.
        this.setProperty("ENABLED" + ipInfo.getId(), ipInfo.isDownloadEnabled() + "");
        this.setProperty("VOICEENABLED" + ipInfo.getId(), ipInfo.isVoiceEnabled() + "");
        this.setProperty("TIME" + ipInfo.getId(), ipInfo.getTime() + "");
        this.setProperty("STARTDOWNLOADDAY" + ipInfo.getId(), ipInfo.getStartDownloadDay() + "");
    }

    /**
     * Loads ./ipconfig.properties, creating it first if it cannot be opened. It then fills the
     * flags and rebuilds the list with one entry for each slot from 1 to MaxDevices.
     */
    public void GetConfig() {
        LoadConfig("./" + fconfig);
        this.localBaseDir = this.getProperty("LOCAL_BASE_DIR");
        // A file without LOCAL_BASE_DIR gives an empty base directory here, whereas
        // GetConfig(String) returns false in that case.
        if (this.localBaseDir == null) {
            this.localBaseDir = "";
        }
        String str = this.getProperty("AUTO_DOWNLOAD");
        if (str != null) {
            // Only the exact text "1" turns the flag on; "true", "0" or a missing key leave it
            // off.
            if (str.equals("1")) {
                this.autoDown = true;
            } else {
                this.autoDown = false;
            }
        } else {
            this.autoDown = false;
        }
        str = this.getProperty("DOWNLOAD_DELETE");
        if (str != null) {
            if (str.equals("1")) {
                this.downDelete = true;
            } else {
                this.downDelete = false;
            }
        } else {
            this.downDelete = false;
        }

        // The list is emptied first so repeated calls do not stack entries, including the ones
        // LoadConfig added when it created the file.
        list.clear();
        for (int i = 1; i <= MaxDevices; i++) {
            IpInfo ipInfo = new IpInfo();
            ipInfo.setId(i);
            try {
                // Appending "" turns a missing key into the text "null" before decoding, rather
                // than passing null.
                str = getProperty("PASSWORD" + i) + "";
                str = Password.decode(str, "");
                String wstr = getProperty("WEBPASSWORD" + i) + "";
                wstr = Password.decode(wstr, "");
                ipInfo.setIpAddress(getProperty("HOSTNAME" + i));
                ipInfo.setFtpPassword(str);
                // A missing or non-numeric port falls back to 21; e.g. FTPPORT5=abc gives port 21.
                str = getProperty("FTPPORT" + i);
                try {
                    ipInfo.setFtpPort(Integer.parseInt(str));
                } catch (Exception ex1) {
                    ipInfo.setFtpPort(21);
                }
                ipInfo.setWebPassword(wstr);
                ipInfo.setBackup(getProperty("BACKUP" + i));
                ipInfo.setWebUsername(getProperty("USERNAME" + i));
                // "true".equals accepts a missing key, so anything but the exact text true, null
                // included, reads as disabled.
                ipInfo.setDownloadEnabled("true".equals(getProperty("ENABLED" + i)));
                ipInfo.setVoiceEnabled("true".equals(getProperty("VOICEENABLED" + i)));
                int time = 0;
                int startday = 0;
                // Parse failures leave the zeros in place: a missing TIME5 gives time 0 and an
                // empty STARTDOWNLOADDAY5 gives start day 0, whereas the fallback branch below
                // uses 20090101.
                try {
                    time = Integer.parseInt(getProperty("TIME" + i));
                } catch (Exception ex1) {
                }
                try {
                    startday = Integer.parseInt(getProperty("STARTDOWNLOADDAY" + i));
                } catch (Exception ex1) {
                }
                ipInfo.setTime(time);
                ipInfo.setStartDownloadDay(startday);
            } catch (Exception ex) {
                this.setProperty("HOSTNAME" + i, "");
                this.setProperty("USERNAME" + i, "");
                this.setProperty("PASSWORD" + i, Password.encode("", ""));
                this.setProperty("ENABLED" + i, "");
                this.setProperty("VOICEENABLED" + i, "");
                this.setProperty("TIME" + i, "");
                this.setProperty("STARTDOWNLOADDAY" + i, "");
                this.setProperty("WEBPASSWORD" + i, "");
                this.setProperty("BACKUP" + i, "");

                str = getProperty("PASSWORD" + i);
                str = Password.decode(str, "");
                String wstr = getProperty("WEBPASSWORD" + i);
                wstr = Password.decode(wstr, "");
                ipInfo.setIpAddress(getProperty("HOSTNAME" + i));
                ipInfo.setFtpPassword(str);
                str = getProperty("FTPPORT" + i);
                try {
                    ipInfo.setFtpPort(Integer.parseInt(str));
                } catch (Exception ex1) {
                    ipInfo.setFtpPort(21);
                }
                ipInfo.setWebUsername(getProperty("USERNAME" + i));
                ipInfo.setWebPassword(wstr);
                ipInfo.setBackup(getProperty("BACKUP" + i));
                // The ENABLED keys were just set to "", so these calls see no null and both flags
                // come out false.
                ipInfo.setDownloadEnabled((getProperty("ENABLED" + i).equals("true")));
                ipInfo.setVoiceEnabled((getProperty("VOICEENABLED" + i).equals("true")));
                int time = 0;
                try {
                    time = Integer.parseInt(getProperty("TIME" + i));
                } catch (Exception ex1) {
                    time = 0;
                }
                ipInfo.setTime(time);
                ipInfo.setStartDownloadDay(20090101);
            }
            list.add(ipInfo);
        }
    }

    /**
     * Same loading steps as GetConfig(), on a given path, but returns false when the loaded table
     * has no LOCAL_BASE_DIR. In that case the flags and the list keep their previous values and
     * the base directory becomes null. A newly created file has that key, so false comes only from
     * an existing file without it.
     */
    public boolean GetConfig(String Path) {
        LoadConfig(Path);
        this.localBaseDir = this.getProperty("LOCAL_BASE_DIR");
        if (this.localBaseDir == null) {
            return false;
        }
        String str = this.getProperty("AUTO_DOWNLOAD");
        if (str != null) {
            if (str.equals("1")) {
                this.autoDown = true;
            } else {
                this.autoDown = false;
            }
        } else {
            this.autoDown = false;
        }
        str = this.getProperty("DOWNLOAD_DELETE");
        if (str != null) {
            if (str.equals("1")) {
                this.downDelete = true;
            } else {
                this.downDelete = false;
            }
        } else {
            this.downDelete = false;
        }

        list.clear();
        for (int i = 1; i <= MaxDevices; i++) {
            IpInfo ipInfo = new IpInfo();
            ipInfo.setId(i);
            try {
                str = getProperty("PASSWORD" + i) + "";
                str = Password.decode(str, "");
                String wstr = getProperty("WEBPASSWORD" + i) + "";
                wstr = Password.decode(wstr, "");

                ipInfo.setIpAddress(getProperty("HOSTNAME" + i));
                ipInfo.setFtpPassword(str);
                str = getProperty("FTPPORT" + i);
                try {
                    ipInfo.setFtpPort(Integer.parseInt(str));
                } catch (Exception ex1) {
                    ipInfo.setFtpPort(21);
                }
                ipInfo.setWebPassword(wstr);
                ipInfo.setBackup(getProperty("BACKUP" + i));
                ipInfo.setWebUsername(getProperty("USERNAME" + i));
                ipInfo.setDownloadEnabled("true".equals(getProperty("ENABLED" + i)));
                ipInfo.setVoiceEnabled("true".equals(getProperty("VOICEENABLED" + i)));
                int time = 0;
                int startday = 0;
                try {
                    time = Integer.parseInt(getProperty("TIME" + i));
                } catch (Exception ex1) {
                }
                try {
                    startday = Integer.parseInt(getProperty("STARTDOWNLOADDAY" + i));
                } catch (Exception ex1) {
                }
                ipInfo.setTime(time);
                ipInfo.setStartDownloadDay(startday);
            } catch (Exception ex) {
                this.setProperty("HOSTNAME" + i, "");
                this.setProperty("USERNAME" + i, "");
                this.setProperty("PASSWORD" + i, Password.encode("", ""));
                this.setProperty("ENABLED" + i, "");
                this.setProperty("VOICEENABLED" + i, "");
                this.setProperty("TIME" + i, "");
                this.setProperty("STARTDOWNLOADDAY" + i, "");
                this.setProperty("WEBPASSWORD" + i, "");
                this.setProperty("BACKUP" + i, "");

                str = getProperty("PASSWORD" + i);
                str = Password.decode(str, "");
                String wstr = getProperty("WEBPASSWORD" + i);
                wstr = Password.decode(wstr, "");
                ipInfo.setIpAddress(getProperty("HOSTNAME" + i));
                ipInfo.setFtpPassword(str);
                str = getProperty("FTPPORT" + i);
                try {
                    ipInfo.setFtpPort(Integer.parseInt(str));
                } catch (Exception ex1) {
                    ipInfo.setFtpPort(21);
                }
                ipInfo.setWebUsername(getProperty("USERNAME" + i));
                ipInfo.setWebPassword(wstr);
                ipInfo.setBackup(getProperty("BACKUP" + i));
                ipInfo.setDownloadEnabled((getProperty("ENABLED" + i).equals("true")));
                ipInfo.setVoiceEnabled((getProperty("VOICEENABLED" + i).equals("true")));
                int time = 0;
                try {
                    time = Integer.parseInt(getProperty("TIME" + i));
                } catch (Exception ex1) {
                    time = 0;
                }
                ipInfo.setTime(time);
                ipInfo.setStartDownloadDay(20090101);
            }
            list.add(ipInfo);
        }
        return true;
    }

    /**
     * Get the value of list
     *
     * @return the value of list
     */
    public List<IpInfo> getList() {
        // Returns the live list rather than a copy, so changes to its entries are what the next
        // SaveConfig writes.
        return list;
    }

    /**
     * Set the value of list
     *
     * @param list new value of list
     */
    public void setList(List<IpInfo> list) {
        // Replaces the list that SaveConfig writes, each entry under its own id. The next
        // GetConfig calls clear on whichever list is set here, emptying the caller's list object
        // as well.
        this.list = list;
    }

    /**
     * The account of the devices' socket service: LOGIN_NAME, and LOGIN_PASSWORD encoded as the
     * PASSWORDn keys are. Without them, the built-in account.
     */
    public String getLoginName() {
        return getProperty("LOGIN_NAME", "admin");
    }

    public String getLoginPassword() {
        // The default is encoded first, so a stored and a default password both pass through the
        // same decode.
        return Password.decode(getProperty("LOGIN_PASSWORD", Password.encode("CHANGE_ME", "")), "");
    }

    public String getLocalBaseDir() {
        return localBaseDir;
    }

    public void setLocalBaseDir(String localBaseDir) {
        // Also sets LOCAL_BASE_DIR in the table so the next save stores it; the flag setters below
        // change only fields, which SaveConfig copies at save time.
        this.localBaseDir = localBaseDir;
        setProperty("LOCAL_BASE_DIR", localBaseDir);
    }

    /**
     * Get the value of autoDown
     *
     * @return the value of autoDown
     */
    public boolean isAutoDown() {
        return autoDown;
    }

    /**
     * Set the value of autoDown
     *
     * @param autoDown new value of autoDown
     */
    public void setAutoDown(boolean autoDown) {
        // Reaches AUTO_DOWNLOAD in the table only when SaveConfig runs.
        this.autoDown = autoDown;
    }

    /**
     * Get the value of downDelete
     *
     * @return the value of downDelete
     */
    public boolean isDownDelete() {
        return downDelete;
    }

    /**
     * Set the value of downDelete
     *
     * @param downDelete new value of downDelete
     */
    public void setDownDelete(boolean downDelete) {
        // Reaches DOWNLOAD_DELETE in the table only when SaveConfig runs.
        this.downDelete = downDelete;
    }
}
