package lf.eScale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.UtilsFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lf.eScale.ui.activity.MainActivity;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.dal.dal_parameter;

/**
 * The program's start on Robolectric: MainActivity on the scale's landscape screen with the
 * host's devices attached, the main looper turning for -Dlf.run.seconds (so that the TCP server on
 * port 3001, the timers and the scale readings run), then a PNG of the screen. Run by the README's
 * start command; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land", shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleLauncher {
    /** The services created for the app's start requests, one a service, as Android keeps them. */
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /**
     * The devices a scale has: printer C on USB (its bytes also to -Dlf.printer.file), the scale's
     * weight file (-Dlf.scale.file), the serial port folder (-Dlf.serialport.dir), utilcode's
     * provider, the external storage at the device's /mnt/sdcard and the permissions granted at
     * install. The services the last start left running end first.
     */
    public static void attachDevices() {
        stopServices();
        Application app = RuntimeEnvironment.getApplication();
        File target = new File("target");
        System.setProperty("lf.scale.file", System.getProperty("lf.scale.file", new File(target, "scale.txt").getPath()));
        File ports = new File(System.getProperty("lf.serialport.dir", new File(target, "serialport").getPath()));
        ports.mkdirs();
        System.setProperty("lf.serialport.dir", ports.getPath());
        String printed = System.getProperty("lf.printer.file");
        PrinterC.file = printed == null ? null : new File(printed);
        PrinterC.sent.reset();
        PrinterC.attach(app);
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** Attaches the devices and starts MainActivity as the device's launcher does. */
    public static ActivityController<MainActivity> start() {
        attachDevices();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Turns the main looper for about the given time, in step with the clock, and starts the
     * services the app asks for meanwhile.
     */
    public static void keepRunning(Duration time) throws InterruptedException {
        long end = System.nanoTime() + time.toNanos();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            startRequestedServices();
        } while (System.nanoTime() < end);
    }

    /**
     * Android's part: each service the app asked for (startService; Robolectric lists its binds
     * there too) is created once and given each start. One that a bind of the app created already
     * (robolectric.bindRealServices) is that one; one created here answers the binds that follow.
     */
    private static void startRequestedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent asked; (asked = shadowOf(app).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> started = services.get(asked.getComponent());
            if (started != null) {
                started.withIntent(asked).startCommand(0, ++startId);
                continue;
            }
            Object bound = boundRecord(asked.getComponent());
            if (bound != null) {
                Service service = ReflectionHelpers.getField(bound, "service");
                if (service != null)
                    service.onStartCommand(asked, 0, ++startId);
                continue;
            }
            started = Robolectric.buildService(serviceClass(asked.getComponent()), asked).create().startCommand(0, ++startId);
            services.put(asked.getComponent(), started);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(asked, asked.getComponent(), started.get().onBind(asked));
        }
    }

    /** Robolectric's record of the service that a bind of the app created, or null. */
    private static Object boundRecord(ComponentName component) {
        Object realBinds = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        return ReflectionHelpers.<Map<ComponentName, ?>>getField(realBinds, "records").get(component);
    }

    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the services created for the app, as the end of its process does. */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        services.clear();
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(MainActivity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The image, update and device-info service is this machine's stand-in (README), set as a user
     * sets it in the settings (server line 2, its address), not the vendor's fixed hosts.
     */
    private static void pointServersHere() {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        dal_parameter parameters = new dal_parameter();
        parameters.saveKeyValue("server_line_mode", "2");
        parameters.saveKeyValue("server_line_custom", System.getProperty("lf.server.url", "http://127.0.0.1:18961/api"));
    }

    @Test
    public void run() throws Exception {
        pointServersHere();
        ActivityController<MainActivity> main = start();
        keepRunning(Duration.ofSeconds(Long.getLong("lf.run.seconds", 30)));
        screenshot(main.get(), new File(System.getProperty("lf.screen.png", "target/screen.png")));
        main.pause().stop().destroy();
        stopServices();
        System.out.println("Screen written to " + System.getProperty("lf.screen.png", "target/screen.png"));
    }
}
