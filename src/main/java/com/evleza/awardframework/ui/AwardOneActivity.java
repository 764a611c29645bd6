/*
 * Runs the first lottery screen: a horizontal strip of prizes scrolls, stops on the winning prize,
 * then opens AwardTwoActivity. onCreate parses a JSON ParamsBean from the "params" extra and fills
 * the strip with the non-winning prizes. It then either auto-starts after 600 ms or waits for the
 * start button. startLottery starts the scroll, an eight-second countdown and the accelerating
 * sound thread. Stopping writes the winner 16 places past the first visible item, scrolls to it
 * and switches to the slowing sound thread. The volatile runStep (1, 2, 3) is what the sound
 * threads loop on, and the scroll-idle listener sets it to 3 before opening the next screen.
 */
package com.evleza.awardframework.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.LotteryBean;
import com.evleza.awardframework.bean.ParamsBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：第一次抽奖界面
 */

public class AwardOneActivity extends Activity implements View.OnClickListener {
    private RecyclerView lotteryRv;
    private TextView tvTime;
    private ImageView ivStart;
    private View lineTop;
    private View lineBottom;
    private View triangleTop;
    private View triangleBottom;
    /**
     * Created in onCreate, cancelled on a manual stop and in onDestroy, where it is also nulled.
     */
    CountDownTimer downTimer;

    int mScreenWidth = 0;
    private LotteryAdapter lotteryAdapter;
    private CenterLayoutManager layoutManager;
    /**
     * Given to LotteryAdapter; numLocation later writes the winner through the adapter's own datas
     * field.
     */
    private ArrayList<LotteryBean> datas;

    /**
     * Appends every item of list once per call; onCreate calls it repeatedly to tile the
     * non-winning prizes.
     */
    private void makeData(List<LotteryBean> list){
        datas.addAll(list);
    }

