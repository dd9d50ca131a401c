/*
 * Loads per-item settings from an encrypted label file into a map keyed by item ID, shared through
 * one lazily created instance. init first checks that the file exists, then parses its "ItemInfo"
 * object. Each entry becomes a GoodInfo holding an optional "FeatureUpdateMod" string. getGoodInfo
 * always returns an object: an unknown item ID gets a default with an empty mode, which is then
 * cached in the map.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FileLoader;
import com.jalririx.freshgoodsdistinguishsdk.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelManager {

    private final Map<String, GoodInfo> mGoodInfoDict = new HashMap<>();

    private static final boolean ENCRYPTION_MOD = true;

    private static LabelManager mLabelManager = null;

    /**
     * The instance is created on first call and reused afterwards; this call does not load
     * anything, and init must be called to fill the map.
     */
    public static LabelManager getInstance() {
        if (mLabelManager == null) {
            mLabelManager = new LabelManager();
        }
        return mLabelManager;
    }

    private LabelManager() {
    }

    /**
     * Returns false when the file is missing or cannot be parsed into JSON; parse errors inside
     * individual items still return true.
     */
    public boolean init() {
        if (!checkLegal()) {
            return false;
        }
        return parseJson();
    }

    static class GoodInfo {

        /**
         * Stays empty when the item's JSON has no "FeatureUpdateMod" key or reading it fails.
         */
        private String mUpdateMod = "";

        private String mItemID;

        private GoodInfo() {}

        public GoodInfo(String itemId) {
            this.mItemID = itemId;
        }

        public GoodInfo(String itemId, JSONObject goodInfoJsonObject) {
            this(itemId);
            try {
                if (goodInfoJsonObject.has("FeatureUpdateMod")) {
                    this.mUpdateMod = goodInfoJsonObject.getString("FeatureUpdateMod");
                }
            } catch (JSONException e) {
                CLog.e(String.format("Parse %s failed. %s", this.mItemID, e.toString()));
            }
        }

        public String getUpdateMod() {
            return this.mUpdateMod;
        }
    }

    private void initEachGoodInfo(JSONObject jsonObject) {
        if (!jsonObject.has("ItemInfo")) {
            return;
        }
        try {
            JSONObject allGoodsInfoJsonObject = jsonObject.getJSONObject("ItemInfo");
            // Each key of "ItemInfo" is an item ID and its value the item's settings. Calling init
            // again overwrites entries with the same ID. A JSONException ends the loop, keeping
            // the items added before it.
            for (Iterator<String> it = allGoodsInfoJsonObject.keys(); it.hasNext(); ) {
                String currItemID = it.next();
                GoodInfo currItemInfo = new GoodInfo(currItemID, allGoodsInfoJsonObject.getJSONObject(currItemID));
                mGoodInfoDict.put(currItemID, currItemInfo);
            }
            CLog.d(String.format("Got setting item id count: %s, item id: %s", mGoodInfoDict.size(), mGoodInfoDict.keySet().toString()));
        } catch (JSONException e) {
            CLog.e("initEachGoodInfo:" + e.toString());
        }
    }

    private boolean checkLegal() {
        String filepath = FilePathTool.INSTANCE.getLabelManagerFilePath();
        boolean flag = FilePathTool.checkFileExists(filepath);
        if (!flag) {
            CLog.i(String.format("%s does not exists!", filepath));
        } else {
            CLog.d("Label Manager file MD5: " + Util.INSTANCE.getFileMD5(new File(filepath)));
        }
        return flag;
    }

    private boolean parseJson() {
        // ENCRYPTION_MOD is always true, so the file is always decrypted with the key from
        // FilePathTool.
        JSONObject jsonObject = FileLoader.loadJSONObject(FilePathTool.INSTANCE.getLabelManagerFilePath(), ENCRYPTION_MOD, FilePathTool.INSTANCE.getAiFileP());
        if (jsonObject == null) {
            CLog.e("Load Json Failed! Got null JSONObject!");
            return false;
        }
        initEachGoodInfo(jsonObject);
        return true;
    }

    public GoodInfo getGoodInfo(String itemID) {
        GoodInfo goodInfo;
        // An ID not found in the map gets a default GoodInfo, which is stored so later calls
        // return the same object.
        if (mGoodInfoDict.containsKey(itemID)) {
            goodInfo = mGoodInfoDict.get(itemID);
        } else {
            goodInfo = new GoodInfo(itemID);
            mGoodInfoDict.put(itemID, goodInfo);
        }
        return goodInfo;
    }
}
