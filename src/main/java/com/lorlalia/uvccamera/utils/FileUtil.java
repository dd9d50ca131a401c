package com.lorlalia.uvccamera.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 对文件的操作
 */
public class FileUtil {
    /**
     * 递归删除路径
     *
     * @param path:
     * @return boolean
     */
    public static boolean deleteFile(File path) {
        // Returns false for a missing path. For a directory, the children are deleted first
        // because File.delete only removes empty directories.
        if (!path.exists())
            return false;
        if (path.isFile()) {
            return path.delete();
        }
        File[] files = path.listFiles();
        // Results of child deletions are ignored. The final delete of the directory reports
        // failure if any child remained.
        for (File file : files) {
            deleteFile(file);
        }
        return path.delete();
    }

    /**
     * 将yuv类型的data转成jpeg
     *
     * @param picFile
     * @param data
     * @param width
     * @param height
     * @return java.lang.String
     */
    public static String saveYuv2Jpeg(File picFile, byte[] data, int width, int height) {
        Bitmap bitmap = ImageUtil.yuv2Bitmap(data, width, height);
        return saveBitmap(picFile, bitmap);
    }

    /**
     * 将yuv类型的data转成jpeg，并旋转
     *
     * @param picFile
     * @param data
     * @param width
     * @param height
     * @return java.lang.String
     */
    public static String saveYuv2Jpeg(File picFile, byte[] data, int width, int height, float rotation) {
        Bitmap bitmap = ImageUtil.yuv2Bitmap(data, width, height, rotation);
        return saveBitmap(picFile, bitmap);
    }

    /**
     * 保存bitmap到自定义dir
     *
     * @param picFile
     * @param bitmap
     * @return java.lang.String
     */
    public static String saveBitmap(File picFile, Bitmap bitmap) {
        // Returns null when picFile or bitmap is null or the file cannot be written. The bitmap
        // passed in is recycled after compressing, so callers must not draw it afterwards.
        if (picFile != null && bitmap != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(picFile);
                //设置图像质量为100且高质量输出
                boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                fos.flush();
                fos.close();
                if (!saved) {
                    return null;
                }
            } catch (Exception e) {
                Log.e("context", e.toString());
                return null;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return picFile.getAbsolutePath();
        }
        return null;
    }
}
