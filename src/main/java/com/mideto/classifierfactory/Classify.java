/*
 * Runs a native image classifier: init records the model's input width and height and loads the
 * model natively, setParams passes preprocessing settings, and forward scales each bitmap to the
 * recorded size before native inference.
 */
package com.mideto.classifierfactory;

import android.graphics.Bitmap;

/**
 * 分类模型调用工具类
 */
public class Classify {
    static {
        System.loadLibrary("native-classify-lib");
    }

    /**
     * Width that forward scales to; stays 84 until init replaces it with modelContextSize.
     */
    private static int modelWidth = 84;
    /**
     * Height that forward scales to; stays 84 until init replaces it with input_size.
     */
    private static int modelHeight = 84;

    private Classify() {
        throw new IllegalStateException("Utility class");
    }

    public static int init(int cpu_count, String paramPath, String modelPath, int modelContextSize, int input_size) {
        modelWidth = modelContextSize;
        modelHeight = input_size;
        return initJNI(cpu_count, paramPath, modelPath, modelContextSize, input_size);
    }

    //释放模型
    public static native void uninit();

    public static native void setParams(float[] mean, float[] std, boolean is_bgr, int roi_area, String caffe_layer_name);

    public static ClassifyResult forward(Bitmap bitmap) {
        Bitmap temp = Bitmap.createScaledBitmap(bitmap, modelWidth, modelHeight, false);
        ClassifyResult classifyResult = forwardJNI(temp);
        // Recycles only a separate scaled copy, so a bitmap already at the model size, which
        // createScaledBitmap hands back unchanged, is left to the caller.
        if (temp != bitmap) {
            temp.recycle();
        }
        return classifyResult;
    }


    private static native ClassifyResult forwardJNI(Bitmap bitmap);

    private static native int initJNI(int cpu_count, String paramPath, String modelPath, int modelContextSize, int input_size);
}
