/*
 * Stores and reads base-info entries by key through the AIDBUse database singleton, which is
 * fetched from the given Context on every call. The public methods delegate to private helpers,
 * and an update turns a null value into an empty string before the insert-or-update.
 */
package com.jalririx.freshgoodsdistinguishsdk.data;

import android.content.Context;

import com.jalririx.freshgoodsdistinguishsdk.bean.BaseInfoData;
import com.jalririx.freshgoodsdistinguishsdk.db.AIDBUse;

public enum BaseInfoManager {
    INSTANCE;

    public BaseInfoData queryBaseInfo(Context context, String key) {
        return queryBaseInfoFromDB(context, key);
    }

    public void updateBaseInfo(Context context, String key, String value) {
        updateBaseInfoToLocalDB(context, key, value);
    }

    private BaseInfoData queryBaseInfoFromDB(Context context, String key) {
        AIDBUse wms = AIDBUse.getInstance(context);
        return wms.queryBaseInfo(key);
    }

    private void updateBaseInfoToLocalDB(Context context, String key, String baseInfo) {
        if (baseInfo == null) {
            baseInfo = "";
        }
        AIDBUse wms = AIDBUse.getInstance(context);
        wms.insertOrUpdateBaseInfo(key, baseInfo);
    }
}
