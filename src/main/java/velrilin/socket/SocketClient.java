/*
 * Keeps one TCP session to a server on PORT: connect opens the socket and sends a fixed-size login
 * frame, then the receive thread loops over socketRd, readDeal and socketWrtDeal in that order,
 * while the inner timer thread advances timetick to pace heartbeats. socketRd splits incoming
 * bytes into header, type, length and payload frames, plays voice frames at once and stores the
 * others in a SocketComm ring that readDeal decodes into heartbeat, login and channel-status
 * updates. Callers queue outgoing bytes with socketWrt, and the loop reconnects after a drop until
 * setRunning(false).
 */
package velrilin.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import velrilin.ftp.IpInfo;
import velrilin.monitor.ChannelStatus;
import velrilin.monitor.MonitorDialog;
import velrilin.monitor.NewMonitorDialog;

public class SocketClient implements Runnable {
	public static final int PORT = 9892;
	/**
	 * Heartbeat period in timer ticks; TimeThread adds one tick about every 100 ms, so 100 ticks
	 * is roughly 10 s between status queries.
	 */
	public static final int TIME_OUT_SEND = 100;
	public static final int TIME_OUT_RESPONSE = 5;
	public static final int TIME_OUT_SECOND = 10;
	public static final int LOGIN_WRONG_PASSWORD = 0x00, LOGIN_SUCCEED = 0x01, LOGIN_NO_ID = 0x02, LOGINED = 0x03,
			NO_LOGIN = 0x04;//SocketClient对外提供的接口		
	/**
	 * Set true as soon as the socket opens, before any login reply; run checks it each pass to
	 * choose between servicing the link and reconnecting.
	 */
	private boolean Connected = false;
	private int id;
	String loginname;
	private String password;
	SocketComm socketComm;
	Socket socket = null;
	String host;
	Thread receiveThread = null;// 接收线程
	TimeThread timeThread = null;// 周期计时线程
	DataOutputStream os;// socket输出流
	DataInputStream is;// socket输入流
	byte statusCommand[] = {(byte) 0xac, 0x00, 0x00};
	byte downCommand[] = new byte[11];
	byte downdeleteCommand[] = new byte[12];

	int timetick = 0;// 循环周期计时
	
	int persendTimeCount = 0;// 心跳周期计时
	int perSecondTimeCount = 0;// 秒周期计时
	int persearchTimeCount = 0;// 查询周期计时

	
	/**
	 * Heartbeats sent since the last CALLCENTERHEAD reply of type 0x00 with length 0; connect also
	 * resets it.
	 */
	int unansweredHeartbeats;
	byte logincommand[];
	boolean DownDelete;
	IpInfo ipInfo;
	String path;// 录音文件存放路径
	
	/**
	 * Receives the 8000 payload bytes of a voice frame (type 0x05, length byte 0x02) in place as
	 * they arrive; it is passed to the monitor dialogs once full.
	 */
	byte[] voiceBuffer = new byte[8000];
	byte tmpbuf[] = new byte[1024];// 临时缓存，跨越多次读取的帧也保留已收到的字节
	
	private MonitorDialog monitorDialog;
	private NewMonitorDialog newMonitorDialog;
	private boolean running = false;
	
	/**
	 * Starts the timer thread at once, so timetick advances before any connect, but only creates
	 * the receive thread; connect starts it.
	 */
	public SocketClient() {
		if (timeThread == null) {
			timeThread = new TimeThread("time");
		}
		if (!timeThread.isRunning()) {
			timeThread.start();
		}
		receiveThread = new Thread(this, "socketrun");
	}
	
	public SocketClient(String path, IpInfo ipInfo, boolean DownDelete) {
		this.ipInfo = ipInfo;
		this.path = path;
		this.DownDelete = DownDelete;
		if (timeThread == null) {
			timeThread = new TimeThread("time");
		}
		if (!timeThread.isRunning()) {
			timeThread.start();
		}
		receiveThread = new Thread(this, "socketrun");
	}

