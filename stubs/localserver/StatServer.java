// Local replacement of the stats server that HttpUploader posts report packages to
// ("p=sdk&content=<URL-encoded JSON>"). It listens on this machine; point the system property
// "magic.stat.server" at url(). It keeps every package it receives and answers 200.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class StatServer implements HttpHandler {
    private final HttpServer server;
    private final List<String> packages = new ArrayList<String>();

    public StatServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk";
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON content of each package received, in order. */
    public synchronized List<String> packages() {
        return new ArrayList<String>(packages);
    }

    /** Waits up to timeoutMs for at least n packages. */
    public synchronized boolean await(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (packages.size() < n) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = PayServer.read(exchange.getRequestBody());
        int code = 400;
        if ("POST".equals(exchange.getRequestMethod())) {
            for (String pair : body.split("&")) {
                if (pair.startsWith("content=")) {
                    synchronized (this) {
                        packages.add(URLDecoder.decode(pair.substring("content=".length()), "UTF-8"));
                        notifyAll();
                    }
                    code = 200;
                }
            }
        }
        exchange.sendResponseHeaders(code, -1);
        OutputStream os = exchange.getResponseBody();
        os.close();
    }
}
