/*
 * Looks up this device's IP address, either by walking every network interface or through the
 * Wi-Fi manager's connection info.
 */
package com.mitator.auth.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /**
     * The first address of this device that is not a loopback one, IPv4 or IPv6; "" without one.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The instanceof test picks the family: with useIPv4 false only non-IPv4
                    // addresses match, and the first match in interface order wins.
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.print("network utils ip exception:" + e.getMessage());
        }
        return "";
    }

    /**
     * The Wi-Fi address, e.g. 192.168.1.20; "" without Wi-Fi.
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 0 stands for no address, whether the manager, its connection info or the address itself
        // is missing.
        int ip = wifi == null || wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        // The int holds the address with its lowest byte first, so ip & 0xff is the first part and
        // ip >> 24 the last.
        return ip == 0 ? "" : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
