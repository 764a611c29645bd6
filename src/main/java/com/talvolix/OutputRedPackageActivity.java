/*
 * Shows one received red packet and runs its withdrawal over the shared WsManager socket. A
 * withdraw tap shows the progress dialog and asks the socket whether the account is authorized.
 * hasAuth then either sends the money for the same record id, or closes the dialog and offers
 * authorization; sendMoneySuccess reports the outcome. The launching Intent supplies the data: the
 * RPMsgBean extra gives id and amount, and string extras give sender, remark and status. If the
 * user agrees to authorize, the screen returns RESULT_OK with the record id so the caller can
 * continue.
 */
package com.talvolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolix.socket.RPMsgBean;
import com.talvolix.socket.WsManager;
import com.talvolix.socket.WsWithDrawListener;
import com.talvolix.utils.loading.CustomProgressDialog;

import java.math.BigDecimal;

public class OutputRedPackageActivity extends Activity {

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag and no-title feature are set before setContentView, because a window
        // feature has to be requested before content is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output_red_package_d);
        // One dialog is shared by the button and the callbacks; every error or result path
        // dismisses it.
        progressDialog = CustomProgressDialog.createDialog(this);
        // The bean has to be present, since onCreate reads its amount and the callbacks read its
        // id.
        rpBean = (RPMsgBean) getIntent().getSerializableExtra("rpBean");
        wsManager = WsManager.getInstance();

        // WsManager is a shared instance, so this replaces any listener set earlier; onDestroy
        // removes it. Each callback goes through runOnUiThread before it touches dialogs or toasts.
        wsManager.setWithDrawListener(new WsWithDrawListener() {
            @Override
            public void hasAuth(boolean b) {
                runOnUiThread(() -> {
                    // In the authorized case the dialog stays up; the sendMoney reply, arriving
                    // through sendMoneySuccess, is what closes it.
                    if(b){ //已授权 直接提现
                        wsManager.sendMoney(rpBean.getId());
                    }else{ //需要授权
                        progressDialog.dismiss();
                        Toast.makeText(OutputRedPackageActivity.this,"微信未授权",Toast.LENGTH_SHORT).show();
                        showDoWx();
                    }
                });
            }

            @Override
            public void errAuth(String msg) {
                runOnUiThread(()->{
                    progressDialog.dismiss();
                    Toast.makeText(OutputRedPackageActivity.this,msg,Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void sendMoneySuccess(Boolean status,String msg) {
                runOnUiThread(()->{
                    progressDialog.dismiss();
                    if(status){ //提现成功
                        Toast.makeText(OutputRedPackageActivity.this,"已提现到微信",Toast.LENGTH_LONG).show();
                        showWithDrawSuccess();
                    }else{
                        Toast.makeText(OutputRedPackageActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // 初始化页面
        String sendName = getIntent().getStringExtra("senderNike");
        String rpRemark = getIntent().getStringExtra("remark");
        String rpStatus = getIntent().getStringExtra("rpStatus");

        findViewById(R.id.title_back).setOnClickListener(v->{
            finish();
        });
        TextView tvRPTitle = findViewById(R.id.tvRPTitle);
        tvRPTitle.setText(sendName+"发出的红包");

        TextView tvRPRemark = findViewById(R.id.tvRPRemark);
        tvRPRemark.setText(rpRemark);
        TextView tvRPPrice = findViewById(R.id.tvRPPrice);
        // The amount is in hundredths: 1234 shows as "12.34".
        tvRPPrice.setText(new BigDecimal(rpBean.getAmount()).divide(new BigDecimal(100)).setScale(2).toPlainString());

        //提现按钮
        Button btnRPWithdraw = findViewById(R.id.btnRPWithdraw);
        btnRPWithdraw.setOnClickListener(v->{
            progressDialog.show();
            // 判断是否微信授权 -> 确认提现
            wsManager.isAuthWechat(rpBean.getId());
        });
        //文本信息
        TextView tvInfo = findViewById(R.id.tvInfo);
        // Same three status codes as the embedded page version; any other value leaves the button
        // enabled with its layout text.
        switch (rpStatus){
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

    @Override
    protected void onDestroy() {
        // The shared WsManager must not keep this screen: a late reply then finds no listener.
        wsManager.setWithDrawListener(null);
        super.onDestroy();
    }

    /**
     * Set in onCreate and read later by the listener callbacks, the click handler and onDestroy.
     */
    WsManager wsManager;
    RPMsgBean rpBean;

    /**
     * The dialog can't be cancelled, so the user has to choose. Giving up finishes with no result
     * set. Confirming returns the record id under red_packet_log_id.
     */
    private void showDoWx() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("授权微信后自动提现到微信");
        builder.setNegativeButton("放弃",(dialog,which)->{
            finish();
        });
        builder.setPositiveButton("确定", (dialog, which) -> {
            Intent data = new Intent();
            data.putExtra("red_packet_log_id",rpBean.getId());
            // The result is set before finish so the caller receives it.
            setResult(RESULT_OK,data);
            finish();
            dialog.dismiss();

        });
        builder.setCancelable(false);
        builder.create().show();
    }
    private void showWithDrawSuccess() {
        // Recomputes the same figure shown in tvRPPrice, for example 1234 to 12.34.
        BigDecimal bigDecimal = new BigDecimal(rpBean.getAmount());
        bigDecimal = bigDecimal.divide(new BigDecimal(100)).setScale(2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提现成功");
        builder.setMessage("您提现的红包"+bigDecimal.toPlainString()+"元己打入你的微信零钱 请注意查收。");
        builder.setPositiveButton("确定", (dialog, which) -> {
            finish();
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
