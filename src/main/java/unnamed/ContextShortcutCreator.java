/*
 * Abstract layer for the device-specific creators; it only passes the context up to
 * ShortcutCreatorBase.
 */
package unnamed;

import android.content.Context;

abstract class ContextShortcutCreator extends ShortcutCreatorBase {
    private static final String TAG = ContextShortcutCreator.class.getSimpleName();

    ContextShortcutCreator(Context context) {
        super(context);
    }
}
