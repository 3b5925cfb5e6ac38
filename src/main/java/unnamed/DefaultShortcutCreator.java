/*
 * Returned by ShortcutHandlerFactory when RomUtils2.isHuawei holds with EMUI code 4 or more; all
 * behavior is inherited.
 */
package unnamed;

import android.content.Context;

class DefaultShortcutCreator extends ContextShortcutCreator {
    private static final String TAG = DefaultShortcutCreator.class.getSimpleName();

    DefaultShortcutCreator(Context context) {
        super(context);
    }
}
