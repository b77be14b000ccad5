// Stand-in for the game SDK's HTTP client library (com.base.http): a request and its builder; execute()
// does real HTTP. With the system property gamesdk.server (host:port) set, every request goes to that
// address over plain HTTP, keeping path and query, and carries its own host in X-Original-Host.
package com.base.http.request;

import com.base.http.HttpMethod;
import com.base.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Request {

    private final String url;
    private final HttpMethod method;
    private final Map<String, String> headers;
    private final String content;
    private final String tag;

    private Request(Builder b, String query) {
        url = b.url + (b.path == null ? "" : b.path) + (query.isEmpty() ? "" : "?" + query);
        method = b.method;
        headers = b.headers;
        content = b.content;
        tag = b.tag;
    }

    public Response execute() throws IOException {
        URL target = new URL(url);
        Map<String, String> sendHeaders = new LinkedHashMap<>(headers);
        String server = System.getProperty("gamesdk.server");
        if (server != null && !server.isEmpty()) {
            sendHeaders.put("X-Original-Host", target.getHost());
            target = new URL("http://" + server + target.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> h : sendHeaders.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (tag != null) {
                conn.setRequestProperty("X-Request-Tag", tag);
            }
            if (content != null && method == HttpMethod.POST) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    is.transferTo(body);
                }
            }
            return new Response(code, conn.getResponseMessage(), body.toString(StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }

    public static class Builder {
        private String url = "";
        private String path;
        private HttpMethod method = HttpMethod.GET;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private String content;
        private String tag;
        private String signHeader;
        private String signSecret;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** A null value leaves the parameter out. */
        public Builder addParams(String name, String value) {
            if (value != null) {
                params.put(name, value);
            }
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /** At build time, header gets the HMAC-SHA256 (hex) of the sorted "name=value&..." parameters. */
        public Builder sign(boolean sign, String header, String secret) {
            signHeader = sign ? header : null;
            signSecret = secret;
            return this;
        }

        public Request build() {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
            }
            if (signHeader != null && signSecret != null && !signSecret.isEmpty()) {
                StringBuilder text = new StringBuilder();
                for (Map.Entry<String, String> p : new TreeMap<>(params).entrySet()) {
                    if (text.length() > 0) text.append('&');
                    text.append(p.getKey()).append('=').append(p.getValue());
                }
                headers.put(signHeader, hmac(signSecret, text.toString()));
            }
            return new Request(this, query.toString());
        }
    }

    static String hmac(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
