package lf.eScale.ui.comm;

import static lf.eScale.ui.comm.AIHelperTest.GREEN;
import static lf.eScale.ui.comm.AIHelperTest.picture;
import static lf.eScale.ui.comm.AIHelperTest.startTrial;
import static lf.eScale.ui.comm.AIHelperTest.teach;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
        startTrial();
        teach("2002", "青柠", picture(GREEN));
        AIHelperDataSharingTest.startRequestedServer(app);
        File stop = new File(System.getProperty(STOP_PROPERTY));
        long deadline = System.currentTimeMillis() + 120000;
        while (!stop.exists() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
