/*
 * Maps a package name to the drawable shown as its notification icon, with a default icon for any
 * package not in the table. The table is filled once in the static initializer and only read
 * afterwards.
 */
package com.dralerio.droidplugin;

import java.util.HashMap;
import java.util.Map;

public class NotificationIconMap {
    private static final Map<String, Integer> iconByPackage = new HashMap<String, Integer>();
    static {
        iconByPackage.put("com.tencent.mm", R.drawable.mm_notifybar);
        iconByPackage.put("com.tencent.mobileqq", R.drawable.qq_notifybar);
        iconByPackage.put("com.sina.weibo", R.drawable.weibo_notifybar);
        iconByPackage.put("com.baidu.netdisk", R.drawable.baiduyun_notifybar);
        iconByPackage.put("com.baidu.tieba", R.drawable.teiba_notifybar);
        iconByPackage.put("com.supercell.clashofclans", R.drawable.clashofclans_notifybar);
        iconByPackage.put("com.tencent.tmgp.cf", R.drawable.cf_notifybar);
        iconByPackage.put("com.immomo.momo", R.drawable.momo_notifybar);
        iconByPackage.put("com.facebook.katana", R.drawable.fb_notifybar);
    }

    /**
     * Null and unknown names both give notification_default because get returns null for them; for
     * example "com.example" yields the default, while "com.sina.weibo" yields weibo_notifybar.
     */
    public static int getNotificationIcon(String pkg) {
        Integer i = iconByPackage.get(pkg);
        if (i == null) {
            return R.drawable.notification_default;
        } else {
            return i;
        }
    }
}
