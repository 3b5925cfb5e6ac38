/*
 * Holds the product id, app key and host used to build server requests, plus a shared default
 * instance and a global language setting. The shared instance starts empty and initialize replaces
 * it only while it still lacks a product id or app key. A copy constructor reuses another config's
 * id and key with a different host.
 */
package unnamed;

import android.text.TextUtils;

public class AppConfig2 {

    public static AppConfig2 instance = new AppConfig2("", "", "");

    @Deprecated
    public static final synchronized void initialize(String productId,
            String appKey, String productVersion) {
        initialize(productId, appKey);
    }

    public static final synchronized void initialize(String productId,
            String appKey) {
        // Once a complete config is in place, later calls with other values are ignored.
        if (null == instance || instance.isIncomplete()) {
            instance = new AppConfig2(productId, appKey);
        }
    }

    public static final AppConfig2 getInstance() {
        return instance;
    }

    /** 默认中文 */
    public static String language = "zh_CN";

    public static void setLanguage(String language) {
        AppConfig2.language = language;
    }

    private String host = "passport.360.cn";
    private final String productId;
    private final String appKey;

    private ExtensionProvider extensionProvider = null;

    @Deprecated
    public AppConfig2(String productId, String appKey, String productVersion) {
        this(productId, appKey);
        // This constructor always overwrites the shared instance, with no completeness check.
        instance = this;
    }

    private AppConfig2(String productId, String appKey) {
        // A leading mpc_ is rewritten, so mpc_demo becomes mpl_demo; replace changes every mpc in
        // the id, not just the prefix. productId must not be null here.
        if (productId.startsWith("mpc_")) {
            this.productId = productId.replace("mpc", "mpl");
        } else {
            this.productId = productId;
        }
        this.appKey = appKey;
    }

    /**
     * 复制已有配置并使用指定host
     * 
     * @param host
     */
    public AppConfig2(String host, AppConfig2 config) {
        this(config.productId, config.appKey);
        this.host = host;
    }
    
    /**
     * 设置Extension
     */
    public void setExtensionProvider(ExtensionProvider extensionProvider) {
    	this.extensionProvider = extensionProvider;
    }
    
    public ExtensionProvider getExtensionProvider() {
    	return extensionProvider;
    }

    public boolean isIncomplete() {
        return TextUtils.isEmpty(productId) || TextUtils.isEmpty(appKey);
    }

    public String getHost() {
        return host;
    }

    public String getProductId() {
        return productId;
    }

    public String getAppKey() {
        return appKey;
    }
}
