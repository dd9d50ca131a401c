/*
 * Holds the settings that DetectorWrapper reads: where the model files live and how detection
 * runs; every field starts at zero or null and is set through plain setters.
 */
package com.mideto.libs.detect.ncnn.yolo.bean;

/**
 * model params
 */
@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection"})
public class ModelOptions {

    // Input size passed to native detection; if either side is zero or negative, run uses 320 by
    // 320 for both.
    private int inputSizeWidth;
    private int inputSizeHeight;

    // Minimum score passed to native detection; zero or a negative value becomes 0.5.
    private float scoreThreshold;

    // Thread count for native detection; zero or a negative value becomes 1.
    private int numberThreads;

    // Read by initModel one label per line.
    private String labelFileName;
    // Directory joined with File.separator to each of the three file names; initModel returns
    // false if any joined path does not exist.
    private String modelFilePath;

    private String cfgFileName;
    private String weightsFileName;


    public int getNumberThreads() {
        return numberThreads;
    }

    public void setNumberThreads(int numberThreads) {
        this.numberThreads = numberThreads;
    }

    public String getLabelFileName() {
        return labelFileName;
    }

    public void setLabelFileName(String labelFileName) {
        this.labelFileName = labelFileName;
    }

    public String getModelFilePath() {
        return modelFilePath;
    }

    public void setModelFilePath(String modelFilePath) {
        this.modelFilePath = modelFilePath;
    }

    public float getScoreThreshold() {
        return scoreThreshold;
    }

    public void setScoreThreshold(float scoreThreshold) {
        this.scoreThreshold = scoreThreshold;
    }

    public String getCfgFileName() {
        return cfgFileName;
    }

    public void setCfgFileName(String cfgFileName) {
        this.cfgFileName = cfgFileName;
    }

    public String getWeightsFileName() {
        return weightsFileName;
    }

    public void setWeightsFileName(String weightsFileName) {
        this.weightsFileName = weightsFileName;
    }

    public int getInputSizeWidth() {
        return inputSizeWidth;
    }

    public void setInputSizeWidth(int inputSizeWidth) {
        this.inputSizeWidth = inputSizeWidth;
    }

    public int getInputSizeHeight() {
        return inputSizeHeight;
    }

    public void setInputSizeHeight(int inputSizeHeight) {
        this.inputSizeHeight = inputSizeHeight;
    }
}
