// Stand-in for the app's backend (it can't be had here): a small HTTP server on this machine that
// serves Constant's endpoints from data.json, issues codes and sessions and checks them, and
// publishes its realtime messages through the realtime stand-in of the same process. It also
// offers the phone's part: linking a user to a code. Subscriptions are unpaid unless a test sets
// one with setSubscription.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.ably.lib.realtime.AblyRealtime;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class Backend {
    public static final int PORT = 8090;
    private static Backend running;

    /** users, channels, home and min_app_version, as read from data.json. */
    public JSONObject data;
    private final Map<String, String> codes = new ConcurrentHashMap<>(); // code -> linked user id, "" until linked
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // session token -> user id
    private final Map<String, String> watching = new ConcurrentHashMap<>(); // user id -> session token
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>(); // user id -> expiry date
    private final SecureRandom random = new SecureRandom();

    private Backend() throws Exception {
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Starts the one server of this process, or returns it. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            running = new Backend();
        }
        return running;
    }

    /** Reloads data.json and forgets every code, session, watcher and subscription. */
    public void reset() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        codes.clear();
        sessions.clear();
        watching.clear();
        subscriptions.clear();
    }

    /** Pays a user's subscription up to the given date (yyyy-MM-dd). */
    public void setSubscription(String userId, String expireDate) {
        subscriptions.put(userId, expireDate);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api/", "");
            if (path.startsWith("thumbs/") || path.startsWith("icons/")) {
                try (InputStream in = Backend.class.getResourceAsStream("placeholder.png")) {
                    send(exchange, "image/png", in.readAllBytes());
                }
                return;
            }
            if (path.startsWith("qr/") && codes.containsKey(path.substring(3))) {
                send(exchange, "image/png", qrCode(path.substring(3)));
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            Map<String, String> params = form(query == null ? "" : query);
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            send(exchange, "application/json", answer(path, params).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        String userId = params.get("user_id");
        JSONObject user = user(userId);
        String session = params.get("session_token");
        switch (path) {
            case "get_secret_code": {
                String code;
                do {
                    code = String.valueOf(100000 + random.nextInt(900000));
                } while (codes.putIfAbsent(code, "") != null);
                return status(200).put("secret_code", code).put("qr_code_url", "http://localhost:" + PORT + "/api/qr/" + code);
            }
            case "link_device": {
                String code = params.get("secret_code");
                if (user == null || code == null || !codes.containsKey(code)) {
                    return status(404).put("message", "Unknown user or code");
                }
                codes.put(code, userId);
                publish("tv-login-" + code, "user-links-device", new JSONObject().put("user_id", userId).toString());
                return status(200);
            }
            case "tv_login": {
                String code = params.get("secret_code");
                if (user == null || code == null || !userId.equals(codes.get(code))) {
                    return status(401).put("message", "Code not linked to this user");
                }
                codes.remove(code);
                boolean hadSession = sessions.values().removeIf(userId::equals);
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                sessions.put(token, userId);
                if (hadSession) {
                    publish("user-login-channel-" + user.getString("user_hash"), "user-login", userId);
                }
                JSONObject profile = new JSONObject().put("name", user.getString("name"))
                        .put("email", user.getString("email")).put("user_hash", user.getString("user_hash"));
                return status(200).put("session_token", token).put("user_id", userId)
                        .put("user_profile", profile).put("stop_timer", user.getString("stop_timer"));
            }
            case "check_session":
                return status(session != null && userId != null && userId.equals(sessions.get(session)) ? 200 : 401);
            case "unpair_tv_login":
                sessions.values().removeIf(id -> id.equals(userId));
                return status(200).put("message", "Unpaired");
            case "check_subscription_v3": {
                String expireDate = userId == null ? null : subscriptions.get(userId);
                return expireDate == null ? status(402).put("message", "No active subscription")
                        : status(200).put("expiredate", expireDate);
            }
            case "check_version":
                return status(compareVersions(params.get("app_version"), data.getString("min_app_version")) >= 0 ? 200 : 426);
            case "get_home":
                return data.has("home") ? status(200).put("response", data.getJSONObject("home"))
                        : status(401).put("message", "Session expired");
            case "get_channels":
                return data.has("channels") ? status(200).put("response", data.getJSONArray("channels"))
                        : status(404).put("message", "No channels").put("response", new JSONArray());
            case "submit_watch_session": {
                if (session == null || userId == null || !userId.equals(sessions.get(session))) {
                    return status(401);
                }
                String previous = watching.put(userId, session);
                if (previous != null && !previous.equals(session)) {
                    publish("logout-" + previous, "logout", "This account has started watching on another device.");
                }
                return status(200);
            }
            default:
                return status(404).put("message", "No such endpoint");
        }
    }

    private JSONObject user(String userId) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("user_id").equals(userId)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject status(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    private static void publish(String channel, String event, Object message) throws Exception {
        AblyRealtime client = new AblyRealtime("backend");
        client.channels.get(channel).publish(event, message);
        client.close();
    }

    /** Compares dotted version numbers part by part; a missing version is the oldest. */
    private static int compareVersions(String version, String minimum) {
        String[] a = version == null ? new String[]{"0"} : version.split("\\."), b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static byte[] qrCode(String code) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
