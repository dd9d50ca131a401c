package lf.eScale.ui.comm;

import static lf.eScale.ui.comm.AIHelperTest.GREEN;
import static lf.eScale.ui.comm.AIHelperTest.picture;
import static lf.eScale.ui.comm.AIHelperTest.startTrial;
import static lf.eScale.ui.comm.AIHelperTest.teach;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import lf.eScale.ScaleLauncher;
import lf.eScale.ui.model.sys_variable;

/**
 * Another scale of the shop for AIHelperDataSharingTest, run in its own JVM by JUnitCore: it
 * starts its AI, learns item 2002 and serves its features until the file named by STOP_PROPERTY
 * appears (two minutes at most).
 */
@RunWith(RobolectricTestRunner.class)
public class PeerScale {
    public static final String STOP_PROPERTY = "lf.peer.stop";

    @Test
    public void serve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Lb_Keys.mContext = app;
        sys_variable.SFAiApi = null;
        ScaleLauncher.attachDevices();
        startTrial();
        teach("2002", "青柠", picture(GREEN));
        AIHelperDataSharingTest.awaitRequestedServer();
        File stop = new File(System.getProperty(STOP_PROPERTY));
        long deadline = System.currentTimeMillis() + 120000;
        while (!stop.exists() && System.currentTimeMillis() < deadline) {
            ScaleLauncher.keepRunning(Duration.ofMillis(50));
        }
    }
}
