/*
 * Serves a token endpoint plus licence, SaaS, feature and collector paths on the loopback address,
 * keeping everything in memory for the life of the server. Paths other than the token and licence
 * paths accept only bearer tokens this server handed out. Products, store options, features and
 * exception tasks are stored as uploaded and served back. Products are filtered by the version
 * time stamp they were given when posted.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's servers, on this machine: the licence server (the licence paths of
 * FreshSaasService), the SaaS server (FreshSaasService's products, store options and MQTT token),
 * the cloud feature service (FreshFeatureService) and the data collector (DCService).
 * <p>
 * No licence can be had here, so the licence paths always refuse: a token is handed out, so that
 * the refusal itself is reached, and activate, trial, check, deactivate and the licence number
 * answer the server's refusal codes. The other paths keep what is uploaded to them and serve it
 * back; each wants a token it handed out. The engine reaches it through the system properties
 * sf.auth.url, sf.saas.url and sf.featuresync.url (SFAiFreshManagerImpl).
 * <p>
 * Run alone: java standin.LicenceServer [port], default 18960.
 */
public class LicenceServer {
    public static final int DEFAULT_PORT = 18960;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one (see getAddress().getPort()).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        server.createContext("/oauth/token", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Only the shape of the Basic header is checked, not the credentials in it, so any
            // non-empty Basic header gets a token; an OAuth token endpoint rejects unknown client
            // credentials.
            if (auth == null || !auth.startsWith("Basic ") || auth.trim().length() <= "Basic".length()) {
                answer(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add("Bearer " + token);
            answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":3600000}");
        });
        // Each licence path answers one fixed refusal code whatever the request holds, so
        // activation, trial, check, deactivation and lookup never succeed here, whereas a licence
        // server grants licences to valid requests.
        server.createContext("/api/license/activate", exchange -> refuse(exchange, "A4001", "软件授权无效"));
        server.createContext("/api/license/trial", exchange -> refuse(exchange, "A4020", "该设备已经试用过，不可重复试用"));
        server.createContext("/api/license/check", exchange -> refuse(exchange, "A4006", "软件授权已解绑"));
        server.createContext("/api/license/deactivate", exchange -> refuse(exchange, "A4011", "软件授权注销失败"));
        // GET /api/license/{deviceNo}
        server.createContext("/api/license/", exchange -> refuse(exchange, "A4007", "激活码不存在"));

        // SaaS: the MQTT password of a licence, the store's products, the store's options
        Map<String, String> mqttTokens = new ConcurrentHashMap<>();
        Map<String, Map<String, JsonObject>> products = new ConcurrentHashMap<>();
        Map<String, JsonObject> options = new ConcurrentHashMap<>();
        // GET /api/mqtt/{licenseNo}/token
        server.createContext("/api/mqtt/", exchange -> {
            if (authorized(exchange, tokens)) {
                String licenseNo = exchange.getRequestURI().getPath().split("/")[3];
                success(exchange, GSON.toJsonTree(mqttTokens.computeIfAbsent(licenseNo, k -> UUID.randomUUID().toString())));
            }
        });
        // POST /api/commodity [products]; GET /api/commodity/{storeNo}?currentVersion=ms
        server.createContext("/api/commodity", exchange -> {
            if (!authorized(exchange, tokens)) {
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                long version = System.currentTimeMillis();
                for (JsonElement element : body(exchange).getAsJsonArray()) {
                    JsonObject product = element.getAsJsonObject();
                    product.addProperty("version", version);
                    products.computeIfAbsent(product.get("storeNo").getAsString(), k -> new ConcurrentHashMap<>())
                            .put(product.get("plu").getAsString(), product);
                }
                success(exchange, null);
                return;
            }
            String storeNo = exchange.getRequestURI().getPath().split("/")[3];
            long since = Long.parseLong(query(exchange).getOrDefault("currentVersion", "0"));
            JsonArray changed = new JsonArray();
            for (JsonObject product : products.getOrDefault(storeNo, new HashMap<>()).values()) {
                if (product.get("version").getAsLong() > since) {
                    changed.add(product);
                }
            }
            success(exchange, changed);
        });
        // POST /api/store/options {optionType, storeNo, options}: the options join those kept
        server.createContext("/api/store/options", exchange -> {
            if (authorized(exchange, tokens)) {
                JsonObject upload = body(exchange).getAsJsonObject();
                JsonObject kept = options.computeIfAbsent(upload.get("storeNo").getAsString() + "/" + upload.get("optionType").getAsString(),
                        k -> new JsonObject());
                for (Map.Entry<String, JsonElement> option : upload.getAsJsonObject("options").entrySet()) {
                    kept.add(option.getKey(), option.getValue());
                }
                success(exchange, null);
            }
        });
        // GET /api/store/{storeNo}/options/{optionType}
        server.createContext("/api/store/", exchange -> {
            if (authorized(exchange, tokens)) {
                String[] path = exchange.getRequestURI().getPath().split("/");
                success(exchange, options.get(path[3] + "/" + path[5]));
            }
        });

