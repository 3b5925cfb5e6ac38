// Local replacement of the update server that UpdateChecker's UpdateSession / SceneUpdateTask ask
// (GET <server>?product=..&scene=..&pkg=..&vc=..). It listens on this machine; point the system
// property "magic.update.server" at url(). It answers "no update" (no items) until a test offers
// entries with offerApp / offerFile; offered files (and an offered app's apk) are served from
// /files/<name>. The asking app's own entry is offered only when it is newer than the vc asked with:
// its version code is the build number that ends its version name (DUOKAI_1.3.2.1100 -> 1100).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer implements HttpHandler {
    private final HttpServer server;
    private final JSONArray items = new JSONArray();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<String> queries = new ArrayList<String>();

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String url() {
        return base() + "/safe_update";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void offerApp(String pkg, String version, String desc, int status) throws Exception {
        items.put(new JSONObject().put("name", pkg).put("version", version).put("desc", desc)
                .put("status", status).put("size", 1024).put("md5", "0").put("force", 0));
    }

    /** The app's new version as the file apk, served from /files/<pkg>.apk. */
    public synchronized void offerApp(String pkg, String version, String desc, byte[] apk) throws Exception {
        files.put(pkg + ".apk", apk);
        items.put(new JSONObject().put("name", pkg).put("version", version).put("desc", desc)
                .put("size", apk.length).put("md5", md5(apk)).put("force", 0).put("url", base() + "/files/" + pkg + ".apk"));
    }

    public synchronized void offerFile(String name, byte[] content) throws Exception {
        files.put(name, content);
        items.put(new JSONObject().put("name", name).put("version", "1").put("size", content.length)
                .put("md5", md5(content)).put("url", base() + "/files/" + name));
    }

    private static String md5(byte[] content) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        return md5.toString();
    }

    /** The number after the last dot of a version name, or the whole of a plain number; 0 if none. */
    private static int versionCode(String version) {
        try {
            return Integer.parseInt(version.substring(version.lastIndexOf('.') + 1));
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized List<String> queries() {
        return new ArrayList<String>(queries);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int code = 200;
        synchronized (this) {
            if (path.startsWith("/files/")) {
                out = files.get(path.substring("/files/".length()));
                if (out == null) {
                    out = new byte[0];
                    code = 404;
                }
            } else if (path.equals("/safe_update")) {
                String query = exchange.getRequestURI().getRawQuery();
                queries.add(query);
                Map<String, String> asked = AppInfoServer.query(query);
                try {
                    JSONArray newer = new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        if (!item.getString("name").equals(asked.get("pkg"))
                                || versionCode(item.getString("version")) > versionCode(asked.get("vc"))) {
                            newer.put(item);
                        }
                    }
                    out = new JSONObject().put("items", newer).toString().getBytes("UTF-8");
                } catch (Exception e) {
                    throw new IOException(e);
                }
            } else {
                out = new byte[0];
                code = 404;
            }
        }
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
