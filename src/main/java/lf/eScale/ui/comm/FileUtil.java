/*
 * Appends timestamped lines to a per-day text log under a fixed directory, and removes files older
 * than seven days from a given directory.
 */
package lf.eScale.ui.comm;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 运行日志：每天一个文件 (yyyyMMdd.txt)，每行前加时间。
 */
public class FileUtil {
    //日志目录
    public static String PATH_SDCARD_logs_DIR = "/mnt/sdcard/LF/logs";

    /**
     * 追加一行日志。多个线程都会调用，所以整个写入是同步的；写不进去时只打印异常。
     */
    public static synchronized void writeLogsToFile(String text) {
        // One Date feeds both the file name and the line stamp, so a line written across midnight
        // still lands in the file named by its own date.
        Date now = new Date();
        File dir = new File(PATH_SDCARD_logs_DIR);
        if (!dir.exists())
            dir.mkdirs();
        // yyyyMMdd names make the log files sort by date as plain text.
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd").format(now) + ".txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " " + text + "\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除目录下最后修改时间早于 7 天前的文件 (与 weight_notes 保留天数相同)，返回删除的个数。
     */
    public static int removeFileByTime(String dirPath) {
        int count = 0;
        // listFiles gives null when the path is not a readable directory, which counts as nothing
        // removed.
        File[] files = new File(dirPath).listFiles();
        if (files == null)
            return 0;
        // Seven days is 604,800,000 ms; files modified before now minus that are removed.
        long cutTime = System.currentTimeMillis() - 7 * 24L * 3600 * 1000;
        for (File file : files) {
            // Directories are skipped, and a file counts only when delete succeeds.
            if (file.isFile() && file.lastModified() < cutTime && file.delete())
                count++;
        }
        return count;
    }
}
