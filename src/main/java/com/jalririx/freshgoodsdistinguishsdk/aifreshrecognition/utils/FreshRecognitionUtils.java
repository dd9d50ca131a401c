/*
 * Loads JSON from app assets or from file paths, writes a JSONObject back to a file, and computes
 * or formats timestamps with SimpleDateFormat. The time helpers without a format argument delegate
 * to their overloads using the pattern yyyyMMddHHmmssSSS. A string from getNowTime() can therefore
 * be passed straight into calTimeInterval(start, end).
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils;

import android.content.Context;
import android.util.Log;

import com.shuilan.loglib.CLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshRecognitionUtils {

    private static final String TAG = "FreshRecognitionUtils";

    private FreshRecognitionUtils() {
    }

    /**
     * Reads an asset line by line and joins the lines without newlines. An IOException is only
     * logged and leaves the buffer empty, so new JSONObject("") then throws JSONException to the
     * caller rather than returning null.
     */
    public static JSONObject loadJSONObject(String path, Context context) throws JSONException {

        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream is = context.getAssets().open(path)) {

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String sTempString;
                while ((sTempString = reader.readLine()) != null) {
                    stringBuilder.append(sTempString);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return new JSONObject(stringBuilder.toString());
    }

    /**
     * Reads the file one character at a time as UTF-8, keeping line breaks. On any read or parse
     * failure it prints the stack trace and returns null.
     */
    public static JSONObject loadJSONObject(String sPath) {
        StringBuilder stringBuilder = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(sPath), StandardCharsets.UTF_8)) {
            int intTmp;
            while ((intTmp = reader.read()) != -1) {
                stringBuilder.append((char) intTmp);
            }
            String stringData = stringBuilder.toString();
            return new JSONObject(stringData);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the file the same way as loadJSONObject(String) but parses a top-level JSON array;
     * returns null on failure.
     */
    public static JSONArray loadJSONArray(String sPath) {
        StringBuilder stringBuilder = new StringBuilder();
        try (Reader reader = new InputStreamReader(new FileInputStream(sPath), StandardCharsets.UTF_8)) {
            int intTmp;
            while ((intTmp = reader.read()) != -1) {
                stringBuilder.append((char) intTmp);
            }
            String stringData = stringBuilder.toString();
            return new JSONArray(stringData);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the file if it is absent, then overwrites it with the object's compact JSON text in
     * the platform default charset. Returns false and writes nothing only when createNewFile
     * reports that it could not create the file; other IO errors propagate to the caller.
     */
    public static boolean writeJsonFile(String filePath, JSONObject jsonObject) throws IOException {
        File file = new File(filePath);
        boolean fileStatus = true;
        if (!file.exists()) {
            fileStatus = file.createNewFile();
        }
        if (fileStatus) {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] contentInBytes = jsonObject.toString().getBytes();
                fos.write(contentInBytes);
                fos.flush();
            }
        }
        return fileStatus;
    }

    /**
     * Returns the whole days from startTime to endTime, truncated toward zero: an end 36 hours
     * after the start gives 1, and one 36 hours before gives -1. A parse failure is logged and
     * yields 0.
     */
    public static int calTimeInterval(String startTime, String endTime, String timeFormat) {
        Date startTs;
        Date endTs;
        long intervalDay = 0L;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
            startTs = simpleDateFormat.parse(startTime);
            endTs = simpleDateFormat.parse(endTime);
            if (startTs != null && endTs != null) {
                // 86400000 is the number of milliseconds in one day (24 x 60 x 60 x 1000).
                intervalDay = (endTs.getTime() - startTs.getTime()) / 86400000;
            }
        } catch (ParseException e) {
            CLog.e("Parse time format failed. Exception: " + e.toString());
        }
        return (int) intervalDay;
    }

    public static int calTimeInterval(String startTime, String endTime) {
        String timeFormat = "yyyyMMddHHmmssSSS";
        return calTimeInterval(startTime, endTime, timeFormat);
    }

    /**
     * Formats the current system time with the given pattern, using a new formatter on each call.
     */
    public static String getNowTime(String timeFormat) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeFormat);
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    public static String getNowTime() {
        String timeFormat = "yyyyMMddHHmmssSSS";
        return getNowTime(timeFormat);
    }
}
