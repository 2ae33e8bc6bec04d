package accountserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.text.Collator;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Stand-in for the account server, the sign-in service the SDK talks to. It is not that service:
 * it is a small program on the JDK's HTTP server and Gson that answers the paths the SDK requests,
 * on this machine, computing each answer from the request. Its rules:
 *
 * <ul>
 * <li>Listens on 127.0.0.1 at the port given (0 = any free port). Bodies are JSON. Success is HTTP
 * 200 with the data object as the body; an error is HTTP 400 with {code, message, errorExtend};
 * an unknown path is 404. Each answer is logged to stdout as
 * "[account-server] POST /app/cloud/config -> 200".</li>
 * <li>POST /app/cloud/config: sysTime = now, validPeriod = 1 h, one type 15 item whose configMap
 * holds privacyVersion and userAgreementVersion.</li>
 * <li>POST /sdk/config/apply-key: deviceId, publicKey1061 and keyId must be given and keyId must be
 * the SHA-256 (hex) of the Base64-decoded publicKey1061, else 400001; the key is recorded for the
 * device and {"code":0} returned.</li>
 * <li>POST /app/country/list: the countries of countries.json, names shown in the request's
 * language, sorted by them; validity 1 day.</li>
 * <li>POST /sdk/verification/behavior/get: a new challenge per call: ticket, a fresh 1024-bit RSA
 * public key (X.509, Base64), bg = URL of its picture served here (GET /img/bg/&lt;ticket&gt;.png),
 * and for SLIDE the piece (Base64 PNG) and ypos = the hole's top in percent of the picture's
 * height; for SINGLE_CLICK targetPointCount 1. verifyCount counts the challenges served to this
 * client (by address) since its last pass or sent code; verifyMaxCount is {@link #verifyMaxCount}.</li>
 * <li>POST /sdk/verification/behavior/verify: data is decrypted with the challenge's private key
 * (RSA/ECB/PKCS1Padding, one block per key size) into [{"xPos":..,"yPos":..}] in percent of the
 * picture. SLIDE passes when xPos is within {@link #slideTolerance} points of the hole's left edge
 * (xPos = the hole's left in percent of the width) and yPos within it of ypos; SINGLE_CLICK passes
 * when the point lies within 1.5 target radii of the marked spot's centre. A ticket is checked
 * once. A pass gives result true and a captchaTicket and resets the count; a failure gives result
 * false, or 400102 once verifyMaxCount challenges were served.</li>
 * <li>POST /sdk/verification/acquire-captcha: 4 random characters drawn into a PNG (Base64) with
 * a captchaTicket; the text is kept by ticket.</li>
 * <li>POST /sdk/verification/acquire-code: needs verificationType BEHAVIOR with the captchaTicket
 * of a passed check (valid {@link #codeValidMillis}), or IMAGE with a captcha's ticket and its text
 * (any case); each ticket is used once, right or wrong; otherwise 400100. Then per account (phone
 * "cc-number" or email): {@link #monthlyLimit} codes a month (400409), {@link #dailyLimit} a day
 * (400408). A new 6-digit code replaces the
 * account's last one, is printed as "[account-server] code for &lt;account&gt;: &lt;code&gt;" and
 * stays valid {@link #codeValidMillis}.</li>
 * <li>POST /sdk/login/login-by-verificationcode: the account's valid code gives the account
 * (created at its first login) and new tokens, eventType "login", and uses the code up; otherwise
 * 400100.</li>
 * <li>POST /sdk/login/refresh-token: a known refreshToken gives a new token pair and is dropped;
 * otherwise 400006.</li>
 * <li>GET /app/policy/get?type=&amp;language=&amp;brand=: usageUrl and privacyUrl of the pages
 * /&lt;brand&gt;/legal-agreement/terms.html and policy.html served here (any prefix).</li>
 * <li>{@link #failNext} makes the next answer of a path a given status and body.</li>
 * </ul>
 */
public class AccountServer {

    /** Codes a day per account before 400408. */
    public int dailyLimit = 5;
    /** Codes a calendar month per account before 400409. */
    public int monthlyLimit = 10;
    /** Challenges served to a client before a failed check gives 400102. */
    public int verifyMaxCount = 5;
    /** Allowed distance of the slide position, in percent points of the picture. */
    public float slideTolerance = 5f;
    /** How long a sent code can be used. */
    public long codeValidMillis = 10 * 60 * 1000L;
    /** Policy versions sent with the cloud config. */
    public String privacyVersion = "1.0.1";
    public String userAgreementVersion = "1.0.1";
    /** Every answer as "METHOD /path -> status", in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private static final long CONFIG_VALID_PERIOD = 60 * 60 * 1000L;
    private static final long COUNTRY_VALIDITY = 24 * 60 * 60 * 1000L;

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Deque<Object[]>> failures = new HashMap<>();
    private final Map<String, String> deviceKeys = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<String, Integer> served = new HashMap<>();
    private final Map<String, Long> passedTickets = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, SentCode> codes = new HashMap<>();
    private final Map<String, List<Long>> sends = new HashMap<>();
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    private static class Challenge {
        String type;
        PrivateKey privateKey;
        float answerX;
        float answerY;
        byte[] png;
        boolean checked;
    }

    private static class SentCode {
        String code;
        long expires;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public AccountServer(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : Integer.parseInt(System.getProperty("account.server.port", "8480"));
        AccountServer s = new AccountServer(port);
        s.start();
        System.out.println("[account-server] listening on http://127.0.0.1:" + s.getPort());
    }

    public void start() throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort);
        server = HttpServer.create(address, 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "account-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the SDK (CryptoUtils.serverUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The next request of path gets httpStatus and bodyJson instead of its answer. */
    public synchronized void failNext(String path, int httpStatus, String bodyJson) {
        failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new Object[]{httpStatus, bodyJson});
    }

    /** The last code sent to account ("cc-number" or email), or null. */
    public synchronized String getCode(String account) {
        SentCode sent = codes.get(account.toLowerCase(Locale.ROOT));
        return sent == null ? null : sent.code;
    }

    /** The right answer of a challenge, {xPos, yPos} in percent of its picture, or null. */
    public synchronized float[] getAnswer(String ticket) {
        Challenge c = challenges.get(ticket);
        return c == null ? null : new float[]{c.answerX, c.answerY};
    }

    /** The text of an image captcha, or null. */
    public synchronized String getCaptchaText(String ticket) {
        return captchas.get(ticket);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        Reply reply;
        synchronized (this) {
            try {
                Deque<Object[]> queue = failures.get(path);
                if (queue != null && !queue.isEmpty()) {
                    Object[] f = queue.poll();
                    reply = json((Integer) f[0], (String) f[1]);
                } else {
                    reply = route(ex, method, path, body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = error(500, 500, "server error: " + e);
            }
        }
        String line = method + " " + path + " -> " + reply.status;
        log.add(line);
        System.out.println("[account-server] " + line);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        if ("GET".equals(method)) {
            if (path.equals("/app/policy/get")) {
                return policy(ex);
            }
            if (path.startsWith("/img/bg/") && path.endsWith(".png")) {
                Challenge c = challenges.get(path.substring("/img/bg/".length(), path.length() - 4));
                return c == null ? error(404, 404, "no such picture") : new Reply(200, "image/png", c.png);
            }
            if (path.endsWith("/legal-agreement/terms.html")) {
                return page("Terms of Use", "policy.html", "Privacy Policy");
            }
            if (path.endsWith("/legal-agreement/policy.html")) {
                return page("Privacy Policy", "terms.html", "Terms of Use");
            }
            return error(404, 404, "not found");
        }
        if (!"POST".equals(method)) {
            return error(404, 404, "not found");
        }
        JsonObject req;
        try {
            JsonElement e = body.length == 0 ? new JsonObject()
                    : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            req = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return error(400, 400001, "body is not JSON");
        }
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        switch (path) {
            case "/app/cloud/config":
                return cloudConfig();
            case "/sdk/config/apply-key":
                return applyKey(req);
            case "/app/country/list":
                return countryList(req);
            case "/sdk/verification/behavior/get":
                return behaviorGet(ex, req, client);
            case "/sdk/verification/behavior/verify":
                return behaviorVerify(req, client);
            case "/sdk/verification/acquire-captcha":
                return acquireCaptcha();
            case "/sdk/verification/acquire-code":
                return acquireCode(req, client);
            case "/sdk/login/login-by-verificationcode":
                return login(req);
            case "/sdk/login/refresh-token":
                return refreshToken(req);
            default:
                return error(404, 404, "not found");
        }
    }

    // ---- handlers ----

    private Reply cloudConfig() {
        JsonObject map = new JsonObject();
        map.addProperty("privacyVersion", privacyVersion);
        map.addProperty("userAgreementVersion", userAgreementVersion);
        JsonObject item = new JsonObject();
        item.addProperty("type", 15);
        item.add("configMap", map);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject res = new JsonObject();
        res.add("cloudClientConfigs", items);
        res.addProperty("sysTime", System.currentTimeMillis());
        res.addProperty("validPeriod", CONFIG_VALID_PERIOD);
        return ok(res);
    }

    private Reply applyKey(JsonObject req) throws Exception {
        String deviceId = str(req, "deviceId");
        String key = str(req, "publicKey1061");
        String keyId = str(req, "keyId");
        if (deviceId.isEmpty() || key.isEmpty() || keyId.isEmpty()) {
            return error(400, 400001, "deviceId, publicKey1061 and keyId are required");
        }
        byte[] keyBytes;
        try {
            keyBytes = Base64.getMimeDecoder().decode(key);
        } catch (IllegalArgumentException e) {
            return error(400, 400001, "publicKey1061 is not Base64");
        }
        if (!hex(MessageDigest.getInstance("SHA-256").digest(keyBytes)).equalsIgnoreCase(keyId)) {
            return error(400, 400001, "keyId does not match publicKey1061");
        }
        deviceKeys.put(deviceId, keyId);
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        return ok(res);
    }

    private Reply countryList(JsonObject req) throws IOException {
        String language = str(req, "language");
        Locale locale = language.isEmpty() ? Locale.ENGLISH : Locale.forLanguageTag(language);
        JsonArray countries;
        try (InputStream in = AccountServer.class.getResourceAsStream("countries.json")) {
            if (in == null) {
                return error(500, 500, "countries.json is missing");
            }
            countries = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonArray();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : countries) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String iso = str(c, "iso");
            if (!iso.isEmpty()) {
                String name = new Locale("", iso).getDisplayCountry(locale);
                if (!name.isEmpty() && !name.equals(iso)) {
                    c.addProperty("displayName", name);
                }
            }
            c.remove("iso");
            list.add(c);
        }
        final Collator collator = Collator.getInstance(locale);
        list.sort((a, b) -> collator.compare(str(a, "displayName"), str(b, "displayName")));
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            out.add(c);
        }
        JsonObject res = new JsonObject();
        res.add("countries", out);
        res.addProperty("validity", COUNTRY_VALIDITY);
        return ok(res);
    }

    private Reply behaviorGet(HttpExchange ex, JsonObject req, String client) throws Exception {
        String type = str(req, "verificationType");
        if (!"SLIDE".equals(type) && !"SINGLE_CLICK".equals(type)) {
            return error(400, 400001, "verificationType must be SLIDE or SINGLE_CLICK");
        }
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024, random);
        KeyPair pair = gen.generateKeyPair();
        Challenge c = new Challenge();
        c.type = type;
        c.privateKey = pair.getPrivate();
        String ticket = token("bt");
        BufferedImage bg = Pictures.background(random);
        JsonObject res = new JsonObject();
        if ("SLIDE".equals(type)) {
            int w = Pictures.BG_WIDTH;
            int h = Pictures.BG_HEIGHT;
            int p = Pictures.PIECE;
            int x = (int) (w * 0.35) + random.nextInt(w - p - 8 - (int) (w * 0.35));
            int y = 8 + random.nextInt(h - p - 16);
            BufferedImage piece = Pictures.piece(bg, x, y);
            Pictures.cutHole(bg, x, y);
            c.answerX = 100f * x / w;
            c.answerY = 100f * y / h;
            res.addProperty("slide", Base64.getEncoder().encodeToString(Pictures.png(piece)));
            res.addProperty("ypos", c.answerY);
            res.addProperty("targetPointCount", 0);
        } else {
            int r = Pictures.TARGET_RADIUS;
            int x = r + 10 + random.nextInt(Pictures.BG_WIDTH - 2 * r - 20);
            int y = r + 10 + random.nextInt(Pictures.BG_HEIGHT - 2 * r - 20);
            Pictures.drawTarget(bg, x, y, random);
            c.answerX = 100f * x / Pictures.BG_WIDTH;
            c.answerY = 100f * y / Pictures.BG_HEIGHT;
            res.addProperty("slide", "");
            res.addProperty("ypos", 0);
            res.addProperty("targetPointCount", 1);
        }
        c.png = Pictures.png(bg);
        challenges.put(ticket, c);
        int count = served.getOrDefault(client, 0) + 1;
        served.put(client, count);
        res.addProperty("verificationType", type);
        res.addProperty("ticket", ticket);
        res.addProperty("publicKey", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        res.addProperty("bg", baseUrl(ex) + "/img/bg/" + ticket + ".png");
        res.addProperty("verifyCount", count);
        res.addProperty("verifyMaxCount", verifyMaxCount);
        return ok(res);
    }

    private Reply behaviorVerify(JsonObject req, String client) {
        Challenge c = challenges.get(str(req, "ticket"));
        boolean passed = false;
        if (c != null && !c.checked) {
            c.checked = true;
            float[] point = decryptPoint(c.privateKey, str(req, "data"));
            if (point != null) {
                if ("SLIDE".equals(c.type)) {
                    passed = Math.abs(point[0] - c.answerX) <= slideTolerance
                            && Math.abs(point[1] - c.answerY) <= slideTolerance;
                } else {
                    double dx = (point[0] - c.answerX) / 100.0 * Pictures.BG_WIDTH;
                    double dy = (point[1] - c.answerY) / 100.0 * Pictures.BG_HEIGHT;
                    passed = Math.hypot(dx, dy) <= Pictures.TARGET_RADIUS * 1.5;
                }
            }
        }
        int count = served.getOrDefault(client, 0);
        JsonObject res = new JsonObject();
        if (passed) {
            served.remove(client);
            String captchaTicket = token("pt");
            passedTickets.put(captchaTicket, System.currentTimeMillis() + codeValidMillis);
            res.addProperty("result", true);
            res.addProperty("captchaTicket", captchaTicket);
            res.addProperty("verifyCount", 0);
        } else {
            if (count >= verifyMaxCount) {
                return error(400, 400102, "too many failed verifications, use the image captcha");
            }
            res.addProperty("result", false);
            res.addProperty("verifyCount", count);
        }
        res.addProperty("verifyMaxCount", verifyMaxCount);
        return ok(res);
    }

    private Reply acquireCaptcha() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(Pictures.CAPTCHA_ALPHABET.charAt(random.nextInt(Pictures.CAPTCHA_ALPHABET.length())));
        }
        String ticket = token("ct");
        captchas.put(ticket, text.toString());
        JsonObject res = new JsonObject();
        res.addProperty("captchaTicket", ticket);
        res.addProperty("captchaBase64",
                Base64.getEncoder().encodeToString(Pictures.png(Pictures.captcha(text.toString(), random))));
        return ok(res);
    }

    private Reply acquireCode(JsonObject req, String client) {
        String account = account(req);
        if (account.isEmpty()) {
            return error(400, 400001, "phone or email is required");
        }
        String type = str(req, "verificationType");
        String ticket = str(req, "captchaTicket");
        boolean verified = false;
        if ("BEHAVIOR".equals(type)) {
            Long expires = passedTickets.remove(ticket);
            verified = expires != null && expires >= System.currentTimeMillis();
        } else if ("IMAGE".equals(type)) {
            String text = captchas.remove(ticket);
            verified = text != null && text.equalsIgnoreCase(str(req, "captchaCode").trim());
        }
        if (!verified) {
            return error(400, 400100, "verification failed");
        }
        long now = System.currentTimeMillis();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        YearMonth month = YearMonth.from(today);
        int day = 0;
        int inMonth = 0;
        List<Long> times = sends.computeIfAbsent(account, k -> new ArrayList<>());
        for (Iterator<Long> it = times.iterator(); it.hasNext(); ) {
            LocalDate d = java.time.Instant.ofEpochMilli(it.next()).atZone(zone).toLocalDate();
            if (!YearMonth.from(d).equals(month)) {
                it.remove();
                continue;
            }
            inMonth++;
            if (d.equals(today)) {
                day++;
            }
        }
        if (inMonth >= monthlyLimit) {
            return limit(400409, "monthly code limit reached",
                    month.plusMonths(1).atDay(1).atStartOfDay(zone).toInstant().toEpochMilli());
        }
        if (day >= dailyLimit) {
            return limit(400408, "daily code limit reached",
                    today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli());
        }
        times.add(now);
        SentCode sent = new SentCode();
        sent.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sent.expires = now + codeValidMillis;
        codes.put(account, sent);
        served.remove(client);
        System.out.println("[account-server] code for " + account + ": " + sent.code);
        return ok(new JsonObject());
    }

    private Reply login(JsonObject req) {
        String account = account(req);
        if (account.isEmpty()) {
            return error(400, 400001, "phone or email is required");
        }
        SentCode sent = codes.get(account);
        if (sent == null || sent.expires < System.currentTimeMillis()
                || !sent.code.equals(str(req, "verificationCode").trim())) {
            return error(400, 400100, "wrong verification code");
        }
        codes.remove(account);
        JsonObject user = accounts.get(account);
        if (user == null) {
            String id = String.valueOf(10000001 + accounts.size());
            user = new JsonObject();
            user.addProperty("xuanniaoId", id);
            user.addProperty("username", account);
            user.addProperty("nickname", account.contains("@") ? account.substring(0, account.indexOf('@'))
                    : "User " + account.substring(Math.max(0, account.length() - 4)));
            user.addProperty("avatarUrl", "");
            accounts.put(account, user);
        }
        JsonObject shown = user.deepCopy();
        shown.addProperty("openId", openId(str(user, "xuanniaoId"), str(req, "clientId")));
        JsonObject res = new JsonObject();
        res.add("account", shown);
        res.add("token", newToken(account, "login"));
        return ok(res);
    }

    private Reply refreshToken(JsonObject req) {
        String account = refreshTokens.remove(str(req, "refreshToken"));
        if (account == null) {
            return error(400, 400006, "unknown refresh token");
        }
        return ok(newToken(account, "refresh"));
    }

    private Reply policy(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String brand = q.getOrDefault("brand", "").replaceAll("[^A-Za-z0-9_-]", "");
        String language = q.getOrDefault("language", "").replaceAll("[^A-Za-z0-9_-]", "");
        String base = baseUrl(ex) + (brand.isEmpty() ? "" : "/" + brand) + "/legal-agreement/";
        String suffix = language.isEmpty() ? "" : "?language=" + language;
        JsonObject res = new JsonObject();
        res.addProperty("usageUrl", base + "terms.html" + suffix);
        res.addProperty("privacyUrl", base + "policy.html" + suffix);
        return ok(res);
    }

    private Reply page(String title, String otherHref, String otherTitle) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + title + " of the account service stand-in.</p>"
                + "<p>See also the <a id=\"other\" href=\"" + otherHref + "\">" + otherTitle + "</a>.</p>"
                + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private JsonObject newToken(String account, String eventType) {
        String refresh = token("rt");
        refreshTokens.put(refresh, account);
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", token("at"));
        t.addProperty("refreshToken", refresh);
        t.addProperty("eventType", eventType);
        return t;
    }

    /** The track [{"xPos":..,"yPos":..}] decrypted block by block; null when unreadable. */
    private float[] decryptPoint(PrivateKey key, String data) {
        try {
            byte[] all = Base64.getMimeDecoder().decode(data);
            int block = (((RSAPrivateCrtKey) key).getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < all.length; off += block) {
                out.write(cipher.doFinal(all, off, Math.min(block, all.length - off)));
            }
            JsonArray track = JsonParser.parseString(out.toString("UTF-8")).getAsJsonArray();
            JsonObject p = track.get(0).getAsJsonObject();
            return new float[]{p.get("xPos").getAsFloat(), p.get("yPos").getAsFloat()};
        } catch (Exception e) {
            return null;
        }
    }

    private String account(JsonObject req) {
        String phone = str(req, "phone").trim();
        return (phone.isEmpty() ? str(req, "email").trim() : phone).toLowerCase(Locale.ROOT);
    }

    private String openId(String xuanniaoId, String clientId) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256")
                    .digest((xuanniaoId + ":" + clientId).getBytes(StandardCharsets.UTF_8));
            return hex(d).substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
    }

    private String token(String prefix) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return prefix + "-" + hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Reply ok(JsonObject res) {
        return json(200, gson.toJson(res));
    }

    private Reply error(int status, int code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("message", message);
        return json(status, gson.toJson(res));
    }

    private Reply limit(int code, String message, long endTime) {
        JsonObject extend = new JsonObject();
        extend.addProperty("currentTime", System.currentTimeMillis());
        extend.addProperty("endTime", endTime);
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("message", message);
        res.add("errorExtend", extend);
        return json(400, gson.toJson(res));
    }

    private static Reply json(int status, String body) {
        return new Reply(status, "application/json; charset=utf-8",
                body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }
}
