/*
 * Shows one product inside a uni-app page: an image carousel, the name, price, coin cost, sales
 * count, an HTML description and a buy button. JS drives it through the @JSMethod calls.
 * getGoodsDetailData passes the product as JSON, and initData fills the views and builds the
 * purchase popup. setBuyVisibility and dismissBuyWindow adjust the button and the popup, and
 * onResume, onStop and onDestroy forward lifecycle to the banner and the host. The views and
 * context exist only after initComponentHostView has run, so every JS call depends on it having
 * run first; user actions go back to JS as the events "buyNow" and "buy".
 */
package com.evleza.awardframework;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.taobao.weex.annotation.JSMethod;
import com.evleza.awardframework.bean.GoodsDetailBean;
import com.evleza.awardframework.ui.BuyNowPopup;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class GoodsDetailPage extends UniComponent<View> {
    private static final String TAG = "GoodsDetailPage";
    /**
     * Carousel of slider image URLs, bound from the layout in initView and given a new adapter on
     * each data call.
     */
    private Banner<String, BannerImageAdapter<String>> banner;
    private TextView awardNameTv,salesTv,awardPriceTv,goldTv,buyNowTv;
    private HtmlTextView htmlTextView;
    /**
     * Kept from initComponentHostView for the popup, the banner indicator and the screen height;
     * null until then.
     */
    private Context context;
    /**
     * Null until the first successful parse; OnBuyNowClick and dismissBuyWindow both do nothing
     * while it is null.
     */
    private BuyNowPopup buyNowPopup;
    public GoodsDetailPage(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public GoodsDetailPage(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        Log.d(TAG, "initComponentHostView");
        this.context = context;
        // Inflated with a null parent; the returned view becomes this component's host view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.goods_detail_page, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        banner = view.findViewById(R.id.banner);
        awardNameTv = view.findViewById(R.id.tv_award_name);
        htmlTextView = view.findViewById(R.id.tv_picture);
        awardPriceTv = view.findViewById(R.id.tv_award_price);
        goldTv = view.findViewById(R.id.tv_award_gold);
        salesTv = view.findViewById(R.id.tv_award_sale);
        buyNowTv = view.findViewById(R.id.tv_buy_now);
        // Clicks go to OnBuyNowClick, which has no effect until data has created a popup.
        buyNowTv.setOnClickListener(this::OnBuyNowClick);
    }

    /**
     * 获取商品详情数据
     * @param json 数据
     */
    @JSMethod
    public void getGoodsDetailData(String json) {
        Log.d(TAG, "getGoodsDetailData = " + json);
        // A null parse result leaves the page blank and buyNowPopup unset, so the buy button then
        // does nothing.
        GoodsDetailBean.Data data = JSON.parseObject(json, GoodsDetailBean.Data.class);
        if (data != null) {
            initData(data);
        }
    }

    /**
     * 设置购买按钮的显示状态
     * @param isVisibility 是否显示
     */
    @JSMethod
    public void setBuyVisibility(boolean isVisibility) {
        if (isVisibility) {
            buyNowTv.setVisibility(View.VISIBLE);
        } else {
            buyNowTv.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭购买界面
     */
    @JSMethod
    public void dismissBuyWindow() {
        // Before any data has arrived there is no popup, so this call has no effect.
        if (buyNowPopup != null) {
            buyNowPopup.dismiss();
        }
    }

    private void initData(GoodsDetailBean.Data data) {
        // Every data call builds a new popup and releases the one before. Its purchase click is
        // forwarded to JS as a "buy" event, with the detail string under the key "detail".
        if (buyNowPopup != null) {
            buyNowPopup.onDestroy();
        }
        buyNowPopup = new BuyNowPopup(context, data, detail -> {
            Log.d(TAG, "onClick = " + detail);
            Map<String, Object> map = new HashMap<>();
            map.put("detail", detail);
            fireEvent("buy", map);
        });
        // The popup is capped at three quarters of the screen height, e.g. 1920 px gives 1920 * 3
        // / 4 = 1440 px.
        buyNowPopup.setMaxHeight(getHeightPixels() * 3 / 4);
        awardNameTv.setText(data.getStoreInfo().getStore_name());
        // Each label puts a tab between its prefix and the raw value, e.g. price 99.00 shows as
        // "￥\t99.00".
        awardPriceTv.setText(String.format("￥\t%s", data.getStoreInfo().getPrice()));
        goldTv.setText(String.format("金币:\t%s", data.getStoreInfo().getGem_number()));
        salesTv.setText(String.format("销量:\t%s人购买", data.getStoreInfo().getFicti()));
        // The description is rendered as HTML, and HtmlHttpImageGetter loads its images over HTTP
        // into this view, with no base URL and true to fit images to the view's width.
        htmlTextView.setHtml(data.getStoreInfo().getDescription(), new HtmlHttpImageGetter(htmlTextView, null, true));
        // Replaces the banner's adapter, so a later data call shows only the new image list.
        userBanner(data.getStoreInfo().getSlider_image());
    }

    private int getHeightPixels() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * JS gets "buyNow" when the button is pressed, before the popup opens; "buy" follows only from
     * the popup's own purchase click.
     */
    public void OnBuyNowClick(View v) {
        if (buyNowPopup != null) {
            fireEvent("buyNow");
            buyNowPopup.showPopupWindow();
        }
    }

    private void userBanner(List<String> imageList) {
        // The second argument, true, turns on infinite looping for the adapter.
        banner.setAdapter(new BannerImageAdapter<String>(imageList) {
                              @Override
                              public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
                                  ImageView imageView = new ImageView(parent.getContext());
                                  imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                  imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                  return new BannerImageHolder(imageView);
                              }

                              @Override
                              public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                                  // Each position loads its URL string, and Glide ties the request
                                  // to the item view.
                                  Glide.with(holder.itemView)
                                          .load(data)
                                          .into(holder.imageView);
                              }
                          }, true)
                //使图片显示两边   BannerGalleryEffect
                .setBannerGalleryEffect(1, 24)
                .setIndicator(new CircleIndicator(context))
                .setIndicatorNormalColor(Color.parseColor("#999999"))
                .setIndicatorSelectedColor(Color.parseColor("#333333"))
                .setIndicatorWidth(20, 20)
                .setIndicatorHeight(20)
                .setLoopTime(2000)
                .setIndicatorGravity(IndicatorConfig.Direction.CENTER);
    }

    /**
     * 页面不可见
     */
    @JSMethod
    public void onStop() {
        Log.d(TAG, "onStop");
        // Auto-scroll stops before the host is notified; onResume restarts both in the same order.
        banner.stop();
        super.onActivityStop();
    }

    /**
     * 页面可见
     */
    @JSMethod
    public void onResume() {
        Log.d(TAG, "onResume");
        banner.start();
        super.onActivityResume();
    }

    /**
     * 页面销毁
     */
    @JSMethod
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases the banner and the current popup before the host's destroy; banner is only set
        // by initView, so these lifecycle calls need the host view to exist.
        banner.destroy();
        if (buyNowPopup != null) {
            buyNowPopup.onDestroy();
        }
        super.onActivityDestroy();
    }
}
