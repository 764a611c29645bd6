/*
 * Lets JS open native screens: prize-draw screens for one, three, five or ten items, a product
 * detail screen by id, and short or long toasts. The draw methods store the JS callback and start
 * an activity for result with request code 1101. onActivityResult then passes the returned "flag"
 * extra to that callback. Only one callback is held, so each new draw call replaces any pending
 * one.
 */
package com.evleza.awardframework;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.evleza.awardframework.bean.LotteryBean;
import com.evleza.awardframework.bean.ParamsBean;
import com.evleza.awardframework.ui.Award10Activity;
import com.evleza.awardframework.ui.Award3Activity;
import com.evleza.awardframework.ui.Award5Activity;
import com.evleza.awardframework.ui.AwardOneActivity;
import com.evleza.awardframework.ui.GoodsDetailActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlugInManager extends UniModule {
    /**
     * Callback of the latest draw call; it stays set after it has been invoked.
     */
    private UniJSCallback callback;

    /**
     * 参数  params
     * 回调函数 function
     */
    @UniJSMethod(uiThread = true)
    public void startAward(String params, UniJSCallback function) {
        callback = function;
        ParamsBean paramsBean = JSON.parseObject(params, ParamsBean.class);
        Intent intent = new Intent(mUniSDKInstance.getContext(), AwardOneActivity.class);
        // The single-draw screen receives the raw JSON string, unparsed, as "params"; the instance
        // context is cast to Activity so the result returns through this module.
        intent.putExtra("params", params);
        ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1101);
    }

    /**
     * 跳转界面带参数
     *
     * @param topType 显示数量
     * @param params  参数
     * @param function 回调方法  回调参数为item数组下标
     */
    @UniJSMethod(uiThread = true)
    public void startAwardMore(int topType, String params, UniJSCallback function) {
        callback = function;
        if (topType == 1) {//只抽一个
            Intent intent = new Intent(mUniSDKInstance.getContext(), AwardOneActivity.class);
            intent.putExtra("params", params);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1101);
        } else if (topType == 3 || topType == 5 || topType == 10) {
            // Lottery ids are resolved in order: for each id, the first list entry with a matching
            // id is copied. E.g. ids [7, 3, 7] against a list of ids [3, 7] give entries [7, 3,
            // 7], and ids with no match are dropped.
            ParamsBean paramsBean = JSON.parseObject(params, ParamsBean.class);
            List<LotteryBean> moreBeans = paramsBean.getList();
            List<LotteryBean> lotteryBeans = new ArrayList<>();
            for (int i = 0; i < paramsBean.getLotteryIds().size(); i++) {
                for (int j = 0; j < moreBeans.size(); j++) {
                    if (paramsBean.getLotteryIds().get(i) == moreBeans.get(j).getId()) {
                        lotteryBeans.add(moreBeans.get(j));
                        break;
                    }
                }
            }
            // The target class depends on topType, and all three screens receive the same extras.
            Intent intent = new Intent();
            if (topType == 3) {
                intent.setClass(mUniSDKInstance.getContext(), Award3Activity.class);
            } else if (topType == 5) {
                intent.setClass(mUniSDKInstance.getContext(), Award5Activity.class);
            } else if (topType == 10) {
                intent.setClass(mUniSDKInstance.getContext(), Award10Activity.class);
            }
            intent.putExtra("boxName", paramsBean.getBox_name());
            intent.putExtra("boxImage", paramsBean.getBox_image());
            intent.putExtra("boxPrice", paramsBean.getBox_price());
            // The matched list goes as a Serializable extra, so its items must be serializable.
            intent.putExtra("data", (Serializable) lotteryBeans);
            intent.putExtra("tryPlay", paramsBean.getLotteryMode());
            intent.putExtra("number", paramsBean.getNumber());
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1101);
        } else {
            // Any other topType answers -1 at once without opening a screen.
            function.invoke(-1);
        }
    }

    @UniJSMethod(uiThread = true)
    public void goodsDetailWithId(String data) {
        // goodsId is read as a string and then parsed as an int. Bad JSON or a missing key is only
        // printed, while a non-numeric id throws NumberFormatException, which this catch does not
        // handle.
        try {
            JSONObject json = new JSONObject(data);
            String goodsId = json.getString("goodsId");
            // Opens GoodsDetailActivity, not GoodsDetailPageActivity, with the id as an int extra;
            // nothing is reported back to JS.
            Intent intent = new Intent(mUniSDKInstance.getContext(), GoodsDetailActivity.class);
            intent.putExtra("id", Integer.valueOf(goodsId));
            mUniSDKInstance.getContext().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void showToastShort(String text) {
        Toast.makeText(mUniSDKInstance.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @JSMethod
    public void showToastLong(String text) {
        Toast.makeText(mUniSDKInstance.getContext(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request 1101 reach JS; other result codes leave the stored callback
        // unanswered.
        if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            //接收抽到的item数组下标
            // Back closes the draw screens with no Intent: nothing is reported, as on the
            // single-draw path.
            if (callback != null && data != null) {
                // A missing "flag" gives 0, which looks the same to JS as a drawn index of 0.
                callback.invoke(data.getIntExtra("flag", 0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
