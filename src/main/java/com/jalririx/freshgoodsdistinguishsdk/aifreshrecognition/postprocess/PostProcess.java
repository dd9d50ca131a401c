/*
 * Runs the post-processing stage on a recognition result. It first merges the softmax and
 * retrieval candidate lists, then, when association is enabled in the configuration, lets an
 * association tool adjust the merged result and record committed selections. init must run before
 * optimizeResults or updateCommitData; until then both fields are null and those calls do nothing.
 * The merge counts are read from the ParameterJsonConfig singleton when init runs and are passed
 * into the merge object at that point.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ErrorCodeEnum;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ExceptionHandler;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.associationmatch.BaseAssociation;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.associationmatch.FeatureBasedAssociation;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;

public class PostProcess {
    /**
     * Null until init. A null field turns the matching step into a no-op, and both release and a
     * failed association setup rely on that.
     */
    private RetrievalSoftmaxMerge retrievalSoftmaxMerge = null;
    private BaseAssociation associationTool = null;

    public void init(){
        initRetrievalSoftmaxMerge();
        // The merge step is always built, but the association step is built only when the
        // post-process parameters enable it, so associationTool stays null otherwise.
        if(ParameterJsonConfig.INSTANCE.getPostProcessParameter().isActivateAssociation()){
            initAssociationMatch();
        }
    }

    private void initRetrievalSoftmaxMerge(){
        int retrievalKeepCount = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getRetrievalKeepCount();
        int softmaxKeepCount = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getSoftmaxKeepCount();
        String retrievalSoftmaxMergeMethod = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getRetrievalSoftmaxMergeMethod();
        int uploadCount = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopNUpload();
        int topN = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopLength();
        retrievalSoftmaxMerge = new RetrievalSoftmaxMerge(retrievalKeepCount, softmaxKeepCount, retrievalSoftmaxMergeMethod, uploadCount, topN);
    }

    private void initAssociationMatch(){
        try {
            int topN = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopLength();
            int uploadCount = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopNUpload();
            int missedCountThresh = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getMissedCountThresh();
            int interClassDistanceThreshold = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getInterClassDistanceThreshold();
            // Static parameters are set before the instance is created and before initFromJsonFile
            // loads saved data.
            FeatureBasedAssociation.initStaticParams(topN, uploadCount, missedCountThresh, interClassDistanceThreshold, 10);
            associationTool = new FeatureBasedAssociation();
            associationTool.initFromJsonFile();
        }catch (Exception e){
            // Any exception during setup is mapped to an error code and logged. associationTool is
            // then reset to null, so later calls skip association instead of using a
            // half-initialized tool.
            int errorCodeEnum =  ExceptionHandler.handleException(e, ErrorCodeEnum.POST_PROCESS_FEATURE_BASED_UNEXPECTED_EXCEPTION);
            CLog.e(String.format("ErrorCode: %s. Got an exception when PostProcess.initAssociationMatch. Exception: %s", errorCodeEnum, e));
            associationTool = null;
        }
    }


    public void optimizeResults(RecResult rec_result){
        // Merges softmax and retrieval results into the final result of rec_result,
        // then applies association optimization when it is enabled.
        if(retrievalSoftmaxMerge != null){
            // Merging comes first because the association step works on the merged final result.
            retrievalSoftmaxMerge.mergeResult(rec_result);
        }

        if(associationTool !=  null){
            associationTool.optimizeResults(rec_result);
        }
    }

    /**
     * Passes the committed image name and its result to the association tool. With association
     * disabled or failed, this silently does nothing.
     */
    public void updateCommitData(String img_name, RecResult rec_result){
        if(associationTool != null){
            associationTool.updateCommitData(rec_result, img_name);
        }
    }

    /**
     * Releases each stage and nulls it, so a second release is harmless. After release,
     * optimizeResults does nothing until init runs again.
     */
    public void release(){
        if(retrievalSoftmaxMerge != null){
            retrievalSoftmaxMerge.release();
            retrievalSoftmaxMerge = null;
        }

        if(associationTool != null){
            associationTool.release();
            associationTool = null;
        }
    }

}
