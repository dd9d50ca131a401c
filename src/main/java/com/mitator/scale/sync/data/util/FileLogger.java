/*
 * Mirrors each message to Logcat under the tag data_sharing. It also appends the message with a
 * millisecond timestamp to one file under SFDSConstants.DIR_OUTER_ROOT. log never throws: every
 * failure is printed and swallowed.
 */
package com.mitator.scale.sync.data.util;

import android.util.Log;

import com.mitator.scale.sync.data.config.SFDSConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 记录日志
 */
public class FileLogger {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    /**
     * The day of month is read once, at class load. A process started on the 7th writes ds-07.log
     * until it stops, and the same name comes round again the next month.
     */
    private static final File logFile = new File(SFDSConstants.DIR_OUTER_ROOT + "logs/data_sharing/", "ds-" + dayFormat.format(new Date()) + ".log");

    /**
     * 记录日志
     */
    public static synchronized void log(String msg) {
        try {
            Log.i("data_sharing", msg);
            if (!logFile.exists()) {
                logFile.getParentFile().mkdirs();
            } else if (logFile.length() > 1024 * 1024) {
                logFile.delete();
            }

            // log being synchronized also serializes use of the shared SimpleDateFormat, which is
            // not thread-safe.
            String sb = timeFormat.format(new Date()) + "  " +
                    msg;
            appendLine(logFile, sb, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 向文件中追加一行
     */
    public static boolean appendLine(File file, String content, boolean append) {
        if (file == null || content == null) return false;
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, append));
            // The separator is written before the content, so each file starts with an empty line
            // and its last line has no trailing newline.
            writer.newLine();
            writer.write(content);
            return true;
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
        return false;
    }
}
