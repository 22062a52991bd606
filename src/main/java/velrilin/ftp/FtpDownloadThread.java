/*
 * Runs forever as a background worker that pulls each device's daily voice-message database and
 * recordings over FTP into per-device local folders. Each pass of run() reloads the device config.
 * It then either serves a pending manual range through onceDownload or does the scheduled catch-up
 * through allDownload, which moves each device's saved start day forward and saves it.
 * startDownload sets the range and a flag that run() consumes once. One status frame is shared by
 * every FtpUtil this worker creates, and doDbDownloadError counts failed database reads so that a
 * bad day is skipped after repeated failures.
 */
package velrilin.ftp;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

import velrilin.main.MainFrame;
import velrilin.main.VoiceMessage;
import velrilin.sql.Sqlite;

import elvenor.util.StringUtil;

public class FtpDownloadThread implements Runnable {
	private static Logger log = Logger.getLogger(FtpDownloadThread.class);
	/**
	 * Every FtpUtil created here reports into this one window, and run() clears it at the start of
	 * each pass.
	 */
	private FTPStatusFrame ftpStatusFrame = new FTPStatusFrame();
	private MainFrame mainFrame;
	
	private volatile boolean manualDownload = false;
	private String startday;
	private String endday;
	private boolean voiceEnabled = false;
	
	public FtpDownloadThread(MainFrame mainFrame){
		this.mainFrame = mainFrame;
	}
	
	/**
	 * Takes effect only on the next pass of run(), which consumes the manualDownload flag once. The
	 * flag is set last, so that pass sees the new range.
	 */
	public void startDownload(String startday, String endday, boolean voiceEnabled){
		this.startday = startday;
		this.endday = endday;
		this.voiceEnabled = voiceEnabled;
		manualDownload = true;
	}

