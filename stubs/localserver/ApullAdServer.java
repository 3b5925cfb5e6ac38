// Local replacement of the ad service the apull code talks to: the SSP (RequestMessage in the V6 /
// V11 framing of apull.cloudsafe, over HTTP POST) and the Dj / WifiDj / policy GETs. It listens on
// this machine; point ApullSdkConst.setAdServer at url(). The SSP answers each query with a
// RespondMessage whose commercial_promotion_result is the Base64 JSON of the styles held for the
// query's page_id: none unless a test adds some with addStyle, so by default it answers "no ad".
// Every request is recorded (requests()) so tests can see what was asked and reported; report
// (dot) messages on the SSP are recorded under the path "/ssp/dot". The ad policy query ("/policy",
// the same framing, a JSON body) is answered with the client strategy a test sets with setPolicy:
// none by default (error_code 0, no result, so the client keeps its own policy).
package localserver;

import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.apull.protocol.support.RespondMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApullAdServer implements HttpHandler {
    /** The key pair ProtocolRequest uses by default (two blocks of 32 bytes). */
    private static final byte[][] DEFAULT_KEY = new byte[][]{new byte[32], new byte[32]};

    public static class Recorded {
        public final String method;
        public final String path;
        public final String query;
        /** For the SSP: the decoded JSON query of the RequestMessage; else the body as text. */
        public final String body;

        Recorded(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<Integer, byte[]> sessions = new HashMap<Integer, byte[]>();
    private final Map<String, List<JSONObject>> styles = new HashMap<String, List<JSONObject>>();
    private final List<Recorded> requests = new ArrayList<Recorded>();
    private int nextKid = 1;
    private String policy;

    public ApullAdServer() throws IOException {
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

    /** Holds an ad of the given style array ("style", "mv_style", ...) for a page_id (scene). */
    public synchronized void addStyle(int pageId, String styleName, JSONObject style) {
        String key = pageId + "/" + styleName;
        List<JSONObject> l = styles.get(key);
        if (l == null) {
            l = new ArrayList<JSONObject>();
            styles.put(key, l);
        }
        l.add(style);
    }

    /** The policy data (the client's ad_cloud_config.json) that "/policy" hands out from now on. */
    public synchronized void setPolicy(JSONObject data) {
        policy = data.toString();
    }

    public synchronized List<Recorded> requests() {
        return new ArrayList<Recorded>(requests);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        byte[] reply;
        try {
            if (path.equals("/ssp")) {
                reply = ssp(ex, body);
            } else if (path.equals("/policy")) {
                reply = policy(ex, body);
            } else {
                synchronized (this) {
                    requests.add(new Recorded(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), new String(body, "UTF-8")));
                }
                reply = "{\"errno\":0}".getBytes("UTF-8");
            }
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, reply.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply);
        os.close();
    }

    private byte[] policy(HttpExchange ex, byte[] packet) throws Exception {
        Object[] opened = unseal(packet);
        if (opened == null || opened.length == 1) {
            return opened == null ? null : (byte[]) opened[0];
        }
        String query = new String((byte[]) opened[2], "UTF-8");
        JSONObject answer = new JSONObject().put("error_code", 0);
        synchronized (this) {
            requests.add(new Recorded(ex.getRequestMethod(), "/policy", ex.getRequestURI().getRawQuery(), query));
            if (policy != null) {
                String strategy = new JSONObject().put("data", policy).toString();
                answer.put("client_strategy_result", Base64.getEncoder().encodeToString(strategy.getBytes("UTF-8")));
            }
        }
        return seal(packet, (Integer) opened[0], (byte[]) opened[1], answer.toString().getBytes("UTF-8"));
    }

    /** {kid, session key, plain request}, or {reply} for an unknown session, or null. */
    private Object[] unseal(byte[] packet) throws Exception {
        if (packet.length < 12 || packet[0] != 12) {
            return null;
        }
        byte[] payload = new byte[packet.length - 12];
        System.arraycopy(packet, 12, payload, 0, payload.length);
        byte[] sessionKey;
        int kid;
        byte[] plain;
        if (packet[1] == 0x06) {
            byte[] opened = aes(Cipher.DECRYPT_MODE, sealKey(), payload);
            sessionKey = new byte[16];
            System.arraycopy(opened, 0, sessionKey, 0, 16);
            byte[] zipped = new byte[opened.length - 16];
            System.arraycopy(opened, 16, zipped, 0, zipped.length);
            plain = unGZip(zipped);
            synchronized (this) {
                kid = nextKid++ & 0xffff;
                sessions.put(kid, sessionKey);
            }
        } else if (packet[1] == 0x0b) {
            kid = ((packet[4] & 0xff) << 8) | (packet[5] & 0xff);
            synchronized (this) {
                sessionKey = sessions.get(kid);
            }
            if (sessionKey == null) {
                // Unknown session: tell the client its symmetric key is invalid (error 2).
                byte[] head = new byte[12];
                head[0] = 12;
                head[1] = 0x0b;
                head[2] = (byte) ((2 << 4) | 0x02);
                head[3] = 3;
                return new Object[]{head};
            }
            plain = unGZip(aes(Cipher.DECRYPT_MODE, sessionKey, payload));
        } else {
            return null;
        }
        if (crc(plain) != getInt(packet, 6)) {
            return null;
        }
        return new Object[]{kid, sessionKey, plain};
    }

    private byte[] seal(byte[] packet, int kid, byte[] sessionKey, byte[] out) throws Exception {
        byte[] sealed = aes(Cipher.ENCRYPT_MODE, sessionKey, gZip(out));
        byte[] reply = new byte[12 + sealed.length];
        reply[0] = 12;
        reply[1] = packet[1];
        reply[2] = 0x02;
        reply[3] = 3;
        reply[4] = (byte) (kid >> 8);
        reply[5] = (byte) kid;
        putInt(reply, 6, crc(out));
        reply[10] = packet[10];
        System.arraycopy(sealed, 0, reply, 12, sealed.length);
        return reply;
    }

    private byte[] ssp(HttpExchange ex, byte[] packet) throws Exception {
        Object[] opened = unseal(packet);
        if (opened == null || opened.length == 1) {
            return opened == null ? null : (byte[]) opened[0];
        }
        int kid = (Integer) opened[0];
        byte[] sessionKey = (byte[]) opened[1];
        byte[] plain = (byte[]) opened[2];
        RequestMessage request = RequestMessage.parseFrom(plain);
        if (request.hasCommercial_dot_query) {
            // A report (dot) message: recorded under "/ssp/dot" and answered with an empty result.
            String dot = new String(Base64.getDecoder().decode(request.commercial_dot_query.toByteArray()), "UTF-8");
            synchronized (this) {
                requests.add(new Recorded(ex.getRequestMethod(), "/ssp/dot", ex.getRequestURI().getRawQuery(), dot));
            }
        }
        JSONObject query = new JSONObject();
        if (request.hasCommercial_promotion_query) {
            query = new JSONObject(new String(Base64.getDecoder().decode(request.commercial_promotion_query.toByteArray()), "UTF-8"));
        }
        synchronized (this) {
            requests.add(new Recorded(ex.getRequestMethod(), "/ssp", ex.getRequestURI().getRawQuery(), query.toString()));
        }
        JSONObject result = answer(query);
        RespondMessage respond = RespondMessage.newBuilder()
                .setError_code(0)
                .setReq_id(request.req_id)
                .setCommercial_promotion_result(ByteString.copyFromUtf8(Base64.getEncoder().encodeToString(result.toString().getBytes("UTF-8"))))
                .build();
        return seal(packet, kid, sessionKey, respond.toByteArray());
    }

    private synchronized JSONObject answer(JSONObject query) throws JSONException {
        String pageId = query.optString("page_id");
        int count = query.optInt("count");
        JSONObject result = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> e : styles.entrySet()) {
            String[] k = e.getKey().split("/", 2);
            if (!k[0].equals(pageId)) {
                continue;
            }
            JSONArray arr = new JSONArray();
            for (JSONObject style : e.getValue()) {
                if (count > 0 && arr.length() >= count) {
                    break;
                }
                arr.put(style);
            }
            result.put(k[1], arr);
        }
        return result;
    }

    private static byte[] sealKey() throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (byte[] part : DEFAULT_KEY) {
            md.update(part);
        }
        byte[] k = new byte[16];
        System.arraycopy(md.digest(), 0, k, 0, 16);
        return k;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c.doFinal(data);
    }

    private static int crc(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return (int) c.getValue();
    }

    private static int getInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream g = new GZIPOutputStream(bos);
        g.write(data);
        g.close();
        return bos.toByteArray();
    }

    private static byte[] unGZip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
