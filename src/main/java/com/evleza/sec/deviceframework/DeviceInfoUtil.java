/*
 * Static helpers that read device identifiers from Android APIs and from DeviceMacUtil and
 * DeviceIpUtil. The MAC address is never returned raw: both MAC methods upper-case it and pass it
 * through toMd5, which yields a lowercase hex MD5 digest.
 */
package com.evleza.sec.deviceframework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfoUtil {

    private static String TAG = "DeviceInfoUtil";

    /** 返回手机IMEI */
    public static String getIMEI(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        //6.0才用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the permission is checked at runtime, and null is returned instead of
            // calling telephony without it.
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        // getImei exists only from API 26, so older releases fall back to getDeviceId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephonyManager.getImei();
        } else {
            return telephonyManager.getDeviceId();
        }
    }

    /** 返回手机AndroidId */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 返回手机MAC的MD5(remove ":") */
    public static String getMAC(Context context) {
        // For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" before hashing, so the digest
        // does not depend on letter case or separators.
        return toMd5(DeviceMacUtil.getMAC(context).toUpperCase().replaceAll(":", ""));
    }

    /** 返回手机MAC的MD5 */
    public static String getMAC1(Context context) {
        return toMd5(DeviceMacUtil.getMAC(context).toUpperCase());
    }
    /** 返回手机MODEL */
    public static String getMODEL() {
        return Build.MODEL;
    }
    /** 返回手机 Ip */
    public static String getIp() {
        return DeviceIpUtil.getLocalIpAddress();
    }
    /** 返回手机 Ip6 */
    public static String getIp6() {
        return DeviceIpUtil.getLocalIpAddress6();
    }

    /** 返回字符串的Md5十六进制摘要 */
    public static String toMd5(String string) {
        byte[] hash;
        try {
            // The text is encoded with the platform default charset, and a null string throws
            // NullPointerException here.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            // MD5 must exist on every Java platform, so this failure is rethrown unchecked rather
            // than declared.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // b & 0xFF turns a signed byte such as -1 into 255 ("ff"). toHexString drops leading
            // zeros, so 0x0A would give "a". Prefixing "0" keeps two digits per byte, which makes
            // 32 characters for the 16-byte digest.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

}
