/*
 * Default socket-event callbacks for a handler bound to a selectable channel; subclasses override
 * only the events they need. onClose alone has an effect: it marks the handler closed. Every
 * int-returning hook returns 0 unless overridden.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;

public abstract class SocketHandler extends Transport {
	/**
	 * Volatile, so a close set by onClose on one thread is seen by other threads without locking.
	 */
	public volatile boolean closed = false;
    public int state = 0;
	public SelectableChannel channel;
	public InetSocketAddress remoteAddress;
	public InetSocketAddress localAddress;

	public SocketHandler() {
	}

	public void onConnectAddress(InetSocketAddress address) {
	}

	public int onClose() {
		closed = true;
		return 0;
	}

	public int onDataReceived(byte[] data) {
		return 0;
	}

	public void onSocketEvent(int ledger_result) {
	}

	public void onSocketError(int result) {

	}

	public int onWritable(int errorCode) {
		return 0;
	}

	public int onReadable(int errorCode) {
		return 0;
	}

	public void onSendDone(Object arg,int res,int ret) {
	}
	
	/**
	 * Package-private, unlike onSendDone, so only code in this package can override or call it.
	 */
	void onSendToDone(Object arg,int res,int ret) {
	}

	public int onDnsResolved(InetAddress[] dns) {
		return 0;
	}

	public int onTimerTick(long now) {
		return 0;
	}

	public int onTextEvent(String event, int arg) {
		return 0;
	}
}
