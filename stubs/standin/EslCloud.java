/*
 * Keeps the whole label cloud in memory for as long as the process runs, so a restart loses every
 * imported item and makes a new key pair, new merchant and agency ids and no token, after which
 * the app has to fetch the key and log in again. Every answer, refused or not, goes out with HTTP
 * status 200, and the outcome is carried only by the JSON success flag and code.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Stand-in for the electronic shelf label cloud (Http_ZKESL_API, esl_host_url =
 * http://127.0.0.1:port), on this machine, for one account: it makes an RSA key pair and gives
 * the public key (getErpPublicKey), decrypts the password sent at login and checks it, hands out
 * a token with the account's merchant and agency, and keeps the items of each batchImportItem
 * (at most 200 a batch) by store and bar code, refusing a wrong token, merchant or agency.
 * <p>
 * Run alone: java standin.EslCloud account password [port], default port 18962; each batch is
 * printed.
 */
public class EslCloud {
    public static final int DEFAULT_PORT = 18962;

    private final String account;
    private final String password;
    private final KeyPair keys;
    /**
     * These ids are drawn anew on each start, so a batch is accepted only if it echoes the ids
     * this run handed out at login.
     */
    private final String merchantId = String.valueOf(1000 + new SecureRandom().nextInt(9000));
    private final String agencyId = String.valueOf(1 + new SecureRandom().nextInt(99));
    private String token;
    /** Items kept, by store and then by bar code. */
    public final Map<String, Map<String, JSONObject>> items = new LinkedHashMap<>();
    /** The size of each batch received. */
    public final List<Integer> batches = new ArrayList<>();
    public HttpServer server;

    public EslCloud(String account, String password) throws Exception {
        this.account = account;
        this.password = password;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one (see server.getAddress().getPort()). */
    public EslCloud start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/zk/user/getErpPublicKey", exchange ->
                answer(exchange, true, 10000, "ok", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
        server.createContext("/zk/user/login", exchange -> {
            JSONObject login = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String given;
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                given = new String(cipher.doFinal(Base64.getMimeDecoder().decode(login.getString("password"))), StandardCharsets.UTF_8);
            } catch (Exception e) {
                given = null;
            }
            if (!account.equals(login.getString("account")) || !password.equals(given)) {
                answer(exchange, false, 14015, "账号或密码错误", null);
                return;
            }
            synchronized (this) {
                token = UUID.randomUUID().toString();
            }
            JSONObject user = new JSONObject(true);
            user.put("merchantId", merchantId);
            user.put("agencyId", agencyId);
            JSONObject data = new JSONObject(true);
            data.put("token", token);
            data.put("currentUser", user);
            answer(exchange, true, 14014, "登录成功", data);
        });
        server.createContext("/zk/item/batchImportItem", exchange -> {
            JSONObject batch = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray list = batch.getJSONArray("itemList");
            synchronized (this) {
                if (token == null || !token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    answer(exchange, false, 10001, "token 无效", null);
                } else if (!merchantId.equals(batch.getString("merchantId")) || !agencyId.equals(batch.getString("agencyId"))) {
                    answer(exchange, false, 17003, "商户或代理不符", null);
                } else if (list == null || list.isEmpty() || list.size() > 200) {
                    answer(exchange, false, 17004, "每批 1 至 200 个商品", null);
                } else {
                    Map<String, JSONObject> store = items.computeIfAbsent(batch.getString("storeId"), k -> new LinkedHashMap<>());
                    for (int i = 0; i < list.size(); i++) {
                        store.put(list.getJSONObject(i).getString("barCode"), list.getJSONObject(i));
                    }
                    batches.add(list.size());
                    System.out.println("store " + batch.getString("storeId") + ": " + list.size() + " items, " + store.size() + " kept");
                    answer(exchange, true, 17002, "导入成功", null);
                }
            }
        });
        server.start();
        return this;
    }

    private static void answer(HttpExchange exchange, boolean success, int code, String message, Object data) throws IOException {
        JSONObject json = new JSONObject(true);
        json.put("success", success);
        json.put("code", code);
        json.put("message", message);
        json.put("data", data);
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        new EslCloud(args[0], args[1]).start(args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT);
    }
}
