/*
 * Holds the counters CommitOnlyHistoryData keeps for one related item ID: commits, related
 * sightings, and a freshness value that shields the entry from eviction, with a JSON round-trip
 * under fixed keys.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.associationmatch;

import com.shuilan.loglib.CLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitOnlyHistoryItemData {
    private String mItemID;
    private int mCommitCount = 0;
    private int mRelatedCount = 0;

    /**
     * Starts at 0 for a new entry and at 2 when loaded without the key; isFresh holds while it is
     * not negative.
     */
    private int mFreshness = 0;

    public CommitOnlyHistoryItemData(String name) {
        mItemID = name;
    }

    public CommitOnlyHistoryItemData(JSONObject node) {
        mItemID = node.optString("itemID", "Unknown");
        mCommitCount = node.optInt("commitCount", 0);
        mRelatedCount = node.optInt("relatedCount", 0);
        mFreshness = node.optInt("freshness", 2);
    }

    public JSONObject toJson() {
        JSONObject node = new JSONObject();
        try {
            node.put("itemID", mItemID);
            node.put("commitCount", mCommitCount);
            node.put("relatedCount", mRelatedCount);
            node.put("freshness", mFreshness);
        } catch (JSONException e) {
            CLog.e("PPHistoryItemData write json failed. Exception: " + e);
        }
        return node;
    }


    public String getItemID() {
        return mItemID;
    }

    public void setItemID(String itemID) {
        mItemID = itemID;
    }

    public int getCommitCount() {
        return mCommitCount;
    }

    public int getRelatedCount() {
        return mRelatedCount;
    }

    public int getTotalCount() {
        return mCommitCount + mRelatedCount;
    }

    public boolean isFresh() {
        return mFreshness >= 0;
    }

    /**
     * Each call lowers freshness by one, so a new entry is stale after one update and a loaded
     * default one after three.
     */
    void update(boolean isCommit) {
        if (isCommit) {
            mCommitCount++;
        } else {
            mRelatedCount++;
        }
        mFreshness--;
    }
}
