/*
 * Picks the shortcut strategy for the running device. Android O and later always get the pinning
 * creator; below that the RomUtils2 checks run in order, vendor and ROM version code first, then
 * single device models, and the first match wins. Anything unmatched gets ShortcutCreatorBase, so
 * the result is never null.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

public final class ShortcutHandlerFactory {
    private static final String TAG = ShortcutHandlerFactory.class.getSimpleName();

    @NonNull
    public static ShortcutHandler createHandler(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new OreoShortcutCreator(context);
        } else if (RomUtils2.isOppo() && RomUtils2.getOppoRomVersionCode() >= 3) {
            return new ShortcutEntryHelper(context);
        }

        // An RomUtils2.isVivo device with version code 0 or below is treated as unknown and falls
        // through to the later checks.
        if (RomUtils2.isVivo()) {
            int version = RomUtils2.getVivoOsVersionCode();
            if (version >= 25) {
                return new LegacyShortcutCreator(context);
            } else if (version > 0) {
                return new ShortcutEntryHelper(context);
            }
        }

        if (RomUtils2.isHuawei() && RomUtils2.getEmuiVersionCode() >= 4) {
            return new DefaultShortcutCreator(context);
        } else if (RomUtils2.isXiaomi() && RomUtils2.getMiuiVersionCode() >= 8) {
            return new AltShortcutCreator(context);
        } else if (RomUtils2.isGn5001sModel()) {
            return new ShortcutEntryHelper(context);
        } else if (RomUtils2.isQk1515Device()) {
            return new ShortcutCreatorBase(context);
        } else if (RomUtils2.is360Qk()) {
            return new QuietShortcutCreator(context);
        } else if (RomUtils2.isZuk()) {
            return new FallbackShortcutCreator(context);
        }

        return new ShortcutCreatorBase(context);
    }
}
