// Local replacement of the news feed server the portal and its lists talk to (SdkConst): news lists
// per channel (/list, /video/list), the channel list (/channel), the city list (/city/list), weather
// (/weather), we-media (/media/all, and /media/query, /media/add, /media/update for follows and news of
// them), sqid (/sqid), the open-sdk token (/token), location (/location: answers without data, since
// the real answer is signed with a key this machine has not) and the report endpoints (/report/...).
// It listens on this machine; point SdkConst.setNewsServer at url(). It knows only the channels,
// items, cities, weather and media that a run or test gives it (addChannel, addItem / addNews /
// addImageSet / addVideo, addCity, setWeather, addMedia); each list request of a channel gets the
// next items given for it that were not served yet (count n), so a refresh brings the newer ones and,
// once all are served, an answer without items.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewsFeedServer implements HttpHandler {

    private final HttpServer server;
    private final JSONArray channels = new JSONArray();
    private final JSONArray cities = new JSONArray();
    private final Map<String, List<JSONObject>> items = new HashMap<String, List<JSONObject>>();
    private final Map<String, Integer> served = new HashMap<String, Integer>();
    private final Map<String, JSONObject> weather = new HashMap<String, JSONObject>();
    private final List<JSONObject> media = new ArrayList<JSONObject>();
    private final Set<String> follows = new HashSet<String>();
    private String mediaMoreUrl = "";
    private final List<String> requests = new ArrayList<String>();

    public NewsFeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A channel of the channel list, in the order given. */
    public synchronized void addChannel(String c, String name) throws JSONException {
        channels.put(new JSONObject().put("c", c).put("name", name).put("status", "show"));
    }

    /**
     * A news item of a channel, as the server sends it (t, s, style, i, u, videoUrl, ...). The
     * article address, its id and its time are filled in when the item has none.
     */
    public synchronized JSONObject addItem(String channel, JSONObject item) throws JSONException {
        List<JSONObject> list = items.get(channel);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            items.put(channel, list);
        }
        String page = url() + "/article/" + channel + "/" + list.size() + ".html";
        if (!item.has("u")) {
            item.put("u", page).put("rawurl", page);
        }
        if (!item.has("r")) {
            item.put("r", channel + "-" + list.size());
        }
        if (!item.has("showtime")) {
            item.put("showtime", String.valueOf(System.currentTimeMillis() / 1000 - 60L * list.size()));
        }
        item.put("c", channel);
        list.add(item);
        return item;
    }

    /** An article: no image, one image or three images (style 4, 3 or 6). */
    public JSONObject addNews(String channel, String title, String... images) throws JSONException {
        return addItem(channel, item("t", images.length == 0 ? "4" : images.length < 3 ? "3" : "6", title, images));
    }

    /** An image set with its first images. */
    public JSONObject addImageSet(String channel, String title, String... images) throws JSONException {
        return addItem(channel, item("p", images.length < 3 ? "3" : "6", title, images));
    }

    /** A video: its picture and the detail address its page reads (videoUrl). */
    public JSONObject addVideo(String channel, String title, String image, String videoUrl) throws JSONException {
        return addItem(channel, item("y", "3", title, image).put("videoUrl", videoUrl));
    }

    private static JSONObject item(String s, String style, String title, String... images) throws JSONException {
        StringBuilder i = new StringBuilder();
        for (String img : images) {
            i.append(i.length() > 0 ? "|" : "").append(img);
        }
        return new JSONObject().put("s", s).put("style", style).put("t", title).put("i", i.toString())
                .put("f", "").put("cmt_num", "0");
    }

    /** A city of the city list; its code c is also the channel of its local news. */
    public synchronized void addCity(String c, String name, String index) throws JSONException {
        cities.put(new JSONObject().put("c", c).put("name", name).put("index", index));
    }

    /** The weather of a city (by its name, as the local channel asks): now, then one {text, high, low} per day. */
    public synchronized void setWeather(String city, String now, int centigrade, String[]... days) throws JSONException {
        JSONObject realtime = new JSONObject().put("imgid", "1").put("text", now).put("centigrade", String.valueOf(centigrade))
                .put("windtype", "").put("windpower", "");
        JSONArray forecast = new JSONArray();
        for (int i = 0; i < days.length; i++) {
            String[] d = days[i];
            forecast.put(new JSONObject().put("date", "d" + i).put("week", "w" + i).put("nongli", "")
                    .put("day", new JSONObject().put("imgid", "0").put("text", d[0]).put("centigrade", d[1])
                            .put("windtype", "").put("windpower", "").put("time", ""))
                    .put("night", new JSONObject().put("imgid", "0").put("text", d[0]).put("centigrade", d[2])
                            .put("windtype", "").put("windpower", "").put("time", ""))
                    .put("pm25", new JSONObject().put("pm25", "").put("curpm", "").put("level", "")
                            .put("quality", "").put("desc", "")));
        }
        weather.put(city, new JSONObject().put("cityname", city).put("realtime", realtime.toString())
                .put("weather", forecast.toString()).put("alert", "[]").put("h5url", ""));
    }

    /** A we-media account: its latest post (ptitle, pdate in seconds) and its page url. */
    public synchronized void addMedia(String id, String name, String pic, String ptitle, long pdate, String url)
            throws JSONException {
        media.add(new JSONObject().put("id", id).put("name", name).put("pic", pic).put("ptitle", ptitle)
                .put("pdate", String.valueOf(pdate)).put("update", "1").put("url", url));
    }

    /** The page of all we-media that the head of the we-media list opens. */
    public synchronized void setMediaMoreUrl(String url) {
        mediaMoreUrl = url;
    }

    /** Paths (with query) of the requests seen so far. */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    /** Requests seen so far whose path starts with prefix. */
    public synchronized List<String> requests(String prefix) {
        List<String> out = new ArrayList<String>();
        for (String r : requests) {
            if (r.startsWith(prefix)) {
                out.add(r);
            }
        }
        return out;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(raw == null ? path : path + "?" + raw);
        }
        Map<String, String> q = query(raw);
        String body;
        synchronized (this) {
            try {
                body = answer(path, q).toString();
            } catch (JSONException e) {
                body = "{\"errno\":500}";
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        if (path.equals("/list") || path.equals("/video/list")) {
            return list(q.get("c"), parseInt(q.get("n"), 10));
        }
        if (path.equals("/channel")) {
            return ok().put("data", channels);
        }
        if (path.equals("/city/list")) {
            return ok().put("data", cities);
        }
        if (path.equals("/weather")) {
            JSONObject data = weather.get(q.get("city"));
            return data == null ? new JSONObject().put("errno", 404) : ok().put("data", data);
        }
        if (path.equals("/media/all")) {
            return ok().put("data", new JSONArray(media)).put("moreurl", mediaMoreUrl).put("update_time", latestMedia());
        }
        if (path.equals("/media/query")) {
            return ok().put("data", follows.contains(q.get("media")) ? 1 : 0);
        }
        if (path.equals("/media/add")) {
            if ("1".equals(q.get("type"))) {
                follows.add(q.get("media"));
            } else {
                follows.remove(q.get("media"));
            }
            return ok().put("data", 1);
        }
        if (path.equals("/media/update")) {
            String latest = latestMedia();
            return ok().put("data", parseLong(latest) > parseLong(q.get("update_time")) ? 1 : 0).put("update_time", latest);
        }
        if (path.equals("/sqid")) {
            return ok().put("data", new JSONObject().put("sqid", "sq" + Math.abs(String.valueOf(q.get("u")).hashCode())));
        }
        if (path.equals("/token")) {
            return ok().put("data", new JSONObject().put("access_token", "tk" + Math.abs(String.valueOf(q.get("rn")).hashCode()))
                    .put("expires_in", 3600));
        }
        if (path.equals("/location") || path.startsWith("/report/")) {
            return ok();
        }
        return new JSONObject().put("errno", 404);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("errno", 0).put("sid", "sid" + System.nanoTime());
    }

    /** The next n items of the channel that were not served yet. */
    private JSONObject list(String channel, int n) throws JSONException {
        JSONArray res = new JSONArray();
        List<JSONObject> list = items.get(channel);
        int start = served.containsKey(channel) ? served.get(channel) : 0;
        for (int k = start; list != null && k < list.size() && k < start + n; k++) {
            res.put(list.get(k));
        }
        served.put(channel, start + res.length());
        return ok().put("data", new JSONObject().put("res", res));
    }

    private String latestMedia() {
        long latest = 0;
        for (JSONObject m : media) {
            latest = Math.max(latest, parseLong(m.optString("pdate")));
        }
        return String.valueOf(latest);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            try {
                if (eq > 0) {
                    q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            } catch (Exception e) {
            }
        }
        return q;
    }
}
