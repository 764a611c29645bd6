package com.braredex.haihe.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.braredex.haihe.R;
import com.taobao.weex.annotation.JSMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

/**
 * The host's part, the way the uni-app runtime does it, and no more: a page activity with a
 * UniSDKInstance, the module or component named by -Dcall created on it (a component's host view
 * added to the page), its method called with the -Dargs JSON array converted to the parameter
 * types (a UniJSCallback parameter gets a callback that prints), activities started by the
 * plug-ins launched on top and their results handed back (the page hands onActivityResult to the
 * module). -Dstart starts an activity by Intent with the -Dextras JSON object (an array as a string
 * list, an object with "@class" as that Serializable class), as a page script does. -Dsteps,
 * comma-separated, then acts on the screen on top: an id name is clicked, "back" presses Back,
 * "wait:MS" lets MS milliseconds pass, "ID#N" clicks item N (adapter position) of the list at or
 * inside view ID, "scroll:ID" scrolls view ID down to its end, "call:METHOD[:ARG]" calls another
 * script method of the same module or component. -Dcall=CLASS.M1;M2;... calls several methods in
 * turn on the same module or component, -Dargs then holding one argument list per call. Callback values, fired events and toasts are printed as they come; after each
 * step the activity on top and its visible texts.
 * Runs under Robolectric: mvn -q test -Dtest=HostExample -Dcall=CLASS.METHOD -Dargs='[...]'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** The host's page: a FragmentActivity with the app's theme that hands results to its modules. */
    public static class HostPageActivity extends FragmentActivity {
        public final List<UniModule> modules = new ArrayList<>();
        FrameLayout page;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            page = new FrameLayout(this);
            setContentView(page);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            for (UniModule module : modules) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** An activity on the stack, the intent that started it and the one below it. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private int toasts;

    @Test
    public void run() throws Exception {
        ActivityController<HostPageActivity> hostController = Robolectric.buildActivity(HostPageActivity.class).setup();
        stack.add(new Entry(hostController, null, null));
        HostPageActivity host = hostController.get();
        rawSoundsPlayable(host);
        UniSDKInstance instance = new UniSDKInstance(host);
        instance.setEventListener((type, params) -> System.out.println("event: " + type + " " + JSON.toJSONString(params)));

        String call = System.getProperty("call", "");
        Object target = null;
        if (!call.isEmpty()) {
            // CLASS.METHOD;METHOD2;... calls several methods on the same target, one -Dargs list each
            String[] calls = call.split(";");
            target = create(host, instance, calls[0].substring(0, calls[0].lastIndexOf('.')));
            JSONArray args = JSON.parseArray(System.getProperty("args", "[]"));
            for (int i = 0; i < calls.length; i++) {
                invoke(target, calls[i].substring(calls[i].lastIndexOf('.') + 1), calls.length == 1 ? args : args.getJSONArray(i));
                settle("call " + calls[i]);
            }
        }
        String start = System.getProperty("start", "");
        if (!start.isEmpty()) {
            Intent intent = new Intent(host, Class.forName(start));
            for (Map.Entry<String, Object> extra : JSON.parseObject(System.getProperty("extras", "{}")).entrySet()) {
                putExtra(intent, extra.getKey(), extra.getValue());
            }
            host.startActivity(intent);
            settle("start " + start);
        }
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            Activity top = top().controller.get();
            if (step.equals("back")) {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (step.startsWith("call:")) {
                // a later script call on the same module or component: call:METHOD or call:METHOD:ARG
                String[] parts = step.split(":", 3);
                invoke(target, parts[1], JSON.parseArray("[" + (parts.length > 2 ? parts[2] : "") + "]"));
            } else if (step.startsWith("wait:")) {
                // the time passes for background work (network replies) and for the main looper
                Thread.sleep(Long.parseLong(step.substring(5)));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
            } else if (step.startsWith("scroll:")) {
                find(top, step.substring(7)).scrollBy(0, 100000);
            } else if (step.contains("#")) {
                RecyclerView list = list(find(top, step.substring(0, step.indexOf('#'))));
                list.findViewHolderForAdapterPosition(Integer.parseInt(step.substring(step.indexOf('#') + 1))).itemView.performClick();
            } else {
                find(top, step).performClick();
            }
            settle(step);
        }
    }

    /** The device's media player knows each raw WAV sound's real length (Robolectric decodes none). */
    public static void rawSoundsPlayable(Context context) throws Exception {
        for (Field field : R.raw.class.getFields()) {
            int id = field.getInt(null);
            try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(context.getResources().openRawResource(id)))) {
                int millis = (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
                Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
            } catch (UnsupportedAudioFileException notWav) {
                // not a WAV: left unknown to the player
            }
        }
    }

    /** A module gets the page instance and the page's results; a component's view joins the page. */
    private static Object create(HostPageActivity host, UniSDKInstance instance, String className) throws Exception {
        Class<?> type = Class.forName(className);
        if (UniModule.class.isAssignableFrom(type)) {
            UniModule module = (UniModule) type.getConstructor().newInstance();
            module.mUniSDKInstance = instance;
            host.modules.add(module);
            return module;
        }
        for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
            if (constructor.getParameterCount() == 3) {
                UniComponent<?> component = (UniComponent<?>) constructor.newInstance(instance, null, null);
                host.page.addView(component.getHostView());
                return component;
            }
        }
        throw new IllegalArgumentException(className + " is neither a module nor a component");
    }

    /** Calls the script-visible method, converting each JSON argument to its parameter type. */
    private static void invoke(Object target, String name, JSONArray args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name)
                    || (!method.isAnnotationPresent(UniJSMethod.class) && !method.isAnnotationPresent(JSMethod.class))) {
                continue;
            }
            Type[] types = method.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) {
                    values[i] = (UniJSCallback) data -> System.out.println("callback: "
                            + (data instanceof String ? data : JSON.toJSONString(data)));
                } else {
                    values[i] = TypeUtils.cast(next < args.size() ? args.get(next) : null, types[i], ParserConfig.getGlobalInstance());
                    next++;
                }
            }
            method.invoke(target, values);
            return;
        }
        throw new IllegalArgumentException("no script method " + name + " on " + target.getClass().getName());
    }

    private static void putExtra(Intent intent, String key, Object value) throws ClassNotFoundException {
        if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof JSONArray) {
            intent.putStringArrayListExtra(key, new ArrayList<>(((JSONArray) value).toJavaList(String.class)));
        } else if (value instanceof JSONObject && ((JSONObject) value).containsKey("@class")) {
            // a Serializable extra: {"@class":"CLASS", ...fields}
            intent.putExtra(key, (java.io.Serializable) ((JSONObject) value).toJavaObject(Class.forName(((JSONObject) value).getString("@class"))));
        } else {
            intent.putExtra(key, JSON.toJSONString(value));
        }
    }

    /** Runs the main looper until no activity starts or finishes any more, then prints the screen. */
    private void settle(String step) {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                launch(started);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i > 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(stack.remove(i));
                    changed = true;
                    break;
                }
            }
        }
        printToasts();
        System.out.println("after " + step + ": " + top().controller.get().getClass().getName());
        for (View root : roots()) {
            printTexts(root);
        }
    }

    private void launch(Intent intent) {
        Entry caller = top();
        caller.controller.pause();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), intent, caller));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        caller.controller.stop();
    }

    /** A finished activity's result goes to the one that started it, which comes back on top. */
    private void finish(Entry entry) {
        Activity activity = entry.controller.get();
        entry.controller.pause();
        Activity caller = entry.caller.controller.get();
        try {
            shadowOf(caller).receiveResult(entry.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result to hand back
        }
        if (entry.caller == top()) {
            entry.caller.controller.restart().resume();
        }
        entry.controller.stop().destroy();
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private void printToasts() {
        List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The shown windows of the activity on top: its own, its dialogs and popups. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object view : (List<?>) views.get(global.getMethod("getInstance").invoke(null))) {
                roots.add((View) view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Entry entry : stack.subList(0, stack.size() - 1)) {
            roots.remove(entry.controller.get().getWindow().getDecorView());
        }
        return roots;
    }

    private View find(Activity top, String name) {
        View view = findView(top.getResources().getIdentifier(name, "id", top.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return view;
    }

    /** The list at or inside the view: a banner's pages are one too. */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private View findView(int id) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = shownById(roots.get(i), id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Like findViewById, but also inside a popup's content, which findViewById skips. */
    private static View shownById(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownById(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
