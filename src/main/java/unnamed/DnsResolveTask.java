/*
 * Resolves a host name on a background thread and passes the addresses either to the task manager
 * (type 1) or to the asynchronous network manager along with a socket handler (type 2). start
 * stores its arguments in fields and launches a thread that executes run, which reads those
 * fields. run uses the system resolver through InetAddress.getAllByName. For one fixed host name,
 * it first also asks a randomly chosen mirror through fetchServers. If system resolution throws
 * UnknownHostException, fetchServers is the fallback, and if that also yields nothing the consumer
 * is told with an empty or null result.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;

public class DnsResolveTask implements Runnable {
	/**
	 * These fields are written by start and read by run on the worker thread, so calling start
	 * again on the same object before run reads them would replace the values that thread sees.
	 */
	private String host;
	private int taskId;
	private int type;
	public SocketHandler request;

	/**
	 * @param type 1: Task DNS resolve; 2: Network Manager DNS resolve
	 * @param taskId task id
	 * @param host resolve host
	 */
	public void start(int type, int taskId, String host, SocketHandler request) {
		this.host = host;
		this.taskId = taskId;
		this.type = type;
		this.request = request;
		
		if (DownloadHelper.debugMode)
			Logger3.info("TaskID:[" + this.taskId + "] type:" + this.type + " ResolvHost:" + this.host);
		
		// Each call starts a new thread, so start returns before resolution finishes and nothing
		// is returned to the caller.
		Thread worker = new Thread(this);
		worker.start();
	}
	
	/**
	 * Asks a randomly chosen mirror for the host's servers and returns up to 15
	 * IPv4 addresses, each followed by a comma, or null if none were found.
	 */
	public String fetchServers(String dpuName) throws IOException {
		String result = null;
		int count = 0;
		// Returning early on an empty mirror list keeps the modulo below from dividing by zero.
		if (DownloadHelper.mirrorUrls.length == 0){
			return null;
		}
		
		long l1 = System.currentTimeMillis();
		Random random = new Random(l1);
		int l = random.nextInt();
		if( l < 0 ) {
			l = -l;
		}
		// A negative draw is negated before the modulo so the index lands in range; for example,
		// with a draw of -7 and three mirrors, 7 % 3 picks mirror 1.
		l = l % DownloadHelper.mirrorUrls.length;
		URL url = new URL(DownloadHelper.mirrorUrls[l]);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		// The host name being resolved travels to the mirror in a DPUName request header.
		urlConnection.setRequestProperty("DPUName", dpuName);
		urlConnection.connect();
		if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			urlConnection.disconnect();
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
		String resStr;
		try {
			// Only the first line of the response body is used.
			resStr = reader.readLine();
		} finally {
			reader.close();
			urlConnection.disconnect();
		}
		if (resStr == null) {
			reader.close();
			return null;
		} else {
			if (resStr.startsWith("Servers:")) {
				resStr = resStr.substring(8);
				reader.close();
			} else {
				reader.close();
				return null;
			}
		}
		String[] ipAddresses = resStr.split(",");
		result = new String();
		for (int i=0; i<ipAddresses.length; i++) {
			if (ipAddresses[i].matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
				result += ipAddresses[i] + ",";
				count++;
			}
			// At most 15 addresses are kept.
			if (count == 15) {
				break;
			}
		}
		if (count == 0) {
			result = null;
		}
		return result;
	}
	
	@Override
	public void run() {
		try {
			// For this host the mirror result reaches the task manager first (type 1 only), and
			// system resolution below still runs, so that task can get two addTaskUrls calls.
			if( host.equals("agd.p.vendor.example") ){
				String resStr = null;
				try {
					resStr = fetchServers(host);
				} catch (IOException e) {
					// A mirror I/O failure is ignored here and resolution continues with the
					// system resolver.
					resStr = null;
				}
				if( resStr != null ){
					String[] ipAddresses = resStr.split(",");
					if (ipAddresses.length > 0 && type == 1) {
						TaskManager taskMgr = Engine.getTaskManagerInstance();
						if (taskMgr != null) {
							if (DownloadHelper.debugMode)
								Logger3.info("TaskID:[" + taskId + "] type:" + type + " ResolvHost proxy:" + host + " result:" + resStr);
							taskMgr.addTaskUrls(taskId, host, ipAddresses.length, ipAddresses);
						}
					}
				}
			}
			// A failed lookup throws UnknownHostException, which is handled by the first catch
			// below.
			InetAddress[] urls = InetAddress.getAllByName(host);
			if (urls.length > 0) {
				if (type == 1) {
					// The space-separated string is built only for the debug log; the consumer
					// gets the array and its length.
					String[] ipAddresses = new String[urls.length]; 
					
					String resStr = null;
					for (int i=0; i<urls.length; i++) {
						ipAddresses[i] = urls[i].getHostAddress();
						if (resStr != null) {
							resStr = resStr + " " + ipAddresses[i];
						} else {
							resStr = ipAddresses[i];
						}
					}
					
					TaskManager taskMgr = Engine.getTaskManagerInstance();
					if (taskMgr != null) {
						if (DownloadHelper.debugMode)
							Logger3.info("TaskID:[" + taskId + "] type:" + type + " ResolvHost:" + host + " result:" + resStr);
						taskMgr.addTaskUrls(taskId, host, ipAddresses.length, ipAddresses);
					}
				}
				if (type == 2) {
					AsyncNetwork networkMgr = Engine.getNetworkManagerInstance();
					if (networkMgr != null) {
						
						// For the configured server host, the local IP is appended as one extra
						// address after the resolved ones.
						if(this.host.equals(DownloadHelper.serverHost)){
							
							InetAddress[] urls1 = new InetAddress[urls.length + 1];
							System.arraycopy(urls, 0, urls1, 0, urls.length);
							InetAddress clientServerAddress = null; 
							String local = DownloadHelper.getLocalIp(true);
							clientServerAddress = DownloadHelper.parseIpAddress(local);
							urls1[urls.length] = clientServerAddress;
							urls = urls1;
							
						}
						
						networkMgr.asyncDns(request, urls);
					}
				}
			} else {
				// An empty result is only logged; neither consumer is notified on this path.
				if (DownloadHelper.debugMode)
					Logger3.warn("TaskID:[" + taskId + "] type:" + type + " ResolvHost error:" + host);
			}
		} catch (UnknownHostException e) {
			if (DownloadHelper.debugMode) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				Logger3.error("TaskID:[" + taskId + "] type:" + type + "DnsMgr run error:" + writer.toString());
			}
			// When the system resolver fails, the mirror is asked for the same host.
			try {
				String resStr = fetchServers(host);
				if (resStr != null) {
					String[] ipAddresses = resStr.split(",");
					if (ipAddresses.length > 0 && type == 1) {
						TaskManager taskMgr = Engine.getTaskManagerInstance();
						if (taskMgr != null) {
							if (DownloadHelper.debugMode)
								Logger3.info("TaskID:[" + taskId + "] type:" + type + " ResolvHost proxy:" + host + " result:" + resStr);
							taskMgr.addTaskUrls(taskId, host, ipAddresses.length, ipAddresses);
						}
					}
					if (type == 2) {
						InetAddress[] urls = new InetAddress[ipAddresses.length];
						for (int i=0; i<ipAddresses.length; i++) {
							String[] ipParts = ipAddresses[i].split("\\.");
							if (ipParts.length != 4) {
								return;
							}
							byte[] rawIP = new byte[4];
							for( int j = 0; j < rawIP.length; ++j )
								rawIP[j] = (byte) (Integer.parseInt(ipParts[j]) & 0xff);
							
							InetAddress ret = InetAddress.getByAddress(rawIP);
							urls[i] = ret;
						}
						
						AsyncNetwork networkMgr = Engine.getNetworkManagerInstance();
						if (networkMgr != null)
							networkMgr.asyncDns(request, urls);
					}
					// Returning here skips the failure notifications below once the mirror has
					// supplied addresses.
					return;
				}
			} catch (Exception e2) {
				if (DownloadHelper.debugMode) {
					StringWriter writer = new StringWriter();
					e2.printStackTrace(new PrintWriter(writer));
					Logger3.error("TaskID:[" + taskId + "] type:" + type + "DnsMgr Proxy:" + writer.toString());
				}
			}
			
			// Failure is reported with a count of 0 and a null array for type 1, or a null address
			// array for type 2.
			if (type == 1) {
				TaskManager taskMgr = Engine.getTaskManagerInstance();
				if (taskMgr != null)
					taskMgr.addTaskUrls(taskId, host, 0, null);
			}
			if (type == 2) {
				AsyncNetwork networkMgr = Engine.getNetworkManagerInstance();
				if (networkMgr != null)
					networkMgr.asyncDns(request, (InetAddress[])null);
			}
		} catch (Exception e) {
			if (DownloadHelper.debugMode) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				Logger3.error("TaskID:[" + taskId + "] type:" + type + "DnsMgr e2:" + writer.toString());
			}
		}
	}
}
