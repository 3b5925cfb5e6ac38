/*
 * Builds a list row for one app in a given user slot. It takes label, source and user id from the
 * caller, version fields from the package info, and picks an icon.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.qihoo.magicmutiple.R;

public class AppInfoItem extends BaseListItem {
    public CharSequence label;
    public Drawable icon;
    public boolean selected=false;
    public boolean enabled=true;
    public PackageInfo packageInfo;
    public String versionName;
    public int versionCode;
    public String source;
    public int userId;
    public AppInfoItem(Context ctx, PackageInfo packageInfo, String source, String label, int userId) {
        PackageManager pm = ctx.getPackageManager();
        // The cache key is the package name followed directly by the user id, so the same package
        // under user 0 and user 2 is looked up under different keys.
        if (PriIconCache.hasIcon(packageInfo.packageName+userId)) {
            icon = PriIconCache.loadIconDrawable(packageInfo.packageName+userId);
        }

        if(icon==null) {
            // Fallback order: cached icon, then the installed app's own icon, then the bundled
            // app_icon drawable, then the system default activity icon.
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageInfo.packageName, 0);
                icon = pm.getApplicationIcon(applicationInfo);
            } catch (Exception ee) {
                try {
                    icon = ctx.getResources().getDrawable(R.drawable.app_icon);
                } catch (Exception e) {
                    icon = pm.getDefaultActivityIcon();
                }
            }
        }
        this.label=label;
        this.versionName=packageInfo.versionName;
        this.versionCode=packageInfo.versionCode;
        this.source=source;
        this.packageInfo = packageInfo;
        this.userId = userId;
    }
}
