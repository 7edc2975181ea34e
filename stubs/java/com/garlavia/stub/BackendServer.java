// Stand-in for the Garlavia backend: a loopback HTTPS server speaking the SDK's wire protocol.
package com.garlavia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final String API_PATH = "/devsdk/v15/";
    private static final String[] HASHED_KEYS = {"action", "appKey", "appVersionCode", "data", "deviceId", "lang", "store", "uid", "version"};
    // 16x16 blue PNG served for every image URL of the data file.
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOwmnWTJMQwqmFUw/DVAABygK0QVlCTRgAAAABJRU5ErkJggg==");

    private final HttpsServer server;
    private final String base;
    private final Map<String, String> secrets = new HashMap<>();
    private final BackendActions actions;
    private final List<String> received = new ArrayList<>();
    private final Map<String, String> lastData = new HashMap<>();

    private BackendServer(String dataFile) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8).replace("{base}", base);
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> app : data.getAsJsonObject("apps").entrySet()) {
            secrets.put(app.getKey(), app.getValue().getAsString());
        }
        actions = new BackendActions(data);
        server.createContext(API_PATH, this::handleApi);
        server.createContext("/img/", this::handleImage);
        server.start();
    }

    public static BackendServer start(String dataFile) throws Exception {
        return new BackendServer(dataFile);
    }

    // The address the client posts to (system property garlavia.api.url).
    public String url() {
        return base + API_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    // Every action received, in order, refused ones included.
    public synchronized List<String> actions() {
        return new ArrayList<>(received);
    }

    // The raw `data` form field of the last request with this action, or null.
    public synchronized String lastData(String action) {
        return lastData.get(action);
    }

    // Coins granted so far to this uid by successful redeems.
    public synchronized int coins(String uid) {
        return actions.coins(uid);
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.keyStore");
        String password = System.getProperty("javax.net.ssl.keyStorePassword");
        if (file == null) {
            file = System.getProperty("javax.net.ssl.trustStore");
            password = System.getProperty("javax.net.ssl.trustStorePassword");
        }
        char[] pass = password == null ? new char[0] : password.toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, PNG);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer;
        synchronized (this) {
            answer = answer(form);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        String dataStr = form.getOrDefault("data", "");
        received.add(action);
        lastData.put(action, dataStr);
        String appKey = form.get("appKey");
        String secret = secrets.get(appKey);
        // Before GarlaviaSdk.init the client sends appKey=null and signs with the text "null".
        if ("null".equals(appKey) && action.startsWith("notification_")) {
            form.put("appKey", "");
            secret = "null";
        }
        if (secret == null) {
            return failure("invalid_app_key");
        }
        List<String> values = new ArrayList<>();
        for (String key : HASHED_KEYS) {
            values.add(form.getOrDefault(key, ""));
        }
        if (!md5(String.join("|", values) + secret).equals(form.get("hash"))) {
            return failure("invalid_hash");
        }
        JsonObject payload;
        try {
            payload = JsonParser.parseString(dataStr).getAsJsonObject();
        } catch (RuntimeException e) {
            return failure("invalid_data");
        }
        BackendActions.Reply reply = actions.answer(action, form.getOrDefault("uid", ""), payload);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("result", reply.ok);
        envelope.addProperty("resultCode", reply.code);
        if (reply.data == null) {
            envelope.add("data", new JsonArray());
        } else {
            envelope.addProperty("data", reply.data.toString());
        }
        if (reply.ok) {
            String signed = reply.data == null ? "[]" : reply.data.toString();
            envelope.addProperty("hash", md5(signed + "|true|" + reply.code + secret));
        }
        return ascii(envelope.toString());
    }

    // Non-ASCII characters only occur inside JSON strings: escape them so the client's charset does not matter.
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c > 126) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String failure(String code) {
        return "{\"result\":false,\"resultCode\":\"" + code + "\",\"data\":[]}";
    }

    private static String md5(String input) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
