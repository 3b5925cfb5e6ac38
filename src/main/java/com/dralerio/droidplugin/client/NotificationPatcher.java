/*
 * Rewrites a plug-in's Notification in place before it is posted from the host. It swaps the int
 * icon for one mapped from the plug-in package and replaces or badges the Icon objects on API 23+.
 * It also tags the extras with the plug-in package, wraps custom RemoteViews in a host layout for
 * plug-ins that target below API 21, and on API 26+ prefixes a channel id the host does not know.
 * adaptNotification drives the flow and calls the private helpers, and the icon fields and channel
 * id are written through reflection accessors. The same Notification object is changed and
 * returned.
 */
package com.dralerio.droidplugin.client;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dralerio.droidplugin.NotificationIconMap;
import com.dralerio.droidplugin.R;
import com.dralerio.helper.Log;
import com.dralerio.helper.PluginUtils;

import lanrovex.IconRef;
import lanrovex.BroadcastFilterConfig;
import lanrovex.NotificationChannelAccessor;
import lanrovex.NotificationIconAccessor;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NotificationPatcher {

    @SuppressWarnings("All")
    public static Notification adaptNotification(Context context, String pkg, Notification notification, boolean ignorePkgIcon) {
        int rawSmallIcon = notification.icon;
        // The legacy int icon is replaced by the resource mapped for pkg. This mapped id, not the
        // plug-in's own icon, is what adaptIcon later receives as its fallback resource.
        notification.icon = NotificationIconMap.getNotificationIcon(pkg);
        // Up to API 18, a mapped icon is reset to 0 when the notification has no custom content
        // view.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (notification.icon != 0) {
                if (notification.contentView == null) {
                    notification.icon = 0;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!ignorePkgIcon) {
                // On devices whose manufacturer matches this check, both Icon objects are replaced
                // outright by the mapped resource instead of being badged.
                if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) || "ZTE".contains(Build.MANUFACTURER)) {
                    if (notification.getSmallIcon() != null) {
                        Icon icon = Icon.createWithResource(context, NotificationIconMap.getNotificationIcon(pkg));
                        NotificationIconAccessor.mSmallIcon.set(notification, icon);
                        notification.extras.putParcelable("android.icon", icon);
                    }
                    if (notification.getLargeIcon() != null) {
                        Icon icon = Icon.createWithResource(context, NotificationIconMap.getNotificationIcon(pkg));
                        NotificationIconAccessor.mLargeIcon.set(notification, icon);
                    }
                } else {
                    // On other devices, each present icon goes through adaptIcon. The small icon
                    // is also mirrored into the extras under the key the platform reads the small
                    // icon from.
                    Icon oldIcon = notification.getSmallIcon();
                    if (oldIcon != null) {
                        Icon icon = adaptIcon(context, oldIcon, notification.icon, pkg);
                        NotificationIconAccessor.mSmallIcon.set(notification, icon);
                        notification.extras.putParcelable("android.icon", icon);
                    }

                    oldIcon = notification.getLargeIcon();
                    if (oldIcon != null) {
                        Icon icon = adaptIcon(context, oldIcon, notification.icon, pkg);
                        NotificationIconAccessor.mLargeIcon.set(notification, icon);
                    }
                }
            } else {
                // With ignorePkgIcon set, only the small Icon object is cleared, and the large
                // icon is left as it was.
                NotificationIconAccessor.mSmallIcon.set(notification, null);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These two extras are written on every call from API 19 onward, whichever icon branch
            // ran.
            notification.extras.putString("com.qihoo.lanrovex.target.pkgname", pkg);
            notification.extras.putInt("com.qihoo.lanrovex.target.index", 1);
        }
        Application application = ReceiverManager.getInstance().getApplication();
        // Custom views are wrapped only when a plug-in application is registered, targets below
        // API 21, and runs on API 21 or later.
        if (application != null &&
            application.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (notification.contentView != null) {
                notification.contentView = adaptRemoteViews(notification.contentView, pkg);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (notification.bigContentView != null) {
                    notification.bigContentView = adaptRemoteViews(notification.bigContentView, pkg);
                }
            }

            // Inside this branch the SDK test is always false, so the method returns here whenever
            // there is no heads-up view. On that path fixChannelId is not reached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || notification.headsUpContentView == null) {
                return notification;
            }
            notification.headsUpContentView = adaptRemoteViews(notification.headsUpContentView, pkg);
        }

        // This runs only if the early return above was not taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fixChannelId(context, pkg, notification);
        }
        return notification;
    }

    private static RemoteViews adaptRemoteViews(RemoteViews remoteViews, String pkg) {
        // Views are returned unchanged when: their layout id fails isValidResId, the display build
        // matches the check, the package is in QQ_PACKAGES, the views already belong to the host
        // process, or they already use the wrapper layout. The last check keeps a view from being
        // wrapped twice.
        if (!isValidResId(remoteViews.getLayoutId())
                || (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme os"))
                || BroadcastFilterConfig.QQ_PACKAGES.contains(pkg)
                || DockerClient.getProcessName().equals(remoteViews.getPackage())
                || remoteViews.getLayoutId() == R.layout.notification_empty_layout) { //USE the same style with Normal Android Phone
            return remoteViews;
        } else {
            // Otherwise, a host-owned empty layout is built, and the plug-in views are added as a
            // child of its R.id.empty container.
            RemoteViews views = new RemoteViews(DockerClient.getProcessName(), R.layout.notification_empty_layout);
            views.addView(R.id.empty, remoteViews);
            return views;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static android.graphics.drawable.Icon adaptIcon(Context context, android.graphics.drawable.Icon icon, int rawSmallIcon, String pkg) {
        // Falls back to the default notification drawable when no mapped icon id was supplied.
        if (rawSmallIcon == 0) {
            rawSmallIcon = R.drawable.notification_default;
        }
        // The icon type is read through reflection. Only resource and URI icons are redrawn;
        // bitmap and other types reach the final return unchanged.
        int type = IconRef.getType.invoke(icon);
        if (type == Icon.TYPE_RESOURCE || type == Icon.TYPE_URI) {
            Drawable drawable = icon.loadDrawable(context);
            // newBitmap stays null when the drawable cannot be loaded or turned into a bitmap,
            // which leads to the resource fallback below.
            Bitmap newBitmap = null;
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        newBitmap = PluginUtils.addSuperscriptIcon(context, ((BitmapDrawable) drawable).getBitmap());
                    } else {
                        newBitmap = null;
                    }
                } else {
                    // Non-bitmap drawables, such as vectors, are first drawn into a bitmap by
                    // drawableToBitmap.
                    Bitmap bitmap = drawableToBitmap(drawable);
                    if (bitmap != null) {
                        newBitmap = PluginUtils.addSuperscriptIcon(context, bitmap);
                    } else {
                        newBitmap = null;
                    }
                }
            }
            if (newBitmap != null) {
                // On a matching display build, the badged bitmap is discarded and the host
                // resource icon is used instead.
                if (Build.DISPLAY.toLowerCase().contains("flyme")) {
                    return android.graphics.drawable.Icon.createWithResource(context.getPackageName(), rawSmallIcon);
                } else {
                    return android.graphics.drawable.Icon.createWithBitmap(newBitmap);
                }
            } else {
                return android.graphics.drawable.Icon.createWithResource(context.getPackageName(), rawSmallIcon);
            }
        }
        return icon;
    }

    // A drawable with no intrinsic size, reported as -1, yields null.
    private static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // A drawable starts with empty bounds, so without this call draw would paint nothing into
        // the bitmap.
        drawable.setBounds(0, 0, width, height);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    private static boolean isValidResId(int resID) {
        // The top byte of a resource id is its package id. So 0x7f030001 (127) passes, while
        // 0x01080000 (1), zero, and ids with the top bit set (negative after the shift) fail.
        return resID != 0 && ((resID >> 24) > 1);
    }

    private static void fixChannelId(Context context, String pkg, Notification notification) {
        if (context == null || notification == null || TextUtils.isEmpty(pkg)) {
            return;
        }
        try {
            // The channel id is read through reflection, and an empty id is left alone.
            String channelId = NotificationChannelAccessor.mChannelId.get(notification);
            if (!TextUtils.isEmpty(channelId)) {
                // The id is checked against the host context's NotificationManager. If it is not
                // registered there, it is prefixed with the plug-in package: pkg "com.example.app"
                // and channel "news" give "com.example.app_news".
                boolean exists = ((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channelId) != null;
                if (!exists) {
                    NotificationChannelAccessor.mChannelId.set(notification, pkg + "_" + channelId);
                }
            }
        } catch (Exception e) {
            // Any reflection or service failure is only logged, and the notification keeps its
            // original channel id.
            Log.e("TAG", "", e);
        }
    }
}
