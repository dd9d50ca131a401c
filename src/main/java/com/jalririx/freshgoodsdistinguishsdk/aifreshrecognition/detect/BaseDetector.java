/*
 * Contract for model detectors: init loads a model, detect maps a bitmap to one map per box, and
 * unInit releases it.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.detect;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public interface BaseDetector {

    int init();
    int unInit();
    List<Map<Integer, Object>> detect(Bitmap bm);
}
