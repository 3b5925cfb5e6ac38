/*
 * Default ShortcutHandler working through launcher broadcasts. A normal request first sends an
 * uninstall-shortcut broadcast for the app's shortcut, then re-adds it through ShortcutHelper 1.5
 * seconds later on the main thread. Each shortcut targets JumpBridge in this app, carrying the
 * target's launch component and user id. Icons come from loadIconBitmap, which takes a cached
 * private icon or the system app icon, draws a rounded badge over it and scales it to 72 dp. The
 * disguise path only sends removal broadcasts: first under the preferred title, then with the
 * badged icon or with a label and icon stored in disguise_list.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralerio.helper.Log;
import com.qihoo.magic.JumpBridge;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo360.mobilesafe.ipcpref.Pref;

class ShortcutCreatorBase implements ShortcutHandler {
    protected Context context;
    /**
     * Text of R.string.not_disguise; a stored disguise label equal to it is treated as no label,
     * so the app's own label is used.
     */
    private final String disguiseLabel;

    ShortcutCreatorBase(Context context) {
        this.context = context;
        this.disguiseLabel = context.getResources().getString(R.string.not_disguise);
    }

    /**
     * An empty alias is replaced by the app label inside sendShortcutBroadcast; the toast is shown
     * whether or not a broadcast went out.
     */
    @Override
    public void createShortcut(@NonNull PackageInfo pkg, final String alias, int from, int userId) {
        String pkgName = pkg.packageName;
        final String shortcutName = alias;

        sendShortcutBroadcast(context, pkgName, shortcutName,
                PriIconCache.loadPriIconBitmap(pkgName + userId), false, userId);

        // A from value of 2 suppresses the toast; ShortcutEntryHelper handles 2 the same way.
        if (from != 2) {
            Toast.makeText(context, R.string.dopen_already_add_shortcut, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void createDisguisedShortcut(@NonNull PackageInfo pkg, final String preferredTitle, int userId) {
        // dismsOnly true: only the removal under preferredTitle is sent and nothing is re-added.
        sendShortcutBroadcast(context, pkg.packageName, preferredTitle, null, true, userId);

        // When a badged icon can be built, one more removal with that icon is sent and the
        // disguise_list lookup is skipped.
        try {
            Bitmap bitmap = loadIconBitmap(context, pkg.packageName, userId);
            if (bitmap != null) {
                sendShortcutIntent(context, pkg.packageName, preferredTitle, bitmap, userId);

                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Values are keyed by package and hold label,resId, e.g. "Notes,2131230720" gives label
        // Notes and resource id 2131230720.
        SharedPreferences sp = Pref.getSharedPreferences("disguise_list");
        String value = sp.getString(pkg.packageName, null);
        int disguiseResId = 0;
        String disguiseLabel = null;

        if (value != null) {
            String[] vals = value.split(",");
            // Any other number of parts leaves label null and resId 0; an unparsable id keeps the
            // label but leaves resId 0.
            if (vals.length == 2) {
                disguiseLabel = vals[0];
                try {
                    disguiseResId = Integer.parseInt(vals[1]);
                } catch (final Exception e) {
                    // pass
                }
            }
        }

        // A label matching the not_disguise text is cleared so sendShortcutIntent falls back to
        // the app's label.
        if (TextUtils.equals(disguiseLabel, this.disguiseLabel)) {
            disguiseLabel = null;
        }

        // If SupportUtils gives no bitmap, sendShortcutIntent builds the badged app icon itself.
        Bitmap bitmap = SupportUtils.getDrawableBitmap(context, disguiseResId);
        sendShortcutIntent(context, pkg.packageName, disguiseLabel, bitmap, userId);
    }

    /**
     * Sends one uninstall-shortcut broadcast naming the JumpBridge shortcut for pkgName; it
     * returns without sending if no icon can be built or no launch intent exists, and an unknown
     * package ends in the catch.
     */
    private static void sendShortcutIntent(Context context, String pkgName, String shortcutName, Bitmap bitmap, int userId) {
        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            // getApplicationInfo throws NameNotFoundException for a missing package instead of
            // returning null.
            if (appInfo == null) {
                return;
            }

            if (TextUtils.isEmpty(shortcutName)) {
                shortcutName = pm.getApplicationLabel(appInfo).toString();
            }

            Intent addShortcutIntent;
            // Both branches build the same action; a missing bitmap is replaced by the badged
            // icon, and if that is also null nothing is sent.
            if (bitmap != null) {
                addShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            } else {
                bitmap = loadIconBitmap(context, pkgName, userId);
                if (bitmap == null) {
                    return;
                }

                addShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            }

            // The name is trimmed, as in sendShortcutBroadcast, so both send the same text for the
            // same title.
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName.trim());
            // Launcher extra asking not to create a second shortcut with the same name.
            addShortcutIntent.putExtra("duplicate", false);

            Intent shortcutIntent = new Intent();
            Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
            if (launchIntent == null) {
                launchIntent = LanroVex.pluginManager().getLaunchIntentForPackage(pkgName, userId);
            }

            Log.d("wcl sc", "del title " + shortcutName + " icon " + bitmap + " pkg " + pkgName + " " + launchIntent);
            if (launchIntent != null) {
                ComponentName cn = launchIntent.getComponent();
                shortcutIntent.setAction("com.qihoo.magicmutiple.action.shortcut");
                shortcutIntent.setPackage(context.getPackageName());
                shortcutIntent.setClass(context, JumpBridge.class);
                // The component's own package is used here, where sendShortcutBroadcast uses
                // pkgName; they differ only if the launch intent points at another package.
                shortcutIntent.putExtra("com.dralerio.droidplugin.target.ComponentName", cn.getPackageName() + "/" + cn.getClassName());
                shortcutIntent.putExtra("USER_ID", userId);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                context.sendBroadcast(addShortcutIntent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * number is the user id. Removes the launcher shortcut for pkgName and, unless dismsOnly is
     * set, adds it again later; an unknown package ends in the catch with nothing sent.
     */
    private static void sendShortcutBroadcast(final Context context, final String pkgName, final String title, Bitmap icon, final boolean dismsOnly, int number) {
        PackageManager pm = context.getPackageManager();
        String _title = title;

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            context.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            Intent shortcutIntent;

            Intent uninstallIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            if (TextUtils.isEmpty(_title)) {
                _title = pm.getApplicationLabel(appInfo).toString();
            }

            Bitmap bitmap = icon;
            // With no icon passed in, the badged icon is built; if that also fails, nothing is
            // removed or added.
            if (bitmap == null) {
                bitmap = loadIconBitmap(context, pkgName, number);
                if (bitmap == null) {
                    return;
                }
            }
            uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, _title.trim());
            uninstallIntent.putExtra("duplicate", false);

            shortcutIntent = new Intent();
            Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
            if (launchIntent == null) {
                launchIntent = LanroVex.pluginManager().getLaunchIntentForPackage(pkgName, number);
            }


            Log.d("wcl sc", " title " + _title + " icon " + bitmap + " pkg " + pkgName + " " + launchIntent);
            if (launchIntent != null) {
                launchIntent.setPackage(pkgName);
                ComponentName cn = launchIntent.getComponent();
                shortcutIntent.setAction("com.qihoo.magicmutiple.action.shortcut");
                shortcutIntent.setPackage(context.getPackageName());
                shortcutIntent.setClass(context, JumpBridge.class);
                // The extra holds package/class of the launch activity, e.g.
                // com.example.app/com.example.app.MainActivity, with USER_ID set to number.
                shortcutIntent.putExtra("com.dralerio.droidplugin.target.ComponentName", pkgName + "/" + cn.getClassName());
                shortcutIntent.putExtra("USER_ID", number);
                uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                // Removal goes out both as a broadcast and through ShortcutHelper.removeShortcut,
                // with the same intent and title.
                context.sendBroadcast(uninstallIntent);
                ShortcutHelper.removeShortcut(context, uninstallIntent, _title);

                if (!dismsOnly) {
                    final String finalTitle = _title;
                    final Bitmap _iconBitmap = bitmap;
                    // Posting the add 1500 ms later on the main looper makes it follow the
                    // removal, and lets it run on the main thread whatever thread called.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShortcutHelper.addShortcut(context, shortcutIntent, finalTitle, false, _iconBitmap);
                        }
                    }, 1500);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws NameNotFoundException when no cached icon decodes and the app is not installed;
     * returns null only if no icon bitmap can be made at all.
     */
    @Nullable
    static Bitmap loadIconBitmap(Context context, String pkgName, int appId) throws PackageManager.NameNotFoundException {
        Bitmap bitmap = null;
        Bitmap appIcon = null;

        // Key is package name plus id, e.g. com.example.app0; a cached drawable wins over the
        // system icon.
        if (PriIconCache.hasIcon(pkgName + appId)) {
            Drawable drawable = PriIconCache.loadIconDrawable(pkgName + appId);
            if (drawable != null) {
                appIcon = DrawableConverter.drawableToBitmap(drawable);
            }
        }

        if (appIcon == null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            appIcon = DrawableConverter.drawableToBitmap(pm.getApplicationIcon(appInfo));
        }

        if (appIcon != null) {
            // The badge is drawn on top of the app icon, with corners rounded to 6 dp converted to
            // pixels.
            RoundedBadgeDrawable badgeDrawable = new RoundedBadgeDrawable(BitmapFactory.decodeResource(context.getResources(), R.drawable.main_item_pkg_icon));
            badgeDrawable.setCornerRadius(DrawableConverter.dip2px(context, 6.0F));

            // A mutable ARGB_8888 copy at the icon's own size serves as the canvas target, with
            // the icon drawn at 0,0.
            bitmap = Bitmap.createBitmap(appIcon.getWidth(), appIcon.getHeight(), Bitmap.Config.ARGB_8888);

            try {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(appIcon, 0, 0, paint);
                badgeDrawable.draw(canvas);

                float density = context.getResources().getDisplayMetrics().density;
                // 72 dp rounded to pixels: at density 3.0, 72 * 3 + 0.5 = 216.5, cast to 216,
                // giving a 216 x 216 bitmap; filter false scales without smoothing.
                int outSize = (int) (72 * density + 0.5f);
                bitmap = Bitmap.createScaledBitmap(bitmap, outSize, outSize, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
}
