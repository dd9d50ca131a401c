/*
 * Builds paths for the AI model folder and handles AES decryption of model files into temporary
 * copies. The folder is held once and joined with fixed file and folder names to give model,
 * label, feature and config paths. getAiFileP and getFeatureP recover key strings by
 * RSA-decrypting embedded text with the device private key from RASKeyInfo. A null key makes
 * decryptFile return the original paths and delTmpFile do nothing. That lets plain and encrypted
 * files share one call sequence: decryptFile, load, then delTmpFile.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter;

import com.mideto.aiservice.authorization.auth.constant.domain.RASKeyInfo;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.AESFileUtil;
import com.jalririx.freshgoodsutil.FileUtil;
import com.jalririx.freshgoodsutil.RSAUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public enum FilePathTool {
    INSTANCE;

    /**
     * Shared by every path getter. It is read from NamePathTool once when the enum class loads,
     * and assignmentAIModelPath replaces it only for later calls, so paths already returned keep
     * the old folder.
     */
    private static String mAIModelPath = NamePathTool.INSTANCE.getAiModelPath();

    public static void assignmentAIModelPath(String aiModelPath){
        FilePathTool.mAIModelPath = aiModelPath;
    }

    /**
     * Bare names inside the model folder. The name getters return them alone, and the path getters
     * prefix mAIModelPath and File.separator, e.g. folder /m gives /m/label.txt for the detector
     * label.
     */
    private static final String LOCAL_ITEM_NAME = "local_item.json";
    private static final String PARAMS_JSON_FILE_NAME = "dax.h";
    private static final String LABEL_MANAGER_FILE_NAME = "labelManager.json";
    private static final String LABEL_INDEX_FILE_NAME = "c.ak";
    private static final String ROI_INFO_FILE_NAME = "roi_info.json";
    private static final String SUPPORT_FEATURE_FOLDER_NAME = "hjkl";
    private static final String TRE_SUPPORT_FEATURE_FOLDER_NAME = "treFeatures";
    private static final String CLASSIFICATION_LABEL_JSON_FILE_NAME = "fsd.sl";
    private static final String CLASSIFIER_CFG_FILE_NAME = "dfas.gs";
    private static final String CLASSIFIER_WEIGHTS_FILE_NAME = "adsfa.gx";
    private static final String CLASSIFIER_RKNN_MODEL_NAME = "bkas.gx";
    private static final String SUPPORT_FEATURE_REFRESH = "lfdf.g";
    private static final String DETECTOR_PARAM_FILE_NAME = "xaasa.gs";
    private static final String DETECTOR_WEIGHTS_FILE_NAME = "dbinct.gx";
    private static final String POST_PROCESS_JSON_FILE_NAME = "uhfred.pp";
    private static final String DETECTOR_LABEL_FILE_NAME = "label.txt";
    private static final String ITEM_ID_MAPPING_TRE_FILE_NAME = "dexx.gd";
    private static final String IS_DEBUG_FILE_NAME = "hjkl.hf";

    /**
     * ==========================
     * 对外使用的AI模型文件
     */
    /**
     * 参数json
     */
    public String getParamsJsonFileName(){
        return PARAMS_JSON_FILE_NAME;
    }
    public String getLabelManagerFileName(){
        return LABEL_MANAGER_FILE_NAME;
    }
    public String getLabelIndexFileName(){
        return LABEL_INDEX_FILE_NAME;
    }
    public String getClassificationLabelJsonFileName(){
        return CLASSIFICATION_LABEL_JSON_FILE_NAME;
    }
    public String getROIInfoFileName(){
        return ROI_INFO_FILE_NAME;
    }
    public String getClassifierCfgFileName(){
        return CLASSIFIER_CFG_FILE_NAME;
    }
    public String getClassifierWeightsFileName(){
        return CLASSIFIER_WEIGHTS_FILE_NAME;
    }
    public String getSupportFeatureFolderName(){
        return SUPPORT_FEATURE_FOLDER_NAME;
    }
    public String getSupportFeatureRefresh(){
        return SUPPORT_FEATURE_REFRESH;
    }
    public String getPostProcessJsonFileName(){
        return POST_PROCESS_JSON_FILE_NAME;
    }
    public String getDetectorParamFileName(){
        return DETECTOR_PARAM_FILE_NAME;
    }
    public String getDetectorWeightsFileName(){
        return DETECTOR_WEIGHTS_FILE_NAME;
    }
    public String getDetectorLabelFileName(){
        return DETECTOR_LABEL_FILE_NAME;
    }


    /**
     * 本地商品信息文件路径
     */
    public String getLocalItemFilePath(){
        return mAIModelPath + File.separator + LOCAL_ITEM_NAME;
    }

    public String getParamsJsonFilePath(){
        return mAIModelPath + File.separator + PARAMS_JSON_FILE_NAME;
    }

    public String getLabelManagerFilePath(){
        return mAIModelPath + File.separator + LABEL_MANAGER_FILE_NAME;
    }

    public String getLabelIndexFilePath(){
        return mAIModelPath + File.separator + LABEL_INDEX_FILE_NAME;
    }

    public String getClassificationLabelJsonFilePath(){
        return mAIModelPath + File.separator + CLASSIFICATION_LABEL_JSON_FILE_NAME;
    }

    public String getROIInfoFilePath(){
        return mAIModelPath + File.separator + ROI_INFO_FILE_NAME;
    }

    public String getClassifierCfgFilePath(){
        return mAIModelPath + File.separator + CLASSIFIER_CFG_FILE_NAME;
    }

    public String getClassifierRknnModelPath(){
        return mAIModelPath + File.separator + CLASSIFIER_RKNN_MODEL_NAME;
    }

    public String getClassifierWeightsFilePath(){
        return mAIModelPath + File.separator + CLASSIFIER_WEIGHTS_FILE_NAME;
    }

    public String getSupportFeatureFolderPath(){
        return mAIModelPath + File.separator + SUPPORT_FEATURE_FOLDER_NAME;
    }

    /**
     * Builds a new path on each call: a folder named by the current time in
     * FixedParams.TIME_FORMAT, 17 digits down to milliseconds, with the feature folder inside it.
     * Two calls in the same millisecond give the same path, and nothing is created on disk.
     */
    public String getSupportFeatureFolderNewPath(){
        String formattedTime = new SimpleDateFormat(FixedParams.TIME_FORMAT).format(System.currentTimeMillis());
        return mAIModelPath + File.separator + formattedTime + File.separator +SUPPORT_FEATURE_FOLDER_NAME;
    }

    /**
     * Same path as getLabelIndexFilePath.
     */
    public String getClassifierLabelFile(){ return mAIModelPath + File.separator + LABEL_INDEX_FILE_NAME;}


    /**
     * Same path as getSupportFeatureFolderPath.
     */
    public String getFeaturesFolderPath(){
        return mAIModelPath + File.separator + SUPPORT_FEATURE_FOLDER_NAME;
    }

    public String getTreFeaturesFolderPath(){
        return mAIModelPath + File.separator + TRE_SUPPORT_FEATURE_FOLDER_NAME;
    }

    public String getItemIdMappingTreFilePath(){
        return mAIModelPath + File.separator + ITEM_ID_MAPPING_TRE_FILE_NAME;
    }

    /**
     * Returns the full path under the model folder, not just the name.
     */
    public String getIsDebugFileName(){
        return mAIModelPath + File.separator + IS_DEBUG_FILE_NAME;
    }

    /**
     * Creates a new RASKeyInfo on each call, unwraps the embedded text with RSAUtils.keyDecrypt,
     * then decrypts it with the device private key. The detector passes the plain text as the key
     * to decryptFile and delTmpFile.
     */
    public String getAiFileP(){
        RASKeyInfo rasKeyInfo = new RASKeyInfo();

        String
                //使用私钥解密
                encodedText =
                RSAUtils.privateDecrypt(RSAUtils.keyDecrypt( "T+udk2+gAATBr2bakKqXbiD+PttVYABopBfeu6zXHvsy2k1BKeItXy2mRJOaOBHwZEMbWWADrqjii6\n" +
                                "uT/dzouF8lj5jBf7u88FKkbvdv5T5ooMugnPGd0iLSnZB53Bn9HIRfOPM0g4ZHA8nzKOl4i9PR9BRVS\n" +
                                "ziezwXYwva2fFftLX2I="),
                        RSAUtils.getPrivateKey(rasKeyInfo.getEquipmentPrivateKey()));


        return encodedText;
    }

    /**
     * Same steps as getAiFileP over a different embedded text; the result is computed again on
     * every call, not cached.
     */
    public String getFeatureP() {
        RASKeyInfo rasKeyInfo=new RASKeyInfo();

        String
                //使用私钥解密
                encodedText =
                RSAUtils.privateDecrypt(RSAUtils.keyDecrypt("UOEwneo88PeB+YFxMCeiM/+yGHqT/yBEHg9gfM47qkM0EPxhYTpiUSB1F/O2+BYHR0pySJSO62MMp0\n" +
                                "h/4HCye3Njl3HBZT7mUQEpuAKOc/+Yp2ym3jXbtcsdf9BUTDFSZ4ZqVx+Yk499fJSbY9HmqMkTeBeqC\n" +
                                "yHCNy6qUpWyUSHJoK6Y=\n"),
                        RSAUtils.getPrivateKey(rasKeyInfo.getEquipmentPrivateKey()));
       return encodedText;


    }

    public String getDetectorWeightsFilePath(){
        return mAIModelPath + File.separator + DETECTOR_WEIGHTS_FILE_NAME;
    }

    public String getPostProcessJsonFilePath(){
        return mAIModelPath + File.separator + POST_PROCESS_JSON_FILE_NAME;
    }

    public String getDetectorParamFilePath(){
        return mAIModelPath + File.separator + DETECTOR_PARAM_FILE_NAME;
    }

    /**
     * 解密文件，不对原文件进行修改
     * @param fileNames 待解密文件列表(完整文件路径，非文件名)
     * @param aesKey    解密用key
     * @return 解密后文件 生成失败的话返回空，生成成功文件列表顺序与待解密列表相同
     */
    public List<String> decryptFile(List<String> fileNames, String aesKey){
        // A null key means the files are used as stored, so the inputs come back unchanged, and
        // delTmpFile with the same null key leaves them in place.
        if(aesKey == null){
            return fileNames;
        }
        List<String> dstFileList = new ArrayList<>();
        for (int i = 0; i < fileNames.size(); i++) {
            // The i-th input becomes tmp_i.bin in the model folder, which keeps the order; the
            // names repeat across calls, so a later call overwrites earlier copies.
            String tmpFilePath = mAIModelPath +  File.separator + String.format("tmp_%s.bin", i);
            boolean decryptRes = AESFileUtil.decryptFile(fileNames.get(i), tmpFilePath, aesKey);
            // The path is added before the check so a partial output from the failing file is
            // deleted too: if the second of two files fails, both tmp_0.bin and tmp_1.bin are
            // removed and null is returned.
            dstFileList.add(tmpFilePath);
            if(!decryptRes){
                // remove all tmps
                delTmpFile(dstFileList, aesKey);
                dstFileList = null;
                break;
            }
        }
        return dstFileList;
    }

    /**
     * 解密文件，不对原文件进行修改
     * @param fileName     待解密文件(完整文件路径，非文件名)
     * @param aesKey       解密用key
     * @return 解密后文件 失败的话返回空, 成功时返回文件路径
     */

    public String decryptFile(String fileName, String aesKey){
        if(aesKey == null){
            return fileName;
        }
        // Always the single tmp.bin under NamePathTool's model path, so each call overwrites the
        // previous copy; the caller must load or delete it before calling again.
        String tmpFilePath = NamePathTool.INSTANCE.getAiModelPath() + File.separator + "tmp.bin";
        boolean decryptRes = AESFileUtil.decryptFile(fileName, tmpFilePath, aesKey);
        if(!decryptRes){
            delTmpFile(tmpFilePath, aesKey);
            tmpFilePath = null;
        }
        return tmpFilePath;
    }

    /**
     * Deletes only when a key is given, matching the pass-through in decryptFile, so original
     * files are never removed; a missing file is skipped.
     */
    public void delTmpFile(String fileName, String aesKey){
        if(aesKey == null){
            return;
        }
        if(checkFileExists(fileName)){
            FileUtil.delete(fileName);
        }
    }

    /**
     * Each entry is checked on its own, so entries that were never created are skipped.
     */
    public void delTmpFile(List<String> fileNames, String aesKey){
        if(aesKey == null){
            return;
        }
        for (String fn : fileNames) {
            if(checkFileExists(fn)){
                FileUtil.delete(fn);
            }
        }
    }

    /**
     * Also true for a directory, since it only calls File.exists.
     */
    public static boolean checkFileExists(String filePath){
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Returns the text after the last File.separator, e.g. /m/tmp_0.bin gives tmp_0.bin; a path
     * with no separator gives null, not the input.
     */
    public String getFileNameWithSuffix(String fullPath){
        int lastSlashIndex = fullPath.lastIndexOf(File.separator);
        if (lastSlashIndex != -1) {
            return fullPath.substring(lastSlashIndex + 1);
        }
            return null;
    }
}
