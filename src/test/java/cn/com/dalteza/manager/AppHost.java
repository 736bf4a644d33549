package cn.com.dalteza.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import cn.com.dalteza.manager.net.UrlConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part under Robolectric: runs the backend stand-in on a free loopback port, points
 * the app at it, starts activities the way Android does and follows the ones they start.
 */
public class AppHost {

    private final BackendServer server;
    private final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
    private final List<Activity> opened = new ArrayList<>();
    private final List<Intent> pending = new ArrayList<>();
    private final java.util.Set<Dialog> shownDialogs = new java.util.HashSet<>();
    private final boolean print;

    public AppHost(boolean print) throws Exception {
        this.print = print;
        PrintStream out = new PrintStream(serverOutput, true, "UTF-8");
        server = BackendServer.start(0, "stubs/server/seed.json", print ? new PrintStream(new TeeStream(out), true, "UTF-8") : out);
        UrlConfig.apiBaseUrl = server.getBaseUrl();
        cn.com.dalteza.manager.util.DeviceUtil.context = App.getInstance().getBaseContext();
    }

    /**
     * Stops the stand-in and ends the "process": Robolectric keeps the app's classes loaded from
     * one test to the next, so the singletons that a real process would lose (each "instance"
     * field, and EventBus's default bus) are emptied here, before the next test's App starts.
     */
    public void stop() throws Exception {
        server.stop();
        for (String root : new String[]{"cn/com/dalteza/manager", "com/obdavex", "com/example/library_video"}) {
            java.nio.file.Path dir = java.nio.file.Paths.get("target/classes", root);
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir)) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    String name = java.nio.file.Paths.get("target/classes").relativize(file).toString();
                    if (name.endsWith(".class")) {
                        empty(Class.forName(name.replace('/', '.').replace(".class", ""), false, AppHost.class.getClassLoader()), "instance");
                    }
                }
            }
        }
        empty(de.greenrobot.event.EventBus.class, "defaultInstance");
    }

    private static void empty(Class<?> cls, String fieldName) throws Exception {
        for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (field.getName().equals(fieldName) && java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod)) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Launches an activity as Android would and prints its screen. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        opened.add(activity);
        show(activity);
        return activity;
    }

    /** Lets time pass on the main looper (delayed posts run) and lets replies arrive. */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds or 10 seconds pass. */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Moves the activities asked for since the last look into the pending list, in order. */
    private void drain() {
        List<Intent> asked = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            asked.add(0, next);
        }
        pending.addAll(asked);
    }

    /** Starts each activity that was asked for and not yet started, in order; returns the last. */
    public Activity follow() throws Exception {
        drain();
        Activity last = null;
        while (!pending.isEmpty()) {
            Intent intent = pending.remove(0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            last = launch(cls, intent);
        }
        return last;
    }

    /** The newest started activity of this class. */
    public <T extends Activity> T opened(Class<T> cls) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (cls.isInstance(opened.get(i))) {
                return cls.cast(opened.get(i));
            }
        }
        return null;
    }

    /** Whether an activity of this class was asked for and not yet started by follow(). */
    public boolean peekStarted(Class<? extends Activity> cls) {
        drain();
        for (Intent intent : pending) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The newest SMS code the stand-in printed for the phone. */
    public String smsCode(String phone) throws Exception {
        Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(serverOutput.toString("UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Clicks the shown view whose text is the given one, in the window of the root view. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the activity and the texts it shows, and those of a dialog showing above it. */
    public void show(Activity activity) {
        if (!print) {
            return;
        }
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed at once)" : ":"));
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && shownDialogs.add(dialog)) {
            sb.append("\n   [dialog]");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        System.out.println(sb);
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(" [").append(text.toString().trim().replace('\n', ' ')).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** Writes the stand-in's output both to the captured buffer and to the console. */
    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream first;

        TeeStream(java.io.OutputStream first) {
            this.first = first;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            first.write(b);
            System.out.write(b);
        }
    }

    /** Logs in on LoginActivity as a user does (privacy dialog accepted) and starts MainActivity. */
    public cn.com.dalteza.manager.client.MainActivity login(String phone, String password) throws Exception {
        Activity login = launch(cn.com.dalteza.manager.client.LoginActivity.class, null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        ((TextView) login.findViewById(R.id.community_login_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.community_login_password)).setText(password);
        login.findViewById(R.id.login_btn_layout).performClick();
        if (!waitFor(() -> peekStarted(cn.com.dalteza.manager.client.MainActivity.class))) {
            throw new AssertionError("login of " + phone + " reached no MainActivity");
        }
        return (cn.com.dalteza.manager.client.MainActivity) follow();
    }

    /** Taps the Me tab (the fourth) of the main screen and returns the view of its fragment. */
    public View meTab(cn.com.dalteza.manager.client.MainActivity main) {
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tab_item_layout).performClick();
        idle(100);
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof cn.com.dalteza.manager.Fragment.me.MeFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** What the stand-in has printed so far (its request log and SMS texts). */
    public String serverOutput() throws Exception {
        return serverOutput.toString("UTF-8");
    }

    /** Ends a finishing activity as Android does once it has left the screen: pause, stop, destroy. */
    public void close(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /**
     * DeviceUtil drops a guarded tap that comes within a second (wall-clock time) of the last one;
     * a test taps faster than a user, so it forgets the last tap first.
     */
    public static void forgetLastTap() throws Exception {
        java.lang.reflect.Field throttle = cn.com.dalteza.manager.util.DeviceUtil.class.getDeclaredField("throttle");
        throttle.setAccessible(true);
        throttle.set(null, null);
    }
}
