// Local replacement of the feedback server that SupportUtils.sendFeedback posts to
// (POST /care/upload, a form). It listens on this machine; point the system property
// "magic.feedback.host" at host(). It keeps each form it receives and answers {"errno":0}.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer implements HttpHandler {
    private final HttpServer server;
    private final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> forms() {
        return new ArrayList<Map<String, String>>(forms);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = PayServer.read(exchange.getRequestBody());
        byte[] out;
        int code = 200;
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/care/upload")) {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            synchronized (this) {
                forms.add(form);
            }
            out = "{\"errno\":0,\"errmsg\":\"\"}".getBytes("UTF-8");
        } else {
            code = 404;
            out = "{\"errno\":404}".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
