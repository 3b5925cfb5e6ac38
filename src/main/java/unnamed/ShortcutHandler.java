/*
 * Contract for the shortcut strategies chosen by ShortcutHandlerFactory: a normal shortcut or a
 * disguised one, for one package and user.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;

public interface ShortcutHandler {
    void createShortcut(@NonNull PackageInfo pkg, final String alias, int from, int userId);

    void createDisguisedShortcut(@NonNull PackageInfo pkg, final String preferredTitle, int userId);
}