	/**
	 * Walks one device from startday to endday. Each round fetches the first database on or after
	 * startday, jumps startday to that database's day, fetches that day's recordings when voice is
	 * enabled, then steps one day on. When no directory in range matches, downloadOneDB gives an
	 * empty string, and startday just steps one day until it passes endday.
	 */
	public boolean onceDownload(IpInfo deviceVo, boolean downloadflag, String startday, String endday) {
		FtpUtil ftp = new FtpUtil(deviceVo.getIpAddress(), deviceVo.getFtpPort(), "user", deviceVo.getFtpPassword());
		ftp.setFtpStatusFrame(ftpStatusFrame);
		if (ftp.login()) {
			String newPath = mainFrame.getLocalBaseDir();
			if (!newPath.endsWith("\\") && !newPath.endsWith("/")) {
				newPath = newPath + "/";
			}
			// An end day in the future is cut back to today.
			if(StringUtil.compare_date(endday, StringUtil.now("yyyyMMdd"), "yyyyMMdd") > 0){
				log.error(deviceVo.getIpAddress()+" Error Date" + endday);
				endday = StringUtil.now("yyyyMMdd");
			}
			while(StringUtil.compare_date(startday, endday, "yyyyMMdd") <= 0){
				String db = ftp.downloadOneDB(newPath + "voice" + deviceVo.getId() + "/", startday, endday);
				if(db!=null){
					// 完成数据库文件下载
					if(db.length() > 0){
						// 读取下载到的历史数据记录
						Sqlite sqlite = new Sqlite();
						String sqlString = "SELECT * FROM VoiceMessage";
						// The database file is named after its day, so the text between the last
						// slash and the last dot, with dashes removed, is the day: a name such as
						// 2015-06-23.db gives 20150623.
						int indexA = db.lastIndexOf("/");
						int indexB = db.lastIndexOf(".");
						startday = db.substring(indexA+1, indexB).replaceAll("-", "");
						List<VoiceMessage> list = sqlite.getVoiceMessage(db, sqlString);
						if(list == null){
							log.error("DB select Error :"+db);
							File f = new File(db);
							if(f.exists()){
								f.delete();
							}
							downloadflag = false;
							// The same database would be fetched and refused again forever: the range
							// stops here.
							break;
						}else if(voiceEnabled){
							deviceVo.setErrorDownloadDbCount(0);
							// The recordings sit in the remote folder named after the database's
							// day.
							List<FTPFile> files = ftp.listFiles(FtpUtil.remoteBaseDir + startday);
							if (files == null) {
								// The listing failed: the reconnect below retries the day.
								files = new ArrayList<FTPFile>();
								downloadflag = false;
							}
							for (FTPFile ftpfile : files) {
								if (!isPlainFileName(ftpfile.getName())) {
									log.error("Skip remote file name: " + ftpfile.getName());
									continue;
								}
								String localPathStr = newPath + "voice" + deviceVo.getId() + "/";
								String localFile = localPathStr + startday + "/"+ ftpfile.getName();
								try {
									// A file whose local copy already has the remote size is
									// skipped, so a rerun fetches only new or partly written
									// files.
									if (!ftp.compareFile(localFile, ftpfile)) {
										boolean flag = ftp.downloadOneFile(localFile, FtpUtil.remoteBaseDir + startday + "/" + ftpfile.getName());
										if(!flag){
											File file = new File(localFile);
											if(file.isFile()){
												file.delete();
											}
											log.error("FTP Processing Error");
											downloadflag = false;
										}
									}
								} catch (Exception e) {
									log.error("FTP Processing Error", e);
									downloadflag = false;
									break;
								}
							}
						}
					}
					// Success moves on to the next day; failure keeps the same day and reconnects
					// first.
					if(downloadflag){
						try {
							startday = StringUtil.addDateOneDay(startday, "yyyyMMdd");
						} catch (ParseException ex) {
							// 未考虑日期错误，特殊问题再说了
							log.error("Error Parse startday = "+startday);
						}
					}else{
						// 最多重连3次，每次间隔30秒
						int errcount = 0;
						log.error("FTP Processing reconnect");
						// Up to three attempts: each drops the connection and logs in again, and
						// waits 30 seconds after a failed login. If all three fail, the flag stays
						// false and the same day comes round again.
						while(errcount < 3){
							errcount++;
							ftp.disconnect();
							if(ftp.login()){
								downloadflag = true;
								break;
							}
							try {
								Thread.sleep(30000);
							} catch (InterruptedException e) {
							}
						}
					}
				}else{
					// A null result means the base listing failed or an exception stopped the
					// search.
					log.error("Error DownloadDB startday=" + startday);
					// A failed listing or transfer would be tried again forever: the range stops here.
					break;
				}
			}
			ftp.disconnect();
		}
		return false;
	}
	
