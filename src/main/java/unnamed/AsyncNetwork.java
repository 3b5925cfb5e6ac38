/*
 * Runs one background thread that owns an NIO selector and a map from each open channel to its
 * SocketHandler. Callers post NetworkTask messages through the async and sync methods, and run()
 * loops over onTimer, dealWithMessages and selectChannels: queued commands open, bind or close
 * channels, and selector readiness events are dispatched to the mapped handler. A tick at most
 * once a second recomputes a byte budget from cache size and measured speed, and reads pause once
 * it is spent. The same timer path starts waiting SchedulableTasks up to eight active. start()
 * must run before anything else, and syncUninit() blocks until the loop has closed its channels.
 */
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
	 * Channel-to-handler map driving dispatch; a selected channel with no entry, or whose handler
	 * is closed, is closed and dropped in selectChannels.
	 */
	private HashMap<SelectableChannel, SocketHandler> channelTasks;
	/**
	 * Created in start() with capacity 2048, so every posting method needs start() to have run
	 * first.
	 */
	private CommandQueue<NetworkTask> message_queue;
	private Selector selector;
	private Set<SchedulableTask> tasks;
	/**
	 * Last time scheduleTasks actually ran; it uses this to skip passes that come within 500 ms.
	 */
	private long last_check_time;
	/**
	 * Time of the last one-second tick in onTimer.
	 */
	private long last_ontimer;
	/**
	 * When true, selectChannels skips reads and sleeps 10 ms per selected key; checkLoad sets and
	 * clears it.
	 */
	private boolean limitState;
	/**
	 * Bytes allowed per one-second tick, recomputed by checkLoad.
	 */
	private int speed_limit;
	/**
	 * Remaining bytes for the current tick: reads subtract from it and onTimer refills it from
	 * speed_limit.
	 */
	private int speed_budget;
	/**
	 * Cap on SchedulableTasks reporting isActive(), used by isSaturated and scheduleTasks.
	 */
	private final int maxTasks = 8;
	/**
	 * Semaphore from the eSyncUninit message, released by run() after the loop exits to wake
	 * syncUninit.
	 */
	private Semaphore shutdownSignal;
	
	private boolean running;
	private TickListener tickLis =null;
	public AsyncNetwork()
	{
		channelTasks = new HashMap<SelectableChannel,SocketHandler>();
		message_queue = null;
		tasks = new HashSet<SchedulableTask>();
		last_check_time=System.currentTimeMillis();
		last_ontimer = System.currentTimeMillis();
		limitState = false;
		running = true;
		// Both limit and budget start at bufferBytes * 1024 until the first tick runs checkLoad.
		this.speed_limit = DownloadHelper.bufferBytes * 1024;
		this.speed_budget = DownloadHelper.bufferBytes * 1024;
		
	}
	public void start()
	{
		tickLis = null; // nothing in the engine registers a one-second tick listener
		try {
			// Created here rather than in the constructor, so posting methods only work after
			// start().
			message_queue =new CommandQueue<NetworkTask>(2048);
			// The IPv4 preference is set just before the first selector and sockets are opened in
			// this engine.
			System.setProperty(new String("java.net.preferIPv4Stack") , new String("true")); 
			System.setProperty(new String("java.net.preferIPv6Addresses") , new String("false")); 
			selector = Selector.open();
			
		} catch (Exception e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork init error:" + error_string.toString());
			}
		}
		
		// The loop thread is started even if setup above failed, in which case a null selector
		// makes every pass throw into run's catch.
		Thread thread=new Thread(this);
		thread.start();
	}
	public void syncUninit()
	{
		// Only used to log how long shutdown took.
		Stopwatch stopwatch = new Stopwatch();
		if(DownloadHelper.debugMode)
			Logger.info("CAsyncNetwork SyncUninit begin");
		try {
			NetworkTask msg = new NetworkTask();
			msg.type = eAsyncNetworkMsg.eSyncUninit;
			msg.sync = true;
			// Zero permits and fair, so acquire below blocks until run() releases it after closing
			// all channels.
			msg.done = new Semaphore(0,true);
			message_queue.put(msg);
			msg.done.acquire();
		
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork SyncUninit error:" + error_string.toString());
			}
		}
		if(DownloadHelper.debugMode)
			Logger.info("CAsyncNetwork SyncUninit end tick:" + stopwatch.elapsed() );
	}
	
	private void selectChannels() throws IOException,InterruptedException{
		
		try {
			// Waits at most 10 ms for readiness; with nothing ready the pass ends so the loop can
			// return to timers and messages.
			if(selector.select(10) == 0){
				return;
			}
		} catch (java.lang.OutOfMemoryError e) {
			// shrink cache and speed settings after running out of memory
			DownloadHelper.maxFileSize = 3 * 1024 * 1024;
			// Same shrinking as run's OutOfMemoryError handler, but applied on every failure here,
			// not only the first.
			DownloadHelper.bufferBytes = 512 * 1024;
			if(DownloadHelper.debugMode)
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
			
			// Selected keys must be removed by hand, otherwise the selector reports them again on
			// the next select.
			ketIterator.remove();
			SelectableChannel channel = key.channel();
			
			SocketHandler task = channelTasks.get(channel);
			
			// Throttles the loop: while limited or out of budget, each selected key costs a 10 ms
			// sleep.
			if(limitState ||  speed_budget <= 0 )
			{
				Thread.sleep(10);
			}
			// Unmapped or closed handlers mean nobody will consume events, so the channel is
			// closed and forgotten.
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
				// Accepted channels are registered for reads but not put in channelTasks.
				sc.configureBlocking(false);
				sc.register(selector, SelectionKey.OP_READ);
			}
			if(!key.isValid())
				continue;
			// Reads are skipped, not queued, while limited; the key stays ready and is selected
			// again on the next pass.
			if(key.isReadable() && !limitState && speed_budget > 0)
			{
				SelectableChannel ch = key.channel();
				SocketHandler t = channelTasks.get(ch);
				if(t != null){
					int ret = t.onReadable(0);
					// A positive return is a byte count charged to the budget, e.g. a 65536 limit
					// after reads of 40000 and 30000 leaves -4464 and stops reads until the next
					// tick refills it.
					if(ret > 0)
					{
						speed_budget -=ret;
					}
					// A -1 return ends the channel: its key is cancelled and the handler is told
					// through onSocketEvent(-1).
					if(ret == -1)
					{
						key.cancel();
						t.onSocketEvent(-1);
						continue;
					}
				}
			}
			// Re-checked because a handler callback above may have closed the channel or cancelled
			// the key.
			if(!key.isValid())
				continue;
			if(key.isWritable()){

				SelectableChannel ch = key.channel();
				SocketHandler t = channelTasks.get(ch);
				if(t != null){
					// For state 0 the interest returns to read only once the channel is connected
					// and the write did not return -1; the cast assumes a SocketChannel.
					if(t.state == 0)
					{
							{
								int result = t.onWritable(0);
								if(((SocketChannel)ch).isConnected() && result != -1)
								{
									key.interestOps(SelectionKey.OP_READ);
								}
							}
					}
					// For state 1 the write interest is dropped whenever onWritable does not
					// return -1, without a connection check.
					if(t.state == 1)
					{
						if(DownloadHelper.debugMode)
							Logger.info("Tracker isWritable:");
						int result = t.onWritable(0);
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
				// finishConnect completes the non-blocking connect started in connect(); a failure
				// cancels the key and reports -1 to the handler.
				if(sc.isConnectionPending()){
					try {
						
						sc.finishConnect();
					} catch (Exception e) {
						SocketHandler t = channelTasks.get(sc);
						if(DownloadHelper.debugMode)
							Logger.error("finishConnect Exception");
						key.cancel();
						if(t != null)
							t.onSocketError(-1);
						continue;
					}
				}	
					
				SocketHandler t = channelTasks.get(sc);
				if(t != null){
					// Success is reported as onSocketError(0); registering the already-registered
					// channel again replaces its interest set, so it ends up watching writes, and
					// the write branch later switches it back to read.
					if(sc.isConnected()){
						t.onSocketError(0);
						sc.register(selector, SelectionKey.OP_READ);
						sc.register(selector, SelectionKey.OP_WRITE);
					}else{
						t.onSocketError(-1);
					}
				}
				
			}
		}
	}
	
	/**
	 * Drains the command queue on the loop thread and returns once a poll yields nothing, so
	 * queued commands are applied between selector passes.
	 */
	private void dealWithMessages(){
		NetworkTask msg;
		try {
			boolean wait = true;
			while(true){
				msg = null;
				// With no channels open, the first poll waits up to 100 so an idle loop does not
				// spin.
				if(channelTasks.size() == 0 && wait){
					msg = message_queue.poll(100);
					wait = false;
				}
				
				if(msg == null){
					// While DownloadHelper.state is positive the poll does not wait; otherwise it
					// may wait up to 5 * 1000 for the next command.
					if(DownloadHelper.state > 0)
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
					// A handler marked closed before the command arrives gets no channel; the new
					// channel is neither non-blocking nor registered until connect() runs.
					if(!msg.task.closed)
					{
						SocketChannel socketChannel = SocketChannel.open();
						msg.task.channel = socketChannel;
						channelTasks.put(socketChannel, msg.task);
					}
				}else if(msg.type == eAsyncNetworkMsg.eAsyncCreateUDPSocket){
					// Plain UDP channels are mapped but not registered with the selector here.
					DatagramChannel datagramChannel = DatagramChannel.open();
					datagramChannel.configureBlocking(false);
					msg.task.channel = datagramChannel;
					channelTasks.put(datagramChannel, msg.task);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket){
					// A tracker socket may be recreated; any previous channel is closed, its key
					// cancelled and its entry removed before the new one is opened.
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
							// Each failed bind picks an offset 0 to 1023 above serverPort, e.g.
							// offset 37 retries port serverPort + 37 on the same address.
							n = (int)(Math.random() * 1000*1000) % 1024;
							msg.task.localAddress= new InetSocketAddress(InetAddress.getByAddress(DownloadHelper.ipAddressBytes),DownloadHelper.serverPort + n);
						}
					}
					// serverPort moves by the last offset tried, and stays put when the first bind
					// succeeds because n is still 0.
					DownloadHelper.serverPort += n;

					// Registered for both read and write, so the write branch in selectChannels
					// runs once before interest is narrowed to read.
					datagramChannel.register(selector,SelectionKey.OP_READ|SelectionKey.OP_WRITE);
					channelTasks.put(datagramChannel, msg.task);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncConnect){
					{
						SocketHandler task = channelTasks.get(msg.task.channel);
						// Stale commands are ignored: the handler acts only if the map still pairs
						// its current channel with this very handler.
						if(task==msg.task)
							msg.task.onConnectAddress(msg.task.remoteAddress);
					}	
				}else if(msg.type == eAsyncNetworkMsg.eAsyncCloseSocket){
					// The handler hears the close before its channel is closed and unmapped; the
					// eSyncCloseSocket branch below does the same steps.
					msg.task.onSocketEvent(0);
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
					// No selection key is cancelled here; the entry is removed from channelTasks
					// even when close throws.
					msg.task.onSocketEvent(0);
					try {
						datagramChannel.close();
					} catch (IOException e1) {
						if(DownloadHelper.debugMode)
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
						SocketHandler task = channelTasks.get(msg.task.channel);
						if(task==msg.task)
							msg.task.onDataReceived(msg.data);
					}
					
				}else if(msg.type == eAsyncNetworkMsg.eAsyncUdpSendMsg){
					if(msg.task!=null)
						msg.task.onSendDone(msg.payload,0,msg.length);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncUdpSendMsgTo){
					if(msg.task!=null)
						msg.task.onSendToDone(msg.payload,0,msg.length);
				}else if(msg.type == eAsyncNetworkMsg.eAsyncDNS){
					// DNS results reach only an open handler and only when at least one address
					// was resolved.
					if(msg.addresses.length > 0 && msg.task != null && !msg.task.closed)
						msg.task.onDnsResolved(msg.addresses);
				}else if(msg.type == eAsyncNetworkMsg.eSyncCloseSocket){
					msg.task.onSocketEvent(0);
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
					// Ends the loop after this pass; run() then closes the channels and releases
					// this semaphore.
					this.shutdownSignal = msg.done;
					this.running = false;
				}
				
			}
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork DealwithMsg error:" + error_string.toString());
			}
		}catch(IOException e){
			// An IOException from one command abandons the rest of this drain; later messages wait
			// for the next pass.
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork DealwithMsg error:" + error_string.toString());
			}
		}
	}
	
	/**
	 * Works out speed_limit and limitState from how full the cache is relative to
	 * DownloadHelper.maxFileSize, the larger of two helper counters, and the measured speed.
	 */
	private void checkLoad()
	{
		int n;
		// n is the larger of successCount and errorCode, which drive entering and leaving the
		// limit state.
		if(DownloadHelper.successCount > DownloadHelper.errorCode)
			n = DownloadHelper.successCount;
		else
			n = DownloadHelper.errorCode;
		long speed = DownloadHelper.limiter.getSpeed(3, System.currentTimeMillis());
		
		DiskMessageDispatcher dm = Engine.getDiskManagerInstance();
		TaskManager tm = Engine.getTaskManagerInstance();
		
		long cacheDatasize = DownloadHelper.downloadedBytes;
		
		if(dm != null && tm != null){
			// When both managers exist, cache size is their bytes taken in minus bytes passed on,
			// replacing the downloadedBytes fallback.
			cacheDatasize = dm.getTotalBytesIn() - dm.getTotalBytesOut() + tm.getRecvBytes() - tm.getSentBytes();
		}
		// The gap between entering above 32 and leaving below 30 keeps the state from flapping
		// when n sits near the threshold.
		if(n > 32 && !limitState){
			if(DownloadHelper.debugMode)
				Logger.warn("AsyncNetwork check_load EnterLimitState DiskMgr:" + DownloadHelper.successCount + " TaskMgr:" + DownloadHelper.errorCode);
			limitState = true;
		}
		// Leaving also needs the cache below two thirds of maxFileSize.
		if(n < 30 && cacheDatasize < 2 * DownloadHelper.maxFileSize / 3 && limitState){
			if(DownloadHelper.debugMode)
				Logger.info("AsyncNetwork check_load LeaveLimitState DiskMgr:" + DownloadHelper.successCount + " TaskMgr:" + DownloadHelper.errorCode);
			limitState = false;
		}
		// With maxFileSize 3145728 the bands start above 3145728, 2516582, 2097152 and 1048576
		// bytes; above the top band the limit drops to 10 KiB and limitState is forced on.
		if(cacheDatasize > DownloadHelper.maxFileSize){
			this.speed_limit=10*1024;
			this.limitState = true;
			if(DownloadHelper.debugMode)
				Logger.info("AsyncNetwork check_load15 DiskMgr:"+DownloadHelper.successCount+" TaskMgr:"+DownloadHelper.errorCode
						+" LimitSpeed:"+this.speed_limit+"cacheDatasize:"+cacheDatasize);
		}else if(cacheDatasize > 4 * DownloadHelper.maxFileSize / 5){
			this.speed_limit = 64 * 1024;
			if(DownloadHelper.debugMode)
				Logger.info("AsyncNetwork check_load12 DiskMgr:"+DownloadHelper.successCount+" TaskMgr:"+DownloadHelper.errorCode
						+" LimitSpeed:"+this.speed_limit+" cacheDatasize:"+cacheDatasize);
		}else if(cacheDatasize > 2 * DownloadHelper.maxFileSize/3){
			// The cast applies before the division, and in this band and the next the result never
			// goes under 128 KiB.
			this.speed_limit = (int)speed / 2;
			if(this.speed_limit < 128*1024)this.speed_limit=128*1024;
			if(DownloadHelper.debugMode)
				Logger.info("AsyncNetwork check_load10 DiskMgr:"+DownloadHelper.successCount+" TaskMgr:"+DownloadHelper.errorCode
					+" LimitSpeed:"+this.speed_limit+" cacheDatasize:"+cacheDatasize);
		}else if(cacheDatasize > DownloadHelper.maxFileSize / 3){
			this.speed_limit = (int)speed;
			if(this.speed_limit < 128*1024)this.speed_limit=128*1024;
			if(DownloadHelper.debugMode)
				Logger.info("AsyncNetwork check_load5 DiskMgr:"+DownloadHelper.successCount+" TaskMgr:"+DownloadHelper.errorCode
					+" LimitSpeed:"+speed_limit+" cacheDatasize:"+cacheDatasize);
		}else{
			this.speed_limit = DownloadHelper.bufferBytes*1024;
			if(DownloadHelper.debugMode)
				Logger.info("AsyncNetwork check_load0 DiskMgr:"+DownloadHelper.successCount+" TaskMgr:"+DownloadHelper.errorCode
					+" LimitSpeed:"+speed_limit+" cacheDatasize:"+cacheDatasize);

		}
		// A backlog of more than 30 times the measured speed halves the limit chosen above, e.g.
		// 7340032 cached at speed 204800 gives 35 and halves it.
		if(speed > 100 * 1024 && cacheDatasize/speed > 30)
		{
			speed_limit /= 2;
			if(DownloadHelper.debugMode)
					Logger.info("AsyncNetwork check_loadSpeed NetworkLimitSpeed:"+speed_limit);
		}
	}
	
	/**
	 * Called from run(); does the once-a-second work and always tries scheduleTasks, returning 0
	 * in every case.
	 */
	public int onTimer()
	{
		long now=System.currentTimeMillis();
		// If the clock went backwards both timestamps reset to now, so the tick does not fire on a
		// negative difference.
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
			// The budget is refilled from the new limit, so any overspend from the last second is
			// forgotten.
			speed_budget = speed_limit;
			this.last_ontimer=now;
			Iterator<Map.Entry<SelectableChannel, SocketHandler>> it = channelTasks.entrySet().iterator();
			SelectableChannel socketChannel;
			SocketHandler task;
			while(it.hasNext())
			{
				Map.Entry<SelectableChannel, SocketHandler> tt=it.next();
				socketChannel=tt.getKey();
				task=tt.getValue();
				// Closed handlers are removed through the iterator so the map can be changed while
				// iterating; open ones get onTimerTick.
				if(task.closed){
					try {
						socketChannel.close();
					} catch (IOException e) {
						if(DownloadHelper.debugMode)
						{
							StringWriter error_string = new StringWriter();
							e.printStackTrace(new PrintWriter(error_string));
							Logger.error("CAsyncNetwork Ontimer socketChannel.close error:" + error_string.toString());
						}
					}
					SelectionKey k1 = socketChannel.keyFor(selector);
					if(k1!=null)k1.cancel();
					it.remove();

				}	
				else
				{
					task.onTimerTick(now);
				}

			}
		}
		this.scheduleTasks();
		return 0;
	}
	
	/**
	 * Starts a non-blocking connect on the handler's existing SocketChannel; touches the selector
	 * directly rather than through the queue, and returns 0 whatever happens.
	 */
	public int connect(SocketHandler task){
		try {
			SocketChannel channel = (SocketChannel)(task.channel);
			// A connected or pending channel is left alone, so repeated calls do not restart a
			// connect.
			if(channel.isConnected() || channel.isConnectionPending()){
				if(DownloadHelper.debugMode)
					Logger.info("CAsyncNetwork not Connect:");
				return 0;
			}
			if(DownloadHelper.debugMode)
				Logger.info("CAsyncNetwork Connect:");
			{
				channel.configureBlocking(false);
				Boolean result = channel.connect(task.remoteAddress);
				// Registration uses OP_READ first; if the connect did not finish at once the
				// interest becomes OP_CONNECT and selectChannels completes it.
				SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
				if(result){
					task.onSocketError(0);
				}else{
					key.interestOps(SelectionKey.OP_CONNECT);
				}
			}
			
		} catch (Exception e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork Connect error:" + error_string.toString());
			}
		}
		
		return 0;
	}
	
	/**
	 * Synchronous form of the eAsyncCreateTCPSocket command, writing channelTasks from the calling
	 * thread; returns false only if the channel cannot be opened.
	 */
	public boolean createTcpSocket(SocketHandler task)
	{
		SocketChannel channel;
		try {
			channel = SocketChannel.open();
			task.channel = channel;
			channelTasks.put(channel, task);
		} catch (Exception e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork CreateTCPSocket error:" + error_string.toString());
			}
			return false;
		}
		return true;
	}
	
	private void closeAllChannels()
	{
		for(SelectableChannel ch : channelTasks.keySet())
		{
			// The tracker's UDP channel stays open: Engine.uninit logs out through it afterwards.
			if(ch instanceof DatagramChannel)
				continue;
			try {
				ch.close();
			} catch (IOException e) {
				if(DownloadHelper.debugMode)
					Logger.error("CAsyncNetwork close channel error:" + e);
			}
		}
		// Skipped datagram channels are still dropped from the map, so the loop no longer tracks
		// them.
		channelTasks.clear();
		try {
			if(selector != null)
				selector.close();
		} catch (IOException e) {
			if(DownloadHelper.debugMode)
				Logger.error("CAsyncNetwork close selector error:" + e);
		}
	}
	
	@Override
	public void run() {
		 long count = 0;
		 while(running)
		 {
			try {
				 count++;
				 // Timers and selection run every pass only while state is positive or more than
				 // one channel is open; otherwise every 200th pass, while messages are drained on
				 // each one.
				 if(DownloadHelper.state > 0||channelTasks.size() > 1 || count % 200 == 0)this.onTimer();
				 this.dealWithMessages();
				 if(DownloadHelper.state > 0 || channelTasks.size() > 1|| count % 200 == 0)this.selectChannels();
			} catch (Exception e) {
				if(DownloadHelper.debugMode)
				{
					StringWriter error_string = new StringWriter();
					e.printStackTrace(new PrintWriter(error_string));
					Logger.error("CAsyncNetwork run error:" + error_string.toString());
				}
			}
			catch (java.lang.OutOfMemoryError e)
			{
				// Only the first OutOfMemoryError here, while connectCount is 0, shrinks the cache
				// and buffer settings and records the time.
				if(DownloadHelper.connectCount==0)
				{
					DownloadHelper.connectCount++;
					DownloadHelper.lastUpdateTime=System.currentTimeMillis();
					DownloadHelper.maxFileSize = 3 * 1024 * 1024;
					DownloadHelper.bufferBytes = 512 * 1024;
				}
			}
		}
		closeAllChannels();
		// shutdownSignal is set before running turns false, so it exists when this line runs.
		this.shutdownSignal.release();
	}
	
	public boolean asyncCreateTcpSocket(SocketHandler task)
	{
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncCreateTCPSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:" + error_string.toString());
			}

		}

		// Returns true even when the put was interrupted and nothing was queued, as do the other
		// posting methods below.
		return true;
	}
	
	public boolean asyncCreateUdpSocket(SocketHandler task)
	{
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncCreateUDPSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:" + error_string.toString());
			}

		}
		return true;
	}
	
	public boolean asyncCreateUdpTrackerSocket(SocketHandler task)
	{
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncCreateUDPTrackerSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCreateTCPSocket error:" + error_string.toString());
			}

		}
		return true;
	}
	
	public boolean asyncConnect(SocketHandler task)
	{
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncConnect;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncConnect error:" + error_string.toString());
			}

		}
		
		return true;
	}	
	
	public boolean asyncCloseUtpSocket(SocketHandler task){
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncCloseUTPSocket;
		msg.task=task;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncCloseUTPSocket error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean syncCloseSocket(SocketHandler task){
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eSyncCloseSocket;
		msg.task=task;
		try {
			// Uses putTail where the other posting methods use put; the loop handles the message
			// the same way as eAsyncCloseSocket.
			message_queue.putTail(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork SyncCloseSocket InserTail error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean asyncDns(SocketHandler task,InetAddress[] addresses)
	{
		// Only a null array is refused here; an empty one is queued and then ignored by the loop.
		if(addresses == null)
			return false;
		
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncDNS;
		msg.task=task;
		msg.addresses = addresses;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e1) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e1.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork SyncCloseSocket AsyncDns error:" + error_string.toString());
			}

		}
		return true;
	}
	
	public boolean asyncSendMsg(SocketHandler task,byte[] buffer)
	{
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncSendMsg;
		msg.task=task;
		msg.data=buffer;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncSendMsg error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean asyncUdpSendMsg(SocketHandler task,Object buffer,int length)
	{
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncUdpSendMsg;
		msg.task=task;
		msg.payload=buffer;
		msg.length=length;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncSendMsg error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean asyncUdpSendMsgTo(SocketHandler task,Object buffer,int length)
	{
		NetworkTask msg= new NetworkTask();
		msg.type=eAsyncNetworkMsg.eAsyncUdpSendMsgTo;
		msg.task=task;
		msg.payload=buffer;
		msg.length=length;
		try {
			message_queue.put(msg);
		} catch (InterruptedException e) {
			if(DownloadHelper.debugMode)
			{
				StringWriter error_string = new StringWriter();
				e.printStackTrace(new PrintWriter(error_string));
				Logger.error("CAsyncNetwork AsyncSendMsg error:" + error_string.toString());
			}

		}
		
		return true;
	}
	
	public boolean addTask(final SchedulableTask o){
		// Returns false for a task already in the set.
		if(!tasks.contains(o)){
			tasks.add(o);
			return true;
		}
		return false;
	}
	
	public boolean removeTask(final SchedulableTask o){
		return tasks.remove(o);
	}
	
	/**
	 * True once eight or more tasks report isActive().
	 */
	public boolean isSaturated(){
		int open_task = 0;
        for(SchedulableTask o:tasks){
        	if(o.isActive()){
        		open_task++;
        	}
		}
        if(open_task >= maxTasks){
        	return true;
        }
        return false;
	}
	
	public boolean scheduleTasks(){
		long mstime = System.currentTimeMillis() - last_check_time;
		// Runs at most every 500 ms; a zero or negative gap, such as a clock jump back, lets it
		// run immediately.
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
	        int i = maxTasks - open_task;
	        while(it.hasNext())
	        {
	            SchedulableTask task = it.next();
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
	
	/**
	 * Closes and unmaps the handler's SocketChannel directly on the calling thread without
	 * notifying the handler; the key is cancelled and the entry removed even if close fails.
	 */
	public boolean closeSocket(SocketHandler task)
	{
		SocketChannel channel = (SocketChannel)(task.channel);
		
		try {
			channel.close();
		} catch (IOException e) {
			if(DownloadHelper.debugMode)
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
