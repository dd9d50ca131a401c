/*
 * Learns, per predicted item, which other items turn out to be the real item when that prediction
 * misses, and uses this to widen later results. updateCommitData counts misses per (predicted,
 * real) pair; once a pair's count passes sMissedCountThresh and the two items' feature clusters
 * lie within sInterClassDistanceThreshold, the real item joins associationMap and the map is
 * rewritten to the JSON file. optimizeResults appends those related items to the top-N before
 * merging with the final result. Associations loaded by initFromJsonFile are re-verified against
 * current features the first time their key shows up in a top-N.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.associationmatch;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ErrorCodeEnum;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature.SupportFeatureManager;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FileLoader;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.MetricFunc;
import com.jalririx.freshgoodsutil.AESFileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureBasedAssociation extends BaseAssociation {
    private static final String VERSION_STR = "FeatureBasedAssociation";
    private static final String VERSION_KEY = "version";
    private static final String RELATED_MAP_KEY = "relatedMap";

    /**
     * Static, so shared by all instances; initStaticParams replaces these defaults.
     */
    private static int sMissedCountThresh = 5;
    private static float sInterClassDistanceThreshold = 0.2f;
    private static int sUsedFeatureCount = 10;

    /**
     * Predicted item ID to the real item IDs confirmed as related to it; this is the persisted
     * state.
     */
    private final Map<String, List<String>> associationMap = new HashMap<>();
    /**
     * Predicted item ID to real item ID to how many times that pair missed; kept in memory only.
     */
    private final Map<String, Map<String, Integer>> missedMap = new HashMap<>();
    /**
     * Holds only keys loaded from the file: false until that key's list has been re-verified
     * against current features, true after.
     */
    private final Map<String, Boolean> checkAssociationRelatedAfterStartUp = new HashMap<>();
    private final String jsonFilePath;

    public FeatureBasedAssociation() {
        jsonFilePath = FilePathTool.INSTANCE.getPostProcessJsonFilePath();
    }

    public static void initStaticParams(
            int topN,
            int uploadCount,
            int missedCountThresh,
            float interClassDistanceThreshold,
            int usedFeatureCount
    ) {
        BaseAssociation.initParams(topN, uploadCount);
        sMissedCountThresh = missedCountThresh;
        sInterClassDistanceThreshold = interClassDistanceThreshold;
        sUsedFeatureCount = usedFeatureCount;
    }

    /**
     * A missing file, a null from FileLoader, another version string or no relatedMap key leaves
     * the maps empty. Inside relatedMap a value that is not an array is skipped, and a
     * JSONException part-way keeps the entries already loaded.
     */
    @Override
    public void initFromJsonFile() {
        if (!FilePathTool.checkFileExists(jsonFilePath)) {
            return;
        }
        JSONObject rootNode = FileLoader.loadJSONObject(jsonFilePath, isEncryptFile(), FilePathTool.INSTANCE.getAiFileP());
        if (rootNode == null) {
            CLog.e("FeatureBasedAssociation Parse json failed! Ignore init from json file!");
            return;
        }

        try {
            if (!rootNode.has(VERSION_KEY) || !rootNode.getString(VERSION_KEY).equals(VERSION_STR)) {
                CLog.e("FeatureBasedAssociation Got other version json data. Ignore init from json file");
                return;
            }
            if (!rootNode.has(RELATED_MAP_KEY)) {
                CLog.e(String.format("FeatureBasedAssociation did not find key %s! Ignore init from json file!", RELATED_MAP_KEY));
                return;
            }

            JSONObject relatedMapNode = rootNode.getJSONObject(RELATED_MAP_KEY);
            Iterator<String> keys = relatedMapNode.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray itemNodeList = relatedMapNode.optJSONArray(key);
                if (itemNodeList == null) {
                    continue;
                }

                List<String> relatedList = new ArrayList<>();
                for (int i = 0; i < itemNodeList.length(); ++i) {
                    relatedList.add(itemNodeList.getString(i));
                }
                associationMap.put(key, relatedList);
                checkAssociationRelatedAfterStartUp.put(key, false);
            }
        } catch (JSONException e) {
            CLog.e("FeatureBasedAssociation parse json file failed. Ignore init from json file. Exception: " + e);
        }
    }

    /**
     * firstResultDiff is the size of the widened top-N, taken before mergeTwoResult is given the
     * list, and is passed with the merged list to setFinalResult.
     */
    @Override
    public void optimizeResults(RecResult recResult) {
        List<Pair<String, Float>> newResults = appendSimilarResults(recResult);
        int firstResultDiff = newResults.size();
        mergeTwoResult(newResults, recResult.getFinalResult(), getUploadCount());
        recResult.setFinalResult(newResults, firstResultDiff);
    }

    /**
     * Clears learned associations and miss counts in memory only; the file keeps its last written
     * contents.
     */
    @Override
    public void release() {
        associationMap.clear();
        missedMap.clear();
    }

    /**
     * Copies the original top-N first, then each related item the feature manager has, scored with
     * its source result's score, and cuts to getTopN, so originals are never displaced. Example:
     * topN 5, three originals and one item with four supported related IDs give seven entries; the
     * originals and the first two related ones remain.
     */
    private List<Pair<String, Float>> appendSimilarResults(RecResult recResult) {
        List<Pair<String, Float>> originFinalTopNResult = recResult.getFinalTopNResult();
        List<Pair<String, Float>> newFinalResults = new ArrayList<>(originFinalTopNResult);

        for (Pair<String, Float> result : originFinalTopNResult) {
            List<String> similarItemIDList = getItemIDRelatedItemIDList(result.first);
            if (similarItemIDList == null) {
                continue;
            }

            for (String simItem : similarItemIDList) {
                if (SupportFeatureManager.getInstance().hasGood(simItem)) {
                    newFinalResults.add(new Pair<>(simItem, result.second));
                }
            }
        }

        if (newFinalResults.size() > getTopN()) {
            return newFinalResults.subList(0, getTopN());
        }
        return newFinalResults;
    }

    /**
     * First each top-N item with a loaded, unverified list is re-verified once; then, only if the
     * real item is absent from the top-N, every top-N item records a miss against it.
     */
    @Override
    public void updateCommitData(RecResult recResult, String newRealItemID) {
        List<Pair<String, Float>> finalTopNResult = recResult.getFinalTopNResult();
        for (Pair<String, Float> item : finalTopNResult) {
            if (!checkAssociationRelatedAfterStartUp.containsKey(item.first)) {
                continue;
            }

            if (checkAssociationRelatedAfterStartUp.get(item.first)) {
                continue;
            }

            checkConformedRelatedItemID(item.first);
        }

        if (isPredictCorrect(newRealItemID, finalTopNResult)) {
            return;
        }

        for (Pair<String, Float> item : finalTopNResult) {
            appendItemIDAndMissedItemID(item.first, newRealItemID);
        }
    }

    /**
     * Walks backwards so index removal does not skip the next element. A list emptied by pruning
     * drops its key from both maps, so it is not checked again; pruning reaches the file only on
     * the next confirmed association.
     */
    private void checkConformedRelatedItemID(String itemID) {
        if (!associationMap.containsKey(itemID)) {
            return;
        }
        List<String> relatedList = associationMap.get(itemID);

        for (int i = relatedList.size() - 1; i >= 0; --i) {
            if (!isSimilarClass(itemID, relatedList.get(i))) {
                relatedList.remove(i);
            }
        }

        if (relatedList.isEmpty()) {
            associationMap.remove(itemID);
            checkAssociationRelatedAfterStartUp.remove(itemID);
        } else {
            checkAssociationRelatedAfterStartUp.put(itemID, true);
        }
    }

    /**
     * missedTimes is read before the increment, so with a threshold of 5 the feature check first
     * runs on the sixth miss. Every later miss repeats the check until the pair is confirmed,
     * after which itemIDHasRelatedItemID returns early.
     */
    private void appendItemIDAndMissedItemID(String itemID, String newRealItemID) {
        if (itemIDHasRelatedItemID(itemID, newRealItemID)) {
            return;
        }

        if (!missedMap.containsKey(itemID)) {
            missedMap.put(itemID, new HashMap<>());
        }
        Map<String, Integer> missedItems = missedMap.get(itemID);
        if (!missedItems.containsKey(newRealItemID)) {
            missedItems.put(newRealItemID, 0);
        }
        int missedTimes = missedItems.get(newRealItemID);
        missedItems.put(newRealItemID, missedTimes + 1);

        if (missedTimes >= sMissedCountThresh && isSimilarClass(itemID, newRealItemID)) {
            appendConfirmedRelatedItem(itemID, newRealItemID);
        }
    }

    /**
     * Clusters holding fewer than sUsedFeatureCount vectors are ignored, and the smallest distance
     * over all remaining cluster pairs decides. If no pair qualifies the minimum stays
     * Float.MAX_VALUE, so the items count as not similar.
     */
    private boolean isSimilarClass(String result, String realItemID) {
        List<List<List<Float>>> totalResultItemFeature = SupportFeatureManager.getInstance().getItemClusterFeatureList(result, sUsedFeatureCount);
        List<List<List<Float>>> totalRealItemFeature = SupportFeatureManager.getInstance().getItemClusterFeatureList(realItemID, sUsedFeatureCount);

        float minInterDis = Float.MAX_VALUE;
        for (List<List<Float>> features : totalResultItemFeature) {
            if (features.size() < sUsedFeatureCount) {
                continue;
            }

            for (List<List<Float>> features1 : totalRealItemFeature) {
                if (features1.size() < sUsedFeatureCount) {
                    continue;
                }

                float distance = MetricFunc.interClassDist(features, features1);
                if (distance < minInterDis) {
                    minInterDis = distance;
                }
            }
        }
        return minInterDis < sInterClassDistanceThreshold;
    }

    /**
     * Adds the real item once, but rewrites the whole file on every call, even when it was already
     * present.
     */
    private void appendConfirmedRelatedItem(String itemID, String newRealItemID) {
        if (!associationMap.containsKey(itemID)) {
            associationMap.put(itemID, new ArrayList<>());
        }

        List<String> confirmedItems = associationMap.get(itemID);
        boolean hasExit = false;
        for (String realItemID : confirmedItems) {
            if (realItemID.equals(newRealItemID)) {
                hasExit = true;
                break;
            }
        }
        if (!hasExit) {
            confirmedItems.add(newRealItemID);
        }
        updateAssociationMapToJson();
    }

    public boolean hasItemIDInfo(String itemID) {
        return associationMap.containsKey(itemID);
    }

    /**
     * True only when newRealItemID is already confirmed for itemID; this stops miss counting for
     * that pair.
     */
    private boolean itemIDHasRelatedItemID(String itemID, String newRealItemID) {
        if (!associationMap.containsKey(itemID)) {
            return false;
        }

        List<String> confirmedItems = associationMap.get(itemID);
        boolean hasExit = false;
        for (String realItemID: confirmedItems) {
            if (realItemID.equals(newRealItemID)) {
                hasExit = true;
                break;
            }
        }
        return hasExit;
    }

    /**
     * Returns the stored list itself, so a caller's changes would alter associationMap; an unknown
     * ID yields a new empty list.
     */
    private List<String> getItemIDRelatedItemIDList(String itemID) {
        if (!associationMap.containsKey(itemID)) {
            return new ArrayList<>();
        }
        return associationMap.get(itemID);
    }

    /**
     * Writes a full snapshot with the version key initFromJsonFile checks for, replacing the
     * file's contents; when isEncryptFile is set the stream goes through AESFileUtil with the same
     * getAiFileP value used for loading. A JSONException returns before the file is opened.
     */
    private void updateAssociationMapToJson() {
        JSONObject rootNode = new JSONObject();
        try {
            rootNode.put(VERSION_KEY, VERSION_STR);
            JSONObject relatedMapNode = new JSONObject();
            for (Map.Entry<String, List<String>> entry: associationMap.entrySet()) {
                JSONArray itemIDArray = new JSONArray();
                for (String itemID : entry.getValue()) {
                    itemIDArray.put(itemID);
                }
                relatedMapNode.put(entry.getKey(), itemIDArray);
            }
            rootNode.put(RELATED_MAP_KEY, relatedMapNode);
        } catch (JSONException e) {
            ErrorCodeEnum error = ErrorCodeEnum.POST_PROCESS_FEATURE_BASED_JSON_EXCEPTION;
            CLog.e(String.format("ErrorCode: %s. %s: write json failed. Exception: %s",
                    error.getErrorCode(), error.getErrorMessage(), e));
            return;
        }

        try (OutputStreamWriter streamWriter = new OutputStreamWriter(isEncryptFile()? AESFileUtil.encryptOutputStream(new FileOutputStream(jsonFilePath),FilePathTool.INSTANCE.getAiFileP())
                :new FileOutputStream(jsonFilePath), StandardCharsets.UTF_8)) {
            streamWriter.write(rootNode.toString());
            streamWriter.flush();
        } catch (IOException e) {
            ErrorCodeEnum error = ErrorCodeEnum.POST_PROCESS_FEATURE_BASED_IO_EXCEPTION;
            CLog.e(String.format("ErrorCode: %s. %s: write json failed. Exception: %s",
                    error.getErrorCode(), error.getErrorMessage(), e));
            e.printStackTrace();
        }
    }

    /**
     * Exact string match of the real item against any top-N entry.
     */
    private boolean isPredictCorrect(String itemID, List<Pair<String, Float>> finalResults) {
        for (Pair<String, Float> item: finalResults) {
            if (itemID.equals(item.first)) {
                return true;
            }
        }
        return false;
    }

}
