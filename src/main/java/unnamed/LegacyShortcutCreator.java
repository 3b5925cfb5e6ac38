/*
 * Returned by ShortcutHandlerFactory for RomUtils2.isVivo with OS version code 25 or more; all
 * behavior is inherited.
 */
package unnamed;

import android.content.Context;

class LegacyShortcutCreator extends ContextShortcutCreator {
    private static final String TAG = LegacyShortcutCreator.class.getSimpleName();

    LegacyShortcutCreator(Context context) {
        super(context);
    }
}
