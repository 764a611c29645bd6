/*
 * Drives a red-packet dialog that shows the amount as an upper bound. showDialog takes a ready
 * RpBean and keeps the dialog open, and showTimeDialog adds a countdown to a server start time.
 * Tapping open disables the button, calls the caller's listener and spins the button. setRPResult
 * waits out the spin, reopens the dialog and switches on the status. rpBean is kept until the next
 * showDialog, so results arriving after a close reopen the dialog.
 */
package com.talvolix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvolix.R;
import com.talvolix.models.RpBean;
import com.talvolix.socket.RPMsgBean;
import com.talvolix.utils.ChatUtils;
import com.talvolix.utils.Rotate3dAnimation;
import com.talvolix.utils.loading.CustomProgressDialog;

import java.math.BigDecimal;

public class RPUniDialog {
    //红包Bean
    private RpBean rpBean;
    //对话框构建
    private AlertDialog dialog;
    //加载对话框
    private CustomProgressDialog progressDialog;
    //倒计时进度
    private CircularProgressView progressDuration;
    private TextView tvDuration, tvDurationName;

    private TextView tvTotal, tvSlowTxt;
    private TextView tvRPTxt;
    private Button btnOpen;

    private String senderNike;
    private View.OnClickListener clickListener;


    //时间偏移量
    private long timeDiff = 0;
    //开始时间
    private String startTime = "";

    /**
     * startTime is a start in epoch seconds as a decimal string, and timeDiff is how many seconds
     * the device clock runs ahead of the server. The dismiss listener clears both, so only this
     * entry point gets a countdown.
     */
    public void showTimeDialog(Activity context, RpBean bean, String nick, String face, String startTime, long timeDiff, View.OnClickListener clickListener) {
        this.startTime = startTime;
        this.timeDiff = timeDiff;
        showDialog(context, bean, nick, face, clickListener);
    }


    /**
     * 构建红包预备界面
     */
    public void showDialog(Activity context, RpBean bean, String nick, String face, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // The bean is used as given, not parsed, and stays set through closes. Only the next
        // showDialog replaces it.
        this.rpBean = bean;
        this.senderNike = nick;

        if (null == progressDialog) {
            progressDialog = CustomProgressDialog.createDialog(context);
        }

        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_rp_d, null);

        ImageView ivClose = contentView.findViewById(R.id.ivClose);
        BigDecimal redMoney = new BigDecimal(rpBean.getAmount());
        redMoney = redMoney.divide(new BigDecimal(100));
        String useMoney = redMoney.setScale(2).stripTrailingZeros().toPlainString();
        tvTotal = contentView.findViewById(R.id.tvTotal);
        // Amount is in hundredths and shown as an upper bound, so 1250 gives 可领0-12.5元.
        // setScale(2) has no rounding mode and throws ArithmeticException if the quotient needs
        // more than two decimals.
        tvTotal.setText("可领0-" + useMoney + "元");
        btnOpen = contentView.findViewById(R.id.btnOpen);
        progressDuration = contentView.findViewById(R.id.progressDuration);
        tvSlowTxt = contentView.findViewById(R.id.tvSlowTxt);

        ImageView ivIcon = contentView.findViewById(R.id.ivRPSender);
        TextView tvNick = contentView.findViewById(R.id.tvRPSender);
        tvRPTxt = contentView.findViewById(R.id.tvRPTxt);
        tvDuration = contentView.findViewById(R.id.tvDuration);
        tvDurationName = contentView.findViewById(R.id.tvDurationName);

        Glide.with(context).load(face).into(ivIcon);
        tvNick.setText(senderNike + "发出的红包");
        tvRPTxt.setText(rpBean.getRemarks());

        ivClose.setOnClickListener(v -> dialog.dismiss());

