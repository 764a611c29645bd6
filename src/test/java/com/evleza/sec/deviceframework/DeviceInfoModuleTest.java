/*
 * Calls DeviceInfoModule.deviceInfo and deviceInfoStr on a Robolectric host and checks that both
 * return the same eight-key object. The mac values are MD5 hashes of the MAC read by DeviceMacUtil
 * in two formats, and ip matches DeviceIpUtil.
 */
package com.evleza.sec.deviceframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braredex.haihe.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoModuleTest {

    @Test
    public void deviceInfoAndItsStringCarryAllEightKeysFromTheDevice() {
        DeviceInfoModule module = new DeviceInfoModule();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.setupActivity(HostExample.HostPageActivity.class));
        List<Object> results = new ArrayList<>();
        module.deviceInfo(results::add);
        module.deviceInfoStr(results::add);

        JSONObject info = (JSONObject) results.get(0);
        // The string result parses back equal to the object result, so the string is that same
        // object serialized.
        assertEquals(info, JSON.parseObject((String) results.get(1)));
        assertEquals(8, info.size());
        String mac = DeviceMacUtil.getMAC(null);
        assertTrue(mac, mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        // "mac" hashes the upper-case MAC with its colons removed; "mac1" keeps the colons.
        assertEquals(DeviceInfoUtil.toMd5(mac.toUpperCase().replace(":", "")), info.get("mac"));
        assertEquals(DeviceInfoUtil.toMd5(mac.toUpperCase()), info.get("mac1"));
        // no READ_PHONE_STATE granted: the IMEI is left empty rather than failing the call
        assertEquals("", info.get("imei"));
        String ip = DeviceIpUtil.getLocalIpAddress();
        // A null local address is reported as an empty string, not as null.
        assertEquals(ip == null ? "" : ip, info.get("ip"));
        // The IPv6 value never carries a "%" scope suffix.
        assertTrue(info.getString("ip6"), !info.getString("ip6").contains("%"));
        for (String key : new String[] {"androidId", "model", "userAgent"}) {
            assertTrue(key, info.get(key) instanceof String);
        }
    }
}
