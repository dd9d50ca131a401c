/*
 * Writes each message to the Android log under a fixed tag and also to a per-day text file under
 * external storage, where the file copy is prefixed with a millisecond timestamp. The print method
 * is the entry point, and writeFileFromString does the append and reports success as a boolean.
 */
package com.mitator.fresh.data.collector.client.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    public static final String TAG = "mitator_dc";
    public static final String DIR_OUTER_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.mitator/";
    private static final SimpleDateFormat simpleDateFormatMessage = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static boolean OpenLog = true;
    /**
     * Only the day of month is used, so a message logged on the 7th goes to dc-07.log, and the
     * same file is reused on the 7th of every month.
     */
    private static final SimpleDateFormat simpleDateFormatFile = new SimpleDateFormat("dd");
    public static synchronized void print(String msg) {
        if(!OpenLog)
            return;
        try {
            Log.i(TAG, msg);
            File file = new File(DIR_OUTER_ROOT + "logs/fresh-dc/", "dc-" + simpleDateFormatFile.format(new Date()) + ".log");
            // A missing file gets its directories created; an existing file over 1,048,576 bytes
            // is deleted so that the next write starts it afresh.
            if (!file.exists())
                file.getParentFile().mkdirs();
            else if (file.length() > 1024 * 1024)
                file.delete();
            String str = simpleDateFormatMessage.format(new Date());
            writeFileFromString(file, str + "  " + msg, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static boolean writeFileFromString(final File file, final String str, final boolean append) {
        if (file == null || str == null) return false;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, append));
            // The line break is written before the text, so each entry sits on its own line and
            // the file begins with an empty line.
            bw.newLine();
            bw.write(str);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bw != null) bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
