/*
 * Builds a device identifier through a chain of fallbacks held in an enum singleton. It first
 * tries the hardware serial, then reads system properties by reflection, then the Ethernet MAC and
 * the Wi-Fi MAC. After each source, isUnKnownOrEmpty decides whether the value counts as missing.
 * If every source fails, it throws NullPointerException instead of returning an empty identifier.
 */
package com.jalririx.freshgoodsutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public enum DeviceInfoUtil {
    INSTANCE;

    private static final String TAG = "DeviceIdManager";

    /**
     * Null, "unknown", and blank or whitespace-only strings all count as missing.
     */
    private boolean isUnKnownOrEmpty(String str) {
        return (str == null ||
                Constant.UNKNOWN.equals(str) || Constant.EMPTY_STR.equals(str.trim())
        );
    }

    /**
     * 获取硬件序列号：可以作为设备ID
     *
     * @return 作为ID的序列号
     */
    public String getDeviceSerial(Context context) {
        String serial = Constant.EMPTY_STR;
        Log.i(TAG, "getDeviceSerial start");

        try {
            // Below API 26, Build.SERIAL is read directly; from 26 on, Build.getSerial needs
            // READ_PHONE_STATE, and without it serial stays empty so the fallbacks run.
            if (Build.VERSION.SDK_INT < 26) {
                serial = Build.SERIAL;
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = Build.getSerial();
                } else {
                    Log.e(TAG, "READ_PHONE_STATE permission not granted!");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Get Device Exception:" + e.toString());
        }
        Log.i(TAG, "getDeviceSerial serial=" + serial);

        if (isUnKnownOrEmpty(serial)) {
            serial = getSerialNumberByReflect();
        }

        //序列号为空时改用MAC地址
        if (isUnKnownOrEmpty(serial)) {

            String mac = WIFIMacUtils.getEthernetMac(context);

            if (isUnKnownOrEmpty(mac)) {
                mac = WIFIMacUtils.getMac(context);
            }

            Log.e(TAG, "getDeviceSerial mac=" + mac);

            if (isUnKnownOrEmpty(mac)) {
                throw new NullPointerException("Failed to get device serial.");
            } else {
                // Colons are stripped, so "00:11:22:33:44:55" becomes "001122334455".
                return mac.replace(":", "");
            }
        }
        return serial;
    }

    private String getSerialNumberByReflect() {
        String serialNumber = Constant.EMPTY_STR;
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            serialNumber = (String) get.invoke(c, "gsm.sn1");
            // Only an empty string moves on to the next property key; the first non-empty value
            // ends the chain, even "unknown", which the caller then rejects.
            if (serialNumber.equals(Constant.EMPTY_STR))
                serialNumber = (String) get.invoke(c, "ril.serialnumber");
            if (serialNumber.equals(Constant.EMPTY_STR))
                serialNumber = (String) get.invoke(c, "ro.serialno");
            if (serialNumber.equals(Constant.EMPTY_STR))
                serialNumber = (String) get.invoke(c, "sys.serialnumber");
            if (serialNumber.equals(Constant.EMPTY_STR))
                serialNumber = Build.SERIAL;
        } catch (Exception e) {
            Log.e(TAG, "Get Device Exception:" + e.toString());
        }
        return serialNumber;
    }
}
