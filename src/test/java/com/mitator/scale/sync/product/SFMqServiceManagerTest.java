package com.mitator.scale.sync.product;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mitator.recognition.config.SFMethods;
import com.mitator.saas.fresh.domain.commodity.CommodityReq;
import com.mitator.saas.fresh.domain.commodity.CommodityResp;
import com.mitator.saas.fresh.sdk.FreshSaasSettingsConfig;
import com.mitator.scale.sync.SyncPeers;
import com.mitator.scale.sync.product.listener.SFMqProductSyncListener;
import com.mitator.scale.sync.product.listener.SFMqServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lf.eScale.ai_api.SFAIApi;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.dal.dal_goods;

@RunWith(RobolectricTestRunner.class)
public class SFMqServiceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so callbacks can add to it while the pump conditions iterate over it.
     */
    private final List<CommodityResp> received = new CopyOnWriteArrayList<>();
    private volatile boolean connected;
    private volatile boolean uploaded;
    /**
     * Counts onProductReceived calls. It is reset before the notices, so only the fetches they
     * cause are counted.
     */
    private volatile int fetches;

    /**
     * Returns the first received product with that PLU, or null until it has arrived; the pump
     * conditions rely on that null.
     */
    private CommodityResp receivedPlu(String plu) {
        for (CommodityResp product : received) {
            if (plu.equals(product.getPlu())) {
                return product;
            }
        }
        return null;
    }

    /** The MQ service as SFAIApi sets it up: product sync, a full fetch on connect, loss prevention. */
    private static SFMqServiceConfig config(String storeNo, String licenseNo) {
        SFMqServiceConfig config = new SFMqServiceConfig();
        config.appAuth = "YOUR_SERVICE_KEY";
        config.storeNo = storeNo;
        config.licenseNo = licenseNo;
        config.productSyncConfig.open = true;
        // updateProductOnConnect makes the manager fetch products once it has connected, which is
        // how 101 arrives before any notice is published.
        config.productSyncConfig.updateProductOnConnect = true;
        config.productLossPreventConfig.open = true;
        return config;
    }

    @Test
    public void productSyncNeedsTheLicenceThenFetchesOnNoticeAndUploads() throws Exception {
        SyncPeers.start();
        SyncPeers.startBroker();
        // The back office: a product of store S1 and the store's loss-prevention rules
        SyncPeers.post("api/commodity", "[{\"storeNo\":\"S1\",\"plu\":\"101\",\"name\":\"苹果\",\"price\":1250,\"saleFlag\":true}]");
        SyncPeers.post("api/store/options", "{\"optionType\":\"prevent_loss\",\"storeNo\":\"S1\",\"options\":"
                + "{\"exception_peel\":\"true\",\"peel_weight\":50}}");

        // The app's own listener (SFAIApi's) writes what is received into the goods table
        Lb_Keys.mContext = context;
        // Reads SFAIApi's private productSyncListener field by reflection, so the goods-table
        // writing is the app's own code.
        SFMqProductSyncListener app = ReflectionHelpers.getField(new SFAIApi(), "productSyncListener");
        SFMqServiceManager manager = SFMqServiceManager.getInstance(context);
        manager.setMqProductSyncListener(new SFMqProductSyncListener() {
            @Override
            public void onProductUploadSuccess() {
                uploaded = true;
            }

            @Override
            public void onProductUploadError(Throwable throwable) {
            }

            @Override
            public void onProductReceived(List<CommodityResp> productList) {
                fetches++;
                received.addAll(productList);
                app.onProductReceived(productList);
            }

            @Override
            public void onProductReceivedError(Throwable throwable) {
            }
        });
        // Without a licence the engine gives no store or licence number, and the service refuses
        assertEquals(SFMqErrorCode.PARAM_ERROR, manager.init(config(SFMethods.getAuthStoreNo(context), SFMethods.getAuthLicenseNo(context)), null));

        // Behind the gate: the numbers an activated licence gives
        assertEquals(SFMqErrorCode.SUCCESS, manager.init(config("S1", "L1"), new SFMqServiceListener() {
            @Override
            public void onConnectSuccess() {
                connected = true;
            }

            @Override
            public void onConnectError(Throwable throwable) {
            }
        }));
        FreshSaasSettingsConfig settings = FreshSaasSettingsConfig.getInstance(context);
        // Waits for four things that arrive separately: the connect callback, product 101 from the
        // on-connect fetch, a stored last-fetch time under sp_mq_fet_pd_t in the mqtt preferences,
        // and loss-prevention options containing peel_weight.
        SyncPeers.pumpUntil(() -> connected && receivedPlu("101") != null
                && context.getSharedPreferences("mqtt", Context.MODE_PRIVATE).getLong("sp_mq_fet_pd_t", 0) > 0
                && settings.getProductLossConfig().getProductLossConfig().contains("peel_weight"), 20000);
        assertEquals("苹果", receivedPlu("101").getName());
        // compareTo is used because BigDecimal.equals also compares scale, so 1250 and 1250.00
        // would differ.
        assertEquals(0, new BigDecimal(1250).compareTo(receivedPlu("101").getPrice()));
        // The goods table holds 12.5 for a price sent as 1250, which is 1250 / 100.
        assertEquals(12.5f, new dal_goods().getModel("101").getunit_price(), 0.001f);

        // This scale's goods write reaches the server
        CommodityReq pear = new CommodityReq();
        pear.setPlu("102");
        pear.setName("梨");
        pear.setPrice(BigDecimal.valueOf(800));
        pear.setSaleFlag(false);
        pear.setStoreNo("S1");
        pear.setLicenseNo("L1");
        // SUCCESS here only means the upload was accepted; it completes later, which
        // onProductUploadSuccess signals.
        assertEquals(SFMqErrorCode.SUCCESS, manager.uploadProduct(Collections.singletonList(pear)));
        SyncPeers.pumpUntil(() -> uploaded, 10000);

        // The notice of this scale's own change is skipped; another scale's makes it fetch only
        // what changed since the last fetch
        received.clear();
        fetches = 0;
        SyncPeers.publish("stores/S1/commodity", "L1");
        SyncPeers.publish("stores/S1/commodity", "L2");
        SyncPeers.pumpUntil(() -> receivedPlu("102") != null, 10000);
        // The pause gives a second fetch time to appear, so the count of one below is not just a
        // race being won.
        Thread.sleep(300);
        assertEquals(1, fetches);
        assertEquals("梨", receivedPlu("102").getName());
        assertEquals(Boolean.FALSE, receivedPlu("102").getSaleFlag());
        // A product sent with saleFlag false is written to the goods table with status 1.
        assertEquals(1, new dal_goods().getModel("102").getstatus());
        // Only 102 arrives and 101 is not fetched again, so the notice-driven fetch asked only for
        // what had changed.
        assertEquals(1, received.size());
        manager.release();
    }
}
