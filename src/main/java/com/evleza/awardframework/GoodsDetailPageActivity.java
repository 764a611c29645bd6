/*
 * Shows the same product-detail layout as a standalone screen, loading the product by id over HTTP
 * instead of getting JSON from JS. onCreate reads the int extra "id" (0 if absent) and binds the
 * views. initData then shows a loading dialog and requests the detail, and the callback fills the
 * views and stores the bean. The buy button opens a purchase popup only once that bean is set, and
 * a purchase click inside it is only logged. Banner auto-scroll follows onStart and onStop, and
 * onDestroy releases the banner and hides the dialog.
 */
package com.evleza.awardframework;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evleza.awardframework.bean.GoodsDetailBean;
import com.evleza.awardframework.loading.CustomProgressDialog;
import com.evleza.awardframework.loading.LoadingDialogUtil;
import com.evleza.awardframework.loading.LoadingType;
import com.evleza.awardframework.ui.BuyNowPopup;
import com.evleza.awardframework.util.OkHttpUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class GoodsDetailPageActivity extends Activity {

    private Banner<String, BannerImageAdapter<String>> banner;
    private TextView awardNameTv,salesTv,awardPriceTv,goldTv,buyNowTv;
    /**
     * Set only after a response whose status is "200"; OnBuyNowClick does nothing while it is
     * null.
     */
    private GoodsDetailBean goodsDetailBean;
    private CustomProgressDialog loadingDialog;
    private HtmlTextView htmlTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_page);
        // One dialog is built here and reused by every show and hide; the cast relies on the util
        // returning a CustomProgressDialog for GENERAL.
        loadingDialog = (CustomProgressDialog) LoadingDialogUtil.getLoadingDialog(this, LoadingType.GENERAL);
        int id = getIntent().getIntExtra("id", 0);
        initView();
        initData(id);
    }

    private void initView() {
        banner = findViewById(R.id.banner);
        awardNameTv = findViewById(R.id.tv_award_name);
        htmlTextView = findViewById(R.id.tv_picture);
        awardPriceTv = findViewById(R.id.tv_award_price);
        goldTv = findViewById(R.id.tv_award_gold);
        salesTv = findViewById(R.id.tv_award_sale);
        buyNowTv = findViewById(R.id.tv_buy_now);
        // Forced visible here, where no JS call exists to show it.
        buyNowTv.setVisibility(View.VISIBLE);
        buyNowTv.setOnClickListener(this::OnBuyNowClick);
    }

    public void OnBuyNowClick(View v) {
        if (goodsDetailBean != null) {
            // Each click builds a new popup from the stored data, capped at three quarters of the
            // screen height, and shows it.
            new BuyNowPopup(this, goodsDetailBean.getData(), new BuyNowPopup.OnBuyClickListener() {
                @Override
                public void onClick(String detail) {
                    Log.d("ly", "onClick = " + detail);
                }
            }).setMaxHeight(getHeightPixels() * 3 / 4)
                    .showPopupWindow();
        }
    }

    private int getHeightPixels() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    private void initData(int id) {
        LoadingDialogUtil.showLoading(loadingDialog,true,"商品加载中");
        // The id is appended to the request path, e.g. id 42 ends the path in "/detail/42", and an
        // absent extra requests 0.
        OkHttpUtil.httpGet("https://api.shop.example/api/product/detail/"+id, GoodsDetailBean.class, new OkHttpUtil.ResultCallBack<GoodsDetailBean>() {
            @Override
            public void onResult(boolean isSuccess, GoodsDetailBean data) {
                // The HTTP result is handled on the UI thread. A destroyed activity returns early,
                // so the views of a finished screen are never touched; onDestroy has hidden the
                // dialog.
                runOnUiThread(()->{
                    if (isDestroyed()){
                        return;
                    }
                    LoadingDialogUtil.hideLoading(loadingDialog);
                    // Success needs both a completed request and a body status equal to "200". A
                    // completed request with any other status shows the server's msg, and a failed
                    // request shows a generic error toast.
                    if (isSuccess && data.getStatus().equals("200")) {
                        // Stored before the views are filled, so the buy button works as soon as
                        // this branch runs.
                        goodsDetailBean = data;
                        awardNameTv.setText(data.getData().getStoreInfo().getStore_name());
                        awardPriceTv.setText(String.format("￥\t%s", data.getData().getStoreInfo().getPrice()));
                        goldTv.setText(String.format("金币:\t%s", data.getData().getStoreInfo().getGem_number()));
                        salesTv.setText(String.format("销量:\t%s人购买", data.getData().getStoreInfo().getFicti()));
                        htmlTextView.setHtml(data.getData().getStoreInfo().getDescription(), new HtmlHttpImageGetter(htmlTextView, null, true));
                        userBanner(data.getData().getStoreInfo().getSlider_image());
                    } else if (isSuccess){
                        Toast.makeText(GoodsDetailPageActivity.this,data.getMsg(),Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GoodsDetailPageActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Same carousel setup as the component, but no loop time is set here, so the library's default
     * interval applies.
     */
    private void userBanner(List<String> imageList) {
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
                                  Glide.with(holder.itemView)
                                          .load(data)
                                          .into(holder.imageView);
                              }
                          }, true)
                //使图片显示两边   BannerGalleryEffect
                .setBannerGalleryEffect(1, 24)
                .setIndicator(new CircleIndicator(this))
                .setIndicatorNormalColor(Color.parseColor("#999999"))
                .setIndicatorSelectedColor(Color.parseColor("#333333"))
                .setIndicatorWidth(20, 20)
                .setIndicatorHeight(20)
                .setIndicatorGravity(IndicatorConfig.Direction.CENTER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-scroll runs only while the activity is visible.
        banner.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        banner.destroy();
        // Hiding here covers a response that arrives after destroy, since that callback returns
        // before its own hide.
        LoadingDialogUtil.hideLoading(loadingDialog);
    }
}
