/*
 * Offers static helpers to create, copy, move, read, write and delete files and folders, to unpack
 * a ZIP archive, to zip a single file and to list files by modification time. Copy and move first
 * check that the source is a regular file and call createDirectory on the target folder, so both
 * return false early instead of throwing. Extraction runs upZipFile over every entry and hands
 * file entries to unZip2Dest; both check each resolved path with isInsideDir before writing.
 * Several methods log IOExceptions and report failure by returning false or simply returning,
 * while readFileByLines, readFile and writeFile throw them to the caller.
 */
package com.jalririx.freshgoodsutil;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 功能描述: 文件工具
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    private FileUtil() {
    }

    /**
     * 创建文件
     *
     * @param fileName 文件名
     * @param path     路径
     * @return 结果
     */
    public static boolean createFile(String fileName, String path) {
        boolean flag;
        // The path is plain concatenation: path "/sdcard/app" and fileName "a.txt" give
        // /sdcard/app/a.txt.
        File file = new File(path + File.separator + fileName);
        // An existing entry counts as success only if it is not a directory, and nothing is
        // created or truncated in that case.
        if (file.exists()) {
            flag = !file.isDirectory();
        } else {
            // Missing parent folders are created first. The mkdirs result is ignored: if the
            // parent still does not exist, createNewFile throws and the method returns false.
            File parentFolder = file.getParentFile();
            if (parentFolder != null) {
                parentFolder.mkdirs();
            }
            try {
                // createNewFile returns false if the file appeared between the exists check and
                // this call.
                flag = file.createNewFile();
            } catch (IOException e) {
                flag = false;
                Log.e(TAG, e.toString());
            }
        }
        return flag;
    }

    /**
     * 创建文件夹
     *
     * @param path 路径
     * @return 文件夹是否存在
     */
    public static boolean createDirectory(String path) {
        File file = new File(path + File.separator);
        // Returns true when a directory exists at path afterwards, either made by mkdirs together
        // with its parents or already there. An existing regular file with that name gives false.
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return file.isDirectory();
        }
    }



    /**
     * 剪切文件
     *
     * @param srcFilePath 源文件
     * @param destPath    目标文件夹
     * @return 是否剪切成功
     */
    public static boolean moveFile(String srcFilePath, String destPath) {
        File diskFile = new File(srcFilePath);
        // Only an existing regular file can be moved. A directory or a missing path returns false
        // before anything is created.
        if (!diskFile.exists() || !diskFile.isFile()) {
            return false;
        }
        // The destination folder is created if needed. A regular file already at that path makes
        // the move fail.
        if (!createDirectory(destPath)) {
            return false;
        }
        // The file keeps its own name inside destPath. The result is whatever File.renameTo
        // reports, and that can be false, for example across file systems.
        return diskFile.renameTo(new File(destPath + File.separator + diskFile.getName()));
    }

    /**
     * 复制文件
     *
     * @param srcFilePath    源文件
     * @param desFolder 目的文件夹
     * @param failIfExists  为true时先新建目标文件，目标文件已存在则失败
     * @return 结果
     */
    public static boolean copyFile(String srcFilePath, String desFolder, boolean failIfExists) {
        Log.d("FileUtil","copyFile srcPath:"+srcFilePath+" copyFile destDir:"+desFolder);
        File diskFile = new File(srcFilePath);
        if (!diskFile.exists() || !diskFile.isFile()) {
            Log.d("FileUtil","return :srcFile.exists");
            return false;
        }
        if (!createDirectory(desFolder)) {
            Log.d("FileUtil","return :diskFile.exists");
            return false;
        }
        try {
            // Like moveFile, the copy keeps the source name: copying /a/b.txt into /c gives
            // /c/b.txt.
            String destPath = desFolder + File.separator + diskFile.getName();
            // With failIfExists, createNewFile claims the target in one step. It returns false
            // when the file already exists, and the method then returns false without touching it.
            // Without failIfExists, the FileOutputStream below truncates and overwrites any
            // existing target.
            if (failIfExists) {
                File f = new File(destPath);
                boolean result = f.createNewFile();
                if (! result) {
                    return false;
                }
            }
            // Both streams close automatically in reverse order, even if a read or write throws.
            // The IOException then reaches the catch below and the method returns false, possibly
            // leaving a partly written target.
            try(InputStream iStream = new FileInputStream(srcFilePath);
                OutputStream oStream = new FileOutputStream(destPath)) {
                int size;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks and writes only the size bytes actually read, so the last
                // short chunk is copied exactly.
                while ((size = iStream.read(buffer)) > 0) {
                    oStream.write(buffer, 0, size);
                }
            }
            Log.d("FileUtil", "File copy finish.");
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * 按行读取文件
     *
     * @param file 路径
     * @return 读取文件列表
     * @throws IOException IOException
     */
    public static List<String> readFileByLines(File file) throws IOException {
        List<String> list = new LinkedList<>();
        // FileReader decodes with the platform default charset. The finally block closes the
        // reader even when readLine throws, and the exception still propagates.
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        try {
            String temp;
            // readLine strips line terminators, so a file "a\nb\n" yields ["a", "b"], and an empty
            // file yields an empty list.
            while ((temp = bufferedReader.readLine()) != null) {
                list.add(temp);
            }
        }finally {
            bufferedReader.close();
        }
        return list;
    }

    /**
     * 按行读取文件
     *
     * @param path 路径
     * @return 读取文件列表
     * @throws IOException IOException
     */
    public static List<String> readFileByLines(String path) throws IOException {
        return readFileByLines(new File(path));
    }

    /**
     * 读取文件
     *
     * @param file 路径
     * @return 读取文件串
     * @throws IOException IOException
     */
    public static String readFile(File file) throws IOException {
        StringBuilder result = new StringBuilder();
        // Reads the whole file into memory in 1024-char chunks. try-with-resources closes the
        // reader both on return and on exception.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            char[] chars = new char[1024];
            int len;
            while ((len = br.read(chars)) != -1) {
                result.append(chars, 0, len);
            }
            return result.toString();
        }
    }

    /**
     * 写入文件
     *
     * @param file   路径
     * @param content    内容
     * @param append 添加模式
     * @throws IOException IOException
     */
    public static void writeFile(File file, String content, boolean append) throws IOException {
        // With append false, existing content is replaced; with true, the text is added at the
        // end. The file is created if absent, but its parent directory must already exist or
        // FileWriter throws.
        BufferedWriter wr = new BufferedWriter(new FileWriter(file.getAbsoluteFile(), append));
        try {
            wr.write(content);
            wr.flush();
        }finally {
            wr.close();
        }
    }

    /**
     * 写入文件
     *
     * @param path   路径
     * @param content    内容
     * @param append 添加模式
     * @throws IOException IOException
     */
    public static void writeFile(String path, String content, boolean append) throws IOException {
        writeFile(new File(path), content, append);
    }

    /**
     * 删除文件
     *
     * @param file 路径
     * @return 是否成功
     */
    public static boolean delete(File file) {
        // Deletes depth first, removing children before the directory itself, because File.delete
        // removes only empty directories. Results of child deletions are ignored, so one
        // undeletable child makes the final delete of its parent return false.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null when the directory cannot be read. The method then
                // returns false and deletes nothing inside it.
                if(files == null){
                    return false;
                }
                if (files.length > 0) {
                    for (File file1 : files) {
                        delete(file1);
                    }
                }
            }
            return file.delete();
        }
        // A path that does not exist is treated as already deleted.
        return true;
    }

    /**
     * 删除文件
     *
     * @param path 路径
     * @return 是否成功
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    //解压Zip文件
    public static void upZipFile(File file, String destDir) {
        Log.i(TAG, "upZipFile() start");
        File destination = new File(destDir);
        // Creates the destination root first. The mkdirs result is not checked, so a failure shows
        // up later when entries are written.
        if (!destination.exists()) {
            destination.mkdirs();
        }
        // try-with-resources closes the ZipFile. An IOException from opening or reading is logged
        // and the method returns normally, leaving whatever entries were already written.
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry zipEntry = e.nextElement();
                //文件夹#zipEntry的路径名
                if (zipEntry.getName().endsWith("/") || zipEntry.getName().endsWith("\\")) {
                    // An entry whose name ends in a slash or backslash is a folder. The trailing
                    // separator is dropped, so "img/" becomes destDir/img, and the folder is
                    // created only if its canonical path stays inside destination. Unlike file
                    // entries, the name is used as is, without the GB2312 conversion.
                    File destDirPath = new File(destDir + File.separator + zipEntry.getName().substring(0, zipEntry.getName().length() - 1));
                    if (!isInsideDir(destination, destDirPath)) {
                        Log.e(TAG, "upZipFile: entry outside destination " + zipEntry.getName());
                        continue;
                    }
                    if (!destDirPath.exists()) {
                        destDirPath.mkdirs();
                    }
                    continue;
                }
                // Any other entry is a file. Parent folders that have no directory entry of their
                // own are created by unZip2Dest.
                unZip2Dest(destDir, zipFile, zipEntry);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
        Log.i(TAG, "upZipFile() end.");
    }

    /**
     * Writes a single non-directory entry. The target path is checked with isInsideDir before any
     * file or folder is created, and a rejected entry is logged and skipped.
     */
    private static void unZip2Dest(String destDir, ZipFile zipFile, ZipEntry zipEntry) throws IOException {
        int size;
        String zipDest = destDir + File.separator + zipEntry.getName();
        // Turns the whole path string into bytes with ISO-8859-1 and decodes those bytes as
        // GB2312. Characters that ISO-8859-1 cannot represent become '?' before the decoding.
        String name2Gbk = new String(zipDest.getBytes(StandardCharsets.ISO_8859_1), "GB2312");
        File destFile = new File(name2Gbk);
        if (!isInsideDir(new File(destDir), destFile)) {
            Log.e(TAG, "upZipFile: entry outside destination " + zipEntry.getName());
            return;
        }
        // A missing target first gets its parent folders and an empty file. An existing target is
        // overwritten by the FileOutputStream below.
        if (!destFile.exists()) {
            File fileParent = destFile.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            if (!destFile.createNewFile()) {
                Log.e(TAG, "upZipFile: fail");
            }
        }

        // Errors while copying this entry are caught here and only logged, so the loop in
        // upZipFile goes on with the next entry and this target may be left partial.
        try (InputStream is = zipFile.getInputStream(zipEntry);
             OutputStream os = new FileOutputStream(destFile)) {
            // A 1 MiB buffer is allocated for each entry.
            byte[] buffer = new byte[1024 * 1024];
            while ((size = is.read(buffer)) > 0) {
                os.write(buffer, 0, size);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    private static boolean isInsideDir(File dir, File target) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so an entry such as "../x" that
        // leaves dir is rejected.
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        // A separator is added to base before the prefix test so that a sibling such as /data/out2
        // does not match base /data/out. A target equal to dir itself also counts as inside.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Writes a ZIP at filePath that holds one entry named after file's own name, without its
     * folders, and overwrites any existing file at filePath. Resources close in reverse order, so
     * the ZipOutputStream finishes the archive before the FileOutputStream closes. Errors are only
     * logged.
     */
    public static void zipFiles(File file, String filePath) {
        try (FileOutputStream out = new FileOutputStream(filePath);
             ZipOutputStream zos = new ZipOutputStream(out);
             FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            String filename = file.getName();
            zos.putNextEntry(new ZipEntry(filename));
            int len;
            while ((len = fileInputStream.read(buffer)) > 0) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
        } catch (IOException e) {
            Log.e("Compression abnormal", e.toString());
        }
    }

    /**
     * Collects every regular file under dir, going through subdirectories, and returns them sorted
     * oldest first by lastModified.
     */
    public static List<File> getFileList(File dir) {
        //按文件最后修改时间排序
        List<File> fileList = new ArrayList<>();
        getFile(dir, fileList);
        // The comparator maps the long difference to its sign rather than casting it to int, which
        // could overflow for times far apart. Files with equal times keep their listing order
        // because Collections.sort is stable.
        Collections.sort(fileList, (file, newFile) -> {
            long diff = file.lastModified() - newFile.lastModified();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            else return -1;
        });
        return fileList;
    }


    /**
     * Adds to mFileList in place, depth first. Directories themselves are never added.
     */
    private static void getFile(File dir, List<File> mFileList){
        File[] files = dir.listFiles();
        // listFiles returns null when the path is missing, unreadable or not a directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                getFile(file, mFileList);
            } else {
                mFileList.add(file);
            }
        }
    }
}
