/*
 * Runs an ncnn YOLO Detector behind BaseDetector. init builds ModelOptions from
 * ParameterJsonConfig and FilePathTool, decrypts the param and weights files into temporary
 * copies, loads the model, and then deletes the copies. detect runs the model on a bitmap and
 * keeps only the first box. The init flag gates detect, and unInit closes and clears the detector,
 * so init must run before detect and again after unInit.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.detect;

import android.graphics.Bitmap;

import com.shuilan.loglib.CLog;
import com.mideto.libs.detect.ncnn.yolo.Detector;
import com.mideto.libs.detect.ncnn.yolo.bean.ModelOptions;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YoloFastestNcnnDetector implements BaseDetector {

    /**
     * Null before init, after an init that threw, and after unInit.
     */
    private Detector detector;
    /**
     * Set from the result of initModel; while it is false, detect returns an empty list.
     */
    private boolean init = false;

    @Override
    public int init() {
        CLog.i("Detection model init starts");
        // The cfg and weights names set here are replaced below by the names of the files actually
        // loaded.
        ModelOptions modelOptions = getModelOptions();

        List<String> rawPaths = new ArrayList<>();
        rawPaths.add(FilePathTool.INSTANCE.getDetectorParamFilePath());
        rawPaths.add(FilePathTool.INSTANCE.getDetectorWeightsFilePath());
        // Temporary copies come back in input order, so index 0 is the param file and index 1 the
        // weights; with a null key the original paths come back unchanged.
        List<String> decryptedPaths = FilePathTool.INSTANCE.decryptFile(rawPaths, FilePathTool.INSTANCE.getAiFileP());
        // Only the bare name is passed, e.g. tmp_0.bin, so the Detector must find it under the
        // model path set in getModelOptions.
        modelOptions.setCfgFileName(FilePathTool.INSTANCE.getFileNameWithSuffix(decryptedPaths.get(0)));
        modelOptions.setWeightsFileName(FilePathTool.INSTANCE.getFileNameWithSuffix(decryptedPaths.get(1)));

        try {
            detector = new Detector(modelOptions);
            init = detector.initModel();
            CLog.i("Detection model init Done");
        } catch (Exception e) {
            CLog.e("Exception failed. " + e);
            // Only the exception path closes the detector; if initModel returns false without
            // throwing, detector stays set and init stays false.
            if (detector != null) {
                detector.close();
                detector = null;
                init = false;
            }
        }finally {
            // Runs whether loading worked or not, so the decrypted copies are gone once init
            // returns; with a null key nothing is deleted.
            FilePathTool.INSTANCE.delTmpFile(decryptedPaths, FilePathTool.INSTANCE.getAiFileP());
        }

        // Returns 0 on every path; a failed load shows only as detect returning empty lists.
        return 0;
    }

    private ModelOptions getModelOptions(){
        ModelOptions modelOptions = new ModelOptions();
        modelOptions.setModelFilePath(NamePathTool.INSTANCE.getAiModelPath());
        modelOptions.setCfgFileName(FilePathTool.INSTANCE.getDetectorParamFileName());
        modelOptions.setWeightsFileName(FilePathTool.INSTANCE.getDetectorWeightsFileName());
        modelOptions.setInputSizeWidth(ParameterJsonConfig.INSTANCE.getDetectorModelParams().getInputSizeWidth());
        modelOptions.setInputSizeHeight(ParameterJsonConfig.INSTANCE.getDetectorModelParams().getInputSizeHeight());
        modelOptions.setLabelFileName(FilePathTool.INSTANCE.getDetectorLabelFileName());
        modelOptions.setNumberThreads(ParameterJsonConfig.INSTANCE.getDetectorModelParams().getNumberThreads());
        modelOptions.setScoreThreshold(ParameterJsonConfig.INSTANCE.getDetectorModelParams().getScoreThreshold());
        return modelOptions;
    }

    @Override
    public int unInit() {
        // Unload models.
        if (detector != null) {
            // Reached only when a detector exists, so a repeated unInit, or one before init, just
            // returns 0.
            detector.close();
            detector = null;
            init = false;
        }
        return 0;
    }

    @Override
    public List<Map<Integer, Object>> detect(Bitmap bm) {
        List<Map<Integer, Object>> bboxInfos = new ArrayList<>();
        if (!init) {
            CLog.e("DetectNCNNYOLO is not initialized");
            return bboxInfos;
        }

        try{
            CLog.d("Detection model prediction starts");
            bboxInfos = detector.run(bm);
            CLog.d("Detection model prediction Done");
            bboxInfos = filterBBox(bboxInfos);
        }catch (Exception e){
            // Errors are logged and swallowed, and the caller gets bboxInfos as it stood: an empty
            // list if run threw.
            CLog.e("Exception failed" + e.toString());
        }

        return bboxInfos;
    }
    /**
     * Yolo返回的框的个数不确定, 因此只选择第一个框
     */
    private List<Map<Integer, Object>> filterBBox(List<Map<Integer, Object>> bboxInfos){
        // Keeps the first box in the order run returned them: three boxes give a one-element list
        // and none gives an empty list; the result is always a new list.
        List<Map<Integer, Object>> res = new ArrayList<>();
        if(!bboxInfos.isEmpty()){
            res.add(bboxInfos.get(0));
        }
        return res;
    }
}
