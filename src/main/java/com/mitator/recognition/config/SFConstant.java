package com.mitator.recognition.config;

import com.mitator.recognition.model.FeatureModel;

public class SFConstant {
    /**
     * Features are comparable only between devices with the same model version.
     */
    public static String getCurrentModelVersion() {
        return FeatureModel.VERSION;
    }
}
