/*
 * Abstract base for association strategies that adjust a recognition result and learn from
 * committed selections. Its life cycle is initFromJsonFile, optimizeResults, updateCommitData,
 * then release. It also carries the same merge helper as RetrievalSoftmaxMerge, which drops
 * duplicate ids.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.associationmatch;

import android.util.Pair;

import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;

import java.util.List;

public abstract class BaseAssociation {
    /**
     * Static, so initParams changes topN and uploadCount for every instance at once; these
     * defaults apply until it is called.
     */
    private static int topN = 5;
    private static int uploadCount = 20;
    /**
     * Per-instance flag, true by default; this class only stores it.
     */
    private boolean encryptFile = true;

    protected BaseAssociation(){
    }

    public static void initParams(int topN_, int uploadCount_){
        topN = topN_;
        uploadCount = uploadCount_;
    }

    public abstract void initFromJsonFile();

    public abstract void optimizeResults(RecResult recResult_new);

    public abstract void updateCommitData(RecResult recResult_new, String img_name);

    public abstract void release();

    public int getTopN(){
        return topN;
    }

    public int getUploadCount(){
        return uploadCount;
    }

    public boolean isEncryptFile(){
        return encryptFile;
    }

    public void setEncryptFile(boolean encryptFile) {
        this.encryptFile = encryptFile;
    }

    /**
     * Appends ids from rec_result that final_result lacks, in order, and stops once final_result
     * reaches topN. For example, [A] with [A,B,C] and topN 2 gives [A,B]. The topN parameter
     * shadows the static field.
     */
    public void mergeTwoResult(List<Pair<String, Float>> final_result, List<Pair<String, Float>> rec_result, int topN){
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

}
