package com.mitator.recognition;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitator.recognition.bean.CropPoints;
import com.mitator.recognition.bean.SFActiveInfo;
import com.mitator.recognition.bean.SFAppInfo;
import com.mitator.recognition.bean.SFProductInfo;
import com.mitator.recognition.bean.SFRecognizedResult;

/**
 * The fresh-goods recognition engine: licence, learned features per product code, recognition of
 * a picture. One instance per process.
 */
public interface SFAiFreshManager {

    static SFAiFreshManager getInstance(Context context) {
        return SFAiFreshManagerImpl.getInstance(context);
    }

    void setAppAuth(String appAuth);

    void setAppInfo(SFAppInfo appInfo);

    SFAiFreshParam getParam();

    /**
     * Keeps the thresholds, also for the next start. Returns 0.
     */
    int setParam(SFAiFreshParam param);

    /**
     * Trial mode starts at once; licensed mode only with a licence that checkLicense accepts.
     */
    SFErrorCode init(SFAiFreshParam param);

    SFErrorCode activeDevice(SFActiveInfo activeInfo);

    SFErrorCode deactivateDevice();

    SFErrorCode checkLicense();

    /**
     * Crops the picture, scores it against every product's features and fills result with the
     * products that reach compareThreshold, best first, at most maxCount, and a new request id.
     */
    SFErrorCode recognize(Bitmap bitmap, int maxCount, SFRecognizedResult result);

    /**
     * The product sold after a recognition: its picture is learned for that product unless the
     * product came first with at least baseThreshold.
     */
    SFErrorCode feedback(SFRecognizedResult result, SFProductInfo productInfo);

    boolean clearAllProductFeature();

    boolean clearProductFeature(String productCode);

    void setCropPoints(CropPoints cropPoints);

    String getVersion();

    String getDeviceId();

    int release();
}
