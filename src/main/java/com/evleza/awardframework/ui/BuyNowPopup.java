/*
 * A popup that slides up from the bottom, where the user picks a product variant and a quantity
 * and then taps one of two buy buttons. Each attribute in GoodsTypeAdapter adds one value to a
 * comma-joined key, starting from every attribute's first value, and the key looks up the variant
 * in the bean's productValue map. A hit loads that variant's image, prices and stock through
 * initData, and a miss zeroes the quantity through refreshNotStock. num and currentStock are
 * shared by these paths and by the plus and minus buttons. They gate the buy buttons, which
 * serialise the choice with fastjson and hand the JSON string to the OnBuyClickListener.
 */
package com.evleza.awardframework.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.BuyToUniBean;
import com.evleza.awardframework.bean.GoodsDetailBean;

import java.util.Map;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class BuyNowPopup extends BasePopupWindow {

    private static final String TAG = "BuyNowPopup";
    private ImageView goodsIv;
    private TextView priceTv;
    private TextView goldTv;
    private TextView stockTv;
    private RecyclerView recyclerView;
    private TextView reduceTv;
    private TextView addTv;
    private TextView numTv;
    private TextView goldBuyTv;
    private TextView amountBuyTv;
    private View blankView;


    /**
     * Holds comma-joined attribute values, one per attribute in productAttr order, such as
     * "red,S", and serves as the key into getProductValue(). It stays null only when no attributes
     * or variants were given, and then selections are ignored.
     */
    private String productKey;
    /**
     * The quantity stays between 1 and currentStock. It is 0 when the chosen combination has no
     * entry or no stock.
     */
    private int num = 1;
    /**
     * Stock of the loaded variant, parsed from its stock string. It is 0 before any load and after
     * refreshNotStock.
     */
    private int currentStock = 0;

    /**
     * Set only in initData. Both paths in initView call either initData or refreshNotStock, so
     * whenever num is not 0 this holds a loaded variant.
     */
    private GoodsDetailBean.ProductValue currentProductValue;

    private GoodsDetailBean.Data dataBean;
    private GoodsTypeAdapter adapter;

    /**
     * The adapter passes the position of the changed attribute and its chosen value. The key is
     * rebuilt from those and the variant reloaded.
     */
    private final GoodsTypeAdapter.OnSelectListener onSelectListener = (index, attr) -> refreshKeyAndData(index, attr);

    private OnBuyClickListener onBuyClickListener;

    public BuyNowPopup(Context context, GoodsDetailBean.Data dataBean, OnBuyClickListener onBuyClickListener) {
        super(context);
        this.onBuyClickListener = onBuyClickListener;
        this.dataBean = dataBean;
        // The layout is set before initView, which looks up its views in popup_buy_now.
        setContentView(R.layout.popup_buy_now);
        initView(context);
    }

    private void initView(Context context) {

        goodsIv = findViewById(R.id.iv_goods);

        priceTv = findViewById(R.id.tv_price);
        goldTv = findViewById(R.id.tv_gold);
        stockTv = findViewById(R.id.tv_stock);


        addTv = findViewById(R.id.tv_add);
        reduceTv = findViewById(R.id.tv_reduce);
        numTv = findViewById(R.id.tv_number);

        goldBuyTv = findViewById(R.id.tv_gold_buy);
        amountBuyTv = findViewById(R.id.tv_amount_buy);

        blankView = findViewById(R.id.view_blank);

        addTv.setOnClickListener(this::onAddClick);
        reduceTv.setOnClickListener(this::onReduceClick);
        goldBuyTv.setOnClickListener(this::onGoldBuyClick);
        amountBuyTv.setOnClickListener(this::onAmountBuyClick);
        blankView.setOnClickListener(this::onDismissClick);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Without attributes or variants the list stays empty and no variant is loaded, so the
        // popup shows no stock.
        if (dataBean != null && dataBean.getProductAttr() != null && dataBean.getProductValue() != null) {
            adapter = new GoodsTypeAdapter(dataBean.getProductAttr(), onSelectListener);
            recyclerView.setAdapter(adapter);

            // The starting key takes the first value of every attribute.
            productKey = getDefaultProductValue();
            Log.d(TAG, "productKey = " + productKey);

            GoodsDetailBean.ProductValue productValue = dataBean.getProductValue().get(productKey);
            if (productValue != null) {
                initData(productValue);
            } else {
                refreshNotStock();
            }
        } else {
            refreshNotStock();
        }
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    private void onGoldBuyClick(View view) {
        // num is 0 only after refreshNotStock, meaning no variant matched the selection or there is
        // none.
        if (num == 0) {
            Toast.makeText(getContext(), "库存不足", Toast.LENGTH_SHORT).show();
            return;
        }
        // The gold and amount handlers build the same bean and differ only in the paytype string.
        // sku is the variant's suk split at commas, and a null unique is sent as an empty string.
        BuyToUniBean bean = new BuyToUniBean();
        bean.setNum(String.valueOf(num));
        bean.setPaytype("yqs");
        bean.setPrice(currentProductValue.getPrice());
        bean.setGemNum(currentProductValue.getPay_gemstone());
        bean.setUnique(currentProductValue.getUnique() == null ? "" : currentProductValue.getUnique());
        bean.setUser_gemstone(dataBean.getNowMoney());
        bean.setSku(currentProductValue.getSuk().split(","));
        if (onBuyClickListener != null) {
            onBuyClickListener.onClick(JSON.toJSONString(bean));
        }
    }

    private void onAmountBuyClick(View view) {
        if (num == 0) {
            Toast.makeText(getContext(), "库存不足", Toast.LENGTH_SHORT).show();
            return;
        }
        BuyToUniBean bean = new BuyToUniBean();
        bean.setNum(String.valueOf(num));
        bean.setPaytype("xj");
        bean.setPrice(currentProductValue.getPrice());
        bean.setGemNum(currentProductValue.getPay_gemstone());
        bean.setUnique(currentProductValue.getUnique() == null ? "" : currentProductValue.getUnique());
        bean.setUser_gemstone(dataBean.getNowMoney());
        bean.setSku(currentProductValue.getSuk().split(","));
        if (onBuyClickListener != null) {
            onBuyClickListener.onClick(JSON.toJSONString(bean));
        }
    }


    private void onAddClick(View view) {
        // The plus button does nothing when out of stock and never goes past currentStock, so with
        // a stock of 3 it stops at 3.
        if (currentStock == 0) return;
        if (num < currentStock) {
            num++;
            numTv.setText(String.valueOf(num));
        }
    }

    private void onReduceClick(View view) {
        // The minus button stops at 1 while in stock, so num reaches 0 only through
        // refreshNotStock or the clamp in initData.
        if (currentStock == 0) return;
        if (num > 1) {
            num--;
            numTv.setText(String.valueOf(num));
        }
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }

    /**
     * Joins the first value of each attribute with commas and drops the trailing comma, so
     * attributes [red, blue] and [S, M] give "red,S". With no attributes the key is empty. Each
     * attribute needs at least one value, or get(0) throws.
     */
    private String getDefaultProductValue() {
        Map<String, GoodsDetailBean.ProductValue> valueMap = dataBean.getProductValue();
        String key = "";
        if (valueMap != null) {
            for (GoodsDetailBean.ProductAttr productAttr : dataBean.getProductAttr()) {
                key = String.format("%s%s,", key, productAttr.getAttr_values().get(0));
            }
            if (key.length() > 0) {
                key = key.substring(0, key.length() - 1);
            }
        }
        return key;
    }

    /**
     * Replaces the value at index and rebuilds the key the same way, so key "red,S" with index 1
     * and "M" gives "red,M". index must lie within the key's parts, and values must not contain
     * commas, since the key is split on them.
     */
    private void refreshKeyAndData(int index, String strAttr) {
        if (productKey != null) {
            String[] strings = productKey.split(",");
            strings[index] = strAttr;
            String key = "";
            for (String string : strings) {
                key = String.format("%s%s,", key, string);
            }
            if (key.length() > 0) {
                key = key.substring(0, key.length() - 1);
            }
            productKey = key;
            Log.d(TAG, "productKey = " + productKey);

            // A combination with no entry goes to refreshNotStock. That leaves currentProductValue
            // at the previous variant but sets num to 0.
            GoodsDetailBean.ProductValue productValue = dataBean.getProductValue().get(productKey);
            if (productValue != null) {
                initData(productValue);
            } else {
                refreshNotStock();
            }
        }
    }

    /**
     * 刷新没有库存的商品属性
     */
    private void refreshNotStock() {
        // Shows the store-level image, gold and price when store info is present, and zeros
        // otherwise.
        if (dataBean.getStoreInfo() != null) {
            Glide.with(getContext()).load(dataBean.getStoreInfo().getImage()).into(goodsIv);
            goldTv.setText(String.format("金币: %s", dataBean.getStoreInfo().getGem_number()));
            priceTv.setText(String.format("价格: ￥%s", dataBean.getStoreInfo().getPrice()));
        } else {
            goldTv.setText("金币: 0");
            priceTv.setText("价格: ￥0");
        }

        // num of 0 blocks both buy buttons, and currentStock of 0 blocks the plus and minus
        // buttons.
        num = 0;
        numTv.setText("0");

        stockTv.setText("库存: 0");

        currentStock = 0;
    }

    private void initData(GoodsDetailBean.ProductValue productValue) {
        currentProductValue = productValue;
        String image = productValue.getImage();
        // Fall back to the store image when the variant has none
        if (image == null || image.equals("")) {
            if (dataBean.getStoreInfo() != null) {
                image = dataBean.getStoreInfo().getImage();
            }
        }

        Glide.with(getContext()).load(image).into(goodsIv);
        priceTv.setText(String.format("价格: ￥%s", productValue.getPrice()));
        goldTv.setText(String.format("金币: %s", productValue.getPay_gemstone()));
        stockTv.setText(String.format("库存: %s", productValue.getStock()));

        // Coming from no stock, on the first load or after refreshNotStock, the quantity restarts
        // at 1. Otherwise the current quantity carries over to the new variant, so num 2 with a
        // new stock of 5 stays 2.
        if (currentStock == 0) {
            num = 1;
            numTv.setText("1");
        }
        // The stock string must parse as an int, or Integer.parseInt throws.
        currentStock = Integer.parseInt(productValue.getStock());
        // A carried-over quantity above the new stock comes down to it (0 when out of stock).
        if (num > currentStock) {
            num = currentStock;
            numTv.setText(String.valueOf(num));
        }
    }


    /**
     * Receives the purchase as the JSON form of a BuyToUniBean.
     */
    public interface OnBuyClickListener {
        void onClick(String json);
    }
}
