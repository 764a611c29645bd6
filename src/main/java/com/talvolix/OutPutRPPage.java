/*
 * Shows a received red-packet record as a native view inside a uni-app page. initComponentHostView
 * inflates the layout and binds its views through initUI. The script side later calls setDataInfo
 * with a JSON string to fill them. The back and withdraw buttons only fire events back to the
 * script; the withdraw event carries the record id that setDataInfo last stored, so setDataInfo
 * has to run before a withdraw tap carries a real id.
 */
package com.talvolix;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class OutPutRPPage extends UniComponent<View> {
    private static final String TAG = "OutPutRPPage";
    private Context context;

    public OutPutRPPage(UniSDKInstance instance, AbsVContainer parent, int ref, AbsComponentData basicComponentData) {
        super(instance, parent, ref, basicComponentData);
    }

    public OutPutRPPage(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        Log.d(TAG, "initComponentHostView");
        this.context = context;
        // The layout is inflated with a null root, so no parent layout params apply; the returned
        // view becomes the host view the component framework attaches.
        View view = LayoutInflater.from(context).inflate(R.layout.page_output_red_package_d,null);
        initUI(view);
        return view;
    }

    /**
     * Has to run before setDataInfo, which writes into the text views and button looked up here.
     */
    public void initUI( View view) {
        view.findViewById(R.id.title_back).setOnClickListener(v->{
            fireEvent("outRPFinish");
        });
        tvRPTitle = view.findViewById(R.id.tvRPTitle);
        tvRPRemark = view.findViewById(R.id.tvRPRemark);
        tvRPPrice = view.findViewById(R.id.tvRPPrice);
        btnRPWithdraw = view.findViewById(R.id.btnRPWithdraw);
        btnRPWithdraw.setOnClickListener(v->{
            Map<String,Object> params = new HashMap<>();
            // rpRecordId stays null until setDataInfo has parsed a record, so an earlier tap sends
            // a null record_id.
            params.put("record_id",rpRecordId);
            fireEvent("authWeChatAndWithdraw",params);
        });
        tvInfo = view.findViewById(R.id.tvInfo);
    }
    Button btnRPWithdraw;
    TextView tvRPTitle,tvRPRemark,tvRPPrice;
    TextView tvInfo;
    private String rpRecordId;
    /**
     * Reads the keys id, senderNike, remark, amount and rpStatus from the parsed object.
     */
    @UniJSMethod
    public void setDataInfo(String jsonStr){//接收JSON字符串
        // 解析数据
        Log.e("setDataInfo>>>>>>",jsonStr);
        JSONObject obj = JSON.parseObject(jsonStr);
        rpRecordId = obj.getString("id");
        tvRPTitle.setText(obj.getString("senderNike")+"发出的红包");
        tvRPRemark.setText(obj.getString("remark"));
        // The amount is taken in hundredths: "1234" becomes 12.34 and shows as "12.34", and "5"
        // shows as "0.05"; toPlainString keeps it out of exponent form.
        tvRPPrice.setText(new BigDecimal(obj.getString("amount")).divide(new BigDecimal(100)).setScale(2).toPlainString());
        // Only these three status codes change the view; any other value leaves the button and
        // info text as they already were.
        switch (obj.getString("rpStatus")){
            case "2": //未提现
                btnRPWithdraw.setEnabled(true);
                break;
            case "3": //已提现
                tvInfo.setText("已提现到微信");
                btnRPWithdraw.setText("已提现");
                btnRPWithdraw.setEnabled(false);
                break;
            case "4": //打款中
                tvInfo.setText("已提现,打款中");
                btnRPWithdraw.setText("已提现");
                btnRPWithdraw.setEnabled(false);
                break;
        }
    }
}
