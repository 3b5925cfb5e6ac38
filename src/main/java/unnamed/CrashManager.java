package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.crashreport.interfaces.ICrashInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The crash reporter of this process. Once a host registers its ICrashInterface, an uncaught
 * exception is written to a file in the crash dir (when the host lets it be reported) and then
 * passed on to the previous handler; report() later sends the stored files to the crash server,
 * whose address is the setting serverUrl (system property "magic.crash.server"; none, no upload).
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

    public static String serverUrl = System.getProperty("magic.crash.server");

    private static final int FLAG_CRASH = 0;
    private static CrashManager instance;

    private final Context context;
    private ICrashInterface crashInterface;
    private Thread.UncaughtExceptionHandler previous;

    private CrashManager(Context context) {
        this.context = context;
    }

    public static synchronized CrashManager getInstance(Context context) {
        if (instance == null) {
            instance = new CrashManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerCrashInterface(ICrashInterface crashInterface) {
        this.crashInterface = crashInterface;
        if (previous == null) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public String getCrashDir() {
        return new File(context.getFilesDir(), "crash").getPath();
    }

    public String getCrashPathPrefix() {
        return getCrashDir() + File.separator + "crash_";
    }

    public String getAnrPathPrefix() {
        return getCrashDir() + File.separator + "anr_";
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ICrashInterface ci = crashInterface;
        if (ci != null && ci.isReportEnabled()) {
            try {
                ci.onCrash(FLAG_CRASH, t, e);
                if (ci.shouldReport(FLAG_CRASH, t, e)) {
                    String path = ci.getCrashFilePath(FLAG_CRASH, t, e);
                    writeCrash(ci, path, t, e);
                    ci.onCrashWritten(FLAG_CRASH, path, ci.chooseAction(FLAG_CRASH, t, e), t, e);
                }
            } catch (Throwable ignore) {
            }
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }

    private void writeCrash(ICrashInterface ci, String path, Thread t, Throwable e) throws Exception {
        new File(path).getParentFile().mkdirs();
        PrintWriter out = new PrintWriter(new FileWriter(path));
        try {
            out.println("version=" + ci.getVersion());
            out.println("product=" + ci.getProductName());
            out.println("thread=" + t.getName());
            printMap(out, ci.getExtrasBeforeCrash(FLAG_CRASH, t, e));
            e.printStackTrace(out);
            printMap(out, ci.getExtrasAfterCrash(FLAG_CRASH, t, e));
        } finally {
            out.close();
        }
    }

    private static void printMap(PrintWriter out, Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                out.println(entry.getKey() + "=" + entry.getValue());
            }
        }
    }

    /**
     * Sends each stored crash file (with params as query fields) and deletes the ones the server
     * took. Returns how many were sent; nothing is sent without network or a server address.
     */
    public int report(Map<String, String> params, boolean network) {
        File[] files = new File(getCrashDir()).listFiles();
        if (!network || serverUrl == null || files == null) {
            return 0;
        }
        int sent = 0;
        for (File file : files) {
            if (file.isFile() && upload(file, params)) {
                file.delete();
                sent++;
            }
        }
        return sent;
    }

    private static boolean upload(File file, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(serverUrl).append("?file=").append(URLEncoder.encode(file.getName(), "UTF-8"));
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    url.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
