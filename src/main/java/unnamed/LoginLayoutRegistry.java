/*
 * Process-wide registry that maps a login page key to the ordered list of layout names configured
 * for it. Defaults are filled once, when the lazily created singleton is built. weixin, qq and
 * Sina go to all three page keys, then each key gets one more entry. Callers may append more names
 * with registerLayout or registerCommonLayout.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 方便动态配置登录页
 */
public class LoginLayoutRegistry {
    private Map<String, ArrayList<String>> layoutMap = new HashMap<String, ArrayList<String>>();

    private LoginLayoutRegistry() {
        initDefaults();
    }

    private void initDefaults() {
        registerCommonLayout("weixin");
        registerCommonLayout("qq");
        registerCommonLayout("Sina");

        // 短信验证码登录页面
        registerLayout("qihoo_account_sms_phone_login_view", "PhonePwd");
        // 普通登录页面（用户名，密码，验证码登录）
        registerLayout("qihoo_account_login_view", "PhonePwd");
        // 手机号密码登录页面(手机号、验证码、密码)
        registerLayout("qihoo_account_phone_pwd_login_view", "default_360");
    }

    private static class RegistryHolder {
        /**
         * The holder idiom builds the instance on the first getInstance call, and class
         * initialisation makes that thread-safe.
         */
        private static final LoginLayoutRegistry instance = new LoginLayoutRegistry();
    }

    public static LoginLayoutRegistry getInstance() {
        return RegistryHolder.instance;
    }

    public void registerCommonLayout(String layout) {
        registerLayout("qihoo_account_login_view", layout);
        registerLayout("qihoo_account_sms_phone_login_view", layout);
        registerLayout("qihoo_account_phone_pwd_login_view", layout);
    }

    /**
     * Appends without a duplicate check, so registering the same name twice lists it twice.
     */
    public void registerLayout(String factoryKey, String layout) {
        ArrayList<String> list = layoutMap.get(factoryKey);
        if (list == null) {
            list = new ArrayList<String>();
            layoutMap.put(factoryKey, list);
        }
        list.add(layout);
    }

    public ArrayList<String> getLayouts(String factoryKey) {
        // Returns null for an unknown key and otherwise the live list. Example: after the
        // defaults, "qihoo_account_login_view" gives [weixin, qq, Sina, PhonePwd].
        return layoutMap.get(factoryKey);
    }
}
