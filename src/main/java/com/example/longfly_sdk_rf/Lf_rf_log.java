/*
 * Writes timestamped log lines to one text file per day under LOG_PATH_SDCARD_DIR and removes
 * files older than SDCARD_LOG_FILE_SAVE_DAYS. LogInit must run first: it creates the
 * ReentrantLock, sets both formatters to GMT+08:00, stores the two switches, makes the directory
 * and runs one cleanup pass. The level methods go through log, while e and write go straight to
 * writeLogtoFile. Every file access and every use of the shared SimpleDateFormat objects happens
 * while holding myTimeLock, which each caller waits up to 3 seconds to get.
 */
package com.example.longfly_sdk_rf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class Lf_rf_log
{
    /**
     * Suffix after the date: a day's file name is the 10-character date from logfile followed by
     * these 9 characters, 19 in all, and delFile relies on that length when matching names.
     */
    public static String LOGFILENAME = "RfLog.txt";
    public static String LOG_PATH_SDCARD_DIR = "/mnt/sdcard/RF";// 日志文件在sdcard中的路径

    /**
     * Read by getDateBefore on each cleanup; with 3, a cleanup run on day 10 of a month deletes
     * files dated day 7 and earlier, keeping days 8 to 10.
     */
    public static int SDCARD_LOG_FILE_SAVE_DAYS = 3;//sd卡中日志文件的最多保存天数
	                                               // Log日志的种类，INFO，WARNING，ERROR,VERBOSE,DEBUG
    public static char LOG_TYPE = 'v';

    public static Boolean LOG_SWITCH = true; //日志文件总开关
    public static Boolean LOG_WRITE_TO_FILE = true;// 日志写入文件开关
    
    public static SimpleDateFormat LogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");//日志的输出格式
    public static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式
    /**
     * Null until LogInit runs, so delFile and writeLogtoFile must not be reached before it; it
     * also guards the two shared formatters, since SimpleDateFormat is not thread-safe on its own.
     */
    public static ReentrantLock myTimeLock = null;

    public static void DirIsExists()
    {
        File path = new File(LOG_PATH_SDCARD_DIR);
        if (!path.exists())
        { // 未找到目录
            path.mkdirs();// 创建目录
        }
    }

    public static void LogInit(Boolean aLOG_SWITCH,
                        Boolean aLOG_WRITE_TO_FILE)
    {
        myTimeLock = new ReentrantLock();
        // Both formatters use the same fixed zone so the date in the file name and the line
        // timestamp agree; calls made before LogInit format in the device's default zone.
        logfile.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        LogSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        LOG_SWITCH = aLOG_SWITCH;
        LOG_WRITE_TO_FILE = aLOG_WRITE_TO_FILE;
        DirIsExists();
        delFile();
    }

    public static void d(String tag, String log_message)
    {
        log(tag, log_message, 'd');

    }


    public static void v(String tag, String log_message)
    {

        log(tag, log_message, 'v');
    }

    public static void i(String tag, String log_message)
    {

        log(tag, log_message, 'i');

    }

    public static void w(String tag, String log_message)
    {
        log(tag, log_message, 'w');
    }

    // 错误日志总是写入文件，不受写入开关影响
    public static void e(String tag, String log_message)
    {

        writeLogtoFile(String.valueOf('e'), tag, log_message);
    }

    /**
     * Gives the same output as e: the line is tagged 'e' and is written regardless of
     * LOG_WRITE_TO_FILE.
     */
    public static void write(String tag, String log_message)
    {
        writeLogtoFile(String.valueOf('e'), tag, log_message);
    }

    public static void log(String tag, String msg, char cflg)
    {
        if (LOG_SWITCH)
        {
            if ('i' != cflg && 'e' == cflg) {}
        }

        // Whether the message reaches the file depends only on this switch; cflg becomes the level
        // column of the line.
        if (LOG_WRITE_TO_FILE)
            writeLogtoFile(String.valueOf(cflg), tag, msg);
    }

    public static void delFile()
    {
        try
        {
            if (myTimeLock.tryLock(3, TimeUnit.SECONDS))
            {
                try
                {
                    // Cutoff name is today minus SDCARD_LOG_FILE_SAVE_DAYS, formatted as
                    // yyyy-MM-dd; the file with exactly this date is removed first.
                    String needDelFile = logfile.format(getDateBefore());

                    File file = new File(LOG_PATH_SDCARD_DIR, "/" + needDelFile + LOGFILENAME);
                    if (file.exists())
                    {
                        file.delete();
                    }
                    // listFiles returns null when the directory is missing or unreadable, and in
                    // that case the loop is skipped.
                    File[] logFiles = new File(LOG_PATH_SDCARD_DIR).listFiles();
                    if (logFiles != null)
                    {
                        for (File old : logFiles)
                        {
                            String name = old.getName();
                            // Catches older files left from earlier days: the name must be exactly
                            // 19 characters, end in LOGFILENAME, start with a dddd-dd-dd pattern,
                            // and its date must sort before the cutoff; zero-padded yyyy-MM-dd
                            // strings sort lexically in date order, so compareTo acts as a date
                            // comparison.
                            if (name.length() == needDelFile.length() + LOGFILENAME.length()
                                    && name.endsWith(LOGFILENAME)
                                    && name.substring(0, needDelFile.length()).matches("\\d{4}-\\d{2}-\\d{2}")
                                    && name.substring(0, needDelFile.length()).compareTo(needDelFile) < 0)
                            {
                                old.delete();
                            }
                        }
                    }
                }
                finally
                {
                    myTimeLock.unlock();
                }

            }
            else
            {
                // On timeout nothing is deleted in this run; the note goes through e, which again
                // waits up to 3 seconds for the lock.
                e("delFile", "GetLock Time Out");
            }

        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }


    }

    public static Date getDateBefore()
    {
        Date d = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        // Subtracts days through the DATE field; the lenient Calendar rolls out-of-range values
        // back, so day 2 minus 3 lands on the second-to-last day of the previous month.
        now.set(Calendar.DATE, now.get(Calendar.DATE) - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }

    public static void writeLogtoFile(String flg, String tag, String text)
    {// 新建或打开日志文件
        try
        {
            // If the lock is not free within 3 seconds, the message is dropped with a note on
            // System.err instead of blocking without limit.
            if (myTimeLock.tryLock(3, TimeUnit.SECONDS))
            {
                try
                {
                    Date nowtime = new Date();
                    // The file-name date and the line timestamp come from the same instant, so a
                    // line written just after midnight goes into the new day's file.
                    String needWriteFile = logfile.format(nowtime);
                    String needWriteMessage = LogSdf.format(nowtime) + " " + flg
                            + " " + tag + " " + text;
                    File file = new File(LOG_PATH_SDCARD_DIR, "/" + needWriteFile + LOGFILENAME);
                    // Opens in append mode and creates the file if it is absent, but the directory
                    // must already exist, which LogInit ensures through DirIsExists.
                    FileWriter filerWriter = new FileWriter(file, true);
                    BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                    try
                    {
                        bufWriter.write(needWriteMessage);
                        bufWriter.newLine();
                    }
                    finally
                    {
                        // Closing the BufferedWriter flushes the line; an IOException while
                        // opening or writing is only printed, and the message is lost.
                        bufWriter.close();
                        filerWriter.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    myTimeLock.unlock();
                }

            }
            else
            {
                System.err.println("writeLogtoFile GetLock Time Out");
            }

        }
        catch (InterruptedException e)
        {

            e.printStackTrace();
        }

    }

}
