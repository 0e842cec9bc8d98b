// Stand-in for the account server, a sign-in service that can't be had here: a small HTTP server
// on this machine's loopback address that answers the paths the module calls, computed from the
// requests. The start and the tests run it and point UrlHost's "account.host" setting at url().
package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class AccountServer {
    public static final String[] COUNTRIES = {"86|China", "1|United States", "44|United Kingdom", "91|India",
            "234|Nigeria", "254|Kenya", "33|France"};
    public static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;

    public String privacyVersion = "2.0";
    public String userAgreementVersion = "2.0";
    public int smsCountSeconds = 60;
    /** Every request as "METHOD path body", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public final HttpServer server;
    public final SecureRandom random = new SecureRandom();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, String> captchaTexts = new HashMap<>();
    public final Map<String, List<Long>> sends = new HashMap<>();
    public final Map<String, Challenge> challenges = new HashMap<>();
    public final Map<String, String> refreshTokens = new HashMap<>();
    public final Map<String, String> keys = new HashMap<>();
    public int behaviorFailures;

    public static class Challenge {
        public String type;
        public KeyPair keyPair;
        public float x;
        public float y;
        public String bg;
        public boolean passed;
        public boolean used;
    }

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsCode(String cc, String phone) {
        return smsCodes.get(cc + "-" + phone);
    }

    public synchronized String captchaText(String cc, String phone) {
        return captchaTexts.get(cc + "-" + phone);
    }

    public synchronized Challenge challenge(String ticket) {
        return challenges.get(ticket);
    }

    public int count(String path) {
        int n = 0;
        synchronized (requests) {
            for (String r : requests) {
                if (r.startsWith("POST " + path + " ")) {
                    n++;
                }
            }
        }
        return n;
    }

    public JsonObject lastBody(String path) {
        JsonObject body = null;
        synchronized (requests) {
            for (String r : requests) {
                if (r.startsWith("POST " + path + " ")) {
                    body = JsonParser.parseString(r.substring(path.length() + 6)).getAsJsonObject();
                }
            }
        }
        return body;
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path + " " + body);
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                if (path.startsWith("/captcha/bg/")) {
                    Challenge c = challenges.get(path.substring(12).replace(".png", ""));
                    if (c != null) {
                        send(exchange, 200, "image/png", background(c));
                        return;
                    }
                } else if (path.endsWith(".html")) {
                    send(exchange, 200, "text/html", ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JsonObject req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            Object answer = answer(path, req);
            if (answer instanceof Status) {
                json(exchange, ((Status) answer).status, answer);
            } else if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                json(exchange, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class Status {
        public transient int status;
        public int code;
        public String message;
        public Map<String, Object> errorExtend;

        public Status(int status, int code, String message) {
            this.status = status;
            this.code = code;
            this.message = message;
        }
    }

    public Object answer(String path, JsonObject req) throws Exception {
        switch (path) {
            case "/app/cloud/config": {
                Map<String, Object> configMap = new HashMap<>();
                configMap.put("privacyVersion", privacyVersion);
                configMap.put("userAgreementVersion", userAgreementVersion);
                Map<String, Object> item = new HashMap<>();
                item.put("type", 15);
                item.put("configMap", configMap);
                Map<String, Object> res = new HashMap<>();
                res.put("cloudClientConfigs", Collections.singletonList(item));
                res.put("version", privacyVersion + "-" + userAgreementVersion);
                res.put("count", smsCountSeconds);
                res.put("sysTime", System.currentTimeMillis());
                res.put("validPeriod", 60 * MINUTE);
                return res;
            }
            case "/app/country/list": {
                List<Map<String, Object>> countries = new ArrayList<>();
                for (String item : COUNTRIES) {
                    String[] parts = item.split("\\|");
                    Map<String, Object> country = new HashMap<>();
                    country.put("cc", parts[0]);
                    country.put("name", parts[1]);
                    country.put("enName", parts[1]);
                    country.put("language", string(req, "language"));
                    countries.add(country);
                }
                Map<String, Object> res = new HashMap<>();
                res.put("countries", countries);
                res.put("validity", 7 * DAY);
                return res;
            }
            case "/sdk/config/apply-key": {
                String publicKey = string(req, "publicKey1061");
                if (publicKey == null || !sha256Hex(Base64.getMimeDecoder().decode(publicKey)).equals(string(req, "keyId"))) {
                    return new Status(400, 400001, "The key id does not match the key");
                }
                keys.put(string(req, "deviceId"), publicKey);
                return new Status(200, 0, "ok");
            }
            case "/sdk/login/refresh-token": {
                String account = refreshTokens.remove(string(req, "refreshToken"));
                if (account == null) {
                    return new Status(400, 400006, "Unknown refresh token");
                }
                return tokens(account);
            }
            case "/sdk/login/login-by-verificationcode": {
                String account = string(req, "countryCode") + "-" + string(req, "phone");
                String code = smsCodes.get(account);
                if (code == null || !code.equals(string(req, "verificationCode"))) {
                    return new Status(400, 400103, "Wrong verification code");
                }
                smsCodes.remove(account);
                Map<String, Object> user = new HashMap<>();
                user.put("nickname", "User " + account.substring(Math.max(0, account.length() - 4)));
                user.put("username", "+" + account.replace('-', ' '));
                user.put("avatarUrl", "");
                user.put("xuanniaoId", UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString());
                user.put("openId", UUID.nameUUIDFromBytes(("open-" + account).getBytes(StandardCharsets.UTF_8)).toString());
                Map<String, Object> res = new HashMap<>();
                res.put("token", tokens(account));
                res.put("account", user);
                return res;
            }
            case "/sdk/verification/behavior-captcha":
                return newChallenge(string(req, "verificationType"));
            case "/sdk/verification/behavior-verify":
                return verify(req);
            case "/sdk/verification/captcha": {
                String account = string(req, "cc") + "-" + string(req, "phone");
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    text.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                }
                captchaTexts.put(account, text.toString());
                System.out.println("[account server] image code for +" + account + ": " + text);
                Map<String, Object> res = new HashMap<>();
                res.put("image", Base64.getEncoder().encodeToString(png(new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB), new Color(0xE0E0E0), 0, 0, 0, 0)));
                return res;
            }
            case "/sdk/verification/send-code":
                return sendCode(req);
            case "/app/policy/url": {
                String base = url() + "/legal-agreement/" + string(req, "language") + "/";
                Map<String, Object> res = new HashMap<>();
                res.put("usageUrl", base + "terms.html");
                res.put("privacyUrl", base + "policy.html");
                return res;
            }
            default:
                return null;
        }
    }

    public Map<String, Object> newChallenge(String type) throws Exception {
        Challenge c = new Challenge();
        c.type = type;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        c.keyPair = generator.generateKeyPair();
        c.x = 20 + random.nextInt(60);
        c.y = 20 + random.nextInt(50);
        String ticket = UUID.randomUUID().toString();
        c.bg = url() + "/captcha/bg/" + ticket + ".png";
        challenges.put(ticket, c);
        Map<String, Object> res = new HashMap<>();
        res.put("verificationType", type);
        res.put("bg", c.bg);
        res.put("ticket", ticket);
        res.put("publicKey", Base64.getEncoder().encodeToString(c.keyPair.getPublic().getEncoded()));
        if ("SLIDE".equals(type)) {
            res.put("slide", Base64.getEncoder().encodeToString(png(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), new Color(0x1A73E8), 0, 0, 0, 0)));
            res.put("ypos", c.y);
        }
        return res;
    }

    /**
     * Decrypts the position with the challenge's private key and compares it with the answer:
     * the x of a slide within 5 percent, both x and y of a tap within 8.
     */
    public Object verify(JsonObject req) throws Exception {
        if (behaviorFailures >= 5) {
            return new Status(400, 400102, "Too many attempts");
        }
        Challenge c = challenges.get(string(req, "ticket"));
        if (c == null) {
            return new Status(400, 400206, "Unknown ticket");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, c.keyPair.getPrivate());
        JsonArray points = JsonParser.parseString(new String(cipher.doFinal(Base64.getMimeDecoder().decode(string(req, "data"))),
                StandardCharsets.UTF_8)).getAsJsonArray();
        JsonObject point = points.get(0).getAsJsonObject();
        float x = point.get("xPos").getAsFloat();
        float y = point.get("yPos").getAsFloat();
        boolean sameBg = UUID.nameUUIDFromBytes(c.bg.getBytes()).toString().equals(string(req, "bgId"));
        c.passed = sameBg && ("SLIDE".equals(c.type) ? Math.abs(x - c.x) <= 5
                : Math.abs(x - c.x) <= 8 && Math.abs(y - c.y) <= 8);
        if (!c.passed) {
            behaviorFailures++;
        }
        Map<String, Object> res = new HashMap<>();
        res.put("result", c.passed);
        return res;
    }

    /**
     * Limits first (3 a minute, 10 a day, 30 in 30 days per number), then the image code when one
     * is sent, else the passed ticket, which serves one code.
     */
    public Object sendCode(JsonObject req) {
        String account = string(req, "cc") + "-" + string(req, "phone");
        long now = System.currentTimeMillis();
        List<Long> times = sends.computeIfAbsent(account, k -> new ArrayList<>());
        int lastMinute = 0, lastDay = 0, lastMonth = 0;
        long oldestInMinute = now;
        for (long t : times) {
            if (now - t < MINUTE) {
                lastMinute++;
                oldestInMinute = Math.min(oldestInMinute, t);
            }
            if (now - t < DAY) {
                lastDay++;
            }
            if (now - t < 30 * DAY) {
                lastMonth++;
            }
        }
        if (lastMinute >= 3) {
            Status refusal = new Status(400, 400205, "Too frequent");
            refusal.errorExtend = new HashMap<>();
            refusal.errorExtend.put("limitTime", oldestInMinute + MINUTE);
            return refusal;
        } else if (lastMonth >= 30) {
            return new Status(400, 400204, "Monthly limit reached");
        } else if (lastDay >= 10) {
            return new Status(400, 400203, "Daily limit reached");
        }
        String captcha = string(req, "captcha");
        if (captcha != null) {
            String expected = captchaTexts.remove(account);
            if (expected == null || !expected.equalsIgnoreCase(captcha)) {
                return new Status(400, 400202, "Wrong image code");
            }
        } else {
            String ticket = string(req, "ticket");
            Challenge c = ticket == null ? null : challenges.get(ticket);
            if (ticket == null || (c != null && c.used)) {
                return new Status(400, 400201, "Image code needed");
            } else if (c == null || !c.passed) {
                return new Status(400, 400206, "Ticket not valid");
            }
            c.used = true;
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(account, code);
        times.add(now);
        System.out.println("[account server] SMS to +" + account + ": your code is " + code);
        return new Status(200, 0, "sent");
    }

    public Map<String, Object> tokens(String account) {
        Map<String, Object> token = new HashMap<>();
        token.put("accessToken", UUID.randomUUID().toString());
        String refresh = UUID.randomUUID().toString();
        token.put("refreshToken", refresh);
        refreshTokens.put(refresh, account);
        return token;
    }

    /** A background of one colour with the answer's spot as a dark square. */
    public byte[] background(Challenge c) throws IOException {
        BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        return png(image, new Color(0xBBDEFB), (int) (c.x * 3), (int) (c.y * 1.5f), 30, 30);
    }

    public static byte[] png(BufferedImage image, Color fill, int x, int y, int w, int h) throws IOException {
        Graphics2D g = image.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x37474F));
        g.fillRect(x, y, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static String sha256Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String string(JsonObject req, String name) {
        return req.has(name) && !req.get(name).isJsonNull() ? req.get(name).getAsString() : null;
    }

    public static void json(HttpExchange exchange, int status, Object answer) throws IOException {
        send(exchange, status, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
