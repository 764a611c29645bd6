/*
 * Shows the result screen for drawing five items from a box. It reads the box details, draw mode,
 * count and a list of LotteryBean items from the launching Intent, fills five prize slots, and
 * runs two picture lists that scroll on their own in opposite directions. Tapping a slot's cover
 * hides the cover and plays a scale-up reveal on that slot; once the fifth reveal ends, the
 * buttons for the current mode fade in. A Handler runnable drives the scrolling: it is stopped in
 * onStop and started again in onRestart. Leaving the screen always sets RESULT_OK, and the buttons
 * in onClick also put a "flag" extra on the result.
 */
package com.evleza.awardframework.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
 * Acts as the click listener for the buttons in onClick; the slots and covers get their own lambda
 * listeners in initView.
 */
public class Award5Activity extends Activity implements View.OnClickListener {
    /**
     * Slot views are numbered 1 to 5 and are filled from datas indexes 0 to 4 in that order.
     */
    RelativeLayout llP1, llP2, llP3, llP4, llP5;
    TextView tvP1Price, tvP2Price, tvP3Price, tvP4Price, tvP5Price;
    ImageView ivP1, ivP2, ivP3, ivP4, ivP5, ivP1Level, ivP2Level, ivP3Level, ivP4Level, ivP5Level;

    /**
     * Decremented only in the reveal animation's end listener; the follow-up buttons fade in when
     * it reaches 0.
     */
    int animNum = 5;
    //奖励区域5个框
    ImageView ivOpen1, ivOpen2, ivOpen3, ivOpen4, ivOpen5;

    /**
     * Holds only the most recently started reveal, because each cover tap replaces it, so onStop
     * can end just that one.
     */
    private AnimatorSet animatorSetAward;

    private RecyclerView recyclerViewTop;
    private RecyclerView recyclerViewBottom;

    /**
     * Only the first five entries are shown; awardClicks uses the same indexes to open item
     * details.
     */
    ArrayList<LotteryBean> datas;

    /**
     * Created while the activity is constructed on the main thread, so scrollRunnable and its view
     * calls run on the UI thread.
     */
    private final Handler handler = new Handler();

    private LinearLayout llNum, llTest, llOfficial;
    private TextView tvNum;
    private ImageView ivGxkc, ivLbzd, ivZwyc;

    //以下参数需要上一个页面传递
    private int lotteryMode; //抽奖模式
    String boxName, boxImage, boxPrice; //盒子名,盒子图片，盒子价格
    TextView tvBoxName, tvBoxPrice;
    ImageView ivBoxImg;
    /**
     * Set to -1 when the extra is absent; any value of 0 or less hides the count row in initView.
     */
    int boxNumber; //数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request has to come before setContentView, otherwise Android throws.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).statusBarDarkFont(true).init();
        setContentView(R.layout.activity_award5);

        Intent intent = getIntent();
        boxName = intent.getStringExtra("boxName");
        boxImage = intent.getStringExtra("boxImage");
        boxPrice = intent.getStringExtra("boxPrice");
        // An absent extra gives 1, so the screen falls back to trial mode.
        lotteryMode = intent.getIntExtra("tryPlay", 1); //1试玩；2抽物；3兑换；4回收
        boxNumber = intent.getIntExtra("number", -1);
        // Unchecked cast from the Serializable extra; initView expects a non-null list here.
        datas = (ArrayList<LotteryBean>) intent.getSerializableExtra("data");

