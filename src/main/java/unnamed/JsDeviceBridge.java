/*
 * Exposes device and app details to JavaScript in a WebView, plus two launch actions and a small
 * stored counter, through methods marked @JavascriptInterface. Lists come back as JSON array
 * strings. Most failures are swallowed and give empty or default values. The counter and phone
 * number are read from the userInfo preferences opened once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dralerio.droidplugin.utils.PackageManagerWrapper;
import com.qihoo.magic.FeedbackActivity;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsDeviceBridge {

    Context context;
    /**
     * Upper bound that setDrawLotteryTime applies to the stored count.
     */
    private final int limit = 5;
    private SharedPreferences prefs;

    public JsDeviceBridge(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    // 获取型号
    @JavascriptInterface
    public String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns package names as a JSON array string. Any exception stops the loop and returns
     * whatever was added so far, which may be an empty array.
     */
    @JavascriptInterface
    public String getInstalledPackages() {
        JSONArray jsonArray = new JSONArray();
        try {
            List<PackageInfo> packageInfoList = new PackageManagerWrapper(this.context)
                    .getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                jsonArray.put(packageInfo.packageName);
            }
        } catch (Exception ignore) {
        }
        return jsonArray.toString();
    }

    /**
     * Same listing as above, but each entry is an object with package and versionCode; an error
     * likewise returns a partial array.
     */
    @JavascriptInterface
    public String getPackageInfo() {
        JSONArray jsonArray = new JSONArray();
        try {
            List<PackageInfo> packageInfoList = new PackageManagerWrapper(this.context)
                    .getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfoList) {
                JSONObject pkg = new JSONObject();
                pkg.put("package", packageInfo.packageName);
                pkg.put("versionCode", packageInfo.versionCode);
                jsonArray.put(pkg);
            }
        } catch (Exception ignore) {
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public String getSupportAbis() {
        // The set drops ABIs reported by more than one field; HashSet iteration order, and so the
        // array order, is not fixed.
        Set<String> stringSet = new HashSet<>();
        stringSet.add(Build.CPU_ABI);
        stringSet.add(Build.CPU_ABI2);
        // The SUPPORTED_* arrays exist only from API 21, so older devices report just the two
        // legacy fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                stringSet.add(abi);
            }
            for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
                stringSet.add(abi);
            }
            for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
                stringSet.add(abi);
            }
        }
        JSONArray jsonArray = new JSONArray();
        for (String abi : stringSet) {
            jsonArray.put(abi);
        }
        return jsonArray.toString();
    }

    @JavascriptInterface
    public int getVersionCode() {
        // Stays 0 if the package lookup throws; getVersionName below falls back to an empty string
        // the same way.
        int versionCode = 0;
        try {
            PackageInfo pi = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception ignored) {
        }
        return versionCode;
    }

    @JavascriptInterface
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }


    @JavascriptInterface
    public boolean isExist(String packageName) {
        // The argument is parsed as an intent: URI, not as a bare package name. The result is true
        // only when some activity resolves the intent, and false for empty input or a malformed
        // URI.
        boolean flag = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                Intent intent = Intent.parseUri(packageName, Intent.URI_INTENT_SCHEME);
                PackageManager manager = context.getPackageManager();
                ResolveInfo info = manager.resolveActivity(intent, 0);
                if (info != null) {
                    flag = true;
                }
            } catch (URISyntaxException e) {
                flag = false;
            }
        }
        return flag;
    }


    /**
     * 打开反馈界面
     */
    @JavascriptInterface
    public void openFeedBack() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openIntent(String intent) {
        if (!TextUtils.isEmpty(intent)) {
            try {
                // Adding BROWSABLE and clearing the component and selector leaves resolution to
                // action, data and categories, so only activities whose filters accept BROWSABLE
                // can match. Any failure is silently ignored.
                Intent target = Intent.parseUri(intent, Intent.URI_INTENT_SCHEME);
                target.addCategory(Intent.CATEGORY_BROWSABLE);
                target.setComponent(null);
                target.setSelector(null);
                context.startActivity(target);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * JS 调用，提供抽奖手机号
     */
    @JavascriptInterface
    public String getDrawLotteryPhoneNumber() {
        return prefs.getString("number", "");
    }

    /**
     * JS 调用 提供手机mID
     */
    @JavascriptInterface
    public String getDrawLotteryMID() {
        return DeviceIdUtil.getDeviceId(context);
    }

    /**
     * JS 调用，返回抽奖可用的次数
     */

    @JavascriptInterface
    public int getDrawLotteryTime() {
        return prefs.getInt("count", 0);
    }

    /**
     * JS 调用，设置抽奖可用的次数
     */
    @JavascriptInterface
    public void setDrawLotteryTime(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Example: "23" becomes 23 % 10 = 3 and is stored as 3; "9" is capped to 5; "10" is
            // not above 10 and is capped to 5. Negative values are stored unchanged, and a
            // non-numeric string throws NumberFormatException to the caller.
            int count = Integer.parseInt(value);
            if (count > 10) {
                count = count % 10;
            }
            // commit writes the preference synchronously before returning.
            prefs.edit().putInt("count", count > limit ? limit : count).commit();
        }
    }
}
