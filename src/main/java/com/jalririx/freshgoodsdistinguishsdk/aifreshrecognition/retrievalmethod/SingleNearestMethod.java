/*
 * Ranks items by their single closest stored sample: every sample distance becomes an (item ID, 1
 * - distance) confidence, and all are sorted together. predictResult keeps only the first, best,
 * entry for each item and stores that list with a top-N count on the RecResult, plus the leading
 * raw entries as debug data.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod;

import android.util.Pair;

import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//check the nearest one of all items
public class SingleNearestMethod extends BaseRetrievalMethod {
    /**
     * Separate from the base effectiveCount; it bounds both the debug keep list and the sorted
     * positions that may count toward the top N.
     */
    private static int sKeepSampleCount = 10;
    private static float sConfThresh = 0.5f;
    private static float sMaxConfShift = 0.1f;

    public static void initStaticParams(int keepSampleCount, int uploadCount, int topN,
                                        int feature_keep_count, float confThresh,
                                        float maxConfShift){
        setParams(keepSampleCount, uploadCount, topN);
        sKeepSampleCount = feature_keep_count;
        sConfThresh = confThresh;
        sMaxConfShift = maxConfShift;
    }

    @Override
    public void retrieveData(ClassifyResult classifyResult, RecResult recResult) {
        final Map<String, DistData> allDistDataMap = calAllDist(classifyResult.getFeature());
        recResult.setDistDataMap(allDistDataMap);

        List<Pair<String, Float>> allConfList = reListMapData(allDistDataMap);

        predictResult(allConfList, recResult);
    }

    /**
     * Unlike the voting method, 1 - distance is not clamped, so a distance above 1 gives a
     * negative confidence; every sample of every item produces one entry.
     */
    private List<Pair<String, Float>> reListMapData(Map<String, DistData> map) {
        //List< [id, conf] >
        List<Pair<String, Float>> allConfList = new ArrayList<>();

        for (Map.Entry<String, DistData> entry : map.entrySet()) {
            String id = entry.getKey();                     //key
            DistData distData = entry.getValue();    //value

            for(Pair<String, Float> dist: distData.getDistDataList()){
                allConfList.add(new Pair<>(id, 1f - dist.second)); //reverse dist
            }
        }

        //sort by confidence
        Collections.sort(allConfList, (a, b) -> -Double.compare(a.second, b.second));
        return allConfList;
    }

    /**
     * An entry counts toward the top N only if the best confidence is above sConfThresh, the entry
     * is strictly within sMaxConfShift of it, and its index in the full list, duplicates included,
     * is at most sKeepSampleCount. Because the list is sorted, the counted entries are always the
     * leading ones.
     */
    private void predictResult(List<Pair<String, Float>> allConfList, RecResult result){
        List<Pair<String, Float>> retrievalResult = new ArrayList<>();

        if(allConfList == null || allConfList.isEmpty()) {
            result.setRetrievalResult(retrievalResult, 0);
            return;
        }

        //get single nearest indicators
        //ids already added to the result
        Map<String, Integer> singleBestDistMap = new HashMap<>();

        int returnCount = 0;
        float bestConf = allConfList.get(0).second;

        // The size check runs before each step, so up to uploadCount + 1 distinct items can be
        // added. Example: (A,0.9),(A,0.88),(B,0.85),(C,0.7) with threshold 0.5 and shift 0.1
        // yields A, B, C with count 2.
        for(int i = 0; singleBestDistMap.size() <= getUploadCount() && i < allConfList.size(); i++) {
            Pair<String, Float> bestID_Dist = allConfList.get(i);
            if(!singleBestDistMap.containsKey(bestID_Dist.first)) {
                singleBestDistMap.put(bestID_Dist.first, 0);
                if( bestConf > sConfThresh &&
                        bestID_Dist.second > bestConf - sMaxConfShift &&
                        i <= sKeepSampleCount)
                    returnCount++;
                retrievalResult.add(bestID_Dist);
            }
        }

        // The keep list is the first sKeepSampleCount raw sorted entries, duplicates included, and
        // RecResult stores it only in debug mode.
        int keepCount = Math.min(sKeepSampleCount, allConfList.size());
        if(keepCount != 0)
            result.setSingleNearestKeepData(allConfList.subList(0, keepCount));
        else
            result.setSingleNearestKeepData(new ArrayList<>());

        returnCount = Math.min(getTopN(), returnCount);
        result.setRetrievalResult(retrievalResult, returnCount);
    }
}
