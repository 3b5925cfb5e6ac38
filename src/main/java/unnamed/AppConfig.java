package unnamed;

/**
 * Main configuration for the application, including app id, secret, debug mode and other configurations
 */
public class AppConfig {

    public static class ConfigBuilder {
        AppConfig config;

        public ConfigBuilder() {
            config = new AppConfig();
        }

        /**
         * Set current application's app id
         */
        public ConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        /**
         * Set current application's debug mode, defaults to false.
         *
         * @param debug Whether current application is under debug mode
         */
        public ConfigBuilder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        /**
         * Set current application's app secret
         */
        public ConfigBuilder setAppSecret(String appSecret) {
            config.appSecret = appSecret;
            return this;
        }

        /**
         * Set current application present user id
         */
        public ConfigBuilder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public AppConfig build() {
            // Every build() call assigns a new KeepLiveReceiverImpl, replacing any policy already
            // set.
            config.policy = new KeepLiveReceiverImpl();
            // Returns the builder's own instance. Setters called after build() still change that
            // returned config.
            return config;
        }
    }

    public String appId;
    public String appSecret;
    public String userId = "default_user";
    public boolean debug;
    public ConfigStore store;
    /**
     * Durations are in milliseconds. 1000 * 60 * 10 = 600000, which is 10 minutes.
     */
    public long timeoutMs = 1200;
    public long cacheDurationMs = 1000 * 60 * 10;
    public long refreshIntervalMs = 1000 * 60 * 10;
    public BroadcastFilterConfig listener;
    public KeepLiveReceiver policy;

}
