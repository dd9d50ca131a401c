/*
 * Reads text files from a path into one StringBuilder, a list of lines or a parsed JSONObject,
 * optionally decrypting the bytes first through AESFileUtil with a caller-supplied key. Both
 * readers check that the file exists via FilePathTool before opening it. They log failures through
 * CLog instead of throwing and signal failure with null or an empty list. loadJSONObject builds on
 * loadFileToStringBuilder and adds JSON parsing.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsutil.AESFileUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileLoader {
    /**
     * Static-only holder; the constructor throws, so no instance can be made, even reflectively.
     */
    private FileLoader() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Appends the file's lines with no separator between them, so a file with lines "ab" and "cd"
     * yields "abcd". Returns null when the file is missing or reading fails; cryptoKey is used
     * only when encrypted is true.
     */
    public static StringBuilder loadFileToStringBuilder(String filePath, boolean encrypted, String cryptoKey) {
        if (!FilePathTool.checkFileExists(filePath)) {
            CLog.e(String.format("%s does not exists.", filePath));
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            BufferedReader bufferedReader;
            // Decryption wraps the raw file stream, so the reader sees plaintext; both branches
            // decode with the platform default charset.
            if(encrypted) {
                InputStream decryptedInputStream = AESFileUtil.decryptInputStream(
                  fileInputStream, cryptoKey);
                bufferedReader = new BufferedReader(new InputStreamReader(decryptedInputStream));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            }
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder;
        } catch (IOException e) {
            CLog.e(String.format("Load %s file failed. Exception: %s", filePath, e.toString()));
        }
        return null;
    }

    /**
     * Same flow as loadFileToStringBuilder, but each line is kept as its own element without its
     * terminator. On failure it returns Collections.emptyList(), which is immutable, so only a
     * result from a successful read can be added to.
     */
    public static List<String> loadFileToStringList(String filePath, boolean encrypted,
                                                        String cryptoKey) {
        if (!FilePathTool.checkFileExists(filePath)) {
            CLog.e(String.format("%s does not exists.", filePath));
            return Collections.emptyList();
        }
        List<String> stringList = new ArrayList<>();
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            BufferedReader bufferedReader;
            String line;
            if (encrypted) {
                InputStream decryptInputStream = AESFileUtil.decryptInputStream(
                        fileInputStream, cryptoKey);
                bufferedReader = new BufferedReader(new InputStreamReader(decryptInputStream));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            }
            while ((line = bufferedReader.readLine()) != null) {
                stringList.add(line);
            }
            return stringList;
        } catch (IOException e) {
            CLog.e(String.format("Load %s file failed. Exception: %s", filePath, e.toString()));
        }
        return Collections.emptyList();
    }

    /**
     * Returns null both when the file cannot be read and when its text is not a valid JSON object;
     * the parse error is only logged.
     */
    public static JSONObject loadJSONObject(String filePath, boolean encrypted, String cryptoKey) {
        StringBuilder stringBuilder = loadFileToStringBuilder(filePath, encrypted, cryptoKey);
        if (stringBuilder == null) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            String stringData = stringBuilder.toString();
            jsonObject = new JSONObject(stringData);
        } catch (JSONException e) {
            CLog.e("Load Json failed! Exception: " + e.toString());
        }
        return jsonObject;
    }
}
