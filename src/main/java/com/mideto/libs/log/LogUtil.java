/*
 * Writes log entries as indented JSON objects into per-day text files, rolling to a numbered file
 * when one grows past a size limit. Every write and every change to the static debugMode and
 * isRunning flags is posted to LogThreadManager's single thread, so a flag change applies to
 * entries posted after it and files are touched by one thread at a time. writeSync picks the file
 * with getFile, formats the entry, mirrors it to logcat in debug mode and appends it with
 * writeFile.
 */
package com.mideto.libs.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例模式
 * 定议在 AndroidMainfesent中
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
 * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />
 */

public class LogUtil {
    public static final String MODULE_NAME = "component-libs-log";

    private static final String TAG = "LogUtil";
    /**
     * Rotation threshold in bytes; the no-argument constructor passes 10 * 1024 * 1024 =
     * 10,485,760, and zero or a negative value turns rotation off.
     */
    private long maxFileSize = 0;
    /**
     * Shared by all instances; it is written only by posted tasks and read on the log thread, so
     * changes follow queue order.
     */
    private static boolean debugMode = false;
    /**
     * When false, queued writes are dropped at the moment they run, not when they are posted.
     */
    private static boolean isRunning = true;
    /**
     * 日期格式字符串
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /*-----------------------------------------------------*/
    /**
     * 构造方法
     *
     * @param maxSize
     */
    public LogUtil(long maxSize) {
        maxFileSize = maxSize;
    }