	/**
	 * Does one scheduled pass over all devices, each taking a single day from its saved start day.
	 * A device runs only when downloading is enabled and either the current hour equals its
	 * configured hour or automatic mode is on. Returns whether the worker may take the long sleep.
	 * The flag is shared across devices, so the last device to set or clear it decides.
	 */
	public boolean allDownload(IpConfig ipConfig, boolean downloadflag) throws ParseException{
		boolean sleepflag = false;
		List<IpInfo> list = ipConfig.getList();
		Calendar calendar = Calendar.getInstance();  
		for (IpInfo deviceVo : list) {
			// 只要在下载时间范围内或自动下载模式选中即可进入下载
			if(!deviceVo.isDownloadEnabled() || !(calendar.get(Calendar.HOUR_OF_DAY) == deviceVo.getTime()||ipConfig.isAutoDown())){
				continue;
			}
			// Only the hour-based schedule shows the status frame; automatic mode runs without it.
			if(!ipConfig.isAutoDown()){
				ftpStatusFrame.setVisible(true);
			}
			// Each device starts afresh, so one device's failure keeps back no other's progress.
			downloadflag = true;
			FtpUtil ftp = new FtpUtil(deviceVo.getIpAddress(), deviceVo.getFtpPort(), "user", deviceVo.getFtpPassword());
			ftp.setFtpStatusFrame(ftpStatusFrame);
			if (ftp.login()) {
				String newPath = mainFrame.getLocalBaseDir();
				if (!newPath.endsWith("\\") && !newPath.endsWith("/")) {
					newPath = newPath + "/";
				}
				// A start day of 0 means none was saved, so the catch-up begins at 20000101.
				if(deviceVo.getStartDownloadDay() == 0){
					deviceVo.setStartDownloadDay(20000101);
				}
				// A saved start day in the future is pulled back to today.
				if(StringUtil.compare_date(deviceVo.getStartDownloadDay()+"", StringUtil.now("yyyyMMdd"), "yyyyMMdd") > 0){
					log.error(deviceVo.getIpAddress()+" Error Date" + deviceVo.getStartDownloadDay());
					deviceVo.setStartDownloadDay(Integer.parseInt(StringUtil.now("yyyyMMdd")));
				}
				// Fetches the first database on or after the start day, with no upper bound.
				String db = ftp.downloadOneDB(newPath + "voice" + deviceVo.getId() + "/", deviceVo.getStartDownloadDay()+"");
				if(db!=null){
					// 完成数据库文件下载
						// 读取下载到的历史数据记录
						Sqlite sqlite = new Sqlite();
						String sqlString = "SELECT * FROM VoiceMessage";
						int indexA = db.lastIndexOf("/");
						int indexB = db.lastIndexOf(".");
						String date = db.substring(indexA+1, indexB).replaceAll("-", "");
						List<VoiceMessage> vmlist = sqlite.getVoiceMessage(db, sqlString);
						// An unreadable database is deleted and counted; after enough failures
						// doDbDownloadError moves the start day past it.
						if(vmlist == null){
							log.error("DB select Error :"+db);
							File f = new File(db);
							if(f.exists()){
								f.delete();
							}
							doDbDownloadError(deviceVo);
							downloadflag = false;
						}else{
							// 下载成功
							deviceVo.setErrorDownloadDbCount(0);
							// 下载录音文件
							if(deviceVo.isVoiceEnabled()){
								// Recordings were fetched, so the long sleep applies unless the
								// start day advances below.
								sleepflag = true;
								List<FTPFile> files = ftp.listFiles(FtpUtil.remoteBaseDir + date);
								if (files == null) {
									// The listing failed: the day stays for the next pass.
									files = new ArrayList<FTPFile>();
									downloadflag = false;
								}
								for (FTPFile ftpfile : files) {
									if (!isPlainFileName(ftpfile.getName())) {
										log.error("Skip remote file name: " + ftpfile.getName());
										continue;
									}
									String localPathStr = newPath + "voice" + deviceVo.getId() + "/";
									String localFile = localPathStr + date + "/"+ ftpfile.getName();
									try {
										if (!ftp.compareFile(localFile, ftpfile)) {
											log.error("1111");
											boolean flag = ftp.downloadOneFile(localFile, FtpUtil.remoteBaseDir + date + "/" + ftpfile.getName());
											if(!flag){
												File file = new File(localFile);
												if(file.isFile()){
													file.delete();
												}
												log.error("FTP Processing Error");
												downloadflag = false;
											}
										}
									} catch (Exception e) {
										log.error("FTP Processing Error", e);
										downloadflag = false;
										break;
									}
								}
							}
						}
						log.info(deviceVo.getIpAddress() + "downloadflag=" + downloadflag);
						log.info(deviceVo.getIpAddress() + "sleepflag=" + sleepflag);
						// When the start day is already today, it stays on the downloaded day so
						// that today's growing data is fetched again after the long sleep.
						// Otherwise it moves to the day after the fetched database, and sleepflag
						// is cleared so the next day follows after two seconds. Example: start
						// 20150620 and a database found for 20150622 give a new start of 20150623.
						if(downloadflag){
							if(StringUtil.now("yyyyMMdd", new Date()).equals(deviceVo.getStartDownloadDay()+"")){
								deviceVo.setStartDownloadDay(Integer.parseInt(date));
							}else{
								sleepflag = false;
								deviceVo.setStartDownloadDay(Integer.parseInt(StringUtil.addDateOneDay(date, "yyyyMMdd")));
							}
							// Progress is saved after each successful device, so a restart resumes
							// from the new start day.
							ipConfig.SaveConfig();
						}
				}else{
					log.error("Error DownloadDB deviceVo.getStartDownloadDay()=" + deviceVo.getStartDownloadDay());
					doDbDownloadError(deviceVo);
				}
				ftp.disconnect();
			}
		}
		return sleepflag;
	}

