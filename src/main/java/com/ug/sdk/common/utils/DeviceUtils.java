/*
 * Collects device facts as strings: the Android ID from secure settings, screen density in dpi,
 * the build model, and the wlan0 hardware address. getModel and getMacAddress do not use their
 * context argument.
 */
package com.ug.sdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getScreenDpi(Context context) {
        // densityDpi is an int, for example 480, which is returned as the string "480".
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * wlan0 的硬件地址，取不到时返回空字符串
     */
    public static String getMacAddress(Context context) {
        try {
            // Walks every network interface. Only the one named wlan0 (ignoring case) that has a
            // non-null hardware address is used.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // Each byte becomes two uppercase hex digits and the pairs are joined by
                    // colons. For a Byte, negative values format as unsigned, so bytes 0x0A and
                    // 0xFF give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
