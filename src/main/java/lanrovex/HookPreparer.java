package lanrovex;

import android.os.Build;

import com.dralerio.helper.Log;

/**
 * Readies the process for the hooks: from P on, lifts the hidden-API restrictions so that the
 * Ref classes can reach the framework fields and methods they name.
 */
final class HookPreparer {
    private static final String TAG = HookPreparer.class.getSimpleName();

    static void prepare() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class<?> runtime = Class.forName("dalvik.system.VMRuntime");
                Object vm = runtime.getDeclaredMethod("getRuntime").invoke(null);
                runtime.getDeclaredMethod("setHiddenApiExemptions", String[].class)
                        .invoke(vm, (Object) new String[]{"L"});
            } catch (Throwable e) {
                Log.w(TAG, "hidden api exemption failed: " + e);
            }
        }
    }
}
