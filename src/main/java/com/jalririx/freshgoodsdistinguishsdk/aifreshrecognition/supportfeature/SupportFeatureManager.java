/*
 * Keeps one shared registry that maps item ids to GoodManager objects. init builds it from the
 * ".json" feature files and excludes items off the shelf too long; updateFeature, popGood,
 * delGoodFile and clearAllFeature later change it. A JSON record of each item's last update time
 * is read from disk or rebuilt, then refreshed by saveItemInfo. A "LastTime" value from
 * configuration or a key=value file is the reference for the off-shelf check. init must run before
 * other instance methods, since the map is only created there, and a non-zero static activate type
 * caps how many items are loaded or added.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature;

import android.text.TextUtils;

import com.shuilan.loglib.CLog;
import com.mideto.scale.cluster.Cluster;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FreshRecognitionUtils;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsdistinguishsdk.utils.Util;
import com.jalririx.freshgoodsutil.AESFileUtil;
import com.jalririx.freshgoodsutil.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SupportFeatureManager {
    /**
     * Shared by every caller; 0 leaves the item count unlimited, while any other value enforces
     * the trial item cap in init and updateFeature.
     */
    private static int activateType = 0;
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    private static final String FEATURE_FORMAT = ".json";
    private static final boolean ENCRYPT = true;
    /**
     * Item id to its feature manager; it is null until init runs, so instance methods that use it
     * throw NullPointerException if called earlier.
     */
    private Map<String, GoodManager> goodManagerHashMap;
    private String dataFolderPath;

    /**
     * Item id mapped to an object holding LAST_UPDATE_TIME; loaded or rebuilt in init and written
     * to the local item file by saveLocalItemInfo.
     */
    private JSONObject mLocalItemInfo;

    //单例模式
    private SupportFeatureManager() {
    }
    /**
     * Takes effect on the next init or updateFeature call, because both read the static value when
     * they run.
     */
    public static void setActivateType(int activateType) {
        SupportFeatureManager.activateType = activateType;
    }

    public static SupportFeatureManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    /**
     * The enum constant is created once by the JVM on first use, so getInstance returns the same
     * manager on every thread without explicit locking.
     */
    private enum Singleton {
        INSTANCE;

        private final SupportFeatureManager instance;

        Singleton() {
            instance = new SupportFeatureManager();
        }

        public SupportFeatureManager getInstance() {
            return instance;
        }
    }

    public void init() {
        dataFolderPath = FilePathTool.INSTANCE.getSupportFeatureFolderPath();
        int maxFeatureCount = ParameterJsonConfig.INSTANCE.getSfController().getMaxFeatureCount();
        int clusterInterval = ParameterJsonConfig.INSTANCE.getClassifierParam().getClusterInterval();
        
        boolean autoCluster = ParameterJsonConfig.INSTANCE.getClassifierParam().isAutoCluster();
        goodManagerHashMap = new HashMap<>();
        // Cluster and GoodManager's static settings are set up before any GoodManager is created
        // in the loop below.
        Cluster.ins().init(ParameterJsonConfig.INSTANCE.getClassifierParam().getFeatureLength());
        GoodManager.initStatic(maxFeatureCount, autoCluster, clusterInterval);

        FileUtil.createDirectory(dataFolderPath);

        File supportFeatureFolder = new File(dataFolderPath);
        int deactivateItemCount = 0;
        int loadFailedItemCount = 0;
        int activateItemCount = 0;

        // localTimeStr is the stored reference time, not the clock; each item's last update is
        // measured against it, while nowTimeStr only seeds records that are missing.
        String localTimeStr = getLocalTime();
        String nowTimeStr = FreshRecognitionUtils.getNowTime();

        // 获取本地的商品时间
        mLocalItemInfo = getLocalItemInfoByFeature(nowTimeStr);

        File[] files = supportFeatureFolder.listFiles(p -> p.isFile() && p.getName().endsWith(FEATURE_FORMAT));
        for (File file : files) {
            String itemId = getItemIdByFile(file);
            // Process the feature before loading to determine whether the item is on the shelves
            // 如果本地不存在，自动添加入本地对应的商品特征信息json内
            setDefaultItemInfoIfNotExist(itemId, nowTimeStr);
            // An item with no record has just received nowTimeStr as its last update time, so it
            // is judged by the gap between now and the stored reference time; when localTimeStr is
            // empty, checkActivate keeps every item active.
            if (itemId == null || isItemDeactivate(itemId, localTimeStr)) {
                deactivateItemCount++;
                continue;
            }
            GoodManager goodManager = new GoodManager(true);
            if (goodManager.loadFromFile(file.getAbsolutePath())) {
                // The count includes the item just loaded: with a limit of 5, the sixth successful
                // load makes it 6, breaks before put, and leaves 5 items; later files are not
                // examined.
                activateItemCount++;
                // Stop loading items beyond the trial version limit
                if (activateType != 0 && activateItemCount > ParameterJsonConfig.INSTANCE.getCommonParam().getTrialModMaxGoodCount()) {
                    CLog.i(String.format("Now it's a trial version and only supports %s items", ParameterJsonConfig.INSTANCE.getCommonParam().getTrialModMaxGoodCount()));
                    break;
                }
                // Keyed by the id read from the file's contents, which the off-shelf check above
                // did not use; that check used the file-name id.
                goodManagerHashMap.put(goodManager.getItemId(), goodManager);
            } else {
                loadFailedItemCount++;
            }
        }

        // Runs after loading because it compares the final map size with the configured threshold.
        deactivateClassifierMod();
        CLog.i(String.format("Load item count: %s", goodManagerHashMap.size()));
        CLog.i(String.format("Load failed count: %s", loadFailedItemCount));
        CLog.d(String.format("deactivate item count: %s", deactivateItemCount));
    }

    /**
     * 根据配置文件中设置的阈值，判断是否关闭分类功能。
     * 1. 当配置文件中的阈值小于零时，则不关闭
     * 2. 当配置文件中的阈值大于等于零时，则去判断当前商品数量是否大于此阈值，如果大于则关闭，反之则不关闭
     */
    private void deactivateClassifierMod() {
        int activateClassifierItemCountThresh =
                ParameterJsonConfig.INSTANCE.getClassifierParam().getActivateClassifierItemCountThresh();
        if (isDeactivateClassifierMod(activateClassifierItemCountThresh)) {
            ParameterJsonConfig.INSTANCE.deactivateClassifierMod();
            CLog.d("Close classification mode!");
        }
    }

    /**
     * 判断是否关闭商品分类功能
     *
     * @param classifierActivateItemCount 最大商品数类阈值
     * @return true=关闭商品分类功能, false=不关闭
     */
    private boolean isDeactivateClassifierMod(int classifierActivateItemCount) {
        if (classifierActivateItemCount < 0) {
            return false;
        }

        // Example: with a threshold of 100, 101 loaded items switch classification off, while
        // exactly 100 leaves it on.
        return goodManagerHashMap.size() > classifierActivateItemCount;
    }

    /**
     * 判断此商品是否下架
     *
     * @param itemId       商品id
     * @param nowDateStamp 当前时间戳
     * @return true=下架，false=不是下架商品
     */
    private boolean isItemDeactivate(String itemId, String nowDateStamp) {
        // 配置文件中是否设置下架
        return ParameterJsonConfig.INSTANCE.getSpecialGoodParam().isOffShelfActivate()
                // 此商品id是否下架
                && !checkActivate(itemId, nowDateStamp);
    }

    /**
     * 反初始化
     */
    public void uninit() {
        // Only in-memory state is released; feature files and the local item file stay on disk,
        // and init must run again before further use.
        goodManagerHashMap.clear();
        mLocalItemInfo = null;
        Cluster.ins().clusterUninit();
        CLog.d("uninit done!");
    }

    /**
     * 获取本地时间的内容
     */
    public String getLocalTime() {
        // 是否通过DB去获取时间，如果是直接返回对应的时间，否则把文件内的时间返回
        if (ParameterJsonConfig.INSTANCE.getCommonParam().isGetLocalTimeFromDB()) {
            return ParameterJsonConfig.INSTANCE.getCommonParam().getLocalTime();
        } else {
            String localInfoFilePath = NamePathTool.INSTANCE.getLocalInfoFilePath();
            if (!FilePathTool.checkFileExists(localInfoFilePath)) {
                // An empty string means no reference time, and checkActivate then treats every
                // item as active.
                return "";
            }

            String localTimeStr = "";
            try {
                // The file holds "LastTime=<time>" in the form written by writeLocalTime.
                localTimeStr = Util.INSTANCE.getValueByKeyFromFile(localInfoFilePath, "LastTime");
                if (TextUtils.isEmpty(localTimeStr)) {
                    return "";
                }
                return localTimeStr;
            } catch (Exception E) {
                CLog.e("Exception: " + E);
                return localTimeStr;
            }
        }
    }

    public void writeLocalTime() {
        String localInfoFilePath = NamePathTool.INSTANCE.getLocalInfoFilePath();
        // Opening FileWriter truncates the file, so only the latest time is kept; the
        // BufferedWriter is flushed explicitly because try-with-resources closes only the
        // FileWriter.
        try (FileWriter fileWriter = new FileWriter(localInfoFilePath)) {
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(String.format("LastTime=%s", FreshRecognitionUtils.getNowTime()));
            writer.flush();
        } catch (Exception e) {
            CLog.e("Exception: " + e);
        }
    }

    /**
     * 更新商品特征
     */
    public void updateFeature(String itemId, RecResult recResult) {
        // In DB mode the reference time comes from configuration, so nothing is written; otherwise
        // the time is written even when the trial check below rejects the item.
        if (!ParameterJsonConfig.INSTANCE.getCommonParam().isGetLocalTimeFromDB()) {
            //记录当前最新的时间戳
            writeLocalTime();
        }

        // Determine if the trial version exceeds the goods limit
        if (activateType != 0 && !goodManagerHashMap.containsKey(itemId)
                && goodManagerHashMap.size() >= ParameterJsonConfig.INSTANCE.getCommonParam().getTrialModMaxGoodCount()) {
            // Only new ids are refused: with a limit of 5 and 5 items held, an existing id still
            // updates, while a sixth id returns here without being stored.
            CLog.i(String.format("Now it's a trial version and only supports %s items", ParameterJsonConfig.INSTANCE.getCommonParam().getTrialModMaxGoodCount()));
            return;
        }
        updateGoodManager(itemId, recResult);
    }

    private void updateGoodManager(String itemId, RecResult recResult) {
        // A missing id gets a manager from makeNewGood, which may reuse an existing feature file;
        // updateFeature then receives dataFolderPath for its writes.
        if (!goodManagerHashMap.containsKey(itemId)) {
            CLog.d(String.format("Got new item: %s", itemId));
            goodManagerHashMap.put(itemId, makeNewGood(itemId));
        } else {
            CLog.d(String.format("update date an existing item: %s, feature count: %s", itemId, goodManagerHashMap.get(itemId).getFeatureCount()));
        }

        goodManagerHashMap.get(itemId).updateFeature(recResult, dataFolderPath);
    }

    /**
     * 获取上次更新商品的sessionID
     */
    public JSONObject getUpdateSessionIDJsonObject(String itemID) {
        // Unknown ids yield an empty object rather than null, so callers can read it without a
        // null check.
        if (!goodManagerHashMap.containsKey(itemID)) {
            CLog.e(String.format("item id '%s' does not exist!", itemID));
            return new JSONObject();
        }

        return goodManagerHashMap.get(itemID).getUpdateSessionIDJsonObject();
    }

    /**
     * new a Good create
     *
     */
    public GoodManager makeNewGood(String itemId) {
        GoodManager goodManager = new GoodManager(itemId);

        boolean loadOk;
        // Looks in the features folder path rather than dataFolderPath; when no file exists, the
        // manager is returned as constructed from itemId.
        String onShelfFloder = getItemFeatureFilePath(itemId);
        if (FilePathTool.checkFileExists(onShelfFloder)) {
            loadOk = goodManager.loadFromFile(onShelfFloder);
            if (!loadOk) {
                // Sets the requested id again after a failed load, so the returned empty item
                // still carries it.
                goodManager.setItemId(itemId);
                CLog.e(String.format("Load %s feature failed! Use empty item info instead!", itemId));
            } else {
                CLog.d(String.format("Load %s feature from off shelf data", itemId));
            }
        }
        return goodManager;
    }

    public Map<String, GoodManager> getGoodManagerHashMap() {
        // Returns the live map, so changes made by the caller alter the registry directly.
        return goodManagerHashMap;
    }

    public int getGoodCount() {
        return goodManagerHashMap.size();
    }

    public List<String> getGoodItemIDList() {
        // A new list, so later changes to the registry do not alter it.
        return new ArrayList<>(goodManagerHashMap.keySet());
    }


    /**
     * 删除Good特征数据
     */
    public void popGood(String itemId) {
        // Removes only the in-memory entry; the feature file stays on disk until delGoodFile is
        // called.
        if (goodManagerHashMap.containsKey(itemId)) {
            goodManagerHashMap.remove(itemId);
            CLog.e("Pop Good " + itemId);
        } else {
            CLog.e(String.format("Good %s does not exists! Ignore popGood", itemId));
        }
    }


    /**
     * 删除数据文件
     */
    public void delGoodFile(String itemId) {
        // Delete item directly
        String fileName = itemId + FEATURE_FORMAT;
        // Touches only the file; an in-memory entry for the id remains until popGood or
        // clearAllFeature removes it.
        String deleteFilePath = FilePathTool.INSTANCE.getFeaturesFolderPath() + File.separator + fileName;
        if (FilePathTool.checkFileExists(deleteFilePath)) {
            FileUtil.delete(deleteFilePath);
            CLog.i(String.format("del %s item data", itemId));
        } else {
            CLog.e(String.format("%s item file does not exist!", itemId));
        }
    }

    public boolean hasGood(String itemId) {
        return goodManagerHashMap.containsKey(itemId);
    }

    private String getItemFeatureFilePath(String itemId) {
        return FilePathTool.INSTANCE.getFeaturesFolderPath() + File.separator + itemId + FEATURE_FORMAT;
    }

    public void clearAllFeature() {
        // Files are deleted while iterating keySet, which delGoodFile leaves untouched, and the
        // map is cleared only afterwards; files of items not held in memory are not deleted.
        for (String id : goodManagerHashMap.keySet()) {
            delGoodFile(id);
        }
        goodManagerHashMap.clear();
    }

    /**
     * 读取在本地的记录历史商品的数据时间
     */
    private JSONObject getLocalItemInfoByFeature(String nowDateStamp) {
        File yourFile = new File(FilePathTool.INSTANCE.getLocalItemFilePath());
        JSONObject resObject;
        try {
            if (!yourFile.exists()) {
                // When no local item file exists it is created and filled from the feature files,
                // so feature data without this file still gets last update times.
                FileUtil.createFile(yourFile.getName(), yourFile.getParent());
                File supportFeatureFolder = new File(FilePathTool.INSTANCE.getSupportFeatureFolderPath());
                resObject = generateCompatibleData(supportFeatureFolder, nowDateStamp);
                saveLocalItemInfo(resObject);
            } else {
                // Read as plain JSON, unlike the feature files, which are decrypted.
                resObject = loadJson(yourFile.getAbsoluteFile(), false, null);
            }
        } catch (Exception e) {
            CLog.e("getLocalItemInfoByFeature failed :" + e.toString());
            // After any failure the record set is empty, so each item found in init gets
            // nowTimeStr through setDefaultItemInfoIfNotExist.
            resObject = new JSONObject();
        }

        return resObject;
    }

    /**
     * 生成兼容数据（旧版本）
     *
     * @param feaFolder     文件夹
     * @param nowDateStamp  当前时间
     * @return 商品时间json
     */
    private JSONObject generateCompatibleData(File feaFolder, String nowDateStamp) {
        JSONObject resObject = new JSONObject();
        File[] files = feaFolder.listFiles(p -> p.isFile() && p.getName().endsWith(FEATURE_FORMAT));
        for (File featureF : files) {
            // Feature files are decrypted with the value from FilePathTool.getFeatureP(); a file
            // that fails to load yields an empty object and is skipped by the check below.
            JSONObject object = loadJson(featureF, true, FilePathTool.INSTANCE.getFeatureP());
            String itemId = object.optString("itemId", "");
            String lastUpTime = object.optString(LAST_UPDATE_TIME, "");
            if ("".equals(itemId) || "".equals(lastUpTime)) {
                continue;
            }

            // 抹平时间差
            JSONObject tmpObjece = new JSONObject();
            try {
                // 上次更新时间与当前时间的间隔不超过30时记录为当前时间，反之则记录旧时间
                long timeInterval = FreshRecognitionUtils.calTimeInterval(lastUpTime, nowDateStamp);
                // If calTimeInterval returns 30 or less, the record is set to nowDateStamp, so
                // recently updated items start fresh; a larger gap keeps the stored time, and the
                // off-shelf check may still exclude the item.
                if (timeInterval <= 30) {
                    tmpObjece.put(LAST_UPDATE_TIME, nowDateStamp);
                } else {
                    tmpObjece.put(LAST_UPDATE_TIME, lastUpTime);
                }

                resObject.put(itemId, tmpObjece);

            } catch (Exception e) {
                CLog.e("localItemInfo put failed :" + e.toString());
            }
        }

        return resObject;
    }

    private JSONObject loadJson(File backupFile, boolean isDecrypt, String gp) {
        JSONObject jsonObject = new JSONObject();
        // isDecrypt chooses decryption through AESFileUtil with gp; otherwise the file is read as
        // is. Lines are joined without separators, which JSON parsing tolerates.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                isDecrypt ? AESFileUtil.decryptInputStream(new FileInputStream(backupFile.getAbsoluteFile()), gp)
                        : new FileInputStream(backupFile.getAbsoluteFile())))) {
            // 获取 Feature Json内容
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            jsonObject = new JSONObject(sb.toString());
        } catch (Exception e) {
            // On any failure the empty object created above is returned, so callers get optString
            // defaults instead of an exception.
            CLog.e(backupFile.getAbsolutePath() + " load json failed.");
        }

        return jsonObject;
    }

    private void saveLocalItemInfo(JSONObject jsonObject) {
        // Overwrites the whole local item file with the full record set in UTF-8; errors are only
        // logged.
        try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(FilePathTool.INSTANCE.getLocalItemFilePath()), StandardCharsets.UTF_8)) {
            // 写入json文件中
            writer.write(jsonObject.toString());
            writer.flush();
        } catch (Exception e) {
            CLog.e(" saveLocalItemInfo failed.");
        }
    }

    /**
     * 获取商品最后一次保存的时间，如果不存在则直接返回当前时间
     */
    private String getItemLastUpdateTime(String itemID, String nowDateStamp) {
        if (null == mLocalItemInfo) {
            return nowDateStamp;
        }

        JSONObject itemIDInfo = mLocalItemInfo.optJSONObject(itemID);
        // A missing record and a record without the key both fall back to nowDateStamp.
        return null == itemIDInfo ? nowDateStamp : itemIDInfo.optString(LAST_UPDATE_TIME, nowDateStamp);
    }

    /**
     * 设置默认的商品信息
     *
     * @param itemID         商品id
     * @param defaultTimeStr 默认时间
     */
    private void setDefaultItemInfoIfNotExist(String itemID, String defaultTimeStr) {
        try {
            if (null == mLocalItemInfo) {
                mLocalItemInfo = new JSONObject();
            }

            // Existing records are never overwritten, so times loaded from disk survive init;
            // records added here stay in memory until the next saveLocalItemInfo call.
            if (!mLocalItemInfo.has(itemID)) {
                JSONObject itemIDInfo = new JSONObject();
                itemIDInfo.put(LAST_UPDATE_TIME, defaultTimeStr);
                mLocalItemInfo.put(itemID, itemIDInfo);
            }

        } catch (Exception e) {
            CLog.e("setDefaultItemInfoIfNotExist Exception:" + e.toString());
        }
    }

    /**
     * 更新此商品的最后一次获取信息的时间
     */
    public void saveItemInfo(String itemID) {
        try {
            String nowDateStamp = FreshRecognitionUtils.getNowTime();
            JSONObject changeObject = mLocalItemInfo.optJSONObject(itemID);
            boolean change = true;
            if (null != changeObject) {
                String lastTimeStr = changeObject.optString(LAST_UPDATE_TIME, "");
                // A record whose time is empty is updated in memory but not written to the file.
                if ("".equals(lastTimeStr)) {
                    change = false;
                } else {
                    // 同一天内重复更新时，不写入本地文件
                    String lastDateStamp = lastTimeStr.substring(0, 10);
                    String nowDateStampTmp = nowDateStamp.substring(0, 10);
                    if (lastDateStamp.equals(nowDateStampTmp)) {
                        change = false;
                    }
                }
            } else {
                // An item without a record always causes a file write.
                changeObject = new JSONObject();
            }

            changeObject.put(LAST_UPDATE_TIME, nowDateStamp);
            mLocalItemInfo.put(itemID, changeObject);
            if (change) {
                saveLocalItemInfo(mLocalItemInfo);
            }

        } catch (Exception e) {
            CLog.e("Save item info failed.");
        }
    }

    private String getItemIdByFile(File file) {
        String itemName = null;
        try {
            // Takes the text before the first dot: "apple.json" gives "apple", and "a.b.json"
            // gives "a".
            itemName = file.getName().split("\\.")[0];
        } catch (Exception e) {
            CLog.e("getItemIdByFile failed: " + e.toString());
        }

        return itemName;
    }

    /**
     * Check if it has been taken off the shelf
     *
     * @return 已经下架返回false
     */
    private boolean checkActivate(String itemID, String nowDateStamp) {
        /*
         * Calculate the interval since the item's last update time;
         * if it reaches the off shelf interval, deactivate the item.
         */

        String lastTimeStr = getItemLastUpdateTime(itemID, nowDateStamp);
        boolean referenceState = false;

        if (ParameterJsonConfig.INSTANCE.getSpecialGoodParam().isOffShelfActivate()
                && !lastTimeStr.isEmpty()
                && !nowDateStamp.isEmpty()) {
            // Example: with an off-shelf interval of 7, a gap of 7 or more returns false and init
            // skips the item, while a gap of 6 keeps it.
            long timeInterval = FreshRecognitionUtils.calTimeInterval(lastTimeStr, nowDateStamp);
            // 获取设置的阈值时间,判断是否已经下架
            referenceState = timeInterval >= ParameterJsonConfig.INSTANCE.getSpecialGoodParam().getOffShelfTimeInterval();
            if (referenceState) {
                CLog.i(String.format("%s items temporarily removed.", itemID));
                return false;
            }
        }

        return true;
    }

    public List<List<List<Float> >> getItemClusterFeatureList(String itemID, int layerID) {
        List<List<List<Float>>> mergeFeatureList = new ArrayList<>();
        if (!goodManagerHashMap.containsKey(itemID)) {
            // An unknown id gets an empty list rather than null.
            return mergeFeatureList;
        }

        GoodManager goodManager = goodManagerHashMap.get(itemID);
        // The result is whatever GoodManager.getFeatureListOnly returns for layerID.
        return goodManager.getFeatureListOnly(layerID);
    }
}
