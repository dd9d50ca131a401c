package com.mitator.recognition.config;

import android.os.Environment;

import com.mitator.recognition.model.FeatureModel;

public class SFConstant {
    /**
     * The engine's folder on the shared storage, ending in "/".
     */
    public static final String DIR_OUTER_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mitator/";

    /**
     * Features are comparable only between devices with the same model version.
     */
    public static String getCurrentModelVersion() {
        return FeatureModel.VERSION;
    }
}
