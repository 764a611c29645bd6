package com.braredex.haihe.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.talvolix.utils.AudioManager;
import com.taobao.weex.annotation.JSMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
 * module). -Dcall=CLASS.M1;M2;... calls several methods in turn on the same module or component,
 * -Dargs then holding one argument list per call. -Dstart starts an activity by Intent with the
 * -Dextras JSON object (an array as a string list, an object with "@class" as that Serializable
 * class), as a page script does. -Dsteps, comma-separated, then acts on the screen on top: an id
 * name (the app's, else android's) is clicked ("ID~TEXT": the one showing TEXT, "~TEXT": the text
 * itself, "ID~TEXT#N": the N-th of them as printed, "ID#N": item N (adapter position) of the list
 * at or inside view ID, "long:ID" long-clicked, a list row's click goes to its list, a view that
 * takes no clicks passes it to its nearest ancestor that does, as a touch), "ID=TEXT" types TEXT
 * into that field, "back" presses Back, "wait:MS" lets MS milliseconds pass (real time too, for
 * the network), "speak:MS" holds 按住 说话 for MS (a microphone stand-in records), "allow" grants
 * the permissions the screen asked for, "scroll:ID" scrolls that view down to its end
 * ("scroll:ID:PX" by PX, up if negative), "pick:PATH" answers a pick from the album with that file
 * ("pick:PATH:MS:WxH" for a video, whose duration and size Robolectric can't read),
 * "call:METHOD[:ARG]" calls another script method of the same module or component. Callback
 * values, fired events and toasts are printed as they come; after each step the activity on top
 * and its visible texts.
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
    private Intent pick;

    /** The album: content://pick/PATH gives the file at PATH. */
    public static class Album extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {uri.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) {
            return uri.getPath().endsWith(".mp4") ? "video/mp4" : "image/" + uri.getPath().substring(uri.getPath().lastIndexOf('.') + 1);
        }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(Album.class, "pick");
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
            } else if (step.startsWith("wait:") || step.startsWith("speak:")) {
                // speak:MS holds 按住 说话 for MS; the microphone stand-in writes an AMR-WB file of silence
                View speak = step.startsWith("speak:") ? find(top, "btnDoSpeak", "") : null;
                long held = Long.parseLong(step.substring(step.indexOf(':') + 1));
                if (speak != null) {
                    speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
                    byte[] amr = new byte[9 + (int) held / 20];   // header, then a NO_DATA frame each 20 ms
                    System.arraycopy("#!AMR-WB\n".getBytes(), 0, amr, 0, 9);
                    Arrays.fill(amr, 9, amr.length, (byte) 0x7C);
                    Files.write(Paths.get(AudioManager.getInstance(null).getCurrentFilePath()), amr);
                }
                for (long ms = held; ms > 0; ms -= 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 50)));
                    Thread.sleep(Math.min(ms, 50));
                }
                if (speak != null) {
                    speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
                }
            } else if (step.startsWith("scroll:")) {
                String[] by = step.split(":");
                find(top, by[1], "").scrollBy(0, by.length > 2 ? Integer.parseInt(by[2]) : 100000);
            } else if (step.equals("allow")) {
                // the user allows the permissions the screen asked for last (results 0: granted)
                ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            } else if (step.startsWith("pick:")) {
                String[] file = step.substring(5).split(":");
                if (file.length > 2) {
                    ShadowMediaMetadataRetriever.addMetadata(file[0], MediaMetadataRetriever.METADATA_KEY_DURATION, file[1]);
                    ShadowMediaMetadataRetriever.addMetadata(file[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, file[2].split("x")[0]);
                    ShadowMediaMetadataRetriever.addMetadata(file[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, file[2].split("x")[1]);
                }
                shadowOf(top).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pick" + file[0])));
            } else if (step.contains("#") && !step.contains("~")) {
                RecyclerView list = list(find(top, step.substring(0, step.indexOf('#')), ""));
                list.findViewHolderForAdapterPosition(Integer.parseInt(step.substring(step.indexOf('#') + 1))).itemView.performClick();
            } else {
                String[] named = step.replaceFirst("^long:", "").split("[~=]", 2);
                View view = find(top, named[0], step.contains("~") ? named[1] : "");
                if (step.contains("=")) {
                    ((TextView) view).append(named[1]);
                } else if (step.startsWith("long:")) {
                    view.performLongClick();
                } else if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), 0);
                } else {
                    // as a touch: the view or, when it takes no clicks, its nearest ancestor that does
                    while (!view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent();
                    }
                    view.performClick();
                }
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
            if (started != null && started.getComponent() == null) {
                pick = started;   // for another app (the album, the permission dialog): see pick: and allow
                System.out.println("asks for: " + started.getAction() + " " + started.getType());
                changed = true;
                continue;
            }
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

    /** The shown view with that id (the app's, else android's) that shows the text. */
    private View find(Activity top, String name, String text) {
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        View view = findView(id != 0 ? id : top.getResources().getIdentifier(name, "id", "android"), text);
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + (text.isEmpty() ? "" : "~" + text) + " on the screen");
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

    /** The N-th (from 1; TEXT#N) shown view with that id that shows the text; no id: the text itself. */
    private View findView(int id, String text) {
        String[] nth = text.split("#");
        List<View> found = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            findViews(roots.get(i), id, nth[0], found);
        }
        int n = nth.length > 1 ? Integer.parseInt(nth[1]) : 1;
        return found.size() < n ? null : found.get(n - 1);
    }

    private static void findViews(View root, int id, String text, List<View> found) {
        if (root.isShown() && (id == 0 ? root instanceof TextView && ((TextView) root).getText().toString().equals(text)
                : root.getId() == id && texts(root).contains(text))) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            findViews(((ViewGroup) root).getChildAt(i), id, text, found);
        }
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append('\n').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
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
