package com.mitator.scale.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitator.recognition.SFAiFreshManagerImpl;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.LicenceServer;

/**
 * The sync's outside peers on this machine, started once: the vendor's servers (the stand-in) and
 * the MQTT broker (moquette, WebSocket on /mqtt), with the settings that point the app at them.
 * The test itself plays the back office and the other scales through them.
 */
public class SyncPeers {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static String url;
    /** The back office's log-in, taken once: the stand-in's tokens last as long as it runs. */
    private static String token;
    private static Server broker;

    public static synchronized void start() throws IOException {
        // One stand-in for the JVM: the settings are JVM-wide, while each Robolectric sandbox has
        // its own copy of this class
        url = System.getProperty("syncpeers.url");
        if (url == null) {
            url = "http://127.0.0.1:" + LicenceServer.start(0).getAddress().getPort();
            System.setProperty("syncpeers.url", url);
            System.setProperty(SFAiFreshManagerImpl.SAAS_URL_PROPERTY, url);
            System.setProperty(SFAiFreshManagerImpl.FEATURE_SYNC_URL_PROPERTY, url);
        }
    }

    public static synchronized void startBroker() throws IOException {
        if (broker == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Properties config = new Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", "disabled");
            config.setProperty("websocket_port", String.valueOf(port));
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            config.setProperty("telemetry_enabled", "false");
            broker = new Server();
            broker.startServer(config);
            System.setProperty(SFAiFreshManagerImpl.MQTT_URL_PROPERTY, "ws://127.0.0.1:" + port + "/mqtt");
        }
    }

    /** Publishes as the server does, to every subscriber of the topic. */
    public static void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "back-office");
    }

    /** The data of the stand-in's answer to a GET of the path. */
    public static JsonElement get(String path) throws IOException {
        return call(new Request.Builder().url(url + "/" + path));
    }

    public static JsonElement post(String path, String json) throws IOException {
        return call(new Request.Builder().url(url + "/" + path).post(RequestBody.create(json, MediaType.get("application/json"))));
    }

    private static JsonElement call(Request.Builder request) throws IOException {
        if (token == null) {
            try (Response response = HTTP.newCall(new Request.Builder().url(url + "/oauth/token?grant_type=client_credentials")
                    .header("Authorization", "Basic back-office").post(RequestBody.create(new byte[0])).build()).execute()) {
                token = JsonParser.parseString(response.body().string()).getAsJsonObject().get("access_token").getAsString();
            }
        }
        try (Response response = HTTP.newCall(request.header("Authorization", "Bearer " + token).build()).execute()) {
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return answer.get("data");
        }
    }

    /** Runs the main looper, as Android does, until the condition holds; fails after the timeout. */
    public static void pumpUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
