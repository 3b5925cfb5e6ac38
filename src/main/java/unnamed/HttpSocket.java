/*
 * Downloads one byte range over HTTP/1.1 on a non-blocking SocketChannel and hands the body bytes
 * to the task manager at their file offsets. open parses the URL and asks the network manager for
 * a socket, then onConnectAddress, start/retryConnect and onSocketError carry the connect through
 * to completion. startDownload builds the request, and onDataReceived and onWritable write it,
 * keeping any unsent rest in pendingRequest. onReadable gathers bytes in buffer, passes the header
 * to processHttpHeader (which may redirect this same object) and the body to handleBody.
 * onTimerTick applies per-state timeouts, and disconnect and onSocketEvent tear the connection
 * down after flushing buffered body bytes.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.eConnState;
import com.qihoo.pdown.taskmgr.eHttpSocketState;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HttpSocket extends SocketHandler implements SchedulableTask {

	private boolean sendStarted;
	/**
	 * Reason code from the last disconnect; it is volatile because other threads may read it.
	 */
	private volatile int closeReason;
	private int apiError;
	/**
	 * A timeout of 0 or less disables the check in onTimerTick; sendTimeout and recvTimeout stay 0
	 * until setTimeouts is called, while connectTimeout starts at 30000.
	 */
	private long sendTimeout;
	private long recvTimeout;
	/**
	 * Counts consecutive 301/302/303/307 replies; a 200 or 206 resets it to 0, and the tenth
	 * redirect aborts with 20503.
	 */
	private int redirectCount;
	private int taskId;
	private int connId;
	private int port;
	/**
	 * Whole file size given to open, used by onSocketEvent to judge whether the download stopped
	 * short.
	 */
	private long totalSize;
	private long contentLength;
	/**
	 * rangeFrom is inclusive and rangeTo exclusive: the request sends rangeTo - 1 as the last
	 * byte, and a 206 reply overwrites both with the server's range.
	 */
	private long rangeFrom;
	private long rangeTo;
	/**
	 * Body bytes delivered for the current range; rangeFrom + bytesReceived is the next file
	 * offset to write.
	 */
	private long bytesReceived;
	private boolean connected;
	private String url = new String();
	private String host = new String();
	private String path = new String();
	private String location = new String();
	private String contentType = new String();
	private String resolvedAddress = new String();
	/**
	 * Protocol phase; onTimerTick picks its timeout by it, and only eHttpRecvBody lets buffered
	 * bytes be written out as body.
	 */
	private eHttpSocketState state2 = eHttpSocketState.eHttpInvalid;
	private boolean started = false;
	private boolean followRedirects = true;
	private long connectTimeout = 30000;
	/**
	 * Each timer is started or stopped at a connect milestone; only idleTimer is read here, and
	 * setState and onReadable restart it.
	 */
	private Stopwatch pendingTimer = new Stopwatch();
	private Stopwatch connectTimer = new Stopwatch();
	private Stopwatch sendTimer = new Stopwatch();
	private Stopwatch headerTimer = new Stopwatch();
	private Stopwatch idleTimer = new Stopwatch();
	private String method = "GET";
	private String requestHeader = new String();
	private String userAgent = new String();
	private String referer = new String();
	private String originalUrl = new String();
	/**
	 * Request text that has not been written yet; onWritable sends it when the socket becomes
	 * writable, and redirect queues its new request here.
	 */
	private StringBuffer pendingRequest = new StringBuffer();
	/**
	 * Header text gathered across reads, because one read may end in the middle of the header.
	 */
	private StringBuffer responseHeader = new StringBuffer();
	private HttpResponseHeader parser = new HttpResponseHeader();
	/**
	 * Receive buffer of 96 KiB; bufferLength is its fill level, and readFromSocket appends at that
	 * offset.
	 */
	final int bufferSize = 6 * 16 * 1024;
	final byte[] buffer = new byte[bufferSize];
	int bufferLength = 0;
	/**
	 * Staging buffer for one channel read, cleared before each read and then copied into the
	 * caller's array.
	 */
	ByteBuffer readBuffer = ByteBuffer.allocate(64 * 1024);

	private boolean rangeEnabled = true;
	/**
	 * maxChunkSize, proxyType, proxyAuthType, proxyUser and proxyPassword are stored here but not
	 * read in this class.
	 */
	private long maxChunkSize = 1 * 1024 * 1024;

	private boolean stopped = false;

	/**
	 * Shared counter that makes every encrypted request line distinct even within one millisecond.
	 */
	static int requestSeq = 0;

	private boolean proxyKeepAlive = false;

	private HashMap<String, String> cookies = new HashMap<String, String>();

	private eConnState connState = eConnState.eConnInit;
	private TaskManager listener;
	private AsyncNetwork connManager;
	private boolean encrypted;
	/**
	 * Position in the 16-byte key stream for the next decoded byte; it carries over between reads,
	 * so decoding must see bytes in arrival order.
	 */
	private long decodeOffset;
	/**
	 * Address given to asyncConnect in encrypted mode; redirect reuses it so the new request goes
	 * to the same endpoint on port 80.
	 */
	private String asyncHost;

	private int proxyType;
	private int proxyAuthType;
	private String proxyHost;
	private String proxyUser;
	private String proxyPassword;
	private int proxyPort;
	private boolean useProxy;

	public HttpSocket() {
		super();
		encrypted = false;
		decodeOffset = 0;
		asyncHost = new String();
		proxyType = 0;
		proxyAuthType = 0;
		proxyHost = new String();
		proxyUser = new String();
		proxyPassword = new String();
		proxyPort = 0;
		useProxy = false;
		listener = Engine.getTaskManagerInstance();
		connManager = Engine.getNetworkManagerInstance();
	}

	/**
	 * lFileSize is the full file size, and the request range comes later from startDownload. It
	 * returns false when the URL cannot be parsed or no socket could be created; in the second
	 * case disconnect has already run.
	 */
	public boolean open(String src, long lFileSize, int nTaskId, int nConnId,
			boolean encryptData) {
		boolean bRet = false;
		totalSize = lFileSize;
		taskId = nTaskId;
		connId = nConnId;
		url = src;
		originalUrl = src;
		encrypted = encryptData;

		if (listener == null)
			listener = Engine.getTaskManagerInstance();
		if (connManager == null)
			connManager = Engine.getNetworkManagerInstance();

		if (listener == null || connManager == null) {
			if (DownloadHelper.debugMode == true) {
				Logger3.warn("TaskID:[" + taskId + "] cid:" + connId
						+ " Http Init error");
			}
		}
		URL urlItem;
		try {
			urlItem = new URL(src);
			host = urlItem.getHost();
			path = urlItem.getPath();
			// Only the path is percent-encoded; the query is appended as received.
			path = DownloadHelper.urlEncode(path);
			port = urlItem.getPort();

			String query = urlItem.getQuery();
			if (query != null) {
				path += "?" + query;
			}

		} catch (MalformedURLException e) {
			// new URL 出错
			if (DownloadHelper.debugMode == true) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				Logger3.error("CHttpSocket Init error:" + sw.toString());
			}
			return false;
		}
		// URL.getPort returns -1 when the URL has no explicit port, so plain http defaults to 80.
		if (port == -1) {
			port = 80;
		}

		parser.setHost(host);
		setState(eHttpSocketState.eHttpInit);

		boolean isSuc = connManager.asyncCreateTcpSocket(this);
		if (!isSuc) {
			disconnect(20102/* tcp socket_error */, 0);
		} else {
			bufferLength = 0;
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Tears the connection down and reports reason to the task manager through setTaskBlockSize;
	 * apiError carries the socket result or HTTP status behind it. It always returns true.
	 */
	public boolean disconnect(int reason, int apiError) {
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId + " Disconnect"
					+ " reason:" + reason + " api_error:" + apiError);
		}

		// Body bytes still held back by onReadable's coalescing would be lost on close, so they
		// are written first, and only in eHttpRecvBody, where the buffer holds body data.
		if (bufferLength > 0 && state2 == eHttpSocketState.eHttpRecvBody) {
			byte[] data = new byte[bufferLength];
			if (bufferLength <= buffer.length) {
				System.arraycopy(buffer, 0, data, 0, bufferLength);
				handleBody(data, bufferLength);
			}
		}
		onClose();
		// Once the connect has completed, onSocketError has already removed this socket from the
		// network manager, so it is removed here only before that.
		if (connState != eConnState.eConnComplete) {
			connManager.removeTask(this);
		}
		setConnState(eConnState.eConnClosed);
		setState(eHttpSocketState.eHttpInvalid);
		connected = false;
		sendStarted = false;
		closeReason = reason;
		this.apiError = apiError;
		listener.setTaskBlockSize(taskId, connId, reason);
		return true;
	}

	public boolean isConnectPending() {
		return connState == eConnState.eConnPending;
	}

	public boolean isHalfConnected() {
		return connState == eConnState.eConnHalf;
	}

	public boolean setUserAgent(String ua) {
		userAgent = ua;
		return true;
	}

	public boolean setReferer(String ref) {
		referer = ref;
		return true;
	}

	/**
	 * Splits a Cookie or Set-Cookie string at ';' and keeps name=value pairs, splitting only at
	 * the first '='. Attributes named expires, path or domain (any case), pairs with an empty
	 * side, entries over 2048 chars and bare flags without '=' are skipped. Example: "SID=ab;
	 * Path=/; HttpOnly" stores only SID=ab, and a repeated name replaces the earlier value.
	 */
	public boolean parseCookies(String cookies_data) {
		if (cookies_data.length() > 1) {
			String cookies_ = cookies_data.trim();
			String[] cookies = cookies_.split(";");

			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i] == null || cookies[i].length() > 2048)
					continue;
				String[] kv = cookies[i].trim().split("=", 2);
				if (kv.length == 2 && kv[1] != null && kv[0] != null) {
					String key_ = kv[0].toLowerCase();
					if (key_.length() == 0 || kv[1].length() == 0
							|| DownloadHelper.isEqual(key_, "expires")
							|| DownloadHelper.isEqual(key_, "path")
							|| DownloadHelper.isEqual(key_, "domain")) {
					} else {
						this.cookies.put(kv[0], kv[1]);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Ip must be a dotted IPv4 string. In encrypted mode the socket goes to that address on port
	 * 80, and a proxy port overrides either.
	 */
	public void asyncConnect(String Ip) {
		long lastTime = 0;
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId + " AsyncConnect:"
					+ Ip);
		}
		if (encrypted) {
			asyncHost = Ip;
			port = 80;
		}
		resolvedAddress = Ip;
		if (useProxy) {
			port = proxyPort;
		}
		byte[] temp_ip;
		// Until DownloadHelper.initialized is set, the address is built from four parsed octets
		// with getByAddress, so no name lookup happens. Input without exactly four parts returns
		// without connecting.
		if (DownloadHelper.initialized == false) {
			if (DownloadHelper.maxThreads <= 10) {
				lastTime = System.currentTimeMillis();
			}

			String[] ipSections = Ip.split("\\.");
			if (ipSections.length != 4) {
				if (DownloadHelper.debugMode == true) {
					Logger3.error("AsyncConnect host ip error");
				}
				return;
			}
			temp_ip = new byte[4];
			for (int i = 0; i < 4; ++i) {
				temp_ip[i] = (byte) (Integer.parseInt(ipSections[i]) & 0xFF);
			}
			try {
				remoteAddress = new InetSocketAddress(
						InetAddress.getByAddress(temp_ip), port);
			} catch (UnknownHostException e) {
				if (DownloadHelper.debugMode == true) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					Logger3.error("AsyncConnect getByAddress  exception!"
							+ sw.toString());
				}
			}

			// If building the address took over 3 seconds while maxThreads is at most 10, the flag
			// is set, and later calls use the InetSocketAddress(String, int) constructor instead.
			if (DownloadHelper.maxThreads <= 10
					&& (System.currentTimeMillis() - lastTime) > 3 * 1000) {
				if (DownloadHelper.debugMode == true) {
					Logger3.error("AsyncConnect Base.InetSocketAddressBlock set to true");
				}
				DownloadHelper.initialized = true;
			}
		} else {
			remoteAddress = new InetSocketAddress(Ip, port);
		}
		connManager.asyncConnect(this);
	}

	public boolean syncStop() {
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
					+ " SyncStopHttp begin");
		}
		Stopwatch startTime = new Stopwatch();
		// Set before closing so that onSocketEvent skips draining the socket into the file.
		stopped = true;
		boolean rst = connManager.syncCloseSocket(this);
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
					+ " SyncStopHttp end tick:" + startTime.elapsed());
		}
		return rst;
	}

	public boolean resetIdleTimer() {
		idleTimer.reset();
		return true;
	}

	/**
	 * start is the first byte and end is one past the last. The request is built and handed to the
	 * network manager, and any failure disconnects this socket and returns false.
	 */
	public boolean startDownload(long start, long end, boolean keepAlive) {
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
					+ " AsyncStartDownload From:" + start + " To:" + end);
		}
		rangeFrom = start;
		rangeTo = end;
		boolean buildHttpHeaderRet = buildHttpHeader();
		if (!buildHttpHeaderRet) {
			if (DownloadHelper.debugMode == true) {
				Logger3.warn("TaskID:[" + taskId + "] cid:" + connId
						+ " AsyncSendMsg BuildHttpHeader failed!");
			}
			disconnect(20401, 0);
			return false;
		}

		boolean rst = false;
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
					+ " AsyncSendMsg AsyncSendMsg:");
		}
		rst = connManager.asyncSendMsg(this, requestHeader.getBytes());
		if (!rst) {
			if (DownloadHelper.debugMode == true) {
				Logger3.warn("TaskID:[" + taskId + "] cid:" + connId
						+ " AsyncSendMsg AsyncSendMsg failed!");
			}
			disconnect(20102, 0);
			return false;
		}
		return rst;
	}

	/**
	 * Builds the request into requestHeader, always asking the server to close after the reply.
	 * Example: rangeFrom 1000 and rangeTo 2000 give "Range: bytes=1000-1999". No Range header is
	 * sent when rangeFrom is 0 or rangeTo is 0 or -1.
	 */
	private boolean buildHttpHeader() {
		if (encrypted) {
			return buildRandomHeader();
		} else {
			requestHeader = "";
			if (path.length() == 0)
				path = "/";
			// Through a proxy the request line carries the absolute URL instead of the path.
			if (!useProxy) {
				requestHeader += String.format("%s %s HTTP/1.1\r\n", method,
						path);
			} else {
				requestHeader += String.format("%s %s HTTP/1.1\r\n", method,
						url);
			}
			requestHeader += String.format("Accept: */*\r\n");
			if (userAgent.length() > 0)
				requestHeader += String.format("User-Agent: %s\r\n", userAgent);
			else
				requestHeader += String
						.format("User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)\r\n");
			requestHeader += String.format("Host: %s\r\n", host);
			if (rangeTo != -1 && rangeTo != 0 && rangeFrom > 0) {
				if (rangeEnabled == true)
					requestHeader += String.format(
							"Range: bytes=%d-%d\r\n",
							rangeFrom,
							rangeTo - 1);
				else
					requestHeader += String.format("Range: bytes=%d-\r\n",
							rangeFrom);
			}
			requestHeader += String.format("Connection: Close\r\n");
			if (referer.length() > 0)
				requestHeader += String.format("Referer: %s\r\n", referer);
			if (cookies.size() > 0) {
				String rawCookieData = new String();
				for (Map.Entry<String, String> entry : cookies.entrySet()) {
					if (rawCookieData.length() > 0) {
						rawCookieData += "; ";
					}
					rawCookieData += entry.getKey() + "=";
					rawCookieData += entry.getValue();
				}
				requestHeader += String.format("Cookie: %s\r\n", rawCookieData);
			}
			requestHeader += String.format("Cache-Control: no-cache\r\n");
			requestHeader += String.format("\r\n");
		}
		return true;
	}

	/**
	 * Encrypted-mode request: the path is the current time in milliseconds followed by requestSeq,
	 * the Host is a generated name ending in ".com", and the real URL and the Range line travel
	 * Base64-encoded in two cookies. Unlike the plain header, the range here is sent even when
	 * rangeFrom is 0.
	 */
	private boolean buildRandomHeader() {
		requestHeader = "";
		requestHeader += String.format("%s /%d%d.html HTTP/1.1\r\n", method,
				DownloadHelper.nowMillis(), requestSeq++);
		requestHeader += String.format("Accept: */*\r\n");
		if (userAgent.length() > 0)
			requestHeader += String.format("User-Agent: %s\r\n", userAgent);
		else
			requestHeader += String
					.format("User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)\r\n");
		String token = new String();
		Random nd = new Random(System.currentTimeMillis());
		int len = (nd.nextInt() % 5) + 7;
		for (int i = 0; i < len; ++i) {
			char buf = (char) ((nd.nextInt() % 13) + 13 + 'a');
			token += buf;
		}
		token += ".com";
		requestHeader += String.format("Host: %s\r\n", token);
		String cookie = "Cookie: ";

		cookie += "MQHPUQWE=";
		cookie += android.util.Base64.encodeToString(url.getBytes(), android.util.Base64.NO_WRAP);
		cookie += ";";

		String shard = "";
		if (rangeTo != -1 && rangeTo != 0) {
			shard = String.format("Range: bytes=%d-%d", rangeFrom, rangeTo - 1);
		} else {
			shard = String.format("Range: bytes=%d-", rangeFrom);
		}

		cookie += "NRHPRASD=";
		cookie += android.util.Base64.encodeToString(shard.getBytes(), android.util.Base64.NO_WRAP);
		cookie += ";";
		requestHeader += String.format("%s\r\n", cookie);

		if (proxyKeepAlive) {
			requestHeader += String.format("Proxy-Connection: keep-alive\r\n");
		} else {
			requestHeader += String.format("Connection: Close\r\n");
		}
		if (referer.length() > 0)
			requestHeader += String.format("Referer: %s\r\n", referer);
		requestHeader += String.format("Cache-Control: no-cache\r\n");
		requestHeader += String.format("\r\n");
		return true;
	}

	/**
	 * Undoes the encrypted stream in place by XOR with the 16 bytes decoded from the 32-hex-char
	 * token the parser reads from the response. The key index continues from decodeOffset, so with
	 * decodeOffset 14 and four bytes the key bytes used are 14, 15, 0 and 1. It returns recvLen,
	 * -1 when the token is not 32 chars, or 0 when not encrypted.
	 */
	private int decodeData(byte[] recvBuf, int recvLen) {
		int ret = 0;
		if (encrypted) {
			String seed = parser.getToken();
			if (seed.length() == 32) {
				byte[] seedBuf = DownloadHelper.hexToBytes(seed);
				for (int i = 0; i < recvLen; ++i) {
					recvBuf[i] = (byte) (recvBuf[i] ^ seedBuf[(int) ((decodeOffset + i) % 16)]);
				}

				decodeOffset += recvLen;
				ret = recvLen;
			} else {
				Logger3.error("DecodeData error:" + seed);
				ret = -1;
			}
		}
		return ret;
	}

	/**
	 * Returns 0 until a complete header with a known length has been parsed.
	 */
	public long getTotalLength() {
		if (parser.isParsed() == false) {
			return 0;
		}
		if (parser.isLengthKnown() == false) {
			return 0;
		}
		return parser.getContentLength();
	};

	public int getStatusCode() {
		if (parser.isParsed() == false) {
			return 0;
		}
		return parser.getStatusCode();
	}

	public int getRedirectCount() {
		return redirectCount;
	}

	@Override
	public void onSocketEvent(int iErrorCode) {
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId + " OnClose");
		}
		if (bufferLength > 0 && state2 == eHttpSocketState.eHttpRecvBody) {
			byte[] data = new byte[bufferLength];
			if (bufferLength <= buffer.length) {
				System.arraycopy(buffer, 0, data, 0, bufferLength);
				handleBody(data, bufferLength);
			}
		}
		if (connState != eConnState.eConnComplete) {
			connManager.removeTask(this);
		}

		if (!closed) {
			if (!stopped && iErrorCode == 0) {
				// The drain loop resets bufferLength before each read, so every read lands at the
				// start of buf and is written at the next file offset.
				byte[] buf = new byte[readBuffer.capacity()];
				int nRet = buf.length;
				while (nRet > 0) {
					bufferLength = 0;
					nRet = readFromSocket(buf);
					if (nRet > 0) {
						long lBlockPos = rangeFrom + bytesReceived;
						bytesReceived += nRet;
						listener.writeTaskChunkBytes(taskId, connId,
								lBlockPos, nRet, buf);
					}
				}
				// && binds tighter than ||, so this tests three cases: the range is not yet
				// reached, the file is not yet complete, or nothing arrived. In any of them the
				// block is handed back through deleteTaskBlock.
				if (rangeTo > 0 && rangeFrom + bytesReceived <= rangeTo
						|| totalSize > 0
						&& rangeFrom + bytesReceived < totalSize
						|| bytesReceived == 0) {
					listener.deleteTaskBlock(taskId, connId, 0);
				}

			}

			if (connected == false) {
				connectTimer.stop();
				pendingTimer.stop();
				headerTimer.stop();
			}

			eHttpSocketState nPreState = state2;
			setConnState(eConnState.eConnClosed);
			setState(eHttpSocketState.eHttpInvalid);
			connected = false;
			sendStarted = false;

			// disconnect is only needed when the socket was still in use; a socket already marked
			// eHttpInvalid has been torn down before.
			if (nPreState != eHttpSocketState.eHttpInvalid) {
				disconnect(20305, iErrorCode);
			}

			closed = true;
		}
	}

	@Override
	public void onSocketError(int errCode) {
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId + " OnConnect");
		}
		if (!closed) {
			connectTimer.stop();
			setConnState(eConnState.eConnComplete);
			connManager.removeTask(this);
			connManager.scheduleTasks();

			if (errCode != 0) {
				disconnect(20303, errCode);
			} else {
				connected = true;
				setState(eHttpSocketState.eHttpConnected);
				// Only the first connection reports to the task manager; a connect made by a
				// redirect does not.
				if (redirectCount == 0)
					listener.setTaskIntValue(taskId, connId);

			}
		}
	}

	@Override
	public int onReadable(int iErrorCode) {
		if (closed) {
			return 0;
		}

		int ret;
		try {
			int nRet = readFromSocket(buffer);

			// While in the body phase with retryTimes at 4, small reads are held back: under 32
			// KiB buffered, less than 500 since the last read, and the body not yet complete. The
			// bytes stay in buffer until a later read, onTimerTick or disconnect passes them on.
			if (DownloadHelper.retryTimes == 4
					&& state2 == eHttpSocketState.eHttpRecvBody
					&& this.bufferLength < 32 * 1024 && nRet > 0
					&& bytesReceived + this.bufferLength != contentLength
					&& nRet > 0 && idleTimer.elapsed() < 500) {
				return nRet;
			}

			// 0 means nothing was read, -1 that the peer closed the stream, and -2 a read
			// exception; each ends the connection with 20301.
			if (nRet <= 0) {
				disconnect(20301, nRet);
				return -1;
			}

			int nHeaderLen = 0;
			int nToUpdateLen = bufferLength;
			if (state2 == eHttpSocketState.eHttpRecvHeader) {
				nHeaderLen = -1;
				byte[] flag = "\r\n\r\n".getBytes();
				// Scans the whole filled buffer for CRLFCRLF each time, because the end of the
				// header may span two reads.
				for (int i = 0; i <= nToUpdateLen - flag.length; ++i) {
					if (buffer[i] == flag[0] && buffer[i + 1] == flag[1]
							&& buffer[i + 2] == flag[2]
							&& buffer[i + 3] == flag[3]) {
						nHeaderLen = i;
						break;
					}
				}

				if (nHeaderLen > -1) {
					nHeaderLen += 4;

					Charset charset = Charset.forName("UTF-8");
					ByteBuffer byteBuffer = ByteBuffer.allocate(nHeaderLen);
					byteBuffer.put(buffer, 0, nHeaderLen);
					byteBuffer.flip();
					CharBuffer charBuffer = charset.decode(byteBuffer);

					int temp_length = 0;
					temp_length = processHttpHeader(charBuffer.array(),
							charBuffer.array().length);

					// The header length found by the scan is used as the body offset, unless
					// processHttpHeader returned a value from 1 to 3 after entering the body
					// phase.
					if (temp_length > 0 && temp_length < 4
							&& state2 == eHttpSocketState.eHttpRecvBody) {
					} else
						temp_length = nHeaderLen;
					nHeaderLen = temp_length;

				} else {
					// No header end within 10 KiB means the reply is given up. Otherwise the bytes
					// stay in buffer, because bufferLength is not reset, and the next read appends
					// to them.
					if (nToUpdateLen > 10 * 1024) {
						return -1;
					} else
						nHeaderLen = nToUpdateLen;
				}
				// The body phase starts writing at offset 0 again; bytes after the header are
				// copied out below before the next read can overwrite them.
				if (state2 == eHttpSocketState.eHttpRecvBody) {
					bufferLength = 0;
				}

				if (DownloadHelper.debugMode == true) {
					Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
							+ " ProcessHttpHeader:" + state2);
				}
			}

			nToUpdateLen = nToUpdateLen - nHeaderLen;
			if (nToUpdateLen < 0) {
				if (DownloadHelper.debugMode == true) {
					Logger3.error("TaskID:[" + taskId
							+ "] ProcessHttpHeader error headLen:" + nHeaderLen
							+ "nRet:" + nToUpdateLen + "length:"
							+ buffer.length);
				}
			}

			if (state2 == eHttpSocketState.eHttpRecvBody && nToUpdateLen > 0) {
				byte[] data = new byte[nToUpdateLen];
				if (nHeaderLen + nToUpdateLen > buffer.length || nHeaderLen < 0) {
					if (DownloadHelper.debugMode == true) {
						Logger3.error("TaskID:[" + taskId + "] OnReceive headLen:"
								+ nHeaderLen + "nRet:" + nToUpdateLen
								+ "length:" + buffer.length);
					}
				} else {
					System.arraycopy(buffer, nHeaderLen, data, 0, nToUpdateLen);
					if (handleBody(data, nToUpdateLen) == -1) {
						return -1;
					}
				}
			}
			ret = nToUpdateLen;
		} catch (OutOfMemoryError error) {
			DownloadHelper.maxFileSize = 3 * 1024 * 1024;
			DownloadHelper.bufferBytes = 512 * 1024;// 内存不足，减少内存使用
			if (DownloadHelper.debugMode == true) {
				Logger3.error("OnReceive OutOfMemoryError");
			}
			ret = -1;
		}

		idleTimer.start();

		return ret;
	}

	/**
	 * Adds this part to responseHeader and parses the total. It returns 0 while the header is
	 * incomplete, and otherwise the count of consumed chars used by onReadable. After a disconnect
	 * it returns headerLen unchanged.
	 */
	private int processHttpHeader(char[] httpHeaderContent, int headerLen) {
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
					+ " ProcessHttpHeader");
		}

		responseHeader.append(httpHeaderContent, 0, headerLen);

		if (responseHeader.length() > 5) {
			if (responseHeader.substring(0, 5).equalsIgnoreCase("HTTP/") == false) {
				disconnect(20501/* http_response_error_httpdata */, 0);
				return headerLen;
			}
		}
		// The parser is always given the whole gathered header, not just the new part.
		if (parser.parse(responseHeader.toString().toCharArray(),
				responseHeader.length()) == false) {
			disconnect(20501, 0);
			return headerLen;
		}

		if (!parser.isParsed()) {
			// A header still incomplete after 64 KiB is treated as a bad reply.
			if (responseHeader.length() > 64 * 1024) {
				disconnect(20501, 0);
				return headerLen;
			}
			return 0; // HTTP头还未接收完全
		}

		contentLength = parser.getContentLength();

		// For a 206 the server's Content-Range replaces the requested range, so handleBody writes
		// at the offsets the server sent.
		if (parser.getStatusCode() == 206 && parser.isLengthKnown()) {
			rangeFrom = parser.getRangeStart();
			rangeTo = parser.getRangeEnd();
		}

		location = parser.getLocation();
		contentType = parser.getContentType();

		headerTimer.stop();
		sendTimer.stop();

		if (parser.getStatusCode() != 200 && parser.getStatusCode() != 206
				&& parser.getStatusCode() != 301
				&& parser.getStatusCode() != 302
				&& parser.getStatusCode() != 303
				&& parser.getStatusCode() != 304
				&& parser.getStatusCode() != 307) {

			// 代理认证信息出错
			if (parser.getStatusCode() == 407) {
				listener.setTaskPairValue(taskId, connId,
						parser.getStatusCode());
			} else {
				disconnect(20502/* http_response_error_statuscode */,
						parser.getStatusCode());
			}

			return headerLen;
		}
		// 200, 206, 301, 302, 303, 304 and 307 reach this point; a 304 neither counts as a
		// redirect nor resets redirectCount.
		setState(eHttpSocketState.eHttpRecvBody);
		listener.setTaskPairValue(taskId, connId, parser.getStatusCode());

		// 是重定向
		if (parser.getStatusCode() == 301
				|| parser.getStatusCode() == 302
				|| parser.getStatusCode() == 303
				|| parser.getStatusCode() == 307) {
			redirectCount++;
			if (redirectCount >= 10) {
				disconnect(20503/* http_response_error_redirect_too_much */, 0);
				return headerLen;
			}
			if (parser.getLocation().length() <= 0) {
				disconnect(20505/* http_response_error_redirect_empty */, 0);
				return headerLen;
			}
			String[] values = new String[1];

			// Only the first Set-Cookie value is taken, and its cookies go into the next request.
			if (parser.getHeaderValues("Set-Cookie", values) == true) {
				parseCookies(values[0]);
			}

			if (!followRedirects) {
				listener.setTaskPairValue(taskId, connId,
						parser.getStatusCode());
				disconnect(20502/* http_response_error_statuscode */,
						parser.getStatusCode());
				return headerLen;
			}
			redirect();
		} else if (parser.getStatusCode() == 200
				|| parser.getStatusCode() == 206) {
			redirectCount = 0;
		}

		String transferEncode = parser.getTransferEncoding();
		String contentTypeEncode = parser.getContentEncoding();

		// The chunked or gzip check only applies while redirectCount is 0. After redirect() it is
		// positive, so a redirect reply is never rejected this way, and a 200 or 206 always is,
		// since those reset the count.
		if ((transferEncode.startsWith("chunked") || contentTypeEncode
				.startsWith("gzip")) && redirectCount == 0) {
			disconnect(20506 /*http_response_error_chunked*/, 0);
		} else {
			// 此时已经收到的HTTP实体数据长度
			int bodyLength = responseHeader.length() - headerLen;
			headerLen = parser.getHeaderLength() - bodyLength;
		}
		return headerLen;
	}

	/**
	 * Follows the Location header on the same object. A relative location resolves against the
	 * current URL, and https targets end with 20103. The socket is closed and a new one created,
	 * and the new request is queued in pendingRequest for onWritable. It returns true once a
	 * connect or name lookup has been started.
	 */
	private boolean redirect() {
		boolean bRet = false;
		String location = parser.getLocation();

		if (location.toLowerCase().startsWith("https:")) {
			disconnect(20103, 0);
		} else {

			if (DownloadHelper.debugMode == true) {
				Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
						+ " OnRedirect:" + location);
			}

			URL urlItem;
			requestHeader = "";
			// Request, parser and buffer state of the old connection are cleared so the new reply
			// is parsed from scratch.
			pendingRequest.delete(0, pendingRequest.length());
			responseHeader.delete(0, responseHeader.length());
			parser.reset();
			connManager.closeSocket(this);
			bufferLength = 0;
			try {
				urlItem = new URL(new URL(url), location);
				location = urlItem.toString();
				url = location;
				host = urlItem.getHost();
				path = urlItem.getPath();
				resolvedAddress = host;
				path = DownloadHelper.urlEncode(path);
				this.port = urlItem.getPort();

				String query = urlItem.getQuery();
				if (query != null) {
					path += "?" + query;
				}

			} catch (MalformedURLException e) {

				// new URL 出错
				if (DownloadHelper.debugMode == true) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					Logger3.error("CHttpSocket OnRedirect error:" + sw.toString());
				}
				disconnect(20505, 0);
				return bRet;
			}
			if (port == -1) {
				port = 80;
			}
			this.parser.setHost(host);

			this.url = location;
			// createTcpSocket runs synchronously here, unlike the async call in open, so the
			// connect starts within this callback.
			if (connManager.createTcpSocket(this)) {
				buildHttpHeader();
				pendingRequest.append(requestHeader.toCharArray());
				// The request was built with the target host, and only then is host replaced by
				// the real connect address: the encrypted endpoint, or the proxy.
				if (encrypted) {
					host = asyncHost;
					port = 80;
				}
				if (useProxy) {
					host = proxyHost;
					port = proxyPort;
				}

				// A literal IPv4 host is connected to directly. Any other name goes to a
				// DnsResolveTask, and onDnsResolved later connects to the first address it gets.
				if (host.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
					resolvedAddress = host;
					String[] ipSections = host.split("\\.");
					byte[] temp_ip = new byte[4];
					for (int i = 0; i < 4; ++i) {
						temp_ip[i] = (byte) (Integer.parseInt(ipSections[i]) & 0xFF);
					}

					try {
						remoteAddress = new InetSocketAddress(
								InetAddress.getByAddress(temp_ip), port);
					} catch (UnknownHostException e) {
						if (DownloadHelper.debugMode == true) {
							StringWriter sw = new StringWriter();
							e.printStackTrace(new PrintWriter(sw));
							Logger3.error("OnRedirect getByAddress  exception!"
									+ sw.toString());
						}
					}
					if (DownloadHelper.debugMode == true) {
						Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
								+ " OnRedirect Connect");
					}
					connManager.connect(this);
				} else {
					// 域名解析
					DnsResolveTask dnsTask = new DnsResolveTask();
					dnsTask.start(2, this.taskId, host, this);
				}
				setState(eHttpSocketState.eHttpConnecting);
				bRet = true;
			} else {
				disconnect(20102, 0);
			}
		}
		return bRet;
	}

	/**
	 * Writes one piece of body at rangeFrom + bytesReceived and then moves the count on. Example:
	 * rangeFrom 1048576, bytesReceived 4096 and recvLen 8192 write at 1052672 and leave
	 * bytesReceived at 12288. Encrypted data is decoded in place first, and a decode failure
	 * returns -1 without writing.
	 */
	private int handleBody(byte[] recvBuf, int recvLen) {
		long lBlockPos = rangeFrom;
		long lFilePos = lBlockPos + bytesReceived;
		bytesReceived += recvLen;
		int ret = recvLen;

		if (encrypted && decodeData(recvBuf, recvLen) == -1) {
			ret = -1;
		} else {
			listener.writeTaskChunkBytes(taskId, connId, lFilePos, recvLen,
					recvBuf);
			bufferLength = 0;
		}
		return ret;
	}

	@Override
	public int onDataReceived(byte[] send_msg) {

		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId + " OnAsyncSend");
		}
		if (!closed) {
			sendTimer.start();
			pendingRequest.delete(0, pendingRequest.length());
			setState(eHttpSocketState.eHttpSendRequest);
			int nRet = writeToSocket(send_msg);
			if (nRet < 0) {
				disconnect(20302, nRet);
			} else if (nRet == send_msg.length) {
				setState(eHttpSocketState.eHttpRecvHeader);
				return 0;
			} else {
				if (nRet >= 0 && nRet < send_msg.length) {
					Charset sendcharset = Charset.forName("UTF-8");
					ByteBuffer byteBuffer = ByteBuffer
							.allocate(send_msg.length - nRet);
					byteBuffer.put(send_msg, nRet, send_msg.length - nRet);
					byteBuffer.flip();
					CharBuffer resultBuffer = sendcharset.decode(byteBuffer);
					pendingRequest.append(resultBuffer.array());
				}
			}
		}
		return 0;
	}

	@Override
	public int onWritable(int iErrorCode) {
		if (!closed) {
			sendStarted = true;
			if (connected && pendingRequest.length() != 0) {
				setState(eHttpSocketState.eHttpSendRequest);
				if (DownloadHelper.debugMode == true) {
					Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
							+ " Send request");
				}
				int nRet = writeToSocket(pendingRequest.toString().getBytes());
				if (nRet < 0) {
					disconnect(20302, nRet);
				} else if (nRet >= pendingRequest.toString().length()) {
					setState(eHttpSocketState.eHttpRecvHeader);
					pendingRequest.delete(0, pendingRequest.length());
				} else {
					pendingRequest = pendingRequest.delete(0, nRet);
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Every state change restarts idleTimer, so onTimerTick measures each timeout from the last
	 * state change or the last read.
	 */
	public boolean setState(eHttpSocketState s) {
		state2 = s;
		idleTimer.start();
		return true;
	}

	/**
	 * Starts a connect for a socket in eConnPending and takes a connect slot (eConnHalf). A failed
	 * connect returns the result of disconnect(20303), which is true.
	 */
	public boolean retryConnect() {
		if (DownloadHelper.debugMode == true) {
			Logger3.debug("TaskID:[" + taskId + "] cid:" + connId + " RetryConnect");
		}
		setState(eHttpSocketState.eHttpConnecting);
		boolean isSuc = false;
		int connectRst = connManager.connect(this);
		if (connectRst < 0) {
			isSuc = disconnect(20303, 0);
		} else {
			setConnState(eConnState.eConnHalf);
			pendingTimer.stop();
			connectTimer.start();
			isSuc = true;
		}
		return isSuc;
	}

	public void setConnState(eConnState s) {
		connState = s;
	}

	// AsyncNetwork's connect slots: a connecting socket holds one, a pending one waits for one.
	public boolean isActive() {
		return connState == eConnState.eConnHalf;
	}

	public boolean canStart() {
		return connState == eConnState.eConnPending;
	}

	public void start() {
		retryConnect();
	}

	@Override
	public void onConnectAddress(InetSocketAddress inetSocketAddressConnect) {
		if (!closed) {
			if (resolvedAddress.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
				// 无需域名解析
				connManager.addTask(this);
				if (!connManager.isSaturated()) {
					if (DownloadHelper.debugMode == true) {
						Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
								+ " Connect");
					}
					connectTimer.start();
					headerTimer.start();
					connManager.connect(this);
					setConnState(eConnState.eConnHalf);
					setState(eHttpSocketState.eHttpConnecting);
				} else {
					if (DownloadHelper.debugMode == true) {
						Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
								+ " eConnPending");
					}
					setConnState(eConnState.eConnPending);
					pendingTimer.start();
				}
			} else {
				// 需要域名解析
				if (resolvedAddress.length() > 0) {
					connManager.addTask(this);
					onTextEvent(resolvedAddress, port);
					setConnState(eConnState.eConnHalf);
				}
			}
		}
	}

	@Override
	public int onTimerTick(long h) {
		long idle = idleTimer.elapsed();
		if (state2 == eHttpSocketState.eHttpConnecting) {
			if (connectTimeout > 0 && idle > connectTimeout) {
				if (DownloadHelper.debugMode == true) {
					Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
							+ " Disconnect Ontimer");
				}
				disconnect(20201, 0);
			}
		} else if (state2 == eHttpSocketState.eHttpConnected) {
		} else if (state2 == eHttpSocketState.eHttpSendRequest) {
			if (sendTimeout > 0 && idle > sendTimeout) {
				disconnect(20203, 0);
			}
		} else if (state2 == eHttpSocketState.eHttpRecvHeader) {
			if (recvTimeout > 0 && idle > recvTimeout) {
				disconnect(20204, 0);
			}
		}

		if (state2 == eHttpSocketState.eHttpRecvBody) {
			if (bufferLength > 0) {
				byte[] data = new byte[bufferLength];
				if (bufferLength <= buffer.length) {
					System.arraycopy(buffer, 0, data, 0, bufferLength);
					if (handleBody(data, bufferLength) == -1) {
						disconnect(20508, 0);
						return 0;
					}
				}
			}
			if (recvTimeout > 0 && idle > recvTimeout) {
				disconnect(20205, 0);
			}
		}
		return 0;
	}

	public void setTimeouts(int connectTimeoutArg, int sendTimeoutArg,
			int recvTimeoutArg) {
		connectTimeout = connectTimeoutArg;
		sendTimeout = sendTimeoutArg;
		recvTimeout = recvTimeoutArg;
	}

	public String getLocation() {
		return location;
	}

	public String getContentType() {
		return contentType;
	}

	public int getApiError() {
		return apiError;
	}

	@Override
	public int onDnsResolved(InetAddress[] addresses) {
		if (!closed) {
			if (addresses.length > 0) {
				this.resolvedAddress = addresses[0].getHostAddress();
				this.remoteAddress = new InetSocketAddress(addresses[0], port);
				if (DownloadHelper.debugMode == true) {
					Logger3.debug("TaskID:[" + taskId + "] cid:" + connId
							+ " OnDns Connect:" + resolvedAddress);
				}
				connManager.connect(this);
			}
		}
		return 0;
	}

	/**
	 * Loops until the whole array is written. It returns the byte count, or -1 after an
	 * IOException, with the bytes already sent dropped from the count.
	 */
	public int writeToSocket(byte[] data) {
		ByteBuffer writeBuffer = ByteBuffer.wrap(data);
		int writeBytesTotal = 0;
		while (writeBuffer.hasRemaining()) {
			SocketChannel sc = (SocketChannel) channel;
			try {
				int temp_bytes = sc.write(writeBuffer);
				if (temp_bytes > 0) {
					writeBytesTotal += temp_bytes;
				}
			} catch (IOException e) {
				writeBytesTotal = -1;
				if (DownloadHelper.debugMode == true) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					Logger3.error("CHttpSocket Send error:" + sw.toString());
				}
				break;
			}
		}
		return writeBytesTotal;
	}

	/**
	 * Does one channel read and appends the bytes to data at bufferLength, capped at the space
	 * left in data. It returns the count copied, 0 or -1 as from SocketChannel.read, or -2 on an
	 * exception.
	 */
	public int readFromSocket(byte[] data) {
		int ret = -1;
		try {
			SocketChannel sc = (SocketChannel) channel;
			this.readBuffer.clear();
			int temp_ret = sc.read(readBuffer);
			if (temp_ret > 0) {
				readBuffer.flip();
				if (temp_ret > data.length - this.bufferLength) {
					temp_ret = data.length - this.bufferLength;
				}

				this.readBuffer.get(data, bufferLength, temp_ret);
				bufferLength += temp_ret;
			}
			ret = temp_ret;
		} catch (Exception e) {
			ret = -2;
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			if (DownloadHelper.debugMode == true) {
				Logger3.warn("CHttpSocket Receive error:" + sw.toString());
			}
		}
		return ret;
	}

	/**
	 * A null HostName turns the proxy off. Otherwise asyncConnect uses Port, buildHttpHeader sends
	 * the absolute URL, and redirect connects to HostName.
	 */
	public void setProxy(int proxyType, int authtype, String HostName,
			int Port, String authUser, String authPassword) {
		if (HostName == null) {
			useProxy = false;
		} else {
			useProxy = true;
			this.proxyType = proxyType;
			this.proxyAuthType = authtype;
			this.proxyHost = HostName;
			this.proxyUser = authUser;
			this.proxyPassword = authPassword;
			this.proxyPort = Port;
		}
	}
}
