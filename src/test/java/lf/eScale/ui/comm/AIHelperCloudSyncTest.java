package lf.eScale.ui.comm;

import static lf.eScale.ui.comm.AIHelperTest.BLUE;
import static lf.eScale.ui.comm.AIHelperTest.RED;
import static lf.eScale.ui.comm.AIHelperTest.picture;
import static lf.eScale.ui.comm.AIHelperTest.startTrial;
import static lf.eScale.ui.comm.AIHelperTest.teach;
import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.mitator.recognition.config.SFConstant;
import com.mitator.scale.sync.SyncPeers;
import com.mitator.scale.sync.data.SFDataSharingErrorCode;
import com.mitator.scale.sync.data.cloud.CloudSharingManagerImplTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import lf.eScale.ui.model.sys_variable;

/**
 * The cloud feature sync as MainActivity starts it after the AI; the device is online (see
 * CloudSharingManagerImplTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudSharingManagerImplTest.OnlineNetworkUtils.class, instrumentedPackages = "com.blankj.utilcode.util")
public class AIHelperCloudSyncTest {

    @Before
    public void setUp() {
        Lb_Keys.mContext = RuntimeEnvironment.getApplication();
        sys_variable.SFAiApi = null;
    }

    @After
    public void tearDown() {
        AIHelper.resetDevice();
        AIHelper.UnInitAiDevice();
        sys_variable.SFAiApi = null;
        sys_variable.branch_id = "";
    }

    /** MainActivity's start with cloud sync on: the features learned here go up under the branch. */
    @Test
    public void cloudSyncStartedAfterTheAiUploadsTheLearnedFeatures() throws Exception {
        SyncPeers.start();
        // Android creates the manifest's providers at start; this one starts the utilcode library
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        startTrial();
        teach("1005", "红枣", picture(RED, BLUE));
        sys_variable.branch_id = "branch-7";

        AIHelper.startCloudSyncServer();
        assertEquals(SFDataSharingErrorCode.SUCCESS.getMessage(), AIHelper.getAiMsg());
        String query = "api/features?storeNo=&code=1005&version=" + SFConstant.getCurrentModelVersion();
        SyncPeers.pumpUntil(() -> {
            try {
                return SyncPeers.get(query).getAsJsonArray().size() > 0;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }, 20000);
        assertEquals("branch-7", SyncPeers.get(query).getAsJsonArray().get(0).getAsJsonObject().get("storeName").getAsString());
    }
}