	/**
	 * Drops any earlier socket and gives the session a fresh SocketComm, so half-parsed frames and
	 * queued bytes of the old link are discarded. A failure to open the socket reaches the caller;
	 * a failure while sending the login is only logged and clears Connected, so run retries. The
	 * login reply is not awaited here but handled later by readDeal.
	 */
	public synchronized void connect(String host, String loginname, String password) throws UnknownHostException,
			IOException {
		this.host = host;
		this.loginname = loginname;
		this.password = password;
		try {
			if (socket != null) {
				is.close();
				os.close();
				socket.close();
				socket = null;
				Connected = false;
			}
		} catch (Exception e) {
		}

		socketComm = new SocketComm();
		Logger logger = Logger.getLogger("VelriLin.LOG");
		logger.log(Level.SEVERE, host + ":连接开始");
		socket = new Socket(host, PORT);
		logger.log(Level.SEVERE, host + ":连接成功");
		Connected = true;
		try {
			os = new DataOutputStream(socket.getOutputStream());
			is = new DataInputStream(socket.getInputStream());
			// 发送登陆请求:logincommand[1]---登陆,loginname---登陆帐号,password---帐号密码
			byte[] loginnameByte = loginname.getBytes("UTF-8");
			byte[] passwordByte = password.getBytes();
			// Login frame of 63 bytes: header 0xac, type 0x01, length 60, the account in 40 bytes
			// at offsets 3 to 42 and the password in 20 bytes at 43 to 62, longer values cut and
			// shorter ones zero-padded; e.g. account "ab" fills offsets 3 and 4 and leaves 5 to 42
			// zero.
			logincommand = new byte[63];
			logincommand[0] = (byte) 0xac;
			logincommand[1] = 0x01;
			logincommand[2] = 60;
			for (int i = 0; i < 40; i++) {
				if (loginnameByte.length > i) {
					logincommand[i + 3] = loginnameByte[i];
				} else {
					logincommand[i + 3] = 0;
				}
			}
			for (int i = 0; i < 20; i++) {
				if (passwordByte.length > i) {
					logincommand[i + 43] = passwordByte[i];
				} else {
					logincommand[i + 43] = 0;
				}
			}
			// 只打印帧头和帐号部分，不输出密码
			for (int i = 0; i < 43; i++) {
				System.out.printf("%02x", logincommand[i]);
			}
			System.out.print("\n");
			os.write(logincommand);
			os.flush();
			unansweredHeartbeats = 0;
			// Threads start only on the first connect or after setRunning(false); a reconnect from
			// run finds running true and leaves them alone.
			if (!running) {
				running = true;
				// After setRunning(false) finished threads are replaced, as a thread cannot be
				// started twice; threads still winding down carry on.
				if (receiveThread.getState() == Thread.State.TERMINATED) {
					receiveThread = new Thread(this, "socketrun");
				}
				if (!receiveThread.isAlive()) {
					receiveThread.start();
				}
				if (!timeThread.isAlive()) {
					timeThread = new TimeThread("time");
					timeThread.start();
				}
				timeThread.setRunning(true);
			}
		} catch (Exception e) {
			Connected = false;
			logger.log(Level.SEVERE, host + ":无法连接，请重试");
		}
	}

	/**
	 * Any exception while closing is ignored, including the one from null streams before a first
	 * connect; while running is true, run reconnects on its next pass.
	 */
	public void close() {
		try {
			is.close();
			os.close();
			socket.close();
		} catch (Exception e) {
		}
		Connected = false;
		socket = null;
	}

