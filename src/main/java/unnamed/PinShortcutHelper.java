/*
 * Asks the launcher to pin a shortcut that opens JumpBridge in this app, carrying the target's
 * launch component and the user id as extras. The shortcut id joins the package name and user id,
 * so repeating a request for the same pair updates one shortcut rather than adding another.
 * Nothing happens when the shortcut service is missing, pinning is unsupported, or no launch
 * intent can be found.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.qihoo.magic.JumpBridge;
import com.qihoo.lanrovex.LanroVex;

import java.util.ArrayList;
import java.util.List;

public class PinShortcutHelper {
    @TargetApi(Build.VERSION_CODES.O)
    public static void requestPinShortcut(Context context, String pkgName, String shortcutName, Bitmap icon, int userId) {
        // getSystemService can return null, hence the check before use.
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (shortcutManager != null) {
            boolean pinShortcutSupported = shortcutManager.isRequestPinShortcutSupported();
            if (pinShortcutSupported) {


                // This action and extra are overwritten below once a launch intent is found;
                // without one the intent is never used.
                Intent intent = new Intent(context, JumpBridge.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("com.dralerio.droidplugin.target.ComponentName", pkgName);
                PackageManager pm = context.getPackageManager();
                // The system package manager knows only installed packages; for apps held by the
                // plugin manager, LanroVex supplies the launch intent for this user.
                Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
                if (launchIntent == null) {
                    launchIntent = LanroVex.pluginManager().getLaunchIntentForPackage(pkgName, userId);
                }

                if (launchIntent != null) {
                    launchIntent.setPackage(pkgName);
                    ComponentName cn = launchIntent.getComponent();

                    intent.setAction("com.qihoo.magicmutiple.action.shortcut");
                    intent.setPackage(context.getPackageName());
                    intent.setClass(context, JumpBridge.class);
                    // The extra holds package/class, e.g.
                    // com.example.app/com.example.app.MainActivity, and USER_ID keeps the clone's
                    // user alongside it.
                    intent.putExtra("com.dralerio.droidplugin.target.ComponentName", pkgName + "/" + cn.getClassName());
                    intent.putExtra("USER_ID", userId);


                    // Id is package/user, e.g. com.example.app/10, so the same app under different
                    // users gets separate shortcuts.
                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(context, pkgName + "/" + userId)
                                    .setIcon(Icon.createWithBitmap(icon))
                                    .setShortLabel(shortcutName)
                                    .setIntent(intent)
                                    .build();

                    Intent pinnedShortcutCallbackIntent =
                            shortcutManager.createShortcutResultIntent(pinShortcutInfo);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                    // call, replacing its extras with the latest result intent.
                    PendingIntent successCallback = PendingIntent.getBroadcast(context, /* request code */ 0,
                            pinnedShortcutCallbackIntent, /* flags */ PendingIntent.FLAG_UPDATE_CURRENT);

                    List<ShortcutInfo> list = new ArrayList<ShortcutInfo>() {{
                        add(pinShortcutInfo);
                    }};
                    // updateShortcuts refreshes label, icon and intent of an existing shortcut
                    // with the same id; ids not yet known are ignored.
                    shortcutManager.updateShortcuts(list);

                    // The launcher may ask the user first; the callback broadcast is sent only if
                    // the shortcut is actually pinned.
                    shortcutManager.requestPinShortcut(pinShortcutInfo,
                            successCallback.getIntentSender());

                }
            }
        }
    }
}
