// Local replacement of the sign-in server that the accounts RPC layer (UserCenterRpc / ParamsHelper)
// posts to: form fields "method=<RPC>" plus the call's parameters, to /intf.php. It listens on this
// machine; set the system property "accounts.server" to url(). It keeps the accounts registered
// through it and the SMS / e-mail / captcha codes it handed out, and answers from those only:
// unknown users are refused, a wrong password costs a try (after two the login needs a captcha), a
// session is the Q/T pair it set as cookies at sign-in. Sign-in QR codes (newQrcode, as another
// screen shows one) are scanned, then confirmed or cancelled, by a signed-in account. The
// weak-password check cannot read the RSA-encrypted password (the app holds only the public key),
// so it takes any non-empty one.
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain socket HTTP/1.1 (one exchange per connection), so header names go out exactly as the
 * sign-in server writes them (the captcha id travels in a lower-case "sc" header).
 */
public class AccountServer implements Runnable {

    /** One request and what goes back for it. */
    static class Exchange {
        String cookie;
        final List<String> headers = new ArrayList<String>();
    }


    /** Wrong passwords allowed before a captcha is asked for. */
    static final int TRIES_BEFORE_CAPTCHA = 2;
    static final int MAX_TRIES = 5;

    static class User {
        String qid;
        String account;
        String passwordMd5;
        String mobile = "";
        String email = "";
        String nickname = "";
        int wrongTries;
        /** The vt the last getSecWays gave this account; a way is checked (checkSecWay) with it. */
        String secWaysVt;
    }

    private final ServerSocket server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> emsCodes = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final List<String> methods = new ArrayList<String>();
    /** Sign-in QR codes shown elsewhere: token -> "new", "scanned:<qid>", "confirmed:<qid>" or "cancelled". */
    private final Map<String, String> qrcodes = new HashMap<String, String>();
    private int nextQid = 100001;

