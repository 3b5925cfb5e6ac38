/*
 * Decides whether traffic goes through an HTTP proxy, and through which host and port, and reports
 * the network type to a task manager. start runs only once: it sets DownloadHelper limits from the
 * SDK level, resolves the proxy at once, then submits a RefreshTask that loops once a second until
 * stopped is set. refreshProxy tries an APN in WAP mode first, then a Wi-Fi proxy, and otherwise
 * falls back to no proxy on port 80.
 */
package unnamed;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProxyManager {
    private boolean proxyActive = false;
    private long lastRefreshTime;
    private boolean started = false;
    private boolean stopped;
    private Object context;
    private int proxyPort = 80;
    private String proxyHost = null;
    private boolean proxyDisabled = false;
    /**
     * Set by requestRefresh and cleared by the loop after its next proxy refresh.
     */
    private boolean refreshRequested = false;
    private TaskManager statsReporter = null;
    private long lastNetCheckTime;

    public ProxyManager() {
        lastRefreshTime = System.currentTimeMillis();
        lastNetCheckTime = lastRefreshTime;
    }

    public void start(Object context) {
        // Later calls return at once, so the first context stays in use.
        if (started) return;
        started = true;
        this.context = context;
        // maxThreads takes the SDK level. At level 10 or lower, maxFileSize is halved with a floor
        // of 3 MiB, so 4 MiB becomes 3 MiB, not 2 MiB.
        DownloadHelper.maxThreads = Build.VERSION.SDK_INT;
        if (DownloadHelper.maxThreads <= 10) {
            DownloadHelper.maxFileSize /= 2;
            if (DownloadHelper.maxFileSize < 3 * 1024 * 1024) {
                DownloadHelper.maxFileSize = 3 * 1024 * 1024;
            }
        }
        // A null context skips both the first refresh and the background loop.
        if (context != null) {
            refreshProxy();
            ExecutorService executor = Executors.newCachedThreadPool();
            executor.submit(new RefreshTask());
        }
    }

    private boolean updateNetType() {
        // Looked up lazily, and looked up again on each call while it stays null.
        if (statsReporter == null) {
            statsReporter = Engine.getTaskManagerInstance();
        }
        if (statsReporter != null) {
            // Codes are 0 when disconnected, 4 on Wi-Fi and 2 otherwise. The code is reported on
            // every call, but the proxy is refreshed only when the code differs from the last one.
            int netType = 0;
            if (!NetworkUtils3.isConnected((Context) context)) {
                netType = 0;
            } else if (NetworkUtils3.isWifi((Context) context)) {
                netType = 4;
            } else {
                netType = 2;
            }
            statsReporter.setTaskInt("nat_model", netType);
            if (lastNetType != netType) {
                lastNetType = netType;
                refreshProxy();
            }
            return true;
        }
        return false;
    }

    private boolean refreshProxy() {
        try {
            if (context == null) {
                return false;
            }

            ApnConfig apnConfig = new ApnConfig((Context) context);
            // A WAP APN wins over Wi-Fi; a port that is not a number throws, and the catch below
            // resets to no proxy.
            if (apnConfig.isWapMode()) {
                proxyActive = true;
                proxyHost = apnConfig.getProxy();
                proxyPort = Integer.parseInt(apnConfig.getPort());
                if (DownloadHelper.debugMode) {
                    Logger3.log("Use wabProxy: " + proxyHost + " , " + proxyPort);
                }
                return true;
            }

            // From API level 14 on, the Wi-Fi proxy is read from JVM system properties; below that
            // it comes from android.net.Proxy.
            boolean canGetLinkProps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
            if (NetworkUtils3.isWifi((Context) context)) {
                String host = "";
                int port = -1;
                if (canGetLinkProps) {
                    host = System.getProperty("http.proxyHost");
                    String portStr = System.getProperty("http.proxyPort");
                    // A missing port property becomes -1, which fails the check below.
                    port = Integer.parseInt(portStr != null ? portStr : "-1");
                } else {
                    host = Proxy.getHost((Context) context);
                    port = Proxy.getPort((Context) context);
                }
                if (!TextUtils.isEmpty(host) && port > 0) {
                    if (DownloadHelper.debugMode) {
                        Logger3.log("Use WiFiProxy: " + host + " , " + port);
                    }
                    proxyActive = true;
                    proxyHost = host;
                    proxyPort = port;
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Reached when no proxy applies or when any step above threw.
        proxyActive = false;
        proxyPort = 80;
        proxyHost = null;
        return false;
    }

    public void requestRefresh() {
        refreshRequested = true;
    }

    public boolean isProxyEnabled() {
        if (proxyDisabled) {
            return false;
        }
        return proxyActive;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Sleeps one second per pass and runs its checks on every thousandth pass, or on every pass
     * while DownloadHelper.state is positive.
     */
    class RefreshTask implements Runnable {
        @Override
        public void run() {
            long keepAlive = 0;
            try {
                while (!ProxyManager.this.stopped) {
                    // proxy refresh
                    if (keepAlive % 1000 == 0 || DownloadHelper.state > 0) {
                        long now = System.currentTimeMillis();
                        // While state is not positive, checks run only at passes 0, 1000, 2000 and
                        // so on, so a requestRefresh call can wait about 1000 seconds.
                        if (now - lastRefreshTime > 60000 || refreshRequested) {
                            refreshProxy();
                            lastRefreshTime = now;
                            refreshRequested = false;
                        }
                        // The network is checked every 2 seconds while state is positive and every
                        // 60 seconds otherwise; a clock that went backwards also forces a check.
                        long netInterval = DownloadHelper.state > 0 ? 2000 : 60000;
                        if (now - lastNetCheckTime > netInterval || now < lastNetCheckTime) {
                            updateNetType();
                            lastNetCheckTime = now;
                        }
                    }
                    // An interrupt or any other exception ends the loop for good; it is logged
                    // only in debug mode.
                    Thread.sleep(1000);
                    keepAlive++;
                }
            } catch (Exception e) {
                if (DownloadHelper.debugMode) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Logger3.log("ProxyMgr run exception!" + sw.toString());
                }
            }
        }
    }

    /**
     * Starts at 0, so the first non-zero network type also triggers a proxy refresh.
     */
    private int lastNetType = 0;
}
