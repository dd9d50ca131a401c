/*
 * Turns arbitrary exceptions into the AiBaseException family. handleException reduces an exception
 * to an int code for callers that return status values, while traceException rethrows it typed by
 * module. Both keep an existing AiBaseException's own code and use the supplied ErrorCodeEnum only
 * for other exceptions.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception;

import com.shuilan.loglib.CLog;

public class ExceptionHandler {
    private ExceptionHandler() {
    }

    /**
     * Handle the exception during the AI process.
     *
     * @param e Exception instance.
     * @param errorCodeEnum The possible error code of this exception.
     * @return errorCode
     */
    public static int handleException(Exception e, ErrorCodeEnum errorCodeEnum) {
        int errorCode;
        // An AiBaseException keeps its own code and the supplied enum is ignored. For example, a
        // RoiException built with ROI_SET_UNEXPECTED_EXCEPTION returns -5212 even when
        // CLASSIFIER_FORWARD_FAILED is passed.
        if (e instanceof AiBaseException) {
            CLog.e(e.toString());
            errorCode = ((AiBaseException) e).getErrorCode();
        } else {
            CLog.e(String.format("ErrorCode: %s. %s", errorCodeEnum.getErrorCode(), e));
            errorCode = errorCodeEnum.getErrorCode();
        }
        return errorCode;
    }

    /**
     * Never returns normally: it either rethrows the original exception or throws a new wrapper.
     */
    public static void traceException(Exception e, ErrorCodeEnum errorCodeEnum) throws Exception {
        CLog.e(String.format("Trace exception in %s", errorCodeEnum.getErrorMessage()));
        if (e instanceof AiBaseException) {
            throw e;
        } else {
            throwException(e, errorCodeEnum);
        }
    }

    private static String getMessage(String info, Exception e) {
        return String.format("Got an exception in %s. Exception: %s", info, e);
    }

    private static void throwException(Exception e, ErrorCodeEnum errorCodeEnum) throws AiBaseException {
        ModuleErrorCode moduleErrorCode = errorCodeEnum.getModuleErrorCode();
        String message = getMessage(errorCodeEnum.getErrorMessage(), e);
        // Picks the subclass from the enum's module so callers can catch by module; MAIN_MODULE
        // and any other value fall through to the base type. The new exception logs again when it
        // is constructed.
        switch (moduleErrorCode) {
            case PARAMS_MODULE:
                throw new ParameterException(errorCodeEnum, message);
            case ROI_MODULE:
                throw new RoiException(errorCodeEnum, message);
            case DETECTOR_MODULE:
                throw new DetectorException(errorCodeEnum, message);
            case CLASSIFIER_MODULE:
                throw new ClassifierException(errorCodeEnum, message);
            case PREDICTOR_MODULE:
                throw new PredictorException(errorCodeEnum, message);
            case POST_PROCESS_MODULE:
                throw new PostProcessException(errorCodeEnum, message);
            case MAIN_MODULE:
            default:
                throw new AiBaseException(errorCodeEnum, message);
        }
    }
}
