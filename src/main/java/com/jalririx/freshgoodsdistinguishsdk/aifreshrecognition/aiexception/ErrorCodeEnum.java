/*
 * Catalogue of error identities. Each constant pairs a ModuleErrorCode with a negative in-module
 * offset, a sub-module label and a message, which defaults to UNEXPECTED. getErrorCode adds the
 * offset to the module base, and getErrorMessage builds a bracketed label. AiBaseException and
 * ExceptionHandler use both for logging and for returning codes, and ExceptionHandler also uses
 * the module to choose which exception subclass to throw.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

/**
 * 错误编码的具体描述
 * <p>
 * 错误码 = 模块基础码 + 模块内错误码
 */
public enum ErrorCodeEnum {
    // Params related Exception
    PARAMS_UNEXPECTED_EXCEPTION(ModuleErrorCode.PARAMS_MODULE, -10, "Main"),

    // ROI related Exception
    ROI_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.ROI_MODULE, -10, "Init"),
    /**
     * Offsets repeat from module to module, for example -10 for each Init, so only the added
     * module base makes the final code distinct.
     */
    ROI_GET_UNEXPECTED_EXCEPTION(ModuleErrorCode.ROI_MODULE, -11, "Get"),
    ROI_SET_UNEXPECTED_EXCEPTION(ModuleErrorCode.ROI_MODULE, -12, "Set"),

    // TMP detector related Exception
    DETECTOR_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.DETECTOR_MODULE, -10, "Init"),
    DETECTOR_FORWARD_UNEXPECTED_EXCEPTION(ModuleErrorCode.DETECTOR_MODULE, -11, "forward"),

    // Classifier related Exception
    CLASSIFIER_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.CLASSIFIER_MODULE, -10, "Init"),
    CLASSIFIER_FORWARD_UNEXPECTED_EXCEPTION(ModuleErrorCode.CLASSIFIER_MODULE, -11, "forward"),
    /**
     * Constants given a fourth argument use the second constructor and carry a specific message
     * instead of UNEXPECTED. This one yields -5400 + -21 = -5421 and the label
     * [CLASSIFIER_MODULE][Init][LoadModelFailed].
     */
    CLASSIFIER_INIT_FAILED(ModuleErrorCode.CLASSIFIER_MODULE, -21, "Init", "LoadModelFailed"),
    CLASSIFIER_FILE_NOT_EXIST(ModuleErrorCode.CLASSIFIER_MODULE, -22, "Init", "FILE_EXIST_CHECK"),
    CLASSIFIER_DECRYPT_FILE_FAILED(ModuleErrorCode.CLASSIFIER_MODULE, -23, "Init", "FILE_DECRYPT_FAILED"),
    CLASSIFIER_FORWARD_FAILED(ModuleErrorCode.CLASSIFIER_MODULE, -24, "forward", "MODEL_FORWARD"),

    // Predictor related Exception
    PREDICTOR_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -10, "Init"),
    PREDICTOR_FORWARD_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -11, "forward"),
    PREDICTOR_UPDATE_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -12, "Update"),
    PREDICTOR_SUPPORT_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -20, "SupportInit"),
    PREDICTOR_SUPPORT_UPDATE_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -21, "SupportUpdate"),
    PREDICTOR_RETRIEVAL_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -30, "RetrievalInit"),
    PREDICTOR_RETRIEVAL_TOOL_PREDICT_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -31, "RetrievalPredict"),
    PREDICTOR_SOFTMAX_TOOL_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -40, "SoftmaxInit"),
    PREDICTOR_SOFTMAX_TOOL_PREDICT_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -41, "SoftmaxToolPredict"),
    PREDICTOR_SOFTMAX_TOOL_UPDATE_UNEXPECTED_EXCEPTION(ModuleErrorCode.PREDICTOR_MODULE, -42, "SoftmaxToolUpdate"),

    // Post Process related Exception
    POST_PROCESS_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.POST_PROCESS_MODULE, -10, "Init"),
    POST_PROCESS_FORWARD_UNEXPECTED_EXCEPTION(ModuleErrorCode.POST_PROCESS_MODULE, -11, "forward"),
    POST_PROCESS_UPDATE_UNEXPECTED_EXCEPTION(ModuleErrorCode.POST_PROCESS_MODULE, -12, "Update"),
    POST_PROCESS_FEATURE_BASED_UNEXPECTED_EXCEPTION(ModuleErrorCode.POST_PROCESS_MODULE, -20, "FeatureBasedInit"),
    /**
     * Sub-module labels are free text that appears only inside the bracketed message, so they need
     * not match the INIT, FORWARD or UPDATE constants.
     */
    POST_PROCESS_FEATURE_BASED_JSON_EXCEPTION(ModuleErrorCode.POST_PROCESS_MODULE, -21, "FeatureBased_Update", "WriteJson"),
    POST_PROCESS_FEATURE_BASED_IO_EXCEPTION(ModuleErrorCode.POST_PROCESS_MODULE, -22, "FeatureBased_Update", "JsonToFile"),

    // AI Manager related Exception
    AI_INIT_UNEXPECTED_EXCEPTION(ModuleErrorCode.MAIN_MODULE, -10, "Init"),
    AI_RECOGNIZE_UNEXPECTED_EXCEPTION(ModuleErrorCode.MAIN_MODULE, -11, "RecognizeGoods"),
    AI_UPDATE_UNEXPECTED_EXCEPTION(ModuleErrorCode.MAIN_MODULE, -12, "Update"),

    AI_HISTORY_GET_FAILED_EXCEPTION(ModuleErrorCode.MAIN_MODULE, -20, "History", "FailedGetHistoryData"),

    /**
     * The lone semicolon ends the constant list so fields and constructors can follow. Every code
     * listed above is distinct, because module bases sit 100 apart and every offset lies between
     * -10 and -42.
     */
    ;

    /**
     * Same strings as the sub-module literals used by the init, forward and update constants
     * above, exposed for callers.
     */
    public static final String INIT = "Init";
    public static final String FORWARD = "forward";
    public static final String UPDATE = "Update";
    private final ModuleErrorCode moduleErrorCode;
    private final int errorCode;
    private final String subModule;
    private final String errorMessage;

    /**
     * Used by constants given three arguments; their message is fixed to UNEXPECTED.
     */
    ErrorCodeEnum(ModuleErrorCode moduleErrorCode, int errorCode, String subModule) {
        this.moduleErrorCode = moduleErrorCode;
        this.errorCode = errorCode;
        this.subModule = subModule;
        this.errorMessage = "UNEXPECTED";
    }

    ErrorCodeEnum(ModuleErrorCode moduleErrorCode, int errorCode, String subModule, String errorMessage) {
        this.moduleErrorCode = moduleErrorCode;
        this.errorCode = errorCode;
        this.subModule = subModule;
        this.errorMessage = errorMessage;
    }

    public ModuleErrorCode getModuleErrorCode() {
        return moduleErrorCode;
    }

    /**
     * Both parts are negative, so the sum is too; for example, ROI_MODULE's -5200 plus -12 gives
     * -5212 for ROI_SET_UNEXPECTED_EXCEPTION.
     */
    public int getErrorCode() {
        return moduleErrorCode.getBaseErrorCode() + errorCode;
    }

    /**
     * For example, ROI_GET_UNEXPECTED_EXCEPTION renders as [ROI_MODULE][Get][UNEXPECTED].
     */
    public String getErrorMessage() {
        return String.format("[%s][%s][%s]", moduleErrorCode.getModelInfo(), subModule, errorMessage);
    }

    @Override
    public String toString() {
        // Combines both parts, giving for example errorCode: -5212, [ROI_MODULE][Set][UNEXPECTED].
        return String.format("errorCode: %s, %s", getErrorCode(), getErrorMessage());
    }
}
