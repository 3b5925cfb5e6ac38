// Local replacement of the CDN / HTTP mirror the P2P download engine (HttpTaskManager / HttpSocket)
// fetches files from. It listens on this machine; a task is created with url(path) as its address.
// It serves only the files a test adds (addFile) and answers "Range: bytes=a-b" requests with 206 and
// Content-Range, as a CDN does; an unknown path gets 404. Every request's Range header is recorded.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadServer implements HttpHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Integer> rates = new ConcurrentHashMap<String, Integer>();

    public DownloadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void addFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Serves path at about bytesPerSecond (in 8 KiB writes), like a slow link. */
    public void setRate(String path, int bytesPerSecond) {
        rates.put(path, bytesPerSecond);
    }

    /** "GET path range" of each request, the range as sent ("-" when none). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + path + " " + (range == null ? "-" : range));
        byte[] data = files.get(path);
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    to = Math.min(to, Integer.parseInt(m.group(2)));
                }
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        int len = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, len);
        OutputStream out = ex.getResponseBody();
        Integer rate = rates.get(path);
        try {
            for (int off = from; off <= to; off += 8192) {
                int n = Math.min(8192, to + 1 - off);
                out.write(data, off, n);
                if (rate != null) {
                    out.flush();
                    Thread.sleep(n * 1000L / rate);
                }
            }
            out.close();
        } catch (InterruptedException e) {
            ex.close();
        } catch (IOException e) {
            // the client closed the connection (a paused task)
            ex.close();
        }
    }
}
