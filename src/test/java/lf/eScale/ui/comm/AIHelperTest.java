package lf.eScale.ui.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mitator.cameralibrary.camera.view.SFCameraServicePreviewViewTest;
import com.mitator.recognition.SFAiFreshManagerImpl;
import com.mitator.recognition.SFErrorCode;
import com.mitator.recognition.bean.CropPoints;
import com.mitator.recognition.bean.SFPointF;
import com.mitator.scale.sync.SyncPeers;
import com.mitator.scale.sync.data.server.server.DataSharingServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lf.eScale.PrinterC;
import lf.eScale.ui.model.AiItem;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import lf.eScale.ui.model.weight_notes;

/**
 * The AI jobs as MainActivity, setActivity and the study dialog run them through AIHelper, with the
 * camera's frame replaced by a bitmap handed to AIHelper (the camera sits behind the licence).
 */
@RunWith(RobolectricTestRunner.class)
// OpenCV's native library loads into one Robolectric sandbox only: the main screen's set-up
@Config(shadows = PrinterC.Connection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AIHelperTest {
    public static final int RED = Color.rgb(220, 30, 30);
    public static final int GREEN = Color.rgb(40, 200, 40);
    public static final int BLUE = Color.rgb(30, 30, 220);

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Lb_Keys.mContext = app;
        Lb_Keys.SQLiteDb = null;
        sys_variable.SFAiApi = null;
    }

    @After
    public void tearDown() {
        releaseEngine();
        sys_variable.use_ai_flag = 0;
        sys_variable.ai_activate_flag = 0;
        sys_variable.upload_itemprice_flag = 0;
        sys_variable.str_filter_keyword = "";
    }

    /** A picture of vertical stripes, one per colour, each width x height pixels. */
    public static Bitmap frame(int width, int height, int... colors) {
        int w = width * colors.length;
        int[] pixels = new int[w * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colors[(i % w) / width];
        }
        return Bitmap.createBitmap(pixels, w, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap picture(int... colors) {
        return frame(8, 8, colors);
    }

    /** The crop area saved as the camera view saves it: the picture's left half. */
    public static void cropToLeftHalf(Context context) {
        context.getSharedPreferences("sp_point_cropview", 0).edit().putString("camera_service_viewlt", "0.0,0.0")
                .putString("camera_service_viewrt", "0.5,0.0").putString("camera_service_viewlb", "0.0,1.0")
                .putString("camera_service_viewrb", "0.5,1.0").commit();
    }

    /** The engine is one per process: other tests find it as it was. */
    public static void releaseEngine() {
        AIHelper.resetDevice();
        AIHelper.UnInitAiDevice();
        sys_variable.SFAiApi = null;
    }

    /** The AI started in trial mode, as MainActivity starts it, with nothing learned. */
    public static void startTrial() {
        sys_variable.use_ai_flag = 0;
        assertEquals(0, AIHelper.startAiDevice());
        assertEquals(0, AIHelper.resetDevice());
    }

    /** The study dialog's take: the frame is recognized, then taught for the item. */
    public static void teach(String code, String name, Bitmap frame) {
        assertEquals(0, AIHelper.getAiGetRecognizedResult(frame));
        AIHelper.uploadReportStudyItem(code, "1", name, frame);
    }

    /** The codes that recognition lists for the frame, best first (sys_variable.AiItemList). */
    public static List<String> recognized(Bitmap frame) {
        assertEquals(0, AIHelper.getAiGetRecognizedResult(frame));
        List<String> codes = new ArrayList<>();
        for (AiItem item : sys_variable.AiItemList) {
            codes.add(item.getItemID());
        }
        return codes;
    }

    @Test
    public void trialStartInitialisesTheAiAndAsksForTheSharingServer() {
        assertEquals(0, AIHelper.startAiDevice());
        assertTrue(AIHelper.getAiInitIsOk());
        assertEquals("Init succeed", AIHelper.getAiMsg());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataSharingServerService.class.getName(), started.getComponent().getClassName());
    }

    /** The licensed start is refused without a licence (activation: setActivityTest's AI tab). */
    @Test
    public void licensedStartIsRefused() throws Exception {
        SyncPeers.start();
        System.setProperty(SFAiFreshManagerImpl.AUTH_URL_PROPERTY, System.getProperty(SFAiFreshManagerImpl.SAAS_URL_PROPERTY));
        sys_variable.use_ai_flag = 1;
        sys_variable.ai_activate_flag = 1;

        assertEquals(1, AIHelper.startAiDevice());
        assertFalse(AIHelper.getAiInitIsOk());
        assertEquals("Init:" + SFErrorCode.LICENSE_NOT_ACTIVATED, AIHelper.getAiMsg());
        assertEquals(0, AIHelper.getAiGetRecognizedResult(picture(RED)));
        assertTrue(sys_variable.AiItemList.isEmpty());
    }

    @Test
    public void taughtItemsAreRecognizedFirstAndUnknownFramesListNone() {
        startTrial();
        teach("1001", "苹果", picture(RED));
        teach("1002", "蓝莓", picture(BLUE));
        teach("1003", "西瓜", picture(RED, GREEN));

        assertEquals(List.of("1001", "1003"), recognized(picture(RED)));
        assertEquals(1, sys_variable.AiRecognizedFlag);
        assertEquals("1002", recognized(picture(BLUE, BLUE, GREEN)).get(0));
        assertEquals(List.of(), recognized(picture(Color.WHITE)));
    }

    @Test
    public void clearOneItemsLearnedDataThenResetAll() {
        startTrial();
        teach("1001", "苹果", picture(RED));
        teach("1002", "蓝莓", picture(BLUE));

        assertEquals(0, AIHelper.DeleteRegisteredItemID("1001"));
        assertEquals(List.of(), recognized(picture(RED)));
        assertEquals(List.of("1002"), recognized(picture(BLUE)));

        assertEquals(0, AIHelper.resetDevice());
        assertEquals(List.of(), recognized(picture(BLUE)));
    }

    /** setActivity's "load goods into AI" before the AI has started is refused (once started: setActivityTest). */
    @Test
    public void goodsLoadIsRefusedBeforeTheAiStarts() {
        assertEquals(1, AIHelper.Api_ItemListMatch(List.of(new Goods("1001", "苹果", "", 1f))));
    }

    /** The crop area saved on the settings screen reaches the engine through the camera helper. */
    @Test
    public void cropPointsFromTheCameraHelperLimitRecognition() {
        startTrial();
        teach("1001", "苹果", frame(640, 480, RED));
        teach("1002", "蓝莓", frame(640, 480, BLUE));
        // The left half of the camera image, as ratios under the main screen's key
        cropToLeftHalf(app);
        sys_variable.sf_CameraHelper = SFCameraServicePreviewViewTest.mainScreenCamera();
        try {
            assertEquals(List.of("1001"), recognized(frame(320, 480, RED, BLUE)));
        } finally {
            CropPoints whole = new CropPoints();
            whole.leftTopPoint = new SFPointF(0, 0);
            whole.rightTopPoint = new SFPointF(10000, 0);
            whole.leftBottomPoint = new SFPointF(0, 10000);
            whole.rightBottomPoint = new SFPointF(10000, 10000);
            AIHelper.setCropPoints(whole);
            sys_variable.sf_CameraHelper = null;
        }
    }

    /** A printed sale after a recognition: the loss-prevention record is taken, and the sold item is learned. */
    @Test
    public void reportedSaleReachesLossPreventionAndTeachesTheItem() throws Exception {
        SyncPeers.start();
        startTrial();
        // Price upload switched on in the settings: the sale's loss-prevention record is taken
        sys_variable.upload_itemprice_flag = 1;
        // Filter keywords that end in a blank one, as a space added in the filter dialog leaves them
        sys_variable.str_filter_keyword = "袋, ";
        assertEquals(List.of(), recognized(picture(GREEN)));
        // A discount given on the sale
        LB_WeightData.operationType = 1;
        LB_WeightData.operationValue = 8;
        weight_notes sale = new weight_notes();
        sale.item_code = "1004";
        sale.item_name = "青苹果";
        sale.sale_weight = 0.5f;
        sale.sale_price = 10f;
        sale.sale_sourceprice = 12.5f;
        sale.sale_money = 5f;

        assertEquals(0, AIHelper.uploadReportItem(sale));
        SyncPeers.pumpUntil(() -> LB_WeightData.operationType == 0 && !recognized(picture(GREEN)).isEmpty(), 10000);
        assertEquals(List.of("1004"), recognized(picture(GREEN)));
    }
}
