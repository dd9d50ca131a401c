/*
 * Manages the stored features of one item, grouped into clusters whose sizes are each capped by
 * the shared static sMaxFeatureCount. A file is loaded in the V2 layout (flat list with a cluster
 * index per entry) or the older V1 layout (one cluster plus parallel hit and session arrays),
 * optionally AES-decrypted. Each updateFeature call may first re-cluster every stored feature
 * through Cluster, then pick the nearest cluster by median cosine distance and adjust its hit
 * counts. It then inserts the new feature, evicting the lowest-hit entry when the cluster is full,
 * records the session change, and rewrites the file in V2 form.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.supportfeature;

import com.google.gson.Gson;
import com.shuilan.loglib.CLog;
import com.mideto.scale.cluster.Cluster;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FolderHelper;
import com.jalririx.freshgoodsutil.AESFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodManager {

    public static final String SAVE_FILE_SUFFIX = ".json";
    public static final String ITEM_ID_STR = "itemId";

    private static final String FEATURE_LIST_KEY = "featureList";
    // 对于单个特征而言需要存储的特征值数量
    private static int sMaxFeatureCount = 20;

    // 是否启动自动分簇
    private static boolean sAutoCluster = true;
    // 累积多少个特征之后，进行一次分簇
    private static int sClusterInterval = 10;

    /**
     * Sets configuration shared by every instance. It should run before loading, because the
     * per-cluster cap and the cluster flag are applied while files are read.
     */
    public static void initStatic(int featureCount, boolean autoCluster, int clusterInterval) {
        sMaxFeatureCount = featureCount;
        sClusterInterval = clusterInterval;
        sAutoCluster = autoCluster;
    }

    /**
     * The outer list holds one list per cluster. It is never empty, because the constructor seeds
     * cluster 0 and reassignment keeps at least one cluster.
     */
    private List<List<FeatureData>> clusterFeatureList;
    private String itemId;
    /**
     * Counts completed updates and drives the re-clustering schedule in featureCluster.
     */
    private int updateCount = 0;
    private boolean isEncrypt = true;

    /**
     * Every public constructor runs this, so cluster 0 and a "not updated" session record always
     * exist.
     */
    private GoodManager() {
        clusterFeatureList = new ArrayList<>();
        clusterFeatureList.add(new ArrayList<FeatureData>());
        updateSessionIDJsonObject = new JSONObject();
        updateSessionIDJsonObject(false, "", "");
    }

    /**
     * Pads with empty lists so that index cluster_num - 1 is valid; skipped indices become empty
     * clusters.
     */
    private void makeClusterFeatureList(int cluster_num) {
        while (clusterFeatureList.size() < cluster_num) {
            clusterFeatureList.add(new ArrayList<FeatureData>());
        }
    }

    public GoodManager(String itemId) {
        this();
        this.itemId = itemId;
    }

    // ----------------------------------------------------------------
    // File Operation
    // ----------------------------------------------------------------
    // region File Operation

    public GoodManager(boolean isEncrypt) {
        this();
        this.isEncrypt = isEncrypt;
    }

    public void loadFromFileV2(JSONObject jsonObject) throws JSONException {
        JSONArray featureJsonObject = jsonObject.getJSONArray(FEATURE_LIST_KEY);
        for (int i = 0; i < featureJsonObject.length(); i++) {
            FeatureData featureData = new FeatureData(featureJsonObject.getJSONObject(i));
            int clusterIndex = featureData.getClusterIndex();
            // With clustering off, all entries merge into cluster 0, still bounded by the
            // per-cluster cap.
            if (!sAutoCluster) {
                clusterIndex = 0;
            }
            makeClusterFeatureList(clusterIndex + 1);
            // Entries beyond the cap in a cluster are dropped in file order, so the earliest ones
            // are kept.
            if (clusterFeatureList.get(clusterIndex).size() < sMaxFeatureCount) {
                clusterFeatureList.get(clusterIndex).add(featureData);
            }
        }
        itemId = jsonObject.getString(ITEM_ID_STR);
    }

    /**
     * V1 stores features as a nested number array. Hits and session IDs are separate arrays
     * matched to features by position.
     */
    public void loadFromFileV1(JSONObject jsonObject) throws JSONException {
        Gson gson = new Gson();
        itemId = jsonObject.getString(ITEM_ID_STR);
        String featureJsonArrayString = jsonObject.getString(FEATURE_LIST_KEY);
        List<List<Double>> featureDoubleArrayList =
                gson.fromJson(featureJsonArrayString, ArrayList.class);
        // Keeps only the first sMaxFeatureCount vectors; for example, 25 stored with a cap of 20
        // leaves indices 0 to 19.
        if (featureDoubleArrayList.size() > sMaxFeatureCount) {
            featureDoubleArrayList = featureDoubleArrayList.subList(0, sMaxFeatureCount);
        }
        List<FeatureData> featureList = new ArrayList<>();
        for (List<Double> doubleList : featureDoubleArrayList) {
            List<Float> floatList = new ArrayList<>();
            for (int i = 0; i < doubleList.size(); i++) {
                floatList.add(doubleList.get(i).floatValue());
            }
            featureList.add(new FeatureData(floatList));
        }
        // V1 files have a single cluster, which is the first one
        clusterFeatureList.get(0).addAll(featureList);
        loadHitListV1(jsonObject);
        loadSessionIDList(jsonObject);
    }

    private void loadHitListV1(JSONObject jsonObject) {
        Gson gson = new Gson();
        String hitListJsonArrayString = "";
        try {
            if (!jsonObject.has("hitList")) {
                return;
            }
            hitListJsonArrayString = jsonObject.getString("hitList");
            List<Double> hitDoubleList = gson.fromJson(hitListJsonArrayString, ArrayList.class);
            // Uses the shorter of the two lengths, so extra hit values are ignored and features
            // without one keep hit count 0.
            int size = Math.min(hitDoubleList.size(), this.clusterFeatureList.get(0).size());
            for (int i = 0; i < size; i++) {
                this.clusterFeatureList.get(0).get(i).setHitCount(hitDoubleList.get(i).intValue());
            }
        } catch (JSONException e) {
            CLog.e("Load hitList Failed!");
        }
    }

    private void loadSessionIDList(JSONObject jsonObject) {
        if (jsonObject.has("sessionIDList")) {
            JSONArray sessionIDJsonArrayString;
            try {
                sessionIDJsonArrayString = jsonObject.getJSONArray("sessionIDList");
                // Matched by position like the hit list; features without an ID keep the default
                // "Missing".
                int size = Math.min(sessionIDJsonArrayString.length(), this.clusterFeatureList.get(0).size());
                for (int i = 0; i < size; i++) {
                    this.clusterFeatureList.get(0).get(i).setSessionID(sessionIDJsonArrayString.getString(i));
                }
            } catch (JSONException e) {
                CLog.i("Load sessionIDList Failed!");
            }
        }
    }

    public boolean loadFromFile(String filePath) {
        boolean loadResult = true;
        // With isEncrypt set, the stream is decrypted with the key from FilePathTool before it is
        // read as text.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                isEncrypt ?
                        AESFileUtil.decryptInputStream(new FileInputStream(filePath),
                                FilePathTool.INSTANCE.getFeatureP()) :
                        new FileInputStream(filePath)))) {
            String line;
            StringBuilder jsonBuilder = new StringBuilder();
            // Lines are joined without separators, which is harmless for JSON since line breaks
            // are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                jsonBuilder.append(line);
            }
            JSONObject jsonObject = new JSONObject(jsonBuilder.toString());
            // A "Version" key, which saveFile always writes, marks the V2 layout; files without it
            // are read as V1.
            if (jsonObject.has("Version")) {
                loadFromFileV2(jsonObject);
            } else {
                loadFromFileV1(jsonObject);
            }
        } catch (JSONException | IOException e) {
            CLog.e(String.format("Load %s feature failed!", filePath));
            loadResult = false;
        } catch (Exception e) {
            CLog.e(String.format("Load feature %s fail: %s", filePath, e));
            loadResult = false;
        }
        // Returns false on any failure, but entries parsed before the failure stay in the lists.
        return loadResult;
    }

    // endregion File Operation

    // ----------------------------------------------------------------
    // Public getter
    // ----------------------------------------------------------------
    // region Public getter

    public List<List<FeatureData>> getFeatureList(int expectedFeatureNum) {
        // Returns subList views of the live cluster lists, trimmed to the first expectedFeatureNum
        // entries each, so an update may invalidate them.
        List<List<FeatureData>> featureDataLists = new ArrayList<>();
        for (List<FeatureData> tmpFeatureDataList : this.clusterFeatureList) {
            featureDataLists.add(tmpFeatureDataList.subList(0, Math.min(expectedFeatureNum, tmpFeatureDataList.size())));
        }
        return featureDataLists;
    }

    public List<List<List<Float>>> getFeatureListOnly(int expectedFeatureNum) {
        List<List<List<Float>>> allFeatureList = new ArrayList<>();
        for (List<FeatureData> tmpFeatureDataList : this.clusterFeatureList) {
            List<List<Float>> featureListOnly = new ArrayList<>();
            for (FeatureData fi : tmpFeatureDataList.subList(0, Math.min(expectedFeatureNum, tmpFeatureDataList.size()))) {
                featureListOnly.add(fi.getFeature());
            }
            allFeatureList.add(featureListOnly);
        }
        return allFeatureList;
    }

    // endregion Public getter

    // ----------------------------------------------------------------
    // Feature Update
    // ----------------------------------------------------------------
    // region Feature Update

    private void featureCluster() {
        // Runs when updateCount is a multiple of sClusterInterval, which includes the very first
        // update at count 0. With an interval of 10, that is the updates made at counts 0, 10 and
        // 20.
        if (!sAutoCluster || (updateCount % sClusterInterval != 0)) {
            return;
        }
        List<List<Float>> records = new ArrayList<>();
        List<Integer> allLabels = new ArrayList<>();
        for (List<FeatureData> tmpFeatList : this.clusterFeatureList) {
            for (FeatureData fi : tmpFeatList) {
                records.add(fi.getFeature());
            }
        }
        // Cluster fills allLabels with one label per record in the order records was built, and
        // returns the number of clusters.
        int clusterNumCount = Cluster.ins().clusterTrain(itemId, records, allLabels);
        CLog.d(String.format("try to cluster, clusterNumCount = %s, featureCount = %s", clusterNumCount, records.size()));
        // A result of one cluster or none leaves the current grouping unchanged.
        if (clusterNumCount <= 1) {
            return;
        }
        reassignFeaturesAccordingCluster(allLabels, clusterNumCount);
    }

    private void reassignFeaturesAccordingCluster(List<Integer> allLabels, int clusterNumCount) {
        int maxLabel = 0;
        for (int label : allLabels) {
            if (label > maxLabel) {
                maxLabel = label;
            }
        }
        // The label range decides how many lists are built; for example, labels 0 to 3 give 4
        // lists even if the reported count was 3.
        if (maxLabel + 1 != clusterNumCount) {
            // 返回的 clusterNum 与实际 cluster 标签id不相同
            CLog.e(String.format("clusterNum(%s) is not the same as the actual clusterNum(%s) got by index. ", clusterNumCount, maxLabel + 1));
            clusterNumCount = maxLabel + 1;
        }

        List<List<FeatureData>> featureDataLists = new ArrayList<>();
        for (int i = 0; i < clusterNumCount; ++i) {
            featureDataLists.add(new ArrayList<FeatureData>());
        }

        // labels follow the same order as the features passed to clusterTrain
        int featureIndex = 0;
        for (List<FeatureData> tmpFeatList : this.clusterFeatureList) {
            for (FeatureData fi : tmpFeatList) {
                // Walks the clusters in the same order used to build records, so the label at
                // featureIndex belongs to this entry. A shorter label list sends the remaining
                // entries to the first label.
                int label = featureIndex < allLabels.size() ? allLabels.get(featureIndex) : allLabels.get(0);
                featureDataLists.get(label).add(fi);
                featureIndex++;
            }
        }

        // remove empty cluster
        List<Integer> deleteIndices = new ArrayList<>();
        // Indices are collected from highest to lowest, so each removal leaves the lower indices
        // still pointing at the right lists.
        for (int i = featureDataLists.size() - 1; i >= 0; --i) {
            if (featureDataLists.get(i).isEmpty()) {
                deleteIndices.add(i);
            }
        }
        for (int deleteIndex : deleteIndices) {
            // Stops once a single list remains, so the store always keeps at least one cluster.
            if (featureDataLists.size() <= 1) {
                break;
            }
            featureDataLists.remove(deleteIndex);
        }
        this.clusterFeatureList = featureDataLists;
        CLog.d(String.format("%s got %s cluster!", itemId, featureDataLists.size()));
    }

    private int getClusterIndex(List<Float> feature) {
        if (!sAutoCluster || this.clusterFeatureList.size() <= 1) {
            return 0;
        }
        return predictClusterIndex(feature);
    }

    private int predictClusterIndex(List<Float> feature) {
        int predictClusterIndex = 0;
        int currClusterIndex = 0;
        // Starts at 1, so only a cluster whose median distance is below 1 can be chosen. If none
        // is, cluster 0 is returned; medians of 0.7 and 0.4 select index 1.
        float minCalDist = 1.f;
        for (List<FeatureData> tmpFeatList : this.clusterFeatureList) {
            float calDist = calMedianDist(feature, tmpFeatList);
            if (calDist < minCalDist) {
                predictClusterIndex = currClusterIndex;
                minCalDist = calDist;
            }
            currClusterIndex += 1;
        }
        return predictClusterIndex;
    }

    private static float calMedianDist(List<Float> feature, List<FeatureData> tmpFeatList) {
        List<Float> distList = new ArrayList<>();
        for (FeatureData fi : tmpFeatList) {
            distList.add(fi.calDist(feature).second);
        }
        Collections.sort(distList);
        // Takes the upper median: five distances give index 2 and four give index 2 as well.
        return distList.get(distList.size() / 2);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Stores the last insert and eviction so callers can read it after saving; each insert
     * overwrites the previous values.
     */
    private final JSONObject updateSessionIDJsonObject;

    /**
     * 用于记录底库document更新保存文件时SessionID的改动。
     * 该json具有以下三个字段：
     * 1. boolean updated：上次保存到文件是否改变SessionID
     * 2. String popSessionID：替代并删除的特征对应的SessionID
     * 3. String insertSessionID：新插入文件对应的SessionID
     */
    private void updateSessionIDJsonObject(boolean updated, String popSessionID, String insertSessionID) {
        try {
            updateSessionIDJsonObject.put("updated", updated);
            updateSessionIDJsonObject.put("popSessionID", popSessionID);
            updateSessionIDJsonObject.put("insertSessionID", insertSessionID);
        } catch (JSONException e) {
            CLog.e("updateSessionIDJsonObject failed! JSONException: " + e);
        }
    }

    public JSONObject getUpdateSessionIDJsonObject() {
        return updateSessionIDJsonObject;
    }

    // endregion Feature Update

    // ----------------------------------------------------------------
    // Add Feature
    // ----------------------------------------------------------------
    // region Add Feature

    public void updateFeature(RecResult recResult, String parentFolder, String fileName) {
        String savePath = parentFolder + File.separator + fileName;
        // Holding the lock across both steps keeps a concurrent update from changing the lists
        // between the in-memory change and the file write.
        synchronized (this) {
            this.updateFeature(recResult);
            saveFile(savePath);
        }
    }

    public void updateFeature(RecResult recResult, String parentFolder) {
        this.updateFeature(recResult, parentFolder, this.itemId + SAVE_FILE_SUFFIX);
    }

    private void updateFeature(RecResult recResult) {
        // Re-clustering happens before the cluster is chosen, so the new feature is placed against
        // the updated grouping.
        this.featureCluster();
        // 新的 feature
        List<Float> newFeature = recResult.getFeature();
        // 该 feature 所在的 cluster
        int clusterIndex = getClusterIndex(newFeature);
        if (clusterIndex >= this.clusterFeatureList.size()) {
            CLog.e(String.format("Logic bug in cluster! predict cluster_index = %s, but max cluster index = %s", clusterIndex, this.clusterFeatureList.size()));
            return;
        }
        List<FeatureData> featureDataList = this.clusterFeatureList.get(clusterIndex);
        // 确定当前特征与当前cluster的参照距离，即判定命中的阈值
        float calDist = 1.f;
        if (!featureDataList.isEmpty()) {
            calDist = calMedianDist(newFeature, featureDataList);
        }
        // 更新现有的其他 feature 的hit信息
        for (FeatureData fi : featureDataList) {
            fi.updateHitCount(newFeature, calDist);
        }
        // 使用当前特征更新底库
        updatePosFeature(recResult.getFeature(), recResult.getSessionID(), featureDataList, clusterIndex);
        updateCount += 1;
    }

    private void sortFeatureData(List<FeatureData> featureDataList) {
        // Sorts by hit count from high to low; entries with equal counts keep their relative
        // order.
        Collections.sort(featureDataList, (feature1, feature2) -> (-Integer.compare(feature1.getHitCount(), feature2.getHitCount())));
    }

    private void updatePosFeature(List<Float> newFeature, String newSessionID, List<FeatureData> featureDataList, int clusterIndex) {
        // 对现有的 feature 由大到小排序
        sortFeatureData(featureDataList);
        FeatureData newFeatureData = new FeatureData(newFeature, newSessionID);
        newFeatureData.setClusterIndex(clusterIndex);
        // Below the cap the feature is simply appended and nothing is evicted.
        if (featureDataList.size() < sMaxFeatureCount) {
            featureDataList.add(newFeatureData);
            updateSessionIDJsonObject(true, "", newSessionID);
            return;
        }
        // 在不超过 sMaxFeatureCount 的情况下，添加当前样本（已排除剔除族群的舍弃）
        String popSessionID = featureDataList.get(featureDataList.size() - 1).getSessionID(); // 记录并删除的特征对应的SessionID
        // After the sort, the last entry has the lowest hit count, so it is the one replaced. A
        // refreshed entry with hit -1 goes before new entries at 0.
        featureDataList.remove(featureDataList.size() - 1);
        featureDataList.add(newFeatureData);
        updateSessionIDJsonObject(true, popSessionID, newSessionID);
    }

    public void saveFile(String filepath) {
        JSONObject jsonObject = new JSONObject();
        FolderHelper.createParentPath(new File(filepath));
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                this.isEncrypt ?
                        AESFileUtil.encryptOutputStream(new FileOutputStream(filepath), FilePathTool.INSTANCE.getFeatureP()) :
                        new FileOutputStream(filepath), StandardCharsets.UTF_8)) {
            jsonObject.put("Version", "2.0");
            JSONArray fullFeatureList = new JSONArray();
            for (int clusterIndex = 0; clusterIndex < this.clusterFeatureList.size(); clusterIndex++) {
                for (FeatureData featureData : this.clusterFeatureList.get(clusterIndex)) {
                    // Rewrites each entry's cluster index to its current position, so
                    // loadFromFileV2 rebuilds the same grouping even after reassignment changed
                    // it.
                    featureData.setClusterIndex(clusterIndex);
                    fullFeatureList.put(featureData.toJSONObject());
                }
            }
            jsonObject.put(FEATURE_LIST_KEY, fullFeatureList);
            // Written empty on every save, and the loaders shown never read it.
            jsonObject.put("ghostFeatureList", new JSONArray());
            jsonObject.put(ITEM_ID_STR, this.itemId);
            outputStreamWriter.write(jsonObject.toString());
            outputStreamWriter.flush();
        } catch (JSONException | IOException e) {
            CLog.e(String.format("save %s json data failed.", filepath));
            e.printStackTrace();
        }
    }

    public String getItemId() {
        return itemId;
    }

    public int getFeatureCount() {
        int allFeatureCount = 0;
        for (List<FeatureData> tmpFeatList : this.clusterFeatureList) {
            allFeatureCount += tmpFeatList.size();
        }
        return allFeatureCount;
    }

    // endregion Add Feature
}
