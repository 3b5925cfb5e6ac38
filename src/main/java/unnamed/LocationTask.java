/*
 * Runs one or repeated position lookups and delivers each result or error code to a
 * LocationCallback. start posts run on the engine's handler; each run collects a radio scan, tries
 * in turn a cached fix, an offline database, the network locator and a CDMA cell position, and
 * passes the outcome through handleLocation to notifyLocation. In continuous mode a GpsTask feeds
 * fixes into onGpsLocation, and while such a fix is under 15 seconds old run stops delivering its
 * own results. scheduleNext reposts run with a delay chosen from GPS freshness, stillness, power
 * mode and the last error.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.InnLooperThread;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final class LocationTask implements Runnable {
    /**
     * Scan used by the last lookup; null until the first usable scan, and also the freshness
     * reference for offline database updates.
     */
    private ScanSnapshot lastScan;
    private long lastGpsTime;
    /**
     * Last location actually delivered, the reference for the minimum-distance filter.
     */
    private QHLocation lastLocation;
    LocationCallback host;
    QHLocationClientOption option;
    /**
     * True by default, so a task runs once and stops unless the caller sets this to false before
     * start.
     */
    boolean onceLocation = true;
    private LocationEngine manager;
    private GpsTask gpsTask;
    private Looper looper;
    private Handler handler;
    /**
     * Last failure code, sent through onErrorCode when a run ends without a location; 0 after a
     * successful network, offline-wifi or CDMA lookup.
     */
    private int errorCode;

    LocationTask(LocationCallback host, QHLocationClientOption option, LocationEngine manager,
                 Looper looper) {
        this.host = host;
        this.option = option;
        this.manager = manager;
        // Falls back to the engine thread's looper; if that is also null, handler stays null and
        // notifyLocation calls the host directly on the calling thread.
        if (looper == null) {
            looper = manager.thread.getLooper();
        }
        if (looper != null) {
            handler = new Handler(looper);
        }
        this.looper = looper;
        if (Logger.debugEnabled) {
            Logger.debug("" + option);
        }
    }

    private boolean isLowPowerMode() {
        return option.getLocationMode() != QHLocationClientOption.LocationMode.Hight_Accuracy;
    }

    public final void start() {
        // GPS is only started for continuous tasks; a one-shot task relies on radio lookups alone.
        if (!onceLocation && option.isOpenGps()) {
            gpsTask = new GpsTask(this, looper, manager);
            gpsTask.start();
        }
        try {
            Handler h = manager.getHandler();
            h.post(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Logger.debugEnabled) {
            Logger.debug("LocationTask start, onceLocationMode=" + onceLocation);
        }
    }


    public final void stop() {
        // A run already posted still executes but returns at its canceled check, and scheduleNext
        // stops reposting.
        canceled = true;
        if (gpsTask != null) {
            gpsTask.stop();
            gpsTask = null;
        }
        Logger.debug("LocationTask close");
    }

    /**
     * Example: after 11 consecutive stationary fixes a low-power task counts as static, while high
     * accuracy needs 36.
     */
    private boolean isStaticEnough() {
        if (isLowPowerMode()) {
            return staticCount > 10;
        } else {
            return staticCount > 35;
        }
    }



    /**
     * Example: GPS not fresh, not static, option interval 1000 ms gives 3000 ms; with option
     * interval 60000 ms and a static device, 20000 ms is picked first and then raised to 60000 ms.
     */
    private void scheduleNext() {
        long interval = 3000;
        if (onceLocation) {
            return;
        }
        if (canceled) {
            Logger.debug("locaiton task canceled");
        } else {
            if (isGpsFresh()) {
                if (isStaticEnough()) {
                    interval = 20000;
                } else {
                    if (isLowPowerMode()) {
                        interval = 20000;
                    } else {
                        interval = 10000;
                    }
                }
            } else {
                if (isStaticEnough()) {
                    interval = 20000;
                } else {
                    interval = option.getInterval();
                    if (interval < 3000) {
                        interval = 3000;
                    }
                    // Error 30001 equals the locator's response-error code, so after such a reply
                    // retries back off to 20 seconds.
                    if (errorCode == CODE_NEED_ONLINE) {
                        interval = 20000;
                    }
                }
            }
            // The option interval is a floor for every branch, so the fixed backoffs never shorten
            // the caller's requested period.
            if (interval < option.getInterval()) {
                interval = option.getInterval();
            }
            if (Logger.debugEnabled) {
                Logger.debug("schedule interval:" + interval);
            }
            try {
                Handler h = manager.getHandler();
                h.postDelayed(this, interval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void run() {
        try {
            boolean bGpsFresh;
            QHLocation location = null;
            if (canceled) {
                Logger.debug("locaiton task canceled");
                return;
            }
            Logger.debug("run locaiton task");
            try {
                final ScanSnapshot scanResult = new ScanSnapshot();
                // Read before lastScan is replaced below.
                final boolean isFirstLaunch = lastScan == null;

                manager.scanner.collect(scanResult, isFirstLaunch, true, false);

                // An empty scan gives code 40000 without any lookup.
                if (!scanResult.hasData()) {
                    errorCode = 40000;
                    location = null;
                } else {
                    // When the previous run failed with 30001 and the new scan is at least 99
                    // percent alike, the lookup is skipped and the same code is delivered again.
                    boolean ignoreScan = errorCode == CODE_NEED_ONLINE && lastScan != null
                            && scanResult.isSimilar(lastScan, 0.99f, 0.99f);
                    if (ignoreScan) {
                        location = null;
                    } else {
                        lastScan = scanResult;
                        ScanSnapshot wifiFp = manager.getCachedScan();
                        QHLocation cacheLocation = manager.getCachedLocation();
                        boolean needCheckByCache = wifiFp != null && cacheLocation != null;
                        if (needCheckByCache) {
                            // Reuses the engine's cached fix when the new scan matches its cached
                            // scan: threshold 0.78 in high accuracy, 0.33 in low power.
                            float similarity = 0.78f;
                            if (isLowPowerMode()) {
                                similarity = 0.33f;
                            }
                            boolean isWifiNoChanged = scanResult.isSimilar(wifiFp, similarity,
                                    similarity);
                            if (isWifiNoChanged) {
                                long maxAge;
                                // Cached fixes of type 6 or 7 expire after 60 seconds, all others
                                // after 24 hours (86400000 ms).
                                if (cacheLocation.getLocType() == 6
                                        || cacheLocation.getLocType() == 7) {
                                    maxAge = 60000;
                                } else {
                                    maxAge = 86400000;
                                }
                                long age = LocationUtil.getAge(cacheLocation);
                                if (age < maxAge) {
                                    Logger.debug("wifi no changed");
                                    // Refreshes the shared cached instance itself and delivers it
                                    // again; handleLocation then sees distance 0 if it was also
                                    // the last delivery.
                                    cacheLocation.updateTime();
                                    location = cacheLocation;
                                }
                            }
                        }
                        if (location == null) {
                            // With offline lookups enabled, a cell-only scan tries the offline
                            // database before the network.
                            if (option.isOfflineLocationEnable() && scanResult.isCellOnly()) {
                                location = locateOffline(scanResult);
                                if (location != null) {
                                    Logger.debug("offlineLocation cell");
                                }
                            }
                            if (location == null) {
                                if (manager.scanner.isNetworkAvailable()) {
                                    HttpUtil2.timeoutMs = option.getTimeout();
                                    NetworkLocator netLocator = new NetworkLocator();
                                    location = netLocator.locate(scanResult,
                                            option.getNeedAddress());
                                    if (location == null) {
                                        // Keeps the locator's own code, such as 20400 for no reply
                                        // or 30001 for a rejected response.
                                        errorCode = netLocator.resultCode;
                                    } else {
                                        errorCode = 0;
                                    }
                                } else {
                                    errorCode = 20000;
                                }

                                // Scans with wifi entries try the offline database only after the
                                // network has failed.
                                if (location == null && option.isOfflineLocationEnable()
                                        && !scanResult.isCellOnly()) {
                                    location = locateOffline(scanResult);
                                    if (location != null) {
                                        Logger.debug("offlineLocation wifi");
                                        errorCode = 0;
                                    }
                                }

                                if (location == null && scanResult.cdmaCell != null
                                        && scanResult.cdmaCell.isValid()) {
                                    location = locateByCdma(scanResult);
                                    if (location != null) {
                                        Logger.debug("cdma location");
                                        errorCode = 0;
                                    }
                                }
                            }
                            if (location != null) {
                                // Only fresh lookups are stored; a reused cached fix skips this
                                // block.
                                manager.saveLocation(location, scanResult);
                                if (location.hasAddress()) {
                                    LocationEngine.lastAddressLocation = location;
                                }
                            }
                        }
                    }
                }

                bGpsFresh = isGpsFresh();
                // While GPS is fresh, network results are still cached above but not delivered,
                // leaving GpsTask fixes to reach the host.
                if (!bGpsFresh) {
                    handleLocation(location);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleLocation(null);
            } finally {
                // Runs after success and failure alike, so a one-shot task always stops and a
                // continuous one reschedules unless canceled.
                if (onceLocation) {
                    stop();
                } else {
                    scheduleNext();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            stop();
        }
    }

    /**
     * True only with a running GpsTask, GPS enabled, and a fix accepted less than 15 seconds ago.
     */
    private boolean isGpsFresh() {
        if (gpsTask != null) {
            long now = SystemClock.elapsedRealtime();
            if (option.isOpenGps() && now - lastGpsTime < 15000) {
                return true;
            }
        }
        return false;
    }

    private static QHLocation locateByCdma(ScanSnapshot scan) {
        if (scan.cdmaCell != null) {
            try {
                double[] point = scan.cdmaCell.getLatLng();
                if (point != null && point.length > 1) {
                    double lat = point[0];
                    double lng = point[1];
                    // A coordinate of exactly 0 on either axis is treated as no position.
                    if (lat != 0 && lng != 0) {
                        QHLocation location = new QHLocation("network");
                        location.setLatitude(lat);
                        location.setLongitude(lng);
                        // Type 7 marks CDMA positions; the cache check gives them a 60-second
                        // lifetime and handleLocation never stores them offline.
                        location.setLocType(7);
                        location.updateTime();
                        return location;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static List<String> toBssids(List<WifiEntry> wifiInfos) {
        List<String> bssids = new ArrayList<String>();
        for (WifiEntry wifi : wifiInfos) {
            bssids.add(wifi.getBssid());
        }
        return bssids;
    }

    private boolean isInChina(Location wgs84Point) {
        int mcc = manager.scanner.getMcc();
        // Without a country code, fall back to a bounding box around China
        if (mcc == 0) {
            double latitude = wgs84Point.getLatitude();
            double longitude = wgs84Point.getLongitude();
            return !(longitude < 72.004) && !(longitude > 137.8347)
                    && !(latitude < 0.8293) && !(latitude > 55.8271);
        }
        // With a known country code only 460 counts, wherever the point lies.
        return mcc == 460;
    }

    private boolean canceled = false;
    /**
     * Count of consecutive valid fixes that stayed within 20 meters of the oldest entry in
     * recentLocations, whether or not they were delivered.
     */
    private int staticCount = 0;
    private LinkedList<QHLocation> recentLocations = new LinkedList<QHLocation>();
    private final static int CODE_NEED_ONLINE = 30001;

    /**
     * Returns null when the database has no match; a result without a coordinate type is labeled
     * GCJ02 inside China and WGS84 elsewhere.
     */
    private QHLocation locateOffline(ScanSnapshot scanResult) {
        QHLocation location = null;
        List<String> bssid2 = toBssids(scanResult.wifiList);
        List<String> bssid5 = toBssids(scanResult.wifiList5g);
        QHLocation offlineResult = new QHLocation("network");
        boolean success = manager.offlineDb.locate(bssid2, bssid5, offlineResult,
                option.getNeedAddress());
        if (success) {
            location = offlineResult;
            location.updateTime();
            if (location.getCoordType() == null || location.getCoordType().length() <= 0) {
                if (isInChina(location)) {
                    location.setCoordType("GCJ02");
                } else {
                    location.setCoordType("WGS84");
                }
            }
        }
        return location;
    }

    /**
     * A null fix or NaN coordinates (code 40009) become an error callback; otherwise the fix is
     * completed, filtered, may update the offline database, and feeds the stillness count.
     */
    private void handleLocation(QHLocation location) {
        try {
            if (location == null) {
                notifyLocation(null);
            } else if (Double.isNaN(location.getLatitude())
                    || Double.isNaN(location.getLongitude())) {
                errorCode = 40009;
                notifyLocation(null);
            } else {
                // Borrows the address of the last addressed fix when this one lies within 500
                // meters of it.
                if (option.getNeedAddress() && !location.hasAddress()
                        && LocationEngine.lastAddressLocation != null
                        && LocationEngine.lastAddressLocation.distanceTo(location) < 500) {
                    location.setAddress(LocationEngine.lastAddressLocation.getAddress());
                }
                manager.updateLocation(location);
                // With no previous delivery the distance is Integer.MAX_VALUE, so the first fix
                // passes the minimum-distance check.
                double distance = Integer.MAX_VALUE;
                if (lastLocation != null) {
                    distance = location == lastLocation ? 0 : location.distanceTo(lastLocation);
                    if (Logger.debugEnabled) {
                        Logger.debug("distance to last location:" + distance);
                    }
                }
                // GPS fixes bypass the filter; others closer than minDistance to the last delivery
                // are dropped without any callback.
                if (location.isGpsFix() || distance >= option.getMinDistance()) {
                    lastLocation = location;
                    notifyLocation(location);
                } else {
                    if (Logger.debugEnabled) {
                        Logger.debug("discard notify location: distance="
                                + distance + ", minDistance="
                                + option.getMinDistance());
                    }
                }
                // Stores this fix against the last scan's BSSIDs only if it moved over 20 m, is
                // not type 6 or 7, offline is enabled, the scan is at most 7 seconds old, and it
                // is not a WGS84 point inside China.
                if (distance > 20 && location.getLocType() != 6
                        && location.getLocType() != 7
                        && option.isOfflineLocationEnable() && lastScan != null && SystemClock.elapsedRealtime() - lastScan.timestamp <= 7000
                        && (!isInChina(location) || !"WGS84".equals(location.getCoordType()))) {
                    List<String> bssids = toBssids(lastScan.wifiList);
                    List<String> bssids5 = toBssids(lastScan.wifiList5g);
                    if (Logger.debugEnabled) {
                        Logger.debug("update offlineLocaiton");
                    }
                    manager.offlineDb.update(bssids, bssids5, location);
                }

                // Example: window [A, B, C] and a new fix 15 m from A increments staticCount; 25 m
                // from A resets it to 0. The first fix after start always resets.
                boolean staticEnough = true;
                if (recentLocations.isEmpty()) {
                    staticEnough = false;
                } else {
                    QHLocation lastLoc = recentLocations.getFirst();
                    if (location != lastLoc && location.distanceTo(lastLoc) > 20) {
                        staticEnough = false;
                    }
                }
                // Trims to 4 before adding, so the window never exceeds 5 entries.
                if (recentLocations.size() >= 5) {
                    recentLocations.removeFirst();
                }
                recentLocations.addLast(location);
                if (staticEnough) {
                    staticCount++;
                    if (Logger.debugEnabled) {
                        Logger.debug("staticCount=" + staticCount);
                    }
                } else {
                    staticCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyLocation(final QHLocation result) {
        try {
            if (canceled) {
                return;
            }
            if (Logger.debugEnabled) {
                Logger.debug("notifyReceivedLocation: " + result);
            }
            if (handler != null) {
                // The runnable reads errorCode when it runs, not when posted, so the host sees any
                // change made in between.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            if (result != null) {
                                host.onLocationReceived(result);
                            } else {
                                host.onErrorCode(errorCode);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                if (result != null) {
                    host.onLocationReceived(result);
                } else {
                    host.onErrorCode(errorCode);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inside China the fix is converted to GCJ02; if that fails and WGS84 is not allowed, the fix
     * is dropped and lastGpsTime is left unchanged.
     */
    final void onGpsLocation(Location location, int winfoValidCount) {
        QHLocation gpsLoc = new QHLocation(location.getProvider());
        gpsLoc.set(location);
        gpsLoc.setCoordType("WGS84");
        if (isInChina(location)) {
            if (!InnLooperThread.wgs84ToGcj02(gpsLoc)
                    && !option.isAllowWgs84()) {
                gpsLoc = null;
            }
        }
        if (gpsLoc != null) {
            // Marks GPS fresh for the next 15 seconds, which suppresses delivery from run.
            lastGpsTime = SystemClock.elapsedRealtime();
            gpsLoc.setSource(winfoValidCount);
            gpsLoc.setLocType(1);
            handleLocation(gpsLoc);
        }
    }
}
