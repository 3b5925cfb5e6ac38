/*
 * Returned by ShortcutHandlerFactory when RomUtils2.is360Qk matches and no earlier rule did; all
 * behavior is inherited.
 */
package unnamed;

import android.content.Context;

class QuietShortcutCreator extends ContextShortcutCreator {
    private static final String TAG = QuietShortcutCreator.class.getSimpleName();

    QuietShortcutCreator(Context context) {
        super(context);
    }
}
