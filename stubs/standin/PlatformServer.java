// Stand-in for the game platform's server, which can't be had here: a plain HTTP server on
// 127.0.0.1 that answers each URL of MCHConstant in the form its request class parses (Base64
// JSON where the class decodes Base64, plain JSON where it reads RequestUtil.getResponse),
// computed from the posted k=v fields and a few accounts held in memory. Tests and the example
// start it in-process; channel_config.xml's SDKURL points the SDK at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PlatformServer {

    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** The latest game version it gives, unless a test sets another: the app's own versionName. */
    public static final String APP_VERSION = "1.0.0";

    private static final String SESSION_COOKIE = "SMS_SESSION";

    /** A platform account. */
    public static final class Account {
        public final String name;
        public final String password;
        public final String userId;
        public String phone;
        /** What the role reports said last: name (type 1), level (type 2), role entered (type 3). */
        public String roleName;
        public String roleLevel;
        public String enteredRole;

        Account(String name, String password, String userId, String phone) {
            this.name = name;
            this.password = password;
            this.userId = userId;
            this.phone = phone;
        }
    }

    private final HttpServer server;
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> wrongTries = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> orders = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, String> fixedReplies = new HashMap<>();
    private String deviceCheck = "0";
    private String updateCode = "0";
    private String gameVersion = APP_VERSION;
    private int nextOrder = 1;

    private PlatformServer() throws IOException {
        accounts.add(new Account("player1", "pass123", "10001", "13800000001"));
        accounts.add(new Account("player2", "pass456", "10002", ""));
        accounts.add(new Account("player3", "pass789", "10003", "13900000003"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a fresh server, with its accounts as they were, on 127.0.0.1:PORT. */
    public static PlatformServer start() throws IOException {
        PlatformServer platform = new PlatformServer();
        platform.server.start();
        return platform;
    }

    public void stop() {
        server.stop(0);
    }

    /** The device-check switch: "1" sends new devices through verification. */
    public synchronized void setDeviceCheck(String verificationStatus) {
        deviceCheck = verificationStatus;
    }

    /** The update check's code: "0" none, "1" or "2" an update. */
    public synchronized void setUpdateCode(String code) {
        updateCode = code;
    }

    public synchronized void setGameVersion(String version) {
        gameVersion = version;
    }

    /** From now on path is still served, but answered with body, as a server failing there would. */
    public synchronized void answer(String path, String body) {
        fixedReplies.put(path, body);
    }

    /** Marks the order with this extend paid; nothing else does. */
    public synchronized void markPaid(String extend) {
        paidOrders.add(extend);
    }

    /** The last SMS code sent to phone, as the player would read it off the message. */
    public synchronized String lastCodeSentTo(String phone) {
        return codes.get(phone);
    }

    public synchronized Account account(String name) {
        for (Account account : accounts) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private Account byLogin(String login) {
        for (Account account : accounts) {
            if (account.name.equals(login) || (!account.phone.isEmpty() && account.phone.equals(login))) {
                return account;
            }
        }
        return null;
    }

    private Account byUserId(String userId) {
        for (Account account : accounts) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        String reply;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                switch (path) {
                    case "/sdk/game_switch":
                        reply = base64(ok("").put("verification_status", deviceCheck));
                        break;
                    case "/sdk/logo":
                        reply = base64(ok("").put("data", BASE + "/static/logo").put("icon", "")
                                .put("pact_url", BASE + "/static/pact").put("privacy_url", BASE + "/static/privacy")
                                .put("login_status", "1").put("register_status", "1"));
                        break;
                    case "/sdk/game_info":
                        reply = base64(ok("").put("customerService", "QQ 800000000 (game " + form.get("game_id") + ")")
                                .put("game_q_version", gameVersion).put("game_q_url", BASE + "/static/download"));
                        break;
                    case "/sdk/update":
                        reply = base64(update(form));
                        break;
                    case "/user/login":
                        reply = login(form).toString();
                        break;
                    case "/user/send_code":
                        reply = sendCode(exchange, form).toString();
                        break;
                    case "/user/code_login":
                        reply = codeLogin(form).toString();
                        break;
                    case "/user/check_code":
                        reply = base64(checkCode(form));
                        break;
                    case "/user/bind_phone":
                        reply = base64(bindPhone(form));
                        break;
                    case "/user/change_bind_phone":
                        reply = changeBindPhone(exchange, form).toString();
                        break;
                    case "/user/certificate":
                        reply = certificate(form).toString();
                        break;
                    case "/pay/create_order":
                        reply = base64(createOrder(form));
                        break;
                    case "/pay/order_status":
                        reply = base64(orderStatus(form));
                        break;
                    case "/pay/web_pay":
                        type = "text/html; charset=utf-8";
                        reply = "<html><body><h1>Pay " + form.get("price") + " fen</h1><p>order "
                                + form.get("pay_order_id") + "</p></body></html>";
                        break;
                    case "/role/report":
                        reply = roleReport(form).toString();
                        break;
                    default:
                        if (path.startsWith("/static/")) {
                            type = "text/plain; charset=utf-8";
                            reply = "stand-in page " + path;
                            break;
                        }
                        send(exchange, 404, "text/plain", "no such page");
                        return;
                }
                reply = fixedReplies.getOrDefault(path, reply);
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString());
            return;
        }
        send(exchange, 200, type, reply);
    }

    private JSONObject update(Map<String, String> form) throws JSONException {
        if (empty(form.get("version"))) {
            return fail("no sdk version");
        }
        return ok("").put("code", updateCode).put("title", "update").put("content", "new sdk")
                .put("url", BASE + "/static/download");
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        Account account = byLogin(form.get("account"));
        if (account == null) {
            return fail("账号不存在");
        }
        if (!account.password.equals(form.get("password"))) {
            return fail("密码错误");
        }
        return loginReply(form.get("account"), account);
    }

    private JSONObject codeLogin(Map<String, String> form) throws JSONException {
        String phone = form.get("phone");
        String code = codes.get(phone);
        if (code == null || !code.equals(form.get("code"))) {
            return fail("验证码错误");
        }
        Account account = byLogin(phone);
        if (account == null) {
            return fail("该手机号未注册");
        }
        codes.remove(phone);
        return loginReply(phone, account);
    }

    private JSONObject loginReply(String login, Account account) throws JSONException {
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return ok("登录成功").put("phone", login).put("password", account.password).put("user_id", account.userId)
                .put("token", "token-" + account.userId + "-" + time).put("timeStamp", time)
                .put("sign", Integer.toHexString((account.userId + time).hashCode()));
    }

    private JSONObject sendCode(HttpExchange exchange, Map<String, String> form) throws JSONException {
        String phone = form.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        wrongTries.put(phone, 0);
        String session = Long.toHexString(random.nextLong());
        sessions.put(session, phone);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        return ok("验证码已发送").put("code", code);
    }

    private JSONObject checkCode(Map<String, String> form) throws JSONException {
        String phone = form.get("phone");
        String code = codes.get(phone);
        if (code != null && code.equals(form.get("code"))) {
            codes.remove(phone);
            return ok("验证成功");
        }
        int tries = wrongTries.containsKey(phone) ? wrongTries.get(phone) + 1 : 1;
        wrongTries.put(phone, tries);
        return fail("验证码错误").put("num", String.valueOf(tries));
    }

    private JSONObject bindPhone(Map<String, String> form) throws JSONException {
        Account account = byUserId(form.get("user_id"));
        if (account == null) {
            return fail("用户不存在");
        }
        return ok("").put("phone", account.phone).put("account", account.name);
    }

    private JSONObject changeBindPhone(HttpExchange exchange, Map<String, String> form) throws JSONException {
        Account account = byUserId(form.get("user_id"));
        String phone = form.get("phone");
        if (account == null) {
            return fail("用户不存在");
        }
        if (phone == null || !phone.equals(sessions.get(cookie(exchange, SESSION_COOKIE)))) {
            return fail("请先获取验证码");
        }
        String code = codes.get(phone);
        if (code == null || !code.equals(form.get("code"))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        account.phone = phone;
        return ok("绑定成功");
    }

    private JSONObject certificate(Map<String, String> form) throws JSONException {
        String name = form.get("real_name");
        String id = form.get("idcard");
        if (byUserId(form.get("user_id")) == null) {
            return fail("请先登录");
        }
        if (empty(name)) {
            return fail("请输入真实姓名");
        }
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return fail("身份证号码错误");
        }
        int birthYear = Integer.parseInt(id.substring(6, 10));
        boolean adult = java.time.Year.now().getValue() - birthYear > 18;
        return ok("认证成功").put("age_status", adult ? "2" : "1").put("msg", adult ? "adult" : "minor");
    }

    private JSONObject createOrder(Map<String, String> form) throws JSONException {
        if (byUserId(form.get("user_id")) == null) {
            return fail("用户不存在");
        }
        if (empty(form.get("extend")) || !String.valueOf(form.get("price")).matches("[1-9]\\d*")) {
            return fail("订单参数错误");
        }
        String payOrderId = "PO" + (nextOrder++);
        orders.put(form.get("extend"), payOrderId);
        return ok("下单成功").put("return_code", "create_success").put("pay_order_id", payOrderId);
    }

    private JSONObject orderStatus(Map<String, String> form) throws JSONException {
        String extend = form.get("order_number");
        if (!orders.containsKey(extend)) {
            return fail("订单不存在");
        }
        return ok(paidOrders.contains(extend) ? "pay_success" : "pay_fail");
    }

    private JSONObject roleReport(Map<String, String> form) throws JSONException {
        Account account = byUserId(form.get("user_id"));
        if (account == null) {
            return fail("unknown user");
        }
        String type = String.valueOf(form.get("type"));
        if (type.equals("1")) {
            account.roleName = form.get("role_name");
        } else if (type.equals("2")) {
            account.roleLevel = form.get("role_level");
        } else if (type.equals("3")) {
            account.enteredRole = form.get("role_id") + "@" + form.get("server_id");
        } else {
            return fail("unknown report type");
        }
        return ok("reported");
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", "1").put("return_code", "success").put("return_msg", msg);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", "0").put("return_code", "fail").put("return_msg", msg);
    }

    private static String base64(JSONObject json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
