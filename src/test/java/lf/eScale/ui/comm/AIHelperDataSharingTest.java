package lf.eScale.ui.comm;

import static lf.eScale.ui.comm.AIHelperTest.BLUE;
import static lf.eScale.ui.comm.AIHelperTest.GREEN;
import static lf.eScale.ui.comm.AIHelperTest.RED;
import static lf.eScale.ui.comm.AIHelperTest.picture;
import static lf.eScale.ui.comm.AIHelperTest.recognized;
import static lf.eScale.ui.comm.AIHelperTest.startTrial;
import static lf.eScale.ui.comm.AIHelperTest.teach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitator.recognition.config.SFConstant;
import com.mitator.scale.sync.SyncPeers;
import com.mitator.scale.sync.data.config.SFDSConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lf.eScale.ScaleLauncher;
import lf.eScale.ui.activity.MainScreen;
import lf.eScale.ui.model.sys_variable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The learned-data sharing between the scales of a shop, over the LAN: each scale's AI start
 * starts its server, and a scale given the address of another (str_ai_host_address) pulls that
 * one's features.
 */
@RunWith(RobolectricTestRunner.class)
public class AIHelperDataSharingTest {
    static final String SERVER = "http://127.0.0.1:20234/";
    /**
     * A single client is shared by every call, with a 10 s read timeout so a server that hangs
     * fails the test instead of blocking it.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Lb_Keys.mContext = app;
        // The static database handle is cleared before each test so none carries over from an
        // earlier one.
        Lb_Keys.SQLiteDb = null;
        sys_variable.SFAiApi = null;
        ScaleLauncher.attachDevices();
    }

    @After
    public void tearDown() {
        AIHelperTest.releaseEngine();
        // Cleared so the host address set by the second test does not reach other tests.
        sys_variable.str_ai_host_address = "";
    }

    /** The server that the AI start asked for, created and started by the start's host part (ScaleLauncher). */
    static void awaitRequestedServer() throws Exception {
        // The check is repeated after the wait so the test fails here if the server still does not
        // answer once the 10 s have passed.
        MainScreen.keepRunningUntil(() -> answers("connect"), Duration.ofSeconds(10));
        assertTrue(answers("connect"));
    }

    static boolean answers(String path) {
        // Any status other than 200, or an IOException such as a refused connection while the
        // server is down, counts as not answering.
        try (Response response = HTTP.newCall(new Request.Builder().url(SERVER + path).build()).execute()) {
            return response.code() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    private static Response post(String path, String body) throws IOException {
        // An empty string still goes out as a POST body with the JSON media type.
        return HTTP.newCall(new Request.Builder().url(SERVER + path)
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute();
    }

    private static void write(String path, String text) throws IOException {
        // Parent directories are created first because the label and photo folders may not exist
        // yet on the test device storage.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void serverAnswersFromTheLearnedFeatures() throws Exception {
        startTrial();
        teach("1001", "苹果", picture(RED));
        teach("1002", "蓝莓", picture(BLUE));
        awaitRequestedServer();
        try {
            try (Response response = post("connect", "")) {
                assertTrue(response.body().string().startsWith("connect success："));
            }
            try (Response response = post("existsFeatureCodes", "")) {
                // The codes are compared as sets, so neither their order nor any duplicates in the
                // reply affect the result.
                assertEquals(Set.of("1001", "1002"), Set.copyOf(new com.google.gson.Gson().fromJson(response.body().string(), List.class)));
            }
            // Of the two codes requested, only 1002 was taught, so exactly one feature is
            // expected, carrying 128 floats.
            try (Response response = post("features", "{\"maxRequestCount\":5,\"requestProductCodeList\":[\"1002\",\"3003\"]}")) {
                JsonArray features = JsonParser.parseString(response.body().string()).getAsJsonArray();
                assertEquals(1, features.size());
                JsonObject feature = features.get(0).getAsJsonObject();
                assertEquals("1002", feature.get("productCode").getAsString());
                assertEquals(SFConstant.getCurrentModelVersion(), feature.get("modelVersion").getAsString());
                assertEquals(128, feature.getAsJsonArray("feature").size());
            }

            // Labels: none yet, then the file the PC software left; a label posted is broadcast in the app
            new File(SFDSConstants.PATH_LABELS + SFDSConstants.FILE_LABELS).delete(); // the device's storage outlives a run
            // With no label file present, the GET is expected to be refused with 403.
            try (Response response = HTTP.newCall(new Request.Builder().url(SERVER + "label").build()).execute()) {
                assertEquals(403, response.code());
            }
            write(SFDSConstants.PATH_LABELS + SFDSConstants.FILE_LABELS, "label-1");
            try (Response response = HTTP.newCall(new Request.Builder().url(SERVER + "label").build()).execute()) {
                // The reply carries a trailing newline even though the file was written without
                // one.
                assertEquals("label-1\n", response.body().string());
            }
            post("label", "label-2").close();
            // Takes the first broadcast with the receive-label action, and get() throws if the
            // POST sent none.
            Intent label = shadowOf(app).getBroadcastIntents().stream()
                    .filter(intent -> SFDSConstants.BROADCAST_ACTION_RECEIVE_LABEL.equals(intent.getAction())).findFirst().get();
            assertEquals("label-2", label.getStringExtra(SFDSConstants.BROADCAST_INTENT_PARAM_RECEIVE_LABEL));

            // Photos of learned items that the asking scale lacks, zipped
            for (String code : List.of("1001", "1002", "9009")) {
                write(SFDSConstants.PATH_PRODUCT_PIC + code + ".jpg", code);
            }
            List<String> zipped = new ArrayList<>();
            // The asker already has 1002, so from the taught codes 1001 and 1002 only 1001.jpg is
            // expected, and 9009 is excluded because it was not taught.
            try (Response response = post("photos", "[\"1002\"]");
                 ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body().bytes()))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    zipped.add(entry.getName());
                }
            }
            assertEquals(List.of("1001.jpg"), zipped);
        } finally {
            // The services are stopped, and the test then waits up to 10 s until connect fails, so
            // the port is free for the next test.
            ScaleLauncher.stopServices();
            SyncPeers.pumpUntil(() -> !answers("connect"), 10000);
        }
    }

