/*
 * Gathers device facts for activation: the build manufacturer and model, the Bluetooth address
 * read by reflection, the network MAC and storage sizes. The four storage getters share one
 * helper, which reads StatFs for external storage or for the data directory and formats the total
 * or available bytes as localized text. Any failure there becomes an empty string.
 */
package com.mitator.auth.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.jalririx.freshgoodsutil.WIFIMacUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The device facts that activation sends. Each gives "" when the device does not tell.
 */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The Bluetooth address from the adapter's service, which newer systems hide from getAddress.
     */
    public static String getBtAddressByReflection() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Reads the adapter's private mService field and calls getAddress on that object; a
            // missing field or method, a null adapter or refused access all end in the catch.
            Field service = BluetoothAdapter.class.getDeclaredField("mService");
            service.setAccessible(true);
            Object bluetooth = service.get(adapter);
            Method getAddress = bluetooth.getClass().getMethod("getAddress");
            return String.valueOf(getAddress.invoke(bluetooth));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The MAC address of wlan0 (else eth0), e.g. 02:00:00:44:55:66.
     */
    public static String getMacAddress(Context context) {
        String mac = WIFIMacUtils.getMac(context);
        // Falls back to eth0 only when wlan0 gives an empty string.
        return mac.isEmpty() ? WIFIMacUtils.getEthernetMac(context) : mac;
    }

    public static String getSDTotalSize(Context context) {
        return size(context, Environment.getExternalStorageDirectory(), true);
    }

    public static String getSdAvaliableSize(Context context) {
        return size(context, Environment.getExternalStorageDirectory(), false);
    }

    public static String getRomTotalSize(Context context) {
        return size(context, Environment.getDataDirectory(), true);
    }

    public static String getRomAvailableSize(Context context) {
        return size(context, Environment.getDataDirectory(), false);
    }

    private static String size(Context context, File path, boolean total) {
        try {
            StatFs stat = new StatFs(path.getPath());
            // Formatter picks the unit for the size, so the result is display text in a unit such
            // as MB or GB, not a byte count.
            return Formatter.formatFileSize(context, total ? stat.getTotalBytes() : stat.getAvailableBytes());
        } catch (Exception e) {
            return "";
        }
    }
}
