/*
 * Ranks stored items against a query feature by inverse-distance voting. Each sample distance
 * becomes a similarity weighted by a vote, each cluster yields a weighted-average confidence, and
 * an item scores as its best cluster. Items are sorted by confidence, and predictResult stores
 * them on the RecResult with a count of how many are close enough to the leader to report.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod;

import android.util.Pair;

import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ItemVoteMethod extends BaseRetrievalMethod {
    /**
     * Caps a single vote, so a zero distance, whose division gives infinity, counts as 10000 and
     * cannot swamp the other samples.
     */
    private static final float MAX_VOTE_VALUE = 10 * 1000;

    /**
     * Static like the base parameters, so initStaticParams affects every instance.
     */
    private static float sConfThresh = 0.5f;
    private static float sMaxConfShift = 0.1f;

    public static void initStaticParams(int keepSampleCount, int uploadCount, int topN,
                                        float confThresh, float maxConfShift){
        setParams(keepSampleCount, uploadCount, topN);
        sConfThresh = confThresh;
        sMaxConfShift = maxConfShift;
    }

    @Override
    public void retrieveData(ClassifyResult classifyResult, RecResult recResult) {

        Map<String, DistData> allDistMap= calAllDist(classifyResult.getFeature());
        recResult.setDistDataMap(allDistMap);

        List<Pair<String, Float>> confList = calItemConfList(allDistMap);
        predictResult(confList, recResult);
    }

    private List<Pair<String, Float>> calItemConfList(Map<String, DistData> allDistDataMap){
        List<Pair<String, Float>> itemConfList = new ArrayList<>();

        for (Map.Entry<String, DistData> entry : allDistDataMap.entrySet()) {
            DistData itemDistData = entry.getValue();
            float itemConf = calEachItemConf(itemDistData);

            itemConfList.add(new Pair<>(entry.getKey(), itemConf));
        }

        //sort by confidence
        Collections.sort(itemConfList, (a, b) -> -Double.compare(a.second, b.second));
        return itemConfList;
    }

    /**
     * Example: a cluster with distances 0.2 and 0.5 gets votes 5 and 2 (sum 7) and similarities
     * 0.8 and 0.5, giving 0.8*5/7 + 0.5*2/7 ≈ 0.714. Clusters with no samples are skipped, and an
     * item whose clusters never score above 0 gets 0.
     */
    private static float calEachItemConf(DistData itemDistData){
        float maxClusterConf = 0f;
        for(List<Pair<String, Float>> clusterDistList : itemDistData.getClusterDistDataList()) {
            float clusterConf = 0f;
            float votesSum = 0f;
            //first: reversed dist, second: votes
            List<Pair<Float, Float>> votesList = new ArrayList<>();

            //store dist and votes
            for(Pair<String, Float> dist: clusterDistList){
                // Clamped at 0 so a distance above 1 adds no negative similarity.
                float tmpDist = Math.max(0f, 1f - dist.second); //reverse dist
                float votes = 1f / (dist.second + Float.MIN_VALUE); //calculate votes
                votes = Math.min(votes, MAX_VOTE_VALUE);
                votesSum += votes;
                votesList.add(new Pair<>(tmpDist, votes));
            }

            //if votesSum is equal to 0
            if(votesSum < Float.MIN_VALUE) continue;

            //votes
            for (Pair<Float, Float> votesPair: votesList) {
                clusterConf += votesPair.first * (votesPair.second / votesSum);
            }

            //keep the best cluster conf
            if(clusterConf > maxClusterConf)
                maxClusterConf = clusterConf;
        }

        return maxClusterConf;
    }

    /**
     * The list is cut to uploadCount first. The count covers the unbroken run of leading items
     * whose confidence is at least sConfThresh and within sMaxConfShift of the best, capped at
     * topN. With 0.9, 0.85, 0.7, threshold 0.5 and shift 0.1, the run stops at 0.7 (below 0.8) and
     * gives 2, so the count never exceeds the list size.
     */
    private void predictResult(List<Pair<String, Float>> allConfList, RecResult result){
        if(allConfList == null || allConfList.isEmpty()) {
            result.setRetrievalResult(new ArrayList<>(), 0);
            return;
        }

        int returnCount = 0;
        //sub list to uploadCount
        if(allConfList.size() > getUploadCount())
            allConfList = allConfList.subList(0, getUploadCount());

        float bestConf = allConfList.get(0).second;
        for(Pair<String, Float> dataPair : allConfList) {
            float data = dataPair.second;
            if(data < sConfThresh) //final-conf thresh
                break;

            if( data < bestConf - sMaxConfShift ) //final-curr thresh
                break;

            returnCount++;
        }

        returnCount = Math.min(getTopN(), returnCount);

        result.setRetrievalResult(allConfList, returnCount);
    }
}
