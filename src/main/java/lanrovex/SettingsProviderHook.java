package lanrovex;

import android.content.Context;
import android.os.IInterface;

/**
 * Hooks the settings provider (authority Settings.AUTHORITY) as NamedServiceHook hooks any other
 * named provider: the calling package each call carries becomes the host's.
 */
final class SettingsProviderHook extends NamedServiceHook {

    SettingsProviderHook(Context context, String authority, IInterface origInterface) {
        super(context, authority, origInterface);
    }
}
