/*
 * Lazy singleton that manages the custom notification. When enabled, it builds one NotifyItem per
 * registered class whose key appears in the stored entry list, binds each to view ids numbered by
 * that entry's position, and registers one receiver for actions derived from those keys. Events
 * reach items by key through handleEvent and dispatch, which call onReceive. The static helpers
 * talk to the remote notification service through a binder proxy. loadNotifyList builds the
 * ordered entry list of up to five slots from the plugin database and fixed tool keys.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.notify.NdReceiver;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ipcpref.SpreferenceProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.ItemRegistry.ItemEntry;

public class NotifyManager2 {

    /**
     * This field is volatile so that the double-checked locking in getInstance publishes a fully
     * built manager.
     */
    private static volatile NotifyManager2 instance;
    public static int launchCount = 0;
    /**
     * This flag is read once at class load. When it is false, getInstance skips init, so items,
     * store and context stay null, and the guarded instance methods return at once.
     */
    private static boolean enabled = SpreferenceProvider.isProviderProcess;

    public String pushId;

    private final INotificationManager proxy;
    private HashMap<String, NotifyItem> items;
    private ItemStore store;
    private Context context;

    private NdReceiver receiver;

    public static NotifyManager2 getInstance() {
        if (instance == null) {
            synchronized (NotifyManager2.class) {
                if (instance == null) {
                    NotifyManager2 created = new NotifyManager2();
                    if (enabled) {
                        created.init();
                    }
                    instance = created;
                }
            }

        }
        return instance;
    }

    private NotifyManager2() {
        // The proxy is fetched in every process, so show, sendBundle and destroy work even when
        // enabled is false.
        proxy = INotificationManager.Stub.asInterface(RemoteServices.getBinder(NotifyService.class));
    }

    private void init() {
        context = DockerApplication.getAppContext();
        store = new ItemStore(context);
        setupItems();
        if (pushId != null) {
            store.setTicker(pushId);
        }
    }

    /**
     * An item is kept only if its key equals the title of a stored entry. That entry's position
     * chooses the view ids. For example, with entries Logo, WT1, Clean, the WT1 item gets index 1
     * and binds child_switch_1, child_switch_logo_1 and child_switch_state_1.
     */
    private void setupItems() {

        items = new HashMap<String, NotifyItem>(10);

        // 初始化各Item
        Class[] classes = ItemRegistry.styleClasses;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        }

        final IntentFilter filter = new IntentFilter();
        int count = classes.length;
        List<ItemEntry> entries = store.getItems();
        for (int i = 0; i < count; i++) {
            try {
                if (classes[i] == null) {
                    continue;
                }
                // newInstance needs a public no-argument constructor. The catch below makes any
                // failure for one class skip only that class.
                NotifyItem item = (NotifyItem) classes[i].newInstance();
                String key = item.getKey();

                int index = -1;
                for (int j = 0, xcount = entries.size(); j < xcount; j++) {
                    ItemEntry e = entries.get(j);
                    if (e.title.equals(key)) {
                        // code becomes the item's uid and data becomes its packageName. These must
                        // be set before bind so the item's view code can use them.
                        item.uid = e.code;
                        item.packageName = e.data;
                        index = j;
                        break;
                    }
                }

                if (index >= 0) {
                    // 绑定 view id
                    int resSwitchId = getResourceId("child_switch_" + index);
                    int resSwitchLogoId = getResourceId("child_switch_logo_" + index);
                    int resSwitchStateId = getResourceId("child_switch_state_" + index);

                    item.bind(context, store.getContentViews(), resSwitchId, resSwitchLogoId, resSwitchStateId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Each bound item adds its action, receiver_magic plus its key, to the
                        // shared filter, but only on API 14 and later.
                        filter.addAction("receiver_magic" + key);
                        item.registerAction();
                    }
                    items.put(key, item);
                }
            } catch (Exception ex) {
                // ignore exception
            }

        }

        // 注册接收器
        receiver = new NdReceiver();
        // The receiver gets the same map that dispatch reads from.
        receiver.setItems(items);
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * This looks up a view id by name in the app's own package and returns 0 for an unknown name.
     */
    private static int getResourceId(String key) {
        Resources r = DockerApplication.getAppContext().getResources();
        return r.getIdentifier(key, "id", DockerApplication.getAppContext().getPackageName());
    }


    /**
     * 显示
     */
    public static void show() {
        // This acts only when the notify_switch preference is true, which is the default. It goes
        // through getInstance, so the first call also creates the manager. Remote errors are
        // swallowed.
        try {
            if (Pref.getDefaultSharedPreferences().getBoolean("notify_switch", true)) {
                getInstance().proxy.cancelAll();
            }
        } catch (Exception e) {

        }

    }

    /**
     * destroy clears the instance only when its remote call succeeds. In that case, show rebuilds
     * the manager through getInstance.
     */
    public static void restart() {
        NotifyManager2.destroy();
        if (Pref.getDefaultSharedPreferences().getBoolean("notify_switch", true)) {
            show();
        }

    }

    /**
     * Each item's onReceive is called with a null bundle. Throwables are caught per item so one
     * failing item does not stop the rest, and the store is refreshed at the end.
     */
    void hideAll() {
        if (!enabled || items == null) {
            return;
        }
        Set<String> keys = items.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            try {
                dispatch(iterator.next(), null);
            } catch (Throwable t) {
            }
        }
        store.refresh();
    }

    /**
     * A failure of the remote call is swallowed, and the bundle is lost.
     */
    public static void sendBundle(String action, Bundle data) {
        try {
            getInstance().proxy.postNotification(action, data);
        } catch (Exception e) {

        }

    }

    void handleEvent(String action, Bundle data) {
        if (!enabled) {
            return;
        }
        dispatch(action, data);
    }

    /**
     * String.valueOf turns a null action into the text "null", so a missing action becomes a
     * lookup that does not throw.
     */
    private void dispatch(String receiver, Bundle data) {
        NotifyItem item = items.get(String.valueOf(receiver));
        if (item != null) {
            item.onReceive(data);
        }
    }

    /**
     * The instance is cleared only if the remote refresh succeeds. If it throws, the old instance
     * stays in place.
     */
    public static void destroy() {
        try {
            getInstance().proxy.refresh();
            instance = null;
        } catch (Exception e) {

        }

    }

    /**
     * 释放资源。
     */
    void release() {
        // The store is cancelled and dropped, the receiver is unregistered, and each item is
        // refreshed. An exception outside the per-item catch skips the remaining steps, but the
        // instance is still cleared.
        if (!enabled) {
            return;
        }
        try {
            if (store != null) {
                store.cancel();
                store = null;
            }
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }

            for (NotifyItem item : items.values()) {
                try {
                    item.refresh();
                } catch (Exception e) {

                }
            }
        } catch (Exception ex) {

        }

        instance = null;
    }

    /**
     * Unlike the public static helpers, this never creates the manager. It does nothing until an
     * enabled instance with a store exists.
     */
    static void clearStore() {
        if (!enabled || instance == null || instance.store == null) {
            return;
        }
        instance.store.refresh();
    }

    /**
     * Slots are built in display order: the logo first, then cloned apps WT1 to WT3, then tools
     * filling up to four entries, then the clean entry. For example, with one installed clone the
     * list is Logo, WT1, Torch, File, Clean, and Photo is skipped because the size has already
     * reached four.
     */
    public static List<ItemEntry> loadNotifyList() {

        List<ItemEntry> list = new ArrayList<ItemEntry>();
        try {
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            // The first row of each package qualifies. Repeat rows qualify while tag is below this
            // count, and tag rises even when the repeat's package is not installed. For example,
            // with add=1 and three rows of package A, only the first two rows can become entries.
            int add = Pref.getDefaultSharedPreferences().getInt("pay_server_count", 0);
            list.add(new ItemEntry("LogoNotification"));
            Cursor dataCursor = UserPluginHelper.queryPluginCursor(DockerApplication.getAppContext());
            if (dataCursor != null && dataCursor.getCount() > 0) {
                dataCursor.moveToFirst();

                int x = 0;
                int tag = 0;
                // The loop stops once the list holds four entries. Because the logo entry comes
                // first, at most three app slots are added.
                while (!dataCursor.isAfterLast()) {
                    String packageName = dataCursor.getString(dataCursor.getColumnIndex("package_name"));
                    int userId = dataCursor.getInt(dataCursor.getColumnIndex("groupid"));
                    String multipleName = dataCursor.getString(dataCursor.getColumnIndex("mutiple_name"));

                    boolean isAdd = false;
                    Integer count = map.get(packageName);
                    if (count == null) {
                        isAdd = true;
                        map.put(packageName, 0);
                    } else {
                        if (tag < add) {
                            isAdd = true;
                            tag++;
                        }
                    }
                    // x counts only the rows actually added, so the keys stay contiguous as WT1,
                    // WT2, WT3 and match the three AppNotify classes.
                    if (!TextUtils.isEmpty(packageName) && isPackageInstalled(packageName, DockerApplication.getAppContext()) && isAdd) {
                        ++x;
                        list.add(new ItemEntry("WT" + x, userId, packageName));
                    }
                    dataCursor.moveToNext();
                    if (list.size() == 4)
                        break;
                }
            }
            if (dataCursor != null && !dataCursor.isClosed()) {
                dataCursor.close();
            }
            if (list.size() < 4) {
                list.add(new ItemEntry("TorchNotification"));
            }
            if (list.size() < 4) {
                list.add(new ItemEntry("FileNotification"));
            }
            if (list.size() < 4) {
                list.add(new ItemEntry("PhotoNotification"));
            }
            list.add(new ItemEntry("CleanNotification"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * The package manager throws for a package it does not know. That exception is caught here and
     * yields false.
     */
    public static boolean isPackageInstalled(String pckName, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pckName, 0);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 判断通知开关是否开启
     * @return true 选中可用  false 没选可用
     */
    @SuppressLint("NewApi")
    public static boolean isNotificationAllowed(Context context) {
        // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection because they are
        // hidden platform members. Any of the caught reflection failures makes this return false,
        // as if notifications were blocked.
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> c = Class.forName(android.app.AppOpsManager.class.getName());
            Method method = c.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            Field field = c.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (Integer) field.get(Integer.class);

            int invokeResult = (Integer) method.invoke(ops, value, uid, pkg);
            return invokeResult == AppOpsManager.MODE_ALLOWED;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
}
