/*
 * Runs a manual check of Cluster against a JSON data file. loadData reads the feature dimension,
 * the expected cluster count, the sample count and a flat data array. test then trains under one
 * key, compares the cluster count it gets with the expected one, predicts labels for a few samples
 * and logs them. Nothing is returned, and every outcome appears only in the log.
 */
package com.mideto.scale.cluster;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClusterTest {
    private final static String TAG = "CLUSTER_TEST_1111";
    private final String dataFilePath;
    private int mFeatureDim;
    private int realClusterCount;
    private int sampleCount;
    private List<Float> data;

    public ClusterTest(String filePath) {
        this.dataFilePath = filePath;
    }

    private int loadData(String filePath) {
        JSONObject jsonObject;
        // The file is read line by line and joined without separators into one JSON text; a read
        // or parse failure returns -1.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException | IOException e) {
            Log.e(TAG, "load data failed! " + e.toString());
            return -1;
        }
        try {
            // Missing keys fall back to 128, 3 and 10, while a missing data array throws
            // JSONException and returns -1 through the second catch.
            mFeatureDim = jsonObject.optInt("feature_dim", 128);
            realClusterCount = jsonObject.optInt("real_cluster_count", 3);
            sampleCount = jsonObject.optInt("sample_count", 10);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // A length mismatch is logged and the method returns -1; data is not
            // replaced.
            if (jsonArray.length() != sampleCount * mFeatureDim) {
                Log.e(TAG, "data is not matched!");
                return -1;
            } else {
                data = new ArrayList<>();
                for (int i = 0; i < sampleCount; ++i) {
                    for (int j = 0; j < mFeatureDim; ++j) {
                        // Values are copied row by row, so entry j of sample i comes from index
                        // mFeatureDim * i + j.
                        data.add((float) (jsonArray.getDouble(mFeatureDim * i + j)));
                    }
                }
            }
            return 0;
        } catch (JSONException e) {
            Log.e(TAG, "load data111111 failed! " + e.toString());
            return -1;
        }
    }

    public void test() {
        int ret = loadData(dataFilePath);
        if (ret != 0) {
            return;
        }
        String key = "1234";
        ret = Cluster.ins().init(mFeatureDim);
        if (ret != 0) {
            return;
        }
        List<Integer> classes = new ArrayList<>();

        int cluserCount = Cluster.ins().clusterTrain(key, data, sampleCount, classes);
        // A count mismatch is only logged, and prediction still runs.
        if (cluserCount != realClusterCount) {
            Log.e(TAG, String.format("cluster count does not match: %s, %s", cluserCount, realClusterCount));
        }

        List<Integer> res1 = Cluster.ins().clusterPredict(key, data.subList(0, mFeatureDim), 1);
        // This subList covers samples 10 to 14, so the data must hold at least 15 samples, for
        // example 1920 values at dimension 128.
        List<Integer> res2 = Cluster.ins().clusterPredict(key, data.subList(10 * mFeatureDim, 15 * mFeatureDim), 5);

        // Key 2345 is not trained in this method, so this prediction runs against whatever the
        // native side holds for that key.
        List<Integer> res3 = Cluster.ins().clusterPredict("2345", data.subList(10 * mFeatureDim, 15 * mFeatureDim), 5);

        Log.e(TAG, String.format("sample_index_1: %s", res1.toString()));
        Log.e(TAG, String.format("sample_index_2: %s", res2.toString()));
        Log.e(TAG, String.format("sample_index_3: %s", res3.toString()));
    }
}
