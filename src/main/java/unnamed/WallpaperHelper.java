package unnamed;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The system wallpaper as the charge screen's background.
 */
public class WallpaperHelper {

    public static Drawable getWallpaper(Context context) {
        return WallpaperManager.getInstance(context).getDrawable();
    }

    /**
     * "live:<package>" for a live wallpaper, "static" otherwise; handed to the host's action
     * handler as the background.
     */
    public static String getWallpaperState(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info == null ? "static" : "live:" + info.getPackageName();
    }

    public static void release(Context context) {
        WallpaperManager.getInstance(context).forgetLoadedWallpaper();
    }
}
