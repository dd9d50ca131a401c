/*
 * Runs as a started, unbound background service that drives periodic housekeeping with
 * java.util.Timer. When created, it always schedules a cleanup task that trims cached images, logs
 * and database records once size limits are reached. Only when ConfigUtil.isVersionUp is true does
 * it also schedule uploads of recognition data, feature files and logs, and start the model
 * download check. Each Timer has its own thread, and every task body catches its exceptions;
 * onDestroy cancels all four timers.
 */
package com.jalririx.freshgoodsdistinguishsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.data.FeatureFileManager;
import com.jalririx.freshgoodsdistinguishsdk.data.LogFileManager;
import com.jalririx.freshgoodsdistinguishsdk.data.RecognitionDataManager;
import com.jalririx.freshgoodsdistinguishsdk.data.StoreInfoManager;
import com.jalririx.freshgoodsdistinguishsdk.db.AIDBUse;
import com.jalririx.freshgoodsdistinguishsdk.update.FeatureModelsDownload;
import com.jalririx.freshgoodsdistinguishsdk.utils.ConfigUtil;
import com.jalririx.freshgoodsdistinguishsdk.utils.NamePathTool;
import com.jalririx.freshgoodsdistinguishsdk.utils.Util;
import com.jalririx.freshgoodsutil.FileUtil;