    /**
     * 构造方法
     */
    public LogUtil() {
        //10m
        this(10 * 1024 * 1024);
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static LogUtil getInstance() {
        // The shared instance uses the default 10,485,760-byte limit and is created on first call.
        return SingletonHolder.instance;
    }

    /*-----------------------------------------------------*/
    /**
     * 写入debug调式日志
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     */
    public static void debug(String path, String filePrefix, String tag, String processData) {
        getInstance().debugLog(path, filePrefix, tag, processData);
    }

    /**
     * 写入日志
     *
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     */
    public static void info(String path, String filePrefix, String tag, String processData) {
        getInstance().infoLog(path, filePrefix, tag, processData);
    }

    /**
     * 写入错误日志
     *
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     */
    public static void error(String path, String filePrefix, String tag, String processData) {
        getInstance().errorLog(path, filePrefix, tag, processData);
    }

    /**
     * 写入错误日志
     *
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     * @param e
     */
    public static void error(String path, String filePrefix, String tag, String processData, Throwable e) {
        getInstance().errorLog(path, filePrefix, tag, processData, e);
    }

    /*---------------------------------------------------*/
    /**
     * 写入日志
     *
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     */
    public void infoLog(final String path, final String filePrefix, final String tag, String processData) {
        write(path, filePrefix, "info", tag, processData);
    }

    /**
     * debug模式 写入日志
     *
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     */
    public void debugLog(final String path, final String filePrefix, final String tag, String processData) {
        LogThreadManager.post(new Runnable() {
            @Override
            public void run() {
                if (debugMode && isRunning) {
                    // debugMode is checked when the task runs, not when it is posted; debug
                    // entries go to the same info file as infoLog.
                    writeSync(path, filePrefix, "info", tag, processData, null);
                }
            }
        });
    }

    /**
     * 写入错误日志
     *
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     */
    public void errorLog(final String path, final String filePrefix, final String tag, String processData) {
        this.errorLog(path, filePrefix, tag, processData, null);
    }

    /**
     * 写入错误日志
     *
     * @param path
     * @param filePrefix
     * @param tag
     * @param processData
     * @param e
     */
    public void errorLog(final String path, final String filePrefix, final String tag, String processData, Throwable e) {
        // e may be null; it is then left out of the JSON and logcat gets no throwable.
        write(path, filePrefix, "error", tag, processData, e);
    }

    private void write(final String path, final String filePrefix, final String fileSuffix, final String tag, final String processData) {
        this.write(path, filePrefix, fileSuffix, tag, processData, null);
    }

    /**
     * 写入日志
     *
     * @param path        保存路径
     * @param filePrefix  文件前缀
     * @param fileSuffix  文件后缀
     * @param tag
     * @param processData 日志内容
     */
    private void write(final String path, final String filePrefix,
                       final String fileSuffix, final String tag, final String processData, final Throwable e) {
        // Returns at once; isRunning is read when the task executes, so entries queued before a
        // stop() are still written and those queued after it are skipped until start().
        LogThreadManager.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    writeSync(path, filePrefix, fileSuffix, tag, processData, e);
                }
            }
        });
    }

    private void writeSync(final String path, final String filePrefix,
                           final String fileSuffix, final String tag,
                           final String processData, final Throwable e) {
        // getFile runs first because it may create the file and its parent directories before the
        // append.
        File file = getFile(path, filePrefix, fileSuffix);
        String logContent = formatLog(tag, processData, e);
        if (debugMode) {
            logcat(fileSuffix, tag, logContent, e);
        }
        writeFile(file, logContent);
    }

    private void logcat(final String fileSuffix, String tag, String msg, Throwable e) {
        // Only the suffixes info and error reach logcat; any other suffix goes to the file only.
        if ("info".equals(fileSuffix)) {
            Log.i(tag, " \r\n" + msg);
        } else if ("error".equals(fileSuffix)) {
            Log.e(tag, " \r\n" + msg, e);
        }
    }

    public static void setDebugMode(boolean mode) {
        LogThreadManager.post(new Runnable() {
            @Override
            public void run() {
                // mode is captured by the posted task, so the flag flips only after earlier queued
                // writes have run.
                debugMode = mode;
            }
        });
    }

    /**
     * 停止写入日志
     */
    public static Future stop() {
        // Calling get on the returned Future waits until every write posted earlier has finished
        // and the flag is cleared.
        return LogThreadManager.post(new Runnable() {
            @Override
            public void run() {
                isRunning = false;
            }
        });
    }

    /**
     * 开启写入日志
     */
    public static Future start() {
        return LogThreadManager.post(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
            }
        });
    }

    private void writeFile(File file, String content) {
        // Opens in append mode, so existing content is kept and file.length still reports its
        // size.
        try (FileOutputStream outStream = new FileOutputStream(file, true)) {
            StringBuilder logstr = new StringBuilder();
            // A non-empty file gets a leading comma, so entries are separated like elements of a
            // JSON list; the second entry in a file starts with a comma.
            if (0 != file.length()) {
                logstr.append(",");
            }
            logstr.append(content).append("\r\n");
            outStream.write(unescape(logstr.toString()).getBytes());
            outStream.flush();
        } catch (IOException e) {
            Log.e(MODULE_NAME, e.getMessage(), e);
        }
    }

    // 将转义的 "\n\t" 还原为真正的换行和制表符
    private String unescape(String content) {
        // The regex matches a literal backslash-n backslash-t pair, which is how JSON escaping
        // writes a newline followed by a tab; stack trace lines begin that way, so they come out
        // on separate lines, while a lone escaped newline stays escaped.
        return content.replaceAll("\\\\n\\\\t", "\n\t");
    }

    private static String formatLog(String tag, String processData, Throwable e) {
        // Builds a map with process_data, log_tag, time and, only when e is given, exception_data,
        // then renders it with two-space indentation, falling back to the compact form if that
        // throws.
        SimpleDateFormat timeFormat = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
        String time = timeFormat.format(new Date());
        Map<String, Object> processInfo = new HashMap<>(16);
        processInfo.put("process_data", processData);
        processInfo.put("log_tag", tag);
        processInfo.put("time", time);
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // The full printStackTrace text with a tab appended.
            processInfo.put("exception_data", sw.toString() + "\t");
        }

        JSONObject msgJson = new JSONObject(processInfo);

        try {
            return msgJson.toString(2);
        } catch (JSONException je) {
            Log.e(MODULE_NAME, je.getMessage(), je);
            return msgJson.toString();
        }
    }

    private File getFile(final String path, final String filePrefix, final String fileSuffix) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String today = dateFormat.format(new Date());
        int number = 0;
        String fileName = genFileName(path, filePrefix, fileSuffix, number, today);

        File file = new File(fileName);
        if (!file.exists()) {
            createFile(file);
            return file;
        }

        // Steps through numbers while the current file is over the limit: with a 10 MiB limit, an
        // 11 MiB file 0 and a 2 MiB file 1, file 1 is reused; the first number with no file is
        // created instead.
        while (file.length() > maxFileSize && maxFileSize > 0) {
            number++;
            fileName = genFileName(path, filePrefix, fileSuffix, number, today);
            file = new File(fileName);
            if (!file.exists()) {
                createFile(file);
                return file;
            }
        }
        return file;
    }

    private String genFileName(final String path, final String filePrefix, final String fileSuffix, final int number, final String today) {
        String folderPath = path;

        // A null or empty path falls back to the external storage root directory.
        if (path == null || "".equals(path)) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        }

        // Names follow folder/prefix_suffix_number_yyyyMMdd.txt, so prefix app, suffix error and
        // number 0 give app_error_0_ plus today's date and .txt; the date is recomputed per call,
        // so each new day starts again at number 0.
        return folderPath + File.separator + filePrefix + "_" + fileSuffix + "_" + number + "_" + today + ".txt";
    }

    private void createFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
            try {
                // Creation failure is only logged, not reported to the caller.
                boolean isCreated = file.createNewFile();
                Log.d(TAG, "createFile: created=" + isCreated);
            } catch (IOException e) {
                Log.e(MODULE_NAME, e.getMessage(), e);
            }
        }
    }

    private static class SingletonHolder {
        /**
         * Loaded on the first getInstance call, giving lazy creation without explicit locking.
         */
        private static final LogUtil instance = new LogUtil();
    }
    /*---------------------------------------------------*/
}
