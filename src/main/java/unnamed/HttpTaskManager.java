/*
 * Manages the HTTP connections of one download task by moving each through two maps: connectTasks
 * holds sockets that are still connecting, and httpTasks holds sockets that are downloading a byte
 * range. A caller sizes new work with allocateConnects or allocateHttps, opens sockets with
 * startConnect, promotes a connected one with startDownload, and feeds socket events into
 * onNotifyConnect, onResponseCode, onReceiveData, onError and onComplete. A CP2spHost picks hosts
 * and IPs and keeps per-IP block and error limits, which the response and error handlers update.
 * onTimer polls periodically to add pending IPs, drop stalled downloads and cap maxConnect, and
 * each allocated connection id is released when its entry is deleted.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.CP2spHost;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

//http管理器
public class HttpTaskManager {
	/**
	 * Values stored in TaskInfo.state: startConnect sets stateIdle, onNotifyConnect sets
	 * stateActive, and findReadyConnect returns only active entries.
	 */
	private static int stateIdle, stateActive;

	static {
		stateIdle = 0;
		stateActive = 1;
	}

	private CP2spHost spHost;
	/**
	 * Connections opened by startConnect and not yet downloading, keyed by their allocated
	 * connection id.
	 */
	private Map<Integer, TaskInfo> connectTasks;
	/**
	 * IPs supplied through setOption("ip"), keyed by host URL; a second call with the same key
	 * replaces the array. addPendingIps hands them to spHost and empties the map.
	 */
	private Map<String, String[]> pendingIps;
	/**
	 * Downloading connections, keyed by the same id they had in connectTasks; in TaskInfo2 the
	 * errorCode field carries that id.
	 */
	private Map<Integer, TaskInfo2> httpTasks;
	private IdAllocator idAllocator;
	private ProxyManager proxySettings;
	private TaskManager flowCounter;
	/**
	 * Task-wide receive rate, sampled in onReceiveData and read by getRateLimit.
	 */
	private RateControl rateControl;
	private DiskMessageDispatcher speedCounter;
	private boolean useProxy;
	private int taskId;
	/**
	 * Connection cap returned by onTimer; setOption keeps it in 1..5, and several error paths
	 * force it to 1.
	 */
	private int maxConnect;
	private int retryTimes;
	private int errorCode;
	private boolean ipAdded;

	private String userAgent;
	private String referer;
	private String cookie;
	/**
	 * Time of the last received data. It starts at 0, so onTimer treats the task as idle until the
	 * first data arrives.
	 */
	private long lastActiveTime;
	private String url;
	private String proxyServer;
	private boolean testProxyUsed;
	private int testProxyPort;
	private String testProxyServer;
	private boolean rangeSupported;
	private long fileLength;
	/**
	 * deleteCount and lastDeleteTime drive onTimer's retry of downloads that never learned the
	 * file length: at most 3 full deletions, each more than 10 seconds after the previous one or
	 * after the first startDownload.
	 */
	private int deleteCount;
	private long lastDeleteTime;
	/**
	 * 0 connects normally, 1 uses the proxy path only, and 2 mixes proxy and direct connections;
	 * startConnect reads it, and onReceiveData moves it to 0 or 1 once data flows.
	 */
	private int connectMode;
	private int proxyPort;
	/**
	 * Counts of mode-2 connections opened on each path; startConnect uses them to choose the next
	 * path.
	 */
	private int proxyConnectCount;
	private int directConnectCount;
	private boolean resumeMode;
	/**
	 * Set by onHttp200 when resuming and the server reports a different total length.
	 */
	private boolean fileLenInvalid;
	/**
	 * Filled once, from getContentType of the first connection that delivers data.
	 */
	private String finalUrl;
	private long totalBytes;

	public HttpTaskManager() {
		this.spHost = new CP2spHost();
		this.httpTasks = new HashMap<Integer, TaskInfo2>();
		this.connectTasks = new HashMap<Integer, TaskInfo>();
		this.pendingIps = new HashMap<String, String[]>();
		this.idAllocator = Engine.getCidManagerInstance();
		this.proxySettings = Engine.getProxyManagerInstance();
		this.speedCounter = Engine.getDiskManagerInstance();
		this.flowCounter = Engine.getTaskManagerInstance();
		this.rateControl = new RateControl();
		this.fileLength = 0L;
		this.maxConnect = 1;
		this.errorCode = 0;
		this.spHost.setHostLimits(2, 5);
		this.retryTimes = 3;
		this.referer = null;
		this.cookie = null;
		this.userAgent = null;
		this.rangeSupported = true;
		this.useProxy = false;
		this.proxyServer = null;
		this.proxyPort = 80;
		this.testProxyPort = 80;
		this.testProxyServer = null;
		this.testProxyUsed = false;
		this.deleteCount = 0;
		this.lastDeleteTime = 0L;
		this.finalUrl = "";
		this.ipAdded = false;
		this.totalBytes = 0L;
		this.connectMode = 0;
		this.proxyConnectCount = 0;
		this.directConnectCount = 0;
		this.resumeMode = false;
		this.fileLenInvalid = false;
	}

	/**
	 * Stores the id used in log lines and passed to spHost and to sockets; always returns true.
	 */
	public boolean setTaskId(int id) {
		this.taskId = id;
		return true;
	}

	public boolean isReady() {
		return true;
	}

	/**
	 * Applies one named option and ignores unknown keys. For "maxconnect", a global
	 * single-connection state (connectCount 2, maxThreads at most 10, or timeoutSeconds 1 as set
	 * by onTimer) forces 1; otherwise the value is clamped, so "8" gives 5 and "0" gives 1. A
	 * non-numeric "proxy_port" value, or a parsed "maxconnect" value, throws NumberFormatException
	 * from parseInt.
	 */
	public void setOption(String key, String value, String[] ips) {
		int count;
		if (key.equals("agent")) {
			this.userAgent = value;
		} else if (key.equals("cookie")) {
			this.cookie = value;
		} else if (key.equals("refer")) {
			this.referer = value;
		} else if (key.equals("proxy_server")) {
			this.proxyServer = value;
			// Setting the server alone enables the user proxy; the port stays at its default of 80
			// unless "proxy_port" is given.
			this.useProxy = true;
		} else if (key.equals("proxy_port")) {
			this.proxyPort = Integer.parseInt(value);
		} else if (key.equals("ip")) {
			if (null != ips) {
				this.pendingIps.put(value, ips);
			}
		} else if (key.equals("maxconnect")) {
			if (DownloadHelper.connectCount == 2
					|| DownloadHelper.maxThreads <= 10) {
				this.maxConnect = 1;
			} else {
				if (DownloadHelper.timeoutSeconds == 1) {
					this.maxConnect = 1;
				} else {
					count = Integer.parseInt(value);
					if (count <= 0) {
						this.maxConnect = 1;
					} else if (count > 5) {
						this.maxConnect = 5;
					} else {
						this.maxConnect = count;
					}
				}
			}
		}
	}

	/**
	 * Records the URL, the known file length (0 when unknown) and the resume flag, then configures
	 * spHost through startAsync, whose result is returned. An enabled ProxyManager proxy resets
	 * connectMode to 0 before starting.
	 */
	public boolean startTask(String targetUrl, long fileLen, boolean resume) {
		if (this.proxySettings.isProxyEnabled()) {
			this.connectMode = 0;
		}

		this.resumeMode = resume;
		this.url = targetUrl;
		this.fileLength = fileLen;

		if (DownloadHelper.debugMode) {
			Logger3.info("TaskID:[" + this.taskId + "] AsyncStartHttpMgr ConnectNum:" + this.maxConnect);
		}

		return startAsync();
	}

	/**
	 * Closes every connecting and downloading socket, then replaces spHost with a fresh instance
	 * so host, block and traffic state start over; returns false. removeTask closes the same
	 * sockets but keeps spHost.
	 */
	public boolean stopTask() {
		if (DownloadHelper.debugMode) {
			Logger3.info("TaskID:[" + this.taskId + "] SyncStopHttpMgr");
		}

		deleteAllConnect();
		deleteAllHttp();
		this.spHost = null;
		this.spHost = new CP2spHost();
		return false;
	}

	public boolean removeTask() {
		if (DownloadHelper.debugMode) {
			Logger3.info("TaskID:[" + this.taskId + "] RemoveHttpMgr");
		}
		deleteAllConnect();
		deleteAllHttp();

		return true;
	}

	/**
	 * Periodic tick that returns the current connection cap to the caller. Any exception is
	 * swallowed and only logged in debug mode, so the cap is still returned after a failed step.
	 */
	public int onTimer(long now) {
		try {
			this.spHost.refreshStatus();
			
			//发现一直没有流量了
			if (now - this.lastActiveTime > 5000L) {
				// While lastActiveTime is still 0, this runs on every tick until data arrives;
				// after that, it runs only after more than 5000 ms without data.
				addPendingIps();
			}
			
			// Runs only while no 200 or 206 response has set fileLength, fewer than 3 deletions
			// have happened, and startDownload has stamped lastDeleteTime. Example: the first
			// download starts at T and nothing arrives by T+10001, so all downloads are dropped,
			// deleteCount becomes 1, and the next check waits 10 seconds from then.
			if(this.fileLength == 0 && this.deleteCount < 3 && this.lastDeleteTime != 0) {
				int allowCut = 10;
				if(deleteCount > 0) {
					allowCut = 10;
				}
				if (now - this.lastDeleteTime > allowCut * 1000L) {//一直没建立起来，踢一下
					if (DownloadHelper.debugMode) {
						Logger3.info("TaskID:[" + this.taskId + "] delete http!");
					}
					this.deleteCount++;
					this.lastDeleteTime = now;
					deleteAllHttp();
				}
			}

			// Bytes received but not yet written: received minus sent from the task manager, plus
			// in minus out from the disk dispatcher.
			long outFile = this.flowCounter.getRecvBytes()	- this.flowCounter.getSentBytes()
					+ this.speedCounter.getTotalBytesIn() - this.speedCounter.getTotalBytesOut();
			// With maxFileSize 300, the trigger is a backlog above 200, or above 100 when
			// getRateLimit reports 0.
			if (outFile > DownloadHelper.maxFileSize * 2L / 3L	|| (outFile > DownloadHelper.maxFileSize / 3L && 0 == getRateLimit(now))) {
				if (DownloadHelper.timeoutSeconds > 1
						&& DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] delete all http ,MaxConnect is 1");
				}

				// Writing the global timeoutSeconds makes later setOption("maxconnect") calls also
				// pin the cap to 1. With more than one download, all are closed so the caller
				// restarts with a single one.
				DownloadHelper.timeoutSeconds = 1;
				this.maxConnect = 1;
				if (this.httpTasks.size() > 1) {		//超过1个下载连接了，全部干掉
					deleteAllHttp();
				}
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				ex.printStackTrace(pw);
				Logger3.error("TaskID:[" + this.taskId + "] HttpMgr OnTime throw a exception!"	+ writer.toString());
			}
		}

		return this.maxConnect;
	}

	public void setFileLength(long fileLen) {
		this.fileLength = fileLen;
	}
	
	public long getFileLength() {
		return this.fileLength;
	}

	public void setConnectMode(int mode) {
		this.connectMode = mode;
	}
	
	public int getConnectMode() {
		return this.connectMode;
	}
	
	/**
	 * Looks up the download map first, then the connecting map, and returns the socket's
	 * getApiError; returns 0 when the id is in neither.
	 */
	public int getHttpCode(int connectId) {
		HttpSocket hinfo = null;
		TaskInfo2 http = findHttp(connectId);
		if (null == http) {
			TaskInfo connect = findConnect(connectId);
			if (null == connect) {
				return 0;
			}
			hinfo = connect.extra;
		} else {
			hinfo = http.fileInfo;
		}

		return hinfo.getApiError();
	}

	/**
	 * Uses the same lookup order as getHttpCode and returns the socket's getLocation, or a new
	 * empty string when the id is unknown.
	 */
	public String getConnectHeader(int connectId) {
		HttpSocket hinfo = null;
		TaskInfo2 http = findHttp(connectId);
		if (null == http) {
			TaskInfo connect = findConnect(connectId);
			if (null == connect) {
				return new String();
			}
			hinfo = connect.extra;
		} else {
			hinfo = http.fileInfo;
		}
		return hinfo.getLocation();
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Task speed over a window of 5 from rateControl; onTimer treats 0 as no recent traffic.
	 */
	public int getRateLimit(long now) {
		return this.rateControl.getSpeed(5, now);
	}

	public boolean isUseProxy() {
		return this.useProxy;
	}

	public String getProxyServer() {
		return this.proxyServer;
	}

	public int getProxyPort() {
		return this.proxyPort;
	}

	/**
	 * Writes the connection's url field, which startConnect fills with the IP it connected to,
	 * into outIp[0]. Only connecting entries are searched.
	 */
	public boolean getConnectIp(int connectId, String[] outIp) {
		boolean ret = false;
		TaskInfo info = findConnect(connectId);
		if (null != info) {
			outIp[0] = info.url;
			ret = true;
		}

		return ret;
	}

	public boolean isRangeSupported() {
		return this.rangeSupported;
	}

	public boolean isFileLenInvalid() {
		return this.fileLenInvalid;
	}

	/**
	 * Writes into buf[0] how many new connections may be opened and returns whether any may.
	 * Example: maxConnect 5 with 1 connecting and 2 downloading gives 2; once the cap is reached,
	 * 1 more is still allowed while at most one is connecting, otherwise the result is false.
	 */
	public boolean allocateConnects(int[] buf) {
		boolean ret = true;
		if (this.connectTasks.size() + this.httpTasks.size() < this.maxConnect) {
			buf[0] = this.maxConnect - this.connectTasks.size()
					- this.httpTasks.size();
		} else if (this.connectTasks.size() <= 1) {
			buf[0] = 1;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Writes how many connecting sockets may be promoted to downloads. Example: maxConnect 3, one
	 * download and a known length gives 2. With length 0, only a first download is allowed, so
	 * buf[0] is 1 when none exist, and 0 with false otherwise.
	 */
	public boolean allocateHttps(int[] buf) {
		boolean ret = true;
		if (this.httpTasks.size() < this.maxConnect) {
			//文件长度未知时只创建一个下载连接
			if (this.fileLength == 0L) {
				if (this.httpTasks.size() == 0) {
					buf[0] = 1;
				} else {
					buf[0] = 0;
					ret = false;
				}
			} else {
				buf[0] = this.maxConnect - this.httpTasks.size();
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Starts the range request on a connected socket and moves its entry from connectTasks into
	 * httpTasks under the same id. Returns 0, or 541 for null info and 509 if anything throws.
	 * TaskInfo2 fields are reused: createdTime keeps the start position, endTime the running
	 * position, downloaded the start time and totalSize the time of the last data.
	 */
	public int startDownload(TaskInfo info, long reqBytes, long rev) {
		int rst = 0;
		if (null == info) {
			this.errorCode = 541;
			rst = this.errorCode;
		} else {
			TaskInfo2 http = new TaskInfo2();
			try {
				long curTime = System.currentTimeMillis();
				
				//记录首次开始下载的时间，OnTimer据此判断10秒内是否建立起连接
				if(this.lastDeleteTime == 0L) {
					this.lastDeleteTime = curTime;
				}
				// reqBytes and rev are passed as the start and end positions, matching the log
				// line below.
				info.extra.startDownload(reqBytes, rev, false);
				http.createdTime = reqBytes;
				http.startTime = rev;
				http.endTime = reqBytes;
				http.fileInfo = info.extra;
				http.errorCode = info.id;
				http.url = info.url;
				http.speed = info.priority;
				http.savePath = info.localPath;
				http.priority = info.threadCount;
				http.state = info.fileIndex;
				http.downloaded = curTime;
				http.totalSize = curTime;
				http.retries = info.retryCount;
				http.paused = info.paused;
				http.finished = info.finished;
				// Per-connection rate, used by pickReplaceHttp and drained by getTotalBytes.
				http.source = new RateControl();
				putHttp(http.errorCode, http);
				// FALSE removes only the map entry, because the socket and its id now belong to
				// the download entry; deleteHttp later releases the id.
				deleteConnect(info.id, HttpMgrConstDef.FALSE);
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + info.id + " StartDownload startpos="+ reqBytes + " EndPos=" + rev);
				}
			} catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter writer = new StringWriter();
					PrintWriter pw = new PrintWriter(writer);
					ex.printStackTrace(pw);
					Logger3.error("TaskID:[" + this.taskId + "] AsyncStartDownload throw a excception!"+ writer.toString());
				}
				this.errorCode = 509;
				rst = this.errorCode;
			}
		}

		return rst;
	}

	/**
	 * Returns the first connecting entry already marked active by onNotifyConnect, or null. When
	 * several are ready, HashMap iteration order decides which one is returned.
	 */
	TaskInfo pickConnect() {
		return findReadyConnect();
	}

	/**
	 * Allocates an id into stpbuf[0], picks a host and IP, opens and configures an HttpSocket and
	 * starts an async connect, then registers the socket as idle in connectTasks. Returns 0 on
	 * success or after a caught exception; otherwise it releases the id and returns errorCode
	 * (504, 542 or 538).
	 */
	public int startConnect(int[] stpbuf) {
		HttpSocket sinfo = null;
		TaskInfo ci = new TaskInfo();
		sinfo = new HttpSocket();
		stpbuf[0] = this.idAllocator.allocate(2);
		try {
			CP2spHost.HostInfo hinfo = new CP2spHost.HostInfo();
			boolean bGetHost = true;
			boolean bUseProxy = false;
			if (1 == this.connectMode) {			//设置为只使用proxy
				bUseProxy = true;
			} else if (2 == this.connectMode) {		//设置为同时使用proxy和直连(定制)
				// In mode 2, the first connection takes the proxy path, and so does every later
				// one once a direct connection has been counted.
				if (0 == this.proxyConnectCount	|| this.directConnectCount > 0) {
					bUseProxy = true;
				}
			}
			
			if (bUseProxy) {
				bGetHost = this.spHost.fetchHost(CP2spHost.HOST_POLICY_TYPE.HOST_POLICY_360NET, hinfo, CP2spHost.HOST_DL_TYPE.HOST_DL_PROXY);
				//取到的是默认主机地址时，直接下载原始URL
				if(bGetHost) {
					// ci.finished marks a connection whose proxy-path fetch returned the same
					// fixed address that startAsync registers; that connection then requests the
					// task URL itself. onHttp200 and onReceiveData read this flag from the
					// download entry.
					if(hinfo.url.equals("http://agd.p.vendor.example")) {
						hinfo.url = this.url;
						ci.finished = true;
					}else {
						ci.finished = false;
					}
				}
			} else {
				bGetHost = this.spHost.fetchHost(CP2spHost.HOST_POLICY_TYPE.HOST_POLICY_360NET, hinfo, CP2spHost.HOST_DL_TYPE.HOST_DL_HTTP);
				ci.finished = false;
			}
			
			// A user proxy overrides the fetched host: the task URL is requested through
			// proxyServer even when fetchHost failed.
			if (this.useProxy) {					//使用用户填写的proxy
				hinfo.url = this.url;
				ci.paused = false;
				hinfo.ip = this.proxyServer;
				bUseProxy = true;
				ci.finished = false;
			} else if (this.proxySettings.isProxyEnabled() && !this.testProxyUsed) {
				//检测一次代理是否可用
				hinfo.url = this.url;
				// The ProxyManager proxy is tried only once per manager, because testProxyUsed is
				// never reset. ci.paused marks this test connection so onReceiveData can adopt the
				// proxy if it delivers data.
				this.testProxyUsed = true;
				this.testProxyPort = this.proxySettings.getProxyPort();
				this.testProxyServer = this.proxySettings.getProxyHost();
				ci.paused = true;
				hinfo.ip = this.testProxyServer;
				bUseProxy = true;
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + stpbuf[0]
							+ " TestProxySrv:" + this.testProxyServer
							+ "  TestProxyPort" + this.testProxyPort);
				}
				ci.finished = false;
			} else {
				ci.paused = false;
				bUseProxy = false;
			}

			// Fails only when no host was fetched and no proxy will carry the request. On error
			// 205 with pending IPs, they are fed to spHost so a later call can succeed; without
			// pending IPs the result is 504.
			if (!bGetHost && !bUseProxy) {
				this.idAllocator.release(stpbuf[0]);
				if (this.spHost.getErrorCode() == 205) {
					if (this.pendingIps.size() == 0) {
						this.errorCode = 504;
					} else {
						addPendingIps();
						this.errorCode = 542;
					}
				} else {
					this.errorCode = 542;
				}
				return this.errorCode;
			}

			// Counted before open, so a connection that then fails to open still shifts the mode-2
			// choice.
			if (this.connectMode == 2) {
				if (ci.finished) {
					this.proxyConnectCount++;
				} else {
					this.directConnectCount++;
				}
			}

			boolean bRet = sinfo.open(hinfo.url, this.fileLength, this.taskId,
					stpbuf[0], ci.finished);
			if (!bRet) {
				this.idAllocator.release(stpbuf[0]);
				this.errorCode = 538;
				return this.errorCode;
			}
			//使用之前设置好的代理
			if (this.useProxy) {
				sinfo.setProxy(0, 0, this.proxyServer, this.proxyPort, null,	null);
			} else {
				if (ci.paused) {
					sinfo.setProxy(0, 0, this.testProxyServer,	this.testProxyPort, null, null);
				} else {
					// Without any proxy, setProxy still receives proxyPort, with a null server.
					sinfo.setProxy(0, 0, null, this.proxyPort, null, null);
				}
			}
			if (null != this.referer) {
				sinfo.setReferer(this.referer);
			}
			if (null != this.userAgent) {
				sinfo.setUserAgent(this.userAgent);
			}

			if (null != this.cookie) {
				sinfo.parseCookies(this.cookie);
			}
			
			// Example: failCount 2 gives 3500 * 3 = 10500. From failCount 6 upward the multiplier
			// stays at 7, giving 24500.
			int timeout = 3500;
			if (hinfo.failCount > 0) {
				timeout *= Math.min(hinfo.failCount + 1, 7);
			}
			sinfo.setTimeouts(timeout, 0, 0);
			sinfo.asyncConnect(hinfo.ip);
			ci.priority = 0;
			// localPath keeps the URL and url keeps the IP; onError and getConnectIp read them
			// back with those meanings.
			ci.localPath = hinfo.url;
			ci.url = hinfo.ip;
			ci.extra = sinfo;
			ci.id = stpbuf[0];
			ci.state = stateIdle;
			// offset holds the creation time.
			ci.offset = System.currentTimeMillis();
			putConnect(stpbuf[0], ci);

			if (DownloadHelper.debugMode) {
				Logger3.info("TaskID:[" + this.taskId + "] cid:" + stpbuf[0]
						+ " StartConnect!  TFW = " + ci.finished);
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				ex.printStackTrace(pw);
				Logger3.error("TaskID:[" + this.taskId + "] cid:" + stpbuf[0]
						+ " AsyncStartConnect throw a  exception!"
						+ writer.toString());
			}
		}
		return 0;
	}

	/**
	 * Drains each download's byte counter with takeBytes and adds to the running total. With zero
	 * or one download nothing is added; with more, only the first entry in iteration order
	 * contributes, and the other counts are drained without being added.
	 */
	public long getTotalBytes() {
		long totalBytes = 0;
		int count = 0;
		if (this.httpTasks.size() <= 1) {
			count = 0;
		} else {
			count = 1;
		}
		Set<Entry<Integer, TaskInfo2>> sets = this.httpTasks.entrySet();
		for (Iterator<Entry<Integer, TaskInfo2>> it = sets.iterator(); it.hasNext();) {
			Map.Entry<Integer, TaskInfo2> entry = it.next();
			TaskInfo2 http = entry.getValue();
			if (null != http) {
				long curValue = http.source.takeBytes();
				if (count > 0) {
					totalBytes += curValue;
					count--;
				}
			}
		}
		this.totalBytes += totalBytes;
		return this.totalBytes;
	}

	public int getHttpCount() {
		return this.httpTasks.size();
	}

	public int getConnectCount() {
		return this.connectTasks.size();
	}

	public String getFinalUrl() {
		return this.finalUrl;
	}

	public boolean isIpAdded() {
		return this.ipAdded;
	}

	/**
	 * Registers each pending host's IPs with spHost, sets ipAdded if there was at least one host,
	 * and empties the map so each list is added once; returns true.
	 */
	public boolean addPendingIps() {
		String hostUrl;
		String[] ips;

		Set<Entry<String, String[]>> sets = this.pendingIps.entrySet();
		for (Iterator<Entry<String, String[]>> it = sets.iterator(); it.hasNext();) {
			Map.Entry<String, String[]> entry = it
					.next();
			hostUrl = entry.getKey();
			ips = entry.getValue();
			
			this.spHost.addHostIps(hostUrl, ips, ips.length);
			for (int i = 0; i < ips.length; i++) {
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] url:" + hostUrl
							+ " ip:" + ips[i] + " AddIPToHost!");
				}
			}
			this.ipAdded = true;
		}
		this.pendingIps.clear();
		return true;
	}

	/**
	 * Returns true only when spHost accepts the IPs and count is positive. A rejection copies
	 * spHost's error code, with 208 remapped to 511; an accepted empty list sets 542.
	 */
	public boolean addIpsToHost(String hostUrl, String[] ips, int count) {
		boolean ret = false;
		if (!this.spHost.addHostIps(hostUrl, ips, count)) {
			this.errorCode = this.spHost.getErrorCode();
			if (this.errorCode == 208) {
				this.errorCode = 511;
			}
		} else {
			if (count == 0) {
				this.errorCode = 542;
			}
			if (count > 0) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Picks a download for the caller to replace. A download with no data for over 30 seconds is
	 * chosen first. Otherwise, and only at a full cap above 1, it compares speeds over a window of
	 * 10 and returns null if any download is younger than 10 seconds or the slowest is above
	 * 30720. Example: speeds 40000 and 10000 give 40000 > 20000 and a gap of 30000 > 15360, so the
	 * slower download is returned.
	 */
	public TaskInfo2 pickReplaceHttp(long now) {
		TaskInfo2 ret = pickTimeoutHttp(now);
		if (ret == null) {
			if (this.maxConnect == 1 || this.httpTasks.size() < this.maxConnect) {
				ret = null;
			} else {
				int maxSpeed = 0;
				int minSpeed = 0;
				int slowest = -1;
				Set<Entry<Integer, TaskInfo2>> sets = this.httpTasks.entrySet();
				for (Iterator<Entry<Integer, TaskInfo2>> it = sets.iterator(); it.hasNext();) {
					Map.Entry<Integer, TaskInfo2> entry = it.next();
					TaskInfo2 tmp = entry.getValue();
					if (null != tmp) {
						int speed = tmp.source.getSpeed(10, now);
						// The first entry seeds the minimum, the maximum and the candidate before
						// its age is checked.
						if (slowest == -1) {
							minSpeed = maxSpeed = speed;
							slowest = tmp.errorCode;
						}
						if (now - tmp.downloaded < 10000L) {
							return null;
						}
						if (minSpeed > speed) {
							minSpeed = speed;
							slowest = tmp.errorCode;
						}
						if (maxSpeed < speed) {
							maxSpeed = speed;
						}
					}
				}
				if (minSpeed > 30720) {
					return null;
				}
				if (maxSpeed > minSpeed * 2 && maxSpeed - minSpeed > 15360) {
					return findHttp(slowest);
				}
				return null;
			}
		}
		return ret;
	}

	/**
	 * Closes and removes both entries for the download's id; returns 541 for null, else 0.
	 */
	int releaseHttp(TaskInfo2 hi) {
		if (null == hi) {
			this.errorCode = 541;
			return this.errorCode;
		}
		int cid = hi.errorCode;
		deleteConnect(cid, 1);
		deleteHttp(cid);
		return 0;
	}

	public boolean onNotifyConnect(int connectId) {
		if (DownloadHelper.debugMode) {
			Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId + " OnNotifyHttpConnect ");
		}

		TaskInfo info = findConnect(connectId);
		if (null == info) {
			return false;
		}

		info.state = stateActive;
		return true;
	}

	/**
	 * Dispatches on the HTTP status: 401 and 407 drop the download, redirects are accepted
	 * unchanged, 200 and 206 check the file length and range handling, and any other code blocks
	 * the IP and drops the download.
	 */
	public boolean onResponseCode(int connectId, int code) {
		boolean bRet = true;
		switch (code) {
		case 401:
		case 407:
			bRet = onUnauthorized(connectId, code);
			break;
		case 301:
		case 302:
		case 303:
		case 307:
			TaskInfo2 hinfo = findHttp(connectId);
			bRet = onRedirect(connectId, code);
			break;
		case 200:
			bRet = onHttp200(connectId, code);
			break;
		case 206:
			bRet = onHttp206(connectId, code);
			break;
		default:
			bRet = onUnknownCode(connectId, code);
		}
		return bRet;
	}

	/**
	 * Accepts data only for a download whose reported total length equals fileLength; otherwise it
	 * returns false without recording anything. On acceptance it updates the task and connection
	 * rates, the connection's position and last-data time, and spHost's traffic for the
	 * connection's IP.
	 */
	public boolean onReceiveData(int connectId, long off, int size, byte[] data) {
		boolean rst = true;
		TaskInfo2 http = this.httpTasks.get(Integer.valueOf(connectId));
		if (null == http) {
			rst = false;
		} else {
			long fileLen = http.fileInfo.getTotalLength();
			if (this.fileLength != fileLen) {
				rst = false;
			} else {
				http.totalSize = System.currentTimeMillis();
				this.lastActiveTime = http.totalSize;
				this.rateControl.addSample(size, true, http.totalSize);
				http.source.addSample(size, true, http.totalSize);
				http.endTime = http.endTime + size;
				this.spHost.addTraffic(http.url, size);
				if (this.finalUrl.length() == 0) {
					this.finalUrl = http.fileInfo.getContentType();
				}

				// Data through the tested ProxyManager proxy makes it the user proxy for every
				// later startConnect.
				if (http.paused) {
					this.useProxy = true;
					this.proxyServer = this.testProxyServer;
					this.proxyPort = this.testProxyPort;
				}
				
				//连续建立proxy和源站连接，若源站无异常，修改连接模式
				if ((1 == connectMode || 2 == connectMode) && !http.finished) {
					// Data from a connection without the finished flag returns mode 1 or 2 to
					// normal mode.
					connectMode = 0;
				} 
				// Data from a finished-flag connection in mode 2, after at least one direct
				// connection, switches to proxy only.
				if (2 == connectMode && http.finished && this.directConnectCount > 0) {
					connectMode = 1;
				}
			}
		}

		return rst;
	}

	/**
	 * Records the failed connection's IP in ips[0], applies a penalty for that error code to the
	 * IP in spHost, then closes and removes the connection from both maps and returns true. For
	 * 20502, handleHttpError writes the HTTP status into rev[0]. Unknown ids return true without
	 * changes, and codes not listed are only removed.
	 */
	public boolean onError(int connectId, int errorCode, int[] reqBytes, int[] rev, String[] ips) {
		String path;
		HttpSocket hinfo = null;
		TaskInfo2 http = findHttp(connectId);
		if (null == http) {
			TaskInfo conn = findConnect(connectId);
			if (null == conn) {
				return true;
			}
			ips[0] = conn.url;
			hinfo = conn.extra;
			path = conn.localPath;
		} else {
			ips[0] = http.url;
			hinfo = http.fileInfo;
			path = http.savePath;
		}

		int apiErr = hinfo.getApiError();
		switch (errorCode) {
		case 20102:
			this.errorCode = 508;
			if (DownloadHelper.debugMode) {
				Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId + " Reason="	+ errorCode + " APIErr=" + apiErr + " ip=" + ips[0]);
			}
			break;

		// 20201 also sets errorCode 544 and limits the task to one connection.
		case 20201:
			this.spHost.setErrorLimit(20201, 65535, this.retryTimes);
			this.spHost.blockIpWithError(ips[0], 20201);
			this.errorCode = 544;
			this.maxConnect = 1;
			break;

		case 20302:
			this.spHost.setErrorLimit(20302, 9, this.retryTimes);
			this.spHost.blockIpWithError(ips[0], 20302);
			break;

		case 20303:
			this.spHost.setErrorLimit(20303, 9, this.retryTimes);
			this.spHost.blockIpWithError(ips[0], 20303);
			break;
			
		case 20501:
		case 20503:
		case 20505:
		case 20506:
			this.spHost.blockIp(ips[0]);  
			if (DownloadHelper.debugMode) {
				Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId + " Reason="	+ errorCode + " APIErr=" + apiErr + " blockip=" + ips[0]);
			}
			break;
			
		case 20502:
			handleHttpError(hinfo, ips[0], path, connectId, rev);
			break;
		}
		
		deleteConnect(connectId, HttpMgrConstDef.TRUE);
		deleteHttp(connectId);
		return true;
	}

	/**
	 * Closes and removes a finished connection from both maps.
	 */
	public boolean onComplete(int connectId) {
		deleteConnect(connectId, HttpMgrConstDef.TRUE);
		deleteHttp(connectId);
		return true;
	}

	public boolean onIgnored(int connectId, int code) {
		return false;
	}

	/**
	 * Returns true only when the download may continue. The first response fixes fileLength; a
	 * different length later blocks the IP, drops the download and, when resuming, marks the
	 * length invalid.
	 */
	private boolean onHttp200(int connectId, int code) {
		boolean rst = false;
		TaskInfo2 http = findHttp(connectId);
		if (null != http) {
			long fileLen = http.fileInfo.getTotalLength();
			if(this.fileLength == 0) {
				this.fileLength = fileLen;
			}else {
				if (fileLen != this.fileLength) {
					if(this.resumeMode) {
						this.fileLenInvalid = true;
					}
					this.spHost.blockIp(http.url);
					if (DownloadHelper.debugMode) {
						Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId + " Http200 FileLen is invalid! FileLen:[" + fileLen + "][" + this.fileLength + "]");
					}
					deleteHttp(connectId);
					return rst;
				}
			}
			// A 200 answer to a request with a start position above 0 means the whole file came
			// back, so range support is switched off and the task drops to one connection.
			// Connections with the finished flag are exempt.
			if (http.createdTime > 0L && http.finished != true) {
				if(DownloadHelper.retryTimes == 1 || DownloadHelper.retryTimes == 2 ) {
					spHost.blockIp(http.url);
				}
				this.rangeSupported = false;
				if (DownloadHelper.debugMode) 
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId + " not support range");
				this.maxConnect = 1;
				deleteHttp(connectId);
			} else {
				rst = true;
			}
		}
		return rst;
	}

	/**
	 * Works like onHttp200 without the range check: the first 206 fixes fileLength, and a mismatch
	 * blocks the IP and drops the download.
	 */
	private boolean onHttp206(int connectId, int code) {
		boolean rst = false;
		TaskInfo2 http = findHttp(connectId);
		if (null != http) {
			long fileLen = http.fileInfo.getTotalLength();
			if(this.fileLength == 0) {
				this.fileLength = fileLen;
			}else {
				if (fileLen != this.fileLength) {
					this.spHost.blockIp(http.url);
					if (DownloadHelper.debugMode) {
						Logger3.info("TaskID:[" + this.taskId + "] cid:"	+ connectId + " ProcHttp206 FileLen not same!");
					}
					deleteHttp(connectId);
					return rst;
				}
			}
			rst = true;
		}
		return rst;
	}

	private boolean onRedirect(int connectId, int code) {
		return true;
	}

	private boolean onUnauthorized(int connectId, int code) {
		deleteHttp(connectId);
		return false;
	}

	private boolean onUnknownCode(int connectId, int code) {
		TaskInfo2 http = findHttp(connectId);
		if (null != http) {
			this.spHost.blockIp(http.url);
			if (DownloadHelper.debugMode) {
				Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId  + " ProcHttpUnKnowncode");
			}
		}
		deleteHttp(connectId);
		return false;
	}

	private TaskInfo2 findHttp(int connectId) {
		return this.httpTasks.get(connectId);
	}

	private TaskInfo findConnect(int connectId) {
		return this.connectTasks.get(connectId);
	}

	private TaskInfo findReadyConnect() {
		TaskInfo rst = null;

		Set<Entry<Integer, TaskInfo>> sets = this.connectTasks.entrySet();
		for (Iterator<Entry<Integer, TaskInfo>> it = sets.iterator(); it.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, TaskInfo> entry = it.next();
			rst = entry.getValue();
			if (null != rst) {
				if (rst.state == stateActive) {
					return rst;
				}
			}
		}
		return null;
	}

	/**
	 * Stops the socket, resets its idle timer and releases the id; a thrown exception is logged
	 * and the id is still released. The map entry is removed even when none existed.
	 */
	private void deleteHttp(int connectId) {
		TaskInfo2 http = findHttp(connectId);
		if (null != http) {
			try {
				http.fileInfo.syncStop();
				http.fileInfo.resetIdleTimer();
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId  + " HttpMgr DeleteHttp ");
				}
			} catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter writer = new StringWriter();
					PrintWriter pw = new PrintWriter(writer);
					ex.printStackTrace(pw);
					Logger3.error("TaskID:[" + this.taskId + "]  cid:" + connectId  + " HttpMgr DeleteHttp throw a exception!"+ writer.toString());
				}
			}
			this.idAllocator.release(http.errorCode);
		}
		this.httpTasks.remove(Integer.valueOf(connectId));
	}

	/**
	 * With closeIt FALSE, only the map entry is removed and the socket and id stay alive; any
	 * other value stops the socket and releases the id.
	 */
	private void deleteConnect(int connectId, int closeIt) {
		TaskInfo info = findConnect(connectId);
		if (null != info && HttpMgrConstDef.FALSE != closeIt) {
			try {
				info.extra.syncStop();
				info.extra.resetIdleTimer();
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId  + "  HttpMgr DeleteConnect!");
				}
			} catch (Exception ex) {
				if (DownloadHelper.debugMode) {
					StringWriter writer = new StringWriter();
					PrintWriter pw = new PrintWriter(writer);
					ex.printStackTrace(pw);
					Logger3.error("TaskID:[" + this.taskId + "]  cid:" + connectId + " HttpMgr DeleteConnect throw a exception!"	+ writer.toString());
				}
			}
			this.idAllocator.release(info.id);
		}
		this.connectTasks.remove(Integer.valueOf(connectId));
	}

	private void deleteAllHttp() {
		Set<Entry<Integer, TaskInfo2>> sets = this.httpTasks.entrySet();
		Iterator<Entry<Integer, TaskInfo2>> it = sets.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, TaskInfo2> entry = it.next();
			TaskInfo2 http = entry.getValue();
			if (null != http) {
				try {
					http.fileInfo.syncStop();
					http.fileInfo.resetIdleTimer();
					if (DownloadHelper.debugMode) {
						Logger3.info("TaskID:[" + this.taskId + "] cid:" + entry.getKey()  + "  HttpMgr DeleteAllHttp!");
					}
				} catch (Exception ex) {
					if (DownloadHelper.debugMode) {
						StringWriter writer = new StringWriter();
						PrintWriter pw = new PrintWriter(writer);
						ex.printStackTrace(pw);
						Logger3.error("TaskID:[" + this.taskId + "] DeleteAllHttp throw a exception!"+ writer.toString());
					}
				}
				this.idAllocator.release(http.errorCode);
			}
		}
		this.httpTasks.clear();
	}

	/**
	 * Unlike deleteAllHttp, resetIdleTimer runs after the id is released and outside the try, so
	 * an exception there reaches the caller.
	 */
	private void deleteAllConnect() {
		Set<Entry<Integer, TaskInfo>> sets = this.connectTasks.entrySet();
		Iterator<Entry<Integer, TaskInfo>> it = sets.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, TaskInfo> entry = it.next();
			TaskInfo connect = entry.getValue();
			if (null != connect) {
				try {
					connect.extra.syncStop();
					if (DownloadHelper.debugMode) {
						Logger3.info("TaskID:[" + this.taskId + "] cid:" + entry.getKey()  + " HttpMgr DeleteAllConnect!");
					}
				} catch (Exception ex) {
					if (DownloadHelper.debugMode) {
						StringWriter writer = new StringWriter();
						PrintWriter pw = new PrintWriter(writer);
						ex.printStackTrace(pw);
						Logger3.error("TaskID:[" + this.taskId + "] DeleteAllConnect throw a exception!"+ writer.toString());
					}
				}
				this.idAllocator.release(connect.id);
				connect.extra.resetIdleTimer();
			}
		}
		this.connectTasks.clear();
	}

	private void putHttp(int connectId, TaskInfo2 hi) {
		this.httpTasks.put(Integer.valueOf(connectId), hi);
	}

	private void putConnect(int connectId, TaskInfo info) {
		this.connectTasks.put(Integer.valueOf(connectId), info);
	}

	/**
	 * Returns the first download whose last data (totalSize) is more than 30 seconds old. As a
	 * side effect it caps the task at one connection.
	 */
	private TaskInfo2 pickTimeoutHttp(long now) {
		TaskInfo2 ret = null;
		Set<Entry<Integer, TaskInfo2>> sets = this.httpTasks.entrySet();
		Iterator<Entry<Integer, TaskInfo2>> it = sets.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, TaskInfo2> entry = it.next();
			TaskInfo2 http = entry.getValue();
			if (null == http) {
				continue;
			}
			if (now - http.totalSize > 30000L) {
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + entry.getKey() + " HttpMgr PickTimeoutHttp!");
				}
				ret = http;
				this.maxConnect = 1;
				return http;
			}
		}
		return ret;
	}

	/**
	 * Writes the socket's status into httpCodes[0] and sets an IP penalty. A 500 gets error limit
	 * 10 with retryTimes; a 4xx other than 408 is blocked at once when no redirect happened, or
	 * limited to 10 with 1 otherwise; a status above 500 gets limit 3. Other statuses change
	 * nothing, and the result is true whenever hinfo is not null.
	 */
	private boolean handleHttpError(HttpSocket hinfo, String ip, String path,int connectId, int[] httpCodes) {
		boolean bRet = false;
		int httpCode = 0;
		if (null != hinfo) {
			httpCode = hinfo.getStatusCode();
			httpCodes[0] = httpCode;
			int redirectDepth = hinfo.getRedirectCount();
			if (httpCodes[0] == 500) {
				this.spHost.setErrorLimit(httpCodes[0], 10, this.retryTimes);
				this.spHost.blockIpWithError(ip, httpCodes[0]);
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId + " HttpCode="	+ httpCodes[0] + " ip=" + ip + " 尝试10次后剔除此IP!");
				}
			} else if (httpCode >= 400 && httpCode < 500	&& httpCode != 408) {
				if (redirectDepth == 0) {
					this.spHost.blockIp(ip);
				} else {
					this.spHost.setErrorLimit(httpCodes[0], 10, 1);
					this.spHost.blockIpWithError(ip, httpCodes[0]);
				}
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId	+ " HttpCode=" + httpCodes[0] + " RedirectDepth:"	+ redirectDepth + " ip=" + ip + " 剔除此IP!");
				}
			} else if (httpCodes[0] > 500) {
				this.spHost.setErrorLimit(httpCodes[0], 3, this.retryTimes);
				this.spHost.blockIpWithError(ip, httpCodes[0]);
				if (DownloadHelper.debugMode) {
					Logger3.info("TaskID:[" + this.taskId + "] cid:" + connectId	+ " HttpCode=" + httpCodes[0] + " ip=" + ip + " 降低此IP的连接频率！");
				}
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Sets spHost's retry parameters and registers the task URL with the fixed default address, or
	 * the user proxy address when one is set. Any exception sets errorCode 509 and returns false.
	 */
	private boolean startAsync() {
		boolean ret = true;
		try {
			int MAX_FAIL_TIME = 3;
			this.spHost.setRetryParams(MAX_FAIL_TIME, 3);
			if (!this.useProxy) {
				this.spHost.setTaskUrls(this.url, this.maxConnect, 0, this.taskId, "http://agd.p.vendor.example", false);
			} else {
				this.spHost.setTaskUrls("http://" + this.proxyServer, this.maxConnect, 0, this.taskId, null, false);
			}
		} catch (Exception ex) {
			if (DownloadHelper.debugMode) {
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				ex.printStackTrace(pw);
				Logger3.error("TaskID:[" + this.taskId + "] AsyncStartHttpMgr throw a exception!"+ writer.toString());
			}
			this.errorCode = 509;
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Flags for deleteConnect's closeIt argument.
	 */
	class HttpMgrConstDef {
		public static final int TRUE = 1;
		public static final int FALSE = 0;
	}
}
