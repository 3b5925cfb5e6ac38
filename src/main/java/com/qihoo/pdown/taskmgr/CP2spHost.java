/*
 * Keeps, for one download task, a table of hosts and their resolved IPs, and hands out one IP for
 * each new connection. setTaskUrls registers the main URL and an optional proxy through addUrl,
 * which starts a DNS lookup for each new hostname; addHostIps takes the lookup result and fills IP
 * slots, indexed by IP string in ipEntries and ipToHost. fetchHost picks an IP (random idle, then
 * fastest, then any), with isUsable limiting connections per IP and per host. blockIp and
 * blockIpWithError take IPs out of rotation, and refreshStatus re-resolves failed hosts, unmasks
 * IPs whose mask time has passed and zeroes per-IP connection counts. Failures leave a numeric
 * reason in errorCode, read through getErrorCode.
 */
package com.qihoo.pdown.taskmgr;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DnsResolveTask;
import unnamed.DownloadHelper;
import unnamed.Logger3;

public class CP2spHost
{
	/**
	 * States set in the code shown: NOTPARSED when a host is added or a re-lookup is due, REPARSE
	 * after an empty lookup with faults left, AVAIL once IPs arrive, and FAULT when faults run
	 * out.
	 */
	public static enum  HOST_URLSTAT_TYPE { /* state of URL */
	  HOST_URLSTAT_TYPE_NOTPARSED,
	  HOST_URLSTAT_TYPE_REPARSE,
	  HOST_URLSTAT_TYPE_AVAIL,
	  HOST_URLSTAT_TYPE_FAULT,
	  HOST_URLSTAT_TYPE_REDIRECT,

	  HOST_URLSTAT_TYPE_BUTT

	} /*HOST_URLSTAT_TYPE*/ ;

	/**
	 * WORK IPs can be picked; MASK IPs are skipped until refreshStatus sees errorCount seconds
	 * pass since maskTime; FAULT IPs are restored by nothing in this class.
	 */
	public   static enum HOST_IPSTAT_TYPE {  /* state of IP   */
	  HOST_IPSTAT_TYPE_WORK,
	  HOST_IPSTAT_TYPE_FAULT,
	  HOST_IPSTAT_TYPE_MASK,
	  HOST_IPSTAT_TYPE_REDIRECT,

	  HOST_IPSTAT_TYPE_BUTT

	} /*HOST_IPSTAT_TYPE*/ ;

	public enum HOST_POLICY_TYPE {
	  HOST_POLICY_360NET,
	  HOST_POLICY_BUTT
	} /*HOST_POLICY_TYPE*/ ;

	/**
	 * Each host and its IPs carry one type, and isUsable only accepts IPs whose host type equals
	 * the type requested.
	 */
	public  enum HOST_DL_TYPE {
		HOST_DL_HTTP,
		HOST_DL_PROXY,
		HOST_DL_P2S,
		HOST_DL_BUTT
	} /*HOST_DL_TYPE*/ ;

	/**
	 * Used both as the live counters inside each IpEntry and as the snapshot that fetchHost copies
	 * out to the caller.
	 */
	public static class HostInfo
	{
		/* 主机地址信息 */
		public String ip;
		public int port;
	  /* 连接信息 */
	  public int connCount; /* 当前连接数              */
	  public int useCount;  /* 总连接数               */
	  public int failCount; /* 连接失败数             */
	  /**
	   * Read by refreshStatus as a number of seconds; blockIpWithError fills it from errorDelays
	   * and setErrorLimit caps it.
	   */
	  public int errorCount;  /* 屏蔽时长（秒）         */
	  public HOST_IPSTAT_TYPE status;     /* 状态失败后 status       */
	  /**
	   * Milliseconds timestamp taken when blockIpWithError masks the IP; refreshStatus measures
	   * the mask from it.
	   */
	  long maskTime;          /* 屏蔽时间 ms           */

	  public String url;
	  /**
	   * Grown by addTraffic; pickFastestIp divides it by use and failure counts to rank IPs.
	   */
	  public int traffic; /* 流量 */
	  public HOST_DL_TYPE dlType; /* 下载类型  */

	};

	/**
	 * One IP slot of a host; assigned marks the slot as taken, and busy (set by markUsed) makes
	 * pickRandomIp skip the IP while pickAnyIp still takes it.
	 */
	public static class IpEntry
	{
		HostInfo info;
		short weight;              /* 权重                */
		short retries;
		boolean assigned;
		boolean busy;

