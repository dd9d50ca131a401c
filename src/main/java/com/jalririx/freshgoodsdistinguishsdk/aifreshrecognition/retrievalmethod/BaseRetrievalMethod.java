/*
 * Holds the tuning values shared by every retrieval method, plus the step they all begin with.
 * calAllDist takes a query feature and, for each stored item from SupportFeatureManager, measures
 * the distance to every kept sample, grouped by cluster into a DistData keyed by item ID.
 * Subclasses implement retrieveData to turn that map into a ranked list on a RecResult.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature.FeatureData;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature.GoodManager;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature.SupportFeatureManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRetrievalMethod {
    /**
     * Static, so setParams changes these for all instances of every subclass at once;
     * effectiveCount is the argument handed to GoodManager.getFeatureList.
     */
    private static int effectiveCount = 10;
    private static int uploadCount = 20;
    private static int topN = 5;

    public static void setParams(int keepSampleCount, int uploadCount, int topN){
        BaseRetrievalMethod.effectiveCount = keepSampleCount;
        BaseRetrievalMethod.uploadCount = uploadCount;
        BaseRetrievalMethod.topN = topN;
    }

    public int getEffectiveCount(){ return effectiveCount; }
    public int getUploadCount() { return uploadCount; }
    public int getTopN() { return topN; }

    public abstract void retrieveData(ClassifyResult classifyResult, RecResult recResult);

    /**
     * Returns an empty map when no item is stored yet. Each inner list from getFeatureList becomes
     * one cluster, and its pairs come from FeatureData.calDist against the query, in sample order.
     */
    protected Map<String, DistData> calAllDist(List<Float> feature){
        Map<String, DistData> allDistMap = new HashMap<>();

        final Map<String, GoodManager> goodManagerHashMap = SupportFeatureManager.getInstance().getGoodManagerHashMap();

        if(goodManagerHashMap.size() == 0) {
            CLog.d("There is no item yet.");
            return allDistMap;
        }

        CLog.d("compareWithFeature starts");

        for(Map.Entry<String, GoodManager> entry : goodManagerHashMap.entrySet()){
            GoodManager goodManager = entry.getValue();
            final DistData distData = new DistData(entry.getKey());

            for(List<FeatureData> featureDataList : goodManager.getFeatureList(effectiveCount)){
                List<Pair<String, Float>> calClusterDataList = new ArrayList<>();
                for(FeatureData subFeature : featureDataList){
                    calClusterDataList.add(subFeature.calDist(feature));
                }
                distData.appendClusterData(calClusterDataList);
            }
            allDistMap.put(entry.getKey(), distData);
        }

        CLog.d("compareWithFeature Done");
        return allDistMap;
    }

    /**
     * Here it only logs the concrete class name.
     */
    public void release(){
        CLog.d(this.getClass().getName() + " release.");
    }
}
