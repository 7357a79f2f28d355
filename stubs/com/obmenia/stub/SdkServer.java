/*
 * Stand-in for the SDK's own server (the FACE / POSTER / ADNOTIFY / BDLOGS / IMAGE domains that
 * be_developer_config.properties points at): accounts and sessions, SMS codes, real-name, phone
 * binding, account upgrade, notices, gift bags, customer service, pay platform and pay params,
 * orders and pay records, domain config, update check, heartbeat, crash / media / statistics
 * reports, and the small pages (game page, agreement, H5 pay page, QR image, update apk).
 * Paths and fields: README.md (the SDK server stand-in). JDK only (com.sun.net.httpserver); state lives in memory.
 * SMS codes are only printed to System.out, as a phone would get them. Orders stay unpaid until a
 * test calls markPaid(orderId), as a payment provider's notice would.
 *
 * Alone:  java stubs/com/obmenia/stub/SdkServer.java [port]      (default 18765)
 * In a test:  SdkServer s = new SdkServer().start(18765); ... s.stop();
 */
package com.obmenia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SdkServer {

    public static final int DEFAULT_PORT = 18765;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    // ---- switches a test may set -------------------------------------------------------------
    /** do=update answers a refusal (ret 0), so the SDK's domain fallback runs. */
    public volatile boolean failDomainConfig;
    /** The heartbeat answer asks for the anti-addiction notice while the account is not verified. */
    public volatile boolean heartAsksRealName;
    /** heart_time (seconds) handed out with the domain config. */
    public volatile int heartTime = 60;
    /** do=pay (pay platform): "1" = the SDK's own pay dialog. */
    public volatile String payPlatform = "1";
    /** pay_do answered by wx_switch / ali_switch (the op the PayDialog then asks pay params for). */
    public volatile String wxPayDo = "w_htm";
    public volatile String aliPayDo = "AliAppOfficial";
    /** Customer service contacts (kf): kft phone, kfq QQ, kfq_url, pyq_url, contactURL; "" or "0" = absent,
     *  a value starting with "/" is a page of this server. */
    public final Map<String, String> kf = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    // ---- state ---------------------------------------------------------------------------------
    private static class Account {
        String uid, uname, pwd, phone, device;
        boolean fcm, adult, upgraded, resetAllowed;
        final Set<String> readNotices = new HashSet<>();
        final Map<String, String> giftCodes = new LinkedHashMap<>();
    }

    private static class Code {
        String purpose, phone, code;
        Account account;
    }

    private static class Order {
        String oi, op, name;
        int amount;
        Account account;
        long paidAt;
    }

    private static class Gift {
        String id, name, content, usage, eDate, prefix;
        int left;

        Gift(String id, String name, String content, String usage, String eDate, String prefix, int left) {
            this.id = id; this.name = name; this.content = content; this.usage = usage;
            this.eDate = eDate; this.prefix = prefix; this.left = left;
        }
    }

    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();    // by uname
    private final Map<String, Account> outside = new HashMap<>();           // third / ext login key
    private final Map<String, Account> sessions = new HashMap<>();          // login session id
    private final Map<String, Code> codes = new HashMap<>();                // pending code by session id
    private final Map<String, String> lastCodes = new HashMap<>();          // phone or session id
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final String[][] notices = {
            {"1", "开服公告：新服火爆开启", "2024-05-01", "新服今日10:00开启，登录即送新手礼包。"},
            {"2", "维护公告：5月10日停服维护", "2024-05-08", "5月10日6:00-8:00停服维护，补偿将通过邮件发放。"},
            {"3", "充值活动：首充双倍", "2024-05-12", "活动期间首次充值任意金额可获得双倍元宝。"}};
    private final List<Gift> gifts = new ArrayList<>(Arrays.asList(
            new Gift("1", "新手礼包", "元宝x100，铜钱x10000", "在游戏设置-兑换码中输入", "2030-12-31", "XS", 100),
            new Gift("2", "VIP专属礼包", "元宝x500，强化石x20", "在游戏设置-兑换码中输入", "2030-12-31", "VIP", 3),
            new Gift("3", "开服纪念礼包", "坐骑碎片x10", "在游戏设置-兑换码中输入", "2030-12-31", "KF", 0)));
    private String pmdTitle = "充值公告：活动期间单笔充值满100元额外赠送10%元宝";
    private String[] update; // {name, type}
    private int nextUid = 100001;

    private HttpServer http;
    private ExecutorService executor;

    public SdkServer() {
        kf.put("kft", "400-800-1234");
        kf.put("kfq", "800012345");
        kf.put("kfq_url", "mqqwpa://im/chat?chat_type=wpa&uin=800012345");
        kf.put("pyq_url", "mqqapi://card/show_pslcard?card_type=group&uin=123456789");
        kf.put("contactURL", "/html/kf.html");
    }

    // ---- public API --------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer().start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.addAccount("demo001", "123456", null);
        System.out.println("[SdkServer] listening on " + server.baseUrl() + " (demo account demo001 / 123456)");
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port, see port()). */
    public synchronized SdkServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> handle(ex));
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Adds an account (phone may be null = not bound). */
    public synchronized void addAccount(String uname, String pwd, String phone) {
        newAccount(uname, pwd, "").phone = phone;
    }

    /** The last SMS code sent to this phone number or under this session id, or null. */
    public synchronized String lastCode(String phoneOrSessionId) {
        return lastCodes.get(phoneOrSessionId);
    }

    /** Marks an order paid, as the provider's notice would; false if it is unknown or already paid. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paidAt > 0) {
            return false;
        }
        o.paidAt = System.currentTimeMillis();
        log("order " + orderId + " paid (" + o.amount + " yuan)");
        return true;
    }

    /** forcedUpdate then offers /download/&lt;name&gt;.apk; type "1" silent, "2" optional, "3" forced. */
    public synchronized void setUpdate(String name, String type) {
        update = new String[]{name, type};
    }

    /**
     * Requests that arrived for an action: the do= or op= value (e.g. "login", "Payquery"), or the
     * path for requests without one (e.g. "/sdk/heart", "/sdk/crash", "/game/index.html").
     */
    public synchronized int count(String action) {
        Integer n = counts.get(action);
        return n == null ? 0 : n;
    }

    /** The fields of the last request for that action (see count), or null. */
    public synchronized Map<String, String> lastRequest(String action) {
        return lastRequests.get(action);
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), UTF8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            String device = ex.getRequestHeaders().getFirst("User-Agent");
            if (device == null) {
                device = ex.getRemoteAddress().getAddress().getHostAddress();
            }
            String page = page(path);
            if (page != null) {
                record(path, p);
                byte[] body;
                String type = "text/html; charset=utf-8";
                if (page.equals("png")) {
                    body = png(p.containsKey("text") ? p.get("text") : path);
                    type = "image/png";
                } else if (page.equals("apk")) {
                    body = new byte[32 * 1024];
                    // The body is 32 KB from a Random seeded by the path's hashCode, so a name
                    // always gives the same bytes; unlike a real update package, it is not an APK
                    // that Android can install.
                    new Random(path.hashCode()).nextBytes(body);
                    type = "application/vnd.android.package-archive";
                } else {
                    synchronized (this) {
                        body = html(page, p, base).getBytes(UTF8);
                    }
                }
                send(ex, 200, type, body);
                return;
            }
            String json;
            synchronized (this) {
                Map<String, Object> answer = api(path, p, base, device);
                json = answer == null ? null : toJson(answer);
            }
            if (json == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF8));
            } else {
                log("-> " + json);
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(UTF8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private synchronized void record(String action, Map<String, String> p) {
        counts.put(action, count(action) + 1);
        lastRequests.put(action, Collections.unmodifiableMap(new LinkedHashMap<>(p)));
    }

    private static void log(String s) {
        System.out.println("[SdkServer] " + s);
    }

    // ---- the API -------------------------------------------------------------------------------

    private Map<String, Object> api(String path, Map<String, String> p, String base, String device) {
        String act;
        if (path.equals("/api/index") || path.equals("/api/login") || path.equals("/pay/change")) {
            act = val(p, "do");
        } else if (path.equals("/pay/index")) {
            act = val(p, "op");
        } else if (path.equals("/api/third_login") || path.startsWith("/sdk/") || path.startsWith("/tj/")
                || path.equals("/media/check") || path.equals("/media/report")) {
            act = path;
        } else {
            return null;
        }
        record(act, p);
        log("<- " + path + " " + act + " " + p);
        if (path.equals("/api/login")) {
            return act.equals("pay") ? payPlatform(p) : act.equals("order") ? newOrder(p) : fail("未知操作: " + act);
        }
        if (path.equals("/pay/change")) {
            if (!act.equals("wx_switch") && !act.equals("ali_switch")) {
                return fail("未知操作: " + act);
            }
            if (me(p) == null) {
                return relogin();
            }
            return info(ok("ok"), obj("pay_do", act.equals("wx_switch") ? wxPayDo : aliPayDo));
        }
        if (path.equals("/pay/index")) {
            return act.equals("Payquery") ? payQuery(p) : payParams(act, p, base);
        }
        switch (act) {
            case "/api/third_login": return thirdLogin(p, device);
            case "/sdk/heart": return heart(p);
            case "/sdk/crash":
                log("crash log received: " + val(p, "content").length() + " chars, type " + val(p, "type"));
                return ok("ok");
            case "/media/check": return mediaCheck(p);
            case "/media/report":
                return md5("REPLACE_WITH_SIGN_KEY" + val(p, "time")).equalsIgnoreCase(val(p, "sign")) ? ok("ok") : fail("签名错误");
            case "update": return domainConfig(base);
            case "login": return login(p);
            case "extLogin": return extLogin(p, device);
            case "unlogin":
                sessions.remove(val(p, "phpsessid"));
                return ok("注销成功");
            case "getuuid": return deviceAccounts(device);
            case "get_reg_user":
            case "fastreg":
                return info(ok("ok"), obj("uname", freeName("gs"), "pwd", randomPwd()));
            case "reg": return register(p, device);
            case "get_login_phone_code": return phoneLoginCode(p);
            case "check_login_phone_code": return phoneLogin(p, device);
            case "getpwd_mobile_code": return resetCode(p);
            case "getpwd_mobile_check": return resetCheck(p);
            case "getpwd_mobile_reset": return reset(p);
            case "password": return changePassword(p);
            case "bind_phone_code": return bindCode(p);
            case "bind_phone": return bind(p);
            case "setFcm": return realName(p);
            case "accountUp": return accountUp(p);
            case "accountUpCode": return accountUpCode(p);
            case "loginInitConfig": return put(ok("ok"), "data", obj("internal_imeis", new ArrayList<String>()));
            case "kf": return contacts(base);
            case "get_gg": return notices(p, base);
            case "notice_read": return noticeRead(p);
            case "gamecode": return giftList(p, base);
            case "get_gamecode": return claimGift(p);
            case "get_yb_list": return payRecords(p);
            case "pmd": return info(ok("ok"), obj("title", pmdTitle));
            case "forcedUpdate": return updateInfo(base);
            default:
                if (path.startsWith("/sdk/") || path.startsWith("/tj/")) {
                    return ok("ok");
                }
                return fail("未知操作: " + act);
        }
    }

    private Map<String, Object> domainConfig(String base) {
        if (failDomainConfig) {
            return fail("域名配置获取失败");
        }
        List<String> d = Collections.singletonList(base);
        return info(ok("ok"), obj(
                "whole_domain_list", obj("face", d, "poster", d, "adnotify", d, "bloc", d, "image", d),
                "domain_status", 1,
                "agreement_url", base + "/html/xieyi.html",
                "heart_time", heartTime,
                "use_heart", 1));
    }

    private Map<String, Object> login(Map<String, String> p) {
        String uname = val(p, "uname");
        String pwd = val(p, "pwd");
        // A login right after reg may carry only the reg answer's session (phpsessid) and no name.
        Account a = uname.isEmpty() ? sessions.get(val(p, "phpsessid")) : accounts.get(uname);
        if (uname.isEmpty() && a == null) {
            return fail("请输入账号");
        }
        if (pwd.isEmpty()) {
            return fail("请输入密码");
        }
        if (a == null) {
            return fail("账号不存在");
        }
        // type 2: the password arrives as its MD5 (a remembered account).
        boolean match = pwd.equals(a.pwd) || ("2".equals(val(p, "type")) && pwd.equalsIgnoreCase(md5(a.pwd)));
        if (!match) {
            return fail("密码错误");
        }
        return loggedIn(a);
    }

    private Map<String, Object> loggedIn(Account a) {
        Map<String, Object> r = put(ok("登录成功"), "sessionId", newSession(a));
        return info(r, userInfo(a));
    }

    private String newSession(Account a) {
        String sid = newId();
        sessions.put(sid, a);
        return sid;
    }

    private Map<String, Object> userInfo(Account a) {
        return obj("uid", a.uid, "uname", a.uname, "p", md5(a.pwd), "fcm", a.fcm ? 1 : 0,
                "bindPhone", a.phone != null ? 1 : 0, "adult", a.adult ? 1 : 0);
    }

    private Map<String, Object> extLogin(Map<String, String> p, String device) {
        String ext = val(p, "extension");
        if (ext.isEmpty()) {
            return fail("extension为空");
        }
        Account a = outsideAccount("ext:" + ext, "ext", device);
        String sid = newSession(a);
        return info(put(ok("登录成功"), "sessionId", sid), obj("userID", a.uid, "username", a.uname,
                "fcm", a.fcm ? 1 : 0, "bindPhone", a.phone != null ? 1 : 0, "token", sid));
    }

    private Map<String, Object> thirdLogin(Map<String, String> p, String device) {
        String openId = val(p, "openId");
        String type = val(p, "loginType");
        if (openId.isEmpty() || type.isEmpty()) {
            return fail("授权信息不完整");
        }
        if (!md5(md5(openId + type) + "YOUR_LOGIN_SIGN_SALT").equalsIgnoreCase(val(p, "loginSign"))) {
            return fail("签名错误");
        }
        return loggedIn(outsideAccount(type + ":" + openId, type.equals("qq") ? "qq" : "wx", device));
    }

    private Account outsideAccount(String key, String prefix, String device) {
        Account a = outside.get(key);
        if (a == null) {
            a = newAccount(freeName(prefix), randomPwd(), device);
            outside.put(key, a);
        }
        return a;
    }

    /** Accounts registered from the requesting device (its User-Agent), oldest first. */
    private Map<String, Object> deviceAccounts(String device) {
        List<Object> lists = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (device.equals(a.device)) {
                lists.add(obj("u", a.uname, "p", md5(a.pwd), "is_yyb", 0));
            }
        }
        return put(ok("ok"), "lists", lists);
    }

    private Map<String, Object> register(Map<String, String> p, String device) {
        String uname = val(p, "uname");
        String pwd = val(p, "pwd");
        String bad = checkName(uname);
        if (bad == null) {
            bad = checkPwd(pwd);
        }
        if (bad != null) {
            return fail(bad);
        }
        if (accounts.containsKey(uname)) {
            return fail("该账号已被注册");
        }
        Account a = newAccount(uname, pwd, device);
        return info(put(ok("注册成功"), "sessionId", newSession(a)), obj("uname", uname));
    }

    private Map<String, Object> phoneLoginCode(Map<String, String> p) {
        String phone = val(p, "phone");
        if (!isPhone(phone)) {
            return fail("请输入正确的手机号");
        }
        String sid = newId();
        sendCode(sid, "login", phone, null);
        return put(ok("验证码已发送"), "sessionId", sid);
    }

    private Map<String, Object> phoneLogin(Map<String, String> p, String device) {
        String sid = val(p, "phpsessid");
        Code c = codes.get(sid);
        String bad = checkCode(c, "login", val(p, "code"));
        if (bad != null) {
            return fail(bad);
        }
        codes.remove(sid);
        Account a = byPhone(c.phone);
        if (a == null) {
            a = newAccount(accounts.containsKey("m" + c.phone) ? freeName("gs") : "m" + c.phone, randomPwd(), device);
            a.phone = c.phone;
        }
        return loggedIn(a);
    }

    private Map<String, Object> resetCode(Map<String, String> p) {
        String uname = val(p, "uname");
        String phone = val(p, "phone");
        if (uname.isEmpty()) {
            return fail("请输入账号");
        }
        Account a = accounts.get(uname);
        if (a == null) {
            return fail("账号不存在");
        }
        if (a.phone == null) {
            return fail("该账号未绑定手机，无法找回密码");
        }
        if (!a.phone.equals(phone)) {
            return fail("手机号与该账号绑定的手机号不一致");
        }
        String sid = newId();
        sendCode(sid, "reset", phone, a);
        return put(ok("验证码已发送"), "sessionId", sid);
    }

    private Map<String, Object> resetCheck(Map<String, String> p) {
        String sid = val(p, "phpsessid");
        Code c = codes.get(sid);
        String bad = checkCode(c, "reset", val(p, "code"));
        if (bad != null) {
            return fail(bad);
        }
        codes.remove(sid);
        c.account.resetAllowed = true;
        return put(ok("验证成功"), "sessionId", sid);
    }

    private Map<String, Object> reset(Map<String, String> p) {
        Account a = accounts.get(val(p, "uname"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (!a.resetAllowed) {
            return fail("请先验证手机验证码");
        }
        String bad = checkPwd(val(p, "newpwd"));
        if (bad != null) {
            return fail(bad);
        }
        a.pwd = val(p, "newpwd");
        a.resetAllowed = false;
        return ok("密码重置成功");
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        if (!val(p, "uname").isEmpty() && !val(p, "uname").equals(a.uname)) {
            return fail("账号与当前登录账号不一致");
        }
        if (!val(p, "pwd").equals(a.pwd)) {
            return fail("原密码错误");
        }
        String bad = checkPwd(val(p, "newpwd"));
        if (bad != null) {
            return fail(bad);
        }
        a.pwd = val(p, "newpwd");
        return ok("密码修改成功");
    }

    private Map<String, Object> bindCode(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        String phone = val(p, "phone");
        if (!isPhone(phone)) {
            return fail("请输入正确的手机号");
        }
        if (a.phone != null) {
            return fail("该账号已绑定手机");
        }
        if (byPhone(phone) != null) {
            return fail("该手机号已绑定其他账号");
        }
        sendCode(val(p, "phpsessid"), "bind", phone, a);
        return ok("验证码已发送");
    }

    private Map<String, Object> bind(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        String sid = val(p, "phpsessid");
        Code c = codes.get(sid);
        String bad = checkCode(c, "bind", val(p, "code"));
        if (bad != null) {
            return fail(bad);
        }
        if (byPhone(c.phone) != null) {
            return fail("该手机号已绑定其他账号");
        }
        codes.remove(sid);
        a.phone = c.phone;
        return ok("手机绑定成功");
    }

    private Map<String, Object> realName(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        if (!val(p, "uname").isEmpty() && !val(p, "uname").equals(a.uname)) {
            return fail("账号与当前登录账号不一致");
        }
        if (val(p, "truename").isEmpty()) {
            return fail("请输入真实姓名");
        }
        int age = ageOf(val(p, "idcard").toUpperCase());
        if (age < 0) {
            return fail("身份证号码不正确");
        }
        a.fcm = true;
        a.adult = age >= 18;
        return info(ok("认证成功"), obj("adult", a.adult ? 1 : 0, "age", age));
    }

    /** Age in years from an 18-digit id number (checked: birth date and check digit), or -1. */
    static int ageOf(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return -1;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(f.parse(id.substring(6, 14)));
        } catch (Exception e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        if (birth.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    private Map<String, Object> accountUp(Map<String, String> p) {
        Account a = me(p);
        if ("1".equals(val(p, "type"))) {
            Account byUid = byUid(val(p, "uid"));
            a = byUid != null ? byUid : a;
            if (a == null) {
                return fail("用户不存在");
            }
            return info(ok("ok"), obj("state", a.upgraded ? 0 : 1));
        }
        if (a == null) {
            return relogin();
        }
        if (a.upgraded) {
            return fail("该账号已升级");
        }
        String uname = val(p, "uname");
        String pwd = val(p, "pwd");
        String bad = checkName(uname);
        if (bad == null) {
            bad = checkPwd(pwd);
        }
        if (bad != null) {
            return fail(bad);
        }
        if (accounts.containsKey(uname) && accounts.get(uname) != a) {
            return fail("该账号已被注册");
        }
        String sid = val(p, "phpsessid");
        Code c = codes.get(sid);
        bad = checkCode(c, "up", val(p, "phone_code"));
        if (bad != null) {
            return fail(bad);
        }
        codes.remove(sid);
        accounts.remove(a.uname);
        a.uname = uname;
        a.pwd = pwd;
        a.upgraded = true;
        accounts.put(uname, a);
        return ok("账号升级成功");
    }

    private Map<String, Object> accountUpCode(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        if (a.phone == null) {
            return fail("请先绑定手机");
        }
        sendCode(val(p, "phpsessid"), "up", a.phone, a);
        return ok("验证码已发送");
    }

    private Map<String, Object> contacts(String base) {
        Map<String, Object> info = new LinkedHashMap<>();
        synchronized (kf) {
            for (Map.Entry<String, String> e : kf.entrySet()) {
                String v = e.getValue() == null ? "" : e.getValue();
                info.put(e.getKey(), v.startsWith("/") ? base + v : v);
            }
        }
        return info(ok("ok"), info);
    }

    private Map<String, Object> notices(Map<String, String> p, String base) {
        Account a = me(p);
        List<Object> data = new ArrayList<>();
        int unread = 0;
        for (String[] n : notices) {
            boolean read = a != null && a.readNotices.contains(n[0]);
            unread += read ? 0 : 1;
            if ("1".equals(val(p, "type"))) {
                data.add(obj("notice_id", n[0], "title", n[1], "tdate", n[2], "read", read ? 1 : 0,
                        "URL", base + "/html/notice.html?id=" + n[0]));
            }
        }
        return put(put(ok("ok"), "nums", unread), "data", data);
    }

    private Map<String, Object> noticeRead(Map<String, String> p) {
        String id = val(p, "notice_id");
        for (String[] n : notices) {
            if (n[0].equals(id)) {
                Account a = me(p);
                if (a != null) {
                    a.readNotices.add(id);
                }
                return ok("ok");
            }
        }
        return fail("公告不存在");
    }

    private Map<String, Object> giftList(Map<String, String> p, String base) {
        Account a = me(p);
        List<Object> data = new ArrayList<>();
        for (Gift g : gifts) {
            String code = a == null ? null : a.giftCodes.get(g.id);
            data.add(obj("hd", g.id, "name", g.name, "content", g.content, "usage", g.usage, "num", g.left,
                    "total", g.left, "e_date", g.eDate, "img", base + "/img/gift" + g.id + ".png",
                    "had", code != null ? 1 : 0, "code", code != null ? code : ""));
        }
        return put(ok("ok"), "data", data);
    }

    private Map<String, Object> claimGift(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        for (Gift g : gifts) {
            if (g.id.equals(val(p, "giftbag_id"))) {
                if (a.giftCodes.containsKey(g.id)) {
                    return fail("您已领取过该礼包");
                }
                if (g.left <= 0) {
                    return fail("礼包已领完");
                }
                g.left--;
                String code = g.prefix + randomString("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 10);
                a.giftCodes.put(g.id, code);
                return info(ok("领取成功"), obj("code", code));
            }
        }
        return fail("礼包不存在");
    }

    /** Paid orders of the account in a month; date "yyyy-M" or "" (this month). */
    private Map<String, Object> payRecords(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})").matcher(val(p, "date"));
        if (m.find()) {
            month = m.group(1) + "-" + (m.group(2).length() == 1 ? "0" : "") + m.group(2);
        }
        List<Object> data = new ArrayList<>();
        int all = 0;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Order o : orders.values()) {
            String when = f.format(new Date(o.paidAt));
            if (o.account == a && o.paidAt > 0 && when.startsWith(month)) {
                all += o.amount;
                data.add(obj("prdN", o.name, "date", when, "oiM", o.amount));
            }
        }
        return put(put(put(ok("ok"), "date", month), "allM", all), "data", data);
    }

    private Map<String, Object> payPlatform(Map<String, String> p) {
        if (me(p) == null) {
            return relogin();
        }
        return info(ok("ok"), obj("platform", payPlatform));
    }

    /** do=order (/api/login): the order is created unpaid; no discount. */
    private Map<String, Object> newOrder(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            return relogin();
        }
        Map<String, Object> bad = order(p, a, "");
        if (bad != null) {
            return bad;
        }
        return info(ok("下单成功"), obj("discount", obj("has_discount", 0, "discount_label", "",
                "after_discount_money", val(p, "oiM"))));
    }

    /** Creates the order oi (unpaid) or updates it while unpaid; answers a refusal or null. */
    private Map<String, Object> order(Map<String, String> p, Account a, String op) {
        String oi = val(p, "oi");
        if (oi.isEmpty()) {
            return fail("订单号不能为空");
        }
        int amount;
        try {
            amount = Integer.parseInt(val(p, "oiM"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return fail("订单金额不正确");
        }
        Order o = orders.get(oi);
        if (o != null && o.paidAt > 0) {
            return fail("该订单已支付");
        }
        if (o == null) {
            o = new Order();
            o.oi = oi;
            o.name = "充值" + amount + "元";
            orders.put(oi, o);
        }
        if (!val(p, "product_name").isEmpty()) {
            o.name = val(p, "product_name");
        }
        o.op = op;
        o.amount = amount;
        o.account = a;
        log("order " + oi + ": " + amount + " yuan, " + o.name + ", op " + op + ", unpaid");
        return null;
    }

    /** op = pay type: creates the order (unpaid) and answers the params the PayDialog reads. */
    private Map<String, Object> payParams(String op, Map<String, String> p, String base) {
        Account a = me(p);
        if (a == null) {
            a = byUid(val(p, "uri"));
        }
        if (a == null) {
            return relogin();
        }
        if (op.isEmpty()) {
            return fail("获取支付类型失败");
        }
        Map<String, Object> bad = order(p, a, op);
        if (bad != null) {
            return bad;
        }
        String oi = val(p, "oi");
        Order o = orders.get(oi);
        String page = base + "/pay/h5?oi=" + encode(oi);
        String token = md5("token" + oi).substring(0, 24);
        String mll = op.equals("AliAppOfficial") ? alipayOrder(o) : op.equals("w_xcx") ? "" : page + "&op=" + encode(op);
        return info(ok("ok"), obj("mll", mll, "now", "0", "sU", page, "token_id", token, "oi", oi,
                "appletAppId", "wx0000000000000000", "appletId", "gh_000000000000", "appletTokenId", token));
    }

    /** An order string in the Alipay app-pay form that PayTask.payV2 takes. */
    private String alipayOrder(Order o) {
        String biz = "{\"out_trade_no\":\"" + o.oi + "\",\"total_amount\":\"" + o.amount + ".00\",\"subject\":\"充值"
                + o.amount + "元\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
        String s = "app_id=2021000000000000&biz_content=" + encode(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                + "&version=1.0";
        // The sign is the MD5 hex of the parameter string, not the RSA2 signature that sign_type
        // names and that Alipay app-pay order strings carry; the PayTask stub never reads it.
        return s + "&sign=" + md5(s);
    }

    private Map<String, Object> payQuery(Map<String, String> p) {
        Order o = orders.get(val(p, "oi"));
        if (o == null) {
            return fail("订单不存在");
        }
        return info(ok(o.paidAt > 0 ? "支付成功" : "订单未支付"), obj("success", o.paidAt > 0 ? "1" : "0", "oi", o.oi));
    }

    private Map<String, Object> updateInfo(String base) {
        if (update == null) {
            return info(ok("已是最新版本"), obj("code", 0, "description", "0", "url", "", "name", "", "md5", "0"));
        }
        return info(ok("发现新版本"), obj("code", 1, "description", update[1],
                "url", base + "/download/" + update[0] + ".apk", "name", "发现新版本 " + update[0] + "，请更新后继续游戏",
                "md5", "0"));
    }

    private Map<String, Object> heart(Map<String, String> p) {
        Account a = me(p);
        if (a == null) {
            a = accounts.get(val(p, "uname"));
        }
        if (a == null) {
            a = byUid(val(p, "uid"));
        }
        boolean pop = heartAsksRealName && (a == null || !a.fcm);
        List<String> buttons = pop ? Arrays.asList("btn_autonym", "btn_wait_autonym") : Collections.<String>emptyList();
        return info(ok("ok"), obj("use_heart", 1, "is_sm_pop", pop ? 1 : 0,
                "sm_message", pop ? "根据国家防沉迷规定，游戏用户需使用有效身份证件进行实名认证，请尽快完成实名认证。" : "",
                "sm_buttons", buttons));
    }

    /** Media (ad attribution) check: report 1, except a pay (type 5) whose order is not paid. */
    private Map<String, Object> mediaCheck(Map<String, String> p) {
        int report = 1;
        int money = 0;
        if ("5".equals(val(p, "type"))) {
            Matcher m = Pattern.compile("\"order_id\"\\s*:\\s*\"?([^\",}]*)").matcher(val(p, "ext"));
            Order o = m.find() ? orders.get(m.group(1)) : null;
            report = o != null && o.paidAt > 0 ? 1 : 0;
            money = o != null ? o.amount : 0;
        }
        return info(ok("ok"), obj("report", report, "money", money));
    }

    // ---- state helpers -------------------------------------------------------------------------

    private Account newAccount(String uname, String pwd, String device) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.uname = uname;
        a.pwd = pwd;
        a.device = device;
        accounts.put(uname, a);
        log("account " + uname + " (uid " + a.uid + ") registered");
        return a;
    }

    private Account me(Map<String, String> p) {
        return sessions.get(val(p, "phpsessid"));
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private void sendCode(String sid, String purpose, String phone, Account a) {
        Code c = new Code();
        c.purpose = purpose;
        c.phone = phone;
        c.account = a;
        c.code = randomString("0123456789", 6);
        codes.put(sid, c);
        lastCodes.put(phone, c.code);
        lastCodes.put(sid, c.code);
        log("SMS to " + phone + ": 您的验证码是 " + c.code + "（" + purpose + "），请勿泄露给他人。");
    }

    private static String checkCode(Code c, String purpose, String typed) {
        if (c == null || !c.purpose.equals(purpose)) {
            return "请先获取验证码";
        }
        return c.code.equals(typed.trim()) ? null : "验证码错误";
    }

    private static String checkName(String uname) {
        return uname.matches("[A-Za-z0-9_]{4,20}") ? null : "账号须为4-20位字母、数字或下划线";
    }

    private static String checkPwd(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 20 ? null : "密码须为6-20位";
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private String freeName(String prefix) {
        String name;
        do {
            name = prefix + randomString("0123456789", 8);
        } while (accounts.containsKey(name));
        return name;
    }

    private String randomPwd() {
        return randomString("abcdefghijkmnpqrstuvwxyz23456789", 8);
    }

    private String newId() {
        return randomString("abcdefghijklmnopqrstuvwxyz0123456789", 26);
    }

    private String randomString(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String val(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    // ---- JSON ----------------------------------------------------------------------------------

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(String msg) {
        return obj("ret", 1, "msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return obj("ret", 0, "msg", msg);
    }

    private static Map<String, Object> relogin() {
        return fail("登录已失效，请重新登录");
    }

    private static Map<String, Object> put(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> info(Map<String, Object> m, Object info) {
        return put(m, "info", info);
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(toJson(item));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.toString();
    }

    // ---- pages ---------------------------------------------------------------------------------

    private static String page(String path) {
        if (path.equals("/game/index.html") || path.equals("/html/xieyi.html") || path.equals("/html/kf.html")
                || path.equals("/html/notice.html") || path.equals("/pay/h5")) {
            return path;
        }
        if (path.equals("/pay/qrcode") || path.matches("/img/[\\w.-]+\\.png")) {
            return "png";
        }
        if (path.matches("/download/[\\w.-]+\\.apk")) {
            return "apk";
        }
        return null;
    }

    private String html(String page, Map<String, String> p, String base) {
        StringBuilder b = new StringBuilder();
        switch (page) {
            case "/game/index.html":
                b.append("<h3>H5 游戏</h3><table id='user'>");
                for (Map.Entry<String, String> e : p.entrySet()) {
                    b.append("<tr><td>").append(esc(e.getKey())).append("</td><td id='").append(esc(e.getKey())).append("'>")
                            .append(esc(e.getValue())).append("</td></tr>");
                }
                b.append("</table><p>")
                        .append(button("充值6元", "pay", "JSON.stringify({productId:'1',productName:'60元宝',productDesc:'60元宝',"
                                + "price:6,buyNum:1,serverId:'1',serverName:'一服',roleId:'r1',roleName:'侠客',roleLevel:'10',"
                                + "orderID:'G'+Date.now()})"))
                        .append(button("进入游戏上报", "submitRoleData", "JSON.stringify({dataType:3,roleID:'r1',roleName:'侠客',"
                                + "roleLevel:'10',serverID:'1',serverName:'一服'})"))
                        .append(button("实名认证", "forceVerify", "'beforepay','onVerify'"))
                        .append(button("绑定手机", "bindPhone", ""))
                        .append(button("账号中心", "accountCenter", ""))
                        .append(button("注销", "logout", ""))
                        .append(button("退出", "exit", ""))
                        .append("</p><pre id='out'></pre><script>\n"
                                + "function out(s){document.getElementById('out').textContent+=s+'\\n';}\n"
                                + "function call(m){var a=[].slice.call(arguments,1);"
                                + "if(window.h5And&&h5And[m]){h5And[m].apply(h5And,a);out('h5And.'+m);}else{out('no h5And.'+m);}}\n"
                                + "function onVerify(r){out('verify: '+JSON.stringify(r));}\n</script>");
                return doc("游戏", b.toString());
            case "/html/xieyi.html":
                return doc("用户协议", "<h3>用户注册及隐私协议</h3><p>欢迎使用本游戏服务。注册即表示您同意遵守本协议：请妥善保管账号与密码；"
                        + "我们仅为提供游戏服务收集必要的账号、设备与支付信息，不会向第三方出售您的个人信息；"
                        + "未成年人应在监护人同意下使用本服务，并遵守防沉迷规定。</p>");
            case "/html/kf.html":
                return doc("在线客服", "<h3>在线客服</h3><p>客服在线时间 9:00-22:00，电话 " + esc(kf.get("kft")) + "。</p>");
            case "/html/notice.html":
                for (String[] n : notices) {
                    if (n[0].equals(val(p, "id"))) {
                        return doc(n[1], "<h3>" + esc(n[1]) + "</h3><p>" + esc(n[2]) + "</p><p>" + esc(n[3]) + "</p>");
                    }
                }
                return doc("公告", "<p>公告不存在</p>");
            default: // /pay/h5
                Order o = orders.get(val(p, "oi"));
                if (o == null) {
                    return doc("支付", "<a href='#'>返回游戏</a><p>订单不存在</p>");
                }
                return doc("支付", "<a href='#'>返回游戏</a><h3>订单支付</h3><p>订单号：<span id='oi'>" + esc(o.oi)
                        + "</span></p><p>金额：￥" + o.amount + ".00</p><p>状态：<span id='state'>"
                        + (o.paidAt > 0 ? "已支付" : "未支付") + "</span></p><p>请使用" + (o.op.equals("w_ym") || o.op.contains("Ali") ? "支付宝" : "微信")
                        + "完成支付，支付完成后返回游戏。</p>");
        }
    }

    private static String button(String label, String method, String args) {
        return "<button onclick=\"call('" + method + "'" + (args.isEmpty() ? "" : "," + args) + ")\">" + label + "</button> ";
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width,initial-scale=1'>"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** A small grey-scale PNG: a 21x21 pattern drawn from the text (QR-like corners), 8 px a cell. */
    static byte[] png(String text) throws IOException {
        int cells = 21, scale = 8, size = cells * scale;
        // No data is encoded: every cell comes from a Random seeded by the text's hashCode, and
        // only the three 7x7 corners look like QR finder patterns, so a scanner decodes nothing,
        // unlike a real pay QR image.
        Random r = new Random(text.hashCode());
        boolean[][] dark = new boolean[cells][cells];
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                dark[y][x] = r.nextBoolean();
            }
        }
        int[][] corners = {{0, 0}, {cells - 7, 0}, {0, cells - 7}};
        for (int[] c : corners) {
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 7; x++) {
                    int d = Math.max(Math.abs(x - 3), Math.abs(y - 3));
                    dark[c[1] + y][c[0] + x] = d != 2;
                }
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(dark[y / scale][x / scale] ? 0 : 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream dz = new DeflaterOutputStream(z);
        dz.write(raw.toByteArray());
        dz.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, size);
        writeInt(ihdr, size);
        ihdr.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit grey, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(UTF8);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
