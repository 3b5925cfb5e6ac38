/*
 * Creates shortcuts through the launcher pinning API: it builds the badged icon with
 * ShortcutCreatorBase.loadIconBitmap and hands it, with the alias, to PinShortcutHelper, which
 * asks the launcher to pin it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public class OreoShortcutCreator extends ShortcutCreatorBase {
    OreoShortcutCreator(Context context) {
        super(context);
    }

    @Override
    public void createShortcut(@NonNull PackageInfo pkg, String alias, int from, int userId) {
        Bitmap bitmap = null;
        try {
            bitmap = loadIconBitmap(context, pkg.packageName, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PinShortcutHelper.requestPinShortcut(context, pkg.packageName, alias, bitmap, userId);
    }
}
