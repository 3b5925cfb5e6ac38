package unnamed;

/**
 * Where the network locator sends its queries: the server named by the setting
 * "magic.location.server" (a run or test points it at this machine), else the built-in address.
 */
final class ServerConfig {
    static final ServerConfig instance = new ServerConfig();

    String buildUrl(String defaultUrl) {
        return System.getProperty("magic.location.server", defaultUrl);
    }
}
