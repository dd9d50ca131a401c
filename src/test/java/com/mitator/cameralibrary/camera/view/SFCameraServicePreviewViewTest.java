package com.mitator.cameralibrary.camera.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Pattern;

import lf.eScale.CameraHelper.SFCameraHelper;
import lf.eScale.PrinterC;
import lf.eScale.R;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.AIHelperTest;
import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.model.sys_variable;

@RunWith(RobolectricTestRunner.class)
// OpenCV's native library loads into one Robolectric sandbox only: the main screen's set-up
@Config(shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SFCameraServicePreviewViewTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The main screen's camera views with the camera helper MainActivity gives them when the AI
     * has started, the preview surface created and its frames asked for before the camera
     * service has connected (both wait for it).
     */
    public static SFCameraHelper mainScreenCamera() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        main.setTheme(R.style.AppTheme);
        main.setContentView(R.layout.activity_main);
        SFCameraServicePreviewView preview = main.findViewById(R.id.ar_sv_camera);
        SFCameraHelper camera = new SFCameraHelper(main, 0, preview, main.findViewById(R.id.ar_civ_view));
        shadowOf(Looper.getMainLooper()).idle();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        preview.pauseConvertImage(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return camera;
    }

    /** Without a licence the camera's open is refused: the helper logs why, has no camera and gives no frame. */
    @Test
    public void cameraOpenIsRefusedWithoutLicence() throws Exception {
        String logs = FileUtil.PATH_SDCARD_logs_DIR;
        FileUtil.PATH_SDCARD_logs_DIR = temp.getRoot().getPath();
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        AIHelperTest.startTrial(); // MainActivity gives the views their helper once the AI has started
        try {
            SFCameraHelper camera = mainScreenCamera();

            assertFalse(camera.get_camera_status());
            assertNull(camera.generateAlgoImage());
            File[] written = temp.getRoot().listFiles();
            String log = new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(log, Pattern.compile(" camera open faild:SFM-\\d 未激活\\(-\\d+\\)\r\n").matcher(log).find());
        } finally {
            FileUtil.PATH_SDCARD_logs_DIR = logs;
            AIHelper.UnInitAiDevice(); // the engine is one per process
            sys_variable.SFAiApi = null;
        }
    }
}
