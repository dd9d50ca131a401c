/*
 * Maps classifier class indices to store item IDs. A class index becomes a label through the base
 * class. itemMappingData then supplies, for each store item, selection counts that give a
 * confidence for that label. softmaxData walks the top softmax entries in order and adds the store
 * IDs each one maps to, until a threshold or the size limit stops it, and writes the list into the
 * RecResult. The mapping comes from a colon-separated file read in init, or from the map passed to
 * initByDatabase, and release empties it.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.softmax;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.bean.StoreIdMapData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdDirectMapping extends BaseSoftmaxMethod {
    /**
     * The loop stops after the entry that brings the running sum of probabilities to this value.
     */
    private static float sSoftCumulativeScoreThreshold = 0.8f;
    /**
     * Minimum softmax probability an entry needs to contribute store IDs; the first entry below it
     * ends the loop.
     */
    private static float sSoftmaxItemConfThresh = 0.8f;
    /**
     * A store item is kept for a label only when its selection ratio is strictly greater than
     * this.
     */
    private static float sItemMappingAccThresh = 0.8f;
    /**
     * Maximum number of top entries examined; it indexes the lists fetched with getTopN(), so it
     * must not exceed their length.
     */
    private static int sSoftmaxCumulativeCount = 1;
    /**
     * Store item ID to mapping data; getStoreIDListByTreID reads only this table.
     */
    private Map<String, StoreIdMapData> itemMappingData;
    private Map<String, String> storeToTreIDMap;
    /**
     * Label to store IDs, each store ID listed once per label.
     */
    private Map<String, List<String>> treToStoreIDMap;

    public static void initStaticParams(float softCumulativeScoreThreshold,
                                        float softmaxItemConfThresh,
                                        float itemMappingAccThresh,
                                        int softmaxCumulativeCount) {
        sSoftCumulativeScoreThreshold = softCumulativeScoreThreshold;
        sSoftmaxItemConfThresh = softmaxItemConfThresh;
        sItemMappingAccThresh = itemMappingAccThresh;
        sSoftmaxCumulativeCount = softmaxCumulativeCount;
    }

    public IdDirectMapping() {
        init();
    }

    @Override
    public void init() {
        // Fresh maps are made on each call, so calling init again drops any table supplied by
        // initByDatabase.
        this.itemMappingData = new HashMap<>();
        this.storeToTreIDMap = new HashMap<>();
        this.treToStoreIDMap = new HashMap<>();
        if (FilePathTool.checkFileExists(FilePathTool.INSTANCE.getItemIdMappingTreFilePath())) {
            loadMapData();
        }
    }

    @Override
    public void softmaxData(ClassifyResult classifyResult, RecResult serviceResult) {
        List<Pair<String, Float>> results = new ArrayList<>();
        // Element i of both lists is read as the same class.
        List<Float> possibilityList = classifyResult.getSoftMaxPossibilityList(getTopN());
        List<Integer> indexList = classifyResult.getSerialNumberList(getTopN());
        float sumScore = 0.0f;
        // Example with thresholds 0.8, count 1 and topN 5: a top probability of 0.9 whose label
        // maps to 2 store IDs passes both checks (0 + 2 < 5), adds both, and stops because the sum
        // 0.9 reaches 0.8. A top probability of 0.6 stops at once with an empty result.
        for (int i = 0; i < sSoftmaxCumulativeCount; i++) {
            List<Pair<String, Float>> mapDatas = getIndexMapItem(indexList.get(i));
            float score = possibilityList.get(i);
            sumScore += score;

            // These checks run before the current entry is added. An entry below the item
            // threshold, or whose store IDs would bring the total to topN, is left out and the
            // loop stops. An entry that brings the running sum to the threshold is added last.
            if (score < sSoftmaxItemConfThresh
                    || results.size() + mapDatas.size() >= getTopN()) {
                break;
            }
            for (Pair<String, Float> data : mapDatas) {
                // Each store ID carries the softmax probability, not its mapping confidence; the
                // order sorted by confidence is kept.
                results.add(new Pair<>(data.first, score));
            }
            if (sumScore >= sSoftCumulativeScoreThreshold) {
                break;
            }
        }
        if (results.size() > getTopN()) {
            results = results.subList(0, getTopN());
        }
        serviceResult.setSoftmaxResult(results, results.size());
    }

    private List<Pair<String, Float>> getIndexMapItem(int index) {
        String treID = getLabelNameByIndex(index);
        // An out-of-range index gives an empty label and so no store IDs.
        if (treID.isEmpty()) {
            return new ArrayList<>();
        }
        return getStoreIDListByTreID(treID);
    }

    @Override
    public void updateCommitData(RecResult serviceResult, String realId) {
        // Committed results only get logged here; the mapping tables stay unchanged.
        CLog.d("IdDirectMapping updateCommitData.");
    }

    @Override
    public void release() {
        // Clears in place; after initByDatabase this also empties the map the caller passed in.
        itemMappingData.clear();
        storeToTreIDMap.clear();
        treToStoreIDMap.clear();
    }

    private void loadMapData() {
        // Replaces the empty map made in init; a file that fails to parse gives an empty map.
        storeToTreIDMap = loadMapData(FilePathTool.INSTANCE.getItemIdMappingTreFilePath());
        for (Map.Entry<String, String> data : storeToTreIDMap.entrySet()) {
            updateMatchRemap(data.getKey(), data.getValue());
        }
        for (Map.Entry<String, String> data : storeToTreIDMap.entrySet()) {
            StoreIdMapData value = new StoreIdMapData(data.getKey(), data.getValue());
            itemMappingData.put(data.getKey(), value);
        }
    }

    @Override
    public void initByDatabase(Map<String, StoreIdMapData> data) {
        // Keeps the caller's map itself, so later updates land in it; the two ID maps are not
        // cleared first and keep their earlier entries.
        itemMappingData = data;
        for (Map.Entry<String, StoreIdMapData> temp : itemMappingData.entrySet()) {
            updateItemIDAndTreID(temp.getKey(), temp.getValue());
        }
    }

    @Override
    public void updateByDatabase(String itemID, StoreIdMapData data) {
        // treToStoreIDMap only gains entries, so a store ID whose label changes also stays listed
        // under its old label.
        itemMappingData.put(itemID, data);
        updateItemIDAndTreID(itemID, data);
    }

    private static String getTreID(StoreIdMapData idMapData) {
        String treID = idMapData.getTreItemId();
        if (treID == null || treID.isEmpty()) {
            return "";
        }
        return treID;
    }

    /**
     * Returns how often this label was picked for the item, out of all picks, taking the first of
     * five slots that matches. Example: 10 picks and a matching slot with 9 gives 0.9, kept at
     * threshold 0.8; with 8 it gives 0.8, which is dropped. No picks or no matching slot gives -1.
     */
    private static float getTreIDConf(String treID, StoreIdMapData idMapData) {
        int selectCount = idMapData.getClassifySelectCount();
        if (selectCount == 0) {
            return -1;
        }
        if (checkItem(idMapData.getTreItemId1(), treID)) {
            return getOneConf(selectCount, idMapData.getTreIdSelectCount1());
        } else if (checkItem(idMapData.getTreItemId2(), treID)) {
            return getOneConf(selectCount, idMapData.getTreIdSelectCount2());
        } else if (checkItem(idMapData.getTreItemId3(), treID)) {
            return getOneConf(selectCount, idMapData.getTreIdSelectCount3());
        } else if (checkItem(idMapData.getTreItemId4(), treID)) {
            return getOneConf(selectCount, idMapData.getTreIdSelectCount4());
        } else if (checkItem(idMapData.getTreItemId5(), treID)) {
            return getOneConf(selectCount, idMapData.getTreIdSelectCount5());
        }
        return -1;
    }

    private static boolean checkItem(String item, String treID) {
        return item != null && item.equals(treID);
    }

    private void updateItemIDAndTreID(String id, StoreIdMapData idMapData) {
        String treID = getTreID(idMapData);
        // Items without a label stay in itemMappingData but get no entries in the ID maps.
        if (!treID.isEmpty()) {
            storeToTreIDMap.put(id, treID);
            updateMatchRemap(id, treID);
        }
    }

    private void updateMatchRemap(String id, String treID) {
        if (!treToStoreIDMap.containsKey(treID)) {
            treToStoreIDMap.put(treID, new ArrayList<>());
        }
        // A linear contains check stops a store ID from being listed twice.
        if (!treToStoreIDMap.get(treID).contains(id)) {
            treToStoreIDMap.get(treID).add(id);
        }
    }

    /**
     * Each line must be "storeID:labelID"; fields after the second colon are ignored, and for a
     * repeated store ID the last line wins. A line without a colon, such as an empty one, throws
     * inside the try, so the whole file yields an empty map.
     */
    public Map<String, String> loadMapData(String filePath) {
        File storageFile = new File(filePath);
        Map<String, String> map = new HashMap<>();
        BufferedReader br = null;

        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(storageFile), StandardCharsets.UTF_8)) {
            br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                String[] temp = line.split(":");
                map.put(temp[0], temp[1]);
            }
        } catch (Exception e) {
            // Drops lines parsed before the failure so that a partial table is never returned.
            map.clear();
            CLog.e("Parse map file failed!");
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                CLog.e("map file closed Exception: " + e);
            }
        }
        return map;
    }

    /**
     * Reports on storeToTreIDMap only, not on itemMappingData.
     */
    public boolean isEmpty() {
        return storeToTreIDMap.isEmpty();
    }

    public List<Pair<String, Float>> getStoreIDListByTreID(String treID) {
        List<Pair<String, Float>> storeIDList = new ArrayList<>();
        // Scans every store item on each call and sorts the kept ones by confidence, highest
        // first.
        for (Map.Entry<String, StoreIdMapData> data : itemMappingData.entrySet()) {
            float score = getTreIDConf(treID, data.getValue());
            if (score > sItemMappingAccThresh) {
                storeIDList.add(new Pair<>(data.getKey(), score));
            }
        }
        if (!storeIDList.isEmpty()) {
            Collections.sort(storeIDList, (o1, o2) -> -Float.compare(o1.second, o2.second));
        }
        return storeIDList;
    }

    private static float getOneConf(int total, int sumCont) {
        if (total == 0) {
            return 0;
        } else {
            // The cast makes the division fractional: 9 of 10 gives 0.9, not 0.
            return (float) (sumCont) / total;
        }
    }
}
