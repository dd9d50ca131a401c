package lf.eScale.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitator.cameralibrary.camera.controller.SFCamera;
import com.zensavik.Longfly_Scale;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import lf.eScale.R;
import lf.eScale.ScaleLauncher;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.SpeechUtils;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.sys_variable;
import standin.PcSoftware;

/**
 * MainActivity as the launcher starts it, for the screen tests, which share its Robolectric set-up
 * (landscape, printer C, native graphics): the settings it starts with, the scale's weight file,
 * the PC software on port 3001, and a user's taps, key presses and dialog answers.
 * Run with {@code @Config(qualifiers = "w1024dp-h600dp-land", shadows = PrinterC.Connection.class)}
 * and {@code @GraphicsMode(NATIVE)}: the one Robolectric sandbox that holds the TCP server on its
 * fixed port and OpenCV's native library, shared with the other tests that need them.
 */
public final class MainScreen {
    public static final PcSoftware PC = new PcSoftware("127.0.0.1", 3001);
    private static final Map<Field, Object> changed = new HashMap<>();
    private static File scale;

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private MainScreen(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * Starts the screen with the given settings (key, value, ...) stored as the settings screen
     * stores them, an empty pan and the state a new process has; AI off unless a setting says so.
     */
    public static MainScreen start(File folder, String... settings) throws Exception {
        Lb_Keys.SQLiteDb = null;
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        sys_variable.screen_size_type = 0;
        sys_variable.prepacked_model = 0;
        sys_variable.bigprepacked_model = 0;
        sys_variable.onelabel_goods_model = 0;
        Lb_Keys.chg_price_state = 0;
        LB_WeightData.last_print_net_weight = 0;
        MainActivity.lab_goods_list = null;
        MainActivity.last_lab_goods_list = null;
        SpeechUtils.getInstance(RuntimeEnvironment.getApplication()).onDestroy(); // no speech engine left from an earlier screen
        setting("use_ai_flag", "2");
        for (int i = 0; i < settings.length; i += 2)
            setting(settings[i], settings[i + 1]);
        scale = new File(folder, "scale.txt");
        System.setProperty("lf.scale.file", scale.getPath());
        System.setProperty("lf.serialport.dir", folder.getPath());
        weighFile(0, true, 0);
        Longfly_Scale board = new Longfly_Scale(null, null, null, false);
        board.Order_Clear_Zero();
        board.Order_Cancel_Tare();
        board.Order_Set_Use_Add_Weight(0, "", "");
        BlockingDialogs.endAsOnADevice();
        MainScreen screen = new MainScreen(ScaleLauncher.start());
        ScaleLauncher.keepRunning(Duration.ofMillis(450)); // the scale's first readings
        awaitPcLink();
        return screen;
    }

    /** Waits until the TCP server takes the PC software's links on port 3001. */
    public static void awaitPcLink() throws Exception {
        for (int tries = 0; ; tries++) {
            try (Socket probe = new Socket("127.0.0.1", 3001)) {
                return;
            } catch (IOException notYet) {
                if (tries > 100)
                    throw notYet;
                Thread.sleep(50);
            }
        }
    }

    /** Keeps the screen running until the condition holds, at most the given time; the checks that follow tell. */
    public static void keepRunningUntil(BooleanSupplier done, Duration atMost) throws InterruptedException {
        for (long steps = atMost.toMillis() / 100; steps > 0 && !done.getAsBoolean(); steps--)
            ScaleLauncher.keepRunning(Duration.ofMillis(100));
    }

    /** Stores a setting in parameter_table and puts the sys_variable field back after the test. */
    public static void setting(String key, String value) throws Exception {
        for (Field f : sys_variable.class.getFields()) {
            if (f.getName().equalsIgnoreCase(key)) {
                changed.putIfAbsent(f, f.get(null));
                break;
            }
        }
        new dal_parameter().saveKeyValue(key, value);
    }

    /** Stops the screen as leaving the app does, and puts back the settings the test changed. */
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        ScaleLauncher.stopServices();
        for (Map.Entry<Field, Object> e : changed.entrySet())
            e.getKey().set(null, e.getValue());
        changed.clear();
    }

