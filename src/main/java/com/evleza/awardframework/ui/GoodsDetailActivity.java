/*
 * Shows one product's detail screen. It reads the product id from the launching intent and fetches
 * the detail over HTTP while a loading dialog is shown. It then fills in the name, an HTML
 * description with remote images and an auto-playing image banner. The views are looked up once in
 * initView and the network callback writes to them, so initView must run before initData. Banner
 * autoplay follows the activity lifecycle, and scrolling fades a toolbar in over the first 400 px
 * while the white back icon fades out.
 */
package com.evleza.awardframework.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.GoodsDetailBean;
import com.evleza.awardframework.loading.CustomProgressDialog;
import com.evleza.awardframework.loading.LoadingDialogUtil;
import com.evleza.awardframework.loading.LoadingType;
import com.evleza.awardframework.util.OkHttpUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class GoodsDetailActivity extends Activity implements NestedScrollView.OnScrollChangeListener {

    private Banner<String, BannerImageAdapter<String>> banner;

    private TextView awardNameTv;

    private HtmlTextView htmlTextView;

    private FrameLayout toolBarFl;
    private ImageView backWhiteIv;
    private ImageView backBlackIv;

    private NestedScrollView scrollView;

    private CustomProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent status flag and title removal are applied before super.onCreate and
        // setContentView, because Android rejects requestWindowFeature once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除头部标题
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏
        ImmersionBar.with(this)
                .statusBarDarkFont(true)  // 状态栏深色字体
                .init();
        setContentView(R.layout.activity_goods_detail);
        // The dialog is created here, ahead of initData, because initData shows it at once.
        loadingDialog = (CustomProgressDialog) LoadingDialogUtil.getLoadingDialog(this, LoadingType.GENERAL);
        // 获取商品id
        int goodsId = getIntent().getIntExtra("id",0);
        // 初始化控件
        initView();
        // 初始化数据
        initData(goodsId);
    }

    private void initView() {
        banner = findViewById(R.id.banner);
        awardNameTv = findViewById(R.id.tv_award_name);
        htmlTextView = findViewById(R.id.tv_picture);
        toolBarFl = findViewById(R.id.fl_toolbar);
        backBlackIv = findViewById(R.id.iv_back_black);
        backWhiteIv = findViewById(R.id.iv_back_white);
        scrollView = findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(this);
        // Both back icons share one handler that finishes the activity; which one the user sees
        // depends on the scroll fade in onScrollChange.
        backWhiteIv.setOnClickListener(this::backOnclick);
        backBlackIv.setOnClickListener(this::backOnclick);
    }

    public void backOnclick(View view) {
        finish();
    }

    private void initData(int goodsId) {
        LoadingDialogUtil.showLoading(loadingDialog, true, "商品加载中");
        // A missing "id" extra gives 0, which is still sent as the last path segment of the
        // request.
        String url = "https://api.shop.example/api/product/detail/" + goodsId;
        OkHttpUtil.httpGet(url, GoodsDetailBean.class, new OkHttpUtil.ResultCallBack<GoodsDetailBean>() {
            @Override
            public void onResult(boolean success, GoodsDetailBean response) {
                // The result is posted to the UI thread because it touches views and the dialog;
                // if the activity was destroyed while the request was pending, nothing is touched
                // and the dialog is left alone.
                runOnUiThread(()->{
                    if (isDestroyed()){
                        return;
                    }
                    LoadingDialogUtil.hideLoading(loadingDialog);
                    // There are three outcomes: a successful call with status "200" fills the
                    // screen, a successful call with any other status shows the server's message,
                    // and a failed call shows a generic error toast. The status is compared as a
                    // string.
                    if (success && response.getStatus().equals("200")) {
                        awardNameTv.setText(response.getData().getStoreInfo().getStore_name());
                        // HtmlHttpImageGetter loads the images referenced in the description HTML
                        // into the text view.
                        htmlTextView.setHtml(response.getData().getStoreInfo().getDescription(), new HtmlHttpImageGetter(htmlTextView, null, true));
                        userBanner(response.getData().getStoreInfo().getSlider_image());
                    } else if (success) {
                        Toast.makeText(GoodsDetailActivity.this, response.getMsg() ,Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GoodsDetailActivity.this,"未知错误",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The indicator dots are 20 px in both states, grey when idle and yellow when current,
     * centred, and pages advance every 2000 ms.
     */
    private void userBanner(List<String> imgUrls) {
        // The true argument passed with the adapter turns on looping in this banner library.
        banner.setAdapter(new BannerImageAdapter<String>(imgUrls) {
            @Override
            public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                //设置为match_parent
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // FIT_CENTER keeps the whole image visible inside the full-size item, leaving
                // empty margins when the aspect ratios differ.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return new BannerImageHolder(imageView);
            }

            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                //用Glide加载图片
                Glide.with(holder.itemView)
                        .load(data)
                        .into(holder.imageView);
            }
        }, true)
        .setIndicator(new CircleIndicator(this))
        .setIndicatorNormalColor(Color.parseColor("#666666"))
        .setIndicatorSelectedColor(Color.parseColor("#FFFF37"))
        .setIndicatorWidth(20 , 20)
        .setIndicatorHeight(20)
        .setLoopTime(2000)
        .setIndicatorGravity(IndicatorConfig.Direction.CENTER);
    }

    @Override
    protected void onStart() {
        // Autoplay is tied to visibility: it starts here and stops in onStop, so it does not run
        // while the screen is hidden.
        super.onStart();
        //开始轮播
        banner.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //结束轮播
        banner.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy releases the banner once the activity is gone, after autoplay has already
        // stopped in onStop.
        banner.destroy();
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Alpha is scrollY/400 while scrollY is at most 400, so 200 gives a half-visible toolbar
        // and a half-visible white icon. A jump past 400 in one event still gets one update, which
        // sets the toolbar alpha to 1 or more. After that, updates stop until the view scrolls
        // back to 400 or less.
        if (scrollY <= 400 || toolBarFl.getAlpha() < 1) {
            toolBarFl.setAlpha((float) scrollY / 400);
            backWhiteIv.setAlpha(1 - ((float) scrollY / 400));
        }
    }
}
