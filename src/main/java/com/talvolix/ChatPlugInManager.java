/*
 * Exposes native chat and red-packet screens to a uni-app JavaScript bridge through methods marked
 * as UI-thread JS methods. openGroupChatUI checks the connection and user parameters, packs them
 * into an Intent for GroupChatActivity and starts it for a result. onActivityResult later passes
 * that screen's ChatResult string to the callback saved by the last open call. The show methods
 * keep a single RPUniDialog field and hide any earlier dialog before creating a new one.
 * setRPResult and disRpDialog act on that current dialog only when one exists.
 */
package com.talvolix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talvolix.models.RpBean;
import com.talvolix.socket.RPMsgBean;
import com.talvolix.view.RPUniDialog;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ChatPlugInManager extends UniModule {


    private final static String TAG = ChatPlugInManager.class.getSimpleName();

    /**
     * Callback of the most recent openGroupChatUI call; a second call replaces it, so only the
     * latest caller gets the chat result.
     */
    private UniJSCallback uniJSCallback;

    //打开群聊界面
    @UniJSMethod(uiThread = true)
    public void openGroupChatUI(JSONObject map, String chatTitle, UniJSCallback uniJSCallback) {
        this.uniJSCallback = uniJSCallback;
        Log.e(TAG + ">>>>>>", "打开聊天页面");
        try {
            String wsHost = map.getString("wsHost");
            String wsDebug = map.getString("wsDebug");
            String wsToken = map.getString("wsToken");
            String userId = map.getString("userId");
            String userNike = map.getString("userNike");
            String userAvatar = map.getString("userAvatar");
            String latLng = map.getString("latLng");
            String wsPlat = map.getString("wsPlat");
            String deviceId = map.getString("deviceId");
            // Only host, token, id, nickname and avatar are required; the debug flag, location,
            // platform and device id may be null and are passed on as null extras.
            if (wsHost == null || wsToken == null || userId == null || userNike == null || userAvatar == null) {
                Toast.makeText(mUniSDKInstance.getContext(), "参数异常", Toast.LENGTH_SHORT).show();
                return;
            }

            // The launch below uses request code 2222, the value onActivityResult matches. The
            // context must be an Activity for that cast, and any failure here is only logged, so
            // the JS side gets no reply.
            Context context = mUniSDKInstance.getContext();
            Intent intent = new Intent(context, GroupChatActivity.class);
            intent.putExtra("id", userId);
            intent.putExtra("nike", userNike);
            intent.putExtra("avatar", userAvatar);
            intent.putExtra("wsHost", wsHost);
            intent.putExtra("wsDebug", wsDebug);
            intent.putExtra("wsToken", wsToken);
            intent.putExtra("LatLng", latLng);
            intent.putExtra("chatTitle", chatTitle);
            intent.putExtra("wsPlat", wsPlat);
            intent.putExtra("deviceId", deviceId);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 2222);

        } catch (Exception e) {
            Log.e(TAG + ">>>>>>", "打开聊天页面" + e.getMessage());
        }

    }


    /**
     * The dialog currently on screen and the bean it was opened with; each show call replaces
     * both.
     */
    RPUniDialog rpDialog;
    RpBean rpBean;

    // 显示定时红包
    @UniJSMethod(uiThread = true)
    public void showTimeRPDialog(RpBean rpBean, String giverName, String rpTitle, String second, Long surplusTime, UniJSCallback callBack) {
        this.rpBean = rpBean;
        if (rpDialog != null) {
            rpDialog.hideRpDialog();
        }
        rpDialog = new RPUniDialog();
        // The click handler returns the rpBean field rather than the parameter, so it sends
        // whatever bean the latest show call stored.
        rpDialog.showTimeDialog((Activity) mUniSDKInstance.getContext(), rpBean, giverName, rpTitle, second, surplusTime, view -> {
            callBack.invoke(this.rpBean);
        });
    }

    //显示红包
    @UniJSMethod(uiThread = true)
    public void showRPDialog(RpBean rpBean, String giverName, String rpTitle, UniJSCallback callBack) {
        this.rpBean = rpBean;
        if (rpDialog != null) {
            rpDialog.hideRpDialog();
        }
        rpDialog = new RPUniDialog();
        rpDialog.showDialog((Activity) mUniSDKInstance.getContext(), rpBean, giverName, rpTitle, view -> {
            callBack.invoke(this.rpBean);
        });
    }

    // 设置红包结果
    @UniJSMethod(uiThread = true)
    public void setRPResult(RPMsgBean rpMsgBean) {
        // A result is ignored when no dialog has been shown yet.
        if (rpDialog != null) {
            rpDialog.setRPResult((Activity) mUniSDKInstance.getContext(), rpMsgBean);
        }
    }

    //释放红包
    @UniJSMethod(uiThread = true)
    public void disRpDialog() {
        if (rpDialog != null) {
            rpDialog.hideRpDialog();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 2222 reaches JS, as the ChatResult string extra; cancelled
        // or other results are dropped.
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK && uniJSCallback != null) {
            uniJSCallback.invoke(data.getStringExtra("ChatResult"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
