/*
 * Native uni-app component that shows a home screen: a title bar, a marquee notice, an image
 * banner and a tab strip whose pages are HomeFragment instances. The host page drives it through
 * the JS methods. categoryData builds one fragment per category and wires up the pager and tabs,
 * listData pushes list contents into a fragment by index, and bannerData fills the banner. User
 * actions go back to the page as fired events carrying a detail map. The title bar fades from
 * transparent to opaque as the AppBarLayout collapses, driven by the nested
 * AppBarStateChangeListener.
 */
package com.evleza.haihecomponet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evleza.haihecomponet.adapter.BannerImageAdapter;
import com.evleza.haihecomponet.bean.BannerBean;
import com.evleza.haihecomponet.bean.HomeCategoryBean;
import com.evleza.haihecomponet.bean.HomePageBoxBean;
import com.evleza.haihecomponet.bean.HomePageBoxListBean;
import com.youth.banner.Banner;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.util.BannerUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePage extends UniComponent<View> {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Banner banner;
    private RectangleIndicator rectangleIndicator;
    private TextView tvTitle,tvTitleContent;
    private ImageView ivTitleChat;
    private View ivDo;
    private AppBarLayout appBarLayout;
    RelativeLayout rlImage,llTitleBg;
    LinearLayout pmdLay;
    /**
     * fragments and categorys are kept index-aligned, so position i in the pager, tab i and
     * fragment i all belong to category i.
     */
    private List<Fragment> fragments;
    private List<HomeCategoryBean> categorys;

    ImageView ivImg;
    private List<BannerBean> banners;
    private CountDownTimer countDownTimer;
    /**
     * Kept so that initTabLayout can detach the previous listener before attaching a new one when
     * categories are reloaded.
     */
    private AppBarStateChangeListener appBarListener;

    public HomePage(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public HomePage(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    //组件创建完毕之后会调用 initComponentHostView
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        Log.e("HomePage>>>>>","initComponentHostView");
        // Inflated without a parent; the returned view becomes the component's host view.
        View view = LayoutInflater.from(context).inflate(R.layout.home_page, null);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        banner = view.findViewById(R.id.banner);
        rectangleIndicator = view.findViewById(R.id.indicator);
        tvTitle = view.findViewById(R.id.tvTitle);
        ivTitleChat = view.findViewById(R.id.ivTitleChat);
        // A saved "title" preference wins; if none is stored, a fixed default literal is shown.
        String titleText=SharedPreferencesUtils.getStringParam(context,"title");
        if(titleText!=null) {
            tvTitle.setText(titleText);
        }else {
            tvTitle.setText("嗨盒");
        }
        tvTitleContent = view.findViewById(R.id.tvTitleContent);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        ivDo = view.findViewById(R.id.iv_do);
        rlImage = view.findViewById(R.id.rlImage);
        ivImg = view.findViewById(R.id.ivImg);
        llTitleBg = view.findViewById(R.id.llTitleBg);
        pmdLay = view.findViewById(R.id.pmdLay);
        // The header starts fully transparent, matching the expanded app bar; the offset listener
        // raises the alpha later.
        llTitleBg.getBackground().setAlpha(0);
        TextView tvPmd = view.findViewById(R.id.tvPmd);
        tvPmd.setEllipsize(TextUtils.TruncateAt.MARQUEE); // 走马灯
        // A marquee only scrolls while the TextView is selected or focused, which is why these
        // calls are needed.
        tvPmd.setSelected(true);
        tvPmd.setFocusable(true);
        tvPmd.setFocusableInTouchMode(true);

        // Taps are not handled natively; they are forwarded to the page as events without a
        // payload.
        ivDo.setOnClickListener((v)->{
            fireEvent("clickExtract");
        });
        ivTitleChat.setOnClickListener((v)->{
            fireEvent("clickNotify");
        });
        // The lists are created here, so the JS methods below must not run before the host view
        // exists.
        fragments = new ArrayList<>();
        categorys = new ArrayList<>();
        banners = new ArrayList<>();
        return view;
    }

    /**
     * Pulses the view up to 110% and back every 1200 ms, repeating without end, since a repeat
     * count of -1 is ValueAnimator.INFINITE.
     */
    private void startScaleAnim(View target){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.0F, 1.1F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.0F, 1.1F, 1.0F);
        scaleX.setRepeatCount(-1);
        scaleY.setRepeatCount(-1);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(1200);
        animatorSet.start();

    }

    private void initFragment(){
        Log.e("new","initFragment");
        fragments.clear();
        for (int i=0;i<categorys.size();i++){
            HomeFragment fragment=HomeFragment.newInstance(categorys.get(i));
            // A captured copy of the loop index, so each fragment's events report its own tab
            // position; listData uses the same index to route data back.
            final int finalI = i;
            fragment.setOnPageEvent(new HomeFragment.OnPageEvent() {
                @Override
                public void refresh(int id) {
                    // A refresh always asks for page 0 of the given category id.
                    Log.e("HomePage>>>>>","刷新>:"+0+","+id);
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("page",0);
                    detail.put("id",id);
                    detail.put("index",finalI);
                    params.put("detail",detail);
                    fireEvent("reload",params);
                }

                @Override
                public void clickItem(HomePageBoxBean homePageBoxBean) {
                    Log.e("HomePage>>>>>","点击商品>:"+JSON.toJSONString(homePageBoxBean));
                    Map<String, Object> params = new HashMap<>();
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("id",homePageBoxBean.getId());
                    params.put("detail",detail);
                    fireEvent("clickItem",params);
                }
            });
            fragments.add(fragment);
        }
    }

    private void initViewPager(){
        Log.e("new","initViewPager");
        // The cast fails unless the component is hosted in a FragmentActivity. A new adapter is
        // set on every categoryData call, so the pager rebuilds its pages from the current lists.
        viewPager.setAdapter(new FragmentStatePagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from categorys while pages come from fragments; both have the same
                // size because initFragment builds one fragment per category.
                return categorys.get(position).getTitle();
            }
        });
    }

    private void initTabLayout(){
        Log.e("new","initTabLayout");
        // setupWithViewPager recreates the tabs from the adapter titles. Styling therefore has to
        // run after it, with tab 0 styled as selected. The listeners of an earlier call go first;
        // setupWithViewPager adds its own back.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(viewPager);
        for(int i=0;i<tabLayout.getTabCount();i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            boolean isSelect = i==0;
            changeTabText(tab,isSelect);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The null checks guard changeTabText, which dereferences the tab text.
                if (tab!=null&&tab.getText() != null) {
                    changeTabText(tab,true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab!=null&&tab.getText() != null) {
                    changeTabText(tab,false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        appBarLayout.removeOnOffsetChangedListener(appBarListener);
        appBarLayout.addOnOffsetChangedListener(appBarListener = new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if(state == State.EXPANDED){//展开
                    // Expanded: the header is transparent, and the text and chat icon turn white.
                    llTitleBg.getBackground().setAlpha(0);
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    tvTitleContent.setTextColor(Color.parseColor("#FFFFFF"));
                    if(ivTitleChat.getVisibility() == View.VISIBLE){
                        ivTitleChat.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},new int[]{Color.parseColor("#FFFFFF")}));
                    }
                }else if(state == State.COLLAPSED){//折叠
                    // Collapsed: the header is opaque, and the text and icon switch to the dark
                    // color.
                    llTitleBg.getBackground().setAlpha(255);
                    tvTitle.setTextColor(Color.parseColor("#2E2F32"));
                    tvTitleContent.setTextColor(Color.parseColor("#2E2F32"));
                    if(ivTitleChat.getVisibility() == View.VISIBLE){
                        ivTitleChat.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},new int[]{Color.parseColor("#2E2F32")}));
                    }
                }else {//中间状态
                    Log.e("中间状态>>>>>", ">>>>");
                    // In between, only the colors change; the header alpha is left to
                    // onOffsetChanged.
                    tvTitle.setTextColor(Color.parseColor("#2E2F32"));
                    tvTitleContent.setTextColor(Color.parseColor("#2E2F32"));
                    if(ivTitleChat.getVisibility() == View.VISIBLE){
                        ivTitleChat.setBackgroundTintList(new ColorStateList(new int[][]{new int[0]},new int[]{Color.parseColor("#2E2F32")}));
                    }
                }
            }

            @Override
            public void onOffsetChanged(int verticalOffset) {
                // Alpha rises linearly over the first 300 px of scroll. Example: an offset of -150
                // gives 150/300f*255 = 127.5, cast to 127, so the alpha is 128; an offset of 0
                // gives alpha 0.
                llTitleBg.getBackground().setAlpha(255-(int)((300-Math.abs(verticalOffset))/300f*255));
            }
        });
    }

    /**
     * Turns raw offset callbacks into edge-triggered state changes, plus a filtered offset
     * callback for subclasses.
     */
    public abstract static class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

        public enum State {
            EXPANDED,

            COLLAPSED,

            IDLE
        }

        /**
         * Starting at IDLE means the first callback at offset 0 reports EXPANDED.
         */
        private State mCurrentState = State.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The threshold is raw pixels, not dp, and matches the 300 used in HomePage's alpha
            // formula. Fully collapsed, the COLLAPSED state's alpha holds even within 300 px.
            if (Math.abs(verticalOffset)<300 && Math.abs(verticalOffset)<appBarLayout.getTotalScrollRange()){
                onOffsetChanged(verticalOffset);
            }
            if (verticalOffset == 0) {
                // onStateChanged fires only on a transition; repeated offsets within the same
                // state only update mCurrentState.
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                mCurrentState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                mCurrentState = State.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

        public abstract void onOffsetChanged(int verticalOffset);
    }

    /**
     * Rebuilds the tab text as bold 14 dp when selected, or normal 13 dp otherwise; the true
     * argument of AbsoluteSizeSpan makes the size dip. toString drops earlier spans, so styles do
     * not pile up. The tab text must be non-null.
     */
    private void changeTabText(TabLayout.Tab tab,boolean isSelect){
        String tabTitle = tab.getText().toString().trim();
        SpannableString spanString = new SpannableString(tabTitle);
        if(isSelect){
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, tabTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置Tap标题默认字体大小
            spanString.setSpan(new AbsoluteSizeSpan(14, true), 0, tabTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, tabTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置Tap标题默认字体大小
            spanString.setSpan(new AbsoluteSizeSpan(13, true), 0, tabTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tab.setText(spanString);
    }

    @UniJSMethod()
    public void setTitleName(String name,boolean isShow){
        tvTitle.setText(name);
        // Chat icon visibility also decides whether the app bar listener retints it.
        ivTitleChat.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @UniJSMethod()
    public void bannerData(List<BannerBean> data,boolean isShowPmd,boolean isShowBanner){
        pmdLay.setVisibility(isShowPmd?View.VISIBLE:View.GONE);
        rlImage.setVisibility(isShowBanner?View.VISIBLE:View.GONE);
        // The pulse animation on the extract button starts only when the banner area is shown.
        if(rlImage.getVisibility() == View.VISIBLE){
            startScaleAnim(ivDo);
        }
        // data must be non-null, since size() is called before it is used.
        Log.e("HomePage>>>>>","bannerData>:"+data.size());
        // Contents are copied into banners, which both the adapter and the click handler read.
        banners.clear();
        banners.addAll(data);

        banner.setAdapter(new BannerImageAdapter(banners)).setBannerGalleryEffect(1,15).setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
                Map<String, Object> params = new HashMap<>();
                Map<String, Object> detail = new HashMap<>();
                // position indexes banners, so the link sent matches the clicked item.
                detail.put("link",banners.get(position).getLink());
                detail.put("index",position);
                params.put("detail",detail);
                fireEvent("clickBanner",params);
            }
        });
        // false leaves the indicator where the layout places it instead of attaching it to the
        // banner.
        banner.setIndicator(rectangleIndicator,false);
        banner.setIndicatorWidth(BannerUtils.dp2px(28),BannerUtils.dp2px(28));
        banner.setIndicatorSpace(BannerUtils.dp2px(15));


    }

    @UniJSMethod()
    public void categoryData(List<HomeCategoryBean> data){
        Log.e("HomePage>>>>>","categoryData:"+data.size());
        // Replaces all categories. The order fragments, then adapter, then tabs matters: the
        // adapter reads fragments, and setupWithViewPager reads the adapter's titles.
        categorys.clear();
        categorys.addAll(data);
        initFragment();
        initViewPager();
        initTabLayout();
    }

    @UniJSMethod()
    public void listData(HomePageBoxListBean listBean, int page, int index){
        Log.e("HomePage>>>>>","listData:"+listBean.getData().size()+">>>>page:"+page+">>index:"+index);
        // index must be a position from the latest categoryData call, or get throws; page is only
        // logged. A status of 200 is passed on as the success flag.
        HomeFragment fragment= (HomeFragment) fragments.get(index);
        fragment.setListData(listBean.getData(),listBean.getStatus()==200);
    }
    @UniJSMethod()
    public void countDownTime(int data){
        Log.e("HomePage>>>>>","countDown:"+data);

    }

    /**
     * Formats seconds as HH:MM:SS with two-digit padding. Example 3725: second=125 and hour=1,
     * then minute=2 and second=5, giving "01:02:05". Below an hour, 59 gives "00:00:59"; hours
     * above 99 print more digits.
     */
    public String timeConversion(int totalS) {
        int hour=0;
        int minute=0;
        int second=0;
        second = totalS % 3600;
        if(totalS>=3600){
            hour = totalS/3600;
            if(second!=0){
                if(second>=60){
                    minute = second/60;
                    second = second%60;
                    if(second == 0){
                        second = 0;
                    }
                }else {
                    // When the remainder after whole hours is under 60, there are no minutes and
                    // second keeps the remainder, e.g. 3605 gives "01:00:05".
                    minute =0;
                }
            }else {
                minute =0;
                second =0;
            }
        }else {
            minute = totalS/60;
            second = totalS%60;
            if(second == 0){
                second = 0;
            }
        }
        return (hour<10?"0"+hour:hour)+":"+(minute<10?"0"+minute:minute)+":"+(second<10?"0"+second:second);
    }
}
