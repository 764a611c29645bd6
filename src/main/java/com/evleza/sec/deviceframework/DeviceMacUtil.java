/*
 * Reads a hardware address from the network interfaces and formats it as lowercase hex pairs
 * joined by colons. It prefers wlan0 and falls back to the first other non-loopback interface.
 */
package com.evleza.sec.deviceframework;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceMacUtil {

    /** Android 6.0 起系统对应用隐藏 MAC 时给出的值 */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /** 返回手机MAC(以":"分隔), 优先取 wlan0, 取不到时返回 02:00:00:00:00:00, 不会返回 null */
    public static String getMAC(Context context) {
        String mac = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = nif.getHardwareAddress();
                if (nif.isLoopback() || address == null || address.length == 0) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : address) {
                    // b & 0xFF turns the signed byte into a value from 0 to 255. For example, -86
                    // becomes 170 and prints as aa.
                    text.append(text.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xFF));
                }
                if ("wlan0".equals(nif.getName())) {
                    return text.toString();
                }
                if (mac == null) {
                    mac = text.toString();
                }
            }
        } catch (Exception e) {
            // 无权限或无网卡时用默认值
        }
        // If an exception happens part-way through the scan, any address already found is still
        // returned.
        return mac == null ? DEFAULT_MAC : mac;
    }
}