        // Remaining seconds are the start minus server time, where server time is device seconds
        // minus timeDiff. An empty startTime keeps the layout's default visibility.
        if (!startTime.isEmpty()) {
            //设置时间与进度
            long startSec = Long.parseLong(startTime);
            //距开始的剩余秒数
            int time = (int) (startSec - (System.currentTimeMillis() / 1000 - timeDiff));
            // Progress is the elapsed share of forecastDuration in whole percent, so 30 with 7
            // left gives 76. A forecastDuration of 0 throws ArithmeticException.
            if (time > 0) {
                progressDuration.setVisibility(View.VISIBLE);
                btnOpen.setVisibility(View.GONE);
                tvDuration.setVisibility(View.VISIBLE);
                tvDurationName.setVisibility(View.VISIBLE);
                // 预计领取倒计时
                int forecastDuration = Integer.parseInt(rpBean.getForecastDuration());
                //进度
                int progress = (forecastDuration - time) * 100 / forecastDuration;

                progressDuration.setProgress(progress, time * 1000);

                // When the countdown callback runs, it restores the state of the else branch
                // below.
                ChatUtils.startCountDown(true, time, tvDuration, rpBean.getId(), result -> {
                    btnOpen.setVisibility(View.VISIBLE);
                    tvDuration.setVisibility(View.GONE);
                    tvDurationName.setVisibility(View.GONE);
                    progressDuration.setVisibility(View.GONE);
                });
            } else {
                btnOpen.setVisibility(View.VISIBLE);
                tvDuration.setVisibility(View.GONE);
                tvDurationName.setVisibility(View.GONE);
                progressDuration.setVisibility(View.GONE);
            }

        }

        // The caller's listener runs before applyRotation sets animating, so a result it delivers
        // synchronously is applied at once.
        btnOpen.setOnClickListener(v -> {
            // The button is disabled so that a second tap cannot send another request while the
            // first is pending; a result with status "0" enables it again.
            btnOpen.setEnabled(false);
            btnOpen.setBackgroundResource(R.drawable.chat_ic_coin_d);
            this.clickListener.onClick(btnOpen);
            applyRotation(0, 720);
        });

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setContentView(contentView);

        // Closing clears the spin, hides the loading dialog and drops the start time and offset.
        // It keeps rpBean, so setRPResult can still reopen the dialog.
        dialog.setOnDismissListener(dialog -> {
            btnOpen.clearAnimation();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            startTime = "";
            timeDiff = 0;
        });


    }

    private boolean animating = false;

    /**
     * Spins the button end - start degrees around its centre for 1500 ms with acceleration.
     * setFillAfter holds the last frame until DisplayNextView clears it.
     */
    private void applyRotation(float start, float end) {
        animating = true;
        // Find the center of the container
        final float centerX = btnOpen.getWidth() / 2.0f;
        final float centerY = btnOpen.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener restores the button when the rotation ends
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 0.0f, true);
        rotation.setDuration(1500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());
        btnOpen.startAnimation(rotation);
    }

    /**
     * Restores the button after the spin and resets animating, which lets queued setRPResult
     * retries through.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This is posted so that the background swap and clearAnimation run after the end
            // callback. Clearing animating releases waiting setRPResult calls.
            btnOpen.post(() -> {
                btnOpen.setBackgroundResource(R.drawable.ic_rp_qiang_d);
                btnOpen.clearAnimation();
                animating = false;
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * dialog is null until the first showDialog, hence the check.
     */
    public void hideRpDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //对话框显示的结果
    public void setRPResult(Activity context, RPMsgBean bean) {
        // Results are dropped only before any packet has been shown, because rpBean is never
        // cleared afterwards.
        if (null == bean || null == rpBean) {
            return;
        }

        //当前动画执行中需要等待结束后执行
        if (animating) {
            // This retries every 200 ms until onAnimationEnd clears animating, so a result
            // arriving during the 1500 ms spin is applied afterwards.
            btnOpen.postDelayed(() -> {
                setRPResult(context, bean);
            }, 200);
            return;
        }

        // A closed dialog is shown again before the status is applied, so statuses 2 to 4 show it
        // and then close it again.
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }

        //status  0预抢：未到领取时间   1预抢：已结领时间   2正常抢：已抢完   3正常抢：已过期   4正常抢：领取成功
        switch (bean.getStatus()) {
            // Status 0 re-enables the tapped button and hides any countdown.
            case "0":
                btnOpen.setEnabled(true);
                btnOpen.setVisibility(View.VISIBLE);
                tvDuration.setVisibility(View.GONE);
                tvDurationName.setVisibility(View.GONE);
                progressDuration.setVisibility(View.GONE);
                break;
            // Status 1 replaces the remark and button with the slow text, and the dialog stays
            // open.
            case "1":
                tvRPTxt.setVisibility(View.GONE);
                btnOpen.setVisibility(View.GONE);
                tvSlowTxt.setVisibility(View.VISIBLE);
                break;
            // Statuses 2 to 4 only close the dialog, and any other status leaves it as it is.
            case "2":
            case "3":
            case "4":
                //结束界面设置
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

}
