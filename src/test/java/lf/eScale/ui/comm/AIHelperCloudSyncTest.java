/*
 * Runs the cloud feature sync from start to finish under Robolectric against the sync server that
 * SyncPeers starts, with NetworkUtils.isAvailable shadowed to return true so the sync sees the
 * device as online. setUp points Lb_Keys at the test application and clears sys_variable.SFAiApi,
 * and tearDown releases the engine and clears branch_id. The test teaches one product locally,
 * posts a feature as if another scale had sent it, starts the sync, and then polls until the local
 * feature has gone up and the other scale's feature has been merged in.
 */
package lf.eScale.ui.comm;

import static lf.eScale.ui.comm.AIHelperTest.BLUE;
import static lf.eScale.ui.comm.AIHelperTest.RED;
import static lf.eScale.ui.comm.AIHelperTest.picture;
import static lf.eScale.ui.comm.AIHelperTest.startTrial;
import static lf.eScale.ui.comm.AIHelperTest.teach;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.NetworkUtils;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.config.SFConstant;
import com.mitator.scale.sync.SyncPeers;
import com.mitator.scale.sync.data.SFDataSharingErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Base64;

import lf.eScale.ScaleLauncher;
import lf.eScale.ui.activity.MainScreen;
import lf.eScale.ui.model.sys_variable;

/** The cloud feature sync as MainActivity starts it after the AI. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AIHelperCloudSyncTest.OnlineNetworkUtils.class, instrumentedPackages = "com.blankj.utilcode.util")
public class AIHelperCloudSyncTest {

    /**
     * The device is online: the library's check pings and resolves public hosts, which this
     * machine has not; the stand-in on this machine is the cloud.
     */
    @Implements(NetworkUtils.class)
    public static class OnlineNetworkUtils {
        @Implementation
        protected static boolean isAvailable() {
            return true;
        }
    }

    @Before
    public void setUp() {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        // The field is static, so clearing it stops one test from inheriting the API object that
        // an earlier test left there.
        sys_variable.SFAiApi = null;
    }

    @After
    public void tearDown() {
        AIHelperTest.releaseEngine();
        // branch_id is a static that the test sets, so it is reset here to keep it from leaking
        // into later tests in the same JVM.
        sys_variable.branch_id = "";
    }

    /**
     * Counts the records the sync server returns for the query, and rethrows IOException unchecked
     * so the method can be called inside the polling lambda, which cannot throw checked
     * exceptions.
     */
    private static int uploaded(String query) {
        try {
            return SyncPeers.get(query).getAsJsonArray().size();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * MainActivity's start with cloud sync on: the features learned here go up under the branch,
     * and those another scale of the store put up are merged into this scale's.
     */
    @Test
    public void cloudSyncStartedAfterTheAiUploadsTheLearnedFeaturesAndMergesTheServers() throws Exception {
        SyncPeers.start();
        ScaleLauncher.attachDevices();
        startTrial();
        teach("1005", "红枣", picture(RED, BLUE));
        // Set after teaching but before the sync starts, because the uploaded record's storeName
        // is checked against this value.
        sys_variable.branch_id = "branch-7";
        // A 128-float vector whose only nonzero value is at index 3 is written big-endian (the
        // ByteBuffer default) into 128 * 4 = 512 bytes, and those bytes are then Base64-encoded
        // for featureBase64.
        float[] pear = new float[128];
        pear[3] = 1;
        ByteBuffer bytes = ByteBuffer.allocate(128 * 4);
        bytes.asFloatBuffer().put(pear);
        // Posted under another device number with an empty storeNo and the current model version,
        // so it falls in the same store and version as this scale and is eligible for merging.
        SyncPeers.post("api/features", "{\"code\":\"2002\",\"featureBase64\":\"" + Base64.getEncoder().encodeToString(bytes.array())
                + "\",\"version\":\"" + SFConstant.getCurrentModelVersion() + "\",\"deviceNo\":\"other-scale\",\"storeNo\":\"\"}");

        AIHelper.startCloudSyncServer();
        assertEquals(SFDataSharingErrorCode.SUCCESS.getMessage(), AIHelper.getAiMsg());
        // Filters on the empty store, code 1005 and the current model version, so it matches only
        // the feature taught above.
        String query = "api/features?storeNo=&code=1005&version=" + SFConstant.getCurrentModelVersion();
        SFAiUpdateManager engine = (SFAiUpdateManager) SFAiFreshManager.getInstance(RuntimeEnvironment.getApplication());
        // Upload and merge run asynchronously, so the test waits up to 20 s until both have
        // happened.
        MainScreen.keepRunningUntil(() -> uploaded(query) > 0 && engine.findProductFeature("2002") != null, Duration.ofSeconds(20));
        assertEquals("branch-7", SyncPeers.get(query).getAsJsonArray().get(0).getAsJsonObject().get("storeName").getAsString());
        // A delta of 0 requires exact equality, which holds because the values are only encoded
        // and decoded and never computed.
        assertArrayEquals(pear, engine.findProductFeature("2002").get(0).getFeature(), 0);
    }
}
