/*
 * Drives a red-packet dialog for one packet at a time. showDialog, or showTimeDialog which first
 * stores a server start time and clock offset, parses the packet JSON, inflates the layout and
 * shows either a countdown with a progress ring or the open button. Tapping open disables the
 * button, hands the tap to the caller's listener and spins the button. The caller then passes the
 * server answer to setRPResult, which waits out the spin, reopens the dialog if needed and
 * switches on the status. The resetParam field decides whether closing the dialog forgets the
 * packet, after which results are ignored.
 */
package com.talvolix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.talvolix.OutputRedPackageActivity;
import com.talvolix.R;
import com.talvolix.models.RpBean;
import com.talvolix.socket.RPMsgBean;
import com.talvolix.utils.ChatUtils;
import com.talvolix.utils.Rotate3dAnimation;
import com.talvolix.utils.loading.CustomProgressDialog;

import java.math.BigDecimal;

/**
 * 抢单红包的一些处理
 */
public class RPDialog {

    //红包Bean
    private RpBean rpBean;
    //对话框构建
    private AlertDialog dialog;
    //加载对话框
    private CustomProgressDialog progressDialog;
    //倒计时进度
    private CircularProgressView progressDuration;
    private TextView tvDuration, tvDurationName;
    //是否需要重置参数
    private boolean resetParam = false;

    private TextView tvTotal, tvSlowTxt;
    private TextView tvRPTxt;
    private Button btnOpen;

    /**
     * Sender name kept for the result screen that setRPResult opens for statuses 2 to 4.
     */
    private String senderNike;
    private View.OnClickListener clickListener;


    //时间偏移量
    private long timeDiff = 0;
    //开始时间
    private String startTime = "";

    /**
     * startTime is a start in epoch seconds as a decimal string, and timeDiff is how many seconds
     * the device clock runs ahead of the server. The dismiss listener clears both, so a plain
     * showDialog call made afterwards shows no countdown.
     */
    public void showTimeDialog(boolean resetParam, Activity context, String rpStr, String nick,
                               String face, String startTime, long timeDiff, View.OnClickListener clickListener) {
        this.startTime = startTime;
        this.timeDiff = timeDiff;
        showDialog(resetParam, context, rpStr, nick, face, clickListener);
    }

    /**
     * 构建红包预备界面
     */
    public void showDialog(boolean resetParam, Activity context, String rpStr,
                           String nick, String face, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // rpStr must be JSON for an RpBean, because the amount, remarks, id and forecastDuration
        // read below all come from it.
        rpBean = JSON.parseObject(rpStr, RpBean.class);


        // With resetParam true the dialog stays shown and closing it forgets the packet. With
        // false the views are built, then dismissed at once, and rpBean is kept so a later
        // setRPResult can show the dialog.
        this.resetParam = resetParam;
        this.senderNike = nick;

        if (null == progressDialog) {
            progressDialog = CustomProgressDialog.createDialog(context);
        }

        // A fresh dialog and view set are made on each call, so the view fields always point at
        // the latest dialog.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View contentView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_rp_d, null);

        ImageView ivClose = contentView.findViewById(R.id.ivClose);
        // Amount is in hundredths: 1250 gives 12.50, stripped to 12.5, and 1000 gives 10.00,
        // stripped to 1E+1 and printed by toPlainString as 10. setScale(2) has no rounding mode,
        // so a quotient needing more than two decimals throws ArithmeticException.
        BigDecimal redMoney = new BigDecimal(rpBean.getAmount());
        redMoney = redMoney.divide(new BigDecimal(100));
        String useMoney = redMoney.setScale(2).stripTrailingZeros().toPlainString();
        tvTotal = contentView.findViewById(R.id.tvTotal);
        tvTotal.setText(useMoney);
        btnOpen = contentView.findViewById(R.id.btnOpen);
        progressDuration = contentView.findViewById(R.id.progressDuration);
        tvSlowTxt = contentView.findViewById(R.id.tvSlowTxt);

        ImageView ivIcon = contentView.findViewById(R.id.ivRPSender);
        TextView tvNick = contentView.findViewById(R.id.tvRPSender);
        tvRPTxt = contentView.findViewById(R.id.tvRPTxt);
        tvDuration = contentView.findViewById(R.id.tvDuration);
        tvDurationName = contentView.findViewById(R.id.tvDurationName);

        Glide.with(context).load(face).into(ivIcon);
        tvNick.setText(this.senderNike + "发出的红包");
        tvRPTxt.setText(rpBean.getRemarks());

        ivClose.setOnClickListener(v -> dialog.dismiss());

        // An empty startTime skips the countdown and keeps the layout's own visibility. Remaining
        // seconds are the start minus server time: with start 1000, device time 995 s and timeDiff
        // 2, time is 1000 - 993 = 7.
        if (!startTime.isEmpty()) {
            //设置时间与进度
            long startSec = Long.parseLong(startTime);
            //距开始的剩余秒数
            int time = (int) (startSec - (System.currentTimeMillis() / 1000 - timeDiff));

            // Progress is the elapsed share of forecastDuration in whole percent, so 30 and 7 left
            // give 23 * 100 / 30 = 76. A forecastDuration of 0 throws ArithmeticException, and a
            // time above forecastDuration gives a negative value.
            if (time > 0) {
                progressDuration.setVisibility(View.VISIBLE);
                btnOpen.setVisibility(View.GONE);
                tvDuration.setVisibility(View.VISIBLE);
                tvDurationName.setVisibility(View.VISIBLE);
                // 预计领取倒计时
                int forecastDuration = Integer.parseInt(rpBean.getForecastDuration());
                //进度
                int progress = (forecastDuration - time) * 100 / forecastDuration;

                // The remaining seconds are passed as milliseconds.
                progressDuration.setProgress(progress, time * 1000);

                // The callback brings the layout to the same state as the else branch: button
                // shown and countdown views hidden.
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

        // The listener fires before applyRotation sets animating. A result delivered inside
        // onClick is therefore applied at once, while a later one waits for the spin.
        btnOpen.setOnClickListener(v -> {
            // The button is disabled so that a second tap cannot send another request while the
            // first is pending; a result with status "0" enables it again.
            btnOpen.setEnabled(false);
            btnOpen.setBackgroundResource(R.drawable.chat_ic_coin_d);
            // Clearing resetParam keeps rpBean if the dialog is closed before the answer arrives.
            this.resetParam = false;
            this.clickListener.onClick(btnOpen);
            applyRotation(0, 720);
        });

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);
        dialog.setContentView(contentView);

        // Closing always hides the loading dialog and clears the start time and offset. rpBean is
        // dropped only when resetParam is true at that moment, and from then on setRPResult
        // ignores results.
        dialog.setOnDismissListener(dialog -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (this.resetParam) {
                rpBean = null;
            }
            this.startTime = "";
            this.timeDiff = 0;
        });

        // Dismissing here runs the listener above with resetParam false, so rpBean survives for
        // setRPResult.
        if (!resetParam) dialog.dismiss();
    }

