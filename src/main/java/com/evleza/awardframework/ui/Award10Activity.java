/*
 * Shows the result screen for a ten-item draw: the box's name, price and image, ten prize tiles
 * each hidden under a cover, and two image strips that drift sideways on a timer. onCreate reads
 * the intent extras before initView, which fills the tiles from the item list, chooses which
 * button groups show for the lottery mode, and wires the clicks. Tapping a cover hides it and
 * scales its tile in. Once all ten covers are opened, a closing button group fades in. onStop and
 * onRestart pause and resume the strip scroll, and the back key and the buttons finish with
 * RESULT_OK.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.LotteryBean;
import com.evleza.awardframework.util.AnimUtil;
import com.evleza.awardframework.util.SoundPoolUtil;

import java.util.ArrayList;

/**
 * Registered as the click handler for the bottom buttons; onClick tells them apart by view id.
 */
public class Award10Activity extends Activity implements View.OnClickListener {
    /**
     * Only the most recently started reveal animation is kept here, so onStop can end just that
     * one.
     */
    private AnimatorSet animatorSetAward;

    /**
     * Comes from the "tryPlay" extra and defaults to 1. Mode 1 takes its own branch for the button
     * group and the counter; any other value takes the alternative.
     */
    private int lotteryMode;
    /**
     * Set to -1 when the "number" extra is absent, and any value of 0 or below hides the counter.
     */
    int boxNumber;
    /**
     * Counts covers not yet revealed. Each finished reveal takes one off, and the closing group
     * fades in when it reaches 0, so all ten covers must be opened for that to happen.
     */
    int animNum = 10;
    /**
     * Created on the thread that builds the activity, the main thread, so scrollRunnable runs on
     * the main thread and can touch the views.
     */
    private final Handler handler = new Handler();
    /**
     * Moves the two strips in opposite directions by 3 px every 10 ms, which is about 300 px per
     * second if frames keep up. It reposts itself until onStop removes it, and onRestart posts it
     * again.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerViewTop.scrollBy(3, 0);
            recyclerViewBottom.scrollBy(-3, 0);
            handler.postDelayed(this, 10);
        }
    };
    /**
     * Shared by both strips. Because intercept always returns true and onTouchEvent does nothing,
     * every touch is swallowed: the strips can't be dragged and their items can't be tapped.
     */
    private final RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            return true; // 拦截触摸事件
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };
    private ImageView ivLbzd,ivGxkc,ivZwyc;
    TextView tvBoxName, tvBoxPrice;
    String boxImage;
    String boxName;
    String boxPrice;
    /**
     * Cast from the "data" extra. initView calls size() on it, so it must be present.
     */
    ArrayList<LotteryBean> datas;
    private LinearLayout llTest, llOfficial;
    private RecyclerView recyclerViewTop;
    private RecyclerView recyclerViewBottom;
    private LinearLayout llNum;
    private TextView tvNum;
    RelativeLayout llP1, llP2, llP3, llP4, llP5, llP6, llP7, llP8, llP9, llP10;
    TextView tvP1Price, tvP2Price, tvP3Price, tvP4Price, tvP5Price, tvP6Price, tvP7Price, tvP8Price, tvP9Price, tvP10Price;
    ImageView ivP1, ivP2, ivP3, ivP4, ivP5, ivP6, ivP7, ivP8, ivP9, ivP10;
    ImageView ivP1Level, ivP2Level, ivP3Level, ivP4Level, ivP5Level, ivP6Level, ivP7Level, ivP8Level, ivP9Level, ivP10Level;
    ImageView ivOpen1, ivOpen2, ivOpen3, ivOpen4, ivOpen5, ivOpen6, ivOpen7, ivOpen8, ivOpen9, ivOpen10;
    ImageView ivBoxImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws, so both window
        // calls come first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Dark status bar icons, which suit a light background under the translucent status bar
        // set above.
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        setContentView(R.layout.activity_award10);
        Intent intent = getIntent();
        boxName = intent.getStringExtra("boxName");
        boxImage = intent.getStringExtra("boxImage");
        boxPrice = intent.getStringExtra("boxPrice");
        lotteryMode = intent.getIntExtra("tryPlay", 1);
        boxNumber = intent.getIntExtra("number", -1);

        // The extras have to be read before initView, because that method uses boxName, boxPrice,
        // boxImage, datas, lotteryMode and boxNumber.
        datas = (ArrayList<LotteryBean>) intent.getSerializableExtra("data");
        initView();
        initData();
    }

    private void initData() {
        // Runs on a new thread so the sound call does not hold up onCreate. onDestroy releases
        // SoundPoolUtil.
        new Thread(() -> SoundPoolUtil.playFiles(Award10Activity.this, R.raw.lottery_open)).start();
    }

    /**
     * Binds all the views, fills the ten tiles, sets visibility for the mode, wires tile and cover
     * clicks, and starts the strip scroll and the cover animations.
     */
    private void initView() {

        llNum = findViewById(R.id.ll_num);
        tvNum = findViewById(R.id.tv_num);
        recyclerViewTop = findViewById(R.id.recycler_view_top);
        recyclerViewBottom = findViewById(R.id.recycler_view_bottom);
        ivGxkc = findViewById(R.id.iv_gxkc);
        llTest = findViewById(R.id.ll_test);
        ivLbzd = findViewById(R.id.iv_lbzd);
        llOfficial = findViewById(R.id.ll_official);
        ivZwyc = findViewById(R.id.iv_zwyc);
        tvBoxName = findViewById(R.id.tv_box_name);
        tvBoxPrice = findViewById(R.id.tv_box_price);
        ivBoxImg = findViewById(R.id.iv_box_img);
        tvBoxName.setText(boxName);
        tvBoxPrice.setText("¥" + boxPrice);

        // Glide is given the application context, so the loads are not tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(boxImage).into(ivBoxImg);

        ivOpen1 = findViewById(R.id.ivOpen1);
        ivOpen2 = findViewById(R.id.ivOpen2);
        ivOpen3 = findViewById(R.id.ivOpen3);
        ivOpen4 = findViewById(R.id.ivOpen4);
        ivOpen5 = findViewById(R.id.ivOpen5);
        ivOpen6 = findViewById(R.id.ivOpen6);
        ivOpen7 = findViewById(R.id.ivOpen7);
        ivOpen8 = findViewById(R.id.ivOpen8);
        ivOpen9 = findViewById(R.id.ivOpen9);
        ivOpen10 = findViewById(R.id.ivOpen10);

        llP1 = findViewById(R.id.llP1);
        llP2 = findViewById(R.id.llP2);
        llP3 = findViewById(R.id.llP3);
        llP4 = findViewById(R.id.llP4);
        llP5 = findViewById(R.id.llP5);
        llP6 = findViewById(R.id.llP6);
        llP7 = findViewById(R.id.llP7);
        llP8 = findViewById(R.id.llP8);
        llP9 = findViewById(R.id.llP9);
        llP10 = findViewById(R.id.llP10);

        tvP1Price = findViewById(R.id.tvP1Price);
        tvP2Price = findViewById(R.id.tvP2Price);
        tvP3Price = findViewById(R.id.tvP3Price);
        tvP4Price = findViewById(R.id.tvP4Price);
        tvP5Price = findViewById(R.id.tvP5Price);
        tvP6Price = findViewById(R.id.tvP6Price);
        tvP7Price = findViewById(R.id.tvP7Price);
        tvP8Price = findViewById(R.id.tvP8Price);
        tvP9Price = findViewById(R.id.tvP9Price);
        tvP10Price = findViewById(R.id.tvP10Price);

        ivP1 = findViewById(R.id.ivP1);
        ivP2 = findViewById(R.id.ivP2);
        ivP3 = findViewById(R.id.ivP3);
        ivP4 = findViewById(R.id.ivP4);
        ivP5 = findViewById(R.id.ivP5);
        ivP6 = findViewById(R.id.ivP6);
        ivP7 = findViewById(R.id.ivP7);
        ivP8 = findViewById(R.id.ivP8);
        ivP9 = findViewById(R.id.ivP9);
        ivP10 = findViewById(R.id.ivP10);

        ivP1Level = findViewById(R.id.ivP1Level);
        ivP2Level = findViewById(R.id.ivP2Level);
        ivP3Level = findViewById(R.id.ivP3Level);
        ivP4Level = findViewById(R.id.ivP4Level);
        ivP5Level = findViewById(R.id.ivP5Level);
        ivP6Level = findViewById(R.id.ivP6Level);
        ivP7Level = findViewById(R.id.ivP7Level);
        ivP8Level = findViewById(R.id.ivP8Level);
        ivP9Level = findViewById(R.id.ivP9Level);
        ivP10Level = findViewById(R.id.ivP10Level);

        // Item i fills tile i+1 for i from 0 to 9. Items past index 9 are ignored, and with fewer
        // than ten items the remaining tiles keep their layout contents.
        for (int i = 0; i < datas.size(); i++) {
            if (i == 0) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP1);
                setLevelImg(ivP1Level, datas.get(i).getGrade_id());
                tvP1Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 1) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP2);
                setLevelImg(ivP2Level, datas.get(i).getGrade_id());
                tvP2Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 2) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP3);
                setLevelImg(ivP3Level, datas.get(i).getGrade_id());
                tvP3Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 3) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP4);
                setLevelImg(ivP4Level, datas.get(i).getGrade_id());
                tvP4Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 4) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP5);
                setLevelImg(ivP5Level, datas.get(i).getGrade_id());
                tvP5Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 5) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP6);
                setLevelImg(ivP6Level, datas.get(i).getGrade_id());
                tvP6Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 6) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP7);
                setLevelImg(ivP7Level, datas.get(i).getGrade_id());
                tvP7Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 7) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP8);
                setLevelImg(ivP8Level, datas.get(i).getGrade_id());
                tvP8Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 8) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP9);
                setLevelImg(ivP9Level, datas.get(i).getGrade_id());
                tvP9Price.setText("¥" + datas.get(i).getPrice());
            } else if (i == 9) {
                Glide.with(getApplicationContext()).load(datas.get(i).getImage()).into(ivP10);
                setLevelImg(ivP10Level, datas.get(i).getGrade_id());
                tvP10Price.setText("¥" + datas.get(i).getPrice());
            }
        }


        // Mode 2 shows only ivZwyc in the closing area. Modes 3 and 4 hide everything, and any
        // other mode, 1 included, leaves llTest and ivLbzd invisible and removes llOfficial. Views
        // set INVISIBLE keep their space and can be faded in later.
        if (lotteryMode == 2) {
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.VISIBLE);
            llTest.setVisibility(View.INVISIBLE);
            ivLbzd.setVisibility(View.GONE);
        } else if (lotteryMode == 3) {
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.GONE);
            llTest.setVisibility(View.INVISIBLE);
            ivLbzd.setVisibility(View.GONE);
        } else if (lotteryMode == 4) {
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.GONE);
            llTest.setVisibility(View.INVISIBLE);
            ivLbzd.setVisibility(View.GONE);
        } else {
            llTest.setVisibility(View.INVISIBLE);
            ivLbzd.setVisibility(View.INVISIBLE);
            llOfficial.setVisibility(View.GONE);
        }
        // Mode 1 fades llTest in right away and never shows the counter. Other modes show the
        // counter only for a positive boxNumber; for example, 3 displays "3" and -1 hides it.
        if (lotteryMode == 1) {
            ivGxkc.setImageResource(R.drawable.ic_swb_red);
            llNum.setVisibility(View.GONE);
            startOtherAnimatorSet(llTest);
        } else {
            ivGxkc.setImageResource(R.drawable.ic_gxkc_red);
            if (boxNumber <= 0) {
                llNum.setVisibility(View.GONE);
            } else {
                llNum.setVisibility(View.VISIBLE);
                tvNum.setText(String.valueOf(boxNumber));
            }
        }
        // ivGxkc fades in in every mode; only its drawable depends on the mode.
        startOtherAnimatorSet(ivGxkc);

        // Each tile passes its 0-based index. A tile with no item behind it opens nothing.
        llP1.setOnClickListener(view -> {
            awardClicks(0);
        });
        llP2.setOnClickListener(view -> {
            awardClicks(1);
        });
        llP3.setOnClickListener(view -> {
            awardClicks(2);
        });
        llP4.setOnClickListener(view -> {
            awardClicks(3);
        });
        llP5.setOnClickListener(view -> {
            awardClicks(4);
        });
        llP6.setOnClickListener(view -> {
            awardClicks(5);
        });
        llP7.setOnClickListener(view -> {
            awardClicks(6);
        });
        llP8.setOnClickListener(view -> {
            awardClicks(7);
        });
        llP9.setOnClickListener(view -> {
            awardClicks(8);
        });
        llP10.setOnClickListener(view -> {
            awardClicks(9);
        });
        ivOpen1.setOnClickListener(view -> {
            // Setting the cover to GONE also stops it from being clicked again. Each tile is
            // therefore revealed once, and animNum drops by exactly one per tile.
            ivOpen1.clearAnimation();
            ivOpen1.setVisibility(View.GONE);
            startAwardAnimatorSet(llP1);
        });
        ivOpen2.setOnClickListener(view -> {
            ivOpen2.clearAnimation();
            ivOpen2.setVisibility(View.GONE);
            startAwardAnimatorSet(llP2);
        });
        ivOpen3.setOnClickListener(view -> {
            ivOpen3.clearAnimation();
            ivOpen3.setVisibility(View.GONE);
            startAwardAnimatorSet(llP3);
        });
        ivOpen4.setOnClickListener(view -> {
            ivOpen4.clearAnimation();
            ivOpen4.setVisibility(View.GONE);
            startAwardAnimatorSet(llP4);
        });
        ivOpen5.setOnClickListener(view -> {
            ivOpen5.clearAnimation();
            ivOpen5.setVisibility(View.GONE);
            startAwardAnimatorSet(llP5);
        });
        ivOpen6.setOnClickListener(view -> {
            ivOpen6.clearAnimation();
            ivOpen6.setVisibility(View.GONE);
            startAwardAnimatorSet(llP6);
        });
        ivOpen7.setOnClickListener(view -> {
            ivOpen7.clearAnimation();
            ivOpen7.setVisibility(View.GONE);
            startAwardAnimatorSet(llP7);
        });
        ivOpen8.setOnClickListener(view -> {
            ivOpen8.clearAnimation();
            ivOpen8.setVisibility(View.GONE);
            startAwardAnimatorSet(llP8);
        });
        ivOpen9.setOnClickListener(view -> {
            ivOpen9.clearAnimation();
            ivOpen9.setVisibility(View.GONE);
            startAwardAnimatorSet(llP9);
        });
        ivOpen10.setOnClickListener(view -> {
            ivOpen10.clearAnimation();
            ivOpen10.setVisibility(View.GONE);
            startAwardAnimatorSet(llP10);
        });

        //初始化横向线性布局管理器
        recyclerViewTop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewBottom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTop.setAdapter(new PictureAdapter(this, true));
        // Both strips use the same adapter class; the boolean is the only difference between them.
        recyclerViewBottom.setAdapter(new PictureAdapter(this, false));
        //设置 RecyclerView 不可滑动
        recyclerViewTop.addOnItemTouchListener(onItemTouchListener);
        recyclerViewBottom.addOnItemTouchListener(onItemTouchListener);

        //启动RecyclerView移动
        recyclerViewBottom.scrollToPosition(2);
        // This first post starts the scroll loop; onRestart posts it again after each stop.
        handler.postDelayed(scrollRunnable, 10);

        // Each cover gets its idle animation from AnimUtil once the views are wired.
        AnimUtil.animator1Set(ivOpen1);
        AnimUtil.animator1Set(ivOpen2);
        AnimUtil.animator1Set(ivOpen3);
        AnimUtil.animator1Set(ivOpen4);
        AnimUtil.animator1Set(ivOpen5);
        AnimUtil.animator1Set(ivOpen6);
        AnimUtil.animator1Set(ivOpen7);
        AnimUtil.animator1Set(ivOpen8);
        AnimUtil.animator1Set(ivOpen9);
        AnimUtil.animator1Set(ivOpen10);
    }

    /**
     * The level is matched as a String, so it must not be null, because a switch on a null String
     * throws NullPointerException. Values other than "1" to "4" load nothing into the badge.
     */
    private void setLevelImg(ImageView ivLevel, String level) {
        switch (level) {
            case "1":
                Glide.with(getApplicationContext()).load(R.drawable.level_pt).into(ivLevel);
                break;
            case "2":
                Glide.with(getApplicationContext()).load(R.drawable.level_xy).into(ivLevel);
                break;
            case "3":
                Glide.with(getApplicationContext()).load(R.drawable.level_ss).into(ivLevel);
                break;
            case "4":
                Glide.with(getApplicationContext()).load(R.drawable.level_cs).into(ivLevel);
                break;
        }
    }

    /**
     * Opens the detail screen for item i, passing its id as "id". An index with no item, such as 7
     * when only 5 items came in, returns without doing anything.
     */
    private void awardClicks(int i) {
        if (i >= datas.size()) {
            return;
        }
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("id", datas.get(i).getId());
        startActivity(intent);
    }

    /**
     * Scales the tile from 0.40 to full size over 400 ms. AnticipateInterpolator first pulls the
     * scale slightly below 0.40, then grows it to 1.0.
     */
    private void startAwardAnimatorSet(View view) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.40f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.40f, 1.0f);

        animatorSetAward = new AnimatorSet();
        animatorSetAward.setDuration(400);
        animatorSetAward.setInterpolator(new AnticipateInterpolator());
        animatorSetAward.play(scaleXAnim).with(scaleYAnim);

        // onAnimationEnd also fires when onStop calls end(), so a reveal cut short still counts
        // toward animNum.
        animatorSetAward.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                animNum--;
                // Only the tenth finished reveal takes animNum from 1 to 0 and starts the fade-in.
                // Mode 1 fades in ivLbzd; other modes fade in llOfficial.
                if (animNum == 0) {
                    if (lotteryMode == 1) {
                        startOtherAnimatorSet(ivLbzd);
                    } else {
                        startOtherAnimatorSet(llOfficial);
                    }
                }
                super.onAnimationEnd(animation);
            }
        });

        // The tile is made visible just before the scale starts, so it appears as the animation
        // begins.
        view.setVisibility(View.VISIBLE);
        animatorSetAward.start();
    }

    /**
     * Fades a view in over 1000 ms. The keyframes 0, 1, 1 reach full opacity at 500 ms and hold it
     * for the remaining 500 ms.
     */
    private void startOtherAnimatorSet(View view) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0F, 1.0F, 1.0f);

        alphaAnim.setDuration(1000);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                // Visibility is set when the animation starts, after alpha is already 0, so a GONE
                // or INVISIBLE view appears without a flash at full opacity.
                view.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        alphaAnim.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //停止RecyclerView移动
        handler.removeCallbacks(scrollRunnable);
        //重置RecyclerView滚动的位置
        recyclerViewTop.scrollToPosition(0);
        recyclerViewBottom.scrollToPosition(2);
        // A reveal that is still running jumps to its final scale, and its end listener runs and
        // decrements animNum.
        if (animatorSetAward != null && animatorSetAward.isRunning()) {
            animatorSetAward.end();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only follows onStop, so this post pairs with the removal there and keeps a
        // single scroll loop running.
        handler.postDelayed(scrollRunnable, 10);
    }

    @Override
    protected void onDestroy() {
        // Releases the sound started by initData when the activity is destroyed.
        SoundPoolUtil.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends no intent, so the caller gets no "flag" extra, unlike the buttons in
            // onClick.
            setResult(Activity.RESULT_OK);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Each button finishes with RESULT_OK and a "flag" telling the caller which one was
        // pressed: 0 for home, 1 for lbzd, 2 for hsth, 3 for zwyc.
        int id = view.getId();
        // An id that matches none of the four buttons leaves the activity open, with no result
        // set.
        Intent intent = new Intent();
        if (id == R.id.iv_home) {
            intent.putExtra("flag", 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_lbzd) {
            intent.putExtra("flag", 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_hsth) {
            intent.putExtra("flag", 2);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_zwyc) {
            intent.putExtra("flag", 3);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
