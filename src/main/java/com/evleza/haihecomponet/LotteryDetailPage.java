/*
 * Runs a uni-app native component for a blind-box prize page. The page has a looping banner of
 * prizes, a header for the selected prize, four award-tier rows, box details and a paged prize
 * list. initComponentHostView builds the views, but nothing is filled until script calls
 * setBoxData. setBoxData parses its JSON into a LotteryDetailBean and spreads it over the views.
 * The prize list is shared by the banner, the header and LotteryListAdapter, and the list shows it
 * ten items at a time as the scroll view reaches its bottom. Clicks go back to script through
 * fireEvent, and the banner's auto-loop follows the onStop, onResume and onDestroy calls.
 */
package com.evleza.haihecomponet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.taobao.weex.annotation.JSMethod;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryDetailPage extends UniComponent<View> {
    private static final String TAG = "LotteryDetailPage";

    /**
     * Set in initComponentHostView and used later for Glide loads, drawables and the notice popup,
     * so every script method assumes the host view was already built.
     */
    private Context context;

    private Banner<LotteryBean, LotteryBannerAdapter> banner;
    private ImageView tryPlayIv;
    private RecyclerView recyclerView;

    //抽奖集合数据
    private TextView lotteryAllTv;
    //奖品名字
    private TextView awardNameTv;
    //奖品的价格
    private TextView awardPriceTv;
    //开出来的价格
    private TextView openPriceTv;
    //关注
    private TextView attentionTv;
    //开启 / 领取按钮
    private ImageView openIv;
    //奖品等级
    private ImageView goodsTypeIv;
    //奖品分享
    private ImageView goodsShare;
    //盲盒图片
    private ImageView boxIv;
    //盲盒名
    private TextView boxNameTv;
    //盲盒 奖项等级相应数据
    private ImageView awardOneIv;
    private TextView awardOneTv;
    private ImageView awardTwoIv;
    private TextView awardTwoTv;
    private ImageView awardThreeIv;
    private TextView awardThreeTv;
    private ImageView awardFourIv;
    private TextView awardFourTv;

    private LotteryListAdapter adapter;
    private NoticeToBuyerPopup noticeToBuyerPopup;

    /**
     * The full prize list from the last setBoxData. The banner shows all of it, and the adapter
     * only holds the pages loaded so far.
     */
    private List<LotteryBean> lotteryBeanList;

    /**
     * Both constructors only pass their arguments to UniComponent; the views are created later in
     * initComponentHostView.
     */
    public LotteryDetailPage(UniSDKInstance uniSDKInstance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, type, basicComponentData);
    }

    public LotteryDetailPage(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        Log.d(TAG, "initComponentHostView");
        this.context = context;
        // Inflated with no parent, so the returned view becomes the component's host view and
        // initView can cache every child before any script method runs.
        View view = LayoutInflater.from(context).inflate(R.layout.lottery_detail_page, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        banner = view.findViewById(R.id.banner);
        tryPlayIv = view.findViewById(R.id.iv_try_play);
        recyclerView = view.findViewById(R.id.recycler_view);

        NestedScrollView scrollView = view.findViewById(R.id.scrollView);

        lotteryAllTv = view.findViewById(R.id.tv_lottery_all);
        awardNameTv = view.findViewById(R.id.tv_award_name);
        awardPriceTv = view.findViewById(R.id.tv_award_price);
        openPriceTv = view.findViewById(R.id.tv_open_price);
        attentionTv = view.findViewById(R.id.tv_attention);
        openIv = view.findViewById(R.id.iv_open);
        goodsTypeIv = view.findViewById(R.id.iv_goods_type);
        goodsShare = view.findViewById(R.id.iv_goods_share);
        goodsShare.setOnClickListener(this::onShareClick);

        boxIv = view.findViewById(R.id.iv_box);
        boxNameTv = view.findViewById(R.id.tv_box_name);
        awardOneIv = view.findViewById(R.id.iv_award_one);
        awardOneTv = view.findViewById(R.id.tv_award_one);
        awardTwoIv = view.findViewById(R.id.iv_award_two);
        awardTwoTv = view.findViewById(R.id.tv_award_two);
        awardThreeIv = view.findViewById(R.id.iv_award_three);
        awardThreeTv = view.findViewById(R.id.tv_award_three);
        awardFourIv = view.findViewById(R.id.iv_award_four);
        awardFourTv = view.findViewById(R.id.tv_award_four);

        tryPlayIv.setOnClickListener(this::onTryPlayClick);
        attentionTv.setOnClickListener(this::onAttentionClick);
        openIv.setOnClickListener(this::onOpenLotteryClick);


        // The list sits inside a NestedScrollView, so more pages are loaded by
        // onScrollChangeListener at the bottom of the scroll view, not by the RecyclerView itself.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        scrollView.setOnScrollChangeListener(onScrollChangeListener);



        // The adapter starts empty and is kept for the component's lifetime; setBoxData later
        // clears and refills it.
        adapter = new LotteryListAdapter(onItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Config goes first so the adapter has the tier map before initLotteryBeanList binds the first
     * page. Without that, the first rows would keep the default flag image.
     */
    private void initData(LotteryDetailBean lotteryDetailBean) {
        initConfigData(lotteryDetailBean.getConfig());
        initLotteryBeanList(lotteryDetailBean);
        initBoxInfoData(lotteryDetailBean.getBox_info());
        lotteryAllTv.setText(lotteryDetailBean.getDesc());
    }

    /**
     * A null map leaves the adapter's previous config and the four tier rows unchanged. Keys "1"
     * to "4" fill rows one to four, and a missing key leaves that row as it was.
     */
    private void initConfigData(Map<String, LotteryDetailBean.LotteryTypeBean> config) {
        if (config == null) {
            return;
        }
        adapter.setConfig(config);

        LotteryDetailBean.LotteryTypeBean one = config.get("1");
        if (one != null) {
            Glide.with(context).load(one.getImages())
                    .into(awardOneIv);
            // A probability of 12.5 is shown as "12.5%"; %% gives the literal percent sign.
            awardOneTv.setText(String.format("%s%%", one.getProbability()));
        }

        LotteryDetailBean.LotteryTypeBean two = config.get("2");
        if (two != null) {
            Glide.with(context).load(two.getImages())
                    .into(awardTwoIv);
            awardTwoTv.setText(String.format("%s%%", two.getProbability()));
        }

        LotteryDetailBean.LotteryTypeBean three = config.get("3");
        if (three != null) {
            Glide.with(context).load(three.getImages())
                    .into(awardThreeIv);
            awardThreeTv.setText(String.format("%s%%", three.getProbability()));
        }

        LotteryDetailBean.LotteryTypeBean four = config.get("4");
        if (four != null) {
            Glide.with(context).load(four.getImages())
                    .into(awardFourIv);
            awardFourTv.setText(String.format("%s%%", four.getProbability()));
        }
    }

    /**
     * Paging state for the list: page is 1-based with 10 items per page. isLoadComplete is set
     * once the last slice has been added, and setBoxData resets both fields and the rows.
     */
    private int page = 1;
    private boolean isLoadComplete = false;
    /**
     * A null list is only logged, so the banner, header and rows keep the data from any earlier
     * call. Otherwise the first prize fills the header, the banner gets the whole list, and paging
     * restarts at page 1 with an empty adapter before the first ten rows are added.
     */
    private void initLotteryBeanList(LotteryDetailBean bean) {
        lotteryBeanList = bean.getList();
        if (lotteryBeanList != null) {
            Log.d(TAG, "lotteryBeanList.size() = " + lotteryBeanList.size());
            if (lotteryBeanList.size() > 0) {
                awardNameTv.setText(lotteryBeanList.get(0).getStore_name());
                // A price of 99 is shown as "￥", a tab, then "99"; the banner and list rows use
                // the same format.
                awardPriceTv.setText(String.format("￥\t%s", lotteryBeanList.get(0).getPrice()));

                refreshGoodsGrade(lotteryBeanList.get(0).getGrade_id());
            }
            userBanner(lotteryBeanList);
            page = 1;
            isLoadComplete = false;
            adapter.setDataList(new ArrayList<>());
            loadListData();
        } else {
            Log.d(TAG, "数据列表为 null");
        }
    }

    /**
     * Grade ids "1" to "4" pick one of four badge drawables. Any other id leaves the badge that
     * was shown before.
     */
    private void refreshGoodsGrade(String grade_id) {
        switch (grade_id) {
            case "1":
                goodsTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_pt));
                break;
            case "2":
                goodsTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_xy));
                break;
            case "3":
                goodsTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_ss));
                break;
            case "4":
                goodsTypeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_cs));
                break;
        }
    }

    private void initConfigInfoData(List<LotteryDetailBean.ConfigInfo> configInfo) {
        if (configInfo != null) {
            for (LotteryDetailBean.ConfigInfo info: configInfo) {
                if (info.getNumber().equals("1")) {
                    openPriceTv.setText(
                            String.format("￥\t%s", info.getPrice())
                    );
                    return;
                }
            }
        }
    }

    /**
     * A null boxInfo changes nothing. When is_zero is set, the try-play button and open price are
     * hidden and the open button becomes a receive button, enabled only while is_receive is false.
     * Otherwise the try-play button and box price are shown.
     */
    private void initBoxInfoData(LotteryDetailBean.BoxInfo boxInfo) {
        if (boxInfo != null) {
            Glide.with(context).load(boxInfo.getBox_image())
                    .into(boxIv);
            boxNameTv.setText(boxInfo.getBox_name());

            if (boxInfo.isIs_zero()) {
                tryPlayIv.setVisibility(View.GONE);
                openPriceTv.setVisibility(View.GONE);

                if (boxInfo.isIs_receive()) {
                    openIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_received));
                    openIv.setEnabled(false);
                } else {
                    openIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_receive));
                    openIv.setEnabled(true);
                }
            } else {
                tryPlayIv.setVisibility(View.VISIBLE);
                openPriceTv.setVisibility(View.VISIBLE);
                openPriceTv.setText(String.format("￥\t%s", boxInfo.getBox_price()));
            }

            openIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the next slice of up to ten prizes to the adapter. With 25 prizes, the calls add 0–10,
     * then 10–20, then 20–25 and set isLoadComplete. With exactly 20, the second call takes the
     * else branch because 20 > 20 is false, adds 10–20 and finishes, so no empty third call
     * happens.
     */
    private synchronized void loadListData() {
        if (lotteryBeanList == null) {
            return;
        }

        if (isLoadComplete) {
            Log.d(TAG, "没有更多数据了");
            return;
        }

        if (lotteryBeanList.size() > page * 10) {
            adapter.addList(lotteryBeanList.subList((page - 1) * 10, page * 10));
            page++;
        } else {
            adapter.addList(lotteryBeanList.subList((page - 1) * 10, lotteryBeanList.size ()));
            isLoadComplete = true;
        }
    }

    private final NestedScrollView.OnScrollChangeListener onScrollChangeListener = (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
        // The bottom is reached when scrollY equals the content height minus the viewport height.
        // For example, 3000 − 1800 fires at scrollY 1200. Repeated hits after the last page only
        // log, because loadListData checks isLoadComplete.
        if (scrollY == ((nestedScrollView.getChildAt(0).getMeasuredHeight()) - nestedScrollView.getMeasuredHeight())) {
            Log.d(TAG, "上拉刷新实现 page = " + page);
            loadListData();
        }
    };

    /**
     * A list row and a banner page both send "OnGoodsClick" with the prize id under "detail", so
     * script handles both the same way.
     */
    private final LotteryListAdapter.OnItemClickListener onItemClickListener = (bean) -> {
        Log.d(TAG, "list click");
        Map<String, Object> map = new HashMap<>();
        map.put("detail", bean.getId());
        fireEvent("OnGoodsClick", map);
    };

    private final OnBannerListener<LotteryBean> onBannerListener = (bean, position) -> {
        Log.d(TAG, "banner click = " + position);
        Map<String, Object> map = new HashMap<>();
        map.put("detail", bean.getId());
        fireEvent("OnGoodsClick", map);
    };

    private final OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // Keeps the header's name, price and grade badge in step with the banner page now shown,
        // indexing into the same list that the banner adapter was built from.
        @Override
        public void onPageSelected(int position) {
            if (lotteryBeanList != null) {
                awardNameTv.setText(lotteryBeanList.get(position).getStore_name());
                awardPriceTv.setText(String.format("￥\t%s", lotteryBeanList.get(position).getPrice()));

                refreshGoodsGrade(lotteryBeanList.get(position).getGrade_id());
            }

        }
    };

    public void onTryPlayClick(View view) {
        Log.d(TAG, "onTryPlayClick");
        fireEvent("onTryPlayClick");

    }

    /**
     * Does nothing until script has called setNeedData, because the popup only exists after that
     * call.
     */
    public void onAttentionClick(View view) {
        Log.d(TAG, "onAttentionClick");
        if (noticeToBuyerPopup != null) {
            noticeToBuyerPopup.showPopupWindow();
        }
    }

    public void onOpenLotteryClick(View view) {
        Log.d(TAG, "onOpenLotteryClick");
        fireEvent("onOpenLotteryClick");
    }

    public void onShareClick(View view) {
        fireEvent("onShareClick");
    }


    /**
     * Infinite looping is turned on, and the page changes every 2000 ms. The page-change and click
     * listeners tie the banner to the header and to script events.
     */
    private void userBanner(List<LotteryBean> dataBeanList) {
        banner.setAdapter(new LotteryBannerAdapter(dataBeanList), true)
                .setBannerGalleryEffect(1, 24)
                .setLoopTime(2000);
        banner.addOnPageChangeListener(onPageChangeListener);
        banner.setOnBannerListener(onBannerListener);
    }

    /**
     * isShare is applied before parsing, so the share icon changes even when the JSON cannot be
     * parsed and the rest of the page is left as it was.
     */
    @JSMethod
    public void setBoxData(String jsonStr, boolean isShare) {
        Log.d(TAG, "setBoxData = " + jsonStr);
        goodsShare.setVisibility(isShare ? View.VISIBLE : View.GONE);
        LotteryDetailBean bean = JSON.parseObject(jsonStr, LotteryDetailBean.class);
        if (bean != null) {
            initData(bean);
        } else {
            Log.d(TAG, "数据解析出错");
        }
    }

    @JSMethod
    public void setNeedData(String html) {
        Log.d(TAG, "setNeedData = " + html);
        noticeToBuyerPopup = new NoticeToBuyerPopup(context, html);
    }

    @JSMethod
    public void setReceiveStatus(boolean isReceived) {
        Log.d(TAG, "setReceiveStatus = " + isReceived);
        if (isReceived) {
            openIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_received));
            openIv.setEnabled(false);
        } else {
            openIv.setEnabled(true);
            openIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lottery_receive));
        }
    }


    @UniJSMethod
    public void onStop() {
        Log.d(TAG, "onStop");
        banner.stop();
    }

    @UniJSMethod
    public void onResume() {
        Log.d(TAG, "onResume");
        banner.start();
    }

    @UniJSMethod
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        banner.destroy();
        if (noticeToBuyerPopup != null) {
            noticeToBuyerPopup.onDestroy();
        }
    }
}
