// Local replacement of the news detail services that the article, video, image and comment pages
// talk to: video detail and play address, video and article like / dislike, comments (list, replies, hot,
// count, send, like), image-set detail, related news, videos and image sets, we-media follows and the short links
// of shared pages. It listens on this machine; point the
// news settings (SdkConst) at url(). Comments and follows are kept in memory per page url / account;
// video and image sets are the ones a test adds with addVideo / addImageSet.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsDetailServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, JSONObject> videos = new HashMap<String, JSONObject>();
    private final Map<String, int[]> videoZanCai = new HashMap<String, int[]>();
    private final Map<String, int[]> pageZanCai = new HashMap<String, int[]>();
    private final Map<String, JSONObject> imageSets = new HashMap<String, JSONObject>();
    private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
    private final Set<String> follows = new HashSet<String>();
    private final List<String> shortLinks = new ArrayList<String>();
    private final Map<String, JSONArray> relatedNews = new HashMap<String, JSONArray>();
    private final List<String> requests = new ArrayList<String>();
    private int nextCommentId = 1;

    public NewsDetailServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Paths (with query) of the requests seen so far. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Adds a video; returns the detail address that a news item's videoUrl carries. */
    public synchronized String addVideo(String id, String title, String wapurl) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("wapurl", wapurl);
        data.put("rptid", "r" + id);
        data.put("duration", 60);
        data.put("playcnt", 1234);
        data.put("playLink", url() + "video/play?id=" + id);
        data.put("img_url", url() + "img/v" + id + ".jpg");
        JSONObject ext = new JSONObject();
        ext.put("shareUrl", wapurl + "?share=1");
        ext.put("zc_get", url() + "video/zancai?id=" + id);
        ext.put("zc_add", url() + "video/zancai/add?id=" + id);
        ext.put("relateUrl", url() + "relate/video?id=" + id);
        data.put("ext", ext);
        JSONObject zmt = new JSONObject();
        zmt.put("id", "zmt" + id);
        zmt.put("name", "Account " + id);
        zmt.put("att_get", url() + "zmt/att_get?id=zmt" + id);
        zmt.put("att_add", url() + "zmt/att_add?id=zmt" + id);
        data.put("zmt", zmt);
        videos.put(id, data);
        videoZanCai.put(id, new int[]{0, 0});
        return url() + "video/info?id=" + id;
    }

    /** Related articles of a page; returns the relate_api address that the page's news item carries. */
    public synchronized String addRelatedNews(String pageUrl, String... titles) throws JSONException, IOException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < titles.length; i++) {
            JSONObject item = new JSONObject();
            item.put("title", titles[i]);
            item.put("rawurl", pageUrl + "?rel=" + i);
            item.put("rptid", "rel" + i);
            item.put("src", "Local news");
            arr.put(item);
        }
        relatedNews.put(pageUrl, arr);
        return url() + "relate/news?url=" + URLEncoder.encode(pageUrl, "UTF-8");
    }

    /** Adds an image set of n images for a page url. */
    public synchronized void addImageSet(String pageUrl, String title, int n) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("wapurl", pageUrl);
        data.put("rptid", "img");
        data.put("shareUrl", pageUrl);
        JSONArray imgs = new JSONArray();
        for (int i = 0; i < n; i++) {
            JSONObject img = new JSONObject();
            img.put("url", url() + "img/" + i + ".jpg");
            img.put("desc", title + " " + (i + 1));
            imgs.put(img);
        }
        data.put("imgs", imgs);
        data.put("relateUrl", url() + "relate/image?url=" + URLEncoder.encode(pageUrl, "UTF-8"));
        imageSets.put(pageUrl, data);
    }

    /** A 1x1 PNG, served for every picture address of the image sets (img/...). */
    public static final byte[] PICTURE = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            synchronized (this) {
                requests.add(ex.getRequestURI().toString());
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, PICTURE.length);
            OutputStream os = ex.getResponseBody();
            os.write(PICTURE);
            os.close();
            return;
        }
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(parse(readBody(ex.getRequestBody())));
        }
        String body;
        synchronized (this) {
            requests.add(ex.getRequestURI().toString());
            try {
                body = answer(path, q).toString();
            } catch (JSONException e) {
                body = "{\"errno\":500}";
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        String id = q.get("id");
        if (path.equals("/video/info")) {
            JSONObject data = videos.get(id);
            return data == null ? error(404, "no such video") : ok(data);
        } else if (path.equals("/video/play")) {
            return videos.containsKey(id) ? ok(new JSONObject().put("url", url() + "media/" + id + ".mp4"))
                    : error(404, "no such video");
        } else if (path.equals("/video/zancai")) {
            int[] zc = videoZanCai.get(id);
            if (zc == null) {
                return error(404, "no such video");
            }
            return ok(new JSONArray().put(new JSONObject().put("zan", zc[0]).put("cai", zc[1])));
        } else if (path.equals("/video/zancai/add")) {
            int[] zc = videoZanCai.get(id);
            String doType = q.get("do");
            if (zc == null || !("1".equals(doType) || "2".equals(doType))) {
                return error(400, "bad request");
            }
            zc["1".equals(doType) ? 0 : 1]++;
            return ok(1);
        } else if (path.equals("/zancai/query")) {
            JSONArray arr = new JSONArray();
            for (String page : q.containsKey("url") ? java.util.Collections.singletonList(q.get("url")) : pageUrls(q)) {
                int[] zc = pageZanCai.containsKey(page) ? pageZanCai.get(page) : new int[]{0, 0};
                arr.put(new JSONObject().put("url", page).put("zan", zc[0]).put("cai", zc[1]));
            }
            return ok(arr);
        } else if (path.equals("/zancai/add")) {
            String page = q.get("url");
            int doType = intOf(q.get("do"), 0);
            if (page == null || doType < 1 || doType > 4) {
                return error(400, "bad request");
            }
            int[] zc = pageZanCai.get(page);
            if (zc == null) {
                zc = new int[]{0, 0};
                pageZanCai.put(page, zc);
            }
            // 1 like, 2 dislike, 3 take the like back, 4 take the dislike back
            zc[(doType - 1) % 2] += doType <= 2 ? 1 : -1;
            return ok(String.valueOf(zc[(doType - 1) % 2]));
        } else if (path.equals("/shorturl")) {
            String longUrl = q.get("url");
            if (longUrl == null || longUrl.isEmpty()) {
                return error(400, "no url");
            }
            boolean isNew = !shortLinks.contains(longUrl);
            if (isNew) {
                shortLinks.add(longUrl);
            }
            return ok(new JSONObject().put("url", url() + "s/" + shortLinks.indexOf(longUrl)).put("ifnew", isNew));
        } else if (path.startsWith("/s/")) {
            int n = intOf(path.substring(3), -1);
            return n >= 0 && n < shortLinks.size() ? ok(new JSONObject().put("url", shortLinks.get(n)))
                    : error(404, "no such link");
        } else if (path.equals("/relate/news")) {
            JSONArray arr = relatedNews.get(q.get("url"));
            return ok(arr == null ? new JSONArray() : arr);
        } else if (path.equals("/relate/image")) {
            // the other image sets added here are the related ones
            JSONArray arr = new JSONArray();
            for (Map.Entry<String, JSONObject> set : imageSets.entrySet()) {
                if (!set.getKey().equals(q.get("url"))) {
                    arr.put(new JSONObject().put("title", set.getValue().optString("title")).put("url", set.getKey())
                            .put("img", set.getValue().optJSONArray("imgs").optJSONObject(0).optString("url"))
                            .put("rptid", set.getValue().optString("rptid")));
                }
            }
            return ok(arr);
        } else if (path.equals("/relate/video")) {
            // the other videos added here are the related ones
            JSONArray values = new JSONArray();
            for (Map.Entry<String, JSONObject> v : videos.entrySet()) {
                if (!v.getKey().equals(id)) {
                    JSONObject item = new JSONObject();
                    item.put("title", v.getValue().optString("title"));
                    item.put("url", v.getValue().optString("wapurl"));
                    item.put("rptid", v.getValue().optString("rptid"));
                    item.put("videoUrl", url() + "video/info?id=" + v.getKey());
                    item.put("image_url", v.getValue().optString("img_url"));
                    values.put(item);
                }
            }
            return new JSONObject().put("errno", 0).put("more", 0)
                    .put("data", new JSONObject().put("video", new JSONArray().put(new JSONObject().put("values", values))));
        } else if (path.equals("/image/detail")) {
            JSONObject data = imageSets.get(q.get("url"));
            return data == null ? error(404, "no such image set") : ok(data);
        } else if (path.equals("/zmt/att_get")) {
            return ok(follows.contains(id) ? 1 : 2);
        } else if (path.equals("/zmt/att_add")) {
            if ("1".equals(q.get("do"))) {
                follows.add(id);
            } else {
                follows.remove(id);
            }
            return ok(follows.contains(id) ? 1 : 2).put("errmsg", follows.contains(id) ? "followed" : "unfollowed");
        } else if (path.startsWith("/comment/")) {
            return comment(path.substring("/comment/".length()), q);
        }
        return error(404, "unknown path " + path);
    }

    private JSONObject comment(String action, Map<String, String> q) throws JSONException {
        String page = q.get("url");
        if (page == null) {
            return error(400, "no url");
        }
        List<JSONObject> list = comments.get(page);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            comments.put(page, list);
        }
        if (action.equals("send")) {
            String message = q.get("message");
            if (message == null || message.trim().length() == 0) {
                return new JSONObject().put("errno", 1).put("message", "empty comment");
            }
            JSONObject c = new JSONObject();
            c.put("id", String.valueOf(nextCommentId++));
            c.put("pid", q.containsKey("pid") ? q.get("pid") : "0");
            c.put("message", message);
            c.put("likes", 0);
            c.put("uid", q.get("uid"));
            c.put("pdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            list.add(0, c);
            return new JSONObject().put("errno", 0).put("message", "").put("data", c);
        } else if (action.equals("num")) {
            return ok(list.size());
        } else if (action.equals("like")) {
            for (JSONObject c : list) {
                if (c.optString("id").equals(q.get("id"))) {
                    c.put("likes", c.optInt("likes") + 1);
                    return ok(c.optInt("likes"));
                }
            }
            return error(404, "no such comment");
        } else if (action.equals("hot")) {
            JSONArray arr = new JSONArray();
            for (JSONObject c : list) {
                if (c.optInt("likes") > 0) {
                    arr.put(c);
                }
            }
            return ok(arr);
        } else if (action.equals("list") || action.equals("sublist")) {
            String pid = action.equals("sublist") ? q.get("pid") : "0";
            List<JSONObject> chosen = new ArrayList<JSONObject>();
            for (JSONObject c : list) {
                if (c.optString("pid", "0").equals(pid)) {
                    chosen.add(c);
                }
            }
            int pageNum = Math.max(1, intOf(q.get("page"), 1));
            int num = Math.max(1, intOf(q.get("num"), 10));
            JSONArray arr = new JSONArray();
            for (int i = (pageNum - 1) * num; i < Math.min(chosen.size(), pageNum * num); i++) {
                arr.put(chosen.get(i));
            }
            JSONObject data = new JSONObject();
            data.put("comments", arr);
            data.put("total", chosen.size());
            data.put("pages", (chosen.size() + num - 1) / num);
            data.put("next", pageNum * num < chosen.size() ? pageNum + 1 : 0);
            return ok(data);
        }
        return error(404, "unknown comment action " + action);
    }

    private static List<String> pageUrls(Map<String, String> q) {
        List<String> urls = new ArrayList<String>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().startsWith("url[]")) {
                urls.add(e.getValue());
            }
        }
        return urls;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("errno", 0).put("data", data);
    }

    private static JSONObject error(int errno, String msg) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", msg).put("message", msg);
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                // a repeated key (url[]=a&url[]=b) is kept under key#n
                map.put(map.containsKey(key) ? key + "#" + map.size() : key, URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
