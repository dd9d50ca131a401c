/*
 * Holds one stored feature vector and the bookkeeping used to rank it: a session ID, a hit count
 * that rises or falls as new features arrive near or far from it, a freshness counter, a cluster
 * index and a vote weight. Distances come from MetricFunc.cosineDist, and votes are derived from
 * those distances. toJSONObject and the JSONObject constructor write and read the same keys. The
 * vote weight is not among them, so a reloaded entry votes with weight 1.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature;

import android.util.Pair;

import com.google.gson.Gson;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.MetricFunc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureData {

    @SuppressWarnings({"MismatchedReadAndWriteOfArray", "FieldCanBeLocal"})
    private static final int FRESHNESS_KEEP_COUNT = 3;
    /**
     * Caps the hit count from above only; updateHitCount can still push it below zero.
     */
    private static final int MAX_HIT_COUNT = 10;
    private static final int MAX_VOTE_VALUE = 10000;

    private List<Float> mFeature;
    private String mSessionID = "Missing";
    private int mHitCount = 0;
    private int mFreshnessCount = 0;
    private int mClusterIndex = 0;

    /**
     * Multiplies every vote from calVote; only refresh(float) changes it from 1.
     */
    private float mFeatureVoteWeight = 1.f;

    public FeatureData() {
        mFeature = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show up in
     * this entry.
     */
    public FeatureData(List<Float> feature) {
        setFeature(feature);
    }

    public FeatureData(List<Float> feature, int hitCount) {
        this(feature);
        setHitCount(hitCount);
    }

    public FeatureData(List<Float> feature, String sessionID) {
        this(feature);
        setSessionID(sessionID);
    }

    public FeatureData(List<Float> feature, int hitCount, String sessionID) {
        this(feature, hitCount);
        setSessionID(sessionID);
    }

    public FeatureData(JSONObject jsonObject) throws JSONException {
        this();
        String featureJsonArrayString = jsonObject.getString("feature");
        Gson gson = new Gson();
        // Gson turns a JSON number array into an ArrayList of Double, which is why each element is
        // read as a double and narrowed to float. Missing optional keys fall back to the same
        // defaults as the fields.
        List<Double> fList = gson.fromJson(featureJsonArrayString, ArrayList.class);
        for (double f : fList) {
            mFeature.add((float) f);
        }
        mHitCount = jsonObject.optInt("hitCount", 0);
        mFreshnessCount = jsonObject.optInt("freshnessCount", 0);
        mSessionID = jsonObject.optString("sessionID", "Missing");
        mClusterIndex = jsonObject.optInt("clusterIndex", 0);
    }

    // ----------------------------------------------------------------
    // Getter, Setter
    // ----------------------------------------------------------------

    public List<Float> getFeature() {
        return mFeature;
    }

    public void setFeature(List<Float> feature) {
        this.mFeature = feature;
    }

    public String getSessionID() {
        return mSessionID;
    }

    public void setSessionID(String sessionID) {
        this.mSessionID = sessionID;
    }

    public int getHitCount() {
        return mHitCount;
    }

    public void setHitCount(int hitCount) {
        this.mHitCount = hitCount;
    }

    /**
     * A query farther than threshold costs one hit, and one at or within it earns one. For
     * example, hit 3 with distance 0.4 and threshold 0.3 gives 2. Each call counts as one
     * freshness step either way.
     */
    public void updateHitCount(List<Float> feat, float threshold) {
        if (calDist(feat).second > threshold) {
            mHitCount -= 1;
        } else {
            mHitCount += 1;
        }
        // Clamps only the top: hit 10 plus a near match gives 11, which is stored as 10.
        mHitCount = Math.min(MAX_HIT_COUNT, mHitCount);
        mFreshnessCount += 1;
    }

    @SuppressWarnings("SameParameterValue")
    public void updateHitCountBasedFreshness(int hitCountValue) {
        // Only entries that have seen at least three updates, or were refreshed, get the bonus.
        if (mFreshnessCount >= FRESHNESS_KEEP_COUNT) {
            mHitCount += hitCountValue;
        }
    }

    public Pair<String, Float> calDist(List<Float> queryFeature) {
        return new Pair<>(mSessionID, MetricFunc.cosineDist(mFeature, queryFeature));
    }

    @SuppressWarnings("SameParameterValue")
    public float calVote(float dist) {
        // The vote is the inverse of the distance, so a distance of 0.5 gives 2. A distance of 0
        // is clamped to 10000 by the min below, and the result is then scaled by the vote weight.
        float voteWeight = 1.f / (dist + Float.MIN_VALUE);
        return mFeatureVoteWeight * Math.min(voteWeight, MAX_VOTE_VALUE);
    }

    public float calVote(List<Float> feat) {
        return calVote(calDist(feat).second);
    }

    public void refresh() {
        // A hit count of -1 ranks the entry below new entries, which start at 0. A freshness count
        // of 4 already meets the threshold of 3 used by updateHitCountBasedFreshness.
        mHitCount = -1;
        mFreshnessCount = FRESHNESS_KEEP_COUNT + 1;
    }

    public void refresh(float refreshFeatureVoteWeight) {
        refresh();
        mFeatureVoteWeight = refreshFeatureVoteWeight;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("feature", mFeature);
        jsonObject.put("hitCount", mHitCount);
        jsonObject.put("freshnessCount", mFreshnessCount);
        jsonObject.put("sessionID", mSessionID);
        jsonObject.put("clusterIndex", mClusterIndex);
        return jsonObject;
    }

    public int getClusterIndex() {
        return mClusterIndex;
    }

    public void setClusterIndex(int mClusterIndex) {
        this.mClusterIndex = mClusterIndex;
    }
}