    /** Another scale (its own process, PeerScale) learned 2002; this scale is given its address. */
    @Test
    public void scaleWithTheHostAddressPullsAndRecognizesWhatTheOtherLearned() throws Exception {
        // The peer exits when this file exists, so it is deleted first to keep a leftover file
        // from stopping the new peer at once.
        File stop = new File("target/peer-scale.stop");
        stop.delete();
        // Starts the same java binary with the same classpath, running PeerScale through
        // JUnitCore, and sends all its output to target/peer-scale.log.
        Process peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx1g",
                "-cp", System.getProperty("java.class.path"), "-Drobolectric.usePreinstrumentedJars=false",
                "-D" + PeerScale.STOP_PROPERTY + "=" + stop.getAbsolutePath(), "org.junit.runner.JUnitCore", PeerScale.class.getName())
                .redirectErrorStream(true).redirectOutput(new File("target/peer-scale.log")).start();
        try {
            // Waits up to 90 s for the peer's server, and stops early if the peer process has
            // died.
            SyncPeers.pumpUntil(() -> answers("connect") || !peer.isAlive(), 90000);
            assertTrue("peer scale failed, see target/peer-scale.log", peer.isAlive());
            sys_variable.str_ai_host_address = "127.0.0.1";
            startTrial();
            // Before any sync, the green picture is not recognized, which gives the baseline the
            // pull must change.
            assertEquals(List.of(), recognized(picture(GREEN)));

            // As MainActivity.ThreadStartAI goes on after the start
            assertTrue(AIHelper.updateDeviceList(sys_variable.str_ai_host_address, sys_variable.str_ai_host_address));
            AIHelper.startAutoSync();
            // Polls up to 30 s until the features pulled from the peer make the green picture
            // recognizable.
            SyncPeers.pumpUntil(() -> !recognized(picture(GREEN)).isEmpty(), 30000);
            assertEquals(List.of("2002"), recognized(picture(GREEN)));
        } finally {
            // Creating the stop file asks the peer to exit, and it is killed if it is still
            // running after 20 s.
            stop.createNewFile();
            if (!peer.waitFor(20, TimeUnit.SECONDS)) {
                peer.destroyForcibly();
            }
        }
    }
}
