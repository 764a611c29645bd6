/*
 * Fills home-page rows from a list of HomePageBoxBean, with up to three product thumbnails and
 * text fields. The bean's label_id picks a tag: "1" limited-time, "2" chance, "3" hot, anything
 * else none. Labels "1" and "2" also show a one-hour countdown. The countdown's start time is a
 * single "lastTime" preference shared by every row, so all labelled rows count toward the same
 * deadline, and it resets on the first bind of a new calendar day. Each running countdown is a
 * ValueAnimator stored in the row's countDownLl tag, whose ticks are formatted by timeConversion.
 */
package com.evleza.haihecomponet.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evleza.haihecomponet.R;
import com.evleza.haihecomponet.SharedPreferencesUtils;
import com.evleza.haihecomponet.bean.HomePageBoxBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeFragmentListAdapter extends RecyclerView.Adapter<HomeFragmentListAdapter.ProductViewHolder> {
    List<HomePageBoxBean> list;
    OnItemClick onItemClick;

    public HomeFragmentListAdapter(List<HomePageBoxBean> list,OnItemClick onItemClick) {
        this.list = list;
        this.onItemClick = onItemClick;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, LayoutInflater ignores the layout's root layout params; RecyclerView
        // supplies defaults when the view is attached.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_product,null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        HomePageBoxBean homePageBoxBean = list.get(position);
        // The listener is set again on every bind, so a recycled row reports the bean it now
        // shows. onItemClick must be non-null, or a click throws.
        holder.itemView.setOnClickListener(it -> onItemClick.OnItemClick(homePageBoxBean));
        Glide.with(holder.itemView).load(homePageBoxBean.getImage()).into(holder.ivProduct);
        // At most the first three product images are shown, in slots iv1 to iv3; any extra entries
        // are ignored. The slots are cleared first, so a recycled row keeps none of its last item's.
        Glide.with(holder.itemView).clear(holder.iv1);
        Glide.with(holder.itemView).clear(holder.iv2);
        Glide.with(holder.itemView).clear(holder.iv3);
        if (homePageBoxBean.getProduct_image() != null){
            if (homePageBoxBean.getProduct_image().size() > 0){
                Glide.with(holder.itemView).load(homePageBoxBean.getProduct_image().get(0)).into(holder.iv1);
            }
            if (homePageBoxBean.getProduct_image().size() > 1){
                Glide.with(holder.itemView).load(homePageBoxBean.getProduct_image().get(1)).into(holder.iv2);
            }
            if (homePageBoxBean.getProduct_image().size() > 2){
                Glide.with(holder.itemView).load(homePageBoxBean.getProduct_image().get(2)).into(holder.iv3);
            }
        }
        holder.tvProductName.setText(homePageBoxBean.getBox_name());
        holder.tvBd.setText(homePageBoxBean.getPrice_range());
        // replace removes every ".00", so "39.00" shows "¥ 39" while "39.50" is unchanged.
        // getBox_price must be non-null.
        holder.tvBoxPrice.setText("¥ "+homePageBoxBean.getBox_price().replace(".00",""));
        holder.tvBuyNum.setText(homePageBoxBean.getQuantity()+"人购买");
        holder.tvProductInfo.setText(homePageBoxBean.getDesc());

        Context context = holder.itemView.getContext();
        if (homePageBoxBean.getLabel_id() != null && homePageBoxBean.getLabel_id().equals("1")){
            //限时特价 label_id 1
            holder.ivTag.setVisibility(View.VISIBLE);
            holder.ivTag.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tag_limited_time_5));
            holder.tvOtPrice.setVisibility(View.VISIBLE);
            // The struck-through original price is box price plus cost price. Both strings must
            // parse as floats or a NumberFormatException is thrown. The text before "." is kept,
            // truncating rather than rounding: "39.00" + "20.90" gives 59.9 and shows "¥ 59".
            float otPrice = Float.parseFloat(homePageBoxBean.getBox_price()) + Float.parseFloat(homePageBoxBean.getCost_price());
            holder.tvOtPrice.setText("¥ "+String.valueOf(otPrice).substring(0,String.valueOf(otPrice).indexOf(".")));
            // setFlags replaces all paint flags with strike-through plus anti-aliasing.
            holder.tvOtPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
            holder.countDownLl.setBackground(ContextCompat.getDrawable(context,R.drawable.tag_btm1));
            showCountDown(holder,context);
        }else if (homePageBoxBean.getLabel_id() !=null && homePageBoxBean.getLabel_id().equals("2")){
            //chance label_id 2
            holder.tvOtPrice.setVisibility(View.GONE);
            holder.ivTag.setVisibility(View.VISIBLE);
            holder.ivTag.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tag_chance_300));
            holder.countDownLl.setBackground(ContextCompat.getDrawable(context,R.drawable.tag_btm2));
            showCountDown(holder,context);
        }else if (homePageBoxBean.getLabel_id() !=null && homePageBoxBean.getLabel_id().equals("3")){
            //hot label_id 3
            holder.tvOtPrice.setVisibility(View.GONE);
            // Labels "3" and the default hide the countdown row, since a recycled row may have
            // shown one.
            holder.countDownLl.setVisibility(View.GONE);
            holder.ivTag.setVisibility(View.VISIBLE);
            holder.ivTag.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tag_hot));
        }else{
            holder.tvOtPrice.setVisibility(View.GONE);
            holder.countDownLl.setVisibility(View.GONE);
            holder.ivTag.setVisibility(View.GONE);
        }

    }

    /**
     * Three cases, all keyed on the shared "lastTime". If none is stored or it falls on an earlier
     * day, now is stored and a full hour starts. If more than 60 minutes have passed, the row is
     * hidden. Otherwise the remainder is started. Example: lastTime 15 minutes ago gives 900000 ms
     * elapsed, so (3600000 − 900000) / 10 = 270000 hundredths, shown as 45:00:00.
     */
    private void showCountDown(ProductViewHolder holder,Context context) {
        //倒计时以10毫秒为单位，360000 即1小时
        if (isTodayFirstLogin(context)) {
            holder.countDownLl.setVisibility(View.VISIBLE);
            SharedPreferencesUtils.setParam(context, "lastTime", System.currentTimeMillis());
            startCountDown(360000, holder.tvMinute,holder.tvSecond,holder.tvMinuteSecond,holder.countDownLl);
        } else {
            long lastTime = (long) SharedPreferencesUtils.getParam(context, "lastTime", 0L);
            if (lastTime == 0) {
                holder.countDownLl.setVisibility(View.VISIBLE);
                SharedPreferencesUtils.setParam(context, "lastTime", System.currentTimeMillis());
                startCountDown(360000, holder.tvMinute,holder.tvSecond,holder.tvMinuteSecond,holder.countDownLl);
            } else {
                long todayTime = System.currentTimeMillis();
                // Elapsed time in minutes as a float, compared with the one-hour limit. Exactly 60
                // still takes the visible branch with zero left.
                float limitedTime = (todayTime - lastTime) / (1000 * 60.00f);//限时1小时
                if (limitedTime > 60) {
                    holder.countDownLl.setVisibility(View.GONE);
                } else {
                    holder.countDownLl.setVisibility(View.VISIBLE);
                    // The remaining hundredths are at most 360000, so the int cast cannot
                    // overflow.
                    startCountDown((int) (((1000 * 60 * 60) - (todayTime - lastTime)) / 10), holder.tvMinute,holder.tvSecond,holder.tvMinuteSecond,holder.countDownLl);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Views are looked up once per holder, so binding only sets content.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder{
        ImageView ivProduct,iv1,iv2,iv3;
        TextView tvProductName,tvProductInfo,tvBd,tvBoxPrice,tvBuyNum,tvMinute,tvSecond,tvMinuteSecond,tvOtPrice;
        LinearLayout countDownLl;
        ImageView ivTag;
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProduct = itemView.findViewById(R.id.ivProduct);
            iv1 = itemView.findViewById(R.id.iv1);
            iv2 = itemView.findViewById(R.id.iv2);
            iv3 = itemView.findViewById(R.id.iv3);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvProductInfo = itemView.findViewById(R.id.tvProductInfo);
            tvBd = itemView.findViewById(R.id.tvBd);
            tvBoxPrice = itemView.findViewById(R.id.tvBoxPrice);
            tvBuyNum = itemView.findViewById(R.id.tvBuyNum);
            tvMinute = itemView.findViewById(R.id.tv_minute);
            tvSecond = itemView.findViewById(R.id.tv_second);
            tvMinuteSecond = itemView.findViewById(R.id.tv_minute_second);
            countDownLl = itemView.findViewById(R.id.ll_count_down);
            tvOtPrice = itemView.findViewById(R.id.tv_ot_price);
            ivTag = itemView.findViewById(R.id.iv_tag);
        }
    }

    /**
     * millis is in 10 ms units. The animator steps linearly from millis down to 0, so each value
     * is the time left in hundredths. The row keeps it in countDownLl's tag, and the next countdown
     * started on the row cancels it.
     */
    private void startCountDown(int millis, TextView tvMinute, TextView tvSecond, TextView tvMinuteSecond,LinearLayout countDownLl) {
        if (countDownLl.getTag() instanceof ValueAnimator){
            ((ValueAnimator) countDownLl.getTag()).cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(millis, 0);
        countDownLl.setTag(valueAnimator);
        // Multiplying by 10 turns hundredths back into milliseconds, so the value drops by one
        // every 10 ms. For example, 360000 runs 3,600,000 ms, one hour.
        valueAnimator.setDuration(millis * 10);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            int currentPlayTime = (int) animation.getAnimatedValue();
            String[] timeString = timeConversion(currentPlayTime);
            tvMinute.setText(timeString[0]);
            tvSecond.setText(timeString[1]);
            tvMinuteSecond.setText(timeString[2]);
            // ofInt(millis, 0) ends at 0, so the last update hides the row when the countdown
            // expires.
            if (currentPlayTime == 0) {
                countDownLl.setVisibility(View.GONE);
            }
        });
        valueAnimator.start();
    }

    /**
     * Returns true when no "lastTime" is stored, or when its day differs from today's. Days are
     * compared as yyyy-MM-dd strings in the device's default time zone. Example: a lastTime of
     * yesterday 23:50 checked at 00:05 gives different dates, so true. This method only reads the
     * preference; showCountDown writes it.
     */
    private boolean isTodayFirstLogin(Context context){
        long lastTime = (long) SharedPreferencesUtils.getParam(context,"lastTime",0L);
        if (lastTime == 0){
            return true;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String lastDate = simpleDateFormat.format(lastTime);
        String todayDate = simpleDateFormat.format(System.currentTimeMillis());
        Log.d("ly","lastTime = "+lastDate+",todayTime = "+todayDate);
        if (!lastDate.equals(todayDate)){
            return true;
        }else {
            return false;
        }
    }

    // 以10毫秒为单位，转换为 分、秒、百分秒
    private String[] timeConversion(int currentPlayTime) {
        // Returns {minutes, seconds, hundredths}, each padded to at least two digits. Example:
        // 12345 gives 12345 / 6000 = 2 minutes, remainder 345, then 3 seconds and 45, so "02",
        // "03", "45". The largest input here, 360000, gives "60", "00", "00".
        String[] timeStrings = new String[3];
        if (currentPlayTime < 100) {//一秒以内
            timeStrings[0] = "00";
            timeStrings[1] = "00";
            if (currentPlayTime < 10) {
                timeStrings[2] = "0" + currentPlayTime;
            } else {
                timeStrings[2] = String.valueOf(currentPlayTime);
            }
        } else if (currentPlayTime < 6000) {//一分钟以内
            timeStrings[0] = "00";
            int second = currentPlayTime / 100;
            currentPlayTime = currentPlayTime % 100;
            int hundredths = currentPlayTime;
            if (second < 10) {
                timeStrings[1] = "0" + second;
            } else {
                timeStrings[1] = String.valueOf(second);
            }
            if (hundredths < 10) {
                timeStrings[2] = "0" + hundredths;
            } else {
                timeStrings[2] = String.valueOf(hundredths);
            }
        } else {//一分钟以上
            int minute = currentPlayTime / 6000;
            currentPlayTime = currentPlayTime % 6000;
            int second = currentPlayTime / 100;
            currentPlayTime = currentPlayTime % 100;
            int hundredths = currentPlayTime;
            if (minute < 10) {
                timeStrings[0] = "0" + minute;
            } else {
                timeStrings[0] = String.valueOf(minute);
            }
            if (second < 10) {
                timeStrings[1] = "0" + second;
            } else {
                timeStrings[1] = String.valueOf(second);
            }
            if (hundredths < 10) {
                timeStrings[2] = "0" + hundredths;
            } else {
                timeStrings[2] = String.valueOf(hundredths);
            }
        }
        return timeStrings;
    }

    /**
     * Called with the bean of the tapped row.
     */
    public interface OnItemClick{
        void OnItemClick(HomePageBoxBean homePageBoxBean);
    }
}