	/**
	 * Each pass sleeps 1 ms, then either services the live link or tries to reconnect; the loop
	 * ends once running is false.
	 */
	public void run() {
		while (running) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ex) {
				Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, host + ":休眠1秒失败");
			}
			if (Connected) {// 连接状态正常时
				try {
					socketRd();
					readDeal();
					socketWrtDeal();
					// E.g. with persendTimeCount 200 the query goes out at timetick 300. The count
					// is tested before it is incremented, so sends at counts 0, 1 and 2 pass and
					// the fourth in a row without a reply closes the link.
					if (timetick - persendTimeCount >= TIME_OUT_SEND) {// 心跳周期
						persendTimeCount = timetick;
						os.write(statusCommand);// 状态查询
						os.flush();
						if ((unansweredHeartbeats++) >= 3) {// 多次心跳无应答则判定断线
							unansweredHeartbeats = 0;
							Connected = false;
							close();
							continue;// 下一轮循环断线重连
						}
					}
					// Pulls persendTimeCount back when it is ahead of timetick, e.g. after
					// setTimetick lowers the tick, so the difference above cannot stay negative
					// and hold off heartbeats.
					if (timetick - persendTimeCount <= 0) {
						persendTimeCount = timetick;
					}
				} catch (IOException e) {
					Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, host + ":连接已断开");
					Connected = false;
					close();
				}
			} else if (running && host != null && loginname != null) {// 连接中断重新连接，setRunning(false)之后不再重连
				Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, host + ":开始断线重连");
				try {
					// connect is synchronized and runs here on the receive thread itself; with
					// running already true it only reopens the socket and resends the login.
					connect(host, loginname, password);
				} catch (Exception ex) {
					Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, host + ":连接失败,休眠50秒重连");
					try {
						Thread.sleep(50000L);// 睡眠50秒
					} catch (InterruptedException ie) {
					}
				}
			}
		}
		Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, host + ":" + running + "退出线程");
	}

	/**
	 * Reads only bytes already available, up to 1024, so it does not wait for data, and feeds each
	 * to a parser whose state lives in socketComm and tmpbuf, letting a frame span calls. A frame
	 * starts at a USOHEAD or CALLCENTERHEAD byte; RxdVoiceCounter then counts the bytes after it:
	 * 0 is the type, 1 the length, 2 on the payload.
	 */
	private void socketRd() throws IOException {
		int nread = 0;
		byte buf[] = new byte[1024];// 接受缓存
		int available = is.available();
		if (available > 0) {
			nread = is.read(buf);
		} else {
			nread = 0;
		}
		if (nread == -1) {
			Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, "连接已断开");
		} else {
			for (int i = 0; i < nread; i++) {
				if (socketComm.RxdBeginMark) {
					if (socketComm.RxdVoiceCounter == 0) {// 接收第一位赋予回波第一位
						socketComm.FirstByte = buf[i];
					} else if (socketComm.RxdVoiceCounter == 1) {// 接受第二位赋予长度位，并且设置RxdVoiceMark
						socketComm.SecondByte = buf[i];
						if (socketComm.FirstByte == 0x05 && socketComm.SecondByte == 0x02) {
							socketComm.RxdVoiceMark = true;
						} else {
							socketComm.RxdVoiceMark = false;
						}
					} else if (socketComm.RxdVoiceCounter >= 2) {
						if (socketComm.RxdVoiceMark) {
							// Bytes 2 and 3 go to tmpbuf and from 4 on to voiceBuffer[counter -
							// 4], so counter 8003 fills the last slot, 7999.
							if (socketComm.RxdVoiceCounter >= 4) {
								voiceBuffer[socketComm.RxdVoiceCounter - 4] = buf[i];
							} else {
								tmpbuf[socketComm.RxdVoiceCounter] = buf[i];
							}
						} else {
							tmpbuf[socketComm.RxdVoiceCounter] = buf[i];
						}
					}
					// 语音数据
					if (socketComm.RxdVoiceMark) {// 数据位是语音的情况下
						socketComm.RxdVoiceCounter++;// 计数器自加
						if (socketComm.RxdVoiceCounter >= 8000 + 4) {// 语音帧全部接收完后做语音处理
							if (monitorDialog != null && monitorDialog.isMonitored()) {
								monitorDialog.play(voiceBuffer);
							}
							if (newMonitorDialog != null && newMonitorDialog.isMonitored()) {
								newMonitorDialog.play(voiceBuffer);
							}
							Debug.printfr("%02x", socketComm.HeadByte);
							Debug.printfr("%02x", socketComm.FirstByte);
							Debug.printfr("%02x", socketComm.SecondByte);
							Debug.printfr("%02x", tmpbuf[3]);
							Debug.printfr("%02x\n", tmpbuf[4]);
							socketComm.RxdVoiceMark = false;
							socketComm.RxdBeginMark = false;
						}
					} else {// 非语音数据
						socketComm.RxdVoiceCounter++;// 接收计数加一
						// Complete once the payload count reaches the length byte; e.g. length 3
						// gives counter 5 after type, length and three payload bytes, and 3 <= 5 -
						// 2.
						if (socketComm.SecondByte <= (socketComm.RxdVoiceCounter - 2)) {// 一帧接收完毕
							// Stores header, type, length, then payload from tmpbuf[2], and counts
							// the frame in RxdCommCounter so readDeal will process it.
							socketComm.RxdBuffer[socketComm.RxdCounter++] = socketComm.HeadByte;// 回波头
							socketComm.RxdCounter &= SocketComm.MAX_RXD_MASK;
							socketComm.RxdBuffer[socketComm.RxdCounter++] = socketComm.FirstByte;// 回波类型
							socketComm.RxdCounter &= SocketComm.MAX_RXD_MASK;
							socketComm.RxdBuffer[socketComm.RxdCounter++] = socketComm.SecondByte;// 长度
							socketComm.RxdCounter &= SocketComm.MAX_RXD_MASK;
							Debug.printfr("%02x%02x%02x", socketComm.HeadByte, socketComm.FirstByte, socketComm.SecondByte);// 查看第1，2，3位的十六进制值
							for (int j = 2; j < socketComm.RxdVoiceCounter; j++) {
								Debug.printfr("%02x", tmpbuf[j]);
								socketComm.RxdBuffer[socketComm.RxdCounter++] = tmpbuf[j];// 存数据
								socketComm.RxdCounter &= SocketComm.MAX_RXD_MASK;// 环形缓存回绕
							}
							Debug.printfr("\n");
							socketComm.RxdCommCounter++;
							socketComm.RxdBeginMark = false;
						}
					}
				} else if (buf[i] == SocketComm.USOHEAD || buf[i] == SocketComm.CALLCENTERHEAD) {
					if (socketComm.RxdBeginMark) {// 帧头重复出现的情况
						Debug.printfc("ERROR: double %x\n", buf[i]);
					}
					socketComm.HeadByte = buf[i];
					socketComm.RxdVoiceCounter = 0;
					socketComm.RxdBeginMark = true;
					socketComm.RxdCounter &= SocketComm.MAX_RXD_MASK;
				} else {// 未知帧头出现的情况
					Debug.printfc("error socket %02x\n", buf[i]);
				}
			}
		}
	}

	/**
	 * Runs only once socketRd has stored a complete frame, then re-parses RxdBuffer from index 0
	 * to RxdCounter with the same layout, RxdCounterTemp as byte index and RxdInUseMark as
	 * in-frame flag. Payload lands in a local tmpbuf at the same offsets, so tmpbuf[2] is the
	 * first payload byte; zeroing RxdCounter at the end makes the next frames start at index 0.
	 */
	private void readDeal() {
		byte tmpbuf[] = new byte[512];// 临时缓存
		if (socketComm.RxdCommCounter > 0) {// 接收数不为0的情况
			for (int i = 0; i < socketComm.RxdCounter; i++) {
				if (socketComm.RxdInUseMark) {
					if (socketComm.HeadByte == SocketComm.USOHEAD) {// USO数据分析
						if (socketComm.RxdCounterTemp == 0) {// 接即第一位赋予回波第一位
							socketComm.FirstByte = socketComm.RxdBuffer[i];
						} else if (socketComm.RxdCounterTemp == 1) {// 接受第二位赋予长度位
							socketComm.SecondByte = socketComm.RxdBuffer[i];
						} else if (socketComm.RxdCounterTemp >= 2) {
							tmpbuf[socketComm.RxdCounterTemp] = socketComm.RxdBuffer[i];
						}
						socketComm.RxdCounterTemp++;
						if (socketComm.SecondByte <= (socketComm.RxdCounterTemp - 2)) {
							// Only type 0x68 is read; a frame of another type ends here unread.
							switch (socketComm.FirstByte == 0x68 ? tmpbuf[2] : 0) {
							case 0x01:// 查询物理号方式
								if (socketComm.SecondByte == 0x05) {
									System.out.printf("物理号=%d 分机摘机", tmpbuf[4]);// 摘机状态方式
								}
								break;
							default:
								break;
							}
							socketComm.RxdCommCounter--;
							socketComm.RxdInUseMark = false;
						}
					} else if (socketComm.HeadByte == SocketComm.CALLCENTERHEAD) { // 语音服务器数据分析
						if (socketComm.RxdCounterTemp == 0) {// 接即第一位赋予回波第一位
							socketComm.FirstByte = socketComm.RxdBuffer[i];
						} else if (socketComm.RxdCounterTemp == 1) {// 接受第二位赋予长度位
							socketComm.SecondByte = socketComm.RxdBuffer[i];
						} else if (socketComm.RxdCounterTemp >= 2) {
							tmpbuf[socketComm.RxdCounterTemp] = socketComm.RxdBuffer[i];
						}
						socketComm.RxdCounterTemp++;
						if (socketComm.SecondByte <= (socketComm.RxdCounterTemp - 2)) {
							switch (socketComm.FirstByte) {
							case 0x00:// 心跳查询方式
								if (socketComm.SecondByte == 0x00) {
									// This is the reply that keeps run from dropping the link.
									unansweredHeartbeats = 0;
								}
								break;
							case 0x01:// 登录方式
								// With length 0x02 the second payload byte, tmpbuf[3], becomes the
								// id returned by getId; the success log is written for every type
								// 0x01 frame.
								if (socketComm.SecondByte == 0x01) { // 登陆成功
								} else if (socketComm.SecondByte == 0x02) { // 登陆帐号错误
									id = tmpbuf[3];
								}
								Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, host + ":登陆成功");
								break;
							case 0x06:// 通道数量测试
								// Length 16 or 64 gives one int per payload byte, sign-extended
								// from the byte, for monitorDialog.
								if (socketComm.SecondByte == 0x10) { // 通道数量测试
									int status[] = new int[16];
									for (int k = 0; k < 16; k++) {
										status[k] = tmpbuf[k + 2];
									}
									if (monitorDialog != null) {
										monitorDialog.setChannelStatus(status);
									}
								} else if (socketComm.SecondByte == 0x40) {
									int status[] = new int[64];
									for (int k = 0; k < 64; k++) {
										status[k] = tmpbuf[k + 2];
									}
									if (monitorDialog != null) {
										monitorDialog.setChannelStatus(status);
									}
								}
								break;
							case 0x0A:// 通道通话状态
								// A 31-byte payload, tmpbuf indices 2 to 32, fills one
								// ChannelStatus; only newMonitorDialog receives it.
								if (socketComm.SecondByte == 0x1f && newMonitorDialog != null) {
									ChannelStatus channelStatus = new ChannelStatus(tmpbuf[2] & 0xff);// 回波第3字节为通道号
									channelStatus.setStatus(tmpbuf[4]);
									// Two bytes big-endian, masked so a negative byte does not
									// sign-extend; e.g. 0x01, 0x2c gives 0x0100 + 0x2c = 300.
									int phyIDA = (tmpbuf[5] << 8) & 0xff00;
									phyIDA += (tmpbuf[6] & 0x00ff);
									channelStatus.setPhyIDA(phyIDA);
									String DTMFA = "";
									// Ten bytes print as 20 lowercase hex digits and every f digit
									// is removed, e.g. 13 8f ff ... becomes "138".
									for (int k = 7; k < 17; k++) {
										DTMFA += String.format("%02x", tmpbuf[k]);
									}
									DTMFA = DTMFA.replaceAll("f", "");
									channelStatus.setDTMFA(DTMFA);
									int phyIDB = (tmpbuf[17] << 8) & 0xff00;
									phyIDB += (tmpbuf[18] & 0x00ff);
									channelStatus.setPhyIDB(phyIDB);
									String DTMFB = "";
									for (int k = 19; k < 29; k++) {
										DTMFB += String.format("%02x", tmpbuf[k]);
									}
									DTMFB = DTMFB.replaceAll("f", "");
									channelStatus.setDTMFB(DTMFB);
									// Four bytes big-endian, each masked to its own byte; e.g. 00
									// 00 01 00 gives 256.
									int longtime = (tmpbuf[29] << 24) & 0xff000000;
									longtime += (tmpbuf[30] << 16) & 0x00ff0000;
									longtime += (tmpbuf[31] << 8) & 0x0000ff00;
									longtime += (tmpbuf[32]) & 0x000000ff;
									channelStatus.setLongtime(longtime);
									System.out.println("getChannelID="+channelStatus.getChannelID());
									System.out.println("getPhyIDA="+channelStatus.getPhyIDA());
									System.out.println("getDTMFA="+channelStatus.getDTMFA());
									System.out.println("getPhyIDB="+channelStatus.getPhyIDB());
									System.out.println("getDTMFB="+channelStatus.getDTMFB());
									System.out.println("getStatus="+channelStatus.getStatus());
									System.out.println("getLongtime="+channelStatus.getLongtime());
									newMonitorDialog.setChannelStatus(channelStatus);
								}
								break;
							default:
								break;
							}
							socketComm.RxdCommCounter--;
							socketComm.RxdInUseMark = false;
						}
					}
				} else if (socketComm.RxdBuffer[i] == SocketComm.USOHEAD
						|| socketComm.RxdBuffer[i] == SocketComm.CALLCENTERHEAD) {
					if (socketComm.RxdBeginMark) {// 帧头连续出现，代表有数据丢失

					}
					socketComm.HeadByte = socketComm.RxdBuffer[i];
					socketComm.RxdCounterTemp = 0;
					socketComm.RxdInUseMark = true;
				}
			}

			socketComm.RxdCounter = 0;// 接收计数归零
		}
	}

	// 发送函数
	private synchronized void socketWrtDeal() throws IOException {
		// Drains the transmit ring in at most two writes; TxdTailCounter is the next byte to send,
		// TxdCounter the number queued. When the tail is not behind the head the data wraps, e.g.
		// tail 1000, head 20, count 44: bytes 1000 to 1023 go first, count drops to 20, then bytes
		// 0 to 19, leaving the tail at 20.
		if (socketComm.TxdCounter > 0) {
			socketComm.TxdInUseMark = true;
			if (socketComm.TxdTailCounter >= socketComm.TxdHeadCounter) {
				os.write(socketComm.TxdBuffer, socketComm.TxdTailCounter, SocketComm.MAX_TXD_BUF_SIZE
						- socketComm.TxdTailCounter);
				socketComm.TxdCounter = socketComm.TxdCounter
						- (SocketComm.MAX_TXD_BUF_SIZE - socketComm.TxdTailCounter);
				socketComm.TxdTailCounter = 0;
				os.write(socketComm.TxdBuffer, socketComm.TxdTailCounter, socketComm.TxdCounter);
				socketComm.TxdTailCounter += socketComm.TxdCounter;
				socketComm.TxdCounter = 0;
			} else {
				os.write(socketComm.TxdBuffer, socketComm.TxdTailCounter, socketComm.TxdCounter);
				socketComm.TxdTailCounter += socketComm.TxdCounter;
				socketComm.TxdTailCounter &= SocketComm.MAX_TXD_MASK;
				socketComm.TxdCounter = 0;
			}
			os.flush();

			socketComm.TxdInUseMark = false;

		}
	}

	/**
	 * Appends bytes at TxdHeadCounter, wrapping at 1024, for the receive loop to send. When full
	 * it waits in 10 ms steps, which releases this object's monitor so socketWrtDeal, synchronized
	 * on the same object, can drain.
	 */
	public synchronized void socketWrt(byte[] buf, int length) {// 串口发送数据
		for (int i = 0; i < length; i++) {
			while (socketComm.TxdInUseMark) {
				;
			}
			while (socketComm.TxdCounter == SocketComm.MAX_TXD_BUF_SIZE) {
				try {
					wait(10);// 缓存满时让出锁，由发送函数取走数据
				} catch (InterruptedException e) {
				}
			}

			socketComm.TxdBuffer[socketComm.TxdHeadCounter] = buf[i];// 发送内容
			Debug.printfc("%02x", buf[i]);
			socketComm.TxdHeadCounter++;
			socketComm.TxdCounter++;
			socketComm.TxdHeadCounter &= SocketComm.MAX_TXD_MASK;
		}
		Debug.printfc("\n");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTimetick() {
		return timetick;
	}

	public void setTimetick(int timetick) {
		this.timetick = timetick;
	}

	public boolean isConnected() {
		return Connected;
	}

	public void setConnected(boolean connected) {
		Connected = connected;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * False stops the timer loop, closes the socket and lets run exit without reconnecting; a
	 * later connect sets running again and restarts both threads.
	 */
	public void setRunning(boolean running) {
		Logger.getLogger("VelriLin.LOG").log(Level.SEVERE, host + ":running=" + running);
		this.running = running;
		timeThread.setRunning(running);
		if (!running) {
			close();
		}
	}

	public MonitorDialog getMonitorDialog() {
		return monitorDialog;
	}

	public void setMonitorDialog(MonitorDialog monitorDialog) {
		this.monitorDialog = monitorDialog;
	}

	public NewMonitorDialog getNewMonitorDialog() {
		return newMonitorDialog;
	}

	public void setNewMonitorDialog(NewMonitorDialog newMonitorDialog) {
		this.newMonitorDialog = newMonitorDialog;
	}

	/**
	 * While its flag is set it adds one to the outer timetick about every 100 ms; run sets the
	 * flag on start, and connect or setRunning can set or clear it.
	 */
	class TimeThread extends Thread {// 本内部类来生成时间：每个线程周期检测如果超过某个时间没有响应就判定断线
		String message;
		private boolean running = false;

		public TimeThread(String message) {
			this.message = message;
			setPriority(Thread.MAX_PRIORITY);
		}

		public void run() {
			running = true;
			while (running) {
				timetick++;
				try {
					sleep(100);
				} catch (InterruptedException ex) {
					System.out.println(ex);
				}
			}
		}

		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	/**
	 * Prints 0 to 49 and at 25 shows a modal error dialog that holds the loop until dismissed.
	 */
	public static void main(String[] args) {
		for (int i = 0; i < 50; i++) {
			System.out.println("i=" + i);
			if (i == 25) {
				JOptionPane.showMessageDialog(null, "alert", "alert", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