		/**
		 * blockIpWithError only counts error codes already present as keys here; setErrorLimit
		 * puts a 0 for a new code into the maps of IPs that exist at that moment.
		 */
		Map<Integer,Integer> errorCounts;   /* 每种错误的计数 */

		public IpEntry()
		{
			info = new HostInfo();
			errorCounts = new HashMap<Integer, Integer>();
		}
	}

	/**
	 * One per distinct hostname, stored in hosts up to maxHostSlots, each with up to 32 IP slots.
	 */
	public static class HostEntry
	{
		/* General */
		String url;              /* 例如：http://hostname/root.html */
		String host;             /* hostname */
		int port;               /* 端口 */
		HOST_URLSTAT_TYPE urlStatus;       /* URL状态 */
		HOST_DL_TYPE dlType;       /* download type */
		/**
		 * Lookups that may still come back empty; starts at defaultFaults and is decremented by
		 * addHostIps on each empty result.
		 */
		int faultsLeft;
		/* 连接 */
		short weight;             /* 总体权重 */
		/**
		 * Raised by markUsed for every connection to any IP of this host; isUsable compares it
		 * with a share of maxConnTotal.
		 */
		int connCount;         /* 总连接计数 */
		/* IPs */
		int ipCount;           /* IP count */
		IpEntry[] ipEntries;      /* 该主机的IP */

		long lastParseTime;            /* 最近解析主机时间 */
		int traffic;            /* 流量 */

		public HostEntry()
		{
			// Slots start as null; addIpToHost creates each IpEntry the first time its scan
			// reaches that slot.
			ipEntries = new IpEntry[32];
		}
	};

	final int flagNone = 0;

	/**
	 * 配置的默认值
	 */
	final int defaultWindow = 8;
	final int retryWeight = 2;
	final int defaultRetry = 3;
	final int defaultConnLimit = 5;

	/**
	 * maxHostSlots bounds the hosts array and addUrl; maxIpSlots bounds the slot scan in
	 * addIpToHost and must not exceed the 32-entry array made by HostEntry.
	 */
	final int maxHostSlots = 16;
	final int maxIpSlots = 32;

	/**
	 * Copied into faultsLeft when a host is added, so setRetryParams must run before setTaskUrls
	 * to affect those hosts.
	 */
	private int defaultFaults;
	private int maxConnTotal;
	/**
	 * In seconds; refreshStatus multiplies it by 1000 before comparing with milliseconds.
	 */
	private long reparseTimeout;
	private int slowDelaySec;
	private int maxConnPerHost;
	/**
	 * Holds the last failure reason (202, 203, 205, 206, 208, 209, 211 or 212); success does not
	 * clear it, and only resetState sets it back to 0.
	 */
	private int errorCode;
	/**
	 * Set at construction and moved again only when isUsable sees the clock go backwards, so
	 * isUsable's elapsed time counts from construction.
	 */
	private long lastCheckTime;
	private int taskId;
	/**
	 * Number of filled slots at the front of hosts; every loop over hosts stops here.
	 */
	private int hostCount;

	String remark;              /* String space for remark */
	boolean paused;                    /* Task is paused */
	boolean closed;                    /* Task is closed */
	boolean started;

	public Map<Integer,IpEntry> ipEntriesById = new HashMap<Integer, IpEntry>();

	public Map<Integer,HostEntry> hostEntriesById = new HashMap<Integer, HostEntry>();

	HostEntry[] hosts = new HostEntry[maxHostSlots];

	/**
	 * IP string to slot, across all hosts; this map is the pool that every pick method scans.
	 */
	Map<String, IpEntry> ipEntries = new HashMap<String, IpEntry>();

	/**
	 * Keyed by IP string, although getHostOf names its argument url.
	 */
	Map<String, HostEntry> ipToHost = new HashMap<String, HostEntry>();

	/**
	 * Error code to the number of errors at which blockIpWithError turns an IP to FAULT;
	 * errorDelays maps the same code to a mask length in seconds.
	 */
	Map<Integer, Integer> errorLimits = new HashMap<Integer, Integer>();

	Map<Integer, Integer> errorDelays = new HashMap<Integer, Integer>();

	Map<String, String> aliases = new HashMap<String, String>();


