/*
 * Stand-in for the purchase check server that InAppPurchaseHelper.verifyWithServer asks whether an in-app order
 * was paid. The app keeps its own URL; the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT)
 * bring the request here. It answers unpaid ({"data":{"paySuccess":false,...}}) unless a test's own call pay(true)
 * makes it answer paid for requests that carry an order, a product, a token and a sign.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseCheckServer {
    private static HttpServer server;
    private static volatile boolean paying;

    /** Test only: answer paid (true) or unpaid (false). */
    public static void pay(boolean pays) {
        paying = pays;
    }

    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> q = new HashMap<String, String>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            boolean complete = q.containsKey("orderId") && q.containsKey("productId") && q.containsKey("token")
                    && q.containsKey("sign");
            JSONObject data = new JSONObject();
            try {
                data.put("orderId", q.get("orderId"));
                data.put("productId", q.get("productId"));
                data.put("paySuccess", paying && complete);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            byte[] body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(complete ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
