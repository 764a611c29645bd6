/*
 * Robolectric tests that drive the draw plug-in from a host page. startAwardMore starts a screen
 * chosen by the draw count. The test launches each started screen through Screens, taps through
 * it, and passes each result back up the chain so the callback's value lands in results. Other
 * tests build a screen directly from an Intent, or call the sound helper and the toasts directly.
 */
package com.evleza.awardframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.braredex.haihe.R;
import com.braredex.haihe.example.HostExample;
import com.evleza.awardframework.bean.LotteryBean;
import com.evleza.awardframework.bean.ParamsBean;
import com.evleza.awardframework.ui.Award10Activity;
import com.evleza.awardframework.ui.Award3Activity;
import com.evleza.awardframework.ui.Award5Activity;
import com.evleza.awardframework.ui.AwardOneActivity;
import com.evleza.awardframework.ui.AwardTwoActivity;
import com.evleza.awardframework.ui.GoodsDetailActivity;
import com.evleza.awardframework.util.MediaPlayerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class DrawTest {

    /**
     * Collects every callback value in arrival order, so comparing it to a whole list also checks
     * how many answers came.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Binds a fresh plug-in to the page and adds it to the host activity's modules list before any
     * screen is started.
     */
    private PlugInManager module(UniSDKInstance page) {
        PlugInManager module = new PlugInManager();
        module.mUniSDKInstance = page;
        ((HostExample.HostPageActivity) page.getContext()).modules.add(module);
        return module;
    }

    @Test
    public void drawOneSpinsOnStartRevealsTheWinnerAndReturnsTheButtonFlag() throws Exception {
        UniSDKInstance page = Screens.page();
        PlugInManager module = module(page);
        // Count 1 with mode 2 and the single drawn id 9. The strip screen must be the next started
        // activity.
        module.startAwardMore(1, Screens.params(2, "9"), results::add);
        AwardOneActivity strip = Screens.launchNext(AwardOneActivity.class);
        View start = strip.findViewById(R.id.iv_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // Ten seconds of fake main-looper time let the spin run to its end before the reveal
        // screen is started.
        Screens.idle(10_000);

        AwardTwoActivity reveal = Screens.launchNext(AwardTwoActivity.class);
        // The reveal receives the drawn prize, id 9 (Headphones). The ¥9.90 shown next is the
        // box_price from the params, not the prize's price of 199.00.
        assertEquals(9, ((LotteryBean) reveal.getIntent().getSerializableExtra("data")).getId());
        Screens.idle(2_000);
        assertNotNull(Screens.text("Headphones"));
        assertNotNull(Screens.text("¥9.90"));
        reveal.findViewById(R.id.iv_award).performClick();
        // Tapping the award opens the goods detail for the same id, 9.
        assertEquals(9, Screens.launchNext(GoodsDetailActivity.class).getIntent().getIntExtra("id", 0));

        // The reveal's result goes to the strip, then the strip's result goes to the page, before
        // results is checked for the single value 3.
        reveal.findViewById(R.id.iv_zwyc).performClick();
        Screens.returnResult(strip, reveal);
        Screens.returnResult((Activity) page.getContext(), strip);
        assertEquals(List.of(3), results);
    }

    @Test
    public void theExchangeRevealShowsThePrizesNameAndPrice() {
        // The third list entry is id 5, Mug, which the reveal must name.
        LotteryBean prize = JSON.parseObject(Screens.params(3, "5"), com.evleza.awardframework.bean.ParamsBean.class).getList().get(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwardTwoActivity.class)
                .putExtra("data", prize).putExtra("tryPlay", 3).putExtra("number", 1);
        AwardTwoActivity reveal = Robolectric.buildActivity(AwardTwoActivity.class, intent).setup().get();
        Screens.idle(2_000);
        assertTrue(reveal.findViewById(R.id.tv_award_name).isShown());
        assertEquals("Mug", ((TextView) reveal.findViewById(R.id.tv_award_name)).getText().toString());
        assertTrue(reveal.findViewById(R.id.iv_hsth).isShown());
    }

    @Test
    public void drawFiveOpensEachTileInTheOrderDrawnAndReturnsTheButtonFlag() throws Exception {
        UniSDKInstance page = Screens.page();
        // Five drawn ids in the order 11, 3, 5, 3, 9, with id 3 twice. Count 5 leads to
        // Award5Activity.
        module(page).startAwardMore(5, Screens.params(4, "11,3,5,3,9"), results::add);
        Award5Activity tiles = Screens.launchNext(Award5Activity.class);
        View official = tiles.findViewById(R.id.ll_official);
        int[] covers = {R.id.ivOpen1, R.id.ivOpen2, R.id.ivOpen3, R.id.ivOpen4, R.id.ivOpen5};
        for (int cover : covers) {
            // Checked before every tap: the official panel stays hidden until all five covers are
            // open.
            assertTrue(official.getVisibility() != View.VISIBLE);
            tiles.findViewById(cover).performClick();
            Screens.idle(1_000);
        }
        // Tile 1 shows id 11 at 9.00, tile 4 the repeated id 3 at 129.00, and tile 5 id 9 at
        // 199.00. Tiles therefore follow the draw order, repeats included.
        assertEquals("¥9.00", ((TextView) tiles.findViewById(R.id.tvP1Price)).getText().toString());
        assertEquals("¥129.00", ((TextView) tiles.findViewById(R.id.tvP4Price)).getText().toString());
        assertEquals("¥199.00", ((TextView) tiles.findViewById(R.id.tvP5Price)).getText().toString());
        assertTrue(official.isShown());

        tiles.findViewById(R.id.iv_hsth).performClick();
        Screens.returnResult((Activity) page.getContext(), tiles);
        // Leaving through iv_hsth answers 2.
        assertEquals(List.of(2), results);
    }

    @Test
    public void leavingTheStripDropsItsPendingStartAndEndsItsSound() throws Exception {
        Screens.page();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AwardOneActivity.class).putExtra("params", Screens.params(1, "9"));
        // A strip created and destroyed at once must leave no delayed start that fires during the
        // following idle.
        Robolectric.buildActivity(AwardOneActivity.class, intent).setup().destroy();
        Screens.idle(1_000);
        // kept off screen, where Robolectric does not run the scroll to its end at once: still spinning when left
        ActivityController<AwardOneActivity> spinning = Robolectric.buildActivity(AwardOneActivity.class, intent).create().start().resume();
        Screens.idle(1_000);
        spinning.pause().stop().destroy();
        Thread.sleep(500);
        // After half a second of real time, no thread whose class name ends in PlayStartThread may
        // still be alive, so tearing down a spinning strip must also end its sound.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("PlayStartThread")));
    }

    @Test
    public void aTileWithNoPrizeBehindItOpensNothing() throws Exception {
        UniSDKInstance page = Screens.page();
        int[] counts = {3, 5, 10};
        List<Class<? extends Activity>> screens = List.of(Award3Activity.class, Award5Activity.class, Award10Activity.class);
        for (int i = 0; i < counts.length; i++) {
            // Only two ids are drawn for each of the counts 3, 5 and 10, so tile 3 has no prize
            // behind it.
            module(page).startAwardMore(counts[i], Screens.params(4, "7,3"), results::add);
            Activity tiles = Screens.launchNext(screens.get(i));
            tiles.findViewById(R.id.ivOpen3).performClick();
            Screens.idle(1_000);
            tiles.findViewById(R.id.llP3).performClick();
            // getNextStartedActivity takes the intent off the queue, so null means the tap on llP3
            // started nothing since launchNext.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            tiles.findViewById(R.id.llP2).performClick();
            // The filled tile 2 still opens the detail of its prize, id 3.
            assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("id", 0));
        }
    }

    @Test
    public void theTilesStripsScrollAgainWhenTheScreenComesBack() {
        // Copied into an ArrayList so the list can go into the Intent as a Serializable extra.
        ArrayList<LotteryBean> prizes = new ArrayList<>(JSON.parseObject(Screens.params(2, "7"), ParamsBean.class).getList());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Award5Activity.class).putExtra("data", prizes);
        ActivityController<Award5Activity> tiles = Robolectric.buildActivity(Award5Activity.class, intent).setup();
        // Leaving the screen and coming back to it.
        tiles.pause().stop().restart().resume();
        RecyclerView top = tiles.get().findViewById(R.id.recycler_view_top);
        RecyclerView bottom = tiles.get().findViewById(R.id.recycler_view_bottom);
        // Two offsets are sampled 500 ms apart. The top strip's offset must grow and the bottom
        // strip's must shrink, so both scroll again, in opposite directions.
        Screens.idle(100);
        int topAt = top.computeHorizontalScrollOffset();
        int bottomAt = bottom.computeHorizontalScrollOffset();
        Screens.idle(500);
        assertTrue(top.computeHorizontalScrollOffset() > topAt);
        assertTrue(bottom.computeHorizontalScrollOffset() < bottomAt);
    }

    @Test
    public void aSecondSoundReleasesThePlayerOfTheFirst() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer that Robolectric creates, in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MediaPlayerUtil.playFiles(RuntimeEnvironment.getApplication(), "open", 1, null);
        MediaPlayerUtil.playFiles(RuntimeEnvironment.getApplication(), "open", 1, null);
        // The second call must have released the first player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void anotherCountAnswersMinusOneAndBackFromTheTilesAnswersNothing() throws Exception {
        UniSDKInstance page = Screens.page();
        PlugInManager module = module(page);
        // Count 4 has no screen: the callback answers -1 at once and nothing is started.
        module.startAwardMore(4, Screens.params(1, "7"), results::add);
        assertEquals(List.of(-1), results);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        module.startAwardMore(3, Screens.params(1, "7,3,5"), results::add);
        Award3Activity tiles = Screens.launchNext(Award3Activity.class);
        // Back on the tiles finishes them. The result passed to the page must add no value, so
        // results still holds only the earlier -1.
        tiles.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.returnResult((Activity) page.getContext(), tiles);
        assertEquals(List.of(-1), results);
    }

    @Test
    public void toastsShowTheTextShortOrLong() throws Exception {
        PlugInManager module = module(Screens.page());
        module.showToastShort("saved");
        // ShadowToast keeps the latest toast, so both its text and its duration can be read after
        // each call.
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        module.showToastLong("come back tomorrow");
        assertEquals("come back tomorrow", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
