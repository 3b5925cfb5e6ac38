// Local replacement of the app-store services the app detail page (AppDetailActivity) talks to: app
// info by package name (iservice/getAppDetail), comments (comment/getComments, getWeightComments),
// the rating (comment/getScore) and comment likes (comment/doLike; the liked comments, most liked
// first, are the app's weighted comments). It listens on this machine;
// point AppUrlUtils.setServer at url(). It knows only the apps, comments and ratings a test adds
// (addApp, addComment, setScore); an unknown package gets errno "1002" (no info).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
    private final Map<String, JSONArray> comments = new HashMap<String, JSONArray>();
    private final Map<String, JSONObject> scores = new HashMap<String, JSONObject>();
    private final List<String> requests = new ArrayList<String>();

    public AppInfoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Base address, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** An app record as the store keeps it; its "id" is the id comments and ratings hang off. */
    public synchronized void addApp(String pkg, String id, String name, String versionName, long size, String brief) throws JSONException {
        apps.put(pkg, new JSONObject().put("apkid", pkg).put("id", id).put("name", name)
                .put("version_name", versionName).put("size", size).put("brief", brief)
                .put("download_times", 0));
    }

    public synchronized void addComment(String appId, String msgId, String user, String content, int likes) throws JSONException {
        JSONArray l = comments.get(appId);
        if (l == null) {
            l = new JSONArray();
            comments.put(appId, l);
        }
        l.put(new JSONObject().put("msgid", msgId).put("username", user).put("content", content)
                .put("create_time", "").put("likes", String.valueOf(likes)));
    }

    /** Number of ratings per star, five stars first. */
    public synchronized void setScore(String appId, int score, int... perStar) throws JSONException {
        JSONObject s = new JSONObject().put("score", score);
        for (int i = 0; i < perStar.length && i < 5; i++) {
            s.put("score" + (i + 1), perStar[i]);
        }
        scores.put(appId, s);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String reply;
        synchronized (this) {
            requests.add(path + "?" + ex.getRequestURI().getRawQuery());
            try {
                reply = answer(path, q);
            } catch (JSONException e) {
                reply = null;
            }
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    private String answer(String path, Map<String, String> q) throws JSONException {
        if (path.endsWith("/iservice/getAppDetail")) {
            JSONObject app = apps.get(q.get("pname"));
            if (app == null) {
                return new JSONObject().put("errno", "1002").toString();
            }
            return new JSONObject().put("errno", "0").put("data", new JSONArray().put(app)).toString();
        } else if (path.endsWith("/comment/getWeightComments")) {
            // the liked comments of the app, most liked first
            List<JSONObject> liked = new ArrayList<JSONObject>();
            JSONArray l = comments.get(q.get("objid"));
            for (int i = 0; l != null && i < l.length(); i++) {
                if (l.getJSONObject(i).optInt("likes") > 0) {
                    liked.add(l.getJSONObject(i));
                }
            }
            Collections.sort(liked, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("likes") - a.optInt("likes");
                }
            });
            JSONArray out = new JSONArray();
            for (int i = 0; i < liked.size() && i < intOf(q.get("count"), liked.size()); i++) {
                JSONObject c = liked.get(i);
                out.put(new JSONObject().put("comment_id", c.optString("msgid")).put("username", c.optString("username"))
                        .put("content", c.optString("content")).put("create_time", c.optString("create_time"))
                        .put("likes", c.optString("likes")).put("replies", "0"));
            }
            return out.toString();
        } else if (path.endsWith("/comment/getComments")) {
            JSONArray l = comments.get(q.get("baike"));
            return new JSONObject().put("errno", 0).put("data", new JSONObject()
                    .put("messages", l != null ? l : new JSONArray())).toString();
        } else if (path.endsWith("/comment/getScore")) {
            JSONObject s = scores.get(q.get("objid"));
            return new JSONObject().put("errno", 0).put("data", s != null ? s : new JSONObject()).toString();
        } else if (path.endsWith("/comment/doLike")) {
            JSONArray l = comments.get(q.get("objid"));
            for (int i = 0; l != null && i < l.length(); i++) {
                JSONObject c = l.getJSONObject(i);
                if (c.optString("msgid").equals(q.get("tid"))) {
                    c.put("likes", String.valueOf(c.optInt("likes") + 1));
                    return new JSONObject().put("errno", 0).toString();
                }
            }
            return new JSONObject().put("errno", 1).toString();
        }
        return null;
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }
}
