/*
 * Logs a message to logcat under the tag camera_lib and appends it, after a millisecond timestamp,
 * to a file under the library's outer root directory. print creates the folder when the file is
 * missing, deletes the file once it passes 2 MB, and passes the line to writeFileFromString, which
 * opens and closes the file on each call.
 */
package com.mitator.cameralibrary.utils;

import android.util.Log;

import com.mitator.cameralibrary.config.SFCameraConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

    //全局控制是否输出log
    public static boolean OpenLog = true;

    private static final SimpleDateFormat s_TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static final SimpleDateFormat s_dayFormat = new SimpleDateFormat("dd");
    /**
     * Only the day of month goes into the name, taken once at class load, so the same day next
     * month appends to that file.
     */
    private static final File s_logFile = new File(SFCameraConstants.DIR_OUTER_ROOT+"logs/camera_lib/",
            "cl-" + s_dayFormat.format(new Date()) + ".log");

    public static synchronized void print(String message){
        if (!OpenLog){
            return;
        }
        try{
            Log.i("camera_lib",message);
            if (!s_logFile.exists()){
                //第一次运行时创建文件夹
                s_logFile.getParentFile().mkdirs();
            }else if (s_logFile.length() > 2 * 1024 * 1024){
                //文件大于2M，直接删除重新写
                s_logFile.delete();
            }
            //写入文件
            String content = s_TimeFormat.format(new Date()) + "  " + message;
            writeFileFromString(s_logFile,content,true);
        }catch (Throwable t){
            // Any failure from logcat or the file system is only printed, so print never throws.
            t.printStackTrace();
        }
    }

    public static boolean writeFileFromString(File file, String content, boolean append){
        if (file == null || content == null){
            //检查参数
            return false;
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, append));
            // The line break is written before the content, so the file starts with an empty line.
            bw.newLine();
            bw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }finally {
            if (bw != null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
