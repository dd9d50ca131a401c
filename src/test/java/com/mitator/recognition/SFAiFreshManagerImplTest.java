/*
 * Tests the recognition engine directly in a Robolectric sandbox. Each test starts a trial-mode
 * engine and teaches it coloured pictures under product codes, then checks which codes recognize
 * returns. The first test checks the count limit and the compare threshold. The second releases
 * the engine and builds a new one on the same context to check that the learned features and the
 * threshold are still there.
 */
package com.mitator.recognition;

import static lf.eScale.ui.comm.AIHelperTest.BLUE;
import static lf.eScale.ui.comm.AIHelperTest.GREEN;
import static lf.eScale.ui.comm.AIHelperTest.RED;
import static lf.eScale.ui.comm.AIHelperTest.picture;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitator.recognition.bean.MatchResult;
import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.bean.SFRecognizedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The engine's rules that the AIHelper tests do not reach: the count and threshold, the store across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SFAiFreshManagerImplTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** An engine started in trial mode, as the app starts it without a licence. */
    private SFAiFreshManagerImpl startTrial() {
        SFAiFreshManagerImpl engine = new SFAiFreshManagerImpl(context);
        engine.setAppAuth("YOUR_SERVICE_KEY");
        engine.setTrial(true);
        assertEquals(SFErrorCode.SUCCESS, engine.init(new SFAiFreshParam()));
        return engine;
    }

    /**
     * Crops the picture with the engine's getAlgoCropImage before saving its feature; a save that
     * does not return SUCCESS fails the test.
     */
    private static void learn(SFAiFreshManagerImpl engine, String code, Bitmap bitmap) {
        SFProductInfo info = new SFProductInfo();
        info.setCode(code);
        assertEquals(SFErrorCode.SUCCESS, engine.saveImageFeature(engine.getAlgoCropImage(bitmap), info));
    }

    /**
     * Keeps the codes in the order the result lists them, so callers can assert on which match
     * comes first.
     */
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
    public void recognizeListsAtMostTheCountAskedAndNothingUnderTheThreshold() {
        SFAiFreshManagerImpl engine = startTrial();
        learn(engine, "1001", picture(RED));
        learn(engine, "1003", picture(RED, GREEN));

        // Both learned pictures contain red, so a red picture matches both codes when five are
        // allowed. With one allowed, only 1001, the all-red picture, is listed.
        assertEquals(2, recognize(engine, picture(RED), 5).size());
        assertEquals(List.of("1001"), recognize(engine, picture(RED), 1));
        // Above every score: nothing is listed.
        SFAiFreshParam strict = new SFAiFreshParam();
        strict.compareThreshold = 0.99f;
        engine.setParam(strict);
        assertEquals(List.of(), recognize(engine, picture(RED, GREEN, BLUE), 5));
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

        // The new engine is built on the same context, and the next line reads the threshold
        // before init is called.
        SFAiFreshManagerImpl restarted = new SFAiFreshManagerImpl(context);
        assertEquals(0.3f, restarted.getParam().compareThreshold, 0);
        restarted.setTrial(true);
        restarted.init(restarted.getParam());
        assertEquals(2, restarted.getAllProductFeatureCode().size());
        // At threshold 0.3 a blue picture lists only A/7, so a code containing a slash survives
        // the store.
        assertEquals(List.of("A/7"), recognize(restarted, picture(BLUE), 5));
        // Each stored feature for 1001 is a vector of 128 values.
        assertEquals(128, restarted.findProductFeature("1001").get(0).getFeature().length);
    }
}
