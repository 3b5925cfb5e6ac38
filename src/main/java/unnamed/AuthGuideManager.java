package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.RemoteException;

import java.util.List;

/**
 * Core of the permission guide: the host hands it its preferences, broadcast and suggestion
 * callbacks (kept in AppEnv for the adapters); it keeps each auth code's state through the ROM's
 * adapter and opens the system page that grants a code.
 */
public class AuthGuideManager {

    /** Where the guide keeps its preferences. */
    public interface DataCallback {
        SharedPreferences getSharedPreferences(Context context, String name);
    }

    /** How the guide registers its receiver and sends its broadcasts. */
    public interface AuthCallback {
        void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

        void sendBroadcast(Context context, Intent intent);
    }

    /** Told what the guide suggests or shows: a type, the auth code and a tip or package name. */
    public interface StateCallback {
        void onSuggest(int suggestType, int authCode, String extra);
    }

    /** The host's cloud query for adapter rules. */
    public interface AuthCallback2 {
        boolean isEnabled();

        byte[] requestData(String msg, List<String> permissions, long flag);
    }

    private static AuthGuideManager instance;
    private final PermissionChecker checker;
    private final boolean available;

    public AuthGuideManager(Context context, boolean debug, DataCallback prefsProvider,
                            AuthCallback broadcastHelper, StateCallback guideCallback, AuthCallback2 cloud) {
        AppEnv.appContext = context.getApplicationContext();
        AppEnv.debugEnabled = debug;
        AppEnv.prefsProvider = prefsProvider;
        AppEnv.broadcastHelper = broadcastHelper;
        AppEnv.guideCallback = guideCallback;
        checker = new CommonRomAdapter();
        available = checker.isSupported();
        checker.setItems(null);
        instance = this;
    }

    public static AuthGuideManager getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        return available;
    }

    /** The code's current level, read from the system and recorded. */
    public int getGuideLevel(int authCode) {
        return checker.getLevel(authCode);
    }

    /** Opens the system page that grants the code. */
    public boolean startGuide(int authCode) throws RemoteException {
        return checker.isPermissionEnabled(authCode);
    }
}
