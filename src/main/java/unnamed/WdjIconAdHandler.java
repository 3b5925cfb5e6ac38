/*
 * Fetches an app-install ad from a remote HTTP API, shows it as an icon, and handles
 * click-to-download and install reporting. requestAd refreshes device parameters and a time-based
 * MD5 token, then on a background task fetches an ad list, picks the highest-priced entry and
 * fetches that package's details, storing an acceptable result in adInfo and passing it to the
 * callback. showAd launches the app if it is installed, or else enqueues a DownloadManager
 * download and registers a PACKAGE_ADDED receiver. When that package installs, the receiver sends
 * an install report and unregisters. showAd and the receiver read adInfo and the refreshed
 * parameters, so they rely on a completed load.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo360.newssdk.utils.IPUtil;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WdjIconAdHandler implements WdjAdContract.WdjAdHandler {
    /**
     * Set only in requestAppDetail; each accepted item overwrites the one before.
     */
    private WdjAdContract.WdjAdItem adInfo;
    private long lastClickTime;
    /**
     * The apiToken is the MD5 of a constant string plus this timestamp, so both are refreshed
     * together in refreshDeviceParams and reused by all three request URLs.
     */
    private String timestamp;
    private String apiToken;
    private String ip;
    private String imei;
    private String macAddress;
    private String phoneModel;
    private String sdkLevel;
    /**
     * Keeps repeated clicks from registering the receiver more than once.
     */
    private boolean installReceiverRegistered;
    private BroadcastReceiver packageInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The package name is taken from the scheme-specific part of the intent's "package:"
            // data URI.
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                String packageName = intent.getData().getSchemeSpecificPart();
                if (!TextUtils.isEmpty(adInfo.packageName)) {
                    // Only an install of the advertised package triggers the report; other
                    // installs are ignored and the receiver stays registered.
                    if (packageName.equals(adInfo.packageName)) {
                        Log.d("WDJ_AD_INSTALL_PACKAGE", "installed_package=" + packageName + ",package=" + adInfo.packageName);
                        reportInstall();
                    }
                }
            }
        }
    };

    @Override
    public void requestAd(MSSource source, Object first, Object second, WdjAdContract.WdjLoadCallback callback) {
        if (source == MSSource.WDJ_ICON) {
            // Parameters are refreshed before the null checks; if either input is null the
            // callback is never called, and otherwise their values are not used.
            refreshDeviceParams();
            if (first != null) {
                if (second != null) {
                    requestAdList(callback);
                }
            }
        }
    }

    private void registerInstallReceiver() {
        if (this.packageInstallReceiver != null && !this.installReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addDataScheme("package");
            DockerApplication.getAppContext().registerReceiver(this.packageInstallReceiver, filter);
            this.installReceiverRegistered = true;
        }
    }

    private void unregisterInstallReceiver() {
        DockerApplication.getAppContext().unregisterReceiver(this.packageInstallReceiver);
        this.installReceiverRegistered = false;
    }

    private void refreshDeviceParams() {
        // A new timestamp also yields a new token, so a token is tied to the load that created it.
        this.timestamp = String.valueOf(System.currentTimeMillis());
        this.apiToken = Md5Util.md5("YOUR_API_SECRET" + this.timestamp);
        this.ip = IPUtil.getIp();
        this.imei = SystemUtil.getImei(DockerApplication.getAppContext());
        this.macAddress = SystemUtil.getMacAddress(DockerApplication.getAppContext());
        this.phoneModel = Build.MODEL;
        this.sdkLevel = String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public void showAd(MSSource source, WdjAdContract.WdjAdItem item) {
        // Acts only with a non-empty download URL on the item, a tap more than 500 ms after the
        // last accepted one, and a package name on the stored adInfo, not on the item.
        if (!TextUtils.isEmpty(item.downloadUrl)) {
            if (!isThrottled()) {
                if (!TextUtils.isEmpty(this.adInfo.packageName)) {
                    if (isPackageInstalled(this.adInfo.packageName)) {
                        Intent launchIntent = DockerApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(this.adInfo.packageName);
                        DockerApplication.getAppContext().startActivity(launchIntent);
                    } else {
                        startDownload(DockerApplication.getAppContext(), item.downloadUrl);
                        // Registered after the download is enqueued so a later install of the
                        // package triggers reportInstall.
                        registerInstallReceiver();
                    }
                }
            }
        }
    }

    @Override
    public void reportAd(MSSource source, WdjAdContract.WdjAdItem item) {
        StatReporter.reportEventForPackage("wdj_icon_sp_display");
    }

    private void requestAdList(final WdjAdContract.WdjLoadCallback callback) {
        // Asks for up to 10 ads from index 0; only the phone model is URI-encoded, and the other
        // values are appended as they are.
        String url = "http://api.wandoujia.com/v1/adsCpc?id=YOUR_APP_ID" + "&timestamp=" + this.timestamp + "&apiToken=" + this.apiToken + "&adstype=all&ip=" + this.ip + "&phone_imei=" + this.imei + "&mac_address=" + this.macAddress + "&phone_Model=" + Uri.encode(this.phoneModel) + "&api_level=" + this.sdkLevel + "&startNum=0&count=10";
        // The network work runs off the caller's thread, and the detail request runs on this same
        // background task.
        TaskExecutor.executeAsync(new Runnable() {
            @Override
            public void run() {
                HttpClient client = HttpClientFactory.createClient(HttpUtils.getProxyHost(DockerApplication.getAppContext()));
                ByteArrayOutputStream stream = new ByteArrayOutputStream(2048);
                int result = HttpClientFactory.execute(client, url, stream, 0L, null, 524288L, 0L);
                // True once requestAppDetail takes over the callback; otherwise onFailed is called
                // once below.
                boolean requested = false;
                if (result >= 0) {
                    try {
                        String data = new String(stream.toByteArray(), "UTF-8");
                        Log.d("WDJ_AD_LIST_REQUEST", "result=" + result + ",url=" + url + ",data=" + data);
                        if (!TextUtils.isEmpty(data)) {
                            // The body must be a top-level JSON array; anything else throws
                            // JSONException and ends in onFailed.
                            JSONArray array = new JSONArray(data);
                            JSONArray sortedArray = sortByPrice(array);
                            if (sortedArray != null) {
                                if (sortedArray.length() > 0) {
                                    // the last entry after sorting has the highest price
                                    JSONObject lastItem = sortedArray.getJSONObject(sortedArray.length() - 1);
                                    String packageName = lastItem.optString("packageName");
                                    Log.d("WDJ_AD_LIST_INFO", "array=" + array + ",sortedArray=" + sortedArray + ",packageName=" + packageName);
                                    // An empty package name on the top entry ends in onFailed.
                                    if (!TextUtils.isEmpty(packageName)) {
                                        requested = true;
                                        requestAppDetail(packageName, callback);
                                    }
                                }
                            }
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Covers a negative result, an empty body, a parse error, an empty array and a
                // missing package name.
                if (!requested) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Entries that are not JSON objects are skipped, and the rest are sorted ascending by price,
     * where a missing or non-numeric price counts as negative infinity. Example: prices 1.5,
     * missing and 3.0 sort to missing, 1.5, 3.0, so the 3.0 entry is chosen; the sort is stable,
     * so with equal top prices the last one in API order wins.
     */
    private JSONArray sortByPrice(JSONArray array) {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return comparePrice((JSONObject) first, (JSONObject) second);
            }

            public int comparePrice(JSONObject first, JSONObject second) {
                double firstPrice = first.optDouble("price", Double.NEGATIVE_INFINITY);
                double secondPrice = second.optDouble("price", Double.NEGATIVE_INFINITY);
                return Double.compare(firstPrice, secondPrice);
            }
        });
        return new JSONArray(list);
    }

    /**
     * Runs synchronously on the caller's thread, here the background task, and reports the
     * data-request stat after the HTTP call whatever its result.
     */
    private void requestAppDetail(String packageName, final WdjAdContract.WdjLoadCallback callback) {
        String url = "http://api.wandoujia.com/v1/adsApp?id=YOUR_APP_ID" + "&timestamp=" + this.timestamp + "&apiToken=" + this.apiToken + "&packageNames=" + Uri.encode(packageName) + "&ip=" + this.ip + "&phone_imei=" + this.imei + "&mac_address=" + this.macAddress + "&phone_Model=" + Uri.encode(this.phoneModel) + "&api_level=" + this.sdkLevel + "&pos=open/YOUR_APP_ID/precise";
        HttpClient client = HttpClientFactory.createClient(HttpUtils.getProxyHost(DockerApplication.getAppContext()));
        ByteArrayOutputStream stream = new ByteArrayOutputStream(2048);
        int result = HttpClientFactory.execute(client, url, stream, 0L, null, 524288L, 0L);
        StatReporter.reportEventForPackage("wdj_icon_sp_data_request");
        if (result >= 0) {
            try {
                boolean loaded = false;
                String data = new String(stream.toByteArray(), "UTF-8");
                Log.d("WDJ_AD_DETAIL_REQUEST", "result=" + result + ",url=" + url + ",data=" + data);
                if (!TextUtils.isEmpty(data)) {
                    JSONArray array = new JSONArray(data);
                    // Every acceptable item overwrites adInfo and calls onLoaded, so the callback
                    // can receive onLoaded more than once; items with an empty title or for which
                    // NameFilter.isListed is true are skipped.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String title = item.optString("title");
                        if (!TextUtils.isEmpty(title) && !NameFilter.isListed(title)) {
                            // A missing "icons", "apks" or "downloadUrl" object throws, which
                            // leads to onFailed even if an earlier item already called onLoaded.
                            JSONObject icons = item.getJSONObject("icons");
                            JSONArray apks = item.getJSONArray("apks");
                            // Only the first APK's download URL and md5 are used.
                            JSONObject downloadUrlObject = apks.getJSONObject(0).getJSONObject("downloadUrl");
                            String downloadUrl = downloadUrlObject.optString("url");
                            String md5 = apks.getJSONObject(0).optString("md5");
                            CharSequence description = Html.fromHtml(item.optString("description"));
                            // The icon comes from the "px100" key, and the package name is the one
                            // requested rather than one read from the response.
                            this.adInfo = new WdjAdContract.WdjAdItem(icons.optString("px100"), title, description.toString(), packageName, downloadUrl, md5);
                            callback.onLoaded(this.adInfo);
                            loaded = true;
                            Log.d("WDJ_AD_APP_INFO", "icon=" + this.adInfo.icon + ",title=" + this.adInfo.title + ",description=" + this.adInfo.description + ",downloadUrl=" + this.adInfo.downloadUrl + ",md5=" + this.adInfo.md5);
                        }
                    }
                }
                if (!loaded) {
                    callback.onFailed();
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                callback.onFailed();
            }
        } else {
            // A negative HTTP result counts as failure.
            callback.onFailed();
        }
    }

    private void startDownload(Context context, String url) {
        DownloadManager.Request request;
        try {
            // The DownloadManager.Request constructor throws for a URI that is not HTTP or HTTPS;
            // then nothing is enqueued and no stat is sent, though showAd still registers the
            // receiver.
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        request.setTitle(this.adInfo.title);
        request.allowScanningByMediaScanner();
        // The value 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the notification stays visible
        // after the download finishes.
        request.setNotificationVisibility(1);
        // The file is named by the APK's md5 plus ".apk" in the app's external Downloads
        // directory.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, this.adInfo.md5 + ".apk");
        ((DownloadManager) context.getSystemService("download")).enqueue(request);
        // Sent only after the download is enqueued.
        StatReporter.reportEventForPackage("wdj_icon_sp_download");
    }

    /**
     * The same 500 ms guard as in the other icon handler, and rejected taps do not update
     * lastClickTime.
     */
    private boolean isThrottled() {
        long uptimeMillis = SystemClock.uptimeMillis();
        if (Math.abs(uptimeMillis - this.lastClickTime) < 500L) {
            return true;
        }
        this.lastClickTime = uptimeMillis;
        return false;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves the
     * info null and returns false.
     */
    private boolean isPackageInstalled(String packageName) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = DockerApplication.getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo != null;
    }

    private void reportInstall() {
        // The report goes out on a background task using the fields from the latest
        // refreshDeviceParams, while the receiver is unregistered right away on the caller's
        // thread.
        TaskExecutor.executeAsync(new Runnable() {
            @Override
            public void run() {
                // The URL is built when the task runs, so it reads adInfo at that moment.
                String url = "http://click.wandoujia.com/installreport?id=YOUR_APP_ID" + "&timestamp=" + timestamp + "&apiToken=" + apiToken + "&ip=" + ip + "&phone_imei=" + imei + "&mac_address=" + macAddress + "&package_name=" + Uri.encode(adInfo.packageName) + "&api_level=" + sdkLevel;
                HttpClient client = HttpClientFactory.createClient(HttpUtils.getProxyHost(DockerApplication.getAppContext()));
                ByteArrayOutputStream stream = new ByteArrayOutputStream(2048);
                int result = HttpClientFactory.execute(client, url, stream, 0L, null, 524288L, 0L);
                // A negative result is ignored and the report is not retried.
                if (result >= 0) {
                    Log.d("WDJ_AD_INSTALL_REPORT", "package_name=" + adInfo.packageName);
                }
            }
        });
        unregisterInstallReceiver();
    }
}
