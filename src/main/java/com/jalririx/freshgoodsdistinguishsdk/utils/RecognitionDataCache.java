/*
 * Keeps the most recent recognition results as JSON strings keyed by session id, in insertion
 * order, capped at maxCacheSize with the oldest evicted first. mergeRecognitionData takes a list
 * of session ids, keeps those still cached, and blends their label_name and conf arrays using step
 * weights normalized to sum to 1. The JSON of the last listed cached id is the base of the output.
 * The result is a three-element list: session id, the merged full JSON, and a simple form made by
 * FreshRecognition. When fewer than two ids are cached, or none carry labels, the latest cached
 * result is returned unmerged.
 */
package com.jalririx.freshgoodsdistinguishsdk.utils;

import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.FreshRecognition;
import com.jalririx.freshgoodsdistinguishsdk.exception.RecognitionDataMergeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionDataCache {

    //缓存大小（放入缓存的次数）
    private int maxCacheSize;
    //缓存的数据，sessionId，result中normal字符串
    private Map< String, String> cacheMap;
    //缓存的sessionId List
    private List< String> cacheSessionIdList;

    public static final String LABEL_NAME = "label_name";

    /**
     * Weights in step order, each divided by their sum; the list is empty if the sum is zero.
     */
    private List< Float> recognitionStepNormalizationWeight;

    public RecognitionDataCache( int maxCacheSize, float[] step ) {
        this( maxCacheSize );
        List<Float> weight = new ArrayList<>();
        for ( float aStep : step ) {
            weight.add( aStep );
        }

        // For example, step {1, 1, 2} becomes [0.25, 0.25, 0.5].
        recognitionStepNormalizationWeight = normalizationWeight( weight );
    }

    private RecognitionDataCache( int maxCacheSize ) {
        this.maxCacheSize = maxCacheSize;
        cacheMap = new HashMap< String, String>();
        cacheSessionIdList = new ArrayList< String>();
    }

    /**
     * @param maxCacheSize 可缓存识别结果的次数
     * @param step         各次识别结果的权重
     */
    public RecognitionDataCache( int maxCacheSize, List< Float> step ) {
        this( maxCacheSize );

        recognitionStepNormalizationWeight = normalizationWeight( step );
    }

    /**
     * 归一化基本采样缓存数据权重
     */
    private List<Float> normalizationWeight(List<Float> weightList ){
        List<Float> result=new ArrayList<>();

        float sum=0;
        for (float aWeight : weightList) {
            sum+=aWeight;
        }

        // A zero sum leaves the list empty; getWeights then pads it with zeros only, so every
        // merged conf comes out 0.
        if ( sum!=0 ){
            for ( float aWeight : weightList ) {
                result.add(aWeight/sum);
            }
        }


        return result;
    }

    /**
     * id:sessionId
     * data:normal字符串
     *
     * @param sessionId
     * @param data
     */
    public void add( String sessionId, String data ) {

        // Evicts the oldest ids first until there is room for one more; for example, with
        // maxCacheSize 3 and 3 cached, the first is dropped before the add.
        while ( cacheSessionIdList.size() >= maxCacheSize ) {
            cacheMap.remove( cacheSessionIdList.get( 0 ) );
            cacheSessionIdList.remove( 0 );
        }

        cacheMap.put( sessionId, data );
        cacheSessionIdList.add( sessionId );
    }

    //合併Cache
    public List< String> mergeRecognitionData(
            List< String> sessionIdList ) throws RecognitionDataMergeException, JSONException{


        //获取缓存中存在的id
        List< String> cacheExistIdList = getExistSessionIdList( sessionIdList );
        List< String> result = new ArrayList<>();

        //cacheExistIdList 过少数据，直接使用最后一条数据
        if ( cacheExistIdList.size() <= 1 ){
            // A single cached id bypasses merging; with none, getNoMergeRecognitionData throws.
            return getNoMergeRecognitionData(cacheExistIdList);
        }

        JSONObject jsonObject;

        // The base is the last cached id in the caller's order, not the most recently added one.
        String bestSessionId = cacheExistIdList.get( cacheExistIdList.size()-1);
        jsonObject = new JSONObject(cacheMap.get( bestSessionId ) );
        //暂时移除，后再New
        jsonObject.remove("conf");
        jsonObject.remove(LABEL_NAME);
        //cacheAll Result json
        jsonObject.put("merge_used_cache",new JSONArray());

        Map<String, Float> labelNameHashMap = new HashMap<>();

        // One weight per cached id, matched by index with cacheExistIdList.
        List<Float> weightList = getWeights(cacheExistIdList.size());

        jsonObject.put("used_weight", new JSONArray( weightList ));

        int topN = 0;

        int checkCount=0;

        //取缓存中数据条数
        for ( int i = 0; i < cacheExistIdList.size(); i++ ) {
            String sessionId = cacheExistIdList.get( i );

            JSONObject cacheJsonObject = new JSONObject( cacheMap.get( sessionId ) );

            // The full JSON of every cached entry is copied into merge_used_cache in order,
            // including entries without labels.
            jsonObject.getJSONArray("merge_used_cache").put( i, cacheJsonObject);

            //放入缓存中有label_name数据
            if (cacheJsonObject.optJSONArray(LABEL_NAME) != null){

                JSONArray cacheLabelNameList = cacheJsonObject.optJSONArray(LABEL_NAME);
                JSONArray cacheConfList = cacheJsonObject.optJSONArray("conf");

                for (int j = 0; j < cacheLabelNameList.length(); j++) {

                    String labelName = cacheLabelNameList.getString( j );

                    // conf is read at the same index as the label, so the conf array must have at
                    // least as many entries as label_name.
                    float conf = (float) cacheConfList.getDouble( j );

                    labelNameHashMap.computeIfAbsent(labelName, s -> 0f);
                    // For example, label A with conf 0.8 at weight 0.25 and conf 0.6 at weight
                    // 0.75 sums to 0.2 + 0.45 = 0.65.
                    labelNameHashMap.put(
                            labelName,
                            //相同labelName 按权重累加conf
                            labelNameHashMap.get( labelName ) + conf * weightList.get( i ) );
                }

                // Only entries with labels add to topN, but the average that follows divides by
                // all cached ids; TopN 3 and 5 across three ids gives round(8/3) = 3.
                topN += cacheJsonObject.optInt( "TopN", 0 );

                checkCount++;
            }
        }

        //所有cacheData 无label_name 直接返回最晚的一条cache数据
        if ( checkCount==0 ){
            return getNoMergeRecognitionData(cacheExistIdList);
        }

        //TopN 的计算
        topN = Math.round( topN*1f / cacheExistIdList.size() );

        //从大到小排序
        List<Map.Entry<String, Float>> sortedNameHashMap = sorted( labelNameHashMap );

        //contains label_name
        JSONArray labelNameList = new JSONArray();
        //conf
        JSONArray newConfList = new JSONArray();

        //取前TopN个labelName
        for (int i = 0; i < topN; i++) {
            // Takes the highest weighted sums first; topN must not exceed the number of distinct
            // labels collected.
            labelNameList.put(sortedNameHashMap.get( i ).getKey());
            newConfList.put( sortedNameHashMap.get( i ).getValue());
        }

        // If topN rounds to 0, the result keeps neither label_name, conf nor a new TopN.
        if (labelNameList.length()>0) {
            //有效label_name 放入缓存中
            jsonObject.put( LABEL_NAME, labelNameList);
            jsonObject.put("conf", newConfList);
            //TopN
            jsonObject.put( "TopN", topN );
        }

        //set first param sessionId
        result.add( bestSessionId );

        //set normal Data recognition result
        result.add( String.valueOf( jsonObject ) );

        //set simple Data recognition result
        result.add( String.valueOf( FreshRecognition.getInstance().convertToSimpleFormat(jsonObject) ) );

        return result;
    }

    /**
     * RecognitionStepWeight size 与 cacheExistIdList size 数量 保持一致性
     * RecognitionStepWeight size > cacheExistIdList size ---> RecognitionStepWeight 的size 截取size( cacheExistIdList ).
     * RecognitionStepWeight size < cacheExistIdList size ---> RecognitionStepWeight 首个数据 补零.
     */
    private List<Float> getWeights(int cacheExistSize){

        // For example, normalized [0.25, 0.25, 0.5] with 2 ids becomes [0.25, 0.25], renormalized
        // to [0.5, 0.5]; with 4 ids it becomes [0, 0.25, 0.25, 0.5], so the earliest id gets zero
        // weight.
        int nowWeightSize=recognitionStepNormalizationWeight.size();

        int dSize = nowWeightSize - cacheExistSize;

        if ( dSize==0 ){
            // Returns the stored list itself; mergeRecognitionData only reads it.
            return recognitionStepNormalizationWeight;
        }else if ( dSize>0 ) {
            //nowWeightSize > cacheExistSize
            List<Float> weight= recognitionStepNormalizationWeight.subList( 0,cacheExistSize );
            // Keeps the first weights of the list and returns a new renormalized list.
            return normalizationWeight( weight );
        }else{
            //nowWeightSize < cacheExistSize

            List<Float> copyWeightList=new ArrayList<Float>(recognitionStepNormalizationWeight);

            for (int i = 0; i < cacheExistSize - nowWeightSize; i++) {
                copyWeightList.add( 0,0f );
            }

            return copyWeightList;
        }
    }


    /**
     * @return 返回缓存区中已经存在的id
     */
    private List< String> getExistSessionIdList( List< String> sessionIdList ) {
        // Keeps the caller's order, and any duplicates in sessionIdList.
        List< String> existSessionIdList = new ArrayList<>();
        for ( String sessionId : sessionIdList ) {
            String normalData = cacheMap.get( sessionId );
            if ( normalData != null ) {
                existSessionIdList.add( sessionId );
            }
        }

        return existSessionIdList;
    }

    /**
     * @param beforeHashMap
     * @return 排序后结果
     */
    private List< Map.Entry< String, Float>> sorted(
            Map< String, Float> beforeHashMap ) {
        //set weight sort
        List< Map.Entry< String, Float>> list = new ArrayList<>( beforeHashMap.entrySet());

        // Sorts ascending by weighted conf, then reverses to descending; ties end up in reverse of
        // the HashMap's iteration order.
        Collections.sort( list, ( o1, o2 ) -> o1.getValue().compareTo( o2.getValue() ) );

        Collections.reverse( list );

        return list;
    }

    private List< String> getNoMergeRecognitionData( List< String> cacheExistIdList ) throws RecognitionDataMergeException, JSONException{

        List< String> recognitionData = new ArrayList<>();
        // Reached when none of the requested ids are still cached.
        if ( cacheExistIdList.isEmpty() ){
            throw new RecognitionDataMergeException("RecognitionDataMergeException, validate sessionIdList is empty");
        }

        //最晚更新数据
        String sessionId = cacheExistIdList.get( cacheExistIdList.size() - 1 );

        // The normal string is returned exactly as stored; only the simple form is built from the
        // parsed JSON.
        JSONObject cacheJsonObject = new JSONObject( cacheMap.get( sessionId ) );

        //set sessionId
        recognitionData.add( sessionId );
        //normal
        recognitionData.add( cacheMap.get( sessionId ) );
        //simple
        String simpleConfResult = FreshRecognition.getInstance().convertToSimpleFormat(cacheJsonObject).toString();
        recognitionData.add( simpleConfResult );

        return recognitionData;
    }
}
