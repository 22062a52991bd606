/*
 * Wraps one FTP client connection to a device for fetching dated voice databases and recordings.
 * Callers create it, optionally attach a status frame, call login(), list and download, then call
 * disconnect(). Remote days are directories under remoteBaseDir named yyyyMMdd, each holding a
 * database named after the day. The downloadOneDB and downloadAllDB methods pick those directories
 * from the base listing, mirror them under a local folder and fetch each database through
 * downloadOneFile.
 */
package velrilin.ftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

import elvenor.util.StringUtil;

public class FtpUtil {
	private static Logger logger = Logger.getLogger(FtpUtil.class);

	/**
	 * One client per instance, so an FtpUtil serves one device connection at a time; it is
	 * reconnected by disconnect() followed by login().
	 */
	private  FTPClient ftpClient = new FTPClient();
	private String hostname;
	private int port;
	private String username;
	private String password;

	/**
	 * Every day directory and its database sit directly under this path.
	 */
	public static final String remoteBaseDir = "/media/sda/voice/";
	/**
	 * Optional; when null, progress goes only to the log.
	 */
	private FTPStatusFrame ftpStatusFrame;
	
	public FtpUtil(String hostname, int port, String username, String password) {
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public boolean isAvailable(){
		return ftpClient.isAvailable();
	}
	
	/**
	 * Connects, logs in, then sets binary mode and a 120-second data timeout, in that order.
	 * Returns false when the server refuses the credentials or any step throws an IOException.
	 * Each stage is logged and echoed to the status frame.
	 */
	public boolean login() {
		try {
			logger.info("Connecting " + hostname+":"+port);
			if(ftpStatusFrame != null)
				ftpStatusFrame.append("正在连接到"+hostname+":"+port);
			// GBK is used for file names on the control channel; it must be set before connecting.
			ftpClient.setControlEncoding("GBK");
			ftpClient.connect(hostname, port);
			logger.info("Logining " + hostname+":"+port);
			if(ftpStatusFrame != null)
				ftpStatusFrame.append("正在登录"+hostname+":"+port);
			if (!ftpClient.login(username, password)) {
				logger.info(hostname + "Login Faild...");
				if(ftpStatusFrame != null)
					ftpStatusFrame.append("登录失败"+hostname+":"+port);
				return false;
			}
			logger.info(hostname + "Login Success...");
			if(ftpStatusFrame != null)
				ftpStatusFrame.append("登录成功"+hostname+":"+port);
			// Binary mode keeps voice and DB bytes unaltered.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// 120秒超时
			ftpClient.setDataTimeout(120000);
			return true;
		} catch (IOException ex) {
			logger.error("Cann't Connect " +hostname+":"+port, ex);
			if(ftpStatusFrame != null)
				ftpStatusFrame.append("无法连接到"+hostname+":"+port);
		}
		return false;
	}

	/**
	 * Lists the base directory, which holds the dated day folders.
	 */
	public List<FTPFile> listFiles() {
		return listFiles(remoteBaseDir);
	}
	
	/**
	 * Copies the server listing into a list. Returns null rather than an empty list on an
	 * IOException, so callers can tell a failed listing from an empty directory.
	 */
	public List<FTPFile> listFiles(String pathname){
		try {
			List<FTPFile> list = new ArrayList<FTPFile>();
			FTPFile[] files = ftpClient.listFiles(pathname);
			for (FTPFile file : files){
				list.add(file);
			}
			return list;
		} catch (IOException ex) {
			logger.error("Can't get File List " +hostname+":"+port, ex);
		}
		return null;
	}
	
	/**
	 * Tries dated directories (8 chars starting "20") within [startday, endday] in listing order.
	 * Returns the first local DB path that downloads, "" when none match, or null after an
	 * exception or a failed listing.
	 */
	public String downloadOneDB(String relativeLocalPath, String startday, String endday){
		
		List<FTPFile> list = listFiles();
		if (list == null) {
			return null;
		}
		for (FTPFile ftpFile : list) {
			String filename = ftpFile.getName();
			// Example: startday 20150620, endday 20150625 and directories 20150619, 20150622,
			// 20150624 in that order. 20150619 is below the range, and 20150622 is fetched and
			// returned.
			if(ftpFile.isDirectory() && filename.length() == 8 && filename.startsWith("20")
					&& (Integer.parseInt(filename) >= Integer.parseInt(startday)) && (endday == null || (Integer.parseInt(filename) <= Integer.parseInt(endday)))){
				try{
					String date = StringUtil.changeDateFormat("yyyy-MM-dd", "yyyyMMdd", filename);
					String tmplocalPath =  relativeLocalPath +"/"+ filename + "/";
					String tmplocalFile = tmplocalPath + date + ".db";
					// The local day folder must exist before FileOutputStream can create the file
					// inside it.
					File fl = new File(tmplocalPath);
					if(!fl.exists()){  
						fl.mkdirs();  
					}
					if(downloadOneFile(tmplocalFile, remoteBaseDir + filename + "/" + date + ".db")){
						return tmplocalFile;
					}
				}catch(Exception ex){
					// Here an exception ends the search with null, whereas the open-ended variant
					// moves on to the next directory.
					logger.error("DB File Parse Date Error:"+filename);
					return null;
				}
			}			
		}
		return "";
	}
	/**
	 * Same as above but with no upper bound. Returns null when nothing matches, when every attempt
	 * fails and when the listing fails; exceptions move on to the next directory.
	 */
	public String downloadOneDB(String relativeLocalPath, String startday){
		
		// Without an upper bound, any dated directory on or after startday qualifies; one whose
		// transfer fails or throws is passed over for the next.
		List<FTPFile> list = listFiles();
		if (list == null) {
			return null;
		}
		for (FTPFile ftpFile : list) {
			String filename = ftpFile.getName();
			if(ftpFile.isDirectory() && filename.length() == 8 && filename.startsWith("20")
					&& (Integer.parseInt(filename) >= Integer.parseInt(startday))){
				try{
					String date = StringUtil.changeDateFormat("yyyy-MM-dd", "yyyyMMdd", filename);
					String tmplocalPath =  relativeLocalPath +"/"+ filename + "/";
					String tmplocalFile = tmplocalPath + date + ".db";
					File fl = new File(tmplocalPath);
					if(!fl.exists()){  
						fl.mkdirs();  
					}
					if(downloadOneFile(tmplocalFile, remoteBaseDir + filename + "/" + date + ".db")){
						return tmplocalFile;
					}
				}catch(Exception ex){
					logger.error("DB File Parse Date Error:"+filename);
				}
			}			
		}
		return null;
	}
	
	/**
	 * Fetches the database of every dated directory in listing order and returns the local paths
	 * that arrived. Stops at the first transfer the server refuses; a directory whose processing
	 * throws is skipped; a failed listing gives an empty list.
	 */
	public List<String> downloadAllDB(String relativeLocalPath) {
		List<FTPFile> list = listFiles();
		List<String> downlist = new ArrayList<String>();
		if (list == null) {
			return downlist;
		}
		for (FTPFile ftpFile : list) {
			String filename = ftpFile.getName();
			// Any dated name is accepted here regardless of length, as long as it is a single
			// plain name.
			if(ftpFile.isDirectory() && filename.startsWith("20") && isPlainFileName(filename)){
				try{
					String date = StringUtil.changeDateFormat("yyyy-MM-dd", "yyyyMMdd", filename);
					String tmplocalPath =  relativeLocalPath +"/"+ filename + "/";
					String tmplocalFile = tmplocalPath + date + ".db";
					File fl = new File(tmplocalPath);
					if(!fl.exists()){  
						fl.mkdirs();  
					}
					if(downloadOneFile(tmplocalFile, remoteBaseDir + filename + "/" + date + ".db")){
						downlist.add(tmplocalFile);
					}else{
						break;
					}
				}catch(Exception ex){
					logger.error("DB File Parse Date Error:"+filename);
				}
			}			
		}
		return downlist;
	}
	
	/**
	 * Returns true only when the local file exists and has exactly the remote size. A partly
	 * written copy is shorter and so is fetched again; a same-size file counts as present.
	 */
	public boolean compareFile(String relativeLocalFile, FTPFile ftpfile) throws Exception {
		File file = new File(relativeLocalFile);
		if(file.exists()){
			if(ftpfile.getSize() == file.length()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Creates or truncates the local file before transfer. Returns whether the server sent the
	 * file; when it did not, the local file is removed again.
	 */
	public boolean downloadOneFile(String relativeLocalFile, String relativeRemoteFile) throws Exception {
		OutputStream outputStream = null;
		try {
			logger.info("DownLoading " + relativeRemoteFile);
			if(ftpStatusFrame != null)
				ftpStatusFrame.append("正在下载"+relativeRemoteFile);
			// Opening the stream creates or truncates the local file even when the transfer then
			// fails.
			outputStream = new FileOutputStream(relativeLocalFile);
			boolean retrieved = ftpClient.retrieveFile(relativeRemoteFile, outputStream);
			// The stream is flushed and closed before the result is checked, so the file can be
			// deleted on failure. The close in finally repeats without effect, or covers an
			// exception thrown by the transfer, which then reaches the caller.
			outputStream.flush();
			outputStream.close();
			if (!retrieved) {
				new File(relativeLocalFile).delete();
			}
			return retrieved;
		} finally {
			try {
				if(outputStream != null){
					outputStream.close();
				}
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * Same filter as the worker's: rejects empty, . and .. and names containing a slash or
	 * backslash.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	private void downloadFile(FTPFile ftpFile, String relativeLocalPath,
			String relativeRemotePath) {
		if (!isPlainFileName(ftpFile.getName())) {
			return;
		}
		if (ftpFile.isFile()) {
			if (ftpFile.getName().indexOf("?") == -1) {
				File file = new File(relativeLocalPath + ftpFile.getName());
				// 本地已存在且不小于远程文件的非db文件不再下载
				if (file.isFile()) {
					if (!ftpFile.getName().endsWith("db")
							&& ftpFile.getSize() <= file.length()) {
						return;
					}
				}
				OutputStream outputStream = null;
				try {
					logger.info("DownLoading " + relativeRemotePath
							+ "/" + ftpFile.getName());
					outputStream = new FileOutputStream(relativeLocalPath
							+ ftpFile.getName());
					ftpClient.retrieveFile(ftpFile.getName(), outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (Exception e) {
					logger.error("ftp DownLoading Error:",e);
				} finally {
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
						logger.error("ftp DownLoading Error:", e);
					}
				}
			}
		} else {
			String newlocalRelatePath = relativeLocalPath
					+ ftpFile.getName();
			String newRemote = relativeRemotePath
					+ ftpFile.getName();
			File fl = new File(newlocalRelatePath);
			if (!fl.exists()) {
				fl.mkdirs();
			}
			try {
				newlocalRelatePath = newlocalRelatePath +'/';
				newRemote = newRemote + "/";
				String currentWorkDir = ftpFile.getName();
				boolean changedir = ftpClient.changeWorkingDirectory(currentWorkDir);
				if (changedir) {
					FTPFile[] files = ftpClient.listFiles();
					for (int i = 0; i < files.length; i++) {
						downloadFile(files[i], newlocalRelatePath, newRemote);
					}
				}
				if (changedir) {
					ftpClient.changeToParentDirectory();
				}
			} catch (Exception e) {
				logger.error("ftp DownLoading Error:", e);
			}
		}
	}

	/**
	 * Errors are logged, not thrown, so callers can always disconnect before logging in again.
	 */
	public void disconnect() {
		try {
			ftpClient.disconnect();
		} catch (IOException ex) {
			logger.error("Cann't disconnect " + hostname+":"+port, ex);
		}
	}

	/**
	 * Manual check: logs in and fetches the first database on or after a fixed day into a local
	 * folder.
	 */
	public static void main(String[] args) throws Exception {
		FtpUtil ftp = new FtpUtil("192.168.250.119", 21, "FTP_USERNAME", "FTP_PASSWORD");
		// Arguments, when given, name the host and port instead.
		if (args.length >= 2) {
			ftp = new FtpUtil(args[0], Integer.parseInt(args[1]), "FTP_USERNAME", "FTP_PASSWORD");
		}
		if (ftp.login()) {
			ftp.downloadOneDB("d:/aaa/", "20150623");
			ftp.disconnect();
		}
	}

	public FTPStatusFrame getFtpStatusFrame() {
		return ftpStatusFrame;
	}

	/**
	 * Set this before login() so that connection progress shows in the frame.
	 */
	public void setFtpStatusFrame(FTPStatusFrame ftpStatusFrame) {
		this.ftpStatusFrame = ftpStatusFrame;
	}
	
}
