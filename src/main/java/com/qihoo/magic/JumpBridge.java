/*
 * Opened from a home-screen shortcut, this activity reads the target component and user id from
 * its intent, checks the paid-account limit and asks the plugin manager to start that component.
 * While the manager is not connected, it retries every 100 ms. The IActivityCallback passed with
 * each start request shows a launching float window on a cold launch and times the start. It
 * dismisses the window as the target activity is created, resumed, draws its first frame or is
 * destroyed. When the target is still installing, a background thread waits on pendingPackage
 * until PackageAddedReceiver reports the package or 30 s pass, then starts it again.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.helper.Log;
import com.qihoo.magic.ui.LaunchingFloatwin;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.lanrovex.MSPluginManager;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.HashMap;

import unnamed.DrawableConverter;
import unnamed.DurationTracker;
import unnamed.HomeKeyWatcher;
import unnamed.PackageUtils;
import unnamed.StatReporter;
import unnamed.UserPluginHelper;

public class JumpBridge extends Activity{

	/**
	 * The binder callbacks and the install-wait thread post their window and finish work through
	 * this main-looper handler, so the float window and the activity are only touched on the UI
	 * thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shared by the callbacks, startPluginActivity and the home-key handlers. Each new show
	 * replaces it, and it stays null when showLaunchingFloatwin returns null, so every use checks
	 * it first.
	 */
	LaunchingFloatwin launchingWindow;

	private HomeKeyWatcher homeKeyWatcher;
	private PackageAddedReceiver packageReceiver;

	private IActivityCallback activityCallback = new IActivityCallback.Stub() {
		// Prefix for the DurationTracker key. onColdLaunch and onActivityCreate must build the
		// same key from the window's package name, for example launchTimeCounterTag- followed by
		// the package, or the stop finds no matching start.
		String launchTagPrefix = "launchTimeCounterTag-";
		
		@Override
		public void onColdLaunch(boolean nonplugin, final Intent intent, String pluginPkgName, String pluginName, boolean isTarget64) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only launches reported with nonplugin true show a window. A window that is
					// already showing is kept, so a second cold-launch report neither opens
					// another window nor restarts the timer.
					if(!nonplugin) return;
					if(null != launchingWindow && launchingWindow.isShowing() == true) {
						return;
					}
					launchingWindow = UserPluginHelper.showLaunchingFloatwin(JumpBridge.this, intent, 0);
					if(launchingWindow != null) {
						DurationTracker.start(launchTagPrefix + launchingWindow.getLaunchPackageName());
					}
				}
			});

		}

		@Override
		public void onLaunchActivity() {

		}

		@Override
		public void onApplicationCreate(String pluginPkgName, String pluginName) {

		}

		@Override
		public void onActivityCreate() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (launchingWindow != null) {
						// Stops the timer begun in onColdLaunch and reports the elapsed time, then
						// lets the window stay 1.5 s longer.
						int launchTime = DurationTracker.stop(launchTagPrefix + launchingWindow.getLaunchPackageName());
						StatReporter.reportPluginColdStart(launchingWindow.getLaunchPackageName(), launchTime);
						launchingWindow.dismissDelayed(1500);
					}
				}
			});
		}

		// Later lifecycle events dismiss the window with different delays: 1000 ms on resume, at
		// once on the first frame and 500 ms on destroy.
		@Override
		public void onActivityResume() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (launchingWindow != null) {
						launchingWindow.dismissDelayed(1000);
					}
				}
			});
		}

		@Override
		public boolean onActivityFirstFrame() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(launchingWindow != null) {
						launchingWindow.dismiss();
					}
				}
			});
			return true;
		}

		@Override
		public boolean onActivityDestroy() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (launchingWindow != null) {
						launchingWindow.dismissDelayed(500);
					}
				}
			});
			return true;
		}
	};
	/**
	 * A one-slot monitor: the waiting thread stores the awaited package name here and waits on the
	 * array itself. PackageAddedReceiver notifies under the same lock when that name arrives. A
	 * null slot means no thread is waiting.
	 */
	private String[] pendingPackage = new String[1];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			SharedPreferences globalSp = Pref.getDefaultSharedPreferences();
			// Records that a shortcut has been used at least once; this code only ever sets the
			// flag to true.
			boolean hasOpend = globalSp.getBoolean("shortcut_used", false);
			if (!hasOpend) {
				globalSp.edit().putBoolean("shortcut_used", true).apply();
			}

			initHomeKeyWatcher();

			Intent intent = getIntent();
			// Expected in the form package/class. A missing extra counts as a broken shortcut and
			// finishes with a toast, while a value that does not split into exactly two parts
			// finishes silently.
			String cn = intent.getStringExtra("com.dralerio.droidplugin.target.ComponentName");
			if(null == cn) {
				Log.w("JumpBridge", "App shortcut valid info");
				String hit = getString(R.string.dopen_shortcut_broken_hit);
				Toast.makeText(this, hit, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			String[] cnArr = cn.split("/");
			if(cnArr.length == 2) {
				ComponentName name = new ComponentName(cnArr[0], cnArr[1]);

				// Falls back to user 0 when the shortcut carries no USER_ID.
				int userID = intent.getIntExtra("USER_ID", 0);
				if (!canLaunchAccount(cnArr[0], userID)) {
					Toast.makeText(this, getString(R.string.need_buy_account), Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// When the manager is not bound yet, LaunchRetry polls it instead. The shortcut
				// launch is reported to StatReporter only on this direct path.
				if (LanroVex.pluginManager().isConnected()) {
					StatReporter.reportLaunchFromShortcut(name.getPackageName());
					launchComponent(name, userID);
				} else {
					mainHandler.postDelayed(new LaunchRetry(name, userID), 100);
				}
			}else{
				finish();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the account setting has been reloaded and the given package and
	 * group pair is an extra clone beyond the paid count. For each package the first cursor row is
	 * free, and every later row of any package takes one slot from a shared pool of
	 * pay_server_count, in cursor order. Example with a count of 1 and rows A/0, A/1, B/0, A/2:
	 * A/0 and B/0 are first entries, A/1 uses the slot, so only A/2 is refused.
	 */
	public static boolean canLaunchAccount(String packageName, int groupId) {
		boolean canLaunch = true;
		try {
			HashMap<String, Integer> appMap = new HashMap<>();
			boolean reloadMultipleSetting = Pref.getDefaultSharedPreferences().getBoolean("has_reload_account", false);
			// Until the setting has been reloaded, every launch is allowed.
			if (!reloadMultipleSetting) {
				return true;
			}

			int multipleCount = Pref.getDefaultSharedPreferences().getInt("pay_server_count", 0);
			Cursor c = UserPluginHelper.queryPluginCursor(DockerApplication.getAppContext());


			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				int freeTryCount = 0;
				while (!c.isAfterLast()) {

					// the first entry of a package is always allowed, further ones only up to the paid count
					boolean validAccount = true;
					String pkgName = c.getString(c.getColumnIndex("package_name"));
					int id = c.getInt(c.getColumnIndex("groupid"));
					String name = c.getString(c.getColumnIndex("mutiple_name"));
					Integer count = appMap.get(pkgName);
					if (count == null) {
						appMap.put(pkgName, 0);
					} else {
						if (freeTryCount < multipleCount) {
							freeTryCount++;
						} else {
							validAccount = false;
						}
					}

					if (!validAccount) {
						if (pkgName.equals(packageName) && id == groupId) {
							canLaunch = false;
						}
					}
					c.moveToNext();
				}
			}
			// The cursor is closed on the normal path; an exception caught below returns whatever
			// canLaunch held at that point.
			if (c != null && !c.isClosed()) {
				c.close();
			}
			return canLaunch;
		} catch (Exception e) {
			e.printStackTrace();
			return canLaunch;
		}
	}

	private void launchComponent(ComponentName name, int userID) {
		// For this one hard-coded package, when it is a 64-bit app, a dialog replaces the launch
		// and the activity stays open.
		if("com.tencent.mm".equals(name.getPackageName()) && PackageUtils.is64BitApp(this, name.getPackageName())) {
			PackageUtils.show64BitDialog(JumpBridge.this, name.getPackageName(), true);
			return;
		}

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(name);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle data = new Bundle();
		data.putBoolean("app_start", true);
		startPluginActivity(launchIntent, data, userID);
	}

	private void startPluginActivity(@NonNull final Intent launchIntent, final Bundle data, final int userID) {
		// The result code picks the branch. 1 means an update is in progress, 2 and -3 lead to an
		// install-state check, and -1 and -2 end the launch with a report. Any other code, 0
		// included, changes nothing here and leaves the activity to the callbacks.
		int startResult = LanroVex.pluginManager().startMainActivityByService(launchIntent, null, -1, data,
				activityCallback, userID);
		if (startResult == 1) {				//状态更新中
			String hit = getString(R.string.dopen_upgrading_hit);
			Toast.makeText(this, hit, Toast.LENGTH_LONG).show();
			DrawableConverter.removeFloatwin(JumpBridge.this, launchingWindow);
			finish();
		} else if(startResult == 2) {
			// Install state 1 shows the window and waits for the install to finish. State 2 tries
			// the start once more and finishes unless that returns 0. Any other state does
			// nothing.
			int installState = UserPluginHelper.getInstallState(this, userID, launchIntent.getComponent().getPackageName());
			if (installState == 1) {//安装中
				launchingWindow = UserPluginHelper.showLaunchingFloatwin(this, launchIntent, userID);
				waitForInstallAndStart(launchIntent, data, userID);
			} else if (installState == 2){//安装成功
				startResult = LanroVex.pluginManager().startMainActivityByService(launchIntent,null, -1, data, activityCallback, userID);
				if ( startResult != 0) {
					finish();
				}
			}
		} else if (startResult == -3) {
			// This branch uses checkInstallState rather than getInstallState. While the package is
			// installing, it first asks the plugin manager to install it from the system's copy,
			// then waits. An unknown state ends with an error toast.
			int installState = UserPluginHelper.checkInstallState(this, userID, launchIntent.getComponent().getPackageName());
			if (installState == 1) {//安装中
				try {
					PackageInfo pi = getPackageManager().getPackageInfo(launchIntent.getComponent().getPackageName(), 0);
					if (pi != null) {
						LanroVex.pluginManager().installPackageFromSys(pi, userID, null);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				launchingWindow = UserPluginHelper.showLaunchingFloatwin(this, launchIntent, userID);
				waitForInstallAndStart(launchIntent, data, userID);
			} else if (installState == 2){//安装成功
				startResult = LanroVex.pluginManager().startMainActivityByService(launchIntent, null, -1, data, activityCallback, userID);
				if ( startResult != 0) {
					finish();
				}
			} else {
				String hit = getString(R.string.dopen_launch_error_hit);
				Toast.makeText(this, hit, Toast.LENGTH_LONG).show();
				DrawableConverter.removeFloatwin(JumpBridge.this, launchingWindow);
				finish();
			}
		} else if (startResult == -1) {
			String hit = String.format(getString(R.string.dopen_start_activity_fail_hit), -2);
			Toast.makeText(this, hit, Toast.LENGTH_LONG).show();
			StatReporter.reportMainActivityException(launchIntent.getComponent().getPackageName()+":-2");
			DrawableConverter.removeFloatwin(JumpBridge.this, launchingWindow);
			finish();
		} else if(startResult == -2) { //未知错误
			Log.e("JumpBridge", "launch activity occur unknow error!");
			StatReporter.reportMainActivityException(launchIntent.getComponent().getPackageName()+":-1");
			finish();
		}
	}

	private void waitForInstallAndStart(final Intent launchIntent, final Bundle data, final int userID) {
		// The receiver is registered before the thread starts and stays registered until onDestroy
		// unregisters it.
		packageReceiver = new PackageAddedReceiver();
		packageReceiver.register(this);
		new Thread() {
			@Override
			public void run() {
				// The lock is held from the state check through setting pendingPackage and
				// entering wait, so the receiver cannot notify in between; wait then releases the
				// lock. After a notify or the 30 s timeout, the start is tried whether or not the
				// install finished. Any nonzero result finishes the activity on the main thread.
				synchronized (pendingPackage) {
					int startResult;
					int installState = UserPluginHelper.getInstallState(JumpBridge.this, userID, launchIntent.getComponent().getPackageName());
					if (installState == 2) {
						startResult = LanroVex.pluginManager().startMainActivityByService(launchIntent,null, -1, data, activityCallback, userID);
					} else {
						try {
							pendingPackage[0] = launchIntent.getComponent().getPackageName();
							pendingPackage.wait(30000);	//wait for 30s
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pendingPackage[0] = null;
						startResult = LanroVex.pluginManager().startMainActivityByService(launchIntent,null, -1, data, activityCallback, userID);
					}
					if (startResult != 0){
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
				}
			}
		}.start();
	}


	@Override
	protected void onDestroy() {
		homeKeyWatcher.stopListening();
		// The receiver exists only after waitForInstallAndStart has run.
		if(packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}
		super.onDestroy();
	}

	private void initHomeKeyWatcher() {
		homeKeyWatcher = new HomeKeyWatcher(this, new HomeKeyWatcher.HomeKeyCallback() {
			@Override
			public void onHomeKey() {
				// Both Home and Recents remove the launching window.
				DrawableConverter.removeFloatwin(JumpBridge.this, launchingWindow);
			}

			@Override
			public void onRecentAppsKey() {
				DrawableConverter.removeFloatwin(JumpBridge.this, launchingWindow);
			}
		});
		homeKeyWatcher.startListening();
	}

	class PackageAddedReceiver extends BroadcastReceiver {

		private PackageAddedReceiver() {}

		void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(MSPluginManager.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			// From Android 13 (TIRAMISU), a receiver registered at runtime must declare its export
			// state. This one is not exported, so broadcasts from other apps do not reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(MSPluginManager.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				try {
					// The package name travels in the "package:" data URI, which the filter
					// requires. The match ignores case.
					String packageName = intent.getData().getSchemeSpecificPart();
					synchronized (pendingPackage) {
						if(pendingPackage[0] != null && pendingPackage[0].equalsIgnoreCase(packageName)) {
							pendingPackage.notifyAll();		//notify thread
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Re-posts itself every 100 ms while the plugin manager is disconnected. The first check runs
	 * 100 ms after onCreate, and the eleventh failed check, about 1.1 s in, finishes the activity.
	 * Each instance keeps its own retry count.
	 */
	public class LaunchRetry implements Runnable {
		private final ComponentName component;
		private int retryCount = 0;
		private int userId;

		LaunchRetry(ComponentName cn, int userID) {
			component = cn;
			userId = userID;
		}

		@Override
		public void run() {
			if (LanroVex.pluginManager().isConnected()) {
				launchComponent(component, userId);
			} else {
				retryLaunch();
			}
		}

		private void retryLaunch() {
			retryCount++;
			if (retryCount <= 10) {
				mainHandler.postDelayed(this, 100);
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}
	}

}
