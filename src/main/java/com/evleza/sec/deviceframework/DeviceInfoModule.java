/*
 * Exposes two JS-callable uni-app methods that gather the same device details from DeviceInfoUtil
 * and the http.agent system property into a JSONObject. Both run on the UI thread and store an
 * empty string wherever a lookup returns null. deviceInfo hands the object itself to the callback,
 * while deviceInfoStr serialises it with fastjson first. Only the IMEI lookup is wrapped in a try
 * block.
 */
package com.evleza.sec.deviceframework;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class DeviceInfoModule extends UniModule {
   // 以JSONObject返回设备信息
   @UniJSMethod(uiThread = true)
   public void deviceInfo(UniJSCallback callback) {
       // Both methods fill the same eight keys in the same order, so a key added to one should be
       // added to the other.
       JSONObject data = new JSONObject();

       String androidId = DeviceInfoUtil.getAndroidId(mUniSDKInstance.getContext());
       // Null becomes "", so the JS side sees a string for each key rather than a missing or null
       // value.
       data.put("androidId", androidId == null ? "" : androidId);

       String mobileModel = DeviceInfoUtil.getMODEL();
       data.put("model", mobileModel == null ? "" : mobileModel);

       try {
           // The cast is inside the try, so a context that is not an Activity, or any exception
           // from the lookup, leaves imei as "". Without READ_PHONE_STATE on API 23+, getIMEI
           // returns null, which also becomes "".
           String imei = DeviceInfoUtil.getIMEI((Activity)mUniSDKInstance.getContext());
           data.put("imei", imei == null ? "" : imei);
       } catch (Exception e) {
           data.put("imei", "");
       }

       String mac = DeviceInfoUtil.getMAC(mUniSDKInstance.getContext());
       data.put("mac", mac == null ? "" : mac);

       // mac1 hashes the upper-cased address with its colons kept, so it differs from mac, which
       // hashes it with the colons stripped.
       String mac1 = DeviceInfoUtil.getMAC1(mUniSDKInstance.getContext());
       data.put("mac1", mac1 == null ? "" : mac1);

       String ip = DeviceInfoUtil.getIp();
       data.put("ip", ip == null ? "" : ip);

       String ip6 = DeviceInfoUtil.getIp6();
       data.put("ip6", ip6 == null ? "" : ip6);

       // The user agent is read from the http.agent system property.
       String agent = System.getProperty("http.agent");
       data.put("userAgent", agent == null ? "" : agent);

       // The callback gets the JSONObject itself.
       callback.invoke(data);
   }

   // 以JSON字符串返回设备信息
   @UniJSMethod(uiThread = true)
   public void deviceInfoStr(UniJSCallback callback) {
       JSONObject data = new JSONObject();

       String androidId = DeviceInfoUtil.getAndroidId(mUniSDKInstance.getContext());
       data.put("androidId", androidId == null ? "" : androidId);

       String mobileModel = DeviceInfoUtil.getMODEL();
       data.put("model", mobileModel == null ? "" : mobileModel);

       try {
           String imei = DeviceInfoUtil.getIMEI((Activity)mUniSDKInstance.getContext());
           data.put("imei", imei == null ? "" : imei);
       } catch (Exception e) {
           data.put("imei", "");
       }

       String mac = DeviceInfoUtil.getMAC(mUniSDKInstance.getContext());
       data.put("mac", mac == null ? "" : mac);

       String mac1 = DeviceInfoUtil.getMAC1(mUniSDKInstance.getContext());
       data.put("mac1", mac1 == null ? "" : mac1);

       String ip = DeviceInfoUtil.getIp();
       data.put("ip", ip == null ? "" : ip);

       String ip6 = DeviceInfoUtil.getIp6();
       data.put("ip6", ip6 == null ? "" : ip6);

       String ua = System.getProperty("http.agent");
       data.put("userAgent", ua == null ? "" : ua);

       // The callback gets the same data as one JSON string.
       callback.invoke(JSON.toJSONString(data));
   }


}