    private boolean playSpeedQuickSwitch = true;
    private boolean playSpeedLowSwitch = true;
    /**
     * The winning prize: the entry in the params list whose id equals the first lottery id; stays
     * null if no entry matches.
     */
    LotteryBean lotteryBean = null;
    /**
     * Message 0 is the delayed auto-start posted by onCreate and removed in onDestroy; returning
     * false lets the Handler's own handleMessage run afterwards, which does nothing by default.
     */
    Handler handler = new Handler(message -> {
        if (message.what == 0) {
            startLottery();
        }
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag and the no-title request come before setContentView, since a
        // window feature must be requested before content is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_one);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Sounds are loaded before any start path can run, because both sound threads read
        // soundPool and soundIdMap.
        loadInit();

        lotteryRv = findViewById(R.id.lotteryRv);
        tvTime = findViewById(R.id.tv_time);
        ivStart = findViewById(R.id.iv_start);
        ivStopAnimator1 = findViewById(R.id.iv_stop_animator1);
        ivStopAnimator2 = findViewById(R.id.iv_stop_animator2);
        lineTop = findViewById(R.id.view_line_top);
        lineBottom = findViewById(R.id.view_line_bottom);
        triangleTop = findViewById(R.id.view_triangle_top);
        triangleBottom = findViewById(R.id.view_triangle_bottom);
        boxNameTv = findViewById(R.id.tv_box_name);
        boxIv = findViewById(R.id.iv_box);

        datas = new ArrayList<>();

        Intent intent = getIntent();
        int tryPlay = 1;
        int number = 1;
        String boxName ;
        String boxImage ;
        String boxPrice ;
        int luckyNum;
        int luckyIndex;
        ParamsBean paramsBean;
        // Everything below depends on this extra: its first lottery id picks the winner and its
        // lottery mode picks a manual or automatic start.
        String params = intent.getStringExtra("params");
            paramsBean = JSON.parseObject(params, ParamsBean.class);
            luckyNum = paramsBean.getLotteryIds().get(0);
            tryPlay = paramsBean.getLotteryMode();
            number = paramsBean.getNumber();//选择的抽奖次数
            // Modes 2 and 4 wait for the button; any other mode value starts automatically.
            luckyIndex = (tryPlay == 2 || tryPlay == 4) ? 0 : 1;//0：点击开始按钮后抽奖 1：自动开始抽奖
            boxName = paramsBean.getBox_name();
            boxImage = paramsBean.getBox_image();
            boxPrice = paramsBean.getBox_price();

        // Glide loads the box image into boxIv; the name text is replaced only when boxName is
        // non-empty, so the layout's own text stays otherwise.
        Glide.with(getApplicationContext()).load(boxImage).into(boxIv);
        if (!TextUtils.isEmpty(boxName)) {
            boxNameTv.setText(boxName);
        }

        List<LotteryBean> list = paramsBean.getList();
        List<LotteryBean> luckyList = new ArrayList<>();
        // Every entry whose id differs from luckyNum goes into luckyList, and a match becomes
        // lotteryBean, so the winner is absent from the tiled strip until numLocation places it;
        // with several matches the last one is kept.
        for (int i = 0; i < (list.isEmpty() ? 0 : list.size()); i++) {
            if(list.get(i).getId() != luckyNum){
                luckyList.add(list.get(i));
            }else {
                lotteryBean = list.get(i);
            }
        }
        // Tiles the non-winning prizes until there are at least 100 entries; for example 7 prizes
        // take 15 passes and give 105 entries, leaving a long run for the scroll.
        while (datas.size() < 100) {
            makeData(luckyList);
        }
        lotteryAdapter = new LotteryAdapter(datas);
        layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        lotteryRv.setLayoutManager(layoutManager);

        lotteryRv.setClickable(false);
        // Returning true consumes every touch, so the user cannot drag the strip and only code
        // moves it.
        lotteryRv.setOnTouchListener((v, event) -> true);
        lotteryRv.setAdapter(lotteryAdapter);

        // The anonymous listener can capture only effectively final locals; tryPlay and number are
        // reassigned above, and lotteryBean is a field whose current value is copied here.
        LotteryBean finalLotteryBean = lotteryBean;
        int finalTryPlay = tryPlay;
        int finalNumber = number;
        lotteryRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll that settles to idle ends the run: isDestroyed keeps a late callback
                // from opening the next screen, and runStep 3 stops both sound threads before the
                // pool is released.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isDestroyed()) {
                    runStep = 3;
                    soundPool.release();
                    playSpeedLowSwitch = false;
                    Intent intent = new Intent(AwardOneActivity.this, AwardTwoActivity.class);
                    intent.putExtra("boxName", boxName);
                    intent.putExtra("boxImage", boxImage);
                    intent.putExtra("boxPrice", boxPrice);
                    intent.putExtra("data", finalLotteryBean);
                    intent.putExtra("tryPlay", finalTryPlay);
                    intent.putExtra("number", finalNumber);
                    // Request code 1101 is matched in onActivityResult to forward the next
                    // screen's result.
                    startActivityForResult(intent, 1101);
                }
            }
        });
        // Ticks once a second for eight seconds, showing the whole seconds left; a tick whose
        // remaining time rounds down to 0 does the automatic stop, the same steps as a manual stop
        // minus cancelling the timer.
        downTimer = new CountDownTimer(8 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText((millisUntilFinished / 1000) + "");
                if (millisUntilFinished / 1000 == 0) {
                    numLocation();
                    stopAnimator(ivStart);
                }
            }

            @Override
            public void onFinish() {

            }
        };
        // 进入后，开始抽奖
        if (luckyIndex != 0) {
            handler.sendEmptyMessageDelayed(0, 600);
        } else {
            // Manual mode shows the button tagged with the start drawable id; onClick reads that
            // tag to choose between starting and stopping.
            ivStart.setVisibility(View.VISIBLE);
            ivStart.setTag(R.drawable.ic_start_btn);
            setUnStartColor();
        }
    }

    private void startLottery() {
        // Aims a smooth scroll at the end of the tiled strip so it keeps moving until numLocation
        // turns it toward the winner.
        layoutManager.smoothScrollToPosition(lotteryRv, new RecyclerView.State(), datas.size());
        downTimer.start();
        ivStart.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_stop_btn));
        setStartedColor();
        // The tag flips to the stop drawable so the next click stops the run instead of starting
        // another.
        ivStart.setTag(R.drawable.ic_stop_btn);
        ivStart.setVisibility(View.VISIBLE);
        // Starts the accelerating click sound, which plays while runStep is still 1.
        new PlayStartThread().start();
    }

    /**
     * Cyan marker colors for the waiting state; setStartedColor turns the same four views red once
     * the run starts.
     */
    private void setUnStartColor() {
        lineTop.setBackgroundColor(Color.parseColor("#00E3E3"));
        lineBottom.setBackgroundColor(Color.parseColor("#00E3E3"));
        triangleTop.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00E3E3")));
        triangleBottom.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00E3E3")));
    }

    private void setStartedColor() {

        lineTop.setBackgroundColor(Color.parseColor("#FF5151"));
        lineBottom.setBackgroundColor(Color.parseColor("#FF5151"));
        triangleTop.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF5151")));
        triangleBottom.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF5151")));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending auto-start is dropped, and setting 3 ends the sound threads before the pool
        // they play from is released.
        handler.removeMessages(0);
        runStep = 3;
        soundPool.release();
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
    }

    private ImageView boxIv;
    private TextView boxNameTv;

    @Override
    public void onClick(View v) {
        int drawable;
        // The button's state is kept in its tag as a drawable resource id; a null or non-Integer
        // tag, as before startLottery in auto mode, makes the click do nothing.
        Object tag = ivStart.getTag();
        if (tag instanceof Integer) {
            drawable = (Integer) tag;
        } else {
            return;
        }
        if (drawable == R.drawable.ic_start_btn) {
            startLottery();
        } else {
            numLocation();
            // Cancelling the countdown here keeps its zero tick from running numLocation and
            // stopAnimator a second time.
            downTimer.cancel();
            stopAnimator(v);
        }
    }

    /**
     * Puts the winner 16 items past the first visible one and scrolls there; for example first
     * visible position 40 gives position 56, which is overwritten with lotteryBean, refreshed and
     * scrolled to, and that scroll's idle state later opens the result screen.
     */
    private void numLocation() {
        //当开始滑动时，最前面一个item的position
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        //选中的item的position
        int position = firstVisiblePosition + 16;
        //替换为中奖的item
        lotteryAdapter.datas.set(position, this.lotteryBean);
        lotteryAdapter.notifyItemChanged(position);
        //当前位置显示选中
        designatedLocation(position);
    }

    /**
     * Starts a smooth scroll toward pos through the layout manager, so the strip moves onto the
     * winner instead of jumping there.
     */
    private void designatedLocation(int pos) {
        layoutManager.smoothScrollToPosition(lotteryRv, new RecyclerView.State(), pos);
    }

    private ImageView ivStopAnimator1;
    private ImageView ivStopAnimator2;

    private void stopAnimator(View startView) {
        // Raising runStep to 2 ends PlayStartThread; PlayEndThread keeps running until runStep
        // reaches 3.
        runStep = 2;
        new PlayEndThread().start();
        // A disabled view gets no clicks, so a second stop cannot start; the 200 ms scale dip from
        // 1.0 to 0.8 and back is the press feedback.
        startView.setEnabled(false);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(startView, "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(startView, "scaleY", 1.0f, 0.8f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.start();
        rippleAnimator(ivStopAnimator1);
        rippleAnimator(ivStopAnimator2);
    }

    /**
     * Grows the view from 0.8 to 1.5 times its size while fading it out over one second, and shows
     * it only when the animation starts; both stop images use this so they ripple together.
     */
    private void rippleAnimator(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.play(scaleX).with(scaleY).with(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result is passed back to this screen's caller, and this screen closes.
        if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            if (data != null){
                setResult(Activity.RESULT_OK, data);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 音效

    private volatile int runStep = 1;
    /**
     * Shared by both sound threads and released on scroll idle and in onDestroy, each time right
     * after runStep is set to 3.
     */
    SoundPool soundPool;
    /**
     * Maps each loaded sound id to its clip length in milliseconds, which the sound threads use as
     * sleep times.
     */
    Map<Integer, Integer> soundIdMap;

    /**
     * Loads the click, quick and low clips in that order; the threads use ids 1, 2 and 3 for both
     * play and soundIdMap lookup, so they match these clips when the pool gives ids in load order
     * starting at 1.
     */
    protected void loadInit() {
        soundIdMap = new HashMap<>();
        soundPool = new SoundPool.Builder().build();
        Integer[] clickIds = loadRaw(soundPool, getApplication(), R.raw.lottery_click);
        Integer[] quickIds = loadRaw(soundPool, getApplication(), R.raw.lottery_quick);
        Integer[] lowIds = loadRaw(soundPool, getApplication(), R.raw.lottery_low);
        soundIdMap.put(clickIds[0], clickIds[1]);
        soundIdMap.put(quickIds[0], quickIds[1]);
        soundIdMap.put(lowIds[0], lowIds[1]);
        Log.e(">>>>", soundIdMap.toString());
    }

    /**
     * Returns the sound id and duration in milliseconds as a pair so loadInit can put both into
     * soundIdMap.
     */
    private Integer[] loadRaw(SoundPool soundPool, Context context, int rawId) {
        int soundId = soundPool.load(context, rawId, 1);
        int duration = getMp3Duration(context, rawId);
        return new Integer[]{soundId, duration};
    }

    /**
     * Measures a raw clip by preparing a separate MediaPlayer on its android.resource URI; returns
     * 0 if preparing throws IOException, and the player is released in finally.
     */
    private int getMp3Duration(Context context, int rawId) {
        int duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId);
            mp.setDataSource(context, uri);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepare();
            if (mp.getDuration() != 0) {
                duration = mp.getDuration();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return duration;
    }

    /**
     * Slowing sound for the stop: after one click at normal rate it loops the low clip starting at
     * rate 1.2, lowering it by 0.2 per pass while it is above 0.6; each sleep is the clip length
     * divided by the rate, so a 400 ms clip at 1.2 sleeps 333 ms and playbacks do not overlap.
     */
    private class PlayEndThread extends Thread {
        @Override
        public void run() {
            boolean firstSwitch = false;
            float clickSpeed = 1.2f;
            while (runStep <= 2) {
                if (!firstSwitch) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                    try {
                        // Runs while runStep is at most 2 and exits once the scroll-idle listener
                        // or onDestroy sets it to 3; the first pass plays id 1 at normal speed.
                        Thread.sleep(soundIdMap.get(1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    firstSwitch = true;
                } else {
                    soundPool.play(3, 1, 1, 0, 0, clickSpeed);
                    try {
                        Thread.sleep((long) (soundIdMap.get(3) / clickSpeed));
                        if (clickSpeed > 0.6){
                            clickSpeed = clickSpeed - 0.2f;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (runStep > 2){
                    return;
                }
            }
        }
    }

    /**
     * Accelerating sound for the spin: one click at normal rate, then the quick clip looped with
     * its rate rising from 0.8 by 0.1 per pass up to about 1.2; each sleep is scaled by one over
     * the rate, so a 500 ms clip at 0.8 sleeps 625 ms.
     */
    private class PlayStartThread extends Thread {
        @Override
        public void run() {
            boolean firstSwitch = false;
            float clickSpeed = 0.8f;
            // Runs until stopAnimator sets runStep to 2 (onDestroy to 3); runStep is volatile so
            // this thread sees that write.
            while (runStep <= 1) {
                if (!firstSwitch) {
                    soundPool.play(1, 1, 1, 0, 0, 1);
                    try {
                        Thread.sleep(soundIdMap.get(1));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    firstSwitch = true;
                } else {
                    soundPool.play(2, 1, 1, 0, 0, clickSpeed);
                    try {
                        Thread.sleep((long) (soundIdMap.get(2) / clickSpeed));
                        if (clickSpeed < 1.2){
                            clickSpeed = clickSpeed + 0.1f;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (runStep > 1){
                    return;
                }
            }
        }
    }
}
