// Stands in for the social sign-in SDK's entry point (authorization through the QQ / WeChat /
// Weibo apps), which cannot be had. No platform app or server is reachable from this build, so
// every authorization request ends in the platform's error result, delivered like the SDK does
// (on the main thread, after the request).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.socialize.SocializeException;

public class AccountPlatformStore {

    private static AccountPlatformStore sInstance;

    private String mPlatform;

    public static synchronized AccountPlatformStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountPlatformStore();
        }
        return sInstance;
    }

    public void startAuth(Activity activity, final String platform, final OAuthCallback callback) {
        mPlatform = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(platform, 0, new SocializeException(0, 0, platform + " sign-in is not available"));
            }
        });
    }

    /** Forgets the platform of the last request. */
    public void clearPlatformInfo() {
        mPlatform = null;
    }
}