    private static void weighFile(int grams, boolean stable, int status) throws IOException {
        Files.write(scale.toPath(), (grams + " " + (stable ? 1 : 0) + " " + status).getBytes(StandardCharsets.US_ASCII));
    }

    /** Puts a load on the pan (grams, stable, board status) and lets the next readings arrive. */
    public void weigh(int grams, boolean stable, int status) throws Exception {
        weighFile(grams, stable, status);
        ScaleLauncher.keepRunning(Duration.ofMillis(450));
    }

    public void weigh(int grams) throws Exception {
        weigh(grams, true, 0);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view the screen shows (a hidden one fails the test). */
    public void tap(int id) {
        assertTrue(shown(id));
        view(id).performClick();
        idle();
    }

    public void longPress(int id) {
        assertTrue(shown(id));
        view(id).performLongClick();
        idle();
    }

    public boolean shown(int id) {
        return view(id).isShown();
    }

    /** Taps the entry at the position in a list the screen shows. */
    public void pick(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        assertTrue(list.isShown());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    public void pickLong(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        assertTrue(list.isShown());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
    }

    /** The number of entries a shown list holds, 0 when it is not shown. */
    public int count(int listId) {
        AdapterView<?> list = (AdapterView<?>) view(listId);
        return list.isShown() && list.getAdapter() != null ? list.getAdapter().getCount() : 0;
    }

    /** Leaves the screen and comes back to it, as from the settings screen. */
    public void restart() {
        controller.pause().stop().restart().resume();
        idle();
    }

    /** Presses the screen's keys in turn: each character is the key btn_key_<c>. */
    public void keys(String keys) {
        if (keys.equals("clear")) {
            tap(R.id.btn_key_point);
            return;
        }
        for (char c : keys.toCharArray())
            tap(activity.getResources().getIdentifier("btn_key_" + c, "id", activity.getPackageName()));
    }

    /**
     * The camera's frames behind its licence gate (the licence keeps the camera shut here): the
     * frame is handed to the main screen's preview, as the camera service hands frames on, every
     * 50 ms until closed.
     */
    public AutoCloseable camera(Bitmap frame) {
        SFCamera.CameraPreviewCallback preview = ReflectionHelpers.getField(view(R.id.ar_sv_camera), "previewCallback");
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                preview.onPreviewFrame(frame);
            }
        }, 0, 50);
        return timer::cancel;
    }

    /**
     * Takes the photo in the take-photo dialog that the next action opens: once it shows a frame,
     * a touch on the crop frame (which hands its corners on), then confirm; cancel when no frame
     * comes within 10 seconds.
     */
    public void takePhotoNext() {
        long deadline = System.currentTimeMillis() + 10000;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = top();
                boolean framed = ((ImageView) dialog.findViewById(R.id.ai_imageview)).getDrawable() != null;
                if (!framed && System.currentTimeMillis() < deadline) {
                    SystemClock.sleep(100); // the frames wait behind this in the dialog's loop
                    new Handler(Looper.getMainLooper()).post(this);
                    return;
                }
                View crop = dialog.findViewById(R.id.ar_civ_view);
                long t = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
                    crop.dispatchTouchEvent(MotionEvent.obtain(t, t, action, crop.getWidth() / 2f, crop.getHeight() / 2f, 0));
                dialog.findViewById(framed ? R.id.btn_confirm : R.id.btn_cancel).performClick();
            }
        });
    }

    /** The dialog on top: the last one shown that still shows. */
    public static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing())
                return shown.get(i);
        throw new AssertionError("no dialog shows");
    }

    /** Taps a view of the dialog on top. */
    public void tapInDialog(int id) {
        top().findViewById(id).performClick();
        idle();
    }

    public String textInDialog(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** The last message box (toast) shown. */
    public String message() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Loads the PC software's example file (examples/pc-software) through the TCP link. */
    public static void download(int cmd, String example) throws IOException {
        PC.download(cmd, PcSoftware.load(Paths.get("examples/pc-software", example)));
    }
}