	public CP2spHost()
	{
		resetState();
	}

	@Override
	public void finalize()
	{
		// Drops every IP's errorCounts map when the object is finalized.
		releaseIpErrors();
	}


	/**
	 * Compares hostnames exactly, so addHostIps must be given the hostname, not the full URL.
	 */
	private HostEntry findHost(String host)
	{
		for(int i=0; i<hostCount; i++)
		{
			if(host.equals(hosts[i].host))
			{
				return hosts[i];
			}
		}
		return null;
	}

	private HostEntry getHostOf(String url)
	{
		return ipToHost.get(url);
	}

	private IpEntry getIpEntry(String ip)
	{
		return ipEntries.get(ip);
	}

	private void resolveHost(String host)
	{
		// Each lookup is tagged with taskId, which is why setTaskUrls stores taskId before adding
		// URLs.
		new DnsResolveTask().start(1, taskId, host, null);
	}

	/**
	 * Called only when pickIp finds nothing. It sets 211 while any host still waits for a lookup,
	 * and 206 when an IP of this type is not FAULT but was refused (busy, masked or over a limit).
	 * Otherwise it sets 212 for P2S and 205 for the other types.
	 */
	private void updateStatus(HOST_DL_TYPE dlType)
	{
		for(int i=0; i<hostCount; i++)
		{
			if(hosts[i].urlStatus==HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_NOTPARSED
					|| hosts[i].urlStatus==HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REPARSE)
			{
				errorCode = 211;
				return;
			}
		}

		Iterator<Map.Entry<String, IpEntry>> iter = ipEntries.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, IpEntry> entry = iter.next();
			IpEntry ipEntry = entry.getValue();

			if(ipEntry.info.dlType==dlType
					&& ipEntry.info.status!=HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT)
			{
				errorCode = 206;
				return;
			}

    	}

