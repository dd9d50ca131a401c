/*
 * Keeps recent recognition results keyed by session ID in insertion order and drops the oldest
 * once the cap is reached. Lookups scan from oldest to newest. getSessionJSONObject wraps a lookup
 * into a JSON object that carries session_id and, when a result is found, that result's own
 * fields.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.interactive;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储识别结果历史数据的数据结构
 * 内置了一些方法方便其他交互使用
 */
public class RegResultHistory {
    /**
     * Must be at least 1; with 0, the first update calls remove(0) on an empty list and throws.
     */
    private final int mMaxHistoryCount;
    private final List<Pair<String, RecResult>> mHistoryData = new ArrayList<>();

    public RegResultHistory(int maxHistoryCount){
        this.mMaxHistoryCount = maxHistoryCount;
    }

    /**
     * 添加识别结果, 超出最大数量时移除最早的记录
     */
    public void updateHistory(String sessionID, RecResult result) {
        Pair<String, RecResult> history = new Pair<>(sessionID, result);
        // With a cap of 5 and five stored entries, the sixth update removes index 0, the oldest,
        // before appending, so the size stays 5.
        if(mHistoryData.size() >= mMaxHistoryCount){
           mHistoryData.remove(0);
        }
        mHistoryData.add(history);
    }

    /**
     * 根据session ID获取RecResult
     * @param sessionID session ID
     * @return 找不到时返回null
     */
    public RecResult getSessionIDResult(String sessionID){
        RecResult result = null;
        for (Pair<String, RecResult> h : mHistoryData) {
            // Duplicate IDs are all kept and the scan stops at the first match, so the oldest
            // stored result for an ID wins; a null sessionID throws here.
            if (sessionID.equals(h.first)) {
                result = h.second;
                break;
            }
        }
        if(result == null){
            CLog.e(String.format("Did not get %s result in history data", sessionID));
        }
        return result;
    }

    public JSONObject getSessionJSONObject(String sessionID) {
        RecResult levelResult = getSessionIDResult(sessionID);
        JSONObject responseJson = new JSONObject();
        try {
            responseJson.put("session_id", sessionID);
        } catch (JSONException e) {
            CLog.e("get JsonResult failed!" + e.toString());
            responseJson = null;
        }
        // When no result is found the object holds only session_id; otherwise getJsonFormat adds
        // fields to this same object.
        if(levelResult != null){
            levelResult.getJsonFormat(responseJson);
        }
        return responseJson;
    }
}
