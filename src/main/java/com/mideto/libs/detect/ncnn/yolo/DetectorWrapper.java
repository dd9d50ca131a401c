/*
 * Bridges a native object detector to Java: initModel checks that the config, weights and label
 * files exist under the model directory, reads the labels and hands all three to native code; run
 * fills in fallback settings, calls native detection and repackages each box as a map keyed 0 to
 * 3. close releases the native model and drops the options, so initModel must come before run and
 * close must come last.
 */
package com.mideto.libs.detect.ncnn.yolo;

import android.graphics.Bitmap;
import android.util.Log;

import com.mideto.libs.detect.ncnn.yolo.bean.DetectYoLoFast;
import com.mideto.libs.detect.ncnn.yolo.bean.ModelOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectorWrapper {
    static {
        System.loadLibrary("native-lib");
    }

    private static final String TAG = "DetectorWrapper";
    private ModelOptions modelOptions;
    /**
     * Label file lines in file order, filled by initModel; empty lines are kept as labels too.
     */
    private List<String> labelInfo;

    public DetectorWrapper(ModelOptions modelOptions) {
        this.modelOptions = modelOptions;
    }

    /**
     * Returns false without touching native code when any of the three files is missing; only
     * after all checks pass is initYoLoFast called, and a read failure on the label file
     * propagates as IOException.
     */
    public boolean initModel() throws IOException {
        String cfgPathFileName = modelOptions.getModelFilePath() + File.separator + modelOptions.getCfgFileName();
        File cfgPathFile = new File(cfgPathFileName);
        if (!cfgPathFile.exists()) {
            return false;
        }

        String weightsPathFileName = modelOptions.getModelFilePath() + File.separator + modelOptions.getWeightsFileName();
        File weightsPathFile = new File(weightsPathFileName);
        if (!weightsPathFile.exists()) {
            return false;
        }

        String labelPathFileName = modelOptions.getModelFilePath() + File.separator + modelOptions.getLabelFileName();
        File labelPathFile = new File(labelPathFileName);
        if (!labelPathFile.exists()) {
            return false;
        }
        labelInfo = readFileByPath(labelPathFileName);
        // Native init takes a String array, so the list is copied into one of exactly its size.
        String[] labelsArray = new String[this.labelInfo.size()];
        labelInfo.toArray(labelsArray);

        initYoLoFast(cfgPathFileName, weightsPathFileName, labelsArray);
        return true;
    }

    private List<String> readFileByPath(String filePath) throws IOException {
        List<String> list = new ArrayList<>();
        // The reader is closed by try-with-resources; a missing file is logged and rethrown, other
        // read errors propagate unlogged.
        try (BufferedReader printWriter = new BufferedReader(new FileReader(filePath))) {
            String line = "";
            while ((line = printWriter.readLine()) != null) {
                list.add(line);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error", e);
            throw e;
        }
        return list;
    }

    /**
     * @return : Map keys 0: RECT(float[4] , startX,startY,endX,endY ), 1: confidence, 2: label id, 3: label name
     */
    public List<Map<Integer, Object>> run(Bitmap bitmap) {
        List<Map<Integer, Object>> results = new ArrayList<>();

        // Non-positive settings fall back to defaults: 1 thread, score threshold 0.5, and a 320 by
        // 320 input if either side is non-positive, so a 640 by 0 setting becomes 320 by 320.
        int threadsSize = modelOptions.getNumberThreads();
        if (threadsSize <= 0) {
            threadsSize = 1;
        }
        float checkScore = modelOptions.getScoreThreshold();
        if (checkScore <= 0) {
            checkScore = 0.5f;
        }
        int weightWidth = modelOptions.getInputSizeWidth();
        int weightHeight = modelOptions.getInputSizeHeight();
        if (weightWidth <= 0 || weightHeight <= 0) {
            // default input size
            weightWidth = 320;
            weightHeight = 320;
        }
        List<DetectYoLoFast> resultArray = detectYoLoFast(bitmap, threadsSize, checkScore, weightWidth, weightHeight);

        for (int i = 0; i < resultArray.size(); i++) {
            DetectYoLoFast item = resultArray.get(i);
            float[] rect = new float[4];
            // Each coordinate is clamped to the range 0 to 1, so an edge at -0.05 becomes 0 and
            // one at 1.2 becomes 1.
            rect[0] = checkBoundary(item.getXMin());
            rect[1] = checkBoundary(item.getYMin());
            rect[2] = checkBoundary(item.getXMax());
            rect[3] = checkBoundary(item.getYMax());
            Map<Integer, Object> map = new HashMap<>();
            map.put(0, rect);
            map.put(1, item.getConfidence());
            map.put(2, item.getLabelId());
            map.put(3, item.getLabelName());
            results.add(map);
        }
        return results;
    }

    /**
     * Frees up native model resources if any.
     */
    public void close() {
        // Native resources are released before the Java fields are cleared; with modelOptions null
        // afterward, run and initModel can no longer be used on this instance.
        closeModel();
        if (modelOptions != null) {
            modelOptions = null;
        }
        if (labelInfo != null) {
            labelInfo = null;
        }
    }

    private float checkBoundary(float boundary) {
        if (boundary < 0.0f) {
            boundary = 0.0f;
        } else if (boundary > 1.0f) {
            boundary = 1.0f;
        }
        return boundary;
    }


    public native List<DetectYoLoFast> detectYoLoFast(Bitmap bitmap, int threadSize, float scoreThreshold, int checkWidthSize, int checkHeightSize);

    public native void initYoLoFast(String modelFilePathCfg, String modelFilePathWeights, String[] labelNames);

    public native void closeModel();


}
