/*
 * Thin layer over AIDBUse for the store-item mapping records cached after product selection. Reads
 * return these records either as a list or as a map keyed by store item id. Writes either insert
 * directly or go through addOrUpdateStoreIdMap, which keeps a lock once it is set. The enum holds
 * only constants and no cached data, so every call goes to the database.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import android.content.Context;

import com.jalririx.freshgoodsdistinguishsdk.bean.StoreIdMapData;
import com.jalririx.freshgoodsdistinguishsdk.db.AIDBUse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选品后缓存映射关系
 * 1、每次识别前组装参数与、识别结果中匹配
 */
public enum StoreIdMapDataManager {
    INSTANCE;

    /**
     * Lock status values stored on each StoreIdMapData and compared in addOrUpdateStoreIdMap.
     */
    public static final int UNLOCKED = 0;
    public static final int LOCKED = 1;
    public static final int EXACT_MATCH = 0; // 精准匹配
    public static final int SELECT_MATCH = 1; // 选品匹配

    public Map<String, StoreIdMapData> getStoreIdMapDataList(Context context,
                                                             String storeId,
                                                             String companyId) {
        Map<String, StoreIdMapData> map = new HashMap<>();
        List<StoreIdMapData> list = getStoreIdMapListDataFromDB(context, storeId, companyId);
        // Records that share a store item id collapse into one entry and the last one wins; for
        // example, two rows with id A leave only the second in the map.
        for (StoreIdMapData temp : list){
            map.put(temp.getStoreItemId(), temp);
        }
        return map;
    }

    public List<StoreIdMapData> getStoreIdMapList(Context context,
                                                  String storeId,
                                                  String companyId) {
        return getStoreIdMapListDataFromDB(context, storeId, companyId);
    }

    public void addOrUpdateStoreIdMap(Context context, StoreIdMapData data) {
        // Existing rows are found by passing the incoming record's store item id to the query.
        List<StoreIdMapData> handlerList =
                AIDBUse.
                        getInstance(context).
                        queryStoreIdMapDataByStoreId(data.getStoreItemId());

        if (handlerList.isEmpty()) {
            AIDBUse.getInstance(context).addStoreIdMap(data);
        } else {
            int lockStatus;
            // Only the first matching row is consulted. A LOCKED row stays LOCKED whatever the
            // incoming status, so an update can lock but never unlock: stored 1 with incoming 0
            // still writes 1. The incoming object is changed in place before the update.
            if (handlerList.get(0).getLockStatus() == LOCKED) {
                lockStatus = LOCKED;
            } else {
                lockStatus = data.getLockStatus();
            }

            data.setLockStatus(lockStatus);
            AIDBUse.getInstance(context).updateStoreIdMap(data);
        }
    }

    /**
     * Inserts without the existence check or lock handling of addOrUpdateStoreIdMap.
     */
    public void addStoreIdMap(Context context, StoreIdMapData data) {
        addStoreIdMapToLocalDB(context, data);
    }

    private List<StoreIdMapData> getStoreIdMapListDataFromDB(Context context,
                                                             String storeId,
                                                             String companyId) {
        return AIDBUse.getInstance(context).
                queryAllStoreIdMapData(storeId, companyId);
    }



    private void addStoreIdMapToLocalDB(Context context, StoreIdMapData data) {
        AIDBUse.getInstance(context).
                addStoreIdMap(data);
    }

}
