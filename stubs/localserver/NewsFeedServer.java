// Local replacement of the news feed server the portal and its lists talk to (SdkConst): news lists
// per channel (/list, /video/list), the channel list (/channel), the city list (/city/list), weather
// (/weather), we-media lists (/media/all), sqid (/sqid), the open-sdk token (/token), location
// (/location: answers without data, since the real answer is signed with a key this machine has
// not) and the report endpoints (/report/...). It listens on this machine; point
// SdkConst.setNewsServer at url(). Each list answer is built from the request (channel c, count n)
// and the small data table below: every request gets the next items of that channel, so a refresh
// brings new ones. A test may empty a channel (setEmpty) to get an answer without items.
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

    /** The data: channel code, channel name, and the headlines it cycles through. */
    private static final String[][] CHANNELS = {
            {"youlike", "推荐", "城市绿道贯通试运行", "新一季科普展开幕", "地铁新线完成全线测试", "图书馆延长夜间开放"},
            {"local", "本地", "本地早市迎来当季水果", "社区体育公园开放", "老街改造完工"},
            {"video", "视频", "三分钟看懂节气", "手工匠人的一天"},
            {"yule", "娱乐", "年度音乐节阵容公布", "话剧巡演首站开票"},
            {"keji", "科技", "新型电池通过安全测试", "开源社区年度报告发布"},
    };

    private static final String[][] CITIES = {
            {"101010100", "北京", "B"}, {"101020100", "上海", "S"}, {"101280101", "广州", "G"},
            {"101280601", "深圳", "S"}, {"101200101", "武汉", "W"},
    };

    private final HttpServer server;
    private final Map<String, Integer> served = new HashMap<String, Integer>();
    private final Set<String> empty = new HashSet<String>();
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

    /** From now on, lists of this channel come back without items. */
    public synchronized void setEmpty(String channel) {
        empty.add(channel);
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
        try {
            body = answer(path, q).toString();
        } catch (JSONException e) {
            body = "{\"errno\":500}";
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
            JSONArray data = new JSONArray();
            for (String[] ch : CHANNELS) {
                data.put(new JSONObject().put("c", ch[0]).put("name", ch[1]).put("status", "show"));
            }
            return ok().put("data", data);
        }
        if (path.equals("/city/list")) {
            JSONArray data = new JSONArray();
            for (String[] c : CITIES) {
                data.put(new JSONObject().put("c", c[0]).put("name", c[1]).put("index", c[2]));
            }
            return ok().put("data", data);
        }
        if (path.equals("/weather")) {
            return weather(q.get("city"));
        }
        if (path.startsWith("/media/")) {
            return ok().put("data", new JSONArray()).put("moreurl", "").put("update_time", String.valueOf(System.currentTimeMillis() / 1000));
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

    private JSONObject list(String channel, int n) throws JSONException {
        JSONArray res = new JSONArray();
        String[] row = null;
        for (String[] ch : CHANNELS) {
            if (ch[0].equals(channel)) {
                row = ch;
            }
        }
        synchronized (this) {
            if (row != null && !empty.contains(channel)) {
                int start = served.containsKey(channel) ? served.get(channel) : 0;
                long now = System.currentTimeMillis() / 1000;
                for (int k = 0; k < Math.max(1, Math.min(n, 10)); k++) {
                    int seq = start + k;
                    String title = row[2 + seq % (row.length - 2)] + (seq >= row.length - 2 ? " (" + (seq + 1) + ")" : "");
                    String page = url() + "/article/" + channel + "/" + seq + ".html";
                    JSONObject item = new JSONObject();
                    item.put("t", title);
                    item.put("u", page);
                    item.put("rawurl", page);
                    item.put("r", channel + "-" + seq);
                    item.put("s", "t");
                    item.put("style", "4");
                    item.put("f", row[1] + "频道");
                    item.put("c", channel);
                    item.put("showtime", String.valueOf(now - 60L * seq));
                    item.put("cmt_num", String.valueOf(seq));
                    res.put(item);
                }
                served.put(channel, start + res.length());
            }
        }
        return ok().put("data", new JSONObject().put("res", res));
    }

    private static JSONObject weather(String city) throws JSONException {
        JSONObject realtime = new JSONObject().put("imgid", "1").put("text", "多云").put("centigrade", "21")
                .put("windtype", "东南风").put("windpower", "2级");
        JSONArray days = new JSONArray();
        String[][] forecast = {{"0", "晴", "25", "15"}, {"1", "多云", "23", "14"}};
        for (int i = 0; i < forecast.length; i++) {
            String[] f = forecast[i];
            days.put(new JSONObject().put("date", "d" + i).put("week", "w" + i).put("nongli", "")
                    .put("day", new JSONObject().put("imgid", f[0]).put("text", f[1]).put("centigrade", f[2])
                            .put("windtype", "南风").put("windpower", "2级").put("time", "08:00"))
                    .put("night", new JSONObject().put("imgid", f[0]).put("text", f[1]).put("centigrade", f[3])
                            .put("windtype", "南风").put("windpower", "1级").put("time", "20:00"))
                    .put("pm25", new JSONObject().put("pm25", "35").put("curpm", "35").put("level", "1")
                            .put("quality", "优").put("desc", "")));
        }
        JSONObject data = new JSONObject().put("cityname", city == null ? "" : city)
                .put("realtime", realtime.toString()).put("weather", days.toString()).put("alert", "[]").put("h5url", "");
        return ok().put("data", data);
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
