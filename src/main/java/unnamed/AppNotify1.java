/*
 * Notification slot for one cloned app. A tap launches that app for its stored user id, and the
 * view shows the app's icon and clone name. A bundle that matches this slot shows or hides a hot
 * marker and then pushes the view. NotifyManager2 fills uid and packageName from the stored entry
 * before binding.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.LanroVex;

public class AppNotify1 extends NotifyItem {

    @Override
    protected String getKey() {
        // loadNotifyList numbers cloned-app entries from 1, so WT1 is the key of the first app
        // slot.
        return "WT1";
    }

    @Override
    protected boolean isSticky() {

        return true;
    }

    @Override
    protected void onClick() {
        super.onClick();
        // The host package manager is asked first, and the plugin manager only when it finds no
        // launch intent. If both return null, the tap does nothing.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launcher == null) {
            launcher = LanroVex.pluginManager().getLaunchIntentForPackage(packageName, 0);
        }
        if (launcher != null) {
            ComponentName cn = launcher.getComponent();
            // Only the component is taken from the launch intent. A fresh MAIN/LAUNCHER intent
            // carrying NEW_TASK is started through the plugin manager under this slot's uid.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LanroVex.pluginManager().startMainActivityByService(intent, null, -1, null, null, uid);
        }
    }

    @Override
    protected void updateView() {
        super.updateView();
        try {
            // If the icon lookup fails, the previous icon is left in place, but the title is still
            // set below.
            Drawable appD = context.getPackageManager().getApplicationIcon(packageName);
            setIcon(toBitmap(appD));
        } catch (Exception e) {
        }
        setTitle(UserPluginHelper.getMultipleName(context, packageName, uid));
    }

    @Override
    protected void onReceive(Bundle data) {
        super.onReceive(data);
        if (data == null) {
            return;
        }
        String pkg = data.getString("pkg");
        int userId = data.getInt("uid");
        boolean isHot = data.getBoolean("hot");
        // The uid and the package must both match, so a bundle for another clone of the same
        // package is ignored. A missing hot value reads as false and hides the marker.
        if (userId == uid && pkg != null && pkg.equals(packageName)) {
            if (isHot) {
                remoteViews.setViewVisibility(R.id.w1_hot, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.w1_hot, View.GONE);
            }
            pushUpdate();
        }
    }
}