    private boolean animating = false;

    /**
     * Spins the open button end - start degrees about its centre for 1500 ms, speeding up as it
     * goes, so 720 is two turns. animating stays true until DisplayNextView resets it.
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
        // FillAfter holds the last frame until clearAnimation runs in DisplayNextView.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());
        btnOpen.startAnimation(rotation);
    }

    /**
     * Ends the spin by swapping in the finished background and resetting animating.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // This is posted so that the background swap and clearAnimation run after the end
            // callback. Clearing animating here releases any waiting setRPResult calls.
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
     * The check is needed because dialog exists only after the first showDialog. The dismiss also
     * runs the listener, so the resetParam rule applies.
     */
    public void hideRpDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //对话框显示的结果
    public void setRPResult(Activity context, RPMsgBean bean) {
        // A null rpBean means no packet was shown or the last one was forgotten on close, so the
        // result is dropped.
        if (null == bean || null == rpBean) {
            return;
        }

        //当前动画执行中需要等待结束后执行
        if (animating) {
            // This retries every 200 ms until onAnimationEnd clears animating. With the 1500 ms
            // rotation that is about eight retries, and the result is applied after the spin
            // rather than dropped.
            btnOpen.postDelayed(() -> {
                setRPResult(context, bean);
            }, 200);
            return;
        }

        // Reopens a dialog that was built hidden or closed before the answer came.
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }

        //status  0可领取（预抢未到时间时同样）   1手慢了：已抢完、已过期或已结领时间   2/3/4 已领到，详情页按提现状态读：2未提现 3已提现 4打款中
        switch (bean.getStatus()) {
            // Status 0 makes the button tappable again and clears any countdown. resetParam false
            // keeps the packet across a close.
            case "0":
                this.resetParam = false;
                btnOpen.setEnabled(true);
                btnOpen.setVisibility(View.VISIBLE);
                tvDuration.setVisibility(View.GONE);
                tvDurationName.setVisibility(View.GONE);
                progressDuration.setVisibility(View.GONE);
                break;
            // Status 1 swaps the remark and button for the slow text, and closing now forgets the
            // packet.
            case "1":
                this.resetParam = true;
                tvRPTxt.setVisibility(View.GONE);
                btnOpen.setVisibility(View.GONE);
                tvSlowTxt.setVisibility(View.VISIBLE);
                break;
            // Statuses 2 to 4 set resetParam true before closing, then open the detail screen with
            // the status, the result bean, the sender name and the remark. A status outside 0 to 4
            // changes nothing.
            case "2":
            case "3":
            case "4":
                //结束界面设置
                this.resetParam = true;
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Intent intent = new Intent(context, OutputRedPackageActivity.class);
                intent.putExtra("rpStatus", bean.getStatus());
                intent.putExtra("rpBean", bean);
                intent.putExtra("senderNike", senderNike);
                intent.putExtra("remark", rpBean.getRemarks());
                // The calling activity receives this request code in onActivityResult.
                context.startActivityForResult(intent, 0x111);
                break;
        }
    }
}
