package com.mitator.auth.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.mitator.auth.bean.AuthActiveDeviceResponse;

import org.json.JSONObject;

public class MobileUtils {

    /**
     * The device's information for the licence server, as JSON in data.
     *
     * @param keyNo       the number of a hardware key; "" without one
     * @param setupResult that key's setup result; "" without one
     */
    public static AuthActiveDeviceResponse getActiveDeviceJson(Context context, String keyNo, String setupResult) {
        try {
            JSONObject json = new JSONObject();
            json.put("serial", getSerial(context));
            json.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("manufacturer", DeviceUtils.getManufacturer());
            json.put("model", DeviceUtils.getModel());
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("keyNo", keyNo);
            json.put("setupResult", setupResult);
            return new AuthActiveDeviceResponse(0, "", json.toString());
        } catch (Exception e) {
            return new AuthActiveDeviceResponse(-1, e.getMessage(), "");
        }
    }

    /**
     * The hardware serial number; "unknown" where the system keeps it back.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial(Context context) {
        try {
            return Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return Build.UNKNOWN;
        }
    }
}
