/*
 * Client-side singleton that keeps a background connection to the account service and forwards
 * getAccounts, attachAccount and detachAccount to it. The constructor starts a HandlerThread and
 * then a one-off thread that builds a LocalAm, whose QihooAccountManager reports connection state
 * back through the ServiceCallback methods. Each forwarding method reads the volatile localAm once
 * and calls through only when it is connected. Afterwards it asks needsReconnect, and a missing or
 * failed connection is reported, torn down and reconnected, so that call returns null or false
 * instead of waiting. connect and disconnect share the lock object, so creating and tearing down
 * an entry cannot interleave.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.sso.cli.m.Report;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ServiceCallback;

public class QihooSsoAPI {
	private final String tag = "ACCOUNT.QihooSsoAPI";

	private static QihooSsoAPI instance = null;

	private HandlerThread handlerThread;

	private Context context;

	private QihooSsoAPI(Context context) {

		this.context = context;
		handlerThread = new HandlerThread("sso_account_thread");
		handlerThread.start();
		connect(context);
	}

	/**
	 * Synchronized so at most one instance exists at a time; once it exists, the context passed on
	 * later calls is ignored, and after release() the next call builds a fresh instance with a new
	 * thread.
	 */
	public static synchronized QihooSsoAPI getInstance(Context context) {

		if (instance == null) {
			instance = new QihooSsoAPI(context);
			Log.d("TAG", "instance is null");
		} else {
			Log.d("TAG", "instance is not null");
		}

		return instance;
	}

	/**
	 * Holds the manager and two flags set from the connection callbacks: mDone marks that some
	 * outcome has arrived and mSuccess whether it was a connection. Both start false, so a new
	 * LocalAm counts as still connecting, which is neither connected nor in need of a reconnect.
	 */
	class LocalAm implements ServiceCallback {

		private volatile boolean mSuccess;
		private volatile boolean mDone;
		private final QihooAccountManager mAm;

		LocalAm(Context context, Looper looper) {
			mAm = new QihooAccountManager(context, this, looper);
		}

		@Override
		public void onServiceConnected() {

			mDone = true;
			mSuccess = true;

		}

		@Override
		public void onServiceDisconnected() {

			mDone = true;
			mSuccess = false;

		}

		@Override
		public void onServiceError(int errorNo) {

			mDone = true;
			mSuccess = false;

		}

		public boolean isConnected() {
			return mSuccess;
		}

		/**
		 * Marks the entry as finished and failed, so any thread still holding a reference sees
		 * isConnected false.
		 */
		public void disConnect() {
			mSuccess = false;
			mDone = true;
		}

		public boolean isDone() {
			return mDone;
		}

		QihooAccountManager getAm() {
			return mAm;
		}
	}

	// 连接服务
	private volatile LocalAm localAm = null;
	// 创建连接时的同步锁
	private AtomicInteger lock = new AtomicInteger();

	/**
	 * Builds the LocalAm on a new thread so the caller is not blocked. The null check under lock
	 * makes the call a no-op while an entry exists, and a constructor failure leaves localAm null
	 * so the next needsReconnect retries.
	 */
	private final void connect(final Context context) {

		Thread connectThread = new Thread(new Runnable() {
			@Override
			public void run() {

				synchronized (lock) {
					if (localAm == null) {
						try {
							localAm = new LocalAm(context,
									handlerThread.getLooper());
						} catch (Exception e) {
							localAm = null;
						}
					}
				}

			}
		});
		connectThread.start();
	}

	/**
	 * True only when there is no LocalAm or its callbacks finished without success; an entry still
	 * waiting for its first callback is left alone.
	 */
	private final boolean needsReconnect() {

		LocalAm am = localAm;
		if (am == null) {
			return true;
		}

		if (am.isDone() && !am.isConnected()) {
			return true;
		}

		return false;

	}

	/**
	 * Runs under the same lock as connect, so a connect thread cannot install an entry halfway
	 * through teardown.
	 */
	public final void disconnect() {

		synchronized (lock) {
			if ((localAm != null) && (localAm.getAm() != null)) {
				localAm.getAm().release();
				localAm.disConnect();
				localAm = null;
			}
		}

	}

	/**
	 * Drops the service connection before quitting the handler thread's looper, then clears the
	 * singleton so getInstance builds a new one.
	 */
	public final void release() {
		// 断开和服务连接
		disconnect();
		// 断开监听连接
		if (handlerThread != null) {
			handlerThread.getLooper().quit();
			handlerThread.quit();
			handlerThread = null;
		}

		if (instance != null) {
			instance = null;
		}
	}

	// ==========与服务交互==============================================
	public final QihooAccount[] getAccounts() {

		// 1.调用服务获取账号
		QihooAccount[] accounts = null;

		try {

			// Reads localAm into a local once so a concurrent disconnect cannot null it between
			// the check and the call.
			LocalAm am = localAm;
			if (am != null && am.isConnected()) {

				accounts = am.getAm().getAccounts();

			}
			// Reconnection happens after the call, so this call returns null and a later call can
			// use the new connection.
			if (needsReconnect()) {
				// 上报
				AccountReportUtils.reportSso(context, "getAccounts",
						new Report(null, "unconnected", "\u6b63\u5728\u5efa\u7acb\u8fde\u63a5\u6216\u8fde\u63a5\u5931\u8d25"));
				disconnect();
				connect(context);

			}
		} catch (Exception e) {
			
			// 其他异常, 释放服务
			disconnect();
			accounts = null;

		}

		return accounts;
	}

	public final boolean attachAccount(QihooAccount account) {

		try {

			boolean isSuccess = false;
			LocalAm am = localAm;
			// isSuccess becomes true once the manager call returns without throwing; no value from
			// the manager is used.
			if (am != null && am.isConnected()) {
				am.getAm().attachAccount(account);
				isSuccess = true;
			}

			if (needsReconnect()) {
				AccountReportUtils.reportSso(context, "attachAccount",
						new Report(null, "unconnected", "\u6b63\u5728\u5efa\u7acb\u8fde\u63a5\u6216\u8fde\u63a5\u5931\u8d25"));
				disconnect();
				connect(context);
			}
			return isSuccess;

		} catch (Exception e) {
			disconnect();
		}

		return false;

	}

	public final boolean detachAccount(QihooAccount account) {

		try {

			boolean isSuccess = false;
			LocalAm am = localAm;
			if (am != null && am.isConnected()) {
				am.getAm().detachAccount(account);
				isSuccess = true;
			}
			if (needsReconnect()) {
				AccountReportUtils.reportSso(context, "detachAccount",
						new Report(null, "unconnected", "\u6b63\u5728\u5efa\u7acb\u8fde\u63a5\u6216\u8fde\u63a5\u5931\u8d25"));
				disconnect();
				connect(context);
			}
			return isSuccess;
		} catch (Exception e) {

			disconnect();
		}

		return false;

	}

}
