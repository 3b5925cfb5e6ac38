// Local replacement of the pay server (CreateOrder, GetOrder, GetPrice, GetOrderHistory,
// IsValidUser, AdjustLoginStatus .php) that PayApi talks to. It listens on this machine; point
// PayApi.serverUrl (or the system property "magic.pay.server") at url(). It keeps orders per qid:
// a created order stays unpaid, so it counts for nothing, unless a test marks one paid with
// addPaidOrder. GetPrice gives the list price unless a test sets a discount; an order keeps the
// count, unit price and discount it was created with, and the history answers them.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayServer implements HttpHandler {

    public static class Order {
        public final String number;
        public final int count;
        public final double unitPrice;
        public final double discount;
        public final String createTime;
        public boolean paid;

        Order(String number, int count, double unitPrice, double discount, boolean paid) {
            this.number = number;
            this.count = count;
            this.unitPrice = unitPrice;
            this.discount = discount;
            this.paid = paid;
            this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
    }

    private final HttpServer server;
    private final Map<String, List<Order>> orders = new HashMap<String, List<Order>>();
    private final List<String> requests = new ArrayList<String>();
    private int nextOrder = 1;
    private double discount = 1;

    public PayServer() throws IOException {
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

    /** For tests: an order the account has paid for. */
    public synchronized void addPaidOrder(String qid, int count, double unitPrice) {
        ordersOf(qid).add(new Order("P" + (nextOrder++), count, unitPrice, 1, true));
    }

    /** For tests: the rate GetPrice takes off the list price (1 = none). */
    public synchronized void setDiscount(double rate) {
        discount = rate;
    }

    public synchronized List<Order> orders(String qid) {
        return new ArrayList<Order>(ordersOf(qid));
    }

    /** Paths and bodies received, in order ("/CreateOrder.php?qid=..."). */
    public synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private List<Order> ordersOf(String qid) {
        List<Order> list = orders.get(qid);
        if (list == null) {
            list = new ArrayList<Order>();
            orders.put(qid, list);
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String answer;
        try {
            answer = answer(path, body);
        } catch (JSONException e) {
            answer = "{\"error_code\":-1,\"error_msg\":\"" + e.getMessage() + "\"}";
        }
        byte[] out = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized String answer(String path, String body) throws JSONException {
        requests.add(path + "?" + body);
        Map<String, String> p = parse(body);
        String qid = p.get("qid");
        if (qid == null || qid.length() == 0) {
            return error(-202, "用户信息错误");
        }
        if (path.endsWith("/AdjustLoginStatus.php")) {
            return new JSONObject().put("error_code", 0).toString();
        }
        if (!p.containsKey("_Q") || !p.containsKey("_T")) {
            return error(-202, "用户信息错误");
        }
        if (path.endsWith("/CreateOrder.php")) {
            int count = toInt(p.get("count"));
            if (count <= 0) {
                return error(-1, "count");
            }
            Order order = new Order("N" + (nextOrder++), count, toDouble(p.get("unit_price")),
                    toDouble(p.get("discount")), false);
            ordersOf(qid).add(order);
            JSONObject token = new JSONObject().put("paydata", new JSONObject()
                    .put("channel_type", "IPAY_WEIXIN").put("bank_trade_code", order.number)
                    .put("angent_id", "local").put("amount", p.get("rec_amount")).toString());
            return new JSONObject().put("error_code", 0).put("order_number", order.number)
                    .put("token", token.toString()).toString();
        }
        if (path.endsWith("/GetOrder.php") || path.endsWith("/IsValidUser.php")) {
            int total = 0;
            for (Order o : ordersOf(qid)) {
                if (o.paid) {
                    total += o.count;
                }
            }
            JSONObject json = new JSONObject().put("error_code", 0).put("total_position", total);
            if (path.endsWith("/IsValidUser.php")) {
                json.put("device_count", 1).put("illegality", false);
            }
            return json.toString();
        }
        if (path.endsWith("/GetPrice.php")) {
            int count = toInt(p.get("count"));
            double unit = toDouble(p.get("unit_price"));
            return new JSONObject().put("error_code", 0).put("price", count * unit * discount)
                    .put("discount", String.valueOf(discount)).toString();
        }
        if (path.endsWith("/GetOrderHistory.php")) {
            JSONArray array = new JSONArray();
            for (Order o : ordersOf(qid)) {
                array.put(new JSONObject().put("status", o.paid ? "paid" : "unpaid")
                        .put("create_time", o.createTime).put("count", o.count)
                        .put("unit_price", o.unitPrice).put("discount", o.discount));
            }
            return array.toString();
        }
        return error(-404, "unknown " + path);
    }

    private static String error(int code, String msg) throws JSONException {
        return new JSONObject().put("error_code", code).put("error_msg", msg).toString();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), pair.substring(i + 1));
            }
        }
        return map;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
