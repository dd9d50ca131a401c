/*
 * Fixes each pipeline module's base error code, spaced 100 apart, to which ErrorCodeEnum adds its
 * offsets.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

public enum ModuleErrorCode {
    /**
     * Bases are negative hundreds, so an offset between -1 and -99 stays inside its module's band,
     * for example -5201 to -5299 for ROI_MODULE.
     */
    MAIN_MODULE(-5000, "MAIN_MODULE"),
    PARAMS_MODULE(-5100, "PARAMS_MODULE"),
    ROI_MODULE(-5200, "ROI_MODULE"),
    DETECTOR_MODULE(-5300, "DETECTOR_MODULE"),
    CLASSIFIER_MODULE(-5400, "CLASSIFIER_MODULE"),
    PREDICTOR_MODULE(-5500, "PREDICTOR_MODULE"),
    POST_PROCESS_MODULE(-5600, "POST_PROCESS_MODULE"),
    ;
    private final int baseErrorCode;
    private final String modelInfo;

    ModuleErrorCode(int errorCode, String modelInfo) {
        this.baseErrorCode = errorCode;
        this.modelInfo = modelInfo;
    }

    public int getBaseErrorCode() {
        return baseErrorCode;
    }

    public String getModelInfo() {
        return modelInfo;
    }
}
