package com.mideto.libs.detect.ncnn.yolo;

import android.graphics.Bitmap;

import com.mideto.libs.detect.ncnn.yolo.bean.ModelOptions;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Thin front over DetectorWrapper. Call initModel before run, and call nothing after close.
 */
public class Detector {

    protected DetectorWrapper detectorWrapper;

    public Detector(ModelOptions modelOptions) {
        this.detectorWrapper = new DetectorWrapper(modelOptions);
    }

    /**
     * use the files under the model file path
     *
     * @return true: init success ,  false: init failed
     */
    public boolean initModel() throws IOException {
        // false means the cfg, weights or label file is missing. Nothing native is initialised in
        // that case.
        return this.detectorWrapper.initModel();
    }


    /**
     * run detect ,use bitmap image
     *
     * @return result list: Map keys 0: RECT(float[4] , startX,startY,endX,endY ), 1: confidence, 2: label id, 3: label name
     */
    public List<Map<Integer, Object>> run(Bitmap bitmap) {
        return this.detectorWrapper.run(bitmap);
    }

    /**
     * Frees up native model resources if any.
     */
    public void close() {
        this.detectorWrapper.close();
    }

}
