/*
 * File and hashing helpers for the licence code: an MD5 hex digest, plus delete, move and write
 * operations that report success as a boolean and log failures instead of throwing.
 */
package com.mitator.auth.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SFUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so byte 0x05 gives 05 and every digest is 32
                // characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the file is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    /**
     * Moves source to target, copying when a rename is not possible; does nothing without source.
     */
    public static boolean moveFile(File source, File target) {
        if (!source.exists()) {
            return false;
        }
        // Creates the target's folders first, so that both the rename and the copy can create the
        // file.
        target.getParentFile().mkdirs();
        if (source.renameTo(target)) {
            return true;
        }
        // Reached when the rename fails, for example across file systems; the copy overwrites any
        // existing target.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            LogUtils.print("sf utils move file exception:" + e.getMessage());
            return false;
        }
        // The source is deleted only after a full copy, and the result then depends on that
        // delete.
        return source.delete();
    }

    /**
     * Replaces the file's contents with the UTF-8 text, creating parent folders first; the context
     * is not used.
     */
    public static boolean write2File(Context context, String content, String filePath) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtils.print("sf utils write file exception:" + e.getMessage());
            return false;
        }
    }
}
