/*
 * Shows a three-slot prize reveal screen built from the launching Intent: box name, image and
 * price, a mode, a count and a list whose first three items fill the slots. Tapping a slot's open
 * button hides it and scales the slot in; after three reveals end, a mode-dependent panel fades
 * in. Two picture strips scroll in opposite directions via a self-reposting Runnable on the
 * main-thread Handler, which onStop removes and onRestart reposts. The back key and onClick both
 * finish with RESULT_OK, onClick adding a "flag" extra chosen by the tapped view's id.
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

public class Award3Activity extends Activity implements View.OnClickListener {
    /**
     * Box details from the Intent extras, shown in the header in initView.
     */
    String boxName;
    String boxImage;
    String boxPrice;

    private LinearLayout llNum;
    private TextView tvNum;
    ImageView ivBoxImg;
    TextView tvBoxName;
    TextView tvBoxPrice;
    private RecyclerView recyclerViewTop, recyclerViewBottom;
    /**
     * Created with the Activity on the main thread, so the scroll Runnable runs on the UI thread
     * and may touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Holds only the most recently started reveal set, so onStop can end that one alone.
     */
    private AnimatorSet animatorSetAward;
    ArrayList<LotteryBean> datas;
    ImageView ivP1;
    ImageView ivP1Level;
    ImageView ivP2;
    ImageView ivP2Level;
    ImageView ivP3;
    ImageView ivP3Level;
    private ImageView ivGxkc;
    private LinearLayout llTest;
    private ImageView ivLbzd;
    private LinearLayout llOfficial;
    private ImageView ivZwyc;

    ImageView ivOpen1;
    ImageView ivOpen2;
    ImageView ivOpen3;

    RelativeLayout llP1;
    RelativeLayout llP2;
    RelativeLayout llP3;
    TextView tvP1Price;
    TextView tvP2Price;
    TextView tvP3Price;
    /**
     * 1 is the default; 3 and 4 set the same visibility, and any other value takes the mode-1
     * visibility branch but the non-1 count and fade branches.
     */
    private int lotteryMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 字体颜色修改
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        setContentView(R.layout.activity_award3);

        Intent intent = getIntent();
        boxName = intent.getStringExtra("boxName");
        boxImage = intent.getStringExtra("boxImage");
        boxPrice = intent.getStringExtra("boxPrice");
        // 1 为试玩
        lotteryMode = intent.getIntExtra("tryPlay", 1);
        boxNumber = intent.getIntExtra("number", -1);
        // initView calls datas.size() at once, so this extra must hold a non-null list.
        datas = (ArrayList<LotteryBean>) intent.getSerializableExtra("data");

        initView();
        initData();
    }

    private void initData() {
        // Starts the opening sound on a new thread rather than on the UI thread.
        new Thread(() -> SoundPoolUtil.playFiles(this, R.raw.lottery_open)).start();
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
        llP1 = findViewById(R.id.llP1);
        llP2 = findViewById(R.id.llP2);
        llP3 = findViewById(R.id.llP3);
        tvP1Price = findViewById(R.id.tvP1Price);
        tvP2Price = findViewById(R.id.tvP2Price);
        tvP3Price = findViewById(R.id.tvP3Price);
        ivP1 = findViewById(R.id.ivP1);
        ivP2 = findViewById(R.id.ivP2);
        ivP3 = findViewById(R.id.ivP3);
        ivP1Level = findViewById(R.id.ivP1Level);
        ivP2Level = findViewById(R.id.ivP2Level);
        ivP3Level = findViewById(R.id.ivP3Level);
        // Only indexes 0 to 2 are used; with two items, slot 3 keeps its layout defaults, and
        // extra items are ignored.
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
            }
        }

        // INVISIBLE keeps a view's space so a later fade-in does not move the layout; here
        // llOfficial (modes 2 to 4) or llTest and ivLbzd (mode 1) wait to fade in.
        if (lotteryMode == 2) {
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
        } else {
            llTest.setVisibility(View.INVISIBLE);
            ivLbzd.setVisibility(View.INVISIBLE);
            llOfficial.setVisibility(View.GONE);
        }

        // For example, mode 2 with number 5 shows "5"; number 0 or the default -1 hides the count
        // row.
        if (lotteryMode != 1) {
            ivGxkc.setImageResource(R.drawable.ic_gxkc_red);
            if (boxNumber <= 0) {
                llNum.setVisibility(View.GONE);
            } else {
                llNum.setVisibility(View.VISIBLE);
                tvNum.setText(String.valueOf(boxNumber));
            }
        } else {
            ivGxkc.setImageResource(R.drawable.ic_swb_red);
            llNum.setVisibility(View.GONE);
            // In mode 1 llTest fades in at once, while ivLbzd waits for all three reveals.
            startOtherAnimatorSet(llTest);
        }
        startOtherAnimatorSet(ivGxkc);

        // Slot indexes match positions in datas; a slot with no item opens nothing.
        llP1.setOnClickListener(view -> {
            awardClicks(0);
        });
        llP2.setOnClickListener(view -> {
            awardClicks(1);
        });
        llP3.setOnClickListener(view -> {
            awardClicks(2);
        });
        ivOpen1.setOnClickListener(view -> {
            // Stops the looping AnimUtil animation so hiding the button is not undone.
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

        recyclerViewTop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewBottom.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTop.setAdapter(new PictureAdapter(this, true));
        recyclerViewBottom.setAdapter(new PictureAdapter(this, false));

        // One shared listener swallows every touch on both strips, so only the scroll loop moves
        // them.
        recyclerViewTop.addOnItemTouchListener(onItemTouchListener);
        recyclerViewBottom.addOnItemTouchListener(onItemTouchListener);
        // The bottom strip starts at position 2; onStop resets it there too.
        recyclerViewBottom.scrollToPosition(2);
        // With DISTANCE 3 px per 10 ms post, each strip moves at most about 300 px per second.
        handler.postDelayed(scrollRunnable, NORMAL_DELAY);
        AnimUtil.animator1Set(ivOpen1);
        AnimUtil.animator1Set(ivOpen2);
        AnimUtil.animator1Set(ivOpen3);
    }

    /**
     * Grades "1" to "4" choose a badge; any other string leaves the image unchanged, and a null
     * level throws NullPointerException from the switch on a String.
     */
    private void setLevelImg(ImageView img, String level) {
        switch (level) {
            case "1":
                Glide.with(getApplicationContext()).load(R.drawable.level_pt).into(img);
                break;
            case "2":
                Glide.with(getApplicationContext()).load(R.drawable.level_xy).into(img);
                break;
            case "3":
                Glide.with(getApplicationContext()).load(R.drawable.level_ss).into(img);
                break;
            case "4":
                Glide.with(getApplicationContext()).load(R.drawable.level_cs).into(img);
                break;
        }
    }

    /**
     * Slots beyond the list size do nothing, e.g. slot 3 when only two items arrived.
     */
    private void awardClicks(int index) {
        if (index >= datas.size()) {
            return;
        }
        Intent intent = new Intent(Award3Activity.this, GoodsDetailActivity.class);
        intent.putExtra("id", datas.get(index).getId());
        startActivity(intent);
    }

    /**
     * Counts reveals still to finish; the third end brings it to 0 and starts the closing fade.
     */
    int animNum = 3;

    private void startAwardAnimatorSet(View v) {
        // Scales the slot from 40% to full size on both axes together.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(v, "scaleX", 0.4f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(v, "scaleY", 0.4f, 1f);
        animatorSetAward = new AnimatorSet();
        animatorSetAward.setDuration(800);
        // AnticipateInterpolator first pulls back, so the scale dips below 0.4 before growing to
        // 1.
        animatorSetAward.setInterpolator(new AnticipateInterpolator());
        animatorSetAward.play(animatorX).with(animatorY);
        animatorSetAward.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reaching 0 starts the fade once; any later end drives it negative and triggers
                // nothing.
                animNum--;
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
        // The slot is shown before starting so the whole scale-in is seen.
        v.setVisibility(View.VISIBLE);
        animatorSetAward.start();
    }

    private void startOtherAnimatorSet(View v) {
        // Three values are spread evenly over 1000 ms, so alpha reaches 1 at 500 ms and holds
        // there.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1f, 1f);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility changes only once the animation starts with alpha at 0, so the view
                // does not flash at full opacity first.
                v.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        animator.start();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the self-posting scroll loop, then resets both strips to where they start.
        handler.removeCallbacks(scrollRunnable);
        recyclerViewTop.scrollToPosition(0);
        recyclerViewBottom.scrollToPosition(2);
        if (animatorSetAward != null && animatorSetAward.isRunning()) {
            // end() jumps to the final scale and still fires onAnimationEnd, so animNum is
            // decremented for a reveal cut short here.
            animatorSetAward.end();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the Runnable, so posting here restarts a single loop instead of adding a
        // second one.
        handler.postDelayed(scrollRunnable, NORMAL_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Releases the sound resources before super.onDestroy.
        SoundPoolUtil.release();
        super.onDestroy();
    }

    /**
     * Reposts itself every NORMAL_DELAY until onStop removes it; onRestart posts it again.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Equal and opposite offsets move the strips in opposite directions.
            recyclerViewTop.scrollBy(DISTANCE, 0);
            recyclerViewBottom.scrollBy(-DISTANCE, 0);
            handler.postDelayed(this, NORMAL_DELAY);
        }
    };

    private final RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Returning true claims every touch event, and onTouchEvent ignores them, so the
            // strips cannot be dragged or tapped.
            return true;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    // 设置滚动速度和方向
    private static final int DISTANCE = 3;
    /**
     * Delay in milliseconds between scroll steps.
     */
    private static final long NORMAL_DELAY = 10;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns RESULT_OK with no data, unlike onClick, which adds a "flag" extra.
            setResult(Activity.RESULT_OK);
            finish();
            // Returning false after finish() leaves the key unconsumed; the Activity is already
            // finishing.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    int boxNumber;

    @Override
    public void onClick(View v) {
        // Maps the home, iv_lbzd, iv_hsth and iv_zwyc views to flags 0 to 3; other ids do nothing.
        int id = v.getId();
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
