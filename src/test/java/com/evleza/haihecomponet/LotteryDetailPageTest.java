/*
 * Drives a LotteryDetailPage inside a Robolectric host activity and checks what it shows and which
 * script events it fires. open() builds the page on a fresh UniSDKInstance, records each event in
 * events as its type plus its params as JSON, and attaches the page's host view to the activity so
 * lookups and layout work. box() builds the JSON handed to setBoxData for a given number of
 * prizes. After each action the tests idle the main looper, so that paging, popups and banner
 * turns run before anything is asserted.
 */
package com.evleza.haihecomponet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braredex.haihe.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class LotteryDetailPageTest {

    /**
     * Each entry is the event type, one space, then the params serialized by fastjson, so events
     * fired with null params read as "type null".
     */
    private final List<String> events = new ArrayList<>();
    private View view;

    /**
     * Each call makes a new host activity and instance and overwrites view, so text() only reads
     * the most recently opened page.
     */
    private LotteryDetailPage open() {
        HostExample.HostPageActivity host = Robolectric.setupActivity(HostExample.HostPageActivity.class);
        UniSDKInstance instance = new UniSDKInstance(host);
        instance.setEventListener((type, params) -> events.add(type + " " + JSON.toJSONString(params)));
        LotteryDetailPage page = new LotteryDetailPage(instance, null, null);
        view = page.getHostView();
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(view);
        return page;
    }

    /**
     * Prize i gets id 500 + i, name "Prize i", price i + 9 with two decimals and a grade cycling
     * 1..4; for i = 5 that is id 505, price "14.00", grade "2". The config gives grade 1 an image
     * and probability 70 and grade 4 a probability of 2.5, which later show up as "70%" and
     * "2.5%".
     */
    private static String box(int prizes, String boxInfo) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < prizes; i++) {
            list.add(JSON.parseObject("{id:" + (500 + i) + ",store_name:'Prize " + i + "',price:'" + (i + 9) + ".00',grade_id:'" + (1 + i % 4) + "'}"));
        }
        JSONObject box = JSON.parseObject("{config:{'1':{images:'https://cdn.example/1.png',probability:'70'},'4':{probability:'2.5'}},desc:'All prizes'}");
        box.put("list", list);
        box.put("box_info", JSON.parseObject(boxInfo));
        return box.toJSONString();
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void boxPageShowsHeaderGradesBannerAndPagedListAndFiresItsEvents() throws Exception {
        LotteryDetailPage page = open();
        page.setBoxData(box(25, "{box_name:'Anime box',box_price:'59.00',is_zero:false}"), true);
        page.setNeedData("<p><b>Notice</b>: prizes ship in 7 days.</p>");
        shadowOf(Looper.getMainLooper()).idle();

        // The header shows the first prize (index 0, price 0 + 9). Both prices carry the yuan sign
        // and a tab, and each grade probability gets a percent sign.
        assertEquals("Anime box|Prize 0|￥\t9.00|￥\t59.00|70%|2.5%|All prizes", String.join("|", text(R.id.tv_box_name),
                text(R.id.tv_award_name), text(R.id.tv_award_price), text(R.id.tv_open_price), text(R.id.tv_award_one),
                text(R.id.tv_award_four), text(R.id.tv_lottery_all)));
        assertNotNull(((ImageView) view.findViewById(R.id.iv_goods_type)).getDrawable());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_open).getVisibility());
        RecyclerView list = view.findViewById(R.id.recycler_view);
        // 25 prizes are supplied, but only the first 10 rows are listed at first.
        assertEquals(10, list.getAdapter().getItemCount());
        // each time the page is scrolled to its bottom, 10 more rows (the last 5) come in
        NestedScrollView scrollView = view.findViewById(R.id.scrollView);
        // A 100000 px scroll always lands at the bottom. The count goes 10, 20, 25, and the third
        // scroll adds nothing because all 25 prizes are already listed.
        for (int rows : new int[] {20, 25, 25}) {
            scrollView.scrollBy(0, 100000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows, list.getAdapter().getItemCount());
        }

        view.findViewById(R.id.tv_attention).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is reached by reflection on the private field noticeToBuyerPopup, so renaming
        // that field breaks this test.
        Field field = LotteryDetailPage.class.getDeclaredField("noticeToBuyerPopup");
        field.setAccessible(true);
        NoticeToBuyerPopup popup = (NoticeToBuyerPopup) field.get(page);
        assertTrue(popup.isShowing());
        // The notice HTML is shown as plain text with its tags removed.
        assertEquals("Notice: prizes ship in 7 days.", ((TextView) popup.findViewById(R.id.tv_notice)).getText().toString());
        popup.findViewById(R.id.tv_sure).performClick();
        // A second of looper time lets the dismissal finish before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());

        // Row 3 is prize 500 + 3, which gives the first recorded event, OnGoodsClick with detail
        // 503.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // the banner holds every prize, loops, and the header follows the page it turns to
        RecyclerView pages = (RecyclerView) ((ViewGroup) ((ViewGroup) view.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0);
        // 25 prizes give 27 banner items, two more than the prize count.
        assertEquals(27, pages.getAdapter().getItemCount());
        // After 2.5 s the banner has turned once, to prize index 1: "Prize 1" at 1 + 9 = 10.00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("Prize 1 ￥\t10.00", text(R.id.tv_award_name) + " " + text(R.id.tv_award_price));
        // Banner position 2 fires detail 501, so position p shows prize p - 1 here.
        pages.findViewHolderForAdapterPosition(2).itemView.performClick();
        view.findViewById(R.id.iv_try_play).performClick();
        view.findViewById(R.id.iv_open).performClick();
        view.findViewById(R.id.iv_goods_share).performClick();
        // Events keep click order. The three button events pass null params.
        assertEquals(Arrays.asList("OnGoodsClick {\"detail\":503}", "OnGoodsClick {\"detail\":501}", "onTryPlayClick null", "onOpenLotteryClick null",
                "onShareClick null"), events);
        // box data set again, as on a refresh, lists its own rows from the first page
        page.setBoxData(box(3, "{box_name:'Anime box'}"), true);
        // A second setBoxData replaces the rows rather than appending, so 3 rows show instead of
        // 28.
        assertEquals(3, list.getAdapter().getItemCount());
        // These lifecycle calls only have to run without throwing after all the interaction above.
        page.onStop();
        page.onResume();
        page.onDestroy();
    }

    @Test
    public void freeBoxIsReceivedInsteadOfBoughtAndFollowsTheReceiveStatus() {
        LotteryDetailPage page = open();
        // A zero-price box that is already received hides try-play, price and share, and disables
        // the open button.
        page.setBoxData(box(3, "{box_name:'Gift box',box_price:'0',is_zero:true,is_receive:true}"), false);
        assertEquals(View.GONE, view.findViewById(R.id.iv_try_play).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_open_price).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_goods_share).getVisibility());
        assertFalse(view.findViewById(R.id.iv_open).isEnabled());
        // setReceiveStatus(false) enables the open button again without setting the box data anew.
        page.setReceiveStatus(false);
        assertTrue(view.findViewById(R.id.iv_open).isEnabled());
        // With only 3 prizes, fewer than the 10-row page, all of them show at once.
        assertEquals(3, ((RecyclerView) view.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
