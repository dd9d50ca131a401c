package com.jalririx.freshgoodsdistinguishsdk.copy;

import android.content.Context;
import android.content.res.AssetManager;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.utils.InitFileChangeName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an assets folder tree into a device directory without overwriting files that already
 * exist.
 */
public class AssertFilesCopy {
    private AssetManager mAssetManager;

    public AssertFilesCopy(Context context) {
        mAssetManager = context.getResources().getAssets();
    }

    /**
     * 复制assets目录下的文件夹到制定目录
     *
     * @param assetsFilePath   assets目录下的文件夹名字
     * @param targetDirectory  目标目录
     * @return boolean  true is ok
     */
    public boolean copyFold(String assetsFilePath, String targetDirectory) {
        String temp;

        try {
            temp = assetsFilePath;
            String[] fileNames = mAssetManager.list(temp);
            CLog.d(temp + " file number:" + fileNames.length);

            // The target directory is created before any entry is copied. False here is the only
            // false result.
            if(!checkFile(targetDirectory)) {
                return false;
            }

            for (String fileName : fileNames) {
                // Entry names containing a dot are treated as files and all others as folders, so
                // a folder named with a dot would be copied as a file.
                if(fileName.contains(".")) {//file
                    copyFoldFile(temp, fileName, targetDirectory);
                } else {// folder
                    copyFoldFolder(temp, fileName, targetDirectory);
                }
            }
        } catch (IOException e) {
            CLog.e(e.toString());
        }

        return true;
    }

    /**
     * 复制assets目录下的文件到制定目录
     *
     * @param folder           assets目录下的文件夹
     * @param file             文件名
     * @param targetDirectory  目标目录
     */
    private void copyFoldFile(String folder ,String file ,String targetDirectory) {
        String oldFileName = InitFileChangeName.INSTANCE.getOldFileName(file);

        File f = new File(targetDirectory + File.separator + oldFileName);
        // If the target holds this entry under its older name, the entry is renamed in place
        // instead of copied. An empty old name means there is nothing to rename.
        if(!"".equals(oldFileName) && f.exists()) {
            if(!f.renameTo(new File(targetDirectory + File.separator + file))) {
                CLog.e(file + ":rename fail");
            }
        } else {
            copyFile(folder + File.separator + file, targetDirectory + File.separator + file);
        }
    }

    /**
     * 复制assets目录下的文件夹到制定目录
     *
     * @param folder           assets目录下的文件夹
     * @param fold             子文件夹名
     * @param targetDirectory  目标目录
     */
    private void copyFoldFolder(String folder ,String fold ,String targetDirectory) {
        String oldFileName = InitFileChangeName.INSTANCE.getOldFolderName(fold);

        File f = new File(targetDirectory + File.separator + oldFileName);
        if(!"".equals(oldFileName) && f.exists()) {
            if(!f.renameTo(new File(targetDirectory + File.separator + fold))) {
                CLog.e(fold + ":rename fail");
            }
        } else {
            // Recurses into the subfolder with matching asset and target paths.
            copyFold(folder + File.separator + fold, targetDirectory + File.separator + fold);
        }
    }

    /**
     * check folder is or not exist, create it if missing
     *
     * @param path folder path
     * @return boolean  true is exist
     */
    private boolean checkFile(String path) {
        File file = new File(path);

        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }

        } else {
            if (!file.isDirectory()) {
                CLog.e("return :file exit but is not a folder");
                return false;
            }
        }
        return true;
    }

    /**
     * copy assets file to path
     *
     * @param source       assets folder or file name
     * @param destination  save path
     * @return boolean  true is copy finish.
     */
    public boolean copyFile(String source, String destination) {
        // copy the file from assets to the device
        boolean returnValue = true;
        File destDir = new File(destination);
        boolean folderCreatedFlag = true;

        // An existing destination is never overwritten; it is reported as false.
        if (destDir.exists()) {
            //the file already exists
            return false;
        } else {
            try {
                folderCreatedFlag = destDir.createNewFile();
            } catch (IOException e) {
                CLog.e(e.toString());
                folderCreatedFlag = false;
            }
        }

        if(!folderCreatedFlag) {
            //creating the file failed
            return false;
        }

        try (InputStream in = mAssetManager.open(source)) {
            //create the output stream
            try (OutputStream out = new FileOutputStream(destination)) {
                //copy the file content in bytes
                byte[] buffer = new byte[1024];
                int read;

                // read returns -1 at the end of the asset. A 2500-byte asset is written as 1024 +
                // 1024 + 452 bytes.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                CLog.d("File copy finish.");
            }
        } catch (IOException e) {
            CLog.e(e.toString());
            if (!destDir.delete()) {
                CLog.e(destination + ":delete fail");
            }
            returnValue = false;
        }

        return returnValue;
    }
}
