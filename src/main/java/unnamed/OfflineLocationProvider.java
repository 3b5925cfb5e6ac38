/*
 * Connects the hotspot store to callers, with one DAO shared by the estimator and the updater.
 * shouldUseLocation opens the database lazily and fills loc from stored hotspots, marking it with
 * type 6 on success. reportLocation feeds fixes into the store inside one transaction. After stop,
 * the store reference is gone and both calls return early. The methods are synchronized, so they
 * never run at the same time on one instance.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

public class OfflineLocationProvider extends LocationHelper {
	private Context context;
	private HotspotApDao apStore;
	private LocationEstimator estimator;
	private HotspotApUpdater updater;
	/**
	 * Static, so the 25 s throttle is shared by all instances.
	 */
	private static long lastUpdateTime = 0;
	public OfflineLocationProvider(Context context) {
		this.context = context;
		updater = new HotspotApUpdater();
		estimator = new LocationEstimator();
		apStore = new HotspotApDao();
		updater.store = apStore;
		estimator.store = apStore;
	}
	@Override
	public synchronized void stop() {
		if (apStore != null) {
			apStore.close();
			apStore = null;
		}
	}
	@Override
	public synchronized boolean shouldUseLocation(List<String> wifi, List<String> offlineWifi, QHLocation loc, boolean localAddress) {
		if (apStore == null) return false;
		try {
			apStore.open(context);
			boolean result = estimator.estimate(wifi, offlineWifi, loc, localAddress);
			if (result) {
				loc.setLocType(6);
			}
			return result;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Closing on failure makes the next call reopen the database and rerun the version
			// check.
			apStore.close();
		}
		return false;
	}
	@Override
	public synchronized void reportLocation(List<String> wifi, List<String> offlineWifi,	QHLocation loc) {
		if (apStore == null) return;
		if (loc == null) return;
		long curtime = SystemClock.elapsedRealtime();
		// Fixes arriving within 25000 ms of the last accepted one are dropped; elapsedRealtime is
		// unaffected by wall-clock changes.
		if (curtime - lastUpdateTime < 25000) return;
		// Recorded before the update, so a failed update still starts a new 25 s window.
		lastUpdateTime = curtime;
		try {
			apStore.open(context);
			apStore.db.beginTransaction();
			updater.updateFromScan(wifi, offlineWifi, loc);
			// Must precede endTransaction, or the changes are rolled back.
			apStore.db.setTransactionSuccessful();
			apStore.db.endTransaction();
		}
		catch (Exception e) {
			e.printStackTrace();
			try {
				apStore.db.endTransaction();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			apStore.close();
		}
	}
}
