/*
 * Runs the app's HTTP classes against an ImageUpdateServer started on a free port over a temporary
 * served folder, with sys_variable set to server line mode 2 and a custom URL pointing at it. Each
 * test calls the same static entry points and listeners the screens use, and reads what the
 * listeners report from a queue shared by both listeners. setUp redirects the image, APK and log
 * folders to temporary or emulated storage, and tearDown puts the saved paths back. A test that
 * needs a refusal restarts the server with another sign key through start().
 */
package lf.eScale.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.os.Environment;

import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import standin.ImageUpdateServer;

/**
 * The image and update service (server_line_mode 2, the stand-in): the refusals of the About tab's
 * update check and download and of the Data tab's item images (their working path: setActivityTest)
 * and the log upload, each through the class and calls the screens use (the main timer's
 * device-info post is MainActivityTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUpdateServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The folder the server serves from: offer() writes update.properties here and uploads land
     * under posted/.
     */
    private File served;
    private File images;
    private HttpServer server;
    /**
     * The three folders as the classes hold them before setUp changes them, kept so tearDown can
     * restore the statics for later tests.
     */
    private final String imagesDir = ReflectionHelpers.getStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR");
    private final String apkDir = ReflectionHelpers.getStaticField(PubInfo.class, "LOG_PATH_SDCARD_APK_DIR");
    private final String logsDir = FileUtil.PATH_SDCARD_logs_DIR;
    /** What the listeners were told, in order: "msg:...", "install:...", "check:msg|url|md5", "ok:...", "err:...". */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final Http_ApkUpdate.OnApkUpdateListener apkListener = new Http_ApkUpdate.OnApkUpdateListener() {
        public void showMsg(String msg) { events.add("msg:" + msg); }
        public void InstallApk(String path) { events.add("install:" + path); }
        public void checkUpdate(String msg, String url, String md5) { events.add("check:" + msg + "|" + url + "|" + md5); }
    };
    private final Lb_Keys.OnProgressListener progress = new Lb_Keys.OnProgressListener() {
        public void ShowMsgBox(String msg) { events.add("msg:" + msg); }
        public void SetProgressMax(long max) { }
        public void SetProgressValue(long value) { }
        public void DissProgress() { }
        public void SendErr(String err) { events.add("err:" + err); }
    };

    @Before
    public void setUp() throws Exception {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        Lb_Keys.SQLiteDb = null;
        // Without this init, utilcode calls made by the HTTP classes would have no application to
        // work with.
        Utils.init(RuntimeEnvironment.getApplication()); // as utilcodex's provider does when the app starts
        served = temp.newFolder("served");
        images = temp.newFolder("images");
        ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR", images.getPath());
        // The download test reads the saved APK back through PubInfo.get_apk_filePath, not through
        // this path directly.
        ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_APK_DIR",
                new File(Environment.getExternalStorageDirectory(), "LF/apk").getPath());
        FileUtil.PATH_SDCARD_logs_DIR = temp.newFolder("logs").getPath();
        // The server's own SIGN_KEY makes signed requests pass by default.
        start(ImageUpdateServer.SIGN_KEY);
    }

    /**
     * Any running server is stopped first, so a second call in a test, as the sign tests make,
     * leaves exactly one server and one URL.
     */
    private void start(String signKey) throws Exception {
        if (server != null) server.stop(0);
        server = ImageUpdateServer.start(0, served, signKey);
        sys_variable.server_line_mode = 2;
        sys_variable.server_line_custom = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_IMAGES_DIR", imagesDir);
        ReflectionHelpers.setStaticField(PubInfo.class, "LOG_PATH_SDCARD_APK_DIR", apkDir);
        FileUtil.PATH_SDCARD_logs_DIR = logsDir;
    }

    /**
     * Listeners may be called from another thread, so this waits up to 20 s; "none" stands in for
     * a timeout so assertions compare strings instead of hitting null.
     */
    private String next() throws InterruptedException {
        String event = events.poll(20, TimeUnit.SECONDS);
        return event == null ? "none" : event;
    }

    /**
     * Writes the properties the update check reads: the APK's file name, its version code, a
     * version text and a message.
     */
    private void offer(String apk, int versionCode) throws Exception {
        Files.write(new File(served, "update.properties").toPath(),
                ("apk=" + apk + "\nversioncode=" + versionCode + "\nversion=2.0\nmessage=new\n").getBytes(StandardCharsets.UTF_8));
    }

    /** The About tab's download (setActivity message 2001 confirmed) with another MD5 than the file's: downloaded, not installed. */
    @Test
    public void downloadWithAnotherMd5IsNotInstalled() throws Exception {
        byte[] apk = "the new scale app".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(served, "scale-2.apk").toPath(), apk);
        // One above the app's own version code, so the check sees a newer version and reports it
        // through checkUpdate.
        offer("scale-2.apk", comm_funs.getVersionCode() + 1);
        Http_ApkUpdate.Comm_App_CheckApkUpdate(apkListener);
        // The check event is "check:msg|url|md5"; the pipe is escaped because split takes a regex,
        // and index 1 is the URL.
        String url = next().split("\\|")[1];
        // The MD5 given is not the served bytes' hash, so the downloaded file must not be handed
        // to InstallApk.
        Http_ApkUpdate.Comm_App_ApkUpdateFile(apkListener, progress, url, comm_funs.getSerialNumber(), "0123456789abcdef0123456789abcdef");
        // The file is saved under the serial number plus ".apk" and holds exactly the served
        // bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(PubInfo.get_apk_filePath(comm_funs.getSerialNumber() + ".apk")).toPath()));
        // poll() returns at once: no message or install event was queued by the time the download
        // call returned.
        assertNull(events.poll());
    }

    /** The About tab's update check refused (no newer version: setActivityTest). */
    @Test
    public void updateCheckReportsAWrongSignAndTheServerDown() throws Exception {
        // A server signing with another key makes the client report the server's code 1 and its
        // message.
        start("ANOTHER_KEY");
        Http_ApkUpdate.Comm_App_CheckApkUpdate(apkListener);
        assertEquals("msg:Err: code=1 msg=sign error", next());

        // With the server gone, the same call reports the client's connection failure through
        // showMsg.
        server.stop(0);
        Http_ApkUpdate.Comm_App_CheckApkUpdate(apkListener);
        assertTrue(next().startsWith("msg:Failed to connect to /127.0.0.1"));
    }

    @Test
    public void logFileIsUploadedWithTheDeviceInformation() throws Exception {
        File logcat = temp.newFile("logcat.txt");
        Files.write(logcat.toPath(), "E/scale: 称重超时\n".getBytes(StandardCharsets.UTF_8));
        // The listener records the path the server returns on success.
        Http_UpLoadFile.Comm_App_UpLoadFile_POST(logcat.getPath(), new Http_UpLoadFile.OnUploadListener() {
            public void showMsg(String msg) { events.add("msg:" + msg); }
            public void upLoadOk(String path) { events.add("ok:" + path); }
        });
        assertEquals("ok:/files/posted/logcat.txt", next());
        // The server keeps the posted file under posted/ with its name unchanged.
        assertArrayEquals(Files.readAllBytes(logcat.toPath()), Files.readAllBytes(new File(served, "posted/logcat.txt").toPath()));
        String uploads = new String(Files.readAllBytes(new File(served, "posted/uploads.txt").toPath()), StandardCharsets.UTF_8);
        // Each upload adds a line to uploads.txt: the file name, a tab, then device JSON whose
        // first key is uuid with the scale's serial number.
        assertTrue(uploads, uploads.startsWith("logcat.txt\t{\"uuid\":\"" + comm_funs.getSerialNumber() + "\""));
    }

    /** The Data tab's image download (setActivityTest) refused by the service: the reason is reported. */
    @Test
    public void itemImagesAreRefusedOnAWrongSign() throws Exception {
        Goods item = new Goods("1001", "苹果", "", 1f);
        item.setitem_rem("");
        // One stored item gives the image download something to ask for; the call returns 1 for
        // it.
        new dal_goods().add(item);
        start("ANOTHER_KEY");
        assertEquals(1, new Http_GetItemImage().Comm_get_item_Images(progress));
        assertEquals("err:Err: code=1 msg=sign error", next());
    }
}