import java.io.File;
import java.text.ParseException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FreshGoodsDistinguishService extends Service {
    /**
     * Application context, set in onCreate and used by the cleanup and upload tasks for the
     * database and recognition managers.
     */
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.i("background service start");
        mContext = getApplicationContext();
        startDeleteTask();
        CLog.i("background service upload task: " + ConfigUtil.isVersionUp());
        if(ConfigUtil.isVersionUp()) {
            CLog.i("background service upload task");
            startUploadTask();
            //开启模型更新检查
            FeatureModelsDownload.getInstance().startDownLoadHistory();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // timers stay stopped until the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops each timer's thread and drops any pending runs.
        if(absTimer != null){
            absTimer.cancel();
            absTimer = null;
        }

        if(uploadTimer != null){
            uploadTimer.cancel();
            uploadTimer = null;
        }

        if(uploadFeatureTimer != null){
            uploadFeatureTimer.cancel();
            uploadFeatureTimer = null;
        }
        if(logTimer!=null){
            logTimer.cancel();
            logTimer=null;
        }
        CLog.i("background service destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    //----定时删除过期文件----
    private Timer absTimer;
    private DeleteTask deleteTask;

    private void startDeleteTask(){
        //开启任务: 1分钟后首次执行, 之后每10分钟执行一次
        if (absTimer == null) {
            absTimer = new Timer();
        }
        if(deleteTask == null){
            deleteTask = new DeleteTask();
        }
        // The first run comes after 60000 ms (1 min), and later runs follow 600000 ms (10 min)
        // after the previous run starts, with fixed-delay timing. A TimerTask can be scheduled
        // only once, so this method must run once per service instance.
        absTimer.schedule(deleteTask, 60000L, 600000L);
    }

    /**
     * 后台任务 自动删除图片视频log
     * 1.检查指定的文件夹的总大小
     * 2.检查指定的文件夹的剩余空间  -->
     * 3.若总大小 >= MAX_CACHE_MB，或剩余空间小于 MIN_REMAIN_MB -->
     * 4.则删除指定存储规则内时间最早的文件夹内的所有文件，--> 若删除完之后条件1和2依然满足，本次不再循环，等待下次执行
     */
    //检查图片文件夹时的最大值  MB
    private static final long MAX_CACHE_MB = 1024*2;
    //处理删除时剩余空间的最小值 MB
    private static final long MIN_REMAIN_MB = 1024;
    /**
     * Runs image, log and database cleanup in that order; an exception in one step skips the
     * remaining steps until the next run.
     */
    class DeleteTask extends TimerTask {

        private long getFolderSizeMB(String folderPath){
            // Integer division truncates, so a folder of 1.9 MB reports 1, and a null or missing
            // path reports 0.
            long size = 0;
            if(folderPath != null){
                File folder = new File(folderPath);
                if(folder.exists())
                    size = Util.getFolderSize(folder) / 1024 / 1024;
            }
            return size;
        }

        private void deleteImage(){
            CLog.i("task start: delete images : " + MAX_CACHE_MB);
            //图片处理
            String realtimeImagePath = NamePathTool.INSTANCE.getRealtimeImagePath();
            File parentFolder = new File(realtimeImagePath);
            if(!parentFolder.exists()){
                return;
            }
            long currentSize = getFolderSizeMB(realtimeImagePath);
            // Usable space on the volume that holds the folder, in MB.
            long remianSize = parentFolder.getUsableSpace() / 1024 / 1024;
            CLog.i("disk check currentSize MB: " + currentSize);
            // Deletes once per run, for example when the cache reaches 2048 MB or free space falls
            // to 1024 MB. If the limit is still exceeded, the next run ten minutes later deletes
            // again.
            if(currentSize >= MAX_CACHE_MB || remianSize <= MIN_REMAIN_MB){
                CLog.i("delete pictures of the oldest day.");
                Util.deletePicturesForOldestHalf(parentFolder);
                CLog.i("delete finish");
            }
        }
        private static final long MAX_LOG_SAVE_MB = 256;
        private void deleteLog() throws ParseException {
            //LOG处理
            String logsParentPath = NamePathTool.INSTANCE.getLogsPath();
            long logMB = getFolderSizeMB(logsParentPath);
            // At 256 MB or more, the files picked by LogFileManager's upload list with a limit of
            // 9999 are deleted. A ParseException from that selection ends this run in the catch
            // inside run.
            if (logMB >= MAX_LOG_SAVE_MB){
                File logFile = new File(logsParentPath);
                List<File> fileList = FileUtil.getFileList(logFile);
                List<File> files = LogFileManager.getInstance().getUploadFileList(fileList, 9999);
                for (File file:files){
                    FileUtil.delete(file);
                }
            }

        }

        private static final long MAX_DB_DATA_SIZE= 128;

        private void deleteDBData() {
            String pathname= NamePathTool.INSTANCE.getDbPath();
            File file=new File(pathname);
            if (file.exists()){
                // The file length in bytes is cut to whole MB, so deletion starts once the
                // database file reaches 128 MB.
                if (file.length()/1024/1024 >= MAX_DB_DATA_SIZE){
                    AIDBUse.getInstance(mContext).deleteBeforeTodaySelectAndRecognitionData();
                }
            }
        }

        @Override
        public void run() {
            // An exception escaping a TimerTask would end the Timer thread and cancel all later
            // runs, so everything is caught here.
            try {
                //图片处理
                deleteImage();
                //LOG处理
                deleteLog();
                //DBData处理
                deleteDBData();
            }catch (Exception e){
                CLog.e("delete images task Exception: " + e.toString());
            }

        }
    }


    //----定时上传识别数据, 特征数据, 日志数据----
    private Timer uploadTimer;
    private UploadDataTask uploadDataTask;

    private Timer uploadFeatureTimer;
    private UploadFeatureTask uploadFeatureTask;

    private Timer logTimer;
    private UploadLogTask uploadLogTask;

    class UploadDataTask extends TimerTask {
        @Override
        public void run() {
            try {
                // The upload is skipped only when no store id is set and device info is also null;
                // either one lets the upload run.
                if(NamePathTool.INSTANCE.getStoreId().equals("")
                        && StoreInfoManager.getInstance().getDeviceInfo() == null){
                    CLog.e("UploadDataTask store id is not setting");
                    return;
                }
                RecognitionDataManager.getInstance(mContext).uploadRecognitionSelectData();
            }catch (Exception e){
                CLog.e("UploadDataTask Exception: " + e.toString());
            }

        }
    }

    class UploadFeatureTask extends TimerTask {
        @Override
        public void run() {
            try {
                CLog.i("UploadFeatureTask start");
                FeatureFileManager.getInstance().uploadFeatureFile();
                CLog.i("UploadFeatureTask end");
            }catch (Exception e){
                CLog.e("UploadFeatureTask Exception: " + e.toString());
            }
        }
    }


    class UploadLogTask extends TimerTask {
        @Override
        public void run() {
            try {
                CLog.i("UploadLogTask start");
                LogFileManager.getInstance().uploadLogsFile();
                CLog.i("UploadLogTask end");
            }catch (Exception e){
                CLog.e("UploadLogTask Exception: " + e.toString());
            }

        }
    }

    /**
     * 任务启动 (开启定时)
     */
    private static final long UPLOAD_FILE_FEATURE_PERIOD = 1000 * 60 * 60 * 5L;//特征文件上传间隔
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, which is one hour; the feature period above is 18,000,000 ms,
     * which is five hours.
     */
    private static final long UPLOAD_FILE_LOG_PERIOD =  1000 * 60 * 60L;//LOG上传间隔
    /**
     * Gives each upload its own Timer thread, so a slow upload does not delay the others; the
     * first runs are staggered at 10 s, 30 s and 60 s.
     */
    private void startUploadTask(){
            //开启任务
        if (uploadTimer == null) {
            uploadTimer = new Timer();
        }
        if(uploadDataTask == null){
            uploadDataTask = new UploadDataTask();
        }
        //获取任务的执行间隔时间
        long period = ConfigUtil.uploadDataPeriod();
        CLog.i("upload data timer period: " + period + " ms");
        uploadTimer.schedule(uploadDataTask, 10000L, period);

        //开启任务 上传商品特征点数据文件 周期5小时
        if (uploadFeatureTimer == null) {
            uploadFeatureTimer = new Timer();
        }
        if(uploadFeatureTask == null){
            uploadFeatureTask = new UploadFeatureTask();
        }

        long period2 = UPLOAD_FILE_FEATURE_PERIOD;
        CLog.i("upload feature timer period: " + UPLOAD_FILE_FEATURE_PERIOD + " ms");

        uploadFeatureTimer.schedule(uploadFeatureTask, 30000L, period2);
        //上传 LOG 文件 周期1H
        if (logTimer == null) {
            logTimer = new Timer();
        }
        if(uploadLogTask == null){
            uploadLogTask = new UploadLogTask();
        }
        long logPeriod = UPLOAD_FILE_LOG_PERIOD;
        CLog.i("upload log timer period: " + UPLOAD_FILE_LOG_PERIOD + " ms");

        logTimer.schedule(uploadLogTask, 60000, logPeriod);
    }


}
