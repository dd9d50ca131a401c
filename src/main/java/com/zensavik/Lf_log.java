/*
 * Appends timestamped lines to per-day log files and to one calibration log under a single
 * directory, and reads or overwrites a few small status and version files there. LogInit must run
 * first: it creates the ReentrantLock that every file method except DirIsExists waits on for up to
 * 3 s, fixes both date formats to GMT+08:00, creates the directory and prunes old files. The v, d,
 * i and w calls go through log, which checks the write flag; e and write go straight to
 * writeLogtoFile, and BD goes to writeBDLogtoFile. The shared SimpleDateFormat objects are only
 * formatted while the lock is held.
 */
package com.zensavik;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class Lf_log {


    public static char LOG_TYPE = 'v';// 输出日志类型
    /**
     * Overwritten by LogInit; log tests it, but its branch writes nothing.
     */
    public static Boolean LOG_SWITCH = true; // 日志输出开关
    /**
     * Read by log, writeLogtoFile and writeBDLogtoFile, so false stops both log kinds; the lock,
     * use and version files are still written.
     */
    public static Boolean LOG_WRITE_TO_FILE = true;// 日志写入文件开关
    /**
     * Read by getDateBefore; with 7, delFile removes daily logs dated 7 or more days back.
     */
    public static int SDCARD_LOG_FILE_SAVE_DAYS = 7;// sd卡中日志文件的最多保存天数
    /**
     * Daily file names are the yyyy-MM-dd date followed by this, so 10 + 7 = 17 characters.
     */
    public static String LOGFILENAME = "Log.txt";// 本类输出的日志文件名称
    public static String LOGFILENAME_LOCK = "lock.txt";// 锁定的运行
    /**
     * One undated file that grows across days; delFile deletes it once it passes 30 MiB.
     */
    public static String LOGFILENAME_BIAODING = "BDLog.txt";
    public static String LOGFILENAME_SET_USE = "scale_use.txt";//秤的使用状况
    public static String VERFILENAME_SCALE = "version_scale.txt";//秤的版本号
    public static String VERFILENAME_SDK = "version_sdk.txt";//SDK的版本号

    /**
     * Null until LogInit, so any locking method called earlier throws NullPointerException. Being
     * reentrant, a thread holding it can call e() and lock it again.
     */
    public static ReentrantLock myTimeLock = null;  //同步锁
    /**
     * SimpleDateFormat is not thread-safe; both formatters are used only under myTimeLock.
     */
    public static SimpleDateFormat LogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");// 日志的输出格式
    public static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");// 日志文件格式

    public static String LOG_PATH_SDCARD_DIR = "/mnt/sdcard/Scale";// 日志文件在sdcard中的路径

    /**
     * Call once before logging: it builds the lock, sets GMT+08:00 so file names and timestamps
     * ignore the device zone, creates the directory and then prunes, in that order.
     */
    public static void LogInit(Boolean logSwitch, Boolean writeToFile) {
        myTimeLock = new ReentrantLock();
        logfile.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        LogSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        //允许标志手动设置
        LOG_SWITCH = logSwitch;
        LOG_WRITE_TO_FILE = writeToFile;

        DirIsExists();
        delFile();//删除日志文件
    }

    //打印日志，并决定是否存
    public static void log(String tag, String msg, char level) {
        if (LOG_SWITCH) {
            // 不输出到控制台
        }

        if (LOG_WRITE_TO_FILE) {
            // The level char becomes a one-letter string, giving lines like "<timestamp> d TAG
            // text".
            writeLogtoFile(String.valueOf(level), tag, msg);
        }

    }
    /////////////////////////////////////////LOG_v
    public static void v(String tag, String msg) {
        log(tag, msg, 'v');
    }
    /////////////////////////////////////////LOG_d
    public static void d(String tag, String msg) {
        log(tag, msg, 'd');
    }
    /////////////////////////////////////////LOG_i
    public static void i(String tag, String msg) {
        log(tag, msg, 'i');
    }
    /////////////////////////////////////////LOG_w
    public static void w(String tag, String msg) {
        log(tag, msg, 'w');
    }
    /////////////////////////////////////////LOG_e
    public static void e(String tag, String msg) {
        // Skips log, so LOG_SWITCH has no effect here, though writeLogtoFile still checks
        // LOG_WRITE_TO_FILE.
        writeLogtoFile(String.valueOf('e'), tag, msg);
    }
    /////////////////////////////////////////LOG_e
    public static void write(String tag, String msg) {
        // Same output as e: written to the daily file with level "e".
        writeLogtoFile(String.valueOf('e'), tag, msg);
    }
    /////////////////////////////////////////LOG_BD
    public static void BD(String tag, String msg,char log_level) {
        // Unlike the other levels, the caller picks the level letter, and the line goes to the
        // calibration file.
        writeBDLogtoFile(String.valueOf(log_level), tag, msg);
    }


    ////得到保存天数之前的日期
    public static Date getDateBefore() {
        Date nowdate = new Date();
        Calendar now = Calendar.getInstance();
        now.setTime(nowdate);
        int nowday = now.get(Calendar.DATE);
        // Calendar is lenient, so a day below 1 rolls back into the previous month: on March 3 in
        // a non-leap year, 3 - 7 = -4 gives February 24.
        now.set(Calendar.DATE, nowday - SDCARD_LOG_FILE_SAVE_DAYS);
        return now.getTime();
    }

    //删除指定的日志文件
    public static void delFile() {// 删除日志文件
        try {

            // On timeout nothing is deleted; the else branch reports it through e(), which may
            // wait up to another 3 s for the same lock.
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    // Every daily file dated SDCARD_LOG_FILE_SAVE_DAYS ago or earlier is removed,
                    // even if a day was skipped.
                    String needDelFiel = logfile.format(getDateBefore());
                    // Deletes the file for exactly the cutoff date; the loop below catches files
                    // for older dates.
                    File file = new File(LOG_PATH_SDCARD_DIR, "/"+needDelFiel + LOGFILENAME);
                    if (file.exists()) {
                        file.delete();
                    }
                    File[] logFiles = new File(LOG_PATH_SDCARD_DIR).listFiles();
                    if (logFiles != null) {
                        for (File old : logFiles) {
                            String name = old.getName();
                            // Keeps only 17-character names that end in Log.txt and start with a
                            // yyyy-MM-dd date earlier than the cutoff; for zero-padded dates,
                            // string order matches date order, so compareTo < 0 means an older
                            // day.
                            if (name.length() == needDelFiel.length() + LOGFILENAME.length()
                                    && name.endsWith(LOGFILENAME)
                                    && name.substring(0, needDelFiel.length()).matches("\\d{4}-\\d{2}-\\d{2}")
                                    && name.substring(0, needDelFiel.length()).compareTo(needDelFiel) < 0) {
                                old.delete();
                            }
                        }
                    }

                    File file2 = new File(LOG_PATH_SDCARD_DIR, "/"+LOGFILENAME_BIAODING);
                    if (file2.exists()) {
                        // 30 * 1024 * 1024 = 31,457,280 bytes; a larger file is deleted whole, not
                        // trimmed.
                        if(file2.length()>30*1024*1024) {
                            file2.delete();
                        }
                    }
                } finally {
                    myTimeLock.unlock();
                }
            } else {
                e("delFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    //写日志到文件中
    public static void writeLogtoFile(String mylogtype, String tag, String text) {

        // Checked again here because e and write call this directly, bypassing log.
        if (LOG_WRITE_TO_FILE) {
            try {

                if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                    try {
                        Date nowtime = new Date();
                        // The date picks the file, so the first line written after midnight
                        // (GMT+08:00) starts a new daily file.
                        String needWriteFile = logfile.format(nowtime);
                        String needWriteMessage = LogSdf.format(nowtime)
                                + " " + mylogtype + " " + tag + " " + text;
                        File file = new File(LOG_PATH_SDCARD_DIR,
                                "/" + needWriteFile + LOGFILENAME);
                        // Opened and closed on every call, so each line reaches disk before the
                        // lock is released.
                        FileWriter filerWriter = new FileWriter(file, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                        BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                        try {
                            bufWriter.write(needWriteMessage);
                            bufWriter.newLine();
                            // Closing the BufferedWriter flushes the line; the finally still
                            // closes the FileWriter if write throws.
                            bufWriter.close();
                        } finally {
                            filerWriter.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        myTimeLock.unlock();
                    }
                } else {
                    // Reported on stderr, not through e(), because e() would call this same method
                    // and wait on the same lock again.
                    System.err.println("writeLogtoFile GetLock Time Out");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs after the lock is released and also after a timeout, slowing every caller by 50
            // ms per line while writing is on.
            Thread_Sleep(50);
        }
    }


    public static void DirIsExists() {
        File file = new File(LOG_PATH_SDCARD_DIR);
        if (!file.exists()) {
            // mkdirs also creates missing parent directories.
            file.mkdirs();
        }
    }

    //写标定日志到文件中
    public static void writeBDLogtoFile(String mylogtype, String tag, String text) {

        // Same steps as writeLogtoFile except the target file, which does not depend on the date.
        if (LOG_WRITE_TO_FILE) {
            try {

                if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                    try {
                        Date nowtime = new Date();
                        String needWriteFile = logfile.format(nowtime);
                        String needWriteMessage = LogSdf.format(nowtime)
                                + " " + mylogtype + " " + tag + " " + text;
                        File file = new File(LOG_PATH_SDCARD_DIR,
                                "/" + LOGFILENAME_BIAODING);
                        FileWriter filerWriter = new FileWriter(file, true);//后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
                        BufferedWriter bufWriter = new BufferedWriter(filerWriter);
                        try {
                            bufWriter.write(needWriteMessage);
                            bufWriter.newLine();
                            bufWriter.close();
                        } finally {
                            filerWriter.close();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        myTimeLock.unlock();
                    }
                } else {
                    // A lock timeout here is reported in the daily log, not the calibration log.
                    e("writeBDLogtoFile", "GetLock Time Out");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Same 50 ms delay per call as in writeLogtoFile.
            Thread_Sleep(50);
        }
    }

    //线程睡眠 ms
    public static void Thread_Sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt status when it throws, and it is not restored
            // here.
            e.printStackTrace();
        }
    }


    public static void DelLockFile() {
        try {
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    // Deleting a missing file is skipped; nothing is reported either way.
                    File file = new File(LOG_PATH_SDCARD_DIR, "/" + LOGFILENAME_LOCK);
                    if (file.exists()) {
                        file.delete();
                    }
                } finally {
                    myTimeLock.unlock();
                }
            } else {
                e("DelLockFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public static void DelScaleUseFile() {
        try {
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                // Same job as DelLockFile for the scale-use file.
                File file = new File(LOG_PATH_SDCARD_DIR, "/" + LOGFILENAME_SET_USE);
                if (file.exists()) {
                    file.delete();
                }
                myTimeLock.unlock();
            } else {
                e("DelScaleUseFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the lock times out, the file is missing or empty, or reading fails;
     * otherwise up to the first 100 characters.
     */
    public static String ReadLockFile() {
        String text = null;
        try {
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    File file = new File(LOG_PATH_SDCARD_DIR, "/" + LOGFILENAME_LOCK);
                    if (file.exists()) {
                        //创建FileReader对象，用来读取字符流
                        FileReader fr=new FileReader(file);
                        try {
                            //最多读取100个字符
                            char[] buf = new char[100];
                            int len = 0;
                            // A single read of at most 100 chars; it returns -1 on an empty file,
                            // leaving text null.
                            len = fr.read(buf);
                            if (len > 0) {
                                text =String.valueOf(buf,0,len) ;
                            }
                        } finally {
                            fr.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    myTimeLock.unlock();
                }
            } else {
                e("ReadLockFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return text;
    }
    public static void WriteLockFile(String text) {
        try {
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    File file = new File(LOG_PATH_SDCARD_DIR, "/" + LOGFILENAME_LOCK);
                    // Logs marker "2" while holding the lock; this works because the lock is
                    // reentrant.
                    e("WriteLockFile", "2");
                    // false truncates the file, so it holds only the latest text.
                    FileWriter filerWriter = new FileWriter(file, false);//第二个参数为false，覆盖原有内容
                    filerWriter.write(text);
                    filerWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    myTimeLock.unlock();
                }
            } else {
                e("WriteLockFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as ReadLockFile, applied to the scale-use file.
     */
    public static String ReadScaleUseFile() {
        String text = null;
        try {
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    File file = new File(LOG_PATH_SDCARD_DIR, "/" + LOGFILENAME_SET_USE);
                    if (file.exists()) {
                        //创建FileReader对象，用来读取字符流
                        FileReader fr=new FileReader(file);
                        //最多读取100个字符
                        char[] buf = new char[100];
                        int len = 0;
                        len = fr.read(buf);
                        if (len > 0) {
                            text =String.valueOf(buf,0,len) ;
                        }
                        fr.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    myTimeLock.unlock();
                }
            } else {
                e("ReadScaleUseFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void WriteScaleUseFile(String text) {
        try {
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    File file = new File(LOG_PATH_SDCARD_DIR, "/" + LOGFILENAME_SET_USE);
                    // Marker "2", logged the same way as in WriteLockFile.
                    e("WriteScaleUseFile", "2");
                    FileWriter filerWriter = new FileWriter(file, false);//第二个参数为false，覆盖原有内容
                    filerWriter.write(text);
                    filerWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    myTimeLock.unlock();
                }
            } else {
                e("WriteScaleUseFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rewrites the version file only when its content differs from text.
     */
    public static void WriteVersionFile(int type,String text) {
        try {
            if (myTimeLock.tryLock(3000, TimeUnit.MILLISECONDS)) {
                try {
                    File file;
                    // 0 selects the SDK file; any other value selects the scale file.
                    if (type == 0) {
                        file = new File(LOG_PATH_SDCARD_DIR, "/" + VERFILENAME_SDK);
                    } else {
                        file = new File(LOG_PATH_SDCARD_DIR, "/" + VERFILENAME_SCALE);
                    }
                    int needWrite = 1;
                    if (file.exists()) {
                        //创建FileReader对象，用来读取字符流
                        FileReader fr=new FileReader(file);
                        try {
                            //最多读取100个字符
                            char[] buf = new char[100];
                            int len = 0;
                            len = fr.read(buf);
                            if (len > 0) {
                                // Same as String.valueOf(buf, 0, len): the characters actually
                                // read.
                                String mybuf = String.valueOf(Arrays.copyOf(buf,len));
                                // Only the first 100 characters are compared, so text longer than
                                // 100 never matches and is rewritten on every call; null never
                                // equals and is skipped below.
                                if(mybuf.equals(text)) {
                                    needWrite = 0;
                                    // Marker "1" records that the stored version already matched.
                                    e("WriteVersionFile", "1");
                                }
                            }
                        } finally {
                            fr.close();
                        }
                    }
                    if (needWrite == 1)  {
                        // Keeps a null text from truncating the file, whether or not it exists.
                        if (text != null) {
                            e("WriteVersionFile", "2");
                            FileWriter filerWriter = new FileWriter(file, false);//第二个参数为false，覆盖原有内容
                            try {
                                filerWriter.write(text);
                            } finally {
                                filerWriter.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    myTimeLock.unlock();
                }
            } else {
                e("WriteVersionFile", "GetLock Time Out");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