        // The cloud feature service: features of the same model version and store
        List<JsonObject> features = new ArrayList<>();
        // GET /api/features/info?version&storeNo...
        server.createContext("/api/features/info", exchange -> {
            if (authorized(exchange, tokens)) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonObject feature : features(features, query(exchange))) {
                    int vectors = Base64.getDecoder().decode(feature.get("featureBase64").getAsString()).length / (128 * 4);
                    counts.merge(feature.get("code").getAsString(), vectors, Integer::sum);
                }
                JsonArray infos = new JsonArray();
                counts.forEach((code, count) -> {
                    JsonObject info = new JsonObject();
                    info.addProperty("code", code);
                    info.addProperty("count", count);
                    infos.add(info);
                });
                success(exchange, infos);
            }
        });
        // GET /api/features?version&storeNo...&code; POST /api/features {code, featureBase64, version, deviceNo...}
        server.createContext("/api/features", exchange -> {
            if (!authorized(exchange, tokens)) {
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonObject feature = body(exchange).getAsJsonObject();
                synchronized (features) {
                    feature.addProperty("id", features.size() + 1);
                    features.add(feature);
                }
                success(exchange, null);
                return;
            }
            Map<String, String> query = query(exchange);
            JsonArray found = new JsonArray();
            for (JsonObject feature : features(features, query)) {
                if (feature.get("code").getAsString().equals(query.get("code"))) {
                    found.add(feature);
                }
            }
            success(exchange, found);
        });

        // The data collector: the loss-prevention exceptions of the sales
        JsonArray exceptionTasks = new JsonArray();
        server.createContext("/api/collector/exception-tasks", exchange -> {
            if (!authorized(exchange, tokens)) {
                return;
            }
            synchronized (exceptionTasks) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    exceptionTasks.add(body(exchange));
                    success(exchange, GSON.toJsonTree(true));
                } else {
                    success(exchange, exceptionTasks.deepCopy());
                }
            }
        });
        server.start();
        return server;
    }

    private static List<JsonObject> features(List<JsonObject> features, Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (features) {
            for (JsonObject feature : features) {
                if (same(feature, query, "version") && same(feature, query, "storeNo")) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    private static boolean same(JsonObject object, Map<String, String> query, String name) {
        JsonElement value = object.get(name);
        return query.getOrDefault(name, "").equals(value == null || value.isJsonNull() ? "" : value.getAsString());
    }

    private static boolean authorized(HttpExchange exchange, Set<String> tokens) throws IOException {
        if (tokens.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
            return true;
        }
        answer(exchange, 401, "{\"error\":\"unauthorized\"}");
        return false;
    }

    private static JsonElement body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void success(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", "00000");
        envelope.addProperty("message", "成功");
        envelope.add("data", data);
        answer(exchange, 200, GSON.toJson(envelope));
    }

    private static void refuse(HttpExchange exchange, String code, String message) throws IOException {
        answer(exchange, 200, "{\"code\":\"" + code + "\",\"message\":\"" + message + "\",\"data\":null}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }
}
