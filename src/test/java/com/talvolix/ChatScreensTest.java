/*
 * Opens each chat-related activity on the extras its caller supplies and checks its first screen
 * state. openGroupChatUI must reject a parameter set without userAvatar. With valid parameters it
 * must start GroupChatActivity without logging the token, and that activity is then built from the
 * started intent. InputRedPackageActivity checks count and amount against the RPConfigBean passed
 * in the "config" extra. BrowserImageActivity, VideoActivity and WActivity are each opened on
 * their own extras.
 */
package com.talvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.braredex.haihe.example.HostExample;
import com.talvolix.socket.RPConfigBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** 聊天相关的各个页面按调用方给的参数打开 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    private static final String PARAMS = "{\"wsHost\":\"ws://127.0.0.1:9/chat\",\"wsDebug\":\"0\",\"wsToken\":\"t1\","
            + "\"userId\":\"u1\",\"userNike\":\"小明\",\"userAvatar\":\"R.drawable.aurora_headicon_default\","
            + "\"latLng\":\"0,0\",\"wsPlat\":\"android\",\"deviceId\":\"d1\"}";

    /**
     * isShown needs the view and every ancestor to be visible, so a view inside a hidden panel
     * also counts as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void openGroupChatUiOpensTheChatWithItsInputBarAndPanelsOrToastsOnMissingParameters() {
        HostExample.HostPageActivity host = Robolectric.setupActivity(HostExample.HostPageActivity.class);
        ChatPlugInManager module = new ChatPlugInManager();
        module.mUniSDKInstance = new UniSDKInstance(host);

        // Renaming the userAvatar key leaves the set without it, which must give the toast and
        // start no activity.
        module.openGroupChatUI(JSON.parseObject(PARAMS.replace("\"userAvatar\"", "\"avatar\"")), "聊天室", data -> { });
        assertEquals("参数异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        module.openGroupChatUI(JSON.parseObject(PARAMS), "聊天室", data -> { });
        // The token value, quoted as it appears in the JSON, must not show up in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("\"t1\"")));
        Intent intent = shadowOf(host).getNextStartedActivity();
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("聊天室", ((TextView) chat.findViewById(R.id.title_tv)).getText().toString());
        // With an empty input the add button shows and send is hidden; typing text swaps the two
        // (checked below).
        assertTrue(shown(chat, R.id.inputEt) && shown(chat, R.id.btnAdd) && !shown(chat, R.id.btnSend));

        chat.findViewById(R.id.btnEmoji).performClick();
        assertTrue(shown(chat, R.id.aurora_rl_emoji_container));
        chat.findViewById(R.id.btnAdd).performClick();
        // The emoji and function panels exclude each other: opening one hides the other.
        assertTrue(shown(chat, R.id.ll_function_container) && !shown(chat, R.id.aurora_rl_emoji_container));
        ((EditText) chat.findViewById(R.id.inputEt)).setText("你好");
        assertTrue(shown(chat, R.id.btnSend) && !shown(chat, R.id.btnAdd));
        chat.findViewById(R.id.title_tv).performClick();
        // Tapping the title bar finishes the chat activity.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void redPacketFormChecksCountAndAmountAgainstTheConfig() {
        // The minimum amount "100" appears below as "1.00元", so it is in hundredths. Listing only
        // the weixin method shows that option and hides the other.
        RPConfigBean config = JSON.parseObject("{\"sendCount\":{\"min\":\"2\",\"max\":\"100\"},\"sendMinAmount\":\"100\","
                + "\"paymentMethod\":[\"weixin\"]}", RPConfigBean.class);
        Activity form = Robolectric.buildActivity(InputRedPackageActivity.class,
                new Intent().putExtra("config", config)).setup().get();
        EditText count = form.findViewById(R.id.etRPNum);
        EditText price = form.findViewById(R.id.etRPPrice);
        View send = form.findViewById(R.id.btnRPSend);
        assertEquals("填入红包个数(2~100)", count.getHint().toString());
        assertTrue(!shown(form, R.id.tvZfb) && shown(form, R.id.tvWx));

        // Each case is count, amount and expected toast. The checks run in this order: empty
        // count, above max, below min, zero amount, then amount below the minimum. An empty amount
        // counts as zero.
        String[][] cases = {{"", "", "请填写红包个数"}, {"101", "", "红包不能大于100个"}, {"1", "", "红包不能小于2个"},
                {"3", "", "红包不能为0元"}, {"3", "0.5", "红包总金额不能小于1.00元"}};
        for (String[] c : cases) {
            count.setText(c[0]);
            price.setText(c[1]);
            send.performClick();
            assertEquals(Arrays.toString(c), c[2], ShadowToast.getTextOfLatestToast());
        }
        // After the loop the amount field holds "0.5" with a ¥ prefix, and the summary shows it
        // with two decimals, "0.50".
        assertEquals("¥0.5", price.getText().toString());
        assertEquals("0.50", ((TextView) form.findViewById(R.id.tvRPPrice)).getText().toString());

        // Without a "config" extra the form shows a toast and finishes at once.
        Activity noConfig = Robolectric.buildActivity(InputRedPackageActivity.class).setup().get();
        assertEquals("红包配置获取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(noConfig.isFinishing());
    }

    @Test
    public void imageBrowserVideoAndPaymentPagesOpenOnTheirExtras() {
        Intent images = new Intent()
                .putExtra("msgId", "12")
                .putStringArrayListExtra("pathList", new ArrayList<>(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg")))
                .putStringArrayListExtra("idList", new ArrayList<>(Arrays.asList("11", "12", "13")));
        Activity browser = Robolectric.buildActivity(BrowserImageActivity.class, images).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // msgId "12" is the second entry of idList, so the pager opens at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        Activity video = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("VIDEO_PATH", "http://127.0.0.1:9/v.mp4")).setup().get();
        // The video page shows a loading dialog while it starts.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        video.findViewById(R.id.ivClose).performClick();
        assertTrue(video.isFinishing());

        Activity pay = Robolectric.buildActivity(WActivity.class,
                new Intent().putExtra("native", "1").putExtra("payContent", "<body>支付</body>")).setup().get();
        WebView web = pay.findViewById(R.id.webview);
        // With native set to "1", the payContent body is loaded wrapped in a doctype and an html
        // element.
        assertEquals("<!DOCTYPE html><html><body>支付</body></html>", shadowOf(web).getLastLoadData().data);
    }
}
