package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Tells its listener when an app is added (1), replaced (2) or removed (3).
 */
public class PackageMonitor {

    public interface Listener {
        void onPackageEvent(int action, String packageName);
    }

    private final Listener listener;
    private BroadcastReceiver receiver;

    public PackageMonitor(Listener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                String packageName = data != null ? data.getSchemeSpecificPart() : null;
                if (packageName == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    listener.onPackageEvent(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) ? 2 : 1, packageName);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    listener.onPackageEvent(2, packageName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    listener.onPackageEvent(3, packageName);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public void stop(Context context) {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignores) {
        }
        receiver = null;
    }
}
