/*
 * Turns classifier output into recognition results through two optional stages: a retrieval stage
 * backed by the SupportFeatureManager singleton, and a softmax stage that maps ids directly.
 * initRetrievalTool must run before initSoftmaxTool, because softmax activation reads the
 * retrieval flag and the manager's good count, which the manager only has after its init.
 * predictResult runs retrieval and then softmax on the same RecResult, and updateCommitData feeds
 * a committed id back to each active stage. Failures in each stage go to
 * ExceptionHandler.traceException with a stage-specific error code.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.classifier;

import com.shuilan.loglib.CLog;
import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ErrorCodeEnum;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ExceptionHandler;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod.BaseRetrievalMethod;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod.ItemVoteMethod;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod.RetrievalMethodSupported;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod.SingleNearestMethod;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.softmax.BaseSoftmaxMethod;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.softmax.IdDirectMapping;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.softmax.SoftmaxMethodSupported;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature.SupportFeatureManager;
import com.jalririx.freshgoodsdistinguishsdk.bean.StoreIdMapData;

import java.util.Map;

public class Predictor
{
    private BaseRetrievalMethod retrievalTool = null;
    /**
     * Defaults until initRetrievalTool replaces both with config values; both are passed into the
     * retrieval method's static params.
     */
    private int topN = 5;
    private int uploadCount = 20;
    /**
     * Gates retrieval in predictResult, feature updates in updateCommitData and the manager
     * teardown in release; initRetrievalTool sets it true.
     */
    private boolean activateRetrievalTool = true;

    private BaseSoftmaxMethod softmaxTool = null;
    /**
     * Decided by initSoftmaxTool; while false, every softmax call in this class is skipped.
     */
    private boolean activateSoftmaxTool = false;

    /**
     * Maps the config string to an enum constant by exact name, and an unknown name falls back to
     * ITEM_VOTE. A null name makes valueOf throw NullPointerException, which this catch does not
     * handle.
     */
    private RetrievalMethodSupported getRetrievalMethod(String methodName) {
        RetrievalMethodSupported methodSupport;
        try {
            methodSupport = RetrievalMethodSupported.valueOf(methodName);
        } catch (IllegalArgumentException ex) {
            methodSupport = RetrievalMethodSupported.ITEM_VOTE;
            CLog.e(String.format("Unknown retrieval method: %s, use %s instead!", methodName, methodSupport));
        }
        return methodSupport;
    }

    public void initRetrievalTool(int activateType) throws Exception
    {
        this.activateRetrievalTool = true;
        try {
            SupportFeatureManager.setActivateType(activateType);
            SupportFeatureManager.getInstance().init();
        } catch (Exception e) {
            ExceptionHandler.traceException(e,
                    ErrorCodeEnum.PREDICTOR_SUPPORT_INIT_UNEXPECTED_EXCEPTION);
        }

        // Init retrieval method
        String retrievalMethod = ParameterJsonConfig.INSTANCE.getSfController().getRetrievalMethod();
        // topN and uploadCount must be set before the method init below, because
        // initItemVoteMethod and initSingleNearestMethod pass these fields to initStaticParams.
        this.topN = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopLength();
        this.uploadCount = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopNUpload();
        try {
            // Unknown names already fall back to ITEM_VOTE in getRetrievalMethod; the default
            // branch covers enum constants that have no setup here.
            RetrievalMethodSupported methodSupport = this.getRetrievalMethod(retrievalMethod);
            switch (methodSupport) {
                case ITEM_VOTE -> this.initItemVoteMethod();
                case SINGLE_NEAREST -> this.initSingleNearestMethod();
                default -> {
                    CLog.e(String.format("%s method of retrieval is not yet supported. use %s instead.",
                            retrievalMethod, RetrievalMethodSupported.ITEM_VOTE));
                    this.initItemVoteMethod();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.traceException(e,
                    ErrorCodeEnum.PREDICTOR_RETRIEVAL_INIT_UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * initStaticParams is a static call, so these thresholds and counts apply to ItemVoteMethod at
     * class level, not only to the instance just created.
     */
    private void initItemVoteMethod()
    {
        float scoreConfThresh = ParameterJsonConfig.INSTANCE.getSfController().getConfThresh();
        float maxConfShiftThresh = ParameterJsonConfig.INSTANCE.getSfController().getMaxConfShiftThresh();
        int effectiveFeatureCount = ParameterJsonConfig.INSTANCE.getSfController().getEffectiveFeatureCount();

        this.retrievalTool = new ItemVoteMethod();
        ItemVoteMethod.initStaticParams(effectiveFeatureCount, this.uploadCount, this.topN,
                scoreConfThresh, maxConfShiftThresh);
    }

    /**
     * Same setup as the item-vote method plus keepSampleCount, which is passed between topN and
     * the score thresholds.
     */
    private void initSingleNearestMethod()
    {
        float scoreConfThresh = ParameterJsonConfig.INSTANCE.getSfController().getConfThresh();
        float maxConfShiftThresh = ParameterJsonConfig.INSTANCE.getSfController().getMaxConfShiftThresh();
        int effectiveFeatureCount = ParameterJsonConfig.INSTANCE.getSfController().getEffectiveFeatureCount();
        int keepSampleCount = ParameterJsonConfig.INSTANCE.getSfController().getKeepSampleCount();

        this.retrievalTool = new SingleNearestMethod();
        SingleNearestMethod.initStaticParams(effectiveFeatureCount, uploadCount, topN, keepSampleCount,
                scoreConfThresh, maxConfShiftThresh);
    }

    /**
     * Unknown names fall back to ID_DIRECT_MAPPING. As with retrieval, a null name is not caught.
     */
    private SoftmaxMethodSupported getSoftmaxMethod(String methodName)
    {
        SoftmaxMethodSupported methodSupport;
        try {
            methodSupport = SoftmaxMethodSupported.valueOf(methodName);
        } catch (IllegalArgumentException ex) {
            methodSupport = SoftmaxMethodSupported.ID_DIRECT_MAPPING;
            CLog.e(String.format("Unknown softmax method: %s, use %s instead!", methodName, methodSupport));
        }
        return methodSupport;
    }

    /**
     * True when retrieval is off, when the threshold is negative, or when the good count does not
     * exceed the threshold. For example, with a threshold of 50, a good count of 30 activates
     * softmax and a count of 80 does not. A threshold of -1 activates it at any count.
     */
    private boolean isAutoActivateSoftmaxTool() {
        int activateClassifierItemCountThresh =
                ParameterJsonConfig.INSTANCE.getClassifierParam().getActivateClassifierItemCountThresh();
        int goodCount = SupportFeatureManager.getInstance().getGoodCount();

        return !this.activateRetrievalTool || activateClassifierItemCountThresh < 0 || goodCount <= activateClassifierItemCountThresh;
    }

    public void initSoftmaxTool() throws Exception
    {
        this.activateSoftmaxTool = isAutoActivateSoftmaxTool();
        // When not activated, softmaxTool is left as it is and every softmax-gated method in this
        // class becomes a no-op.
        if (!this.activateSoftmaxTool) return;

        String softmaxMethod = ParameterJsonConfig.INSTANCE.getSoftMaxController().getSoftmaxMethod();
        SoftmaxMethodSupported methodSupport = this.getSoftmaxMethod(softmaxMethod);
        try {
            switch (methodSupport) {
                // Only this branch creates softmaxTool.
                case ID_DIRECT_MAPPING -> this.initIdDirectMapping();
                case TRE_ID_ONLY -> {
                }
                default -> {
                    CLog.e(String.format("%s method of softmax is not yet supported. use %s instead.",
                            softmaxMethod, RetrievalMethodSupported.ITEM_VOTE));
                    this.initItemVoteMethod();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.traceException(e,
                    ErrorCodeEnum.PREDICTOR_SOFTMAX_TOOL_INIT_UNEXPECTED_EXCEPTION);
        }
    }

    /**
     * Creates the tool, then sets four class-level params from the softmax controller config, in
     * order: cumulative score threshold, per-item confidence threshold, mapping accuracy threshold
     * and cumulative count.
     */
    private void initIdDirectMapping()
    {
        this.softmaxTool = new IdDirectMapping();
        float softCumulativeScoreThreshold =
                ParameterJsonConfig.INSTANCE.getSoftMaxController().getSoftCumulativeScoreThreshold();
        int softmaxCumulativeCount = ParameterJsonConfig.INSTANCE.getSoftMaxController().getSoftmaxCumulativeCount();

        IdDirectMapping.initStaticParams(softCumulativeScoreThreshold,
                ParameterJsonConfig.INSTANCE.getSoftMaxController().getSoftmaxItemConfThresh(),
                ParameterJsonConfig.INSTANCE.getSoftMaxController().getMappingAccThresh(), softmaxCumulativeCount);
    }

    /**
     * Retrieval writes into recResult first, and softmax then works on the same classifyResult and
     * recResult. Each stage has its own try, so a failure is reported under that stage's own error
     * code.
     */
    public void predictResult(ClassifyResult classifyResult, RecResult recResult) throws Exception
    {
        if (this.activateRetrievalTool) {
            try {
                this.retrievalTool.retrieveData(classifyResult, recResult);
            } catch (Exception e) {
                ExceptionHandler.traceException(e,
                        ErrorCodeEnum.PREDICTOR_RETRIEVAL_TOOL_PREDICT_UNEXPECTED_EXCEPTION);
            }
        }
        if (this.activateSoftmaxTool) {
            try {
                this.softmaxTool.softmaxData(classifyResult, recResult);
            } catch (Exception e) {
                ExceptionHandler.traceException(e,
                        ErrorCodeEnum.PREDICTOR_SOFTMAX_TOOL_PREDICT_UNEXPECTED_EXCEPTION);
            }
        }
    }

    /**
     * For retrieval, the stored feature for treId is updated from recResult before the item info
     * for treId is saved. Softmax then records the same commit.
     */
    public void updateCommitData(RecResult recResult, String treId) throws Exception
    {
        if (this.activateRetrievalTool) {
            try {
                SupportFeatureManager.getInstance().updateFeature(treId, recResult);
                SupportFeatureManager.getInstance().saveItemInfo(treId);
            } catch (Exception e) {
                ExceptionHandler.traceException(e,
                        ErrorCodeEnum.PREDICTOR_SUPPORT_UPDATE_UNEXPECTED_EXCEPTION);
            }
        }
        if (this.activateSoftmaxTool) {
            try {
                this.softmaxTool.updateCommitData(recResult, treId);
            } catch (Exception e) {
                ExceptionHandler.traceException(e,
                        ErrorCodeEnum.PREDICTOR_SOFTMAX_TOOL_UPDATE_UNEXPECTED_EXCEPTION);
            }
        }
    }

    /**
     * Both database hooks do nothing unless softmax was activated by initSoftmaxTool.
     */
    public void initSoftmaxToolByDatabase(Map<String, StoreIdMapData> idMapData)
    {
        if (this.activateSoftmaxTool) {
            this.softmaxTool.initByDatabase(idMapData);
        }
    }

    public void updateSoftmaxToolByDatabase(String id, StoreIdMapData storeIdMapData)
    {
        if (this.activateSoftmaxTool) {
            this.softmaxTool.updateByDatabase(id, storeIdMapData);
        }
    }

    /**
     * Unlike the other manager calls in this class, this one is not gated by
     * activateRetrievalTool.
     */
    public void clearFeatureData() {
        SupportFeatureManager.getInstance().clearAllFeature();
    }

    /**
     * The manager is uninitialized before the retrieval tool is released. Each tool is released
     * and nulled only if it exists.
     */
    public void release()
    {
        if (this.activateRetrievalTool) {
            SupportFeatureManager.getInstance().uninit();
            if (this.retrievalTool != null) {
                this.retrievalTool.release();
                this.retrievalTool = null;
            }
        }

        if (this.activateSoftmaxTool) {
            if (this.softmaxTool != null) {
                this.softmaxTool.release();
                this.softmaxTool = null;
            }
        }
    }
}
