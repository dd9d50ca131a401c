package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vendor's licence server (the licence paths of FreshSaasService), on this
 * machine. No licence can be had here, so it always refuses: it hands out a token, so that the
 * refusal itself is reached, and answers activate, trial, check, deactivate and the licence
 * number with the server's refusal codes. The engine reaches it through the system property
 * sf.auth.url (SFAiFreshManagerImpl.AUTH_URL_PROPERTY).
 * <p>
 * Run alone: java standin.LicenceServer [port], default 18960.
 */
public class LicenceServer {
    public static final int DEFAULT_PORT = 18960;

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one (see getAddress().getPort()).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/oauth/token", exchange -> answer(exchange, 200,
                "{\"access_token\":\"standin\",\"token_type\":\"Bearer\",\"expires_in\":3600000}"));
        server.createContext("/api/license/activate", exchange -> refuse(exchange, "A4001", "软件授权无效"));
        server.createContext("/api/license/trial", exchange -> refuse(exchange, "A4020", "该设备已经试用过，不可重复试用"));
        server.createContext("/api/license/check", exchange -> refuse(exchange, "A4006", "软件授权已解绑"));
        server.createContext("/api/license/deactivate", exchange -> refuse(exchange, "A4011", "软件授权注销失败"));
        // GET /api/license/{deviceNo}
        server.createContext("/api/license/", exchange -> refuse(exchange, "A4007", "激活码不存在"));
        server.start();
        return server;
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
