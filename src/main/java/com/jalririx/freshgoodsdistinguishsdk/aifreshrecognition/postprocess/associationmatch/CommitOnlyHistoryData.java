/*
 * Keeps the learning history for one item, mItemID: how often it was predicted, how often that
 * prediction matched, a commit counter, and a table of other item IDs counted alongside its
 * predictions. updateHistory and updateCommit feed the counters, getRelatedResult turns the table
 * into ranked (itemID, ratio) pairs, and toJson and the JSONObject constructor round-trip the
 * whole state under the same keys. The table is capped by the configured history max count,
 * evicting stale low-count entries.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.associationmatch;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitOnlyHistoryData {
    private String mItemID;
    private int mCommitCount = 0;
    private int mPredCount = 0;
    private int mPredCorrectCount = 0;

    /**
     * Keyed by the other item's ID; each entry counts commits (it was the chosen ID) and related
     * sightings (it was only listed).
     */
    private final Map<String, CommitOnlyHistoryItemData> mHistoryItemDataMap = new HashMap<>();

    public CommitOnlyHistoryData(String itemID) {
        this.mItemID = itemID;
    }

    public CommitOnlyHistoryData(JSONObject node) {
        parseJson(node);
    }

    /**
     * Missing keys fall back to defaults; a map entry that is not a JSON object is logged and
     * skipped so the rest still load.
     */
    private void parseJson(JSONObject node) {
        this.mItemID = node.optString("itemID", "Unknown");
        this.mCommitCount = node.optInt("commitCount", 0);
        this.mPredCount = node.optInt("predCount", 0);
        this.mPredCorrectCount = node.optInt("predCorrectCount", 0);

        JSONObject itemDataMapJsonObject = node.optJSONObject("itemDataMap");
        if (itemDataMapJsonObject == null) {
            return;
        }
        Iterator<String> keys = itemDataMapJsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject itemDataObject;
            try {
                itemDataObject = itemDataMapJsonObject.getJSONObject(key);
            } catch (JSONException e) {
                CLog.e(String.format("Parse %s item data json failed, ignore!", key));
                continue;
            }
            mHistoryItemDataMap.put(key, new CommitOnlyHistoryItemData(itemDataObject));
        }
    }

    /**
     * On a JSONException the partly filled node is still returned.
     */
    public JSONObject toJson() {
        JSONObject node = new JSONObject();
        try {
            node.put("itemID", mItemID);
            node.put("commitCount", mCommitCount);
            node.put("predCount", mPredCount);
            node.put("predCorrectCount", mPredCorrectCount);

            JSONObject nodeItemData = new JSONObject();
            for (Map.Entry<String, CommitOnlyHistoryItemData> entry : mHistoryItemDataMap.entrySet()) {
                nodeItemData.put(entry.getKey(), entry.getValue().toJson());
            }
            node.put("itemDataMap", nodeItemData);
        } catch (JSONException e) {
            CLog.e("PPHistoryData write json failed! Exception: " + e);
        }
        return node;
    }

    /**
     * Each tracked ID scores its total count over mPredCount; only scores strictly above
     * relatedMinConf are kept, sorted highest first and cut to topN. Example: 20 predictions past
     * the threshold and an ID seen 6 times give 0.3, which passes a 0.25 cut.
     */
    public List<Pair<String, Float>> getRelatedResult(
            float relatedMinConf,
            int topN,
            int minCommitCount
    ) {
        List<Pair<String, Float>> associationList = new ArrayList<>();
        if (mPredCount == 0) {
            return associationList;
        }

        for (Map.Entry<String, CommitOnlyHistoryItemData> entry: mHistoryItemDataMap.entrySet()) {
            String itemID = entry.getKey();
            float relatedConf = calGeneralizedCorrelations(itemID);
            if (relatedConf > relatedMinConf) {
                associationList.add(new Pair<>(itemID, relatedConf));
            }
        }
        if (associationList.size() <= 1) {
            return associationList;
        }

        Collections.sort(associationList,
                (lhs, rhs) -> - Double.compare(lhs.second, rhs.second));
        return associationList.subList(0, Math.min(associationList.size(), topN));
    }

    public void updateCommit(List<String> inputItemIDList) {
        boolean hasExist = false;
        for (String value: inputItemIDList) {
            if (value.compareTo(mItemID) == 0) {
                hasExist = true;
                break;
            }
        }
        if (!hasExist) {
            mCommitCount++;
        }
    }

    /**
     * Each listed ID other than mItemID is counted in the table, as a commit when it equals itemID
     * and as related otherwise; duplicates count each time. An unlisted itemID is still recorded
     * once as a commit. When itemID is this history's own ID, the correct-prediction and commit
     * counters also rise.
     */
    public void updateHistory(String itemID, List<String> inputItemIDList) {
        boolean hasPredItemID = false;
        for (String value: inputItemIDList) {
            if (value.compareTo(itemID) == 0) {
                hasPredItemID = true;
            }
            if (value.compareTo(mItemID) == 0) {
                continue;
            }
            updateItemData(value, value.compareTo(itemID) == 0);
        }
        if (!hasPredItemID) {
            updateItemData(itemID, true);
        }

        mPredCount++;
        if (itemID.compareTo(mItemID) == 0) {
            mPredCorrectCount++;
            mCommitCount++;
        }
    }

    /**
     * A new ID evicts one entry only when the table already exceeds historyMaxCount, so the table
     * settles at historyMaxCount + 1 entries, or grows when every entry is still fresh.
     */
    private void updateItemData(String itemID, boolean isPositive) {
        if (!mHistoryItemDataMap.containsKey(itemID)) {
            int itemDataSize = mHistoryItemDataMap.size();
            if (itemDataSize > ParameterJsonConfig.INSTANCE.getPostProcessParameter().getHistoryMaxCount()) {
                popHistoryItemData();
            }
            mHistoryItemDataMap.put(itemID, new CommitOnlyHistoryItemData(itemID));
        }
        mHistoryItemDataMap.get(itemID).update(isPositive);
    }

    /**
     * Picks the non-fresh entry with the lowest total count, the first met winning ties in HashMap
     * order. A minCount of zero means nothing picked yet, so a picked entry with a zero count can
     * still be replaced.
     */
    private void popHistoryItemData() {
        String itemIDShouldPop = "";
        int minCount = 0;
        for (Map.Entry<String, CommitOnlyHistoryItemData> entry : mHistoryItemDataMap.entrySet()) {
            int count = entry.getValue().getTotalCount();
            if (entry.getValue().isFresh() || (minCount != 0 && minCount <= count)) {
                continue;
            }
            itemIDShouldPop = entry.getKey();
            minCount = count;
        }

        if (itemIDShouldPop.isEmpty()) {
            CLog.e("No data to delete found! Check Data!");
        } else {
            mHistoryItemDataMap.remove(itemIDShouldPop);
        }
    }

    /**
     * Example: 3 commits, 10 predictions and 6 correct give 3 / 4 = 0.75. Returns zero when
     * commits do not exceed minCommitCount or there were no misses, which also avoids dividing by
     * zero.
     */
    float calRelatedConf(CommitOnlyHistoryItemData itemData, int minCommitCount) {
        int commitCount = itemData.getCommitCount();
        int missCommitCount = mPredCount - mPredCorrectCount;
        if (commitCount <= minCommitCount || missCommitCount <= 0) {
            return 0.0f;
        }

        return (float)commitCount/missCommitCount;
    }

    /**
     * Held at zero until the prediction count exceeds the configured commit-count threshold, so
     * ratios from a few samples do not rank.
     */
    float calGeneralizedCorrelations(String itemID) {
        int itemCount = getItemTotalCount(itemID);
        if (mPredCount > ParameterJsonConfig.INSTANCE.getPostProcessParameter().getCommitCountThresh()) {
            return (float)itemCount / mPredCount;
        }
        return 0.0f;
    }

    public int getItemTotalCount(String itemID) {
        if (mHistoryItemDataMap.containsKey(itemID)) {
            return mHistoryItemDataMap.get(itemID).getTotalCount();
        }
        return 0;
    }

    public int getCommitCount() {
        return mCommitCount;
    }

    public int getPredCount() {
        return mPredCount;
    }

    public int getPredCorrectCount() {
        return mPredCorrectCount;
    }
}
