/*
 * Formats the hardware address of a named network interface as colon-separated upper-case hex
 * pairs. The two public methods only pick wlan0 or eth0, and the context they take is not used.
 */
package com.jalririx.freshgoodsutil;

import android.content.Context;

import java.net.NetworkInterface;

/**
 * MAC addresses of the network interfaces, e.g. 02:00:00:44:55:66; "" when the device has none.
 */
public class WIFIMacUtils {

    private WIFIMacUtils() {
    }

    public static String getMac(Context context) {
        return getMac("wlan0");
    }

    public static String getEthernetMac(Context context) {
        return getMac("eth0");
    }

    private static String getMac(String name) {
        StringBuilder text = new StringBuilder();
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            for (int i = 0; mac != null && i < mac.length; i++) {
                // Each byte becomes two hex digits, with a colon before all but the first, so
                // bytes 0x0A and 0x1B give 0A:1B; an interface without an address gives an empty
                // string.
                text.append(i > 0 ? ":" : "").append(String.format("%02X", mac[i]));
            }
        } catch (Exception e) {
            return Constant.EMPTY_STR;
        }
        return text.toString();
    }
}
