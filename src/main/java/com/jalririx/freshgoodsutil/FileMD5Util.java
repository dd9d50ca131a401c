/*
 * Computes a file's MD5 by feeding 8192-byte chunks into MessageDigest, then renders the 16-byte
 * digest as 32 uppercase hex characters. Any read or digest error is logged and yields null.
 */
package com.jalririx.freshgoodsutil;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 计算文件的MD5.
 */
public class FileMD5Util {
    private static final String TAG = "FileMD5Util";
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();
    //处理文件块的最大值
    private static final int MAX_SIZE = 8192;

    private FileMD5Util() {
    }

    /**
     * 计算文件的MD5.
     *
     * @param file 计算MD5的文件
     * @return MD5字符串
     */
    public static String calcMD5(File file) {
        try (InputStream inputStream = new FileInputStream(file)) {
            return calcMD5(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "calcMD5:", e);
        }
        return null;
    }

    /**
     * 计算流的MD5.
     *
     * @param inputStream 计算MD5的流
     * @return MD5字符串
     */
    private static String calcMD5(InputStream inputStream) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[MAX_SIZE];
            int len;
            //读取数据到buf中
            while ((len = inputStream.read(buf)) > 0) {
                digest.update(buf, 0, len);
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            Log.e(TAG, "calcMD5 error", e);
        }
        return null;
    }

    /**
     * 将字节数组转成16进制字符串
     * @param src 字节数据
     * @return 转换后的字符串
     */
    private static String toHexString(byte[] src) {
        StringBuilder result = new StringBuilder(src.length * 2);
        for (byte b : src) {
            //高位
            result.append(hexCode[((b >> 4) & 0x0F)]);
            //低位
            result.append(hexCode[(b & 0x0F)]);
        }
        return result.toString();
    }
}
