/*
 * Collects one recognition pass's ranked (label, score) lists: a retrieval list, an optional
 * classifier (softmax) list and a final list. Each list has a count of how many leading entries
 * form its top N. While no final list is set, the final list and count fall back to the retrieval
 * ones, so getFinalResult, getFinalCount, getFinalTopNResult and the JSON export agree whichever
 * stage filled the object. The per-item distance map and the nearest-sample list are kept only in
 * debug mode, and getJsonFormat writes the final list and a clamped top-N view into a
 * caller-supplied JSON object.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.retrievalmethod.DistData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecResult {
    private static final String JSON_CONF_KEY = "conf";
    private static final String JSON_LABEL_NAME_KEY = "label_name";
    private static final String JSON_TOP_N_KEY = "TopN";

    //result from base retrieval method
    private int retrievalReturnCount = 0;
    /**
     * Ranked pairs from a retrieval method; retrievalReturnCount says how many leading entries
     * count as its top N.
     */
    private List<Pair<String, Float>> retrievalDataList = null;

    //result from classification
    private int softmaxReturnCount = 0;
    private List<Pair<String, Float>> softmaxDataList = null;

    //final result, compared with conf
    private int finalReturnCount = 0;
    private List<Pair<String, Float>> finalDataList = null;

    /**
     * Stays null unless debug mode was on when setDistDataMap ran, so getAllDistMap may return
     * null.
     */
    private Map<String, DistData> distDataMap = null; //not to sort, random
    private List<Pair<String, Float>> singleNearestKeepData = null; //sorted

    private List<Float> feature = null;

    private String sessionID;

    public RecResult(String sessionID){ this.sessionID = sessionID; }

    public RecResult(String sessionID, List<Float> feature){
        this.sessionID = sessionID;
        this.feature = feature;
    }

    /**
     * Outside debug mode the argument is dropped and any previously stored map is kept.
     */
    public void setDistDataMap(Map<String, DistData> distDataMap) {
        if(ParameterJsonConfig.INSTANCE.getCommonParam().isDebugMod())
            this.distDataMap = distDataMap;
    }

    public void setSingleNearestKeepData(List<Pair<String, Float>> singleNearestKeepData) {
        if(ParameterJsonConfig.INSTANCE.getCommonParam().isDebugMod())
            this.singleNearestKeepData = singleNearestKeepData;
    }

    public List<Pair<String, Float>> getSingleNearestKeepData() { return singleNearestKeepData; }

    //not to sort data, random order
    public Map<String, DistData> getAllDistMap() { return distDataMap; }

    //set and get retrieval result
    public void setRetrievalResult( List<Pair<String, Float>> dataList, int returnCount ) {
        this.retrievalReturnCount = returnCount;
        this.retrievalDataList = dataList;
    }

    public List<Pair<String, Float>> getRetrievalResult() {
        return retrievalDataList;
    }

    /**
     * Returns a view backed by the stored list; the count must not exceed the list size or subList
     * throws, and a zero count or empty list gives an immutable empty list.
     */
    public List<Pair<String, Float>> getRetrievalTopNResult() {
        if(retrievalReturnCount == 0 || retrievalDataList.isEmpty())
            return Collections.emptyList();
        return this.retrievalDataList.subList(0, retrievalReturnCount);
    }

    public int getRetrievalCount(){ return retrievalReturnCount; }

    //set and get softmax result
    public void setSoftmaxResult( List<Pair<String, Float>> dataList, int returnCount ) {
        this.softmaxReturnCount = returnCount;
        this.softmaxDataList = dataList;
    }

    public List<Pair<String, Float>> getSoftmaxResult() {
        return softmaxDataList;
    }

    public List<Pair<String, Float>> getSoftmaxTopNResult() {
        if(softmaxReturnCount == 0 || softmaxDataList.isEmpty())
            return Collections.emptyList();
        return this.softmaxDataList.subList(0, softmaxReturnCount);
    }

    public int getSoftmaxCount(){ return softmaxReturnCount; }

    //set and get final result
    public void setFinalResult( List<Pair<String, Float>> dataList, int returnCount ) {
        this.finalReturnCount = returnCount;
        this.finalDataList = dataList;
    }

    /**
     * Falls back to the retrieval list while no final list is set; returns null if neither was
     * set.
     */
    public List<Pair<String, Float>> getFinalResult() {
        if(finalDataList == null)
            return retrievalDataList;
        return finalDataList;
    }

    /**
     * Unlike the retrieval and softmax versions, clamps the count to the list size: with count 7
     * and 4 entries the whole list comes back, with count 2 only the first 2, and a zero count
     * gives a new empty list.
     */
    public List<Pair<String, Float>> getFinalTopNResult() {
        int count = getFinalCount();
        List<Pair<String, Float>> final4Upload = getFinalResult();

        if(count == 0)
            return new ArrayList<>();
        if(count >= final4Upload.size())
            return final4Upload;
        return final4Upload.subList(0, count);
    }

    /**
     * Shares the same list instance rather than copying, so later changes to one show in the
     * other.
     */
    public void setFinalResultSameAsRetrieval(){
        this.finalDataList = retrievalDataList;
        this.finalReturnCount = retrievalReturnCount;
    }

    public void setFinalResultSameAsSoftmax() {
        this.finalDataList = softmaxDataList;
        this.finalReturnCount = softmaxReturnCount;
    }

    /**
     * Mirrors getFinalResult's fallback so the count always belongs to the list that
     * getFinalResult returns.
     */
    public int getFinalCount(){
        return finalDataList == null ? retrievalReturnCount : finalReturnCount;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setFeature(List<Float> feature) {
        this.feature = feature;
    }

    public List<Float> getFeature() {
        return feature;
    }

    /**
     * Resets only the three ranked lists and their counts; the debug data, feature and session ID
     * are left as they are.
     */
    public void clearData(){
        retrievalReturnCount = 0;
        retrievalDataList = null;

        softmaxReturnCount = 0;
        softmaxDataList = null;

        finalReturnCount = 0;
        finalDataList = null;
    }

    /**
     * Writes nothing when the final list is null or empty. label_name and conf hold every final
     * entry, while TopN is the raw final count, which can exceed their length.
     */
    public void getJsonFormat(JSONObject jsonObject) {
        List<Pair<String, Float>> data = getFinalResult();
        int count = getFinalCount();

        if(data == null || data.isEmpty())
            return;

        JSONArray labels = new JSONArray();
        JSONArray confs = new JSONArray();

        for(int i = 0; i < data.size(); i++) {
            final Pair<String, Float> entry = data.get(i);
            labels.put(entry.first);
            confs.put(entry.second);
        }

        try {
            jsonObject.put( JSON_LABEL_NAME_KEY, labels );
            jsonObject.put( JSON_CONF_KEY, confs );
            jsonObject.put( JSON_TOP_N_KEY, count );

            jsonObject.put( "finalShow", getFinalTopNJsonResult() );
            //hard coded
            jsonObject.put("whetherReRec", false);

            // True only when a softmax list has been set since the last clearData.
            boolean classifierUsed = null != softmaxDataList;
            jsonObject.put( "classifier_used", classifierUsed );
        } catch (JSONException e) {
            CLog.e("getJsonResult failed. " + e);
        }
    }

    private JSONObject getFinalTopNJsonResult() throws JSONException {
        JSONObject finalShow = new JSONObject();

        JSONArray labels = new JSONArray();
        JSONArray confs = new JSONArray();

        final List<Pair<String, Float>> final4Upload = getFinalTopNResult();

        for(Pair<String, Float> dist : final4Upload) {
            labels.put(dist.first);
            confs.put(dist.second);
        }

        finalShow.put(JSON_LABEL_NAME_KEY, labels);
        finalShow.put(JSON_CONF_KEY, confs);
        // The real size of the clamped view, which can be smaller than the outer TopN.
        finalShow.put( JSON_TOP_N_KEY, final4Upload.size() );

        return finalShow;
    }
}
