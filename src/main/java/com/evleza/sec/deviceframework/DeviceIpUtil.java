/*
 * Finds a local IP address by scanning the network interfaces. findAddress does the search for one
 * address family, and the two public methods turn its result into text or null.
 */
package com.evleza.sec.deviceframework;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceIpUtil {

    /** 返回手机本地 IPv4 地址, 没有时返回 null */
    public static String getLocalIpAddress() {
        InetAddress address = findAddress(Inet4Address.class);
        return address == null ? null : address.getHostAddress();
    }

    /** 返回手机本地 IPv6 地址(去掉 %网卡 后缀), 没有时返回 null */
    public static String getLocalIpAddress6() {
        InetAddress address = findAddress(Inet6Address.class);
        if (address == null) {
            return null;
        }
        String text = address.getHostAddress();
        int scope = text.indexOf('%');
        // Strips the zone suffix, so for example fe80::1%wlan0 becomes fe80::1.
        return scope < 0 ? text : text.substring(0, scope);
    }

    /** 已启用网卡上的第一个非回环地址, 全局地址优先于链路本地地址 */
    private static InetAddress findAddress(Class<? extends InetAddress> type) {
        InetAddress linkLocal = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!type.isInstance(address) || address.isLoopbackAddress()) {
                        continue;
                    }
                    // A global address ends the search at once. A link-local address is only
                    // remembered, with the first one found kept, and it is returned if no global
                    // address turns up.
                    if (!address.isLinkLocalAddress()) {
                        return address;
                    }
                    if (linkLocal == null) {
                        linkLocal = address;
                    }
                }
            }
        } catch (Exception e) {
            // 无网络权限时没有地址
        }
        // An exception during the scan also ends up here, returning any link-local address found
        // before it, or null.
        return linkLocal;
    }
}
