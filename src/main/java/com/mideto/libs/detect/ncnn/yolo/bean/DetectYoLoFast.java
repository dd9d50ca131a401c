package com.mideto.libs.detect.ncnn.yolo.bean;

/**
 * One box of the native detectYoLoFast: corners as fractions of the picture, the score and the
 * label. The native library fills the fields.
 */
public class DetectYoLoFast {

    private float xMin;
    private float yMin;
    private float xMax;
    private float yMax;

    private float confidence;

    private int labelId;
    private String labelName;

    public float getXMin() {
        return xMin;
    }

    public float getYMin() {
        return yMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMax() {
        return yMax;
    }

    public float getConfidence() {
        return confidence;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }
}
