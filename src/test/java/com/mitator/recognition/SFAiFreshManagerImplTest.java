package com.mitator.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.mitator.check.jni.ImageProc;
import com.mitator.recognition.bean.CropPoints;
import com.mitator.recognition.bean.MatchResult;
import com.mitator.recognition.bean.SFActiveInfo;
import com.mitator.recognition.bean.SFPointF;
import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.bean.SFRecognizedResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class SFAiFreshManagerImplTest {
    private static final int RED = Color.rgb(220, 30, 30);
    private static final int GREEN = Color.rgb(40, 200, 40);
    private static final int BLUE = Color.rgb(30, 30, 220);

    private final Context context = RuntimeEnvironment.getApplication();

    /** A picture of vertical stripes of 8 x 8 pixels, one per colour. */
    private static Bitmap picture(int... colors) {
        int width = 8 * colors.length;
        int[] pixels = new int[width * 8];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = colors[(i % width) / 8];
        }
        return Bitmap.createBitmap(pixels, width, 8, Bitmap.Config.ARGB_8888);
    }

    /** An engine started in trial mode, as the app starts it without a licence. */
    private SFAiFreshManagerImpl startTrial() {
        SFAiFreshManagerImpl engine = new SFAiFreshManagerImpl(context);
        engine.setAppAuth("YOUR_SERVICE_KEY");
        engine.setTrial(true);
        assertEquals(SFErrorCode.SUCCESS, engine.init(new SFAiFreshParam()));
        return engine;
    }

    private static void learn(SFAiFreshManagerImpl engine, String code, Bitmap bitmap) {
        SFProductInfo info = new SFProductInfo();
        info.setCode(code);
        assertEquals(SFErrorCode.SUCCESS, engine.saveImageFeature(engine.getAlgoCropImage(bitmap), info));
    }

    private static List<String> recognize(SFAiFreshManagerImpl engine, Bitmap bitmap, int maxCount) {
        SFRecognizedResult result = new SFRecognizedResult();
        assertEquals(SFErrorCode.SUCCESS, engine.recognize(bitmap, maxCount, result));
        List<String> codes = new ArrayList<>();
        for (MatchResult match : result.getMatchResults()) {
            codes.add(match.code);
        }
        return codes;
    }

    @Test
    public void recognizeListsProductsAboveThresholdBestFirstUpToTheCount() {
        SFAiFreshManagerImpl engine = startTrial();
        learn(engine, "1001", picture(RED));
        learn(engine, "1002", picture(BLUE));
        learn(engine, "1003", picture(RED, GREEN));

        SFRecognizedResult result = new SFRecognizedResult();
        assertEquals(SFErrorCode.SUCCESS, engine.recognize(picture(RED), 5, result));
        assertEquals(2, result.getMatchResults().size());
        assertEquals("1001", result.getMatchResults().get(0).code);
        assertEquals(1.0, result.getMatchResults().get(0).score, 1e-4);
        assertEquals("1003", result.getMatchResults().get(1).code);
        assertTrue(result.getMatchResults().get(1).score < 0.9);
        assertFalse(result.getRequestId().isEmpty());

        assertEquals(List.of("1001"), recognize(engine, picture(RED), 1));
        // Above every score: nothing is listed.
        SFAiFreshParam strict = new SFAiFreshParam();
        strict.compareThreshold = 0.99f;
        engine.setParam(strict);
        assertEquals(List.of(), recognize(engine, picture(RED, GREEN, BLUE), 5));
    }

    @Test
    public void recognizeLooksOnlyInsideTheCropPoints() {
        SFAiFreshManagerImpl engine = startTrial();
        learn(engine, "1001", picture(RED));
        learn(engine, "1002", picture(BLUE));
        CropPoints points = new CropPoints();
        points.leftTopPoint = new SFPointF(8, 0);
        points.leftBottomPoint = new SFPointF(8, 8);
        points.rightTopPoint = new SFPointF(16, 0);
        points.rightBottomPoint = new SFPointF(16, 8);
        engine.setCropPoints(points);

        assertEquals(List.of("1002"), recognize(engine, picture(RED, BLUE, RED), 5));
    }

    @Test
    public void saleTeachesThePictureOnlyWhenTheProductWasNotKnown() {
        SFAiFreshManagerImpl engine = startTrial();
        learn(engine, "1001", picture(RED));
        SFProductInfo sold = new SFProductInfo();

        SFRecognizedResult known = new SFRecognizedResult();
        engine.recognize(picture(RED), 5, known);
        sold.setCode("1001");
        assertEquals(SFErrorCode.SUCCESS, engine.feedback(known, sold));
        assertEquals(1, engine.findProductFeature("1001").size());

        SFRecognizedResult unknown = new SFRecognizedResult();
        engine.recognize(picture(GREEN), 5, unknown);
        sold.setCode("1004");
        assertEquals(SFErrorCode.SUCCESS, engine.feedback(unknown, sold));
        assertEquals(List.of("1004"), recognize(engine, picture(GREEN), 5));
    }

    @Test
    public void learnedFeaturesAndThresholdSurviveARestart() {
        SFAiFreshManagerImpl engine = startTrial();
        learn(engine, "1001", picture(RED));
        learn(engine, "A/7", picture(BLUE));
        SFAiFreshParam param = engine.getParam();
        param.compareThreshold = 0.3f;
        engine.setParam(param);
        engine.release();

        SFAiFreshManagerImpl restarted = new SFAiFreshManagerImpl(context);
        assertEquals(0.3f, restarted.getParam().compareThreshold, 0);
        restarted.setTrial(true);
        restarted.init(restarted.getParam());
        assertEquals(2, restarted.getAllProductFeatureCode().size());
        assertEquals(List.of("A/7"), recognize(restarted, picture(BLUE), 5));
        assertEquals(128, restarted.findProductFeature("1001").get(0).getFeature().length);
    }

    @Test
    public void clearOneProductThenResetAll() {
        SFAiFreshManagerImpl engine = startTrial();
        learn(engine, "1001", picture(RED));
        learn(engine, "1002", picture(BLUE));

        assertTrue(engine.clearProductFeature("1001"));
        assertEquals(List.of(), recognize(engine, picture(RED), 5));
        assertEquals(List.of("1002"), recognize(startTrial(), picture(BLUE), 5));

        assertTrue(engine.clearAllProductFeature());
        assertEquals(List.of(), recognize(engine, picture(BLUE), 5));
        assertTrue(startTrial().getAllProductFeatureCode().isEmpty());
        assertNull(engine.findProductFeature("1002"));
    }

    @Test
    public void licensedStartAndActivationAreRefused() throws Exception {
        HttpServer server = LicenceServer.start(0);
        System.setProperty(SFAiFreshManagerImpl.AUTH_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            SFAiFreshManagerImpl engine = new SFAiFreshManagerImpl(context);
            engine.setAppAuth("YOUR_SERVICE_KEY");
            engine.setTrial(false);
            assertEquals(SFErrorCode.LICENSE_NOT_ACTIVATED, engine.init(new SFAiFreshParam()));
            assertFalse(engine.recognize(picture(RED), 5, new SFRecognizedResult()).isOk());

            SFActiveInfo activeInfo = new SFActiveInfo();
            activeInfo.storeNo = "";
            activeInfo.licenseNo = "AAAA-BBBB-CCCC-DDDD";
            SFErrorCode activation = engine.activeDevice(activeInfo);
            assertEquals(SFErrorCode.LICENSE_ACTIVATION_FAIL, activation);
            assertEquals("(软件授权无效)", activation.getMessage());
            assertFalse(new File(ImageProc.getLicenseInfoFilePathInner(context)).exists());

            assertEquals(SFErrorCode.LICENSE_NOT_ACTIVATED, engine.checkLicense());
            assertEquals(SFErrorCode.LICENSE_NOT_ACTIVATED, engine.init(new SFAiFreshParam()));
        } finally {
            System.setProperty(SFAiFreshManagerImpl.AUTH_URL_PROPERTY, "http://127.0.0.1:" + LicenceServer.DEFAULT_PORT);
            server.stop(0);
        }
    }
}