		if(dlType==HOST_DL_TYPE.HOST_DL_P2S)
		{
			errorCode = 212;
		}
		else
		{
			errorCode = 205;
		}
	}

	/**
	 * Returns false, adding nothing, when the table is full (209) or the URL is malformed. A
	 * hostname already present returns true unchanged, so a proxy on the same host as the main URL
	 * stays an HTTP host with the first weight.
	 */
	private boolean addUrl(String url, short weight, HOST_DL_TYPE dlType)
	{
		URL urlObj = null;

		if(hostCount >= maxHostSlots)
		{
			errorCode = 209;
			return false;
		}

		try
		{
			urlObj = new URL(url);
		}
		catch (MalformedURLException e)
		{
			if(DownloadHelper.debugMode)
			{
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				String info = sw.toString();
				Logger3.logError("CP2spHost __addurl error:"+info);
			}

		}
		if(urlObj==null)
		{
			return false;
		}
		String host = urlObj.getHost();
		int port = urlObj.getPort();
		// URL reports -1 when no port is given; the scheme's default port is used then.
		if(port==-1)
		{
			port = urlObj.getDefaultPort();
		}

		HostEntry entry = findHost(host);
		if(entry==null)
		{
			// hostCount is raised only after the slot is filled, keeping findHost and other scans
			// within filled entries.
			hosts[hostCount] = new HostEntry();
			entry = hosts[hostCount++];

			entry.urlStatus = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_NOTPARSED;
			entry.port = port;
			entry.host = host;
			entry.connCount = 0;
			entry.faultsLeft = defaultFaults;
			entry.weight = weight;
			entry.lastParseTime = System.currentTimeMillis();
			entry.traffic = 0;
			entry.url = url;
			entry.dlType = dlType;
			// A lookup is started only for a newly added hostname.
			resolveHost(entry.host);
		}
		return true;
	}

	/**
	 * An IP already known under any host is ignored, so it stays with the first host. The scan
	 * takes the first slot not yet assigned; when all 32 are taken, the IP is dropped silently.
	 */
	private void addIpToHost(String ip, HostEntry host)
	{
		IpEntry entry = getIpEntry(ip);
		if(entry!=null)
			return;

		int i=0;
		for(; i<maxIpSlots; i++)
		{
			if(host.ipEntries[i]==null)
				host.ipEntries[i] = new IpEntry();

			if(host.ipEntries[i].assigned==false)
				break;
		}
		if(i==maxIpSlots)
		{
			/* no free slot */
			return;
		}

		host.ipEntries[i].assigned = true;
		host.ipEntries[i].busy = false;
		host.ipEntries[i].weight = host.weight;
		host.ipEntries[i].retries = 0;
		host.ipEntries[i].info.ip = ip;
		host.ipEntries[i].info.port = host.port;
		host.ipEntries[i].info.connCount = 0;
		host.ipEntries[i].info.useCount = 0;
		host.ipEntries[i].info.failCount = 0;
		host.ipEntries[i].info.errorCount = 0;
		host.ipEntries[i].info.status = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK;
		host.ipEntries[i].info.traffic = 0;
		host.ipEntries[i].info.url = host.url;
		host.ipEntries[i].info.dlType = host.dlType;
		host.ipEntries[i].info.maskTime = 0;
		// A new slot starts with an empty error map, so error codes set up earlier are not counted
		// for this IP.
		host.ipEntries[i].errorCounts = new HashMap<Integer, Integer>();

		// Registering in both maps makes the IP visible to the pick methods and lets isUsable and
		// markUsed find its host.
		ipEntries.put(ip, host.ipEntries[i]);
		ipToHost.put(ip, host);

		host.ipCount++;
	}

	/**
	 * Shuffles all known IPs so load spreads across them, then returns the first one that is WORK,
	 * not busy and passes isUsable; returns null for an empty pool.
	 */
	private IpEntry pickRandomIp(HOST_DL_TYPE dlType)
	{
		int count = ipEntries.size();
		if(count==0)
			return null;

		List<IpEntry> randlist=new ArrayList<IpEntry>();
		Iterator<Map.Entry<String, IpEntry>> iter = ipEntries.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, IpEntry> entry = iter.next();
			IpEntry ipEntry = entry.getValue();
			randlist.add(ipEntry);
    	}

		Collections.shuffle(randlist);
		for(int i=0; i<count; i++)
		{
			IpEntry entry = randlist.get(i);

			if((entry.info.status == HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK
					&& !entry.busy) && (isUsable(entry, dlType)))
			{
				return entry;
			}
		}

		return null;
	}

	/**
	 * Ranks usable WORK IPs by traffic/(useCount + 4*failCount) in integer division. For example,
	 * traffic 40960 with 6 uses and 1 failure scores 40960/10 = 4096. IPs with no uses are
	 * skipped, which also keeps the divisor above zero.
	 */
	private IpEntry pickFastestIp(HOST_DL_TYPE dlType)
	{
		IpEntry foundIp = null;
		int highSpeed = 0;

		Iterator<Map.Entry<String, IpEntry>> iter = ipEntries.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, IpEntry> entry = iter.next();
			IpEntry ipEntry = entry.getValue();

			if((ipEntry.info.status != HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK)
					|| (isUsable(ipEntry, dlType)==false))
			{
				continue;
			}
			if(ipEntry.info.useCount == 0 )
			{
				continue;
			}

			int speed = ipEntry.info.traffic/(ipEntry.info.useCount + 4*ipEntry.info.failCount);
			if(speed > highSpeed)
			{
				foundIp = ipEntry;
				highSpeed = speed;
			}
    	}

		// If no score reaches 1024, including the case where no IP qualified and highSpeed stayed
		// 0, no IP is returned.
		if(highSpeed<1024)
			return null;

		return foundIp;
	}

	/**
	 * Same shuffle as pickRandomIp but busy is ignored, so an IP already in use can be handed out
	 * again.
	 */
	private IpEntry pickAnyIp(HOST_DL_TYPE dlType)
	{
		int count = ipEntries.size();
		if(count==0)
			return null;

		List<IpEntry> randlist= new ArrayList<IpEntry>();
		Iterator<Map.Entry<String, IpEntry>> iter = ipEntries.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, IpEntry> entry = iter.next();
			IpEntry ipEntry = entry.getValue();
			randlist.add(ipEntry);
    	}

		Collections.shuffle(randlist);
		for(int i=0; i<count; i++)
		{
			IpEntry entry = randlist.get(i);

			if((entry.info.status == HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK)
						&& (isUsable(entry, dlType)))
			{
				return entry;
			}
		}
		return null;
	}

	/**
	 * Order of preference: idle random IP, then fastest proven IP, then any usable IP; only when
	 * all three fail does updateStatus record why.
	 */
	private IpEntry pickIp(HOST_DL_TYPE dlType)
	{
		IpEntry foundIp = pickRandomIp(dlType);
		if(foundIp==null)
		{
			foundIp = pickFastestIp(dlType);
			if(foundIp==null)
			{
				foundIp = pickAnyIp(dlType);
				if(foundIp==null)
					updateStatus(dlType);
			}
		}
		return  foundIp;
	}

	/**
	 * Needs the IP's host to have the requested type and the IP to be below maxConnPerHost; with a
	 * single host nothing else applies. Otherwise the limit depends on time since lastCheckTime.
	 * Under 1 s, a host may go up to maxConnTotal/hostCount (8 and 3 hosts gives 2); under
	 * slowDelaySec seconds, up to maxConnTotal/2; after that, no limit. The <= test lets a host
	 * reach one above the limit.
	 */
	private boolean isUsable(IpEntry entry, HOST_DL_TYPE dlType)
	{
		boolean result = false;
		String ip = entry.info.ip;
		HostEntry host = getHostOf(ip);

		if((host==null) || (host.dlType!=dlType))
			return false;

		if(entry.info.connCount>=maxConnPerHost)
			return false;

		if(hostCount==1)
		{
			return true;
		}
		long duringTime=0;

		// If the clock went backwards, the reference time is reset and the elapsed time is treated
		// as 0, applying the strictest limit.
		if(System.currentTimeMillis()-lastCheckTime<0)
			lastCheckTime=System.currentTimeMillis();
		else
			duringTime = System.currentTimeMillis()-lastCheckTime;

		if( duringTime< 1000)
		{
			if(host.connCount <= maxConnTotal/hostCount)
				result = true;
			else
				result = false;
		}
		else if(duringTime < slowDelaySec*1000)
		{
			if(host.connCount <= maxConnTotal/2)
				result = true;
			else
				result = false;
		}
		else
			result = true;

		return  result;
	}

	/**
	 * Counts the new connection on the IP and on its host, and marks the IP busy so pickRandomIp
	 * passes over it.
	 */
	private void markUsed(IpEntry entry)
	{
		entry.busy = true;
		entry.info.useCount++;
		entry.info.connCount++;

		String ip = entry.info.ip;
		HostEntry host = getHostOf(ip);
		if(host!=null)
			host.connCount++;
	}

	/**
	 * Defaults: 8 total connections, 5 per IP, 1 allowed empty lookup, re-lookup after 3 s, and a
	 * 2 s slow-start window.
	 */
	private void resetState()
	{
		maxConnTotal = defaultWindow;
		hostCount = 0;
		lastCheckTime = System.currentTimeMillis();
		taskId = 0;
		errorCode = 0;
		defaultFaults = 1;
		reparseTimeout = 3;
		slowDelaySec = 2;
		maxConnPerHost = defaultConnLimit;

		remark = "";
		paused = false;
		closed = false;
		started = false;
	}

	private void releaseIpErrors()
	{
		//遍历ipmap:
		Iterator<Map.Entry<String, CP2spHost.IpEntry>> iter = ipEntries.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, CP2spHost.IpEntry> entry = iter.next();
			CP2spHost.IpEntry ipinfo = entry.getValue();
			ipinfo.errorCounts=null;
    	}

	}

	/**
	 * Rejects only an empty URL. A maxConns of 0 selects defaultWindow, and the method returns
	 * true even when addUrl fails, so the caller must check getErrorCode.
	 */
	public boolean setTaskUrls(String url, int maxConns,
							   int faults, int taskId, String proxy, boolean pause)
	{
		if(url.length()==0)
		{
			return false;
		};

		maxConnTotal = maxConns == 0 ? defaultWindow :maxConns;
		this.taskId = taskId;

		addUrl(url, (short) 0, HOST_DL_TYPE.HOST_DL_HTTP);

		if(proxy!=null)
		{
			addUrl(proxy, (short) 0, HOST_DL_TYPE.HOST_DL_PROXY);
		}
		return true;
	}

	/**
	 * url must be a hostname known to findHost, and ips must hold at least count entries. With
	 * IPs, adds them until the first empty string and marks the host AVAIL even if none were
	 * added. With count 0, faultsLeft is tested before it is decremented: starting at 1, the first
	 * failure gives REPARSE and leaves 0, and the next gives FAULT with 208. Returns true when IPs
	 * were accepted or a re-lookup is pending.
	 */
	public boolean addHostIps(String url,  String[] ips, int count)
	{
		boolean reParse = false;
		if(url.length()==0)
			return false;

		HostEntry host = findHost(url);
		if(host==null)
		{
			errorCode = 203;
			return false;
		}

		if(count!=0) //成功返回
		{
			for(int i=0; i<count; i++)
			{
				if(ips[i].length()==0)
				{
					break;
				}

				 addIpToHost(ips[i],host);
			}

			host.urlStatus=HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_AVAIL;
			return true;
		}
		else
		{
			if(host.faultsLeft--<=0)
			{
				host.urlStatus=HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_FAULT;
				errorCode = 208;
			}
			else
			{
				host.urlStatus=HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REPARSE;
				reParse = true;
			}
		}
		return reParse;
	}

	/**
	 * A 0 for either argument is turned into 1.
	 */
	public void setHostLimits(int slowDelaySec, int maxConnPerHost)
	{
		this.slowDelaySec = slowDelaySec == 0 ? 1 : slowDelaySec;
		this.maxConnPerHost = maxConnPerHost == 0 ? 1 : maxConnPerHost;
	}

	public void setRetryParams(int defaultFaults, int reparseTimeout)
	{
		// Affects only hosts added after this call, since faultsLeft is copied when a host is
		// added.
		this.defaultFaults = defaultFaults == 0 ? 1 : defaultFaults;
		this.reparseTimeout = reparseTimeout == 0 ? 1 : reparseTimeout;
	}

	/**
	 * Sets the IP to FAULT, which refreshStatus does not undo, and raises failCount, lowering the
	 * IP's pickFastestIp score; an unknown IP sets 202.
	 */
	public boolean blockIp(String ip)
	{
		if(DownloadHelper.debugMode)
		{
			Logger3.logInfo("TaskID:["+taskId+"] BlockIp:"+ip);
		}

		IpEntry info = getIpEntry(ip);
		if(info!=null)
		{
			info.info.status = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT;
			info.info.failCount++;
			return  true;
		}
		else
		{
			errorCode = 202;
			return  false;
		}

	}

	/**
	 * The errorCode parameter shadows the field, hence this.errorCode below. A code with no limit
	 * falls back to blockIp. Otherwise the IP's count for the code grows by one: reaching the
	 * limit sets FAULT, and below it the IP is masked for errorDelays seconds. For example, with
	 * limit 3 and delay 10, the first two errors mask it for 10 s and the third faults it.
	 */
	public boolean blockIpWithError(String ip, int errorCode)
	{
		if(DownloadHelper.debugMode)
		{
			Logger3.logInfo("TaskID:["+taskId+"] BlockIp:"+ip + " errcode:"+errorCode);
		}

		Integer p1tp = errorLimits.get(errorCode);
		if(p1tp==null)
		{
			return blockIp(ip);
		}

		IpEntry info = getIpEntry(ip);
		if(info!=null)
		{
			Integer p2tp = info.errorCounts.get(errorCode);
			if(p2tp==null)
			{
				return  true;
			}

			p2tp++;
			info.errorCounts.put(errorCode, p2tp);
			if(p2tp >= p1tp)
				info.info.status = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT;
			else
			{
				info.info.status = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_MASK;

				Integer p4tp = errorDelays.get(errorCode);
				if(p4tp==null)
				{
					return  true;
				}

				info.info.errorCount = p4tp;
				info.info.maskTime = System.currentTimeMillis();
			}
			info.info.failCount++;
			return  true;
		}
		else
		{
			this.errorCode = 202;
			return  false;
		}
	}

	/**
	 * A limit of 0 is ignored. A new code stores its limit and delay and seeds a 0 count in each
	 * current IP. For a code already known, the stored values stay as they are, while current IPs
	 * whose count reaches the new limit become FAULT and mask lengths above the new duration are
	 * cut down to it.
	 */
	public void setErrorLimit(int errorCode, int limit, int mask_duration)
	{
		if(limit==0)
			return;

		Integer p1tp = errorLimits.get(errorCode);
		if(p1tp!=null)
		{
			Integer p2tp = limit;
			p1tp = errorDelays.get(errorCode);
			if(p1tp!=null)
			{
				Integer p3tp = mask_duration;

				//遍历ipmap:
				Iterator<Map.Entry<String, CP2spHost.IpEntry>> iter = ipEntries.entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry<String, CP2spHost.IpEntry> entry = iter.next();
					CP2spHost.IpEntry ipinfo = entry.getValue();

					Integer p4tp = ipinfo.errorCounts.get(errorCode);
					if(p4tp==null)
						continue;

					if(p4tp>=p2tp)
						ipinfo.info.status = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_FAULT;
					if(ipinfo.info.errorCount>p3tp)
						ipinfo.info.errorCount = p3tp;
			    }
			}
		}
		else
		{
			errorLimits.put(errorCode,limit);
			errorDelays.put(errorCode,mask_duration);
			//遍历ipmap:
			Iterator<Map.Entry<String, CP2spHost.IpEntry>> iter = ipEntries.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, CP2spHost.IpEntry> entry = iter.next();
				CP2spHost.IpEntry ipinfo = entry.getValue();
				ipinfo.errorCounts.put(errorCode, 0);
		    }
		}
	}

	/**
	 * Returns false for a null holder, no hosts, or no IP found (errorCode then comes from
	 * updateStatus). markUsed runs before the copy, so the returned counts already include this
	 * connection.
	 */
	public boolean fetchHost(HOST_POLICY_TYPE type,
					HostInfo host, HOST_DL_TYPE dlType )
	{
		IpEntry entry=null;
		if((host==null) || (hostCount==0))
		{
			return false;
		}

		entry = pickIp(dlType);
		if(entry!=null)
		{
			markUsed(entry);
			host.ip = entry.info.ip;
			host.port = entry.info.port;
			host.connCount = entry.info.connCount;
			host.useCount = entry.info.useCount;
			host.failCount = entry.info.failCount;
			host.errorCount = entry.info.errorCount;
			host.maskTime = entry.info.maskTime;
			host.status = entry.info.status;
			host.url = entry.info.url;
			host.traffic = entry.info.traffic;
			host.dlType = entry.info.dlType;
		}
		if(entry!=null)
			return true;
		return false;
	}

	/**
	 * The key is mapped through aliases when an alias exists and is otherwise taken as the IP
	 * itself; unknown IPs are ignored. The bytes count for both the IP and its host.
	 */
	public void addTraffic(String url, int traffic)
	{
		//获取真实地址
		String ip = aliases.get(url);
		if(ip==null)
			ip = url;

		IpEntry info = getIpEntry(ip);
		if(info!=null)
		{
			info.info.traffic += traffic;

			HostEntry host = getHostOf(info.info.ip);
			if(host!=null)
			{
				host.traffic += traffic;
			}
		}
	}

	/**
	 * Hosts in REPARSE whose last lookup is older than reparseTimeout seconds go back to NOTPARSED
	 * and are looked up again. MASK IPs whose errorCount seconds have passed return to WORK. Every
	 * IP's connCount is zeroed, so maxConnPerHost limits connections per refresh interval. The
	 * return value is always 0.
	 */
	public int refreshStatus()
	{
		long curTime = System.currentTimeMillis();
		for(int i=0; i<hostCount; i++)
		{
			HostEntry host = hosts[i];
			if(host.urlStatus==HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_REPARSE)
			{
				// A clock that went backwards restarts the wait from now instead of giving a
				// negative age.
				if(curTime-host.lastParseTime< 0)
						host.lastParseTime=curTime;

				if(curTime-host.lastParseTime > reparseTimeout*1000)
				{
					host.lastParseTime = curTime;
					host.urlStatus = HOST_URLSTAT_TYPE.HOST_URLSTAT_TYPE_NOTPARSED;
					resolveHost(host.host);
				}
			}
		}

		//遍历ipmap:
		Iterator<Map.Entry<String, CP2spHost.IpEntry>> iter = ipEntries.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, CP2spHost.IpEntry> entry = iter.next();
			CP2spHost.IpEntry ipinfo = entry.getValue();
			if(ipinfo.info.status==HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_MASK)
			{
				if(curTime-ipinfo.info.maskTime<0)
					ipinfo.info.maskTime=curTime;

				if(curTime-ipinfo.info.maskTime > ipinfo.info.errorCount*1000)
				{
					ipinfo.info.status = HOST_IPSTAT_TYPE.HOST_IPSTAT_TYPE_WORK;
				}
			}
			// Only per-IP counts are reset here; each host's connCount keeps growing.
			ipinfo.info.connCount = 0;
    	}
		return 0;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
};
