/*
 * Wraps a native clustering library behind one shared instance: Java code checks and flattens
 * feature lists into double arrays, native methods train or predict, and the integer labels are
 * copied back into Java lists. init stores the feature dimension, maximum cluster count and
 * silhouette threshold and passes them to the native side through clusterInit. mFeatureDim is what
 * later size checks compare against, and it stays 128 until init changes it. Training and
 * prediction are linked by the clusterKey string, so predictions for a key follow a clusterTrain
 * call with the same key.
 */
package com.mideto.scale.cluster;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cluster {
    private final static String TAG = "FGDSDK Cluster";
    // 特征维度
    private int mFeatureDim = 128;
    // 一般认为样本量differ_pct的平方根是个合适的最大值，但是也应该考虑资源的消耗
    private int mMaxClusterCount = 3;
    // 轮廓系数经验阈值在0.3-0.4
    private double mSilhouetteCoefficienThresh = 0.3;


    private Cluster() {
    }

    public static Cluster ins() {
        return Cluster.Singleton.INSTANCE.getInstance();
    }

    /**
     * The enum constant builds the one Cluster instance when the enum class is initialized, so
     * ins() returns the same object on every call without explicit locking.
     */
    private enum Singleton {
        // 这个枚举元素本身就是单例对象
        INSTANCE;

        // 声明单例对象的成员变量
        private final Cluster instance;

        // 实例化成员变量
        Singleton() {
            instance = new Cluster();
        }

        public Cluster getInstance() {
            return instance;
        }
    }

    /**
     * Only the dimension changes here; the cluster count and threshold passed on are the current
     * field values, 3 and 0.3 unless the three-argument init has set others. It returns 0 on every
     * call.
     */
    public int init(int featureDim) {
        this.mFeatureDim = featureDim;
        clusterInit(mFeatureDim, mMaxClusterCount, mSilhouetteCoefficienThresh);
        return 0;
    }

    /**
     * 配置
     *
     * @param featureDim               特征维度
     * @param maxClusterCount          一般认为样本量differ_pct的平方根是个合适的最大值，但是也应该考虑资源的消耗
     * @param silhouetteCoefficienThre 经验阈值在0.3-0.4
     */
    public int init(int featureDim, int maxClusterCount, double silhouetteCoefficienThre) {
        this.mFeatureDim = featureDim;
        this.mMaxClusterCount = maxClusterCount;
        this.mSilhouetteCoefficienThresh = silhouetteCoefficienThre;
        clusterInit(mFeatureDim, mMaxClusterCount, mSilhouetteCoefficienThresh);
        return 0;
    }


    /**
     * 训练
     *
     * @param clusterKey  聚类的名字，通过名字支持多对象聚类的管理
     * @param samples     输入特征数据，（sample_count, feature_dim）
     * @param sampleCount 样本数量
     * @param clusterLabels   通过输入samples的index了解每个样本对应特征的聚类情况
     *
     * @return            聚类簇数量
     */
    public int clusterTrain(String clusterKey, List<Float> samples, int sampleCount, List<Integer> clusterLabels) {
        // convert
        double[] data = new double[samples.size()];
        // samples is read in row-major order, sampleCount rows of mFeatureDim values each; for
        // example 10 samples of dimension 128 give 1280 entries. This path makes no dimension
        // check.
        for (int i = 0; i < samples.size(); ++i) {
            data[i] = samples.get(i);
        }

        // The native call writes one label per sample into this array, and clusterLabels is
        // cleared before those labels are copied into it.
        int[] clusterPreds = new int[sampleCount];
        int cluserCount = clusterTrain(clusterKey, data, sampleCount, clusterPreds);
        // convert
        clusterLabels.clear();
        for (int i = 0; i < sampleCount; ++i) {
            clusterLabels.add(clusterPreds[i]);
        }
        return cluserCount;
    }

    /**
     * 训练
     *
     * @param clusterKey  聚类的名字，通过名字支持多对象聚类的管理
     * @param datas       输入特征数据，（sample_count, feature_dim）
     * @param clusterLabels   通过输入samples的index了解每个样本对应特征的聚类情况
     * @return            聚类簇数量
     */
    public int clusterTrain(String clusterKey, List<List<Float>> datas, List<Integer> clusterLabels) {
        // A clusterCount of 0 selects the automatic path, where the native side chooses how many
        // clusters to use.
        return clusterTrain(clusterKey, datas, clusterLabels, 0);
    }

    /**
     * 训练
     *
     * @param clusterKey  聚类的名字，通过名字支持多对象聚类的管理
     * @param datas       输入特征数据，（sample_count, feature_dim）
     * @param clusterLabels   通过输入samples的index了解每个样本对应特征的聚类情况
     * @param clusterCount 聚类簇数量,若大于0则按指定数量聚类,若小于等于0则自动识别聚类数量
     * @return 聚类簇数量
     */
    public int clusterTrain(String clusterKey, List<List<Float>> datas, List<Integer> clusterLabels, int clusterCount) {
        int sampleCount = datas.size();

        // An empty list returns -1 before datas.get(0) is reached.
        if (datas.isEmpty()) {
            Log.e(TAG, "input data length is 0");
            return -1;
        }
        // Only the first row's size is compared; each row i is then copied to offset i *
        // mFeatureDim, so row 2 of 128-wide data starts at index 256.
        int featureDimension = (datas.get(0).size());
        if (featureDimension != mFeatureDim) {
            Log.e(TAG, String.format("The preset feature dimension is %s, but got %s", mFeatureDim, featureDimension));
            return -1;
        }

        // flatten de-2d
        double[] data = new double[datas.size() * mFeatureDim];
        for (int i = 0; i < datas.size(); ++i) {
            List<Float> sample = datas.get(i);
            for (int j = 0; j < sample.size(); ++j) {
                data[i * mFeatureDim + j] = sample.get(j);
            }
        }

        int[] clusterPreds = new int[sampleCount];
        int cluserCount = 0;
        // When a count is given, the method returns that requested count and does not use the
        // value returned by clusterTrainByClusterNum.
        if (clusterCount <= 0) {
            // 自动识别聚类数量
            cluserCount = clusterTrain(clusterKey, data, sampleCount, clusterPreds);
        } else {
            // 指定聚类数量
            clusterTrainByClusterNum(clusterKey, data, sampleCount, clusterPreds, clusterCount);
            cluserCount = clusterCount;
        }

        // convert
        clusterLabels.clear();
        for (int i = 0; i < sampleCount; ++i) {
            clusterLabels.add(clusterPreds[i]);
        }
        return cluserCount;
    }

    /**
     * 预测
     *
     * @param clusterKey 聚类的名字
     * @param feature    输入待预测特征，（feature_dim,）
     * @return 预测的簇标签
     */
    public int clusterPredict(String clusterKey, List<Float> feature) {
        // convert
        if (feature.size() != mFeatureDim) {
            Log.e(TAG, String.format("The preset feature dimension is %s, but got %s", mFeatureDim, feature.size()));
            return -1;
        }
        // Delegates to the list form with sampleCount 1 and returns its single label, or -1 when
        // no label comes back.
        List<Integer> result = clusterPredict(clusterKey, feature, 1);

        if(result != null && !result.isEmpty()) {
            return result.get(0);
        }
        return -1;
    }

    /**
     * 预测
     *
     * @param clusterKey  聚类的名字
     * @param data        输入待预测特征，（sample_count, feature_dim）
     * @param sampleCount 样本数量
     * @return 预测的簇标签
     */
    public List<Integer> clusterPredict(String clusterKey, List<Float> data, int sampleCount) {
        List<Integer> classesRet = new ArrayList<>();

        // convert
        double[] dataRet = new double[data.size()];
        for (int i = 0; i < data.size(); ++i) {
            dataRet[i] = data.get(i);
        }

        // data is read as sampleCount rows of features, and exactly sampleCount labels are read
        // back in the same order as the rows.
        int[] preds = clusterPredict(clusterKey, dataRet, sampleCount);

        for (int i = 0; i < sampleCount; ++i) {
            classesRet.add(preds[i]);
        }

        return classesRet;
    }

    private native void clusterInit(int featureDim, int maxClusterCount, double silhouetteCoefficienThresh);

    public native void clusterUninit();

    private native int clusterTrain(String clusterKey, double[] samples, int sampleCount, int[] clusterLabels);

    private native int[]  clusterPredict(String clusterKey, double[] data, int sampleCount);

    private native int clusterTrainByClusterNum(String clusterKey, double[] samples, int sampleCount, int[] clusterLabels, int clusterCount);

    public int getFeatureDim() {
        return mFeatureDim;
    }

    public int getMaxClusterCount() {
        return mMaxClusterCount;
    }

    public double getSilhouetteCoefficienThresh() {
        return mSilhouetteCoefficienThresh;
    }

    static {
        // The library is loaded when the class is first initialized, before any of its native
        // methods can run.
        System.loadLibrary("native-cluster-lib");
    }
}
