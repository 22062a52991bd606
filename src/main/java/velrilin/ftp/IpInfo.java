package velrilin.ftp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class IpInfo implements Serializable {

    public int getErrorDownloadDbCount() {
        return errorDownloadDbCount;
    }

    public void setErrorDownloadDbCount(int errorDownloadDbCount) {
        this.errorDownloadDbCount = errorDownloadDbCount;
    }
    
    public int getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(int ftpPort) {
        int oldFtpPort = this.ftpPort;
        this.ftpPort = ftpPort;
        changeSupport.firePropertyChange("ftpPort", oldFtpPort, ftpPort);
    }
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private int id;
    private String ipAddress;
    private String ftpPassword;
    private int ftpPort;
    private String webUsername;
    private String webPassword;
    private String backup;
    private int time;
    private boolean downloadEnabled;
    private boolean voiceEnabled;
    private int startDownloadDay;
    private String valid;
    private int errorDownloadDbCount;
    public IpInfo() {
    }

    public IpInfo(int id) {
        this.id = id;
    }

    /**
     * Get the value of ipAddress
     *
     * @return the value of ipAddress
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Set the value of ipAddress
     *
     * @param ipAddress new value of ipAddress
     */
    public void setIpAddress(String ipAddress) {
        String oldIpAddress = this.ipAddress;
        this.ipAddress = ipAddress;
        changeSupport.firePropertyChange("ipAddress", oldIpAddress, ipAddress);
    }

    /**
     * Get the value of ftppassword
     *
     * @return the value of ftppassword
     */
    public String getFtpPassword() {
        return ftpPassword;
    }

    /**
     * Set the value of ftppassword
     *
     * @param ftppassword new value of ftppassword
     */
    public void setFtpPassword(String ftppassword) {
        String oldFtppassword = this.ftpPassword;
        this.ftpPassword = ftppassword;
        changeSupport.firePropertyChange("ftpPassword", oldFtppassword, ftppassword);
    }

    /**
     * Get the value of downloadenabled
     *
     * @return the value of downloadenabled
     */
    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    /**
     * Set the value of downloadenabled
     *
     * @param downloadenabled new value of downloadenabled
     */
    public void setDownloadEnabled(boolean downloadenabled) {
        boolean oldDownloadenabled = this.downloadEnabled;
        this.downloadEnabled = downloadenabled;
        changeSupport.firePropertyChange("downloadEnabled", oldDownloadenabled, downloadenabled);
    }

    /**
     * Get the value of voiceEnabled
     *
     * @return the value of voiceEnabled
     */
    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * Set the value of voiceEnabled
     *
     * @param voiceEnabled new value of voiceEnabled
     */
    public void setVoiceEnabled(boolean voiceEnabled) {
        boolean oldVoiceEnabled = this.voiceEnabled;
        this.voiceEnabled = voiceEnabled;
        changeSupport.firePropertyChange("voiceEnabled", oldVoiceEnabled, voiceEnabled);
    }

    /**
     * Get the value of id
     *
     * @return the value of id
     */
    public int getId() {
        return id;
    }

    /**
     * Set the value of id
     *
     * @param id new value of id
     */
    public void setId(int id) {
        int oldId = this.id;
        this.id = id;
        changeSupport.firePropertyChange("id", oldId, id);
    }

    /**
     * Get the value of time
     *
     * @return the value of time
     */
    public int getTime() {
        return time;
    }

    /**
     * Set the value of time
     *
     * @param time new value of time
     */
    public void setTime(int time) {
        int oldTime = this.time;
        this.time = time;
        changeSupport.firePropertyChange("time", oldTime, time);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Get the value of startDownloadDay
     *
     * @return the value of startDownloadDay
     */
    public int getStartDownloadDay() {
        return startDownloadDay;
    }

    /**
     * Set the value of startDownloadDay
     *
     * @param startDownloadDay new value of startDownloadDay
     */
    public void setStartDownloadDay(int startDownloadDay) {
        int oldStartDownloadDay = this.startDownloadDay;
        this.startDownloadDay = startDownloadDay;
        changeSupport.firePropertyChange("startDownloadDay", oldStartDownloadDay, startDownloadDay);
    }

    /**
     * Get the value of webUsername
     *
     * @return the value of webUsername
     */
    public String getWebUsername() {
        return webUsername;
    }

    /**
     * Set the value of webUsername
     *
     * @param webUsername new value of webUsername
     */
    public void setWebUsername(String webUsername) {
        String oldwebUsername = this.webUsername;
        this.webUsername = webUsername;
        changeSupport.firePropertyChange("webUsername", oldwebUsername, webUsername);
    }

    /**
     * Get the value of webPassword
     *
     * @return the value of webPassword
     */
    public String getWebPassword() {
        return webPassword;
    }

    /**
     * Set the value of webPassword
     *
     * @param webPassword new value of webPassword
     */
    public void setWebPassword(String webPassword) {
        String oldwebPassword = this.webPassword;
        this.webPassword = webPassword;
        changeSupport.firePropertyChange("webPassword", oldwebPassword, webPassword);
    }

    /**
     * Get the value of backup
     *
     * @return the value of backup
     */
    public String getBackup() {
        return backup;
    }

    /**
     * Set the value of backup
     *
     * @param backup new value of backup
     */
    public void setBackup(String backup) {
        String oldBackup = this.backup;
        this.backup = backup;
        changeSupport.firePropertyChange("backup", oldBackup, backup);
    }

    /**
     * Get the value of valid
     *
     * @return the value of valid
     */
    public String getValid() {
        return valid;
    }

    /**
     * Set the value of valid
     *
     * @param valid new value of valid
     */
    public void setValid(String valid) {
        String oldValid = this.valid;
        this.valid = valid;
        changeSupport.firePropertyChange("valid", oldValid, valid);
    }

    @Override
    public String toString() {
        if (backup == null || backup.equals("")) {
            return id + "";
        } else {
            return backup;
        }
    }

   
}
