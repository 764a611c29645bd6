/*
 * Checks the received red-packet page under Robolectric by feeding two JSON payloads through
 * setDataInfo into one page and view, reading the title, remark, amount and status views, and
 * recording the events the page fires through the instance. The amount arrives in cents, as the
 * expected text shows: "1234" is shown as "12.34" and "5" as "0.05".
 */
package com.talvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braredex.haihe.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** 收到的红包页：setDataInfo 显示红包，返回与提现两个事件 */
@RunWith(RobolectricTestRunner.class)
public class OutPutRPPageTest {

    @Test
    public void showsThePacketAndFiresBackAndWithdrawEvents() {
        UniSDKInstance instance = new UniSDKInstance(Robolectric.setupActivity(HostExample.HostPageActivity.class));
        List<String> events = new ArrayList<>();
        // Each event becomes "type params", so the whole list can be checked with one toString
        // compare; a Map prints as {key=value}, and an event without params prints null.
        instance.setEventListener((type, params) -> events.add(type + " " + params));
        OutPutRPPage page = new OutPutRPPage(instance, null, null);
        View view = page.getHostView();

        // With rpStatus "2" the withdraw button is expected to stay enabled.
        page.setDataInfo("{\"id\":\"77\",\"senderNike\":\"小红\",\"remark\":\"恭喜发财\",\"amount\":\"1234\",\"rpStatus\":\"2\"}");
        assertEquals("小红发出的红包", ((TextView) view.findViewById(R.id.tvRPTitle)).getText().toString());
        assertEquals("恭喜发财", ((TextView) view.findViewById(R.id.tvRPRemark)).getText().toString());
        assertEquals("12.34", ((TextView) view.findViewById(R.id.tvRPPrice)).getText().toString());
        assertTrue(view.findViewById(R.id.btnRPWithdraw).isEnabled());

        // The clicks run in this order, so the withdraw event, carrying the packet id as
        // record_id, must come before the back event, which has no params.
        view.findViewById(R.id.btnRPWithdraw).performClick();
        view.findViewById(R.id.title_back).performClick();
        assertEquals("[authWeChatAndWithdraw {record_id=77}, outRPFinish null]", events.toString());

        // The same page and view are reused, so this second call must overwrite the first
        // payload's values. The empty remark is accepted, and rpStatus "4" is expected to show the
        // status text in tvInfo and disable withdrawal.
        page.setDataInfo("{\"id\":\"78\",\"senderNike\":\"小红\",\"remark\":\"\",\"amount\":\"5\",\"rpStatus\":\"4\"}");
        assertEquals("0.05", ((TextView) view.findViewById(R.id.tvRPPrice)).getText().toString());
        assertEquals("已提现,打款中", ((TextView) view.findViewById(R.id.tvInfo)).getText().toString());
        assertFalse(view.findViewById(R.id.btnRPWithdraw).isEnabled());
    }
}
