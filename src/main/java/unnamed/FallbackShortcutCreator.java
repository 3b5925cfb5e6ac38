/*
 * Returned by ShortcutHandlerFactory when RomUtils2.isZuk matches and no earlier rule did; all
 * shortcut behavior is inherited unchanged.
 */
package unnamed;

import android.content.Context;

class FallbackShortcutCreator extends ContextShortcutCreator {
    private static final String TAG = FallbackShortcutCreator.class.getSimpleName();

    FallbackShortcutCreator(Context context) {
        super(context);
    }
}