        initView();
        initData();

    }

    //播放开启声
    private void initData() {
        // Sound playback runs on a separate thread so it does not delay the first frame.
        new Thread(() -> SoundPoolUtil.playFiles(Award5Activity.this, R.raw.lottery_open)).start();
    }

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
        Glide.with(getApplicationContext()).load(boxImage).into(ivBoxImg);

        ivOpen1 = findViewById(R.id.ivOpen1);
        ivOpen2 = findViewById(R.id.ivOpen2);
        ivOpen3 = findViewById(R.id.ivOpen3);
        ivOpen4 = findViewById(R.id.ivOpen4);
        ivOpen5 = findViewById(R.id.ivOpen5);

        llP1 = findViewById(R.id.llP1);
        llP2 = findViewById(R.id.llP2);
        llP3 = findViewById(R.id.llP3);
        llP4 = findViewById(R.id.llP4);
        llP5 = findViewById(R.id.llP5);

        tvP1Price = findViewById(R.id.tvP1Price);
        tvP2Price = findViewById(R.id.tvP2Price);
        tvP3Price = findViewById(R.id.tvP3Price);
        tvP4Price = findViewById(R.id.tvP4Price);
        tvP5Price = findViewById(R.id.tvP5Price);

        ivP1 = findViewById(R.id.ivP1);
        ivP2 = findViewById(R.id.ivP2);
        ivP3 = findViewById(R.id.ivP3);
        ivP4 = findViewById(R.id.ivP4);
        ivP5 = findViewById(R.id.ivP5);

        ivP1Level = findViewById(R.id.ivP1Level);
        ivP2Level = findViewById(R.id.ivP2Level);
        ivP3Level = findViewById(R.id.ivP3Level);
        ivP4Level = findViewById(R.id.ivP4Level);
        ivP5Level = findViewById(R.id.ivP5Level);

        // Each index selects one slot. Entries past index 4 are skipped, and with fewer than five
        // items the remaining slots keep their layout defaults.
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
            }
        }

        // Views set to INVISIBLE keep their layout space until a fade makes them visible; GONE
        // views take no space. Mode 2 shows ivZwyc at once. Modes 3 and 4 hide all of these except
        // the INVISIBLE official group. Any other mode, including 0, gets the trial layout.
        if (lotteryMode == 2) { //0未知；1试玩；2抽物；3兑换；4回收
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.VISIBLE);
            llTest.setVisibility(View.GONE);
            ivLbzd.setVisibility(View.GONE);
        } else if (lotteryMode == 3) {
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
            ivLbzd.setVisibility(View.GONE);
        } else if (lotteryMode == 4) {
            llOfficial.setVisibility(View.INVISIBLE);
            ivZwyc.setVisibility(View.GONE);
            llTest.setVisibility(View.GONE);
            ivLbzd.setVisibility(View.GONE);
        } else { //试玩
            llTest.setVisibility(View.INVISIBLE);
            ivLbzd.setVisibility(View.INVISIBLE);
            llOfficial.setVisibility(View.GONE);
        }

        // Only mode 1 counts as trial here, so mode 0 gets the trial layout above but the red icon
        // and count row below. For example, with mode 3 and number 2, the row shows "2".
        if (lotteryMode == 1) {
            ivGxkc.setImageResource(R.drawable.ic_swb_red); //摁钮：试玩
            llNum.setVisibility(View.GONE);
            startOtherAnimatorSet(llTest);
        } else {
            ivGxkc.setImageResource(R.drawable.ic_gxkc_red); //红色
            if (boxNumber <= 0) {
                llNum.setVisibility(View.GONE);
            } else {
                llNum.setVisibility(View.VISIBLE);
                tvNum.setText(String.valueOf(boxNumber));
            }
        }

        // Fades in for every mode, after the trial group's fade (if any) has started.
        startOtherAnimatorSet(ivGxkc);

        // Slot positions 0 to 4 index straight into datas; a slot with no item opens nothing.
        llP1.setOnClickListener(v -> awardClicks(0));
        llP2.setOnClickListener(v -> awardClicks(1));
        llP3.setOnClickListener(v -> awardClicks(2));
        llP4.setOnClickListener(v -> awardClicks(3));
        llP5.setOnClickListener(v -> awardClicks(4));

        // Each cover hides itself on click, so it can be tapped only once. Each slot's reveal
        // therefore decrements animNum exactly once.
        ivOpen1.setOnClickListener(v -> {
            ivOpen1.clearAnimation();
            ivOpen1.setVisibility(View.GONE);
            startAwardAnimatorSet(llP1);
        });

        ivOpen2.setOnClickListener(v -> {
            ivOpen2.clearAnimation();
            ivOpen2.setVisibility(View.GONE);
            startAwardAnimatorSet(llP2);
        });

        ivOpen3.setOnClickListener(v -> {
            ivOpen3.clearAnimation();
            ivOpen3.setVisibility(View.GONE);
            startAwardAnimatorSet(llP3);
        });

        ivOpen4.setOnClickListener(v -> {
            ivOpen4.clearAnimation();
            ivOpen4.setVisibility(View.GONE);
            startAwardAnimatorSet(llP4);
        });

        ivOpen5.setOnClickListener(v -> {
            ivOpen5.clearAnimation();
            ivOpen5.setVisibility(View.GONE);
            startAwardAnimatorSet(llP5);
        });

        // Both lists are horizontal and not reversed; opposite scrolling comes only from the signs
        // in scrollRunnable.
        recyclerViewTop.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerViewBottom.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerViewTop.setAdapter(new PictureAdapter(this, true));
        recyclerViewBottom.setAdapter(new PictureAdapter(this, false));

        // The shared listener claims every touch, so users cannot drag either list.
        recyclerViewTop.addOnItemTouchListener(onItemTouchListener);
        recyclerViewBottom.addOnItemTouchListener(onItemTouchListener);

        // The bottom list starts at item 2 and the top list at item 0; onStop restores these same
        // positions.
        recyclerViewBottom.scrollToPosition(2);
        // Starts the first scroll tick; each later tick is posted by the runnable itself.
        handler.postDelayed(scrollRunnable, 10);

        AnimUtil.animator1Set(ivOpen1);
        AnimUtil.animator1Set(ivOpen2);
        AnimUtil.animator1Set(ivOpen3);
        AnimUtil.animator1Set(ivOpen4);
        AnimUtil.animator1Set(ivOpen5);
    }

    /**
     * Grades "1" to "4" each load one badge drawable; any other value leaves the badge as the
     * layout defines it.
     */
    private void setLevelImg(ImageView ivLevel, String grade_id) {
        switch (grade_id) {
            case "4":
                Glide.with(getApplicationContext()).load(R.drawable.level_cs).into(ivLevel);
                break;
            case "3":
                Glide.with(getApplicationContext()).load(R.drawable.level_ss).into(ivLevel);
                break;
            case "2":
                Glide.with(getApplicationContext()).load(R.drawable.level_xy).into(ivLevel);
                break;
            case "1":
                Glide.with(getApplicationContext()).load(R.drawable.level_pt).into(ivLevel);
                break;
            default:
        }
    }

    /**
     * Slots past the end of datas do nothing. For example, with 3 items, tapping slot 4 (index 3)
     * returns here.
     */
    private void awardClicks(int position) {
        if (position >= datas.size()) {
            return;
        }
        Intent intent = new Intent(Award5Activity.this, GoodsDetailActivity.class);
        intent.putExtra("id", datas.get(position).getId());
        startActivity(intent);
    }

    private void startAwardAnimatorSet(View view) {
        // Both axes grow from 0.4 to full size together over 600 ms. The anticipate interpolator
        // first dips the scale below 0.4 before growing it.
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.4f, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.4f, 1f);
        animatorSetAward = new AnimatorSet();
        //先执行放大
        animatorSetAward.setDuration(600);
        animatorSetAward.setInterpolator(new AnticipateInterpolator());
        animatorSetAward.play(animatorScaleX).with(animatorScaleY);
        animatorSetAward.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // animNum starts at 5 and counts finished reveals. The follow-up buttons fade in
                // only after the fifth one ends. Calling end() from onStop also runs this
                // listener.
                animNum -= 1;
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
        // The slot is made visible before start, so the reveal shows from its first frame.
        view.setVisibility(View.VISIBLE);
        animatorSetAward.start();
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void startOtherAnimatorSet(View view) {
        // With three values, alpha reaches 1 halfway through the animation's progress and then
        // stays at 1 for the rest of the 1000 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1.0f, 1.0f);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the fade begins, so views set to GONE or INVISIBLE in
                // initView appear at alpha 0 and brighten from there.
                view.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        animator.start();
    }

    //滚动的逻辑方法
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            //滚动的常速
            recyclerViewTop.scrollBy(3, 0);
            recyclerViewBottom.scrollBy(-3, 0);
            // The runnable reposts itself, so the loop runs until removeCallbacks in onStop.
            handler.postDelayed(scrollRunnable, 10);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the scroll loop and rewinds both lists to where they start while the screen is
        // hidden; onRestart starts the loop again.
        handler.removeCallbacks(scrollRunnable);
        // The reset happens after removeCallbacks, so no pending tick moves the lists again before
        // onRestart.
        recyclerViewTop.scrollToPosition(0);
        recyclerViewBottom.scrollToPosition(2);
        // Ending the set jumps the slot to full size instead of leaving it half scaled while
        // hidden.
        if (animatorSetAward != null && animatorSetAward.isRunning())
            animatorSetAward.end();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop has removed the runnable, so at most one scroll loop is
        // ever queued.
        handler.postDelayed(scrollRunnable, 10);
    }

    @Override
    protected void onDestroy() {
        // The sound pool is released as the screen is destroyed, after playback started in
        // initData.
        SoundPoolUtil.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key returns no "flag" extra, unlike the buttons in onClick.
            setResult(Activity.RESULT_OK);
            finish();
            // The activity is already finishing, so the returned value does not keep the screen
            // open.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private final RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Returning true sends every gesture to the empty onTouchEvent, so item views never
            // get the touch.
            return true;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * The caller reads "flag" from the result Intent to choose its next step. An id not listed
     * here does nothing, and the screen stays open.
     */
    @Override
    public void onClick(View v) {
        // Compares ids with if/else rather than a switch, which keeps working when resource ids
        // are not compile-time constants.
        int id = v.getId();
        Intent intent = new Intent();
        if (id == R.id.iv_home) {//回首页
            intent.putExtra("flag", 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_lbzd) {//再次试玩
            intent.putExtra("flag", 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_hsth) {//回收退货
            intent.putExtra("flag", 2);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.iv_zwyc) {//晒单
            intent.putExtra("flag", 3);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
