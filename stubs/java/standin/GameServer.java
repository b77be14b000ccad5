// Stand-in for the game's server (the hosts of com.zaltanex.gamesdk's ServerApi and EventTracker), on
// 127.0.0.1. Reached through the HTTP client stand-in's system property gamesdk.server. Settings:
// stubs/gameserver/config.json (system property gameserver.config): "config" values, "faq", redeem "codes".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {

    private static HttpServer server;
    private static final Map<String, JSONObject> backups = new HashMap<>();
    private static final Set<String> usedCodes = new HashSet<>();
    private static final List<String> feedback = new ArrayList<>();
    private static int orders;

    public static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", GameServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        String out = null;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            JSONObject settings = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("gameserver.config", "stubs/gameserver/config.json"))), StandardCharsets.UTF_8));
            JSONObject res = new JSONObject();
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.equals("/oauth2/authorize")) {
                String token = "tok_" + hash(q.get("client_id") + ":" + q.get("device") + ":" + q.get("scope"));
                res.put("code".equals(q.get("response_type")) ? "code" : "access_token", token).put("scope", q.get("scope"));
            } else if (path.equals("/oauth2/me") || path.equals("/backup") && !post) {
                String token = q.get("access_token");
                if (token == null) {
                    status = 401;
                    res.put("error", "invalid_token");
                } else if (path.equals("/oauth2/me")) {
                    res.put("openid", openId(token));
                } else {
                    JSONArray data = new JSONArray();
                    for (String name : q.getOrDefault("names", "").split(",")) {
                        JSONObject item = backups.get(openId(token) + "/" + name);
                        if (item != null) data.put(item);
                    }
                    res.put("openid", openId(token)).put("data", data);
                }
            } else if (path.equals("/backup")) {
                JSONArray data = body.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    backups.put(body.getString("openid") + "/" + data.getJSONObject(i).getString("name"), data.getJSONObject(i));
                }
                res.put("result", "ok").put("saved", data.length());
            } else if (path.equals("/facebook/users")) {
                JSONArray users = new JSONArray();
                for (String id : q.get("openids").split(",")) users.put(new JSONObject().put("openid", id));
                res.put("users", users);
            } else if (path.equals("/authorize/facebook")) {
                res.put("openid", q.get("openid")).put("social_type", q.get("social_type"))
                        .put("access_token", "tok_" + hash(q.get("social_type") + ":" + q.get("openid")));
            } else if (path.startsWith("/v2/payment/verification")) {
                JSONObject payload = body.optJSONObject("payload");
                res.put("status", "UNPAID").put("openId", body.optString("openId")).put("payload", payload);
                if (path.endsWith("/preorder")) res.put("verificationId", "V" + (++orders));
            } else if (path.equals("/v1/consumablecode/consumption")) {
                String code = body.optString("code");
                JSONObject reward = settings.getJSONObject("codes").optJSONObject(code);
                if (reward == null || !usedCodes.add(body.optString("openId") + "/" + code)) {
                    status = 404;
                    res.put("status", reward == null ? "INVALID" : "USED");
                } else {
                    res.put("status", "CONSUMED").put("code", code).put("reward", reward);
                }
            } else if (path.equals("/v1/consumablecode/consumption/acknowledgement")) {
                res.put("status", "ACKNOWLEDGED").put("code", body.optString("code"));
            } else if (path.equals("/feedback")) {
                feedback.add(text);
                res.put("result", "ok").put("id", feedback.size());
            } else if (path.equals("/faq")) {
                type = "text/html; charset=utf-8";
                StringBuilder html = new StringBuilder("<html><body><h1>FAQ</h1>");
                JSONArray faq = settings.getJSONArray("faq");
                for (int i = 0; i < faq.length(); i++) {
                    html.append("<h3>").append(faq.getJSONObject(i).getString("q")).append("</h3><p>")
                            .append(faq.getJSONObject(i).getString("a")).append("</p>");
                }
                out = html.append("</body></html>").toString();
            } else if (path.equals("/config")) {
                for (String name : q.getOrDefault("config_names", "").split(",")) {
                    if (settings.getJSONObject("config").has(name)) res.put(name, settings.getJSONObject("config").get(name));
                }
            } else if (path.equals("/ua/statis")) {
                res.put("result", "ok").put("openid", body.optString("openid", null));
            } else if (path.equals("/events")) {
                res.put("upload", true).put("received", new JSONArray(text).length());
            } else {
                status = 404;
                res.put("error", "no such path " + path);
            }
            if (out == null) out = res.toString();
        } catch (Exception e) {
            status = 400;
            out = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        System.out.println("GameServer " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + status);
        send(ex, status, type, out);
    }

    private static void send(HttpExchange ex, int status, String type, String out) throws IOException {
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The openid the server knows the holder of a token by. */
    private static String openId(String token) throws Exception {
        return "oid_" + hash(token);
    }

    private static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 8; i++) hex.append(String.format("%02x", d[i]));
        return hex.toString();
    }
}