    public AccountServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "AccountServer");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                try {
                    serve(socket.getInputStream(), socket.getOutputStream());
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                // closed, or one broken exchange: go on with the next
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        readLine(in);
        Exchange exchange = new Exchange();
        int length = 0;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            String name = colon > 0 ? line.substring(0, colon).trim() : line;
            String value = colon > 0 ? line.substring(colon + 1).trim() : "";
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("Cookie")) {
                exchange.cookie = value;
            }
        }
        byte[] data = new byte[length];
        for (int off = 0; off < length; ) {
            int n = in.read(data, off, length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        byte[] body = handle(new String(data, "UTF-8"), exchange);
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
        for (String h : exchange.headers) {
            head.append(h).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    /** The code the last SMS to this phone carried (what the user would read), or null. */
    public synchronized String sentSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The code the last mail to this address carried (what the user would read), or null. */
    public synchronized String sentEmsCode(String email) {
        return emsCodes.get(email);
    }

    /** The text the captcha image with this id shows (what the user would read), or null. */
    public synchronized String captchaText(String id) {
        return captchas.get(id);
    }

    /** The RPC methods received, in order. */
    public synchronized List<String> methods() {
        return new ArrayList<String>(methods);
    }

    public synchronized boolean hasAccount(String account) {
        return users.containsKey(account);
    }

    private byte[] handle(String form, Exchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (pair.length() > 0) {
                p.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
        String method = p.get("method");
        byte[] body;
        try {
            synchronized (this) {
                methods.add(method);
                if ("UserIntf.getCaptcha".equals(method)) {
                    String id = token(8);
                    String text = String.valueOf(1000 + random.nextInt(9000));
                    captchas.put(id, text);
                    exchange.headers.add("sc: " + id);
                    body = ("CAPTCHA:" + text).getBytes("UTF-8");
                } else {
                    body = answer(method, p, exchange).toString().getBytes("UTF-8");
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return body;
    }

    private JSONObject answer(String method, Map<String, String> p, Exchange exchange) throws JSONException {
        if ("UserIntf.login".equals(method)) {
            return login(p, exchange);
        } else if ("CommonAccount.register".equals(method)) {
            return register(p, exchange);
        } else if ("CommonAccount.sendSmsCodeNew".equals(method)) {
            String account = p.get("account");
            if (empty(account)) {
                return error(20015, "no phone number");
            }
            smsCodes.put(account, String.valueOf(100000 + random.nextInt(900000)));
            return ok().put("vt", token(12));
        } else if ("CommonAccount.getUserInfo".equals(method)) {
            User user = session(exchange);
            if (user == null) {
                return error(1042, "Q/T no longer valid");
            }
            return ok().put("data", userJson(user));
        } else if ("CommonAccount.findAccountPwd".equals(method)) {
            String account = p.get("account");
            User user = find(account);
            if (user == null) {
                return error(1037, "account does not exist");
            }
            if (empty(p.get("smscode")) || !p.get("smscode").equals(smsCodes.remove(account))) {
                return error(1351, "wrong sms code");
            }
            user.passwordMd5 = p.get("newpwd");
            user.wrongTries = 0;
            if (!"1".equals(p.get("autoLogin"))) {
                return ok();
            }
            signIn(user, exchange);
            return ok().put("user", userJson(user));
        } else if ("CommonAccount.bindMobile".equals(method)) {
            User user = session(exchange);
            if (user == null) {
                return error(1042, "Q/T no longer valid");
            }
            String mobile = p.get("mobile");
            if (empty(p.get("smscode")) || !p.get("smscode").equals(smsCodes.remove(mobile))) {
                return error(1351, "wrong sms code");
            }
            user.mobile = mobile;
            // the account changed: its old session ends and a new Q/T pair is set
            sessions.values().remove(user);
            signIn(user, exchange);
            return ok();
        } else if ("CommonAccount.bindMobileCheck".equals(method)) {
            String mobile = p.get("mobile");
            for (User u : users.values()) {
                if (u.mobile.equals(mobile) || u.account.equals(mobile)) {
                    return ok().put("status", 1);
                }
            }
            return ok().put("status", 0);
        } else if ("UserIntf.checkAccount".equals(method)) {
            return find(p.get("account")) == null ? error(1037, "account does not exist") : ok();
        } else if ("CommonAccount.checkWeakPwd".equals(method)) {
            // The password comes RSA-encrypted with the app's built-in public key, whose private
            // half this stand-in does not have: it cannot judge the password, so it takes any.
            return empty(p.get("pwd")) ? error(20015, "password needed") : ok();
        } else if ("CommonAccount.getSortStateList".equals(method)) {
            return ok().put("data", countries());
        } else if ("CommonAccount.sendActiveEmail".equals(method)) {
            // only an address registered here gets an activation mail
            return find(p.get("account")) == null ? error(1037, "account does not exist") : ok();
        } else if ("CommonAccount.scanQrcode".equals(method) || "CommonAccount.confirmQrcodeLogin".equals(method)
                || "CommonAccount.cancelQrcodeLogin".equals(method)) {
            return qrcode(method, p.get("token"), exchange);
        } else if ("AccountToken.getSecWays".equals(method)) {
            User user = session(exchange);
            if (user == null) {
                return error(1042, "Q/T no longer valid");
            }
            user.secWaysVt = token(12);
            return ok().put("secways", secWays(user)).put("vt", user.secWaysVt);
        } else if ("CommonAccount.sendEmsCode".equals(method) || "AccountToken.checkSecWay".equals(method)) {
            User user = session(exchange);
            if (user == null) {
                return error(1042, "Q/T no longer valid");
            }
            // the only mail way an account has here is its login e-mail
            String email = "loginEmail".equals(p.get("vtype")) ? user.email : "";
            if ("CommonAccount.sendEmsCode".equals(method)) {
                if (empty(email) || !email.equals(p.get("email"))) {
                    return error(20015, "no such e-mail on the account");
                }
                emsCodes.put(email, String.valueOf(100000 + random.nextInt(900000)));
                return ok();
            }
            if (empty(p.get("vt")) || !p.get("vt").equals(user.secWaysVt)) {
                return error(20012, "vt no longer valid");
            }
            if (empty(email) || empty(p.get("vc")) || !p.get("vc").equals(emsCodes.get(email))) {
                return error(1351, "wrong e-mail code");
            }
            emsCodes.remove(email);
            return ok().put("vt", token(12));
        } else if ("UserIntf.reportLog".equals(method)) {
            return ok();
        }
        return error(1, "unknown method " + method);
    }

    /** The account by the name it was registered under; a phone may come with its +86 prefix. */
    private User find(String account) {
        if (account == null) {
            return null;
        }
        User user = users.get(account);
        if (user == null && account.startsWith("+86")) {
            user = users.get(account.substring(3));
        }
        return user;
    }

    private JSONObject login(Map<String, String> p, Exchange exchange) throws JSONException {
        String name = p.get("username");
        User user = find(name);
        if (user == null) {
            return error(1037, "account does not exist");
        }
        String sc = p.get("sc");
        if (!empty(sc)) {
            String text = captchas.remove(sc);
            if (text == null || !text.equals(p.get("uc"))) {
                return error(5011, "wrong captcha");
            }
        } else if (user.wrongTries >= TRIES_BEFORE_CAPTCHA) {
            return error(5010, "captcha needed");
        }
        if (!empty(p.get("smscode"))) {
            String code = smsCodes.get(name);
            if (code == null || !code.equals(p.get("smscode"))) {
                return error(1351, "wrong sms code");
            }
            smsCodes.remove(name);
        } else if (!user.passwordMd5.equals(p.get("password"))) {
            user.wrongTries++;
            JSONObject r = error(5009, "wrong password");
            r.put("errdetail", new JSONObject().put("restTimes", Math.max(0, MAX_TRIES - user.wrongTries)));
            return r;
        }
        user.wrongTries = 0;
        signIn(user, exchange);
        return ok().put("user", userJson(user));
    }

    private JSONObject register(Map<String, String> p, Exchange exchange) throws JSONException {
        String account = p.get("account");
        if (empty(account) || empty(p.get("password"))) {
            return error(20015, "account and password needed");
        }
        if (users.containsKey(account)) {
            return error(1037, "account already exists");
        }
        if (!empty(p.get("smscode")) && !p.get("smscode").equals(smsCodes.get(account))) {
            return error(1351, "wrong sms code");
        }
        User user = new User();
        user.qid = String.valueOf(nextQid++);
        user.account = account;
        user.passwordMd5 = p.get("password");
        if (account.contains("@")) {
            user.email = account;
        } else if (account.matches("\\+?[0-9]+")) {
            user.mobile = account;
        }
        users.put(account, user);
        if ("1".equals(p.get("is_need_active"))) {
            return ok().put("data", new JSONObject().put("mailHostUrl", "http://mail." + account.substring(account.indexOf('@') + 1)));
        }
        signIn(user, exchange);
        return ok().put("data", userJson(user));
    }

    /** Sets a new Q/T pair as cookies and remembers it as the user's session. */
    private void signIn(User user, Exchange exchange) {
        String q = token(16);
        String t = token(16);
        sessions.put(q + "|" + t, user);
        exchange.headers.add("Set-Cookie: Q=" + q + "; Path=/");
        exchange.headers.add("Set-Cookie: T=" + t + "; Path=/");
    }

    private User session(Exchange exchange) {
        String header = exchange.cookie;
        String q = null;
        String t = null;
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && "Q".equals(kv[0])) {
                    q = kv[1];
                } else if (kv.length == 2 && "T".equals(kv[0])) {
                    t = kv[1];
                }
            }
        }
        return sessions.get(q + "|" + t);
    }

    /** A sign-in QR code as another screen would show it; its token. */
    public synchronized String newQrcode() {
        String token = token(12);
        qrcodes.put(token, "new");
        return token;
    }

    public synchronized String qrcodeState(String token) {
        return qrcodes.get(token);
    }

    /** Scan, then confirm or cancel, by the account whose session sends it; unknown codes are expired (1070). */
    private JSONObject qrcode(String method, String token, Exchange exchange) throws JSONException {
        User user = session(exchange);
        if (user == null) {
            return error(1042, "Q/T no longer valid");
        }
        String state = token == null ? null : qrcodes.get(token);
        if (state == null || state.startsWith("confirmed") || state.equals("cancelled")) {
            return error(1070, "qrcode expired");
        }
        if ("CommonAccount.scanQrcode".equals(method)) {
            qrcodes.put(token, "scanned:" + user.qid);
        } else if (!state.equals("scanned:" + user.qid)) {
            return error(1070, "qrcode not scanned by this account");
        } else if ("CommonAccount.confirmQrcodeLogin".equals(method)) {
            qrcodes.put(token, "confirmed:" + user.qid);
        } else {
            qrcodes.put(token, "cancelled");
        }
        return ok();
    }

    /** Sets what getUserInfo answers for this account next (as if changed on another device). */
    public synchronized void setNickname(String account, String nickname) {
        users.get(account).nickname = nickname;
    }

    private JSONObject userJson(User user) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("qid", user.qid);
        u.put("username", user.account.contains("@") || user.account.matches("\\+?[0-9]+") ? "" : user.account);
        u.put("loginemail", user.email);
        u.put("nickname", user.nickname);
        u.put("head_pic", "");
        u.put("head_flag", 0);
        u.put("mobile", user.mobile);
        u.put("secmobile", new JSONObject().put("zone", user.mobile.isEmpty() ? "" : "86").put("number", user.mobile));
        return u;
    }

    /** The ways the signed-in user can be verified: the phone bound to it, else its e-mail. */
    private static JSONObject secWays(User user) throws JSONException {
        JSONObject ways = new JSONObject().put("loginEmail", user.email).put("secEmail", "");
        if (!user.mobile.isEmpty()) {
            String number = user.mobile.startsWith("+86") ? user.mobile.substring(3) : user.mobile;
            ways.put("secMobile", new JSONObject().put("zone", "+86").put("number", number));
        }
        return ways;
    }

    /** The countries whose numbers the server takes, grouped by letter after the common ones. */
    private static org.json.JSONArray countries() throws JSONException {
        String[][] groups = {
                {"common", "China", "+86", "^1\\d{10}$"},
                {"A", "Australia", "+61", "^\\d{9}$"},
                {"C", "Canada", "+1", "^\\d{10}$", "China", "+86", "^1\\d{10}$"},
                {"J", "Japan", "+81", "^\\d{10}$"},
        };
        org.json.JSONArray list = new org.json.JSONArray();
        for (String[] g : groups) {
            org.json.JSONArray datas = new org.json.JSONArray();
            for (int i = 1; i < g.length; i += 3) {
                datas.put(new JSONObject().put("state", g[i]).put("zone", g[i + 1]).put("pattern", g[i + 2]));
            }
            list.put(new JSONObject().put("key", g[0]).put("datas", datas));
        }
        return list;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("errno", 0).put("errmsg", "");
    }

    private static JSONObject error(int errno, String msg) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", msg);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
