/*
 * Base for the strategies that turn a classifier's softmax output into a recognition result. The
 * constructor reads the label file into a list where position i holds the name for class index i,
 * and subclasses resolve indices through getLabelNameByIndex inside softmaxData. Subclasses that
 * keep a product mapping table override the database hooks. Upload count and top N are static, so
 * setParams changes them for every instance at once.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.softmax;

import com.shuilan.loglib.CLog;
import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.bean.StoreIdMapData;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseSoftmaxMethod {
    private static int sUploadCount = 20;
    /**
     * Top N is shared by all subclasses; IdDirectMapping uses it both to fetch classifier lists
     * and to cap its result size.
     */
    private static int sTopN = 5;
    /**
     * Starts true, but loadLabelTxt clears it first, so it ends true only when the label file was
     * read to the end.
     */
    protected boolean initSuccess = true;
    /**
     * Filled once in the constructor and handed out live by getLabelNameList, so callers see and
     * can change the same list.
     */
    private final List<String> labelNameList = new ArrayList<>();


    /**
     * No validation is done; a subclass that indexes lists fetched with getTopN() depends on topN
     * being at least as large as the entries it reads.
     */
    public static void setParams(int uploadCount, int topN) {
        sUploadCount = uploadCount;
        sTopN = topN;
    }

    public static int getUploadCount() {
        return sUploadCount;
    }

    public static int getTopN() {
        return sTopN;
    }

    public BaseSoftmaxMethod() {
        // Runs in the base constructor, before any subclass field initializer or constructor body,
        // so labels are ready when a subclass init runs.
        loadLabelTxt();
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public List<String> getLabelNameList() {
        return labelNameList;
    }

    /**
     * 加载类别标签名称txt
     */
    private void loadLabelTxt() {
        String filePath = NamePathTool.INSTANCE.getClassifierLabelFile();
        // Cleared before the checks so that a missing file or a read error leaves the flag false.
        initSuccess = false;
        if (!FilePathTool.checkFileExists(filePath)) {
            CLog.d("Classifier label dose not exists.");
            return;
        }
        // Every line is kept as read, blank ones included, so line position stays equal to class
        // index; the reader uses the platform default charset.
        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(filePath))) {
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                labelNameList.add(line);
            }
            initSuccess = true;
        } catch (IOException e) {
            // Lines read before the failure stay in the list even though initSuccess remains
            // false.
            CLog.e("Classifier Label File load failed!" + e.toString());
        }
    }

    /**
     * 根据索引获取标签名
     * @param labelIndex Label Index
     * @return label name
     */
    public String getLabelNameByIndex(int labelIndex) {
        String labelName = "";
        // An out-of-range index returns an empty string instead of throwing. With 3 labels, index
        // 3 or -1 logs an error and yields "", which callers test with isEmpty.
        if (labelIndex >= labelNameList.size() || labelIndex < 0) {
            CLog.e(String.format("Get label name failed! A reasonable range for index is [%s, %s), but got %s",
                    0, labelNameList.size(), labelIndex));
        } else {
            labelName = labelNameList.get(labelIndex);
        }
        return labelName;
    }

    /**
     * 根据分类结果以及识别模式的不同实现不同的softmax方法
     * @param classifyResult 分类返回的结果
     * @param serviceResult   服务返回的结果
     */
    public abstract void softmaxData(ClassifyResult classifyResult, RecResult serviceResult);

    /**
     * 清空相关数据
     */
    public abstract void release();

    /**
     * 初始化
     */
    public abstract void init();

    /**
     * 通过数据库加载商品匹配信息表
     */
    public void initByDatabase(Map<String, StoreIdMapData> data) {
    }

    /**
     * 更新商品匹配信息表（当我们选择/修改了商品信息）
     */
    public void updateByDatabase(String key, StoreIdMapData data) {
    }

    /**
     * 更新提交的商品信息
     * @param serviceResult 识别结果
     * @param realId        实际ID信息
     */
    public abstract void updateCommitData(RecResult serviceResult, String realId);

}
