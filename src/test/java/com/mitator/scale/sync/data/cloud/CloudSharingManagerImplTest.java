package com.mitator.scale.sync.data.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiFreshParam;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.SFErrorCode;
import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.config.SFConstant;
import com.mitator.recognition.db.bean.ProductFeature;
import com.mitator.scale.sync.SyncPeers;
import com.mitator.scale.sync.data.SFDataSharingErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CloudSharingManagerImplTest.OnlineNetworkUtils.class, instrumentedPackages = "com.blankj.utilcode.util")
public class CloudSharingManagerImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private volatile boolean completed;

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

    @Test
    public void cloudSyncUploadsLocalFeaturesAndMergesTheServers() throws Exception {
        SyncPeers.start();
        // Android creates the manifest's providers at start; this one starts the utilcode library
        Robolectric.setupContentProvider(UtilsFileProvider.class);
        SFAiUpdateManager engine = (SFAiUpdateManager) SFAiFreshManager.getInstance(context);
        engine.setAppAuth("YOUR_SERVICE_KEY");
        engine.setTrial(true);
        assertEquals(SFErrorCode.SUCCESS, engine.init(new SFAiFreshParam()));
        SFProductInfo apple = new SFProductInfo();
        apple.setCode("1001");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        assertEquals(SFErrorCode.SUCCESS, engine.saveImageFeature(red, apple));
        // Another scale of the store has learned 2002
        float[] pear = new float[128];
        pear[3] = 1;
        ByteBuffer bytes = ByteBuffer.allocate(128 * 4);
        bytes.asFloatBuffer().put(pear);
        SyncPeers.post("api/features", "{\"code\":\"2002\",\"featureBase64\":\"" + Base64.getEncoder().encodeToString(bytes.array())
                + "\",\"version\":\"" + SFConstant.getCurrentModelVersion() + "\",\"deviceNo\":\"other-scale\",\"storeNo\":\"\"}");

        SFDataSharingCloudManager cloud = SFDataSharingCloudManager.getInstance(context);
        cloud.setFeatureCloudSharingListener(new SFDataSharingCloudManager.SFFeatureCloudSharingListener() {
            @Override
            public void onSyncStart() {
            }

            @Override
            public void onSyncDownloadProcess(String event, int progress, int total) {
            }

            @Override
            public void onSyncCompleted() {
                completed = true;
            }

            @Override
            public void onSyncError(String errMsg) {
            }
        });
        assertEquals(SFDataSharingErrorCode.SUCCESS, cloud.startCloudFeatureAutoSharingService("YOUR_SERVICE_KEY"));
        SyncPeers.pumpUntil(() -> completed, 20000);
        cloud.stopCloudFeatureAutoSharingService();

        List<ProductFeature> merged = engine.findProductFeature("2002");
        assertEquals(1, merged.size());
        assertArrayEquals(pear, merged.get(0).getFeature(), 0);
        JsonArray uploaded = SyncPeers.get("api/features?storeNo=&code=1001&version=" + SFConstant.getCurrentModelVersion()).getAsJsonArray();
        assertEquals(1, uploaded.size());
        JsonObject feature = uploaded.get(0).getAsJsonObject();
        assertEquals(engine.getDeviceId(), feature.get("deviceNo").getAsString());
        assertEquals(128 * 4, Base64.getDecoder().decode(feature.get("featureBase64").getAsString()).length);
    }
}
