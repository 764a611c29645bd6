/*
 * Plays the page script's part against ChatPlugInManager's red-packet dialog. showTimeRPDialog or
 * showRPDialog opens the dialog, setRPResult feeds it status codes, and disRpDialog closes it. The
 * dialog comes from ShadowDialog and is checked by the visibility of its views. idle() advances
 * main-looper time so countdowns and the spin animation finish.
 */
package com.talvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braredex.haihe.example.HostExample;
import com.talvolix.models.RpBean;
import com.talvolix.socket.RPMsgBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** 红包对话框由页面脚本驱动：显示、倒计时、开、结果 */
@RunWith(RobolectricTestRunner.class)
public class ChatPlugInManagerTest {

    private ChatPlugInManager module;
    private final List<Object> callbacks = new ArrayList<>();

    @Before
    public void setUp() {
        module = new ChatPlugInManager();
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.setupActivity(HostExample.HostPageActivity.class));
    }

    /**
     * The amount 1250 is shown as "0-12.5元" (see the first test), so the amount is read in
     * hundredths.
     */
    private static RpBean bean() {
        RpBean rp = new RpBean();
        rp.setId("rp1");
        rp.setAmount("1250");
        rp.setRemarks("大吉大利");
        rp.setForecastDuration("60");
        rp.setNumber("3");
        return rp;
    }

    /**
     * Only the status differs between results; the tests go through "0" to "4".
     */
    private static RPMsgBean result(String status) {
        RPMsgBean result = new RPMsgBean();
        result.setId("log1");
        result.setStatus(status);
        result.setAmount("300");
        return result;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void timedDialogCountsDownThenOpenCallsBackAndAResultWaitsForTheSpin() {
        // The start is in epoch seconds, two seconds ahead, so the timed dialog opens in countdown
        // with the open button hidden.
        long start = System.currentTimeMillis() / 1000 + 2;
        module.showTimeRPDialog(bean(), "系统管理员", "", String.valueOf(start), 0L, callbacks::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("系统管理员发出的红包", text(dialog, R.id.tvRPSender));
        assertEquals("可领0-12.5元", text(dialog, R.id.tvTotal));
        assertTrue(shown(dialog, R.id.tvDuration));
        assertFalse(shown(dialog, R.id.btnOpen));
        // Robolectric 的 idle 会把进行中的动画走完：倒计时结束，出现"开"
        idle(0);
        assertTrue(shown(dialog, R.id.btnOpen));
        assertFalse(shown(dialog, R.id.tvDuration));

        dialog.findViewById(R.id.btnOpen).performClick();
        // Clicking open hands the same RpBean back through the callback, exactly once.
        assertEquals(1, callbacks.size());
        assertEquals("rp1", ((RpBean) callbacks.get(0)).getId());
        // 结果在转动中到达：等转完才处理，"4" 关闭对话框
        module.setRPResult(result("4"));
        // Right after status "4" the dialog still shows, because the result waits for the spin;
        // 3000 ms later it has closed.
        assertTrue(dialog.isShowing());
        idle(3000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resultStatusesShowOpenShowTooSlowOrClose() {
        // The untimed dialog never shows the countdown text.
        module.showRPDialog(bean(), "小明", "", callbacks::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shown(dialog, R.id.tvDuration));
        // Status "1" shows the too-slow text and hides both the open button and the packet text.
        module.setRPResult(result("1"));
        assertTrue(shown(dialog, R.id.tvSlowTxt));
        assertFalse(shown(dialog, R.id.btnOpen));
        assertFalse(shown(dialog, R.id.tvRPTxt));
        module.setRPResult(result("0"));
        assertTrue(shown(dialog, R.id.btnOpen));
        module.disRpDialog();
        assertFalse(dialog.isShowing());
        // 关掉后再来的结果把对话框重新打开
        module.setRPResult(result("0"));
        assertTrue(dialog.isShowing());
        // Statuses "2" and "3" both close the dialog; the "0" after each reopens it for the next
        // status.
        for (String end : new String[] {"2", "3"}) {
            module.setRPResult(result(end));
            assertFalse(end, dialog.isShowing());
            module.setRPResult(result("0"));
        }
        // setRPResult never fires the callback; only the open click above did.
        assertTrue(callbacks.isEmpty());
        // 开了之后结果是 0：转完再出现的"开"还能点
        dialog.findViewById(R.id.btnOpen).performClick();
        module.setRPResult(result("0"));
        idle(3000);
        // After an open click followed by a "0" result, the open button that returns once the spin
        // ends can be clicked again.
        assertTrue(dialog.findViewById(R.id.btnOpen).isEnabled());
    }
}
