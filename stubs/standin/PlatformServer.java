/*
 * Stand-in for the SDK vendor's platform servers (sign-in, reports, ads, payments and gifts), which
 * can't be had here. A plain in-memory HTTP server on 127.0.0.1 that computes each answer from what
 * it is sent; start() points http-request at it, whatever host and scheme a URL names, and each
 * request keeps the scheme the client asked for. Orders stay unpaid:
 * only a test's own call (setOrderState) changes one. lastCode(phone) stands for the player's phone.
 */
package standin;

import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lorvaria.sdk.common.SignTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class PlatformServer {
    /** The key HttpTask and LoginTask sign with. */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final int PAGE_SIZE = 3;

    /** One account of the platform. */
    public static class Account {
        public long openId;
        public String login, password, token, bindPhone = "", isidcard = "0", idtype = "", fullname = "";
        long timestamp;
    }

    /** One request as received: its path, parameters (query and form) and the scheme the client asked for. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String scheme;

        Request(String path, Map<String, String> params, String scheme) {
            this.path = path;
            this.params = params;
            this.scheme = scheme;
        }
    }

    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> adClicks = new HashMap<>();
    private final Map<String, Integer> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> claims = new HashMap<>();
    private final List<Map<String, Object>> gifts = new ArrayList<>();
    private long nextOpenId = 10001;
    private long lastTimestamp;
    private HttpServer server;

    public PlatformServer() {
        addGift("1", 0, "新手礼包");
        addGift("2", -1, "开服礼包");
        addGift("3", -2, "至尊礼包");
        addGift("4", -3, "节日礼包");
        addGift("5", 0, "每日礼包");
    }

    private void addGift(String aid, int status, String title) {
        Map<String, Object> gift = new LinkedHashMap<>();
        gift.put("aid", aid);
        gift.put("icon", "http://img.example/img/gift" + aid + ".png");
        gift.put("dname", "示例游戏");
        gift.put("title", title);
        gift.put("reward", "金币x" + (100 * Integer.parseInt(aid)));
        gift.put("status", status);
        gifts.add(gift);
    }

    /** Listens on 127.0.0.1 on a free port and sends every http-request there. */
    public static PlatformServer start() throws IOException {
        final PlatformServer platform = new PlatformServer();
        platform.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        platform.server.createContext("/", platform::handle);
        platform.server.start();
        final int port = platform.server.getAddress().getPort();
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                connection.setRequestProperty("X-Forwarded-Proto", url.getProtocol());
                return connection;
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                return create(url);
            }
        });
        return platform;
    }

    /** Ends the server; requests still under way then fail here instead of leaving the machine. */
    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to a number (what the player's phone received). */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The parameters of every request received on this path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equalsIgnoreCase(path)) {
                found.add(request.params);
            }
        }
        return found;
    }

    /** The scheme of the last request received on this path. */
    public synchronized String scheme(String path) {
        String scheme = null;
        for (Request request : requests) {
            if (request.path.equalsIgnoreCase(path)) {
                scheme = request.scheme;
            }
        }
        return scheme;
    }

    public synchronized Account account(String login) {
        for (Account account : accounts) {
            if (account.login.equals(login)) {
                return account;
            }
        }
        return null;
    }

    public synchronized int adClicks(String type) {
        Integer clicks = adClicks.get(type);
        return clicks == null ? 0 : clicks;
    }

    public synchronized String lastOrder() {
        String last = null;
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    /** For tests only: 1 paid, -1 failed, -2 unpaid, -3 gone. */
    public synchronized void setOrderState(String orderId, int state) {
        orders.put(orderId, state);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            Object answer;
            synchronized (this) {
                requests.add(new Request(path, params, exchange.getRequestHeaders().getFirst("X-Forwarded-Proto")));
                if (path.endsWith(".png")) {
                    send(exchange, "image/png", picture());
                    return;
                }
                answer = route(exchange.getRequestMethod(), path, params);
            }
            if (answer instanceof JSONObject) {
                send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, "text/plain", new byte[0]);
        }
    }

    private Object route(String method, String path, Map<String, String> p) throws Exception {
        String key = path.replaceAll("/+$", "").toLowerCase();
        if (key.endsWith("index.php")) {
            key = (p.get("m") + "/" + p.get("c") + "/" + p.get("a")).toLowerCase();
        }
        if ("POST".equals(method)) {
            Map<String, String> signed = new HashMap<>(p);
            String sign = signed.remove("sign");
            signed.remove("m");
            signed.remove("c");
            signed.remove("a");
            if (sign == null || !sign.equals(SignTools.signVerify(SIGN_KEY, signed))) {
                return fail("签名错误");
            }
            if (p.containsKey("token")) {
                Account owner = byOpenId(p.containsKey("uid") ? p.get("uid") : p.get("login"));
                if (owner == null || !owner.token.equals(p.get("token"))) {
                    return fail("登录已失效");
                }
            }
            return post(key, p);
        }
        switch (key) {
            case "interf/apiad/getad":
                return ad(p);
            case "apizhushou/null/lists":
                return giftList(p);
            case "apizhushou/null/view":
                return giftView(p.get("aid"));
            case "apizhushou/null/linghaosdk":
                return claim(p.get("openinfo"));
            case "apizhushou/null/taohao":
                return taohao(p.get("aid"));
            default:
                return "<html><head><title>" + path + "</title></head><body>" + path + "</body></html>";
        }
    }

    private JSONObject post(String key, Map<String, String> p) throws Exception {
        switch (key) {
            case "/index/register":
                if (account(p.get("login")) != null) {
                    return fail("账号已存在");
                }
                return fields(newAccount(p.get("login"), p.get("password"), ""), "注册成功");
            case "/index/login":
                for (Account account : accounts) {
                    if ((account.login.equals(p.get("login")) || account.bindPhone.equals(p.get("login")))
                            && account.password.equals(p.get("password"))) {
                        return fields(renew(account), "登录成功");
                    }
                }
                return fail("账号或密码错误");
            case "/index/bindmobilecode":
                return sendCode(p.get("mobile"), byPhone(p.get("mobile")) == null, "该手机号已注册");
            case "/index/bindmobileverify":
                return sendCode(p.get("mobile"), byPhone(p.get("mobile")) == null, "该手机号已绑定其他账号");
            case "/index/resetmobileverify":
                Account holder = byPhone(p.get("phone"));
                return sendCode(p.get("phone"), holder != null && holder == byOpenId(p.get("uid")), "手机号与绑定的不一致");
            case "/index/resetpasswdverify":
                Account bound = byPhone(p.get("mobile"));
                return sendCode(p.get("mobile"), bound != null && bound.login.equals(p.get("login")), "手机号与账号不匹配");
            case "/index/register2":
                if (!useCode(p.get("mobile"), p.get("code"))) {
                    return fail("验证码错误");
                }
                if (account(p.get("mobile")) != null || byPhone(p.get("mobile")) != null) {
                    return fail("该手机号已注册");
                }
                return fields(newAccount(p.get("mobile"), p.get("password"), p.get("mobile")), "注册成功");
            case "/index/bindmobile":
                if (!useCode(p.get("mobile"), p.get("code"))) {
                    return fail("验证码错误");
                }
                byOpenId(p.get("uid")).bindPhone = p.get("mobile");
                return new JSONObject().put("status", 1).put("msg", "绑定成功").put("bindPhone", p.get("mobile"));
            case "/index/resetmobile":
                if (!useCode(p.get("phone"), p.get("code"))) {
                    return fail("验证码错误");
                }
                byOpenId(p.get("uid")).bindPhone = "";
                return new JSONObject().put("status", 1).put("msg", "解绑成功");
            case "/index/resetpasswd":
                if (!useCode(p.get("mobile"), p.get("code"))) {
                    return fail("验证码错误");
                }
                Account owner = byPhone(p.get("mobile"));
                owner.password = p.get("password");
                return fields(owner, "密码重置成功");
            case "/index/resetpasswd2":
                Account account = byOpenId(p.get("login"));
                if (!account.password.equals(p.get("oldpwd"))) {
                    return fail("原密码错误");
                }
                account.password = p.get("password");
                return new JSONObject().put("status", 1).put("msg", "密码修改成功");
            case "/api/getsmrztj":
                Account person = byOpenId(p.get("uid"));
                person.idtype = p.get("idtype");
                person.fullname = p.get("fullname");
                person.isidcard = p.get("idcard");
                return new JSONObject().put("code", 1).put("msg", "认证成功");
            case "/index/startup":
            case "/action/luncher":
            case "/action/install":
            case "/sdk/reportrole":
                return new JSONObject().put("status", 1).put("msg", "ok");
            case "interf/alipay/order":
                String alipay = newOrder("ali");
                return new JSONObject().put("status", 1).put("param", "out_trade_no=" + alipay + "&total_amount="
                        + p.get("payMoney") + "&subject=" + p.get("goodsName") + "&uid=" + p.get("uid"));
            case "interf/weixinpay/order":
                String wx = newOrder("wx");
                return new JSONObject().put("status", 1).put("orderId", wx)
                        .put("url", "http://pay.example/index.php?m=pay&a=weixin&orderId=" + wx);
            case "interf/weixinpay/status":
                Integer state = orders.get(p.get("orderId"));
                if (state == null || state == -3) {
                    return new JSONObject().put("status", -3).put("msg", "订单不存在");
                }
                return new JSONObject().put("status", state).put("msg", state == 1 ? "已支付" : state == -1 ? "支付失败" : "未支付");
            case "/order/unionpay":
                return new JSONObject().put("status", 1).put("tn", newOrder("tn"));
            default:
                return fail("未知接口");
        }
    }

    public synchronized Account newAccount(String login, String password, String phone) {
        Account account = new Account();
        account.openId = nextOpenId++;
        account.login = login;
        account.password = password;
        account.bindPhone = phone;
        accounts.add(account);
        return renew(account);
    }

    private Account renew(Account account) {
        account.token = Long.toHexString(random.nextLong());
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        account.timestamp = lastTimestamp;
        return account;
    }

    private JSONObject fields(Account a, String msg) throws Exception {
        return new JSONObject().put("status", 1).put("msg", msg).put("openId", a.openId).put("token", a.token)
                .put("timestamp", a.timestamp).put("account", a.login).put("bindPhone", a.bindPhone)
                .put("isidcard", a.isidcard).put("idtype", a.idtype).put("fullname", a.fullname)
                .put("kaurl", "http://ka.example/index.php?m=sdk&a=ka&openid=" + a.openId)
                .put("gonglueurl", "http://ka.example/index.php?m=sdk&a=lists&type=gl");
    }

    private Account byOpenId(String openId) {
        for (Account account : accounts) {
            if (String.valueOf(account.openId).equals(openId)) {
                return account;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts) {
            if (!account.bindPhone.isEmpty() && account.bindPhone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject sendCode(String phone, boolean fits, String refusal) throws Exception {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        if (!fits) {
            return fail(refusal);
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().put("status", 1).put("msg", "验证码已发送");
    }

    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private String newOrder(String prefix) {
        String id = prefix + System.nanoTime();
        orders.put(id, -2);
        return id;
    }

    private JSONObject ad(Map<String, String> p) throws Exception {
        String type = p.get("type");
        if (p.containsKey("click")) {
            adClicks.put(type, adClicks(type) + 1);
        }
        String name = "1".equals(type) ? "loginad" : "exitad";
        return new JSONObject().put("status", 1).put("data", new JSONObject().put("name", name)
                .put("litpic", "/ad/" + name + ".png").put("url", "http://ad.example/index.php?m=ad&a=" + name));
    }

    private JSONObject giftList(Map<String, String> p) throws Exception {
        int page = Integer.parseInt(p.get("page"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, gifts.size()); i++) {
            data.put(new JSONObject(gifts.get(i)));
        }
        return new JSONObject().put("status", 1).put("next", page * PAGE_SIZE < gifts.size()).put("data", data);
    }

    private JSONObject giftView(String aid) throws Exception {
        for (Map<String, Object> gift : gifts) {
            if (gift.get("aid").equals(aid)) {
                return new JSONObject(gift).put("proportion", "80").put("operat", "示例运营")
                        .put("dateline", "2026-01-01").put("endline", "2027-01-01")
                        .put("introduction", "进入游戏后在设置中输入激活码");
            }
        }
        return fail("礼包不存在");
    }

    private JSONObject claim(String openinfo) throws Exception {
        String text = new String(Base64.getUrlDecoder().decode(openinfo), StandardCharsets.UTF_8);
        int at = text.lastIndexOf("&sign=");
        if (at < 0 || !text.substring(at + 6).equals(SignTools.md5(text.substring(0, at)))) {
            return new JSONObject().put("stater", "-2").put("number", "");
        }
        Map<String, String> info = new HashMap<>();
        for (String pair : text.substring(0, at).split("&")) {
            String[] kv = pair.split("=", 2);
            info.put(kv[0], kv.length > 1 ? kv[1].trim() : "");
        }
        Map<String, String> handedOut = handedOut(info.get("aid"));
        String number = handedOut.get(info.get("openid"));
        if (number != null) {
            return new JSONObject().put("stater", "2").put("number", number);
        }
        number = newGiftCode();
        handedOut.put(info.get("openid"), number);
        return new JSONObject().put("stater", "1").put("number", number);
    }

    private JSONObject taohao(String aid) throws Exception {
        List<String> numbers = new ArrayList<>(handedOut(aid).values());
        while (numbers.size() < 3) {
            String number = newGiftCode();
            handedOut(aid).put("taohao" + number, number);
            numbers.add(number);
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < 3; i++) {
            data.put(new JSONObject().put("number", numbers.get(random.nextInt(numbers.size()))));
        }
        return new JSONObject().put("status", 1).put("data", data);
    }

    private Map<String, String> handedOut(String aid) {
        Map<String, String> handedOut = claims.get(aid);
        if (handedOut == null) {
            handedOut = new LinkedHashMap<>();
            claims.put(aid, handedOut);
        }
        return handedOut;
    }

    private String newGiftCode() {
        return Long.toString(Math.abs(random.nextLong()), 36).toUpperCase();
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x1e88e5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
