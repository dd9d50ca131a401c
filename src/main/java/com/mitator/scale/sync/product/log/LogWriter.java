/*
 * Sends each message both to Android logcat under the tag product_sync and to a log file named by
 * day of month under SFPSConstants.DIR_OUTER_ROOT, with a timestamp in front of each entry. log is
 * synchronized, so concurrent callers do not interleave their writes or rotate the file at the
 * same time. A file that grows past 1 MiB is moved aside before the next write.
 */
package com.mitator.scale.sync.product.log;

import android.util.Log;

import com.mitator.scale.sync.product.config.SFPSConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
    /**
     * SimpleDateFormat is not thread-safe; these shared instances are used only inside the
     * synchronized log method.
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * Only the day of month goes into the file name, so ps-01.log through ps-31.log repeat each
     * month, and entries are appended to the file left from the same day of the previous month.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    public static synchronized void log(String str){
        try {
            Log.i("product_sync", str);
            File logFile = new File(SFPSConstants.DIR_OUTER_ROOT + "logs/product-sync/", "ps-" + dayFormat.format(new Date()) + ".log");
            if(!logFile.exists()){
                // Creates the directories on first use; FileWriter in appendToFile then creates
                // the file itself.
                logFile.getParentFile().mkdirs();
            }else if(logFile.length() > 1024 * 1024){
                // 超过1MB时转存为ps-over.log
                File logFileOver = new File(logFile.getParentFile(), "ps-over.log");
                if(logFileOver.exists()){
                    logFileOver.delete();
                }
                // The old overflow file is deleted first, so only one ps-over.log is kept, and the
                // next write starts a fresh file under the day's name.
                logFile.renameTo(logFileOver);
            }
            appendToFile(logFile,dateTimeFormat.format(new Date()) +"  " + str,true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns false for a null argument or an IOException while opening or writing.
     */
    public static boolean appendToFile(File file, String content, boolean isAppend) {
        if (file == null || content == null) {
            return false;
        }

        boolean result = false;
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, isAppend));
            // The newline comes before the content, so each entry starts on its own line and a new
            // file begins with a blank line.
            writer.newLine();
            writer.write(content);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
