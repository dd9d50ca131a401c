/*
 * Combines two ranked candidate lists of (item id, confidence) pairs into a recognition result's
 * final list: one list comes from a softmax classifier and one from retrieval. mergeResult falls
 * back to a single list when the other is missing or its keep count is not positive; otherwise it
 * dispatches on the configured merge method. Merging removes duplicate item ids through
 * mergeTwoResult. It first fills the list up to topN, then extends it with further retrieval
 * entries up to uploadCount, and the size before that extension is handed to setFinalResult.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;

import java.util.ArrayList;
import java.util.List;

public class RetrievalSoftmaxMerge {
    public RetrievalSoftmaxMerge(int retrievalKeepCount, int softmaxKeepCount, String mergeMethod,
                                 int uploadCount, int topN){
        this.retrievalKeepCount = retrievalKeepCount;
        this.softmaxKeepCount = softmaxKeepCount;
        setMergeMethod(mergeMethod);
        this.uploadCount = uploadCount;
        this.topN = topN;
    }

    /**
     * Matching is exact and case-sensitive, so an unknown or null string falls back to
     * SOFTMAX_FIRST with an error log. As a result, mergeMethod is never null after construction.
     */
    private void setMergeMethod(String mergeMethodStr){
        mergeMethod =  MergeMethod.getMethodFromStr(mergeMethodStr);
        if(mergeMethod == null){
            mergeMethod = MergeMethod.SOFTMAX_FIRST;
            CLog.e(String.format("RetrievalSoftmaxMerge only support %s method, but got %s. use %s as default!",
                    MergeMethod.getSupportMethodStr(), mergeMethodStr, mergeMethod.value()));
        }
    }

    private final int retrievalKeepCount;
    private final int softmaxKeepCount;
    private MergeMethod mergeMethod;
    private final int uploadCount;
    private final int topN;

    /**
     * Each constant carries the exact configuration string that selects it.
     */
    enum MergeMethod {
        SOFTMAX_FIRST("SoftmaxFirst"),
        RETRIEVAL_FIRST("retrievalFirst");

        /**
         * Compares the stored string with equals, so a null argument matches nothing and yields
         * null. The scan does not stop early, but the strings are distinct, so at most one
         * constant matches.
         */
        public static MergeMethod getMethodFromStr(String method_str){
            MergeMethod method = null;
            for(MergeMethod method_ : MergeMethod.values()){
                if(method_.value().equals(method_str)){
                    method = method_;
                }
            }

            return method;
        }

        /**
         * Supplies the accepted strings for the fallback log message.
         */
        public static List<String> getSupportMethodStr(){
            List<String> support_str = new ArrayList<>();
            for(MergeMethod method_ : MergeMethod.values()){
                support_str.add(method_.value());
            }

            return support_str;
        }

        private final String method_;
        MergeMethod(String method){
            this.method_ = method;
        }
        public String value(){
            return method_;
        }
    }

    /**
     * Softmax validity is checked first. A null softmax list or a softmaxKeepCount of 0 or less
     * makes the final result the retrieval result, even when retrieval is also null.
     */
    public void mergeResult(RecResult rec_result){
        // Input: retrieval result, softmax result.
        // Output: merges results of rec_result.getFinalResult();
        if (rec_result.getSoftmaxResult() == null || softmaxKeepCount <= 0){
            // if softmax invalid, keep retrieval results
            rec_result.setFinalResultSameAsRetrieval();
            return;
        }

        // Reached only with a usable softmax list. A retrievalKeepCount of 0 or less still lets
        // existing retrieval entries be appended after the softmax ones, up to uploadCount.
        if (rec_result.getRetrievalResult() == null || retrievalKeepCount <= 0){
            // if retrieval invalid, keep softmax results
            rec_result.setFinalResultSameAsSoftmax();
            if(rec_result.getRetrievalResult() != null){
                mergeTwoResult(rec_result.getFinalResult(), rec_result.getRetrievalResult(), uploadCount);
            }
            return;
        }

        switch (mergeMethod){
            case SOFTMAX_FIRST:
                mergeResultSoftmaxFirst(rec_result);
                break;
            case RETRIEVAL_FIRST:
                // final result is left unchanged for this method
                break;
            default:
                mergeResultRetrievalFirst(rec_result);
                break;
        }
    }

    /**
     * Appends, in order, each entry of the second list whose id is not already in final_result,
     * and stops once final_result holds topN or more entries. The size check comes after the add,
     * so a list already at the limit still gains at most one new id. Example: final [A,B], second
     * [B,C,D], topN 3: B is skipped, C is added, and size 3 stops the loop, giving [A,B,C].
     */
    private void mergeTwoResult(List<Pair<String, Float>> final_result, List<Pair<String, Float>> rec_result, int topN){
        for (Pair<String, Float> rec_per : rec_result){
            boolean flag = true;
            for (Pair<String, Float> choose:final_result){
                if (choose.first.equals(rec_per.first)) {
                    flag = false;
                    break;
                }
            }

            if (flag){
                final_result.add(rec_per);
            }

            if (final_result.size() >= topN){
                break;
            }
        }
    }

    /**
     * Clamps both keep counts to the available list sizes. Example: softmax [A,B,C,…] with keep 3,
     * retrieval [C,D,E,…] with keep 2, topN 5. The final list starts as [A,B,C]; C is a duplicate
     * and D is added, giving [A,B,C,D]. That size, 4, becomes the top-N count, and E onward is
     * then appended up to uploadCount.
     */
    private void mergeResultSoftmaxFirst(RecResult rec_result){
        int softmaxCount = Math.min(softmaxKeepCount, rec_result.getSoftmaxCount());
        int retrievalCount = Math.min(retrievalKeepCount, rec_result.getRetrievalCount());
        // keep all softmax first
        List<Pair<String, Float>> final_rec;
        if(softmaxCount == 0){
            final_rec = new ArrayList<>();
        } else {
            final_rec = rec_result.getSoftmaxResult().subList(0, softmaxCount);
        }

        List<Pair<String, Float>> retrieval_rec;
        if (retrievalCount == 0){
            retrieval_rec = new ArrayList<>();
        } else {
            retrieval_rec = rec_result.getRetrievalResult().subList(0, retrievalCount);
        }

        this.mergeTwoResult(final_rec, retrieval_rec, topN);

        // append remaining retrieval results up to uploadCount
        int topN_count = final_rec.size();
        // This pass scans the whole retrieval list, not only the kept prefix, so entries past
        // retrievalKeepCount can appear after the top-N part.
        this.mergeTwoResult(final_rec, rec_result.getRetrievalResult(), uploadCount);
        // topN_count marks where the top-N part ends; every entry after it comes from the upload
        // extension.
        rec_result.setFinalResult(final_rec, topN_count);
    }


    /**
     * Works like the softmax-first merge with the roles swapped. The kept retrieval prefix leads,
     * kept softmax entries fill it up to topN, and then the full retrieval list extends it up to
     * uploadCount. Example: retrieval [D,A,…] keep 2 and softmax [A,B] keep 2 give [D,A,B], with a
     * top-N count of 3.
     */
    private void mergeResultRetrievalFirst(RecResult rec_result){
        int softmaxCount = Math.min(softmaxKeepCount, rec_result.getSoftmaxCount());
        int retrievalCount = Math.min(retrievalKeepCount, rec_result.getRetrievalCount());

        List<Pair<String, Float>> softmax_result;
        if(softmaxCount == 0){
            softmax_result =  new ArrayList<>();
        } else {
            softmax_result = rec_result.getSoftmaxResult().subList(0, softmaxCount);
        }

        // keep all retrieval first
        List<Pair<String, Float>> retrieval_rec;
        if (retrievalCount == 0){
            retrieval_rec = new ArrayList<>();
        } else {
            retrieval_rec = rec_result.getRetrievalResult().subList(0, retrievalCount);
        }


        this.mergeTwoResult(retrieval_rec, softmax_result, topN);

        // append remaining retrieval results up to uploadCount
        int topN_count = retrieval_rec.size();
        this.mergeTwoResult(retrieval_rec, rec_result.getRetrievalResult(), uploadCount);
        rec_result.setFinalResult(retrieval_rec, topN_count);
    }

    /**
     * Holds no resources, so release only logs.
     */
    public void release(){
        CLog.d("RetrievalSoftmaxMerge release.");
    }
}
