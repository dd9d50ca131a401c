/*
 * Stores the latest pushed update message for models and for features as raw JSON in two files,
 * with paths from NamePathTool. Getters read single fields back out. Each getter rereads and
 * parses its file on every call. The ID getters return null at once when the file is absent, and
 * every getter returns null when reading, parsing or key lookup fails, so callers can treat null
 * as nothing pending.
 */
package com.jalririx.freshgoodsdistinguishsdk.update;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsutil.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PushMessageManager {

    /**
     * Both paths are fixed when the singleton is constructed.
     */
    private String filePathModelsMessage = null;
    private String filePathFeatureMessage = null;
    private static PushMessageManager mUpdateMessageManager;

    /**
     * The two files share the md5 key; shareTaskId is read only from the models file.
     */
    private static final String KEY_MODEL_ID = "modelId";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_FEATURE_ID = "mergedFeatureId";
    private static final String KEY_SHARE_TASK_ID = "shareTaskId";

    public static PushMessageManager getInstance(){
        if (mUpdateMessageManager == null){
            mUpdateMessageManager = new PushMessageManager();
            }
        return mUpdateMessageManager;
        }

    private PushMessageManager(){
        filePathModelsMessage = NamePathTool.INSTANCE.getModulesUpdateMessageFilePath();
        filePathFeatureMessage = NamePathTool.INSTANCE.getFeatureUpdateMessageFilePath();
        }

    /**
     * Stores the whole string as received, including messageType; the getters below read it back
     * field by field.
     */
    public void addModlesUpdateMessage(String jsonStr){

        try {
            FileUtil.writeFile(filePathModelsMessage,jsonStr,false);
            } catch (IOException e) {
            CLog.e(e.toString());
            }

        }


    public String getModleID(){

        String id = null;
        try{

            File file = new File(filePathModelsMessage);
            // No file means no models message was ever stored; returns null without logging.
            if (!file.exists())return null;

            String modulesMessage = FileUtil.readFile(file);

            JSONObject jsonObject = new JSONObject(modulesMessage);
            // For example, {"modelId":"7"} yields "7". Without modelId, getString throws, and null
            // is returned after logging.
            id = jsonObject.getString(KEY_MODEL_ID);
            } catch (Exception e) {
            CLog.e(e.toString());
            }
        return id;
        }

    public String getShareTaskId(){
        String shareTaskId = null;
        try{
            File file = new File(filePathModelsMessage);
            if (!file.exists())return null;
            String modulesMessage = FileUtil.readFile(file);

            JSONObject jsonObject = new JSONObject(modulesMessage);
            // If the models message lacks shareTaskId, the null returned here is passed to
            // downloadModelFile as it is.
            shareTaskId = jsonObject.getString(KEY_SHARE_TASK_ID);
            } catch (Exception e) {
            CLog.e(e.toString());
            }
        return shareTaskId;
        }

    public String getModleMD5(){

        String md5 = null;
        try{

            // There is no existence check here; any failure to read or parse returns null.
            String modulesMessage = FileUtil.readFile(new File(filePathModelsMessage));

            JSONObject jsonObject = new JSONObject(modulesMessage);
            md5 = jsonObject.getString(KEY_MD5);
            } catch (Exception e) {
            CLog.e(e.toString());
            }
        return md5;
        }

    /**
     * Clears the file rather than deleting it. getModleID then finds the file present, but the
     * empty text fails to parse as JSON, so it returns null.
     */
    public void deleteModlesUpdateMessage(){
        try {
            FileUtil.writeFile(filePathModelsMessage,"",false);
            } catch (IOException e) {
            CLog.e(e.toString());
            }
        }

    public void addFeatureUpdateMessage(String jsonStr){

        try {
            FileUtil.writeFile(filePathFeatureMessage,jsonStr,false);
            } catch (IOException e) {
            CLog.e(e.toString());
            }
        }

    /**
     * The ID comes from the mergedFeatureId key, not from modelId.
     */
    public String getFeatureID(){
        String featureID = null;
        try{

            File file = new File(filePathFeatureMessage);
            if (!file.exists())return null;

            String featuresMessage = FileUtil.readFile(file);

            JSONObject jsonObject = new JSONObject(featuresMessage);
            featureID = jsonObject.getString(KEY_FEATURE_ID);
            } catch (Exception e) {
            CLog.e(e.toString());
            }
        return featureID;
        }

    public String getFeatureMD5(){
        String md5 = null;
        try{

            String featuresMessage = FileUtil.readFile(new File(filePathFeatureMessage));

            JSONObject jsonObject = new JSONObject(featuresMessage);
            md5 = jsonObject.getString(KEY_MD5);
            } catch (Exception e) {
            CLog.e(e.toString());
            }
        return md5;
        }

    /**
     * Same approach as deleteModlesUpdateMessage: the empty text makes getFeatureID and
     * getFeatureMD5 return null.
     */
    public void deleteFeatureUpdateMessage(){
        try {
            FileUtil.writeFile(filePathFeatureMessage,"",false);
            } catch (IOException e) {
            CLog.e(e.toString());
            }
        }
    }
