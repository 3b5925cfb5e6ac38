package unnamed;

import com.qihoo.pdown.taskmgr.eAsyncNetworkMsg;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

public class AsyncNetwork
implements Runnable{

	
	/**
	 * Plain HashMap with no locking; the message handlers change it only on the network thread
	 * that runs this object.
	 */
	private HashMap<SelectableChannel, SocketTask> channelTasks;
	private MessageQueue message_queue;
	private Selector selector;
	private Set<SchedulableTask> tasks;
	private long last_check_time;
	private long last_ontimer;
	private boolean limitState;
	private int speed_limit;
	private int speed_budget;
	private final int maxTasks = 8;
	private Semaphore shutdownSignal;
	
	private boolean running;
	private TickListener tickLis =null;
	public AsyncNetwork()
	{
		channelTasks = new HashMap<SelectableChannel,SocketTask>();
		message_queue = null;
		tasks = new HashSet<SchedulableTask>();
		last_check_time=System.currentTimeMillis();
		last_ontimer = System.currentTimeMillis();
		limitState = false;
		running = true;
		// Both values are bytes per second, derived from a KiB setting.
		this.speed_limit = NetConfig.defaultSpeedKb * 1024;
		this.speed_budget = NetConfig.defaultSpeedKb * 1024;
		
	}
	public void start2()
	{
		tickLis = Managers.getTickListener();
		try {
			message_queue =new MessageQueue(2048);
			// Set before the selector or any channel is opened.
			System.setProperty(new String("java.net.preferIPv4Stack") , new String("true")); 
			System.setProperty(new String("java.net.preferIPv6Addresses") , new String("false")); 
			selector = Selector.open();
			
		} catch (Exception e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork init error:" + error_string.toString());
			}
		}
		
		Thread thread=new Thread(this);
		thread.start();
	}
	public void syncUninit()
	{
		Stopwatch stopwatch = new Stopwatch();
		if(NetConfig.debug)
			Logger.info("CAsyncNetwork SyncUninit begin");
		try {
			NetworkMessage msg = new NetworkMessage();
			msg.type = eAsyncNetworkMsg.eSyncUninit;
			msg.sync = true;
			msg.done = new Semaphore(0,true);
			message_queue.put(msg);
			// Blocks until run leaves its loop and releases this semaphore. Calling this on the
			// network thread itself would wait forever, because that thread is the one that must
			// release it.
			msg.done.acquire();
		
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork SyncUninit error:" + error_string.toString());
			}
		}
		if(NetConfig.debug)
			Logger.info("CAsyncNetwork SyncUninit end tick:" + stopwatch.elapsed() );
	}
	
	private void selectChannels() throws IOException,InterruptedException{
		
		try {
			if(selector.select(10) == 0){
				return;
			}
		} catch (java.lang.OutOfMemoryError e) {
			// shrink cache and speed settings after running out of memory
			NetConfig.cacheLimit = 3 * 1024 * 1024;
			// 512*1024 KiB gives a default limit of 536870912 bytes per second, which still fits
			// in an int.
			NetConfig.defaultSpeedKb = 512 * 1024;
			if(NetConfig.debug)
			{
				Logger.error("select OutOfMemoryError");
			}
			return;
		}
		Set<SelectionKey> set = selector.selectedKeys(); 
		Iterator<SelectionKey> ketIterator = set.iterator();

		while(ketIterator.hasNext())  
		{  
			SelectionKey key=ketIterator.next();
			
			// The selector never removes handled keys itself; without this removal the same key
			// would be handled again on the next select.
			ketIterator.remove();
			SelectableChannel channel = key.channel();
			
			SocketTask task = channelTasks.get(channel);
			
			// Sleeping 10 ms per ready key while limited or out of budget slows the whole loop, so
			// the network thread itself acts as the throttle.
			if(limitState ||  speed_budget <= 0 )
			{
				Thread.sleep(10);
			}
			// A channel with no task or a closed task is closed and unmapped here instead of being
			// serviced.
			if(task == null || task.closed)
			{
				channel.close();
				SelectionKey k1 = channel.keyFor(selector);
				k1.cancel();
				channelTasks.remove(channel);
				continue;
			}
			
			if(key.isAcceptable()){
				ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
				SocketChannel sc = ssc.accept();
				sc.configureBlocking(false);
				sc.register(selector, SelectionKey.OP_READ);
			}
			if(!key.isValid())
				continue;
			if(key.isReadable() && !limitState && speed_budget > 0)
			{
				SelectableChannel ch = key.channel();
				SocketTask t = channelTasks.get(ch);
				if(t != null){
					int ret = t.onRead(0);
					if(ret > 0)
					{
						// Bytes read count against the per-second budget that onTimer refills from
						// speed_limit.
						speed_budget -=ret;
					}
					// -1 from onRead ends the channel: the key is cancelled and the task gets
					// onResult(-1).
					if(ret == -1)
					{
						key.cancel();
						t.onResult(-1);
						continue;
					}
				}
			}
			if(!key.isValid())
				continue;
			if(key.isWritable()){

				SelectableChannel ch = key.channel();
				SocketTask t = channelTasks.get(ch);
				if(t != null){
					// State 0 is treated as a TCP channel that must be connected before reads are
					// wanted. State 1 switches to reading after any write that did not return -1.
					if(t.state == 0)
					{
							{
								int result = t.onWrite(0);
								if(((SocketChannel)ch).isConnected() && result != -1)
								{
									key.interestOps(SelectionKey.OP_READ);
								}
							}
					}
					if(t.state == 1)
					{
						if(NetConfig.debug)
							Logger.info("Tracker isWritable:");
						int result = t.onWrite(0);
						if(result != -1)
						{
							key.interestOps(SelectionKey.OP_READ);
						}
						
					}
				}
			}
			if(!key.isValid())
				continue;
			
			if(key.isConnectable()){
				SocketChannel sc = (SocketChannel)key.channel();
				if(sc.isConnectionPending()){
					try {
						
						sc.finishConnect();
					} catch (Exception e) {
						SocketTask t = channelTasks.get(sc);
						if(NetConfig.debug)
							Logger.error("finishConnect Exception");
						key.cancel();
						if(t != null)
							t.onFinish(-1);
						continue;
					}
				}	
					
				SocketTask t = channelTasks.get(sc);
				if(t != null){
					if(sc.isConnected()){
						t.onFinish(0);
						// Registering a channel that is already registered with this selector
						// replaces its interest set, so after these two calls only OP_WRITE
						// remains. The write branch then switches it back to OP_READ once the
						// first write succeeds.
						sc.register(selector, SelectionKey.OP_READ);
						sc.register(selector, SelectionKey.OP_WRITE);
					}else{
						t.onFinish(-1);
					}
				}
				
			}
		}
	}
	
	private void dealWithMessages(){
		NetworkMessage msg;
		try {
			boolean wait = true;
			// Drains messages until a poll returns null. The 100 ms wait applies only to the first
			// poll when no channel is open. With pendingCount above zero polls do not block;
			// otherwise each poll can wait up to 5 seconds.
			while(true){
				msg = null;
				if(channelTasks.size() == 0 && wait){
					msg = message_queue.poll(100);
					wait = false;
				}
				
				if(msg == null){
					if(NetConfig.pendingCount > 0)
					{
						msg = message_queue.poll(0);
					}
					else
					{
						msg = message_queue.poll(5 * 1000);
					}
				}
				
				if(msg == null){
					return;
				}
				
				if(msg.type == eAsyncNetworkMsg.eAsyncCreateTCPSocket){
					if(!msg.task.closed)
					{
						SocketChannel socketChannel = SocketChannel.open();
						msg.task.channel = socketChannel;
						channelTasks.put(socketChannel, msg.task);
					}
				}else if(msg.type == eAsyncNetworkMsg.eAsyncCreateUDPSocket){
					DatagramChannel datagramChannel = DatagramChannel.open();
					datagramChannel.configureBlocking(false);
					msg.task.channel = datagramChannel;
					channelTasks.put(datagramChannel, msg.task);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket){
					// Any earlier channel of this task is closed and unmapped first, so the map
					// never holds two channels for one task.
					if(msg.task.channel != null)
					{
						SelectableChannel s=msg.task.channel;
						s.close();
						SelectionKey k1 = s.keyFor(selector);
						if(k1!=null)k1.cancel();
						channelTasks.remove(s);
					}
					DatagramChannel datagramChannel = DatagramChannel.open();
					datagramChannel.configureBlocking(false);
					msg.task.channel = datagramChannel;
					DatagramSocket datagramSocket = datagramChannel.socket();					
					
					// up to 10 bind attempts, moving to a random port offset after each failure
					int x = 10;
					int n = 0;						
					while(x-- > 0){
						try {
							datagramSocket.bind(msg.task.localAddress);
							break;
						} catch (SocketException e) {
							n = (int)(Math.random() * 1000*1000) % 1024;
							msg.task.localAddress= new InetSocketAddress(InetAddress.getByAddress(NetConfig.anyAddress),NetConfig.basePort + n);
						}
					}
					NetConfig.basePort += n;

					datagramChannel.register(selector,SelectionKey.OP_READ|SelectionKey.OP_WRITE);
					channelTasks.put(datagramChannel, msg.task);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncConnect){
					{
						SocketTask task = channelTasks.get(msg.task.channel);
						// Stale messages are dropped: the task must still own its channel entry,
						// so a message queued before a close or recreate is ignored.
						if(task==msg.task)
							msg.task.onAddressSet(msg.task.remoteAddress);
					}	
				}else if(msg.type == eAsyncNetworkMsg.eAsyncCloseSocket){
					msg.task.onResult(0);
					SocketChannel socketChannel=(SocketChannel)msg.task.channel;
					if(socketChannel != null)
					{
						socketChannel.close();
						SelectionKey k1 = socketChannel.keyFor(selector);
						if(k1!=null)k1.cancel();
						channelTasks.remove(socketChannel);
					}
				}else if(msg.type == eAsyncNetworkMsg.eAsyncCloseUTPSocket){
					DatagramChannel datagramChannel=(DatagramChannel)msg.task.channel;
					msg.task.onResult(0);
					try {
						datagramChannel.close();
					} catch (IOException e1) {
						if(NetConfig.debug)
						{
							StringWriter error_string = new StringWriter();
							e1.printStackTrace(new PrintWriter(error_string));
							Logger.error("CAsyncNetwork CloseSocke error:" + error_string.toString());
						}
					}
					channelTasks.remove(datagramChannel);
				}else if(msg.type==eAsyncNetworkMsg.eAsyncSendMsg){

					if(msg.task!=null)
					{
						SocketTask task = channelTasks.get(msg.task.channel);
						if(task==msg.task)
							msg.task.onReceive(msg.data);
					}
					
				}else if(msg.type == eAsyncNetworkMsg.eAsyncUdpSendMsg){
					if(msg.task!=null)
						msg.task.onSent(msg.payload,0,msg.length);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncUdpSendMsgTo){
					if(msg.task!=null)
						msg.task.onSentTo(msg.payload,0,msg.length);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncDNS){
					// An empty address list or a closed task drops the result; asyncDns already
					// refuses a null list.
					if(msg.addresses.length > 0 && msg.task != null && !msg.task.closed)
						msg.task.onDnsResult(msg.addresses);
				}else if(msg.type == eAsyncNetworkMsg.eSyncCloseSocket){
					msg.task.onResult(0);
					SocketChannel socketChannel=(SocketChannel)msg.task.channel;
					if(socketChannel != null)
					{
						socketChannel.close();
						SelectionKey k1 = socketChannel.keyFor(selector);
						if(k1!=null)k1.cancel();
						channelTasks.remove(socketChannel);
					}
				}else if(msg.type == eAsyncNetworkMsg.eSyncUninit)
				{
					this.shutdownSignal = msg.done;
					// Clearing running does not stop draining the queue; the loop exits after the
					// current drain, and run then releases the caller blocked in syncUninit.
					this.running = false;
				}
				
			}
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork DealwithMsg error:" + error_string.toString());
			}
		}catch(IOException e){
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork DealwithMsg error:" + error_string.toString());
			}
		}
	}
	
	private void checkLoad()
	{
		int n;
		if(NetConfig.diskLoad > NetConfig.taskLoad)
			n = NetConfig.diskLoad;
		else
			n = NetConfig.taskLoad;
		long speed = NetConfig.getSpeed(3);
		
		DiskManager dm = Managers.getDiskManager();
		TaskManager tm = Managers.getTaskManager();
		
		long cacheDatasize = NetConfig.defaultCacheSize;
		
		if(dm != null && tm != null){
			cacheDatasize = dm.getCacheSize() - dm.getFlushedSize() + tm.getQueuedSize() - tm.getDoneSize();
		}
		// Hysteresis: limiting starts above a load of 32. It ends only below 30, and only when the
		// cache is also under two thirds of cacheLimit.
		if(n > 32 && !limitState){
			if(NetConfig.debug)
				Logger.warn("AsyncNetwork check_load EnterLimitState DiskMgr:" + NetConfig.diskLoad + " TaskMgr:" + NetConfig.taskLoad);
			limitState = true;
		}
		if(n < 30 && cacheDatasize < 2 * NetConfig.cacheLimit / 3 && limitState){
			if(NetConfig.debug)
				Logger.info("AsyncNetwork check_load LeaveLimitState DiskMgr:" + NetConfig.diskLoad + " TaskMgr:" + NetConfig.taskLoad);
			limitState = false;
		}
		// Tiers with cacheLimit 3 MiB (3145728): above 3 MiB the limit is 10 KiB and limiting
		// turns on. Above 2516582 it is 64 KiB. Above 2097152 it is half the speed, at least 128
		// KiB. Above 1048576 it is the speed, at least 128 KiB.
		if(cacheDatasize > NetConfig.cacheLimit){
			this.speed_limit=10*1024;
			this.limitState = true;
			if(NetConfig.debug)
				Logger.info("AsyncNetwork check_load15 DiskMgr:"+NetConfig.diskLoad+" TaskMgr:"+NetConfig.taskLoad
						+" LimitSpeed:"+this.speed_limit+"cacheDatasize:"+cacheDatasize);
		}else if(cacheDatasize > 4 * NetConfig.cacheLimit / 5){
			this.speed_limit = 64 * 1024;
			if(NetConfig.debug)
				Logger.info("AsyncNetwork check_load12 DiskMgr:"+NetConfig.diskLoad+" TaskMgr:"+NetConfig.taskLoad
						+" LimitSpeed:"+this.speed_limit+" cacheDatasize:"+cacheDatasize);
		}else if(cacheDatasize > 2 * NetConfig.cacheLimit/3){
			this.speed_limit = (int)speed / 2;
			if(this.speed_limit < 128*1024)this.speed_limit=128*1024;
			if(NetConfig.debug)
				Logger.info("AsyncNetwork check_load10 DiskMgr:"+NetConfig.diskLoad+" TaskMgr:"+NetConfig.taskLoad
					+" LimitSpeed:"+this.speed_limit+" cacheDatasize:"+cacheDatasize);
		}else if(cacheDatasize > NetConfig.cacheLimit / 3){
			this.speed_limit = (int)speed;
			if(this.speed_limit < 128*1024)this.speed_limit=128*1024;
			if(NetConfig.debug)
				Logger.info("AsyncNetwork check_load5 DiskMgr:"+NetConfig.diskLoad+" TaskMgr:"+NetConfig.taskLoad
					+" LimitSpeed:"+speed_limit+" cacheDatasize:"+cacheDatasize);
		}else{
			this.speed_limit = NetConfig.defaultSpeedKb*1024;
			if(NetConfig.debug)
				Logger.info("AsyncNetwork check_load0 DiskMgr:"+NetConfig.diskLoad+" TaskMgr:"+NetConfig.taskLoad
					+" LimitSpeed:"+speed_limit+" cacheDatasize:"+cacheDatasize);

		}
		// Halves the limit when the cache holds more than 30 times the measured speed. For
		// example, a speed of 204800 and a cache of 7340032 give a ratio of 35.
		if(speed > 100 * 1024 && cacheDatasize/speed > 30)
		{
			speed_limit /= 2;
			if(NetConfig.debug)
					Logger.info("AsyncNetwork check_loadSpeed NetworkLimitSpeed:"+speed_limit);
		}
	}
	
	public int onTimer()
	{
		long now=System.currentTimeMillis();
		// A clock that went backwards resets both timestamps, so the one-second check and the 500
		// ms scheduling check start over.
		if(now<this.last_ontimer)
		{
			this.last_check_time=now;
			this.last_ontimer=now;
		}
		if(now-this.last_ontimer>1000){
			if(tickLis!=null)
			{
				tickLis.onTick(now);
			}
			checkLoad();
			// The byte budget is refilled to speed_limit once per second, after checkLoad has
			// recomputed it.
			speed_budget = speed_limit;
			this.last_ontimer=now;
			Iterator<Map.Entry<SelectableChannel, SocketTask>> it = channelTasks.entrySet().iterator();
			SelectableChannel socketChannel;
			SocketTask task;
			while(it.hasNext())
			{
				Map.Entry<SelectableChannel, SocketTask> tt=(Map.Entry<SelectableChannel, SocketTask>)it.next();
				socketChannel=tt.getKey();
				task=tt.getValue();
				if(task.closed){
					try {
						socketChannel.close();
					} catch (IOException e) {
						if(NetConfig.debug)
						{
							StringWriter error_string = new StringWriter();
							e.printStackTrace(new PrintWriter(error_string));
							Logger.error("CAsyncNetwork Ontimer socketChannel.close error:" + error_string.toString());
						}
					}
					SelectionKey k1 = socketChannel.keyFor(selector);
					if(k1!=null)k1.cancel();
					// Removal through the iterator is what allows entries to be dropped while the
					// map is being walked.
					it.remove();

				}	
				else
				{
					task.onTimer(now);
				}

			}
		}
		this.scheduleTasks();
		return 0;
	}
	
	public int connect(SocketTask task){
		try {
			SocketChannel channel = (SocketChannel)(task.channel);
			// Returns 0 in every case. A channel that is already connected or connecting is left
			// alone.
			if(channel.isConnected() || channel.isConnectionPending()){
				if(NetConfig.debug)
					Logger.info("CAsyncNetwork not Connect:");
				return 0;
			}
			if(NetConfig.debug)
				Logger.info("CAsyncNetwork Connect:");
			{
				channel.configureBlocking(false);
				Boolean result = channel.connect(task.remoteAddress);
				SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
				// An immediate connect reports success at once and keeps OP_READ; otherwise the
				// key waits for OP_CONNECT.
				if(result){
					task.onFinish(0);
				}else{
					key.interestOps(SelectionKey.OP_CONNECT);
				}
			}
			
		} catch (Exception e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork Connect error:" + error_string.toString());
			}
		}
		
		return 0;
	}
	
	public boolean createTcpSocket(SocketTask task)
	{
		SocketChannel channel;
		try {
			channel = SocketChannel.open();
			task.channel = channel;
			channelTasks.put(channel, task);
		} catch (Exception e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork CreateTCPSocket error:" + error_string.toString());
			}
			return false;
		}
		return true;
	}
	
	@Override
	public void run() {
		 long count = 0;
		 while(running)
		 {
			try {
				 count++;
				 // onTimer and selectChannels run only while work is pending, while more than one
				 // channel is open, or on every 200th pass. Otherwise the loop just waits on the
				 // message queue.
				 if(NetConfig.pendingCount > 0||channelTasks.size() > 1 || count % 200 == 0)this.onTimer();
				 this.dealWithMessages();
				 if(NetConfig.pendingCount > 0 || channelTasks.size() > 1|| count % 200 == 0)this.selectChannels();
			} catch (Exception e) {
				if(NetConfig.debug)
				{
					StringWriter error_string = new StringWriter();
					e.printStackTrace(new PrintWriter(error_string));
					Logger.error("CAsyncNetwork run error:" + error_string.toString());
				}
			}
			catch (java.lang.OutOfMemoryError e)
			{
				// Only the first OutOfMemoryError shrinks the settings and records its time; later
				// ones are swallowed.
				if(NetConfig.oomCount==0)
				{
					NetConfig.oomCount++;
					NetConfig.oomTime=System.currentTimeMillis();
					NetConfig.cacheLimit = 3 * 1024 * 1024;
					NetConfig.defaultSpeedKb = 512 * 1024;
				}
			}
		}
		this.shutdownSignal.release();
	}
	
	public boolean asyncCreateTcpSocket(SocketTask task)
	{
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncCreateTCPSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:" + error_string.toString());
			}

		}

		return true;
	}
	
	public boolean asyncCreateUdpSocket(SocketTask task)
	{
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncCreateUDPSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:" + error_string.toString());
			}

		}
		return true;
	}
	
	public boolean asyncCreateUdpTrackerSocket(SocketTask task)
	{
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:" + error_string.toString());
			}

		}
		return true;
	}
	
	public boolean asyncConnect(SocketTask task)
	{
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncConnect;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncConnect error:" + error_string.toString());
			}

		}
		
		return true;
	}	
	
	public boolean asyncCloseUtpSocket(SocketTask task){
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncCloseUTPSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCloseUTPSocket error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean syncCloseSocket(SocketTask task){
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eSyncCloseSocket;
		msg.task=task;
		try {
			message_queue.putTail(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork SyncCloseSocket InserTail error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean asyncDns(SocketTask task,InetAddress[] addresses)
	{
		if(addresses == null)
			return false;
		
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncDNS;
		msg.task=task;
		msg.addresses = addresses;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e1) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e1.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork SyncCloseSocket AsyncDns error:" + error_string.toString());
			}

		}
		return true;
	}
	
	public boolean asyncSendMsg(SocketTask task,byte[] buffer)
	{
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncSendMsg;
		msg.task=task;
		msg.data=buffer;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncSendMsg error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean asyncUdpSendMsg(SocketTask task,Object buffer,int length)
	{
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncUdpSendMsg;
		msg.task=task;
		msg.payload=buffer;
		msg.length=length;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncSendMsg error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean asyncUdpSendMsgTo(SocketTask task,Object buffer,int length)
	{
		NetworkMessage msg= new NetworkMessage();
		msg.type=eAsyncNetworkMsg.eAsyncUdpSendMsgTo;
		msg.task=task;
		msg.payload=buffer;
		msg.length=length;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncSendMsg error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean addTask(final SchedulableTask o){
		// A task already present is not added again and false is returned.
		if(!tasks.contains(o)){
			tasks.add(o);
			return true;
		}
		return false;
	}
	
	public boolean removeTask(final SchedulableTask o){
		return tasks.remove(o);
	}
	
	public boolean isSaturated(){
		int open_task = 0;
        for(SchedulableTask o:tasks){
        	if(o.isActive()){
        		open_task++;
        	}
		}
        // Saturated means at least maxTasks (8) tasks report active.
        if(open_task >= maxTasks){
        	return true;
        }
        return false;
	}
	
	public boolean scheduleTasks(){
		long mstime = System.currentTimeMillis() - last_check_time;
		// Runs at most every 500 ms. A zero or negative elapsed time, as after a clock change,
		// lets it run.
		if((mstime <= 500 && mstime > 0)){
			return true;
		}
		last_check_time=System.currentTimeMillis();
		int open_task = 0;
        for(SchedulableTask o:tasks){
        	if(o.isActive()){
        		open_task++;
        	}
		}
        // start waiting tasks until maxTasks are active
        if(maxTasks > open_task){
	        Iterator<SchedulableTask> it =tasks.iterator();
	        // Starts at most maxTasks minus the active count, skipping tasks that cannot start.
	        // The example 8 active means none start and false is returned.
	        int i = maxTasks - open_task;
	        while(it.hasNext())
	        {
	            SchedulableTask task = (SchedulableTask)it.next();
	            if(!task.canStart()){
	            	continue;
	            }
	           
				task.start();
				i--;
	            if(i == 0)
	            	break;
	        }
	        return true;
        }
        return false;
	}
	
	public boolean closeSocket(SocketTask task)
	{
		SocketChannel channel = (SocketChannel)(task.channel);
		
		try {
			channel.close();
		} catch (IOException e) {
			if(NetConfig.debug)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork CloseSocke error:" + error_string.toString());
			}
		}
		
		SelectionKey key = channel.keyFor(selector);
		if(key!=null)key.cancel();
		channelTasks.remove(channel);
		
		return true;
	}
	
	
	
}
