/*
 * Shortcut creator with no behavior of its own; everything comes from ContextShortcutCreator.
 */
package unnamed;

import android.content.Context;

class AltShortcutCreator extends ContextShortcutCreator {
    AltShortcutCreator(Context context) {
        super(context);
    }
}
