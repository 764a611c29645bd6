package com.evleza.awardframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braredex.haihe.example.HostExample;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** The host's part for the tests: the page, the screens the plug-ins start, and their results. */
final class Screens {

    /** A box of five prizes; lotteryIds name the drawn ones. */
    static String params(int mode, String ids) {
        return "{\"box_name\":\"Lucky Box\",\"box_price\":\"9.90\",\"lotteryMode\":" + mode + ",\"number\":2,"
                + "\"lotteryIds\":[" + ids + "],\"list\":["
                + "{\"id\":7,\"store_name\":\"Tea Set\",\"price\":\"59.00\",\"grade_id\":\"4\"},"
                + "{\"id\":3,\"store_name\":\"Lamp\",\"price\":\"129.00\",\"grade_id\":\"2\"},"
                + "{\"id\":5,\"store_name\":\"Mug\",\"price\":\"19.00\",\"grade_id\":\"1\"},"
                + "{\"id\":9,\"store_name\":\"Headphones\",\"price\":\"199.00\",\"grade_id\":\"3\"},"
                + "{\"id\":11,\"store_name\":\"Notebook\",\"price\":\"9.00\",\"grade_id\":\"1\"}]}";
    }

    static UniSDKInstance page() throws Exception {
        HostExample.HostPageActivity host = Robolectric.setupActivity(HostExample.HostPageActivity.class);
        HostExample.rawSoundsPlayable(host);
        return new UniSDKInstance(host);
    }

    /** Launches the screen that was started last, as the host does. */
    static <T extends Activity> T launchNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets real time pass for background work (a network reply) until done, at most 5 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown view with this text, in any shown window (dialogs and popups too), or null. */
    static TextView text(String text) throws ReflectiveOperationException {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (Object root : (List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
            TextView found = find((View) root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text: the click goes to it or, as a touch would, to the ancestor that takes clicks. */
    static void tap(String text) throws ReflectiveOperationException {
        View view = text(text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
