/*
 * Wraps a native image classifier: init decrypts the model files for the chosen type (0 for a
 * caffe cfg and weights pair, 1 for a single rknn file), loads them through Classify, deletes the
 * decrypted copies, then reads the label file. forwardModel runs one bitmap through the loaded
 * model and only works after a successful init and before release. The init flag is the state that
 * gates forwarding. Classify is called only through static methods, so the loaded model lives
 * behind those calls, not in fields of this object.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.classifier;

import android.graphics.Bitmap;

import com.shuilan.loglib.CLog;
import com.mideto.classifierfactory.Classify;
import com.mideto.classifierfactory.ClassifyResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ClassifierException;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.aiexception.ErrorCodeEnum;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsdistinguishsdk.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Classifier
{
    /**
     * Read from the shared config when the class is first loaded, so that config must already be
     * available before any Classifier is touched; both sizes are passed to Classify.init.
     */
    private static final int INPUT_SIZE_WIDTH = ParameterJsonConfig.INSTANCE.getClassifierParam().getInputSizeWidth();
    private static final int INPUT_SIZE_HEIGHT = ParameterJsonConfig.INSTANCE.getClassifierParam().getInputSizeHeight();

    /**
     * Set only after makeClassifier succeeds and cleared by release; forwardModel returns null
     * while it is false.
     */
    private boolean init = false;
    /**
     * Per-channel mean and scale values, passed to Classify.setParams only for model type 0; the
     * rknn path passes null for both.
     */
    private final float[] meanValues = new float[3];
    private final float[] normValues = new float[3];
    private final List<String> classifierLabelName = new ArrayList<>();

    public Classifier() {
        meanValues[0] = 123.675f;
        meanValues[1] = 116.28f;
        meanValues[2] = 103.53f;

        normValues[0] = 0.017124753f;
        normValues[1] = 0.017507002f;
        normValues[2] = 0.017429195f;
    }

    /**
     * Appends one label per line, in file order, and nothing here clears the list first. A missing
     * file only logs, and a read error logs and keeps whatever lines were already added.
     */
    private void loadLabelTxt() {
        String filename = NamePathTool.INSTANCE.getClassifierLabelFile();
        if (!FilePathTool.checkFileExists(filename)) {
            CLog.d("Classifier label dose not exists.");
            return;
        }
        try (InputStreamReader ins = new InputStreamReader(new FileInputStream(filename));
             BufferedReader reader = new BufferedReader(ins)) {
            String name;
            while ((name = reader.readLine()) != null) {
                classifierLabelName.add(name);
            }
        } catch (IOException e) {
            CLog.e("Classifier Label File load failed!" + e);
        }
    }

    /**
     * Classify.init returns 0 on success. Any other code, or any exception it throws, becomes a
     * CLASSIFIER_INIT_FAILED exception carrying that code or message.
     */
    private void makeClassifier(String cfg, String weight, int modeType) throws ClassifierException
    {
        boolean isRGBInput = ParameterJsonConfig.INSTANCE.getClassifierParam().isInputIsRgb();
        int retInit;
        try {
            retInit = Classify.init(modeType, cfg, weight, INPUT_SIZE_WIDTH, INPUT_SIZE_HEIGHT);
        } catch (Exception ex) {
            throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_INIT_FAILED,
                    "Got an exception when load model" + ex);
        }
        if (retInit != 0) {
            throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_INIT_FAILED,
                    String.format("Load model failed, failed code: %s", retInit));
        }

        // Set model parameter (0: caffe model, 1: rknn model)
        switch (modeType) {
            // Caffe models also take the thread count and the feature layer name from config,
            // along with the mean and scale values.
            case 0:
                int classifierThreadCount = ParameterJsonConfig.INSTANCE.getClassifierParam().getThreadCount();
                String classifierFeatureLayerName = ParameterJsonConfig.INSTANCE.getClassifierParam().getFeatureLayerName();
                Classify.setParams(meanValues, normValues, isRGBInput, classifierThreadCount, classifierFeatureLayerName);
                break;
            case 1:
                Classify.setParams(null, null, isRGBInput, -1, "");
                break;
            // Any other type is rejected here, after Classify.init has already run with it.
            default:
                throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_INIT_FAILED,
                        String.format("Got unknown model type: %s", modeType));
        }
    }

    public void init(int modeType) throws ClassifierException
    {
        CLog.i("Init modelType: " + modeType);
        List<String> modelFilePath = decryptModelFile(modeType);
        // An empty list from decryption is treated as a decrypt failure.
        if (modelFilePath.isEmpty()) {
            throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_INIT_FAILED, "Decrypt classifier model failed!");
        }
        // Element 0 is the cfg file for type 0 or the rknn model for type 1. Element 1, the
        // weights, exists only for type 0, so type 1 passes an empty weight path.
        String weightFilePath = "";
        if (modelFilePath.size() >= 2) {
            weightFilePath = modelFilePath.get(1);
        }
        try {
            makeClassifier(modelFilePath.get(0), weightFilePath, modeType);

            this.init = true;
        } finally {
            FilePathTool.INSTANCE.delTmpFile(modelFilePath, FilePathTool.INSTANCE.getAiFileP());
        }
        loadLabelTxt();
    }

    /**
     * Type 0 checks and decrypts two files (cfg, then weights) and type 1 one file; any other type
     * leaves the list empty, so only the label index file gets checked. On a decryption exception
     * the temporary files are removed before the error is rethrown as
     * CLASSIFIER_DECRYPT_FILE_FAILED.
     */
    private List<String> decryptModelFile(int modeType) throws ClassifierException
    {
        ArrayList<String> paths = new ArrayList<>();
        if (modeType == 0) {
            paths.add(FilePathTool.INSTANCE.getClassifierCfgFilePath());
            paths.add(FilePathTool.INSTANCE.getClassifierWeightsFilePath());
        } else if (modeType == 1) {
            paths.add(FilePathTool.INSTANCE.getClassifierRknnModelPath());
        }
        checkFileExists(paths);
        try {
            return FilePathTool.INSTANCE.decryptFile(paths, FilePathTool.INSTANCE.getAiFileP());
        } catch (Exception e) {
            FilePathTool.INSTANCE.delTmpFile(paths, FilePathTool.INSTANCE.getAiFileP());
            throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_DECRYPT_FILE_FAILED,
                    "Got an exception when decrypt model. Exception: " + e);
        }
    }

    /**
     * Releases the native model and clears the flag, so later forwardModel calls return null until
     * init runs again.
     */
    public void release()
    {
        Classify.uninit();
        this.init = false;
    }

    /**
     * Throws at the first missing file, checking the model files in list order and the label index
     * file last; the MD5 of each file that is present is logged.
     */
    private void checkFileExists(List<String> modelFilePath) throws ClassifierException
    {
        for (int i = 0; i < modelFilePath.size(); i++) {
            if (!FilePathTool.checkFileExists(modelFilePath.get(i))) {
                throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_FILE_NOT_EXIST,
                        String.format("Classifier model %s does not exist.", modelFilePath.get(i)));
            }
            String fileMD5 = Util.INSTANCE.getFileMD5(new File(modelFilePath.get(i)));
            CLog.i(String.format("Classifier file %s MD5: %s", i, fileMD5));
        }
        String labelIndexFilePath = FilePathTool.INSTANCE.getLabelIndexFilePath();
        if (!FilePathTool.checkFileExists(labelIndexFilePath)) {
            throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_FILE_NOT_EXIST,
                    String.format("Classifier model %s does not exist.", labelIndexFilePath));
        }
        String fileMD5 = Util.INSTANCE.getFileMD5(new File(labelIndexFilePath));
        CLog.i("Classifier label file MD5: " + fileMD5);
    }

    /**
     * Synchronized, so forward calls on the same instance run one at a time. A null bitmap or an
     * uninitialized classifier returns null instead of throwing, so callers must check for null.
     * An exception from Classify.forward is rethrown as CLASSIFIER_FORWARD_FAILED.
     */
    public synchronized ClassifyResult forwardModel(Bitmap batchBitmap) throws ClassifierException
    {
        CLog.d("Classifier model forward starts");
        if (batchBitmap == null) {
            CLog.e("Input bitmap is null!");
            return null;
        }

        if (!init) {
            CLog.e("Classifier is not initialized");
            return null;
        }
        ClassifyResult result;
        try {
            result = Classify.forward(batchBitmap);
        } catch (Exception ex) {
            throw new ClassifierException(ErrorCodeEnum.CLASSIFIER_FORWARD_FAILED,
                    "Got an exception when model forward. Exception: " + ex);
        }
        CLog.d("Classifier model forward done");
        return result;
    }
}
