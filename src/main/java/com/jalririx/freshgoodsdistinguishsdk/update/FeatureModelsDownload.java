/*
 * Downloads the model and feature archives described by stored update messages, on one background
 * worker. Both startDownLoadHistory and addNewDownLoadTask submit tasks to a pool with one thread,
 * so tasks run one at a time in the order they were submitted. addNewDownLoadTask first stores the
 * pushed JSON through PushMessageManager. Both paths then call startFileDownLoad, which handles
 * models before features. Each archive's MD5 is checked against the one in its stored message; a
 * match renames the temp file to the name FeatureModelsUpdate looks for and clears the message,
 * and DOWNLOAD_FAILED_MAX mismatches also clear it.
 */
package com.jalririx.freshgoodsdistinguishsdk.update;

import android.text.TextUtils;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.data.FeatureFileManager;
import com.jalririx.freshgoodsdistinguishsdk.data.ModelFileManager;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsdistinguishsdk.utils.Util;
import com.jalririx.freshgoodsutil.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FeatureModelsDownload {

    /**
     * The pool has a single thread, so a task sleeping between retries delays every task queued
     * after it.
     */
    private ExecutorService mExecutorService;//线程池

    /**
     * Lazily created by getInstance and then shared.
     */
    private static FeatureModelsDownload mFeatureModelsDownload;

    private String deleteErrorMessage = "Failed to delete!";

    /**
     * Stays null until initListener first runs; after that it is never reset.
     */
    private PushMessageListener pushMessageListener;

    public static FeatureModelsDownload getInstance(){
        if (mFeatureModelsDownload == null){
            mFeatureModelsDownload = new FeatureModelsDownload();
            }
        return mFeatureModelsDownload;
        }

    /**
     * Attempts allowed per file. Failures 1 to 9 each wait 60 s, and the 10th ends the loop with
     * no wait, so a file that never matches costs about 9 minutes of waiting plus download time.
     */
    private static final int DOWNLOAD_FAILED_MAX = 10;

    /**
     * Each instance owns its own single-thread pool; getInstance hands out the shared one.
     */
    public FeatureModelsDownload(){
        mExecutorService = Executors.newFixedThreadPool(1);//创建线程池
        }

    /**
     * Queues a task that waits 5 s and checks the network. If connected, it runs a download pass
     * over whatever messages are still stored, then starts the push listener. Both steps run
     * inline in the same task, so downloads finish before the listener starts.
     */
    public void startDownLoadHistory(){
        CLog.d("startDownLoadHistory()");
        Runnable task = () -> {
            try {
                Thread.sleep(5000);
                } catch (InterruptedException e) {
                // Restores the interrupt flag and continues with the task without the full delay.
                Thread.currentThread().interrupt();
                CLog.e(e.toString());
                }

            CLog.d("task start.");
            boolean networkConnected = Util.INSTANCE.isNetworkConnected();
            CLog.d("isNetworkConnected:" + networkConnected);
            // With no network the task just ends; it schedules nothing further.
            if (networkConnected){
                startFileDownLoad();
                // Only the first call creates the listener; later calls find the field already set
                // and do nothing.
                initListener();
                }else CLog.e("Server can not connect!");
            CLog.d( "task finish.");
            };


        mExecutorService.submit(task);//添加新的待执行任务

        }

    private void initListener(){
        if (pushMessageListener == null){
            CLog.i("push message listener starts.");
            pushMessageListener = new PushMessageListener();
            pushMessageListener.basicConsume();
            }
        }

    /**
     * mkdir creates only the last element of the download path. The order is models, then
     * features. Each step reads its own stored message, so either can be skipped on its own.
     */
    private void startFileDownLoad(){
        File download = new File(NamePathTool.INSTANCE.getDownloadPath());
        if (!download.exists()) {
            boolean isMakeSuccess = download.mkdir();
            CLog.i("create download folder:" + isMakeSuccess);
            }
        downloadModelsFile();//下载模型文件
        downloadFeatureFile();//下载特征文件
        }

    /**
     * Runs on the worker thread: it stores the raw JSON as the pending feature message (type 1) or
     * model message (type 2), then runs a full download pass.
     */
    public void addNewDownLoadTask(String updateMessage){

        CLog.d("addNewDownLoadTask():" + updateMessage);
        Runnable task = () -> {

            CLog.d("task start.");
            try {

                // A body that is not JSON, or that lacks messageType, throws here. The error is
                // only logged and no download pass runs.
                JSONObject jsonObject = new JSONObject(updateMessage);
                String messageType = jsonObject.getString("messageType");
                CLog.d("messageType:" + messageType);
                if (messageType.equals("1")){
                PushMessageManager.getInstance().addFeatureUpdateMessage(updateMessage);
                    }else if (messageType.equals("2")){
                PushMessageManager.getInstance().addModlesUpdateMessage(updateMessage);
                }
                // Runs for any messageType that parsed, so each pass also retries older messages
                // that are still stored.
                startFileDownLoad();

                } catch (Exception e) {
                CLog.e(e.toString());
                }
            CLog.d("task finish.");
            };
        mExecutorService.submit(task);//添加新的待执行任务


        }

    /**
     * Loops until the temp archive's MD5 matches the stored message or the failure limit is
     * reached. The shareTaskId is read once, before the loop, and passed to every attempt.
     */
    private void downloadModelsFile() {

        CLog.d("downloadModelsFile()");
        String modelID = PushMessageManager.getInstance().getModleID();
        CLog.d("modelID:" + modelID);
        String shareTaskId = PushMessageManager.getInstance().getShareTaskId();

        // A null or empty model ID skips the model step entirely. This covers a missing message
        // file, a cleared one, or JSON without modelId.
        if (!TextUtils.isEmpty(modelID)){
            CLog.d("has models need to download.");
            boolean isOver = false;
            int downLoadFailedCnt = 0;
            while (!isOver){
                // Success is judged only by the MD5 of models_temp.zip in the download folder,
                // checked below.
                ModelFileManager.getInstance().downloadModelFile(
                        NamePathTool.INSTANCE.getCompanyId(),
                        modelID,
                        NamePathTool.INSTANCE.getSerial(),
                        shareTaskId
                        );

                File downloadFileModels = new File(NamePathTool.INSTANCE.getDownloadPath(), "models_temp.zip");
                // The two MD5 strings are compared ignoring case. A null on either side counts as
                // a failed attempt.
                String downloadFileMD5 = Util.INSTANCE.getFileMD5(downloadFileModels);
                CLog.d("downloadFileMD5:" + downloadFileMD5);
                // The expected MD5 is reread from the message file on every attempt.
                String md5InMessage = PushMessageManager.getInstance().getModleMD5();
                CLog.d("md5InMessage:" + md5InMessage);
                if (downloadFileMD5 != null && md5InMessage != null && downloadFileMD5.equalsIgnoreCase(md5InMessage)){
                    CLog.i("md5 equals");
                    File reNameFile = new File(NamePathTool.INSTANCE.getDownloadPath(), "models.zip");
                    // models.zip is the name FeatureModelsUpdate checks for. renameResult is only
                    // logged, and the message is cleared either way.
                    boolean renameResult = downloadFileModels.renameTo(reNameFile);
                    CLog.d("renameResult:" + renameResult);
                    PushMessageManager.getInstance().deleteModlesUpdateMessage();
                    isOver = true;
                        }else {
                    downLoadFailedCnt++;
                    // The counter starts at 0 and is incremented before md5Different compares it,
                    // so the 10th mismatch returns true.
                    isOver = md5Different(downloadFileModels,downLoadFailedCnt,true);

                    }
                }
            }else {
            CLog.d("does not have models need to download.");
            }
        }

    /**
     * Handles one failed attempt and returns whether the retry loop should stop. It deletes the
     * temp file so the next attempt starts fresh. Below the limit it sleeps 60 s and returns
     * false. At or above the limit it drops the pending message for the given file type and
     * returns true.
     */
    private boolean md5Different(File downloadFileModels,int downLoadFailedCnt,boolean isModelFile){
        CLog.e("Md5 is different");
        boolean isOver;
        // A failed delete is only logged; the retry still goes ahead.
        boolean isDeleteSuccess = FileUtil.delete(downloadFileModels);
        if (!isDeleteSuccess)CLog.d(deleteErrorMessage);
        if (downLoadFailedCnt >= DOWNLOAD_FAILED_MAX){
            isOver = true;
            // give up: drop the pending update message of the file type that failed
            if (isModelFile) {
                PushMessageManager.getInstance().deleteModlesUpdateMessage();
            } else {
                PushMessageManager.getInstance().deleteFeatureUpdateMessage();
            }
        }else {
            try {
                // Blocks the only worker thread, so queued push tasks wait behind this sleep.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                // With the flag set again, each later sleep throws at once, so the remaining
                // retries run without waiting.
                Thread.currentThread().interrupt();
                CLog.e(e.toString());
            }
            isOver = false;
        }
        return isOver;
    }

    /**
     * Works like downloadModelsFile. It keys on the feature ID only, checks features_temp.zip, and
     * renames a match to hjkl.zip.
     */
    private void downloadFeatureFile() {

        CLog.d("downloadFeatureFile()");
        String featureID = PushMessageManager.getInstance().getFeatureID();
        CLog.d("featureID:" + featureID);
        if (!TextUtils.isEmpty(featureID)){
            CLog.d("has feature file need to download.");
            boolean isOver = false;
            int downLoadFailedCnt = 0;
            while (!isOver){
            FeatureFileManager.getInstance().downloadFeatureFile(featureID);

            File downloadFeatureFile = new File(NamePathTool.INSTANCE.getDownloadPath(), "features_temp.zip");
            String downloadFeatureFileMD5 = Util.INSTANCE.getFileMD5(downloadFeatureFile);
            CLog.d("dFeatureFileMD5:" + downloadFeatureFileMD5);
            String messageMD5 = PushMessageManager.getInstance().getFeatureMD5();
            CLog.d("messageMD5:" + messageMD5);

            if (downloadFeatureFileMD5 != null && messageMD5 != null && downloadFeatureFileMD5.equalsIgnoreCase(messageMD5)){

                CLog.i("md5 equals.");
                // hjkl.zip is the name FeatureModelsUpdate looks for when it applies features.
                File reNameFile = new File(NamePathTool.INSTANCE.getDownloadPath(), "hjkl.zip");
                boolean renameResult = downloadFeatureFile.renameTo(reNameFile);
                CLog.d("renameResult:" + renameResult);
                PushMessageManager.getInstance().deleteFeatureUpdateMessage();
                isOver = true;
                    }else{
                downLoadFailedCnt++;
                isOver = md5Different(downloadFeatureFile,downLoadFailedCnt,false);
                }
            }
            }else {
            CLog.d("does not have models need to download.");
            }
        }
    }
