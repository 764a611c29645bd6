/*
 * Robolectric tests of the home page component and its fragment on a host activity. The first test
 * feeds a title, banners, categories and box rows to HomePage, then checks the views and the
 * events sent to the instance listener. Those events are stored as type-plus-JSON strings and
 * drained with take(). The second test builds HomeFragment with no listener and checks each row's
 * images and countdown. It mixes fake main-looper time with real sleeps because images load off
 * the main thread.
 */
package com.evleza.haihecomponet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.braredex.haihe.example.HostExample;
import com.evleza.haihecomponet.bean.BannerBean;
import com.evleza.haihecomponet.bean.HomeCategoryBean;
import com.evleza.haihecomponet.bean.HomePageBoxBean;
import com.evleza.haihecomponet.bean.HomePageBoxListBean;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void homePageShowsTitleBannerTabsAndRowsAndFiresItsEvents() throws Exception {
        // the rows' hour-long countdowns run out in 3.6 s, in fewer frames
        ValueAnimator.setDurationScale(0.001f);
        HostExample.HostPageActivity host = Robolectric.setupActivity(HostExample.HostPageActivity.class);
        UniSDKInstance instance = new UniSDKInstance(host);
        instance.setEventListener((type, params) -> events.add(type + " " + JSON.toJSONString(params)));
        HomePage page = new HomePage(instance, null, null);
        View view = page.getHostView();
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(view);

        page.setTitleName("Haihe", true);
        page.bannerData(JSON.parseArray("[{img:'https://cdn.example/1.png',link:'/box/7'},{img:'https://cdn.example/2.png',link:'/box/8'}]",
                BannerBean.class), true, true);
        page.categoryData(JSON.parseArray("[{id:11,title:'Hot'},{id:12,title:'New'}]", HomeCategoryBean.class));
        // Setting the categories fires one reload per tab, each with its index, page 0 and the
        // category id.
        idle(20);
        assertEquals(Arrays.asList("reload {\"detail\":{\"index\":0,\"page\":0,\"id\":11}}",
                "reload {\"detail\":{\"index\":1,\"page\":0,\"id\":12}}"), take());
        page.listData(JSON.parseObject("{status:200,data:[{id:101,box_name:'Anime box',box_price:'59.00',cost_price:'40.5',quantity:'12',label_id:'1'},"
                + "{id:102,box_name:'Tech box',box_price:'9.90',cost_price:'1',quantity:'3',label_id:'2'}]}", HomePageBoxListBean.class), 0, 0);
        // The text checks below assume the rows have been bound during this idle.
        idle(100);

        assertEquals("Haihe", ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ivTitleChat).getVisibility());
        TabLayout tabs = view.findViewById(R.id.tabLayout);
        assertEquals("Hot New", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        RecyclerView rows = host.findViewById(R.id.recView);
        // One row per box in the data: two boxes, two children.
        assertEquals(2, rows.getChildCount());
        assertEquals("Anime box ¥ 59 ¥ 99 12人购买", texts(rows.getChildAt(0), R.id.tvProductName, R.id.tvBoxPrice, R.id.tv_ot_price, R.id.tvBuyNum));
        // both rows count down the hour the first one stored (Robolectric's frames run it out at once)
        assertTrue((Long) SharedPreferencesUtils.getParam(host, "lastTime", 0L) > 0);
        assertEquals("00 00 00", texts(rows.getChildAt(1), R.id.tv_minute, R.id.tv_second, R.id.tv_minute_second));
        // Once the countdown has run out, its block is hidden.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_count_down).getVisibility());

        rows.getChildAt(1).performClick();
        // The banner's first child holds the paging RecyclerView. Adapter position 2 yields banner
        // index 1 (/box/8) in the expected event, so pager positions are one ahead of the data.
        RecyclerView pages = (RecyclerView) ((ViewGroup) ((ViewGroup) view.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0);
        pages.findViewHolderForAdapterPosition(2).itemView.performClick();
        view.findViewById(R.id.iv_do).performClick();
        view.findViewById(R.id.ivTitleChat).performClick();
        assertEquals(Arrays.asList("clickItem {\"detail\":{\"id\":102}}", "clickBanner {\"detail\":{\"link\":\"/box/8\",\"index\":1}}",
                "clickExtract null", "clickNotify null"), take());

        // pull to refresh asks for the category's rows again
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(host.findViewById(R.id.refreshLayout))).onRefresh();
        assertEquals(Arrays.asList("reload {\"detail\":{\"index\":0,\"page\":0,\"id\":11}}"), take());

        // the title bar turns opaque with dark text as the header collapses, and back
        AppBarLayout appBar = view.findViewById(R.id.appBarLayout);
        TextView title = view.findViewById(R.id.tvTitle);
        appBar.setExpanded(false, false);
        idle(20);
        // Collapsed without animation: the title background is fully opaque and the text is
        // #2E2F32.
        assertEquals(255, view.findViewById(R.id.llTitleBg).getBackground().getAlpha());
        assertEquals(Color.parseColor("#2E2F32"), title.getCurrentTextColor());
        appBar.setExpanded(true, false);
        idle(20);
        // Expanded again: the background is fully transparent and the text is white.
        assertEquals(0, view.findViewById(R.id.llTitleBg).getBackground().getAlpha());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }

    @Test
    public void pageWithoutListenerShowsRowsWithOnlyTheirOwnImagesAndCountdown() throws Exception {
        ValueAnimator.setDurationScale(0.001f);
        ShadowChoreographer.setPaused(true);
        HostExample.HostPageActivity host = Robolectric.setupActivity(HostExample.HostPageActivity.class);
        // a page the system recreates has no listener
        HomeFragment page = HomeFragment.newInstance(JSON.parseObject("{id:11,title:'Hot'}", HomeCategoryBean.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // An android.resource URI for a bundled drawable, so the images load without a network.
        String img = "'android.resource://" + host.getPackageName() + "/" + R.drawable.tag_hot + "'";
        page.setListData(JSON.parseArray("[{box_price:'1',label_id:'2',product_image:[" + img + "," + img + "," + img + "]}]",
                HomePageBoxBean.class), true);
        settle(2000);
        // Waits until the third image slot shows a picture, which proves all three images of the
        // first bind loaded.
        View row = loaded(host, R.id.iv3);
        // the day turns and the row is bound again: a new hour, one image
        SharedPreferencesUtils.setParam(host, "lastTime", System.currentTimeMillis() - 86400000L);
        page.setListData(JSON.parseArray("[{box_price:'1',label_id:'2',product_image:[" + img + "]}]", HomePageBoxBean.class), true);
        settle(2500);
        row = loaded(host, R.id.iv1);
        // With only one image, slots 2 and 3 must be cleared rather than keep the earlier
        // pictures, and the countdown shows again.
        assertNull(((ImageView) row.findViewById(R.id.iv2)).getDrawable());
        assertNull(((ImageView) row.findViewById(R.id.iv3)).getDrawable());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_count_down).getVisibility());
    }

    /** Lets fake time pass in steps, and real time for images to load. */
    private static void settle(long ms) throws InterruptedException {
        // Ten steps, each one tenth of ms in fake time followed by 100 ms of real sleep. For
        // example, settle(2000) advances 200 ms per step for about one real second.
        for (int i = 0; i < 10; i++) {
            idle(ms / 10);
            Thread.sleep(100);
        }
    }

    /** The first row once its image slot shows a picture, with no fake time passing meanwhile. */
    private static View loaded(HostExample.HostPageActivity host, int slot) throws InterruptedException {
        // Up to 200 polls 50 ms apart, roughly 10 s. idle(0) runs only the tasks already due,
        // without moving fake time.
        for (int i = 0; i < 200; i++) {
            View row = ((RecyclerView) host.findViewById(R.id.recView)).getChildAt(0);
            if (((ImageView) row.findViewById(slot)).getDrawable() != null) return row;
            Thread.sleep(50);
            idle(0);
        }
        throw new AssertionError("image not loaded");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the recorded events and clears them, so each check sees only the events since the
     * previous take.
     */
    private List<String> take() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    /**
     * Joins the texts of the given views, in id order, with single spaces.
     */
    private static String texts(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }
}
