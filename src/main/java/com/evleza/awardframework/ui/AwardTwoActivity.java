/*
 * Shows the result of a lottery draw: the prize image, the box that was opened and, depending on
 * the mode passed in, either trial or official text and buttons. onCreate reads the intent extras.
 * initView decides which views start hidden and starts the animations, and initData fills in the
 * prize name and price and plays the opening sound. The prize image scales in first, and when that
 * ends the text and buttons for the mode fade in. Two picture rows scroll on their own through a
 * Handler loop that onStop halts and onRestart resumes. The screen returns to its caller with
 * RESULT_OK and, from the buttons, a "flag" extra.
 */
package com.evleza.awardframework.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.LotteryBean;
import com.evleza.awardframework.util.SoundPoolUtil;

public class AwardTwoActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerViewTop;
    private RecyclerView recyclerViewBottom;
    private LinearLayout llNum;
    private TextView tvNum;

    private ImageView ivAward;
    private ImageView ivGxkc;
    private TextView tvAwardName;
    private TextView tvPrice;

    private LinearLayout llTest;
    private ImageView ivLbzd;
    private TextView tvAwardNameOfficial;
    private TextView tvPriceOfficial;
    private ImageView ivZwyc;

    private LinearLayout llOfficial;

    private LinearLayout llTextOfficial;
    private LinearLayout llTextTest;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main Looper and scrollRunnable touches the views on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in a field so onStop can end the prize animation when the screen is hidden.
     */
    private AnimatorSet animatorSetAward;

    /**
     * Read from the "tryPlay" extra, default 1. Mode 1 uses the trial layout. Modes 2 and 4 put
     * the name and price in the official fields. Mode 3 uses the trial text together with the
     * official button block.
     */
    private int lotteryMode;
    String boxName;
    String boxImage;
    String boxPrice;
    int boxNumber;
    TextView tvBoxName;
    TextView tvBoxPrice;
    ImageView ivBoxImg;
    private int lotteryId;

    /**
     * Reposts itself every 10 ms, so each row moves about 300 px per second in opposite
     * directions. It runs until onStop removes it, and onRestart posts it again.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerViewTop.scrollBy(3, 0);
            recyclerViewBottom.scrollBy(-3, 0);
            handler.postDelayed(this, 10);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window flag and the no-title request come before setContentView, because
        // requestWindowFeature fails once content has been set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        setContentView(R.layout.activity_award_two);
        Intent intent = getIntent();
        // This is -1 when the "number" extra is missing, and initView hides the count for any
        // value at or below 0.
        boxNumber = intent.getIntExtra("number", -1);
        boxName = intent.getStringExtra("boxName");
        boxImage = intent.getStringExtra("boxImage");
        boxPrice = intent.getStringExtra("boxPrice");
        lotteryMode = intent.getIntExtra("tryPlay", 1);
        // The "data" extra is required: lotteryId and initData both read from the bean, so a
        // missing bean throws at getId.
        LotteryBean lotteryBean = (LotteryBean) intent.getSerializableExtra("data");
        lotteryId = lotteryBean.getId();
        // initView runs first because initData writes into the text and image views that initView
        // looks up.
        initView();
        initData(lotteryBean);
    }

    private void initData(LotteryBean lotteryBean) {
        Glide.with(getApplicationContext()).load(lotteryBean.getImage()).into(ivAward);
        // Modes 2 and 4 write into the official fields, and every other mode, 3 included, writes
        // into the trial fields.
        if (lotteryMode == 2 || lotteryMode == 4) {
            tvPriceOfficial.setText(lotteryBean.getPrice());
            tvAwardNameOfficial.setText(lotteryBean.getStore_name());
        } else {
            tvPrice.setText(lotteryBean.getPrice());
            tvAwardName.setText(lotteryBean.getStore_name());
        }

        // The sound starts off the UI thread, and SoundPoolUtil.release in onDestroy is the
        // matching cleanup.
        new Thread(() -> SoundPoolUtil.playFiles(this, R.raw.lottery_open)).start();

    }

    private void initView() {
        recyclerViewTop = findViewById(R.id.recycler_view_top);
        recyclerViewBottom = findViewById(R.id.recycler_view_bottom);
        llNum = findViewById(R.id.ll_num);
        tvNum = findViewById(R.id.tv_num);

        ivAward = findViewById(R.id.iv_award);
        ivGxkc = findViewById(R.id.iv_gxkc);
        tvAwardName = findViewById(R.id.tv_award_name);
        tvPrice = findViewById(R.id.tv_price);

        llTest = findViewById(R.id.ll_test);
        ivLbzd = findViewById(R.id.iv_lbzd);

        llOfficial = findViewById(R.id.ll_official);

        llTextOfficial = findViewById(R.id.ll_text_official);
        llTextTest = findViewById(R.id.ll_text_test);

        tvAwardNameOfficial = findViewById(R.id.tv_award_name_official);
        tvPriceOfficial = findViewById(R.id.tv_price_official);
        ivZwyc = findViewById(R.id.iv_zwyc);

        tvBoxName = findViewById(R.id.tv_box_name);
        tvBoxPrice = findViewById(R.id.tv_box_price);
        ivBoxImg = findViewById(R.id.iv_box_img);

        // The box fields were read in onCreate before initView was called, so they are already set
        // here.
        tvBoxName.setText(boxName);
        tvBoxPrice.setText("¥"+boxPrice);
        Glide.with(getApplicationContext()).load(boxImage).into(ivBoxImg);

        // Views set to INVISIBLE here are the ones faded in later, while GONE ones stay hidden for
        // the mode unless a fade is started on them. Only mode 2 shows the ivZwyc button at once,
        // without a fade.
        if (lotteryMode == 2) {
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.VISIBLE);
            llTest.setVisibility(View.GONE);
            ivLbzd.setVisibility(View.GONE);
            llTextTest.setVisibility(View.GONE);
            llTextOfficial.setVisibility(View.INVISIBLE);
        }else if(lotteryMode == 3){
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
            ivLbzd.setVisibility(View.GONE);
            llTextTest.setVisibility(View.INVISIBLE);
            llTextOfficial.setVisibility(View.GONE);
        }else if(lotteryMode == 4){
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
            ivLbzd.setVisibility(View.GONE);
            llTextTest.setVisibility(View.GONE);
            llTextOfficial.setVisibility(View.INVISIBLE);
        }else {
            llTest.setVisibility(View.INVISIBLE);
            ivLbzd.setVisibility(View.INVISIBLE);
            llOfficial.setVisibility(View.GONE);

            llTextTest.setVisibility(View.INVISIBLE);
            llTextOfficial.setVisibility(View.GONE);
        }

        // Mode 1 fades in the trial block right away and never shows the count. Other modes show
        // the count only for a positive boxNumber, so a "number" of 3 shows "3".
        if (lotteryMode == 1) {
            ivGxkc.setImageResource(R.drawable.ic_swb_red);
            llNum.setVisibility(View.GONE);
            startOtherAnimatorSet(llTest);
        }else {
            ivGxkc.setImageResource(R.drawable.ic_gxkc_red);
            if (boxNumber <= 0){
                llNum.setVisibility(View.GONE);
            }else{
                llNum.setVisibility(View.VISIBLE);
                tvNum.setText(String.valueOf(boxNumber));
            }
        }
        startOtherAnimatorSet(ivGxkc);

        recyclerViewTop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewBottom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerViewTop.setAdapter(new PictureAdapter(this, true));
        recyclerViewBottom.setAdapter(new PictureAdapter(this, false));

        // The shared touch listener swallows every touch, so the rows can't be dragged or tapped
        // and only scrollRunnable moves them.
        recyclerViewTop.addOnItemTouchListener(onItemTouchListener);
        recyclerViewBottom.addOnItemTouchListener(onItemTouchListener);

        startAwardAnimatorSet(ivAward);

        // The bottom row starts at item 2, so its scroll toward the start (negative dx) has items
        // before it to move into. From item 0 it could not move. onStop resets it to the same
        // item.
        recyclerViewBottom.scrollToPosition(2);
        // This is the first post of the scroll loop, and scrollRunnable reposts itself from then
        // on.
        handler.postDelayed(scrollRunnable, 10);

        ivAward.setOnClickListener(view -> {
            awardClicks(view);
        });



    }

    /**
     * Opens the goods detail screen for the drawn prize, passing the bean's id as "id".
     */
    private void awardClicks(View view) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("id", lotteryId);
        startActivity(intent);
    }

    /**
     * 设置大奖动画
     *
     * @param view
     */
    private void startAwardAnimatorSet(View view) {
        // Scales from 0.4 to 1. AnticipateInterpolator first pulls back below the start: with its
        // default tension of 2 the fraction bottoms out at about -0.11 one third of the way in. So
        // the scale dips to about 0.33 before it grows to full size by the end of the 1000 ms.
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.4f, 1.0f);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.4f, 1.0f);
        animatorSetAward = new AnimatorSet();
        animatorSetAward.setDuration(1000);
        animatorSetAward.setInterpolator(new AnticipateInterpolator());
        animatorSetAward.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        animatorSetAward.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the scale ends, mode 1 fades in llTextTest and ivLbzd, and modes 2 and 4
                // fade in llTextOfficial and llOfficial. Mode 3 fades in llTextTest and
                // llOfficial, and any other mode fades in only llOfficial.
                if (lotteryMode == 2 || lotteryMode == 4) {
                    startOtherAnimatorSet(llTextOfficial);
                } else if (lotteryMode == 3) {
                    // mode 3 writes the name and price into the test fields (initData)
                    startOtherAnimatorSet(llTextTest);
                }

                if (lotteryMode == 1) {
                    startOtherAnimatorSet(llTextTest);
                    startOtherAnimatorSet(ivLbzd);
                }else{
                    startOtherAnimatorSet(llOfficial);
                }
                super.onAnimationEnd(animation);
            }
        });
        animatorSetAward.start();
    }

    private void startOtherAnimatorSet(View view) {
        // Three values spread the keyframes evenly, so alpha reaches 1 halfway through the 1000 ms
        // and holds there for the second half.
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 1f);
        objectAnimatorAlpha.setDuration(1000);
        objectAnimatorAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Setting VISIBLE when the fade starts from alpha 0 lets views that initView left
                // INVISIBLE, or even GONE, appear without a flash.
                view.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        objectAnimatorAlpha.start();
    }

    private final RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Returning true takes every touch away from the children and sends it to
            // onTouchEvent, which does nothing, so the event is dropped.
            return true;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the scroll loop while the screen is hidden and resets both rows to where they
        // start.
        handler.removeCallbacks(scrollRunnable);
        recyclerViewTop.scrollToPosition(0);
        recyclerViewBottom.scrollToPosition(2);
        // Ending rather than cancelling jumps the scale to its final size and still calls
        // onAnimationEnd. So the mode's text and buttons fade in even when the screen is hidden
        // mid-animation.
        if (animatorSetAward != null && animatorSetAward.isRunning()) {
            animatorSetAward.end();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the loop that onStop removed, with the rows starting from the positions onStop
        // reset them to.
        handler.postDelayed(scrollRunnable, 10);
    }

    @Override
    protected void onDestroy() {
        SoundPoolUtil.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back returns RESULT_OK with no data, so the caller sees no "flag" extra.
                // super.onKeyDown is not called for the back key.
                setResult(Activity.RESULT_OK);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Each button returns RESULT_OK with a "flag" telling the caller which one was tapped: 0
        // for iv_home, 1 for iv_lbzd, 2 for iv_hsth and 3 for iv_zwyc. Other ids do nothing.
        Intent intent = new Intent();
        if (view.getId() == R.id.iv_home) {
            intent.putExtra("flag", 0);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else if (view.getId() == R.id.iv_lbzd) {
            intent.putExtra("flag", 1);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else if (view.getId() == R.id.iv_hsth) {
            intent.putExtra("flag", 2);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }else if (view.getId() == R.id.iv_zwyc) {
            intent.putExtra("flag", 3);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }
}
