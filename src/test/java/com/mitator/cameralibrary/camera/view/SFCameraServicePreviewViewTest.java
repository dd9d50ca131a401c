package com.mitator.cameralibrary.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mitator.cameralibrary.bean.SFCameraCropPoint;
import com.mitator.cameralibrary.camera.listener.SFCameraViewListener;
import com.mitator.cameralibrary.service.SFCameraService;

import lf.eScale.PrinterC;
import lf.eScale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// OpenCV's native library loads into one Robolectric sandbox only: the main screen's set-up
@Config(shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SFCameraServicePreviewViewTest {
    private final List<String> failures = new ArrayList<>();
    private final List<SFCameraCropPoint> updates = new ArrayList<>();

    private final SFCameraViewListener listener = new SFCameraViewListener() {
        public void onOpenSuccess() { }
        public void onCloseSuccess() { }
        public void onOpenFailed(String errorMessage) { failures.add(errorMessage); }
        public void onCameraError(String errorMessage) { }
        public void onCropRectError(String errorMessage) { }
        public void onCropRectUpdate(Rect rect) { }
        public void onCropRectUpdate(SFCameraCropPoint pointF) { updates.add(pointF); }
    };

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The main screen's camera views, wired as the camera helper wires them, with the preview surface created. */
    private SFCameraServicePreviewView startMainScreen() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, SFCameraService.class),
                Robolectric.buildService(SFCameraService.class).create().get().onBind(null));
        main.setTheme(R.style.AppTheme);
        main.setContentView(R.layout.activity_main);
        SFCameraServicePreviewView preview = main.findViewById(R.id.ar_sv_camera);
        SFCameraPointCropView cropView = main.findViewById(R.id.ar_civ_view);
        cropView.setEnable(false);
        cropView.attachSharedPreferenceKey("camera_service_view");
        preview.setAppAuth("YOUR_APP_AUTH");
        preview.attachCameraCropView(cropView);
        preview.setCameraStatusListener(listener);
        preview.setRestartOnError(true, -1);
        idle(Duration.ZERO);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        idle(Duration.ofSeconds(1));
        return preview;
    }

    private static void touch(SFCameraPointCropView view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A corner dragged on the settings screen is saved, and the next start restores it and hands it on in image pixels. */
    @Test
    public void draggedCropPointIsSavedAndRestoredOnNextStart() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        settings.setTheme(R.style.AppTheme);
        settings.setContentView(R.layout.tab_aiset);
        SFCameraPointCropView settingsCrop = settings.findViewById(R.id.ar_civ_view);
        settingsCrop.setEnable(true);
        settingsCrop.attachSharedPreferenceKey("camera_service_view");
        settingsCrop.restoreFromSp();
        idle(Duration.ZERO);
        int w = settingsCrop.getWidth(), h = settingsCrop.getHeight();
        touch(settingsCrop, MotionEvent.ACTION_DOWN, w - 15, h - 15);
        touch(settingsCrop, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2 + 20);
        touch(settingsCrop, MotionEvent.ACTION_UP, w * 3 / 4, h / 2 + 20);
        float rx = (float) (w * 3 / 4) / w, ry = (float) (h / 2 + 20) / h;
        assertEquals(rx + "," + ry, settings.getSharedPreferences("sp_point_cropview", 0)
                .getString("camera_service_viewrb", ""));

        startMainScreen();

        // handed on in the pixels of the 640x480 camera image
        SFCameraCropPoint last = updates.get(updates.size() - 1);
        assertEquals(rx * 640, last.rightBottomPoint.x, 0.5f);
        assertEquals(ry * 480, last.rightBottomPoint.y, 0.5f);
    }

    /** Without a licence the camera reports the refusal and no frame comes. */
    @Test
    public void cameraOpenIsRefusedWithoutLicence() {
        SFCameraServicePreviewView preview = startMainScreen();

        assertEquals(1, failures.size());
        assertTrue(failures.get(0), failures.get(0).matches("SFM-\\d 未激活\\(-\\d+\\)"));
        assertNull(preview.generateAlgoImage());
    }
}
