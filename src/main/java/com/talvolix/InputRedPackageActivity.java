/*
 * Lets the user fill in a red packet's count, total amount, title and payment method, checks them
 * against limits from the RPConfigBean in the launching Intent, and asks the shared WsManager to
 * start a recharge. The reply comes back through the apply-recharge listener registered in
 * onCreate, which runs on the UI thread and closes the progress dialog. When a bean is returned,
 * that listener opens WActivity with the payment content and finishes this screen. The amount
 * field keeps a ¥ prefix and at most two decimals, while tvRPPrice mirrors it as a plain
 * two-decimal number that the send button reads. Without the config extra the screen shows a toast
 * and closes.
 */
package com.talvolix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolix.socket.RPConfigBean;
import com.talvolix.socket.WsManager;
import com.talvolix.utils.TitleBarUtil;
import com.talvolix.utils.loading.CustomProgressDialog;

import java.math.BigDecimal;

public class InputRedPackageActivity extends Activity {

    WsManager wsManager;

    EditText etRPNum, etRPTitle, etRPPrice;
    TextView tvRPPrice, btnRPSend;
    String payWay = "weixin";
    /**
     * Allowed packet count range; both default to 1 and are replaced from the config's sendCount.
     */
    private int minNum = 1, maxNum = 1;
    private CustomProgressDialog progressDialog;

    private BigDecimal minAmount = new BigDecimal(1);//最小红包金额 单位元


    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // as requestWindowFeature must come before content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        TitleBarUtil.transparencyBar(this);
        TitleBarUtil.setAndroidNativeLightStatusBar(this, true);
        setContentView(R.layout.activity_input_red_package_d);

