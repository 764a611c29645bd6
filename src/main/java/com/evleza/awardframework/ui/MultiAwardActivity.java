/*
 * Plays a staged prize reveal for awards passed as JSON in the "params" intent extra. Tapping
 * openBtn pulses it and pushes the two halves of bg_open apart. The awards are then parsed and
 * shown one at a time in awardFl: the frame scales in, gsIv pulses, and a two-stage wipe swaps in
 * the next award. curPosition picks the award in the frame and endShow picks the next summary
 * slot. Each step starts from an animation listener of the step before it, so the callbacks fix
 * the order, and after the last award up to five summary slots fill one after another.
 */
package com.evleza.awardframework.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.LotteryBean;
import com.evleza.awardframework.bean.ParamsBean;

import java.util.List;

public class MultiAwardActivity extends Activity {


    /**
     * This is the index into awards of the award shown in the big frame. Only startGsAnim advances
     * it, and never past awards.size() - 1.
     */
    private int curPosition = 0;
    /**
     * Filled only in openStep3, after the opening animation; initData, openStep4, startGsAnim and
     * startSkipAnim all index into it, so none of them may run before openStep3 has set it.
     */
    private List<LotteryBean> awards;
    private ImageView openBtn;
    private ImageView stepUp;
    private ImageView stepDown;
    private ImageView stepTag;
    /**
     * Halves of bg_open from getCropBitmaps: [0] is drawn in stepUp and [1] in stepDown, and their
     * heights set how far openStep1 moves the pieces.
     */
    Bitmap[] bitmaps;
    private ImageView topSkipIv;
    private ImageView bottomSkipIv;
    private ImageView topEndSkipIv;
    private ImageView bottomEndSkipIv;
    private ImageView gxkcIv;
    private ImageView bgLeftIv;
    private ImageView bgRightIv;
    private FrameLayout awardFl;
    private ImageView gsIv;
    private ImageView awardTypeIv;
    private TextView awardNameTv;
    private TextView priceTv;
    private ImageView awardIv;
    private ConstraintLayout bgCl;
    Button stopBtn;
    /**
     * step4Rl is the summary container; the numbered containers, images, price texts and tags
     * below make five slots, and slot n shows awards.get(n - 1) once openStep4 reaches it.
     */
    RelativeLayout step4Rl;
    RelativeLayout step4Rl1;
    RelativeLayout step4Rl2;
    RelativeLayout step4Rl3;
    RelativeLayout step4Rl4;
    RelativeLayout step4Rl5;
    ImageView step4Iv1;
    ImageView step4Iv2;
    ImageView step4Iv3;
    ImageView step4Iv4;
    ImageView step4Iv5;
    TextView step4Tv1;
    TextView step4Tv2;
    TextView step4Tv3;
    TextView step4Tv4;
    TextView step4Tv5;
    ImageView step4Tag1;
    ImageView step4Tag2;
    ImageView step4Tag3;
    ImageView step4Tag4;
    ImageView step4Tag5;


