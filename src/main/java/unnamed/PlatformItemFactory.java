/*
 * Singleton that maps platform keys to item classes and builds a fresh item by reflection on each
 * request. The map is filled once in the private constructor. The holder class defers that work
 * until getInstance is first called, and class initialization makes it thread-safe.
 */
package unnamed;

import com.qihoo360.accounts.ui.widget.passive.item.PhonePassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.PhonePwdPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.QihooAccountPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.QqPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.SinaWeiboPassiveShowItem;
import com.qihoo360.accounts.ui.widget.passive.item.WeChatPassiveShowItem;

import java.util.HashMap;
import java.util.Map;

public class PlatformItemFactory {

    static class Holder {
        public final static PlatformItemFactory instance = new PlatformItemFactory();
    }

    private Map<String, Class<? extends PlatformItem>> platformClasses;

    private PlatformItemFactory() {
        registerPlatforms();
    }

    private void registerPlatforms() {

        if (platformClasses == null) {
            platformClasses = new HashMap<String, Class<? extends PlatformItem>>();
        }

        // Keys are matched exactly and case-sensitively, so "QQ" does not match "qq".
        platformClasses.put("SMS", PhonePassiveShowItem.class);
        platformClasses.put("qq", QqPassiveShowItem.class);
        platformClasses.put("Sina", SinaWeiboPassiveShowItem.class);
        platformClasses.put("weixin", WeChatPassiveShowItem.class);
        platformClasses.put("PhonePwd", PhonePwdPassiveShowItem.class);
        platformClasses.put("default_360", QihooAccountPassiveShowItem.class);
    }

    public static PlatformItemFactory getInstance() {
        return Holder.instance;
    }

    public PlatformItem createItem(String platformName) {

        PlatformItem item = null;

        try {
            Class<? extends PlatformItem> theClass = platformClasses.get(platformName);

            // Unknown keys give null. newInstance needs an accessible no-argument constructor, and
            // any failure is caught and also gives null.
            item = theClass == null ? null : theClass.newInstance();
        } catch (Exception e) {

        }

        return item;
    }
}
