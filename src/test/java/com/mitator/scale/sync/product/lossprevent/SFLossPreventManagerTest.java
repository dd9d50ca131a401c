package com.mitator.scale.sync.product.lossprevent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitator.fresh.data.collector.client.sdk.vo.ExceptionTaskDetailVO;
import com.mitator.recognition.SFAiFreshManager;
import com.mitator.recognition.SFAiUpdateManager;
import com.mitator.recognition.online.upload.bean.ExceptionTaskBean;
import com.mitator.scale.sync.SyncPeers;
import com.mitator.scale.sync.product.SFMqErrorCode;
import com.mitator.scale.sync.product.bean.SFLossPreventProductBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SFLossPreventManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSaleNeedsTheLicenceAndItsExceptionReachesTheCollector() throws Exception {
        SyncPeers.start();
        // A sale discounted to 50%, as SFAIApi reports it
        SFLossPreventParam param = new SFLossPreventParam();
        param.setRequestId("sale-1");
        param.setOperationType(SFLossPreventParam.OperationType.SingleDiscount);
        // The value 5 reappears as "5.0" in the exception detail's content below.
        param.setOperationValue(5);
        SFLossPreventProductBean sold = new SFLossPreventProductBean();
        sold.setPlu(101);
        sold.setName("苹果");
        // Both prices are in fen, so 625 is 6.25; the task below carries the same 625.
        sold.setUnitPriceFen(625);
        sold.setTotalPriceFen(625);
        assertEquals(SFMqErrorCode.LICENSE_NOT_ACTIVATED,
                SFLossPreventManager.getInstance(context).collectLossPreventProducts(param, sold, null));

        // Behind the gate: the task the manager hands the engine for a discount below the store's rule
        ExceptionTaskBean task = new ExceptionTaskBean();
        task.setRequestId("sale-1");
        task.setPlu("101");
        task.setName("苹果");
        task.setPrice(625L);
        ExceptionTaskDetailVO detail = new ExceptionTaskDetailVO();
        detail.setExceptionType(ExceptionTaskDetailVO.ExceptionType.discount.name());
        detail.setContent("{\"option_key\":\"single_discount\",\"discount\":\"5.0\"}");
        task.setTaskDetailVOList(Collections.singletonList(detail));
        // The engine that getInstance returns is cast to SFAiUpdateManager to reach
        // collectExceptionTask, and the app key is set before collecting.
        SFAiUpdateManager engine = (SFAiUpdateManager) SFAiFreshManager.getInstance(context);
        engine.setAppAuth("YOUR_SERVICE_KEY");
        engine.collectExceptionTask(task);

        JsonArray collected = SyncPeers.get("api/collector/exception-tasks").getAsJsonArray();
        // One entry is expected after the single collectExceptionTask call above.
        assertEquals(1, collected.size());
        JsonObject uploaded = collected.get(0).getAsJsonObject();
        assertEquals("sale-1", uploaded.get("requestId").getAsString());
        assertEquals(625, uploaded.get("price").getAsLong());
        assertEquals("discount", uploaded.getAsJsonArray("taskDetailVOList").get(0).getAsJsonObject().get("exceptionType").getAsString());
    }
}
