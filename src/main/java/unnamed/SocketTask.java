/*
 * Abstract base holding a socket task's channel, addresses, closed flag and state, with callback
 * methods that do nothing and return 0 for subclasses to override.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;




public abstract class SocketTask extends TaskBase{
	public SelectableChannel channel;
	public InetSocketAddress remoteAddress;
	public InetSocketAddress localAddress;
	/**
	 * Volatile, so a markClosed() on one thread is visible to other threads reading the flag.
	 */
	public volatile boolean closed = false;
	public int state = 0;
	public int markClosed(){
		closed = true;

		return 0;
	}
	

	
	public int onTextEvent(String str,int err_code){
		return 0;
	}
	public int onDnsResult(InetAddress[] addresses){
		return 0;
	}
	public int onTimer(long tick)
	{
		return 0;
	}
	public void onAddressSet(InetSocketAddress address){
		
	}
	public int onReceive(byte[] buffer)
	{
		return 0;
	}
	public void onSent(Object buffer,int offset,int len){
		
	}
	void onSentTo(Object buffer,int offset,int len){
		
	}
	public void onResult(int error_code){
	}
	public void onFinish(int error_code){
	}

	public int onRead(int tick)
	{
		return 0;
	}
	public int onWrite(int tick)
	{
		return 0;
	}

}
