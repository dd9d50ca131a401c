/*
 * Writes log messages to Logcat under one tag and to a per-day text file in a hidden folder on
 * external storage. Once a day's file passes 1 MB it is moved aside. print is the entry point: it
 * checks the global switch, picks the file, rotates it if needed and passes the timestamped line
 * to writeFileFromString, which appends it. print is synchronized, so only one thread at a time
 * uses the two shared date formatters and the rotation step.
 */
package com.mitator.saas.fresh.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    private static final String DIR_OUTER_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mitator/";

    private static final String TAG = "saas_sdk";

    /**
     * Global switch read on each print call; setting it false stops both Logcat and file output.
     */
    public static boolean OpenLog = true;

    private static final SimpleDateFormat simpleDateFormatMessage = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * Only the day of month names the file, so the same name recurs each month and keeps being
     * appended to; for example, every 7th writes to saas-07.log.
     */
    private static final SimpleDateFormat simpleDateFormatFile = new SimpleDateFormat("dd");


    public static synchronized void print(String msg) {
        if (!OpenLog) return;
        try {
            Log.i(TAG, msg);
            File file = new File(DIR_OUTER_ROOT + "logs/saas/", "saas-" + simpleDateFormatFile.format(new Date()) + ".log");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                // move the day's file aside once it grows past 1 MB
                long length = file.length();
                // 1024 * 1024 is 1,048,576 bytes. Only one overflow file is kept, so an earlier
                // saas-over.log is deleted before the rename, and the next write recreates an
                // empty day file.
                if (length > 1024 * 1024) {
                    File fileOver = new File(file.getParentFile(), "saas-over.log");
                    if (fileOver.exists()) {
                        fileOver.delete();
                    }
                    file.renameTo(fileOver);

                }
            }
            writeFileFromString(file, simpleDateFormatMessage.format(new Date()) + "  " + msg, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * The line break is written before the content, so each entry starts on its own line and a new
     * file begins with an empty line. Returns false for null arguments or a write error.
     */
    public static boolean writeFileFromString(final File file, final String content, final boolean append) {
        if (file == null || content == null) return false;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, append));
            bw.newLine();
            bw.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