    /**
     * Both window calls come before setContentView because requestWindowFeature has to be made
     * before content is added. initView then binds the views and arms the button, so nothing
     * animates until the first tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置页面全屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_award);
        initView();
    }



    private void initView() {
        openBtn = findViewById(R.id.openBtn);
        stepUp = findViewById(R.id.iv_step1_up);
        stepDown = findViewById(R.id.iv_step1_down);
        stepTag = findViewById(R.id.iv_step1_tag);
        // The source image is decoded once here; its halves fill the two pieces that openStep1
        // slides apart.
        bitmaps = getCropBitmaps(BitmapFactory.decodeResource(getResources(), R.drawable.bg_open));
        openBtn.setVisibility(View.VISIBLE);
        stepTag.setVisibility(View.VISIBLE);
        stepUp.setVisibility(View.VISIBLE);
        stepDown.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(this.bitmaps[0]).into(stepUp);
        Glide.with(getApplicationContext()).load(this.bitmaps[1]).into(stepDown);
        // The only entry into the animation chain; every later step is started from a listener
        // further down.
        openBtn.setOnClickListener(v -> {
            openStep1();
        });
        topSkipIv = findViewById(R.id.iv_skip_anim_top_start);
        bottomSkipIv = findViewById(R.id.iv_skip_anim_bottom_start);


        topEndSkipIv = findViewById(R.id.iv_skip_anim_top_end);
        bottomEndSkipIv = findViewById(R.id.iv_skip_anim_bottom_end);

        gxkcIv = findViewById(R.id.iv_gxkc);
        //两个背景图
        bgLeftIv = findViewById(R.id.iv_bg_left);
        bgRightIv = findViewById(R.id.iv_bg_right);
        //中奖框
        awardFl = findViewById(R.id.fl_award);
        gsIv = findViewById(R.id.iv_gs);

        awardTypeIv = findViewById(R.id.iv_award_type);
        awardNameTv = findViewById(R.id.tv_award_name);
        priceTv = findViewById(R.id.tv_price);
        awardIv = findViewById(R.id.iv_award);
        bgCl = findViewById(R.id.cl_bg);


        stopBtn = findViewById(R.id.stopBtn);
        step4Rl = findViewById(R.id.step4_rl);
        step4Rl1 = findViewById(R.id.step4_rl1);
        step4Rl2 = findViewById(R.id.step4_rl2);
        step4Rl3 = findViewById(R.id.step4_rl3);
        step4Rl4 = findViewById(R.id.step4_rl4);
        step4Rl5 = findViewById(R.id.step4_rl5);
        step4Iv1 = findViewById(R.id.step4_iv1);
        step4Iv2 = findViewById(R.id.step4_iv2);
        step4Iv3 = findViewById(R.id.step4_iv3);
        step4Iv4 = findViewById(R.id.step4_iv4);
        step4Iv5 = findViewById(R.id.step4_iv5);
        step4Tv1 = findViewById(R.id.step4_tv1);
        step4Tv2 = findViewById(R.id.step4_tv2);
        step4Tv3 = findViewById(R.id.step4_tv3);
        step4Tv4 = findViewById(R.id.step4_tv4);
        step4Tv5 = findViewById(R.id.step4_tv5);
        step4Tag1 = findViewById(R.id.step4Tag1);
        step4Tag2 = findViewById(R.id.step4Tag2);
        step4Tag3 = findViewById(R.id.step4Tag3);
        step4Tag4 = findViewById(R.id.step4Tag4);
        step4Tag5 = findViewById(R.id.step4Tag5);
    }

    /**
     * Fills the frame from one award. Grade ids "1" to "4" each pick a badge; any other id leaves
     * awardTypeIv with whatever it last held. It is called first from openStep3, then again from
     * each wipe while the frame is hidden.
     */
    private void initData(LotteryBean item) {
        Glide.with(getApplicationContext()).load(item.getImage()).into(awardIv);
        priceTv.setText(String.format("￥ %s", item.getPrice()));
        awardNameTv.setText(item.getStore_name());
        switch (item.getGrade_id()) {
            case "1"://普通奖--->PT
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_pt).into(awardTypeIv);
                break;
            case "2"://幸运奖--->XY
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_xy).into(awardTypeIv);
                break;
            case "3"://商场会员奖--->SS
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_ss).into(awardTypeIv);
                break;
            case "4"://特等奖--->CS
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_cs).into(awardTypeIv);
                break;
        }
    }

    /**
     * 第一步开始（打开按钮）
     */

    private void openStep1(){
        // The button shrinks to 0.8, returns, swells to 1.2 and settles at 1; the
        // anticipate-overshoot interpolator pushes it slightly past these values at both ends.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(openBtn, "scaleX", 1f, 0.8f, 1f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(openBtn, "scaleY", 1f, 0.8f, 1f, 1.2f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(1000);
        animSet.setInterpolator(new AnticipateOvershootInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Travel distance, for example with a half 400 px high and a button 121 px high:
                // 121 / 2 is 60 in int math, so the tag and upper half end at -460 and the lower
                // half and button at +460.
                stepTag.animate().setDuration(1000).translationY(-bitmaps[0].getHeight() - openBtn.getHeight() / 2).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        stepTag.setVisibility(View.GONE);
                    }
                }).start();

                stepUp.animate().setDuration(1000).translationY(-bitmaps[0].getHeight() - openBtn.getHeight() / 2).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        stepUp.setVisibility(View.GONE);
                    }
                }).start();

                stepDown.animate().setDuration(1000).translationY(bitmaps[1].getHeight() + openBtn.getHeight() / 2).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        stepDown.setVisibility(View.GONE);
                    }
                }).start();

                // All four slides last 1000 ms, but only the button's end listener moves the chain
                // on, so openStep2 runs once.
                openBtn.animate().setDuration(1000).translationY(bitmaps[1].getHeight() + openBtn.getHeight() / 2).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        openBtn.setVisibility(View.GONE);
                        openStep2();
                    }
                }).start();
            }
        });
        // The pulse plays as one 1000 ms set, and the slides start only from its end listener, so
        // the pulse finishes before the box opens.
        animSet.play(scaleX).with(scaleY);
        animSet.start();
    }

    /**
     * Adds no step of its own and passes straight on.
     */
    private void openStep2() {
        openStep3();
    }

    private void openStep3() {
        // The list is mapped from the "params" JSON onto ParamsBean with fastjson. This happens
        // here, after the box has opened, not in onCreate.
        ParamsBean paramsBean = JSON.parseObject(getIntent().getStringExtra("params"), ParamsBean.class);
        awards = paramsBean.getList();
        // A null or empty list ends the chain here: the box opens, but no award frame appears.
        if (awards != null && awards.size() > 0) {
            initData(awards.get(curPosition));
            initStartAnim();
        }
    }


    /**
     * One-based number of the next summary slot; openStep4 reads awards.get(endShow - 1) and then
     * advances it. Nothing resets it, so the summary is built once.
     */
    int endShow = 1;

    /**
     * Fills one slot, zooms it in, then from its end listener calls itself for the next slot. The
     * priceTv parameter hides the field of that name, so the price goes to the slot's own text.
     * With 3 awards, slot 1 moves endShow from 1 to 2, slot 2 from 2 to 3, slot 3 from 3 to 4, and
     * then 4 > 3 returns. With 7 awards, endShow is 6 after slot 5; no case matches, so at most
     * five slots are filled.
     */
    private void openStep4(View rl, ImageView image, TextView priceTv, ImageView tagIv) {
        //奖励图片
        Glide.with(getApplicationContext()).load(awards.get(endShow - 1).getImage()).into(image);
        //奖励价格
        priceTv.setText(String.format("¥ %s", awards.get(endShow - 1).getPrice()));
        switch (awards.get(endShow - 1).getGrade_id()) {
            case "1"://普通奖--->PT
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_pt_tag).into(tagIv);
                break;
            case "2"://幸运奖--->XY
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_xy_tag).into(tagIv);
                break;
            case "3"://商场会员奖--->SS
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_ss_tag).into(tagIv);
                break;
            case "4"://特等奖--->CS
                Glide.with(getApplicationContext()).load(R.drawable.ic_multi_cs_tag).into(tagIv);
                break;
        }
        // Advanced before the animation starts, so the end listener already sees the number of the
        // following slot.
        endShow++;
        AnimatorSet animatorSet = alphaAndScale(rl);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Shown only as the fade begins, so the slot never appears before its alpha starts
                // from 0.
                rl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A list of fewer than five awards fills only as many slots.
                if (endShow > awards.size()) {
                    return;
                }
                switch (endShow) {
                    case 2:
                        openStep4(step4Rl2, step4Iv2,step4Tv2,step4Tag2);
                        break;
                    case 3:
                        openStep4(step4Rl3, step4Iv3,step4Tv3,step4Tag3);
                        break;
                    case 4:
                        openStep4(step4Rl4, step4Iv4,step4Tv4,step4Tag4);
                        break;
                    case 5:
                        openStep4(step4Rl5, step4Iv5,step4Tv5,step4Tag5);
                        break;
                }
            }
        });

        animatorSet.start();
    }

    /**
     * Returns the set unstarted so callers can attach listeners first. The view fades from 0 to 1
     * while shrinking from 3x through 2x to normal size, all in 200 ms.
     */
    private AnimatorSet alphaAndScale(View view) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 3f, 2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 3f, 2f, 1f);
        alpha.setDuration(200);
        scaleX.setDuration(200);
        scaleY.setDuration(200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(scaleX).with(scaleY);
        return animatorSet;
    }


    /**
     * Used only for the first award. It starts three things together: the background settle, the
     * fly-ins with isFirst true (500 ms delay), and the frame scale-in, whose end drives the rest
     * of the loop.
     */
    private void initStartAnim() {
        //缩小背景动画
        startNarrowBgAnim();
        //优惠券框动画
        startPageAnim(true);
        //惊喜奖动画
        startAwardAnim();
    }


    /**
     * Runs the wipe between awards. When stage two begins, the frame is hidden and refilled from
     * awards.get(curPosition), which startGsAnim has already advanced. At the end, isLastPosition
     * chooses between the next frame animation and the summary.
     */
    private void startSkipAnim(boolean isLastPosition) {
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator topSkipOutAnim = ObjectAnimator.ofFloat(topSkipIv, "translationX", -screenWidth, 0);
        ObjectAnimator topSkipInAnim = ObjectAnimator.ofFloat(topSkipIv, "translationX", 0, screenWidth);
        ObjectAnimator bottomSkipInAnim = ObjectAnimator.ofFloat(bottomSkipIv, "translationX", screenWidth, 0);
        ObjectAnimator bottomSkipOutAnim = ObjectAnimator.ofFloat(bottomSkipIv, "translationX", 0, -screenWidth);

        //跳闪结束
        ObjectAnimator topEndSkipAnim = ObjectAnimator.ofFloat(topEndSkipIv, "translationX", -topEndSkipIv.getWidth(), screenWidth);
        ObjectAnimator bottomEndSkipAnim = ObjectAnimator.ofFloat(bottomEndSkipIv, "translationX", screenWidth, -topEndSkipIv.getWidth());
        // Every Builder call refers back to topSkipInAnim. The with() calls start topEndSkipAnim,
        // bottomEndSkipAnim and bottomSkipOutAnim alongside it, and both after() calls hold that
        // group until topSkipOutAnim and bottomSkipInAnim end. Stage one therefore slides
        // topSkipIv in from the left and bottomSkipIv in from the right; in stage two they leave
        // by the opposite sides while the end strips cross the screen.
        animatorSet.play(topSkipInAnim).with(topEndSkipAnim).with(bottomEndSkipAnim)// 上图进入右侧，底图跳出屏外
                .after(topSkipOutAnim)// 上图进入左侧
                .with(bottomSkipOutAnim)// 下图进入左侧
                .after(bottomSkipInAnim);// 下图在右侧
        // The set's duration applies to each child, so each stage takes 500 ms and the whole wipe
        // about 1000 ms.
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                topSkipIv.setVisibility(View.VISIBLE);
                bottomSkipIv.setVisibility(View.VISIBLE);
                //放大背景
                startEnlargeBgAnim();
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // All four strips are hidden when the set ends, so none stays at its last offset.
                topSkipIv.setVisibility(View.GONE);
                bottomSkipIv.setVisibility(View.GONE);
                topEndSkipIv.setVisibility(View.GONE);
                bottomEndSkipIv.setVisibility(View.GONE);
                // On the last award curPosition was not advanced: stage two refilled the hidden
                // frame with the same award and skipped startPageAnim. The frame views therefore
                // stay invisible while the summary appears.
                if (isLastPosition) {//最后一次中奖
                    // The summary container is shown before the slots are filled one by one,
                    // starting with slot 1.
                    step4Rl.setVisibility(View.VISIBLE);
                    stopBtn.setVisibility(View.VISIBLE);
                    openStep4(step4Rl1, step4Iv1,step4Tv1,step4Tag1);
                } else {
                    //播放中奖框动画
                    startAwardAnim();
                }
                super.onAnimationEnd(animation);
            }
        });
        //跳闪结束动画监听
        topEndSkipAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                hideAllView();
                //更新数据，并让中奖页的背景和状态重置
                initData(awards.get(curPosition));
                //展示跳闪结束动画
                topEndSkipIv.setVisibility(View.VISIBLE);
                bottomEndSkipIv.setVisibility(View.VISIBLE);
                //缩小背景图片
                startNarrowBgAnim();
                if (!isLastPosition) {//不是最后一次中奖时显示各组件从隐藏到显示的动画
                    //更新中奖页各飞入组件
                    startPageAnim(false);
                }
                super.onAnimationStart(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * INVISIBLE keeps these views in the layout, so the getLeft and getWidth values read by the
     * fly-in animations stay at their laid-out values.
     */
    private void hideAllView() {
        gxkcIv.setVisibility(View.INVISIBLE);
        bgLeftIv.setVisibility(View.INVISIBLE);
        bgRightIv.setVisibility(View.INVISIBLE);
        awardFl.setVisibility(View.INVISIBLE);
        gsIv.setVisibility(View.INVISIBLE);
        awardTypeIv.setVisibility(View.INVISIBLE);
        awardNameTv.setVisibility(View.INVISIBLE);
        priceTv.setVisibility(View.INVISIBLE);
    }




    /**
     * Starts the three fly-in groups at the same moment; isFirst only chooses the start delay of
     * the badge, name and price group.
     */
    private void startPageAnim(boolean isFirst) {
        startGxkcAnim();
        startBgLeftRightAnim();
        startGroupAnim(isFirst);
    }

    private void startGxkcAnim() {
        float left = gxkcIv.getLeft();
        float width = gxkcIv.getWidth();
        float height = gxkcIv.getHeight();
        // For example, left 40 px and width 200 px give a start offset of -240, which puts the
        // right edge at the parent's left edge; gxkcIv enters from just off the left side and from
        // one height above.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(gxkcIv, "translationX", -(left + width), 0f);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(gxkcIv, "translationY", -height, 0f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(gxkcIv, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(translationAnim).with(translationYAnim).with(alphaAnim);
        set.setInterpolator(new AnticipateOvershootInterpolator());
        set.setDuration(1000);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                gxkcIv.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        set.start();
    }

    private void startBgLeftRightAnim() {
        // The left piece starts half its width to the left and half its width lower, turned -90°.
        // The right piece starts half its width to the right, turned +90°. Both return to 0 in 500
        // ms.
        ObjectAnimator leftTranslationXAnim = ObjectAnimator.ofFloat(bgLeftIv, "translationX", -bgLeftIv.getWidth() / 2f, 0f);
        ObjectAnimator leftTranslationYAnim = ObjectAnimator.ofFloat(bgLeftIv, "translationY", bgLeftIv.getWidth() / 2f, 0);
        ObjectAnimator rightTranslationXAnim = ObjectAnimator.ofFloat(bgRightIv, "translationX", bgRightIv.getWidth() / 2f, 0f);
        ObjectAnimator leftRotationAnim = ObjectAnimator.ofFloat(bgLeftIv, "rotation", -90f, 0f);
        ObjectAnimator rightRotationAnim = ObjectAnimator.ofFloat(bgRightIv, "rotation", 90f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgLeftIv.setVisibility(View.VISIBLE);
                bgRightIv.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        animatorSet.play(leftTranslationXAnim).with(rightTranslationXAnim).with(leftRotationAnim).with(rightRotationAnim).with(leftTranslationYAnim);
        animatorSet.start();
    }

    /**
     * Grows awardFl from zero size and makes it visible only once scaling begins. Its end listener
     * is the only caller of startGsAnim.
     */
    private void startAwardAnim() {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(awardFl, "scaleX", 0, 1);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(awardFl, "scaleY", 0, 1);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(awardFl, "alpha", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setInterpolator(new AnticipateOvershootInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                awardFl.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startGsAnim();
                super.onAnimationEnd(animation);
            }
        });
        set.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
        set.start();
    }

    /**
     * A 1000 ms pulse on gsIv: scale goes 1.5, 1, 1.5 while alpha holds at 0.5 and then drops to
     * 0. Its end decides the next step.
     */
    private void startGsAnim() {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(gsIv, "scaleX", 1.5f, 1f, 1.5f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(gsIv, "scaleY", 1.5f, 1f, 1.5f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(gsIv, "alpha", 0.5f, 0.5f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                gsIv.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With 3 awards, the pulses at curPosition 0 and 1 advance it to 1 and 2 and run
                // normal wipes. At 2 the test 2 < 2 fails and the final wipe runs, so each award
                // gets one frame.
                if (curPosition < awards.size() - 1) {
                    curPosition++;
                    startSkipAnim(false);
                } else {
                    //表示已消耗完
                    startSkipAnim(true);
                }
                super.onAnimationEnd(animation);
            }
        });
        set.play(scaleXAnim).with(scaleYAnim).with(alphaAnim);
        set.start();
    }


    /**
     * Visibility is set from one child's listener, which fires only when scaling begins after the
     * start delay, so views hidden by hideAllView stay hidden through the delay. In a wipe this
     * set starts with stage two, and the 800 ms delay lets that 500 ms stage finish before they
     * grow in.
     */
    private void startGroupAnim(boolean isFirst) {
        ObjectAnimator typeScaleXAnim = ObjectAnimator.ofFloat(awardTypeIv, "scaleX", 0, 1);
        ObjectAnimator typeScaleYAnim = ObjectAnimator.ofFloat(awardTypeIv, "scaleY", 0, 1);
        ObjectAnimator nameScaleXAnim = ObjectAnimator.ofFloat(awardNameTv, "scaleX", 0, 1);
        ObjectAnimator nameScaleYAnim = ObjectAnimator.ofFloat(awardNameTv, "scaleY", 0, 1);
        ObjectAnimator priceScaleXAnim = ObjectAnimator.ofFloat(priceTv, "scaleX", 0, 1);
        ObjectAnimator priceScaleYAnim = ObjectAnimator.ofFloat(priceTv, "scaleY", 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new AccelerateInterpolator());
        typeScaleXAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                awardTypeIv.setVisibility(View.VISIBLE);
                awardNameTv.setVisibility(View.VISIBLE);
                priceTv.setVisibility(View.VISIBLE);
                super.onAnimationStart(animation);
            }
        });
        set.play(typeScaleXAnim).with(typeScaleYAnim).with(nameScaleXAnim).with(nameScaleYAnim).with(priceScaleXAnim).with(priceScaleYAnim);
        if (isFirst) {
            set.setStartDelay(500);
        } else {
            set.setStartDelay(800);
        }
        set.start();
    }

    /**
     * 缩小背景动画
     */
    private void startNarrowBgAnim() {
        // The explicit start value 1.2 is applied as soon as the animator starts, so on the first
        // award the background jumps to 1.2 and then settles to 1 over 500 ms.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(bgCl, "scaleY", 1.2f, 1f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.setDuration(500);
        scaleAnim.start();
    }

    /**
     * 放大背景动画
     */
    private void startEnlargeBgAnim() {
        // Mirror of startNarrowBgAnim; it runs only at the start of each wipe.
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(bgCl, "scaleY", 1f, 1.2f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.setDuration(500);
        scaleAnim.start();
    }
    /**
     * 对图片进行裁剪（左右两半）
     */
    public static Bitmap[] getCropBitmaps(Bitmap b) {
        // A null source gives null instead of an array.
        if (b == null) {
            return null;
        }
        // The halving uses integer division: a 301 px wide image gives two 150 px halves covering
        // x 0–149 and 150–299, and the last column is dropped. Both halves keep the full height.
        int uWidth = b.getWidth() / 2;
        int uHeight = b.getHeight();
        // 设置想要的大小

        // 左半部
        Bitmap up = Bitmap.createBitmap(b, 0, 0, uWidth, uHeight, null, false);

        // 右半部
        Bitmap down = Bitmap.createBitmap(b, uWidth, 0, uWidth, uHeight, null, false);

        Bitmap[] result = new Bitmap[2];
        result[0] = up;
        result[1] = down;

        // The source is recycled so that only the halves stay in memory. This is skipped if
        // createBitmap returned the source itself as up, because recycling it would also
        // invalidate the left half.
        if (b != null && !b.equals(up) && !b.isRecycled()) {
            b.recycle();
        }
        return result;
    }
}