	@Override
	public void run() {
		while(true){
			// The config is reloaded every pass, so edits to devices or modes take effect without
			// a restart.
			IpConfig ipConfig = new IpConfig();
			ipConfig.GetConfig();
			try {
				boolean sleepflag = false;
				boolean downloadflag = true;
				// The flag is cleared before the work, so a request made during this pass is kept
				// for the next one.
				if(manualDownload){
					manualDownload = false;
					ftpStatusFrame.clear();
					List<IpInfo> list = ipConfig.getList();
					for (IpInfo deviceVo : list) {
						if(!deviceVo.isDownloadEnabled()){
							continue;
						}
						ftpStatusFrame.setVisible(true);
						// The manual path leaves sleepflag false, so the next scheduled pass
						// follows after two seconds.
						onceDownload(deviceVo, downloadflag, startday, endday);
					}
				}else{
					ftpStatusFrame.clear();
					sleepflag = allDownload(ipConfig, downloadflag);
				}
				// After recordings were fetched the pause is two minutes in automatic mode and
				// thirty minutes otherwise; it is two seconds when there is more to catch up.
				if(sleepflag){
					log.info("FTP Processing sleep");
					if(ipConfig.isAutoDown()){
						Thread.sleep(120000);
					}else{
						Thread.sleep(1800000);
					}
				}else{
					Thread.sleep(2000);
				}
			} catch (Exception e) {
				// An exception ends only this pass; the loop keeps running.
				log.error("FTP Processing Error", e);
			}
		}
	}

	/**
	 * Accepts only a non-empty name other than . or .. with no slash or backslash, so joining it
	 * to a local day folder adds exactly one path component.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * Counts failed database fetches for the device. The first three only count. The fourth moves
	 * a past start day on by one, or pulls a future one back to today, and restarts the count; a
	 * start day equal to today is left as it is. Example: start 20150620 failing four times
	 * becomes 20150621.
	 */
	public void doDbDownloadError(IpInfo deviceVo) throws ParseException {
		int err = deviceVo.getErrorDownloadDbCount();
		err++;
		deviceVo.setErrorDownloadDbCount(err);
		if(err > 3){
			log.error(deviceVo.getIpAddress() + " getErrorDownloadDbCount=" + deviceVo.getErrorDownloadDbCount());
			
			// 当日期小于当前时，计算到下次需要下载的日期否则就是未来日期
			if(StringUtil.compare_date(deviceVo.getStartDownloadDay()+"", StringUtil.now("yyyyMMdd"), "yyyyMMdd") < 0){
				// 下载起始日期后移一天
				deviceVo.setStartDownloadDay(Integer.parseInt(StringUtil.addDateOneDay(deviceVo.getStartDownloadDay()+"", "yyyyMMdd")));
			}else if(StringUtil.compare_date(deviceVo.getStartDownloadDay()+"", StringUtil.now("yyyyMMdd"), "yyyyMMdd") > 0){
				log.error(deviceVo.getIpAddress()+" Error Date" + deviceVo.getStartDownloadDay());
				deviceVo.setStartDownloadDay(Integer.parseInt(StringUtil.now("yyyyMMdd")));
			}
			deviceVo.setErrorDownloadDbCount(0);
		}
	}
}