        progressDialog = CustomProgressDialog.createDialog(this);
        wsManager = WsManager.getInstance();
        // WsManager is a shared instance, so this listener replaces any earlier one and is cleared
        // again in onDestroy.
        wsManager.setApplyRechargeListener((bean, message) -> {
            runOnUiThread(() -> {
                progressDialog.dismiss();

                if (bean != null) {
                    Intent intent = new Intent(InputRedPackageActivity.this, WActivity.class);
                    intent.putExtra("native", bean.getIsNativePayment());
                    intent.putExtra("payContent", bean.getPayUrl());
                    startActivity(intent);
                    InputRedPackageActivity.this.finish();
                }
                // A non-empty message is shown whether or not a bean came back, so an error text
                // can appear while the screen stays open.
                if (!message.isEmpty()) {
                    Toast.makeText(InputRedPackageActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        });
        tvWx = findViewById(R.id.tvWx);
        tvZfb = findViewById(R.id.tvZfb);
        Drawable wxDrawableLeft;
        Drawable wxDrawableRightUn;
        Drawable wxDrawableRightSe;
        Drawable alDrawableLeft;
        wxDrawableRightUn = this.getDrawable(R.drawable.ic_select_un_d);
        wxDrawableRightSe = this.getDrawable(R.drawable.ic_select_d);
        alDrawableLeft = this.getDrawable(R.drawable.ic_zfb);
        wxDrawableLeft = this.getDrawable(R.drawable.ic_wx);


        if (getIntent().hasExtra("config")) {
            RPConfigBean rpConfigBean = (RPConfigBean) getIntent().getSerializableExtra("config");
            try {
                minNum = Integer.parseInt(rpConfigBean.getSendCount().getMin());
                maxNum = Integer.parseInt(rpConfigBean.getSendCount().getMax());
                // sendMinAmount is divided by 100 to give yuan, mirroring the ×100 applied to the
                // price before sending; for example 150 becomes 150.00 / 100 = 1.50.
                minAmount = new BigDecimal(rpConfigBean.getSendMinAmount()).setScale(2).divide(new BigDecimal(100));
                //设置支付
                if (rpConfigBean.getPaymentMethod().contains("alipay") && rpConfigBean.getPaymentMethod().contains("weixin")) {
                    payWay = "alipay";
                    this.findViewById(R.id.llPay).setBackgroundResource(R.drawable.rp_w_r5_bg_d);
                    // The same selected and unselected markers serve both rows; only the left icon
                    // differs.
                    tvZfb.setCompoundDrawablesRelativeWithIntrinsicBounds(alDrawableLeft, null, wxDrawableRightSe, null);
                    tvWx.setCompoundDrawablesRelativeWithIntrinsicBounds(wxDrawableLeft, null, wxDrawableRightUn, null);
                } else {
                    if (rpConfigBean.getPaymentMethod().contains("alipay")) {
                        payWay = "alipay";
                        tvZfb.setCompoundDrawablesRelativeWithIntrinsicBounds(alDrawableLeft, null, wxDrawableRightSe, null);
                        tvZfb.setBackgroundResource(R.drawable.rp_w_r5_bg_d);
                        tvWx.setVisibility(View.GONE);
                    } else if (rpConfigBean.getPaymentMethod().contains("weixin")) {
                        payWay = "weixin";
                        tvWx.setCompoundDrawablesRelativeWithIntrinsicBounds(wxDrawableLeft, null, wxDrawableRightSe, null);
                        tvWx.setBackgroundResource(R.drawable.rp_w_r5_bg_d);
                        tvZfb.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ignored) {
            }

            // If parsing failed above, values assigned before the failure stay and the rest keep
            // their defaults; the listeners below are wired either way.
            findViewById(R.id.title_back).setOnClickListener(v -> InputRedPackageActivity.this.finish());
            // Tapping a row moves the selected marker to it and sets payWay; these handlers are
            // attached even to a row hidden above.
            tvWx.setOnClickListener(v -> {
                tvWx.setCompoundDrawablesRelativeWithIntrinsicBounds(wxDrawableLeft, null, wxDrawableRightSe, null);
                tvZfb.setCompoundDrawablesRelativeWithIntrinsicBounds(alDrawableLeft, null, wxDrawableRightUn, null);
                payWay = "weixin";
            });
            tvZfb.setOnClickListener(v -> {
                tvWx.setCompoundDrawablesRelativeWithIntrinsicBounds(wxDrawableLeft, null, wxDrawableRightUn, null);
                tvZfb.setCompoundDrawablesRelativeWithIntrinsicBounds(alDrawableLeft, null, wxDrawableRightSe, null);
                payWay = "alipay";
            });

            etRPNum = findViewById(R.id.etRPNum);
            etRPNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // A count of just 0 is cleared at once.
                    if (charSequence.toString().equals("0")) {
                        etRPNum.setText("");
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            etRPNum.setHint("填入红包个数(" + minNum + "~" + maxNum + ")");

            etRPPrice = findViewById(R.id.etRPPrice);
            etRPTitle = findViewById(R.id.etRPTitle);
            tvRPPrice = findViewById(R.id.tvRPPrice);
            btnRPSend = findViewById(R.id.btnRPSend);

            btnRPSend.setOnClickListener(v -> {

                if (etRPNum.getText().toString().length() == 0) {
                    Toast.makeText(this, "请填写红包个数", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both bounds are inclusive: with min 1 and max 100, counts 1 and 100 pass.
                if (Integer.parseInt(etRPNum.getText().toString()) > maxNum) {
                    Toast.makeText(this, "红包不能大于" + maxNum + "个", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Integer.parseInt(etRPNum.getText().toString()) < minNum) {
                    Toast.makeText(this, "红包不能小于" + minNum + "个", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The amount is read from tvRPPrice, the two-decimal mirror of the price field,
                // not from the ¥-prefixed field itself.
                BigDecimal currentPrice = new BigDecimal(tvRPPrice.getText().toString()).setScale(2);

                if (currentPrice.compareTo(new BigDecimal("0.00")) == 0) {
                    Toast.makeText(InputRedPackageActivity.this, "红包不能为0元", Toast.LENGTH_SHORT).show();
                    return;
                }
                // compareTo returning -1 means below the minimum; an amount equal to minAmount is
                // accepted.
                if (currentPrice.compareTo(minAmount) == -1) {
                    Toast.makeText(InputRedPackageActivity.this, "红包总金额不能小于" + minAmount + "元", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (new BigDecimal(tvRPPrice.getText().toString()).compareTo(BigDecimal.ZERO) != 0) {
                    progressDialog.show();
                    // The price is sent in hundredths of a yuan, so 12.34 becomes 1234; intValue
                    // drops anything past the integer part.
                    int price = new BigDecimal(tvRPPrice.getText().toString()).multiply(new BigDecimal(100)).intValue();
                    int num = Integer.parseInt(etRPNum.getText().toString());
                    String title;
                    if (etRPTitle.getText().toString().trim().length() == 0) {
                        title = "恭喜发财，大吉大利";
                    } else {
                        title = etRPTitle.getText().toString().trim();
                    }
                    // The result arrives later through the listener set in onCreate, which
                    // dismisses the progress dialog.
                    wsManager.applyRecharge(price, num, title, payWay);
                }
            });
            etRPPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    String temp = charSequence.toString();
                    // A leading dot, with or without ¥, becomes ¥0. with the cursor placed after
                    // the dot, at index 3.
                    if (temp.startsWith("¥.") || temp.startsWith(".")) {
                        etRPPrice.setText("¥0.");
                        etRPPrice.setSelection(3);
                    } else {
                        // Text without the ¥ prefix, such as the first digit typed into an empty
                        // field, gets the prefix added and stray ¥ signs removed; 5 becomes ¥5
                        // with the cursor at 2.
                        if (temp.length() > 0 && !temp.startsWith("¥")) {
                            etRPPrice.setText("¥" + temp.replaceAll("¥", ""));
                            etRPPrice.setSelection(2);
                        } else {
                            // Deleting the last digit leaves only ¥, which is cleared to an empty
                            // field.
                            if (temp.equals("¥")) {
                                etRPPrice.setText("");
                            } else {
                                // A third fraction digit is dropped by cutting the last character,
                                // so ¥1.234 becomes ¥1.23. Each setText here re-enters this
                                // watcher with the new text.
                                if (temp.contains(".") && !temp.endsWith(".")) {
                                    String[] split = temp.split("\\.");
                                    if (split[1].length() > 2) {
                                        etRPPrice.setText(temp.substring(0, temp.length() - 1));
                                    }
                                }
                            }
                        }
                    }
                    if (charSequence.toString().contains(".")) {
                        // Counts the digits after the dot and cuts to two. For ¥1.2345, indexOf is
                        // 2 and fractionDigits is 7 - 1 - 2 = 4, so the text becomes ¥1.23 with
                        // the cursor at the end.
                        int fractionDigits = charSequence.length() - 1 - charSequence.toString().indexOf(".");
                        if (fractionDigits > 2) {
                            charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
                            etRPPrice.setText(charSequence);
                            etRPPrice.setSelection(charSequence.length());
                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty field shows 0.00. Otherwise the ¥ is stripped and the value is
                    // shown with two decimals, so ¥1.5 gives 1.50 and ¥0. gives 0.00.
                    if (editable.toString().length() == 0 || etRPPrice.getText().toString().length() == 0) {
                        tvRPPrice.setText("0.00");
                    } else {
                        BigDecimal price = new BigDecimal(etRPPrice.getText().toString().replace("¥", ""));
                        price = price.setScale(2);
                        tvRPPrice.setText(price.toPlainString());
                    }
                }
            });
        } else {
            // Without the config none of the views above are wired, so the screen closes at once.
            Toast.makeText(this, "红包配置获取失败", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The shared WsManager must not keep this screen: a late reply then finds no listener.
        wsManager.setApplyRechargeListener(null);
        super.onDestroy();
    }

    /**
     * The payment rows whose right-hand marker shows the selected payWay; tvWx sets weixin and
     * tvZfb sets alipay.
     */
    TextView tvWx, tvZfb;
}
