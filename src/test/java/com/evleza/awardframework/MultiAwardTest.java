/*
 * Runs the multi-award opening show on params trimmed to three prizes. It lets fake time carry the
 * show to its end, then checks that the last prize is named and that only three of the five
 * summary slots show prices.
 */
package com.evleza.awardframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.braredex.haihe.R;
import com.evleza.awardframework.ui.MultiAwardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiAwardTest {

    @Test
    public void openingShowGoesThroughThePrizesAndEndsOnTheSummary() {
        // three awards: three of the five summary slots fill
        String params = Screens.params(2, "7").replaceFirst(",\\{\"id\":9.*]", "]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiAwardActivity.class).putExtra("params", params);
        MultiAwardActivity screen = Robolectric.buildActivity(MultiAwardActivity.class, intent).setup().get();
        screen.findViewById(R.id.openBtn).performClick();
        // Thirty seconds of fake time let the show pass through every prize.
        Screens.idle(30_000);

        assertTrue(screen.findViewById(R.id.stopBtn).isShown());
        // Mug, id 5, is the last of the three remaining prizes.
        assertEquals("Mug", ((TextView) screen.findViewById(R.id.tv_award_name)).getText().toString());
        int[] slots = {R.id.step4_tv1, R.id.step4_tv2, R.id.step4_tv3, R.id.step4_tv4, R.id.step4_tv5};
        // Prices are written with a space after ¥. The two slots with no prize stay empty and
        // hidden.
        String[] prices = {"¥ 59.00", "¥ 129.00", "¥ 19.00", "", ""};
        for (int i = 0; i < slots.length; i++) {
            TextView slot = screen.findViewById(slots[i]);
            assertEquals(i < 3, slot.isShown());
            assertEquals(prices[i], slot.getText().toString());
        }
    }
}
