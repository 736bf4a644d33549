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

    /**
     * Started on a free port in the constructor and stopped only in stop().
     */
    private final BackendServer server;
    private final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();
    /**
     * Every activity that launch() built, in launch order; opened(cls) scans it from the end.
     */
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Intents taken from Robolectric's queue but not yet launched or delivered, oldest first.
     */
    private final List<Intent> pending = new ArrayList<>();
    /**
     * Dialogs that show() has already printed. Set.add returns false for one already here, so a
     * dialog that stays up is printed only with the first screen that sees it.
     */
    private final java.util.Set<Dialog> shownDialogs = new java.util.HashSet<>();
    private final boolean print;

    public AppHost(boolean print) throws Exception {
        this.print = print;
        // One shared storage for every test, emptied here, as a device's outlives its processes: the
        // app's storage paths (read once per class load) and FileProvider's roots (kept per
        // authority) then name the same folders whichever test first reads them.
        java.nio.file.Path sdcard = java.nio.file.Paths.get("target/sdcard").toAbsolutePath();
        // Deletes deepest paths first, because File.delete fails on a folder that still holds
        // files. Reversed order puts "sdcard/a/b.txt" ahead of "sdcard/a", and the root itself
        // comes last.
        if (java.nio.file.Files.exists(sdcard)) {
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(sdcard)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // The walk also deleted the root, so it is created again here.
        java.nio.file.Files.createDirectories(sdcard);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sdcard);
        PrintStream out = new PrintStream(serverOutput, true, "UTF-8");
        // Port 0 lets the system pick a free port. With printing on, TeeStream sends each byte to
        // both the buffer and the console.
        server = BackendServer.start(0, "stubs/server/seed.json", print ? new PrintStream(new TeeStream(out), true, "UTF-8") : out);
        UrlConfig.apiBaseUrl = server.getBaseUrl();
        // App.getInstance() is already set here, because Robolectric creates the manifest's
        // Application before the test body runs.
        cn.com.dalteza.manager.util.DeviceUtil.context = App.getInstance().getBaseContext();
    }

    /**
     * Stops the stand-in and ends the "process": Robolectric keeps the app's classes loaded from
     * one test to the next, so the singletons that a real process would lose (each "instance"
     * field, EventBus's default bus and the image loader) are emptied here, before the next
     * test's App starts.
     */
    public void stop() throws Exception {
        // Requests still on their way finish against the running stand-in first.
        java.lang.reflect.Field client = cn.com.dalteza.manager.net.HttpManager.class.getDeclaredField("client");
        // HttpManager's client field is private, so it is reached by reflection.
        client.setAccessible(true);
        // waitFor gives up after 10 seconds, and the stop goes on in either case.
        waitFor(() -> ((com.squareup.okhttp.OkHttpClient) client.get(cn.com.dalteza.manager.net.HttpManager.getInstance()))
                .getDispatcher().getRunningCallCount() == 0);
        // Stopped only after the running calls have ended, so none of them fails against a closed
        // port.
        server.stop();
        // Its windows go with the process: a view that a timer of this test still changes then asks
        // the next test's main looper for no frame.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        // Iterates over a copy, because removeView changes the live list.
        for (View root : new ArrayList<>(windows.getWindowViews())) {
            windows.removeView(root, true);
        }
        // A new process starts with no crash handler and no click throttle of the old one.
        Thread.setDefaultUncaughtExceptionHandler(null);
        forgetLastTap();
        // Loads every compiled class under these roots without initializing it (the false
        // argument), so no static initializer runs just for this. empty() then clears each class's
        // static "instance" field.
        for (String root : new String[]{"cn/com/dalteza/manager", "com/obdavex", "com/example/library_video"}) {
            java.nio.file.Path dir = java.nio.file.Paths.get("target/classes", root);
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir)) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    // A path such as "cn/com/dalteza/manager/App$1.class" becomes
                    // "cn.com.dalteza.manager.App$1", which Class.forName accepts for nested
                    // classes too.
                    String name = java.nio.file.Paths.get("target/classes").relativize(file).toString();
                    if (name.endsWith(".class")) {
                        empty(Class.forName(name.replace('/', '.').replace(".class", ""), false, AppHost.class.getClassLoader()), "instance");
                    }
                }
            }
        }
        // The next test's EventBus.getDefault() then builds a new bus.
        empty(de.greenrobot.event.EventBus.class, "defaultInstance");
        // The image loader's threads and caches end with the process too; the next App sets up its own.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        // Cleared after destroy(), so the next getInstance() builds a new loader.
        empty(com.nostra13.universalimageloader.core.ImageLoader.class, "instance");
    }

    /**
     * Looks only at fields declared on cls itself, not inherited ones. It clears a field only when
     * the name matches and the field is static and not final, because Field.set refuses a static
     * final field. A class with no such field is left as it is.
     */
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
        // setup() takes the activity through create, start, postCreate and resume and makes it
        // visible, as a first launch does.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        opened.add(activity);
        show(activity);
        return activity;
    }

    /** Lets time pass on the main looper (delayed posts run) and lets replies arrive. */
    public void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task due within that time,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds or 10 seconds pass. */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Background threads such as OkHttp's need real time to
        // deliver replies, whatever the looper clock says.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only the tasks due now and does not move the looper clock, so posts
            // delayed into the future need idle(millis).
            shadowOf(Looper.getMainLooper()).idle();
            // An exception from the condition ends the wait and reaches the caller.
            if (condition.call()) {
                return true;
            }
            // The pause gives network and worker threads time to post their results.
            Thread.sleep(20);
        }
        return false;
    }

    /** Moves the activities asked for since the last look into the pending list, in order. */
    private void drain() {
        // Robolectric's queue returns the most recent start first, so each start taken is put
        // ahead of those taken before. With A then B asked for, the queue gives B and then A, and
        // asked ends as [A, B]. Anything else that polls the same queue, such as nextStarted(),
        // takes intents before this sees them.
        List<Intent> asked = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            asked.add(0, next);
        }
        pending.addAll(asked);
    }

    /** Starts each activity that was asked for and not yet started, in order; returns the last. */
    public Activity follow() throws Exception {
        // Drains only once. Starts that the activities launched below ask for stay in
        // Robolectric's queue until the next call, so callers loop until this returns null.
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
        // Searches newest first, so after several launches of a class the latest is returned;
        // gives null when none was launched.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (cls.isInstance(opened.get(i))) {
                return cls.cast(opened.get(i));
            }
        }
        return null;
    }

    /** Whether an activity of this class was asked for and not yet started by follow(). */
    public boolean peekStarted(Class<? extends Activity> cls) {
        // Drains first to see new starts, but removes nothing, so a later follow() still launches
        // them.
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
        // Takes the first exact match in depth-first order.
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    /**
     * Walks the tree depth-first, parent before children, and compares the whole text exactly.
     * Unlike texts(), it also finds hidden views.
     */
    public static View findText(View view, String text) {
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

    /** Types the text into a field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The text that a view of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** How many rows a query of the employee's database gives; its values come as parameters. */
    public static int rows(String sql, String... params) {
        // queryList may return null, which counts as zero rows.
        java.util.ArrayList<?> rows = cn.com.dalteza.manager.dao.CmDao.getInstance(App.getInstance()).queryList(sql, params);
        return rows == null ? 0 : rows.size();
    }

    /** The next activity that the app asked Android to start, or null. */
    public static Intent nextStarted() {
        // Removes the intent from Robolectric's queue, so drain() and follow() never see it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Prints the activity and the texts it shows, and those of a dialog showing above it. */
    public void show(Activity activity) {
        if (!print) {
            return;
        }
        // "closed at once" marks an activity that called finish() during its own setup.
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed at once)" : ":"));
        texts(activity.getWindow().getDecorView(), sb);
        // Only the newest dialog is checked. shownDialogs.add succeeds only the first time, so a
        // dialog is printed once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && shownDialogs.add(dialog)) {
            sb.append("\n   [dialog]");
            texts(dialog.getWindow().getDecorView(), sb);
        }
        System.out.println(sb);
    }

    private static void texts(View view, StringBuilder sb) {
        // isShown() is false when this view or any ancestor is not visible, so the whole subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out, and line breaks become spaces so that each screen prints
            // on one line.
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

    /**
     * Taps a tile of the work platform, the last tap forgotten (the tiles ignore one within a second
     * of it), and returns the React screen it opens.
     */
    public cn.com.dalteza.manager.client.UserServiceActivity openTile(Activity main, int id) throws Exception {
        // Without this, the tile's fast-click guard could drop the tap when it comes within a
        // second of an earlier one.
        forgetLastTap();
        main.findViewById(id).performClick();
        if (!waitFor(() -> peekStarted(cn.com.dalteza.manager.client.UserServiceActivity.class))) {
            throw new AssertionError("tile " + id + " opened no React screen");
        }
        // follow() launches every pending start and returns the last one; the cast expects the
        // React screen to be that last one.
        return (cn.com.dalteza.manager.client.UserServiceActivity) follow();
    }

    /** A JS array as a native method receives it (objects as Maps, arrays as Lists). */
    public static com.facebook.react.bridge.ReadableArray jsArray(Object... values) {
        // Arrays.asList has a fixed size, so it is copied into an ArrayList that can grow.
        return new com.facebook.react.bridge.ReadableArray(new ArrayList<>(java.util.Arrays.asList(values)));
    }

    /** The native module of this class that a React screen's host built: what JS reaches by name. */
    public static <T> T nativeModule(Activity screen, Class<T> cls) throws Exception {
        // ReactActivity keeps its delegate in a private field, and the delegate keeps its module
        // list in another; both are read by reflection.
        java.lang.reflect.Field delegate = com.facebook.react.ReactActivity.class.getDeclaredField("delegate");
        java.lang.reflect.Field modules = com.facebook.react.ReactActivityDelegate.class.getDeclaredField("nativeModules");
        delegate.setAccessible(true);
        modules.setAccessible(true);
        // Returns the first module of the class, or null when the host built none.
        for (Object module : (List<?>) modules.get(delegate.get(screen))) {
            if (cls.isInstance(module)) {
                return cls.cast(module);
            }
        }
        return null;
    }

    /** Hands the result that a finished activity set to the activity that started it for one. */
    public static void returnResult(Activity caller, Activity callee) {
        // Robolectric finds the request code from the caller's startActivityForResult with an
        // equal intent, then delivers the callee's result code and data to the caller's
        // onActivityResult.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Runs the main looper until the callback is called; returns the arguments of its first call. */
    public Object[] awaitAnswer(JsCallback callback) throws Exception {
        // Later calls stay in callback.calls, and only the first is returned.
        if (!waitFor(() -> !callback.calls.isEmpty())) {
            throw new AssertionError("JS was not answered");
        }
        return callback.calls.get(0);
    }

    /** A JS function handed to a native method: keeps the arguments of each call. */
    public static class JsCallback implements com.facebook.react.bridge.Callback {
        /**
         * A list that is safe to add to from a thread other than the test's while waitFor reads
         * it.
         */
        public final List<Object[]> calls = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }
    }

    /** The stand-in's data and state, for a test that changes them. */
    public backend.Store store() {
        return server.getStore();
    }

    /** What the stand-in printed (its request log), as text. */
    public String serverLog() throws Exception {
        return serverOutput.toString("UTF-8");
    }

    /**
     * Keyed by class name, so deliverStarts() can find a service from the class name in an
     * intent's component.
     */
    private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();

    /**
     * Runs the app's service as Android would, for the rest of the test: created now, its binder
     * answers bindService, and deliverStarts() hands it each startService.
     */
    public <T extends android.app.Service> T runService(Class<T> cls) {
        // Only create() runs here; onStartCommand comes later through deliverStarts().
        T service = Robolectric.buildService(cls).create().get();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Any bindService with an intent equal to new Intent(app, cls) then receives the binder
        // that onBind(null) returned.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                new android.content.ComponentName(app, cls), service.onBind(null));
        services.put(cls.getName(), service);
        return service;
    }

    /**
     * Hands each startService asked for since the last call to its running service. Robolectric
     * lists each bindService among them too: that intent has no extras and is no start.
     */
    public void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            android.app.Service service = services.get(intent.getComponent().getClassName());
            // Only intents that carry extras reach onStartCommand, so a startService without
            // extras is dropped along with the bindService entries. Every start gets flags 0 and
            // start id 1.
            if (service != null && intent.getExtras() != null) {
                service.onStartCommand(intent, 0, 1);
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
            // Each byte goes to the buffer first, then to the console. The PrintStream around this
            // flushes after each line.
            first.write(b);
            System.out.write(b);
        }
    }

    /**
     * Logs in on this LoginActivity as a user does (accepting the first-launch privacy dialog when
     * it is up, typing the SMS code when the stand-in asks for one) and returns the home screen
     * that the login opens.
     */
    public cn.com.dalteza.manager.client.MainActivity login(cn.com.dalteza.manager.client.LoginActivity login,
                                                          String phone, String password) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy dialog is accepted only when the newest dialog is up and shows the accept
        // text; otherwise the login goes straight on.
        if (dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "同意") != null) {
            clickText(dialog.getWindow().getDecorView(), "同意");
        }
        submit(login, phone, password);
        // After submitting, either the home screen is asked for or the verification overlay
        // becomes visible; the wait ends on whichever comes first.
        View overlay = login.findViewById(R.id.community_verify_layout);
        waitFor(() -> peekStarted(cn.com.dalteza.manager.client.MainActivity.class) || overlay.getVisibility() == View.VISIBLE);
        if (overlay.getVisibility() == View.VISIBLE) {
            // A new device: the stand-in asks for the SMS code, which is typed from its output.
            login.findViewById(R.id.community_verify_send).performClick();
            waitFor(() -> smsCode(phone) != null);
            ((TextView) login.findViewById(R.id.community_verify_code)).setText(smsCode(phone));
            login.findViewById(R.id.community_verify_btn_next).performClick();
        }
        // Fails after 10 seconds when no MainActivity start is pending.
        if (!waitFor(() -> peekStarted(cn.com.dalteza.manager.client.MainActivity.class))) {
            throw new AssertionError("the login of " + phone + " opened no home screen");
        }
        // The cast expects MainActivity to be the last pending start.
        return (cn.com.dalteza.manager.client.MainActivity) follow();
    }

    /** Types the phone and the password on LoginActivity and presses the login button. */
    public static void submit(cn.com.dalteza.manager.client.LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.community_login_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.community_login_password)).setText(password);
        // The click goes to the button's layout, which holds the click listener.
        login.findViewById(R.id.login_btn_layout).performClick();
    }

    /**
     * Opens LoginActivity as the launcher would on a first launch, and accepts the privacy dialog
     * that it shows (which runs the SDK set-up).
     */
    public cn.com.dalteza.manager.client.LoginActivity openLogin() {
        cn.com.dalteza.manager.client.LoginActivity login = launch(cn.com.dalteza.manager.client.LoginActivity.class, null);
        // A first launch must show the dialog: getLatestDialog() returning null would throw here.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        return login;
    }

    /** Opens LoginActivity as the launcher would and logs in as login(LoginActivity, ...) does. */
    public cn.com.dalteza.manager.client.MainActivity login(String phone, String password) throws Exception {
        // The privacy dialog, if it is up, is accepted inside login(LoginActivity, ...).
        return login(launch(cn.com.dalteza.manager.client.LoginActivity.class, null), phone, password);
    }

    /** Selects a home tab (0-3) by its indicator, as a tap on it does, and lets its page load. */
    public void tab(Activity main, int index) {
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(index).findViewById(R.id.tab_item_layout).performClick();
        // 500 ms of looper time lets the page's posted and delayed work run.
        idle(500);
    }

    /** POSTs a JSON body to the stand-in as another client (another device) would; returns the reply. */
    public String post(String path, String json) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path).openConnection();
        connection.setDoOutput(true);
        // No content type is set, and the whole body is written in one call.
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        // Reads the whole reply. When the reply has an error status, getInputStream throws an
        // IOException.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Hands the starts asked for the class of an open singleTask activity to that activity through
     * onNewIntent, as Android does, instead of creating another one.
     */
    public void deliverNewIntent(Activity open) {
        drain();
        // Only starts for this activity's class are removed and delivered; the others stay pending
        // in their order.
        for (java.util.Iterator<Intent> it = pending.iterator(); it.hasNext(); ) {
            Intent intent = it.next();
            if (open.getClass().getName().equals(intent.getComponent().getClassName())) {
                it.remove();
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(open, intent);
            }
        }
    }

    /** How many times the app has called this server path. */
    public int requests(String path) throws Exception {
        // Pattern.quote makes the dots in a path such as "/getMyIntegral.shtml" match only
        // themselves. The count covers the whole test, because the buffer is never cleared.
        Matcher m = Pattern.compile("POST " + Pattern.quote(path) + " -> ").matcher(serverOutput.toString("UTF-8"));
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * The server sends an employee a message; when it pushes it (a client id kept, push on), the
     * push service hands it to this device's push SDK. Returns the push, or null.
     */
    public com.alibaba.fastjson.JSONObject sendMessage(String empGuid, String title, String text, String payload) {
        com.alibaba.fastjson.JSONObject push = server.getStore().sendMessage(empGuid, title, text, payload);
        // The store returns a push only when it would send one; the device is then reached through
        // the push's clientId.
        if (push != null) {
            com.igexin.sdk.PushManager.getInstance().deliver(RuntimeEnvironment.getApplication(), push.getString("clientId"),
                    title, text, payload.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return push;
    }

    /** Taps the Me tab (the fourth) of the main screen and returns the view of its fragment. */
    public View meTab(cn.com.dalteza.manager.client.MainActivity main) {
        tab(main, 3);
        // Returns the first MeFragment among the fragments the manager holds.
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof cn.com.dalteza.manager.Fragment.me.MeFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /**
     * Makes System.exit throw a SecurityException instead of ending the test's JVM (the app's crash
     * handler ends the process); the caller sets the security manager back to null.
     */
    public static void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every other check passes, including the caller's later
            // setSecurityManager(null).
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exit status goes into the message, so a test can see which exit was refused.
                throw new SecurityException("exit " + status);
            }
        });
    }

    /** Holds each request that the app sends from now on until the latch returned counts down. */
    public static java.util.concurrent.CountDownLatch holdRequests() {
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        org.robolectric.util.ReflectionHelpers.<com.squareup.okhttp.OkHttpClient>getField(
                cn.com.dalteza.manager.net.HttpManager.getInstance(), "client").interceptors().add(chain -> {
            try {
                // An interrupt ends the wait early, and the request then goes on.
                held.await();
            } catch (InterruptedException e) {
            }
            // Once the latch reaches zero, every held request and every later one proceeds at
            // once.
            return chain.proceed(chain.request());
        });
        return held;
    }

    /** Ends a finishing activity as Android does once it has left the screen: pause, stop, destroy. */
    public void close(Activity activity) {
        // Callers call finish() first; the steps then follow the order Android uses when a
        // finished activity leaves: pause, then stop, then destroy.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /**
     * DeviceUtil drops a guarded tap that comes within a second (wall-clock time) of the last one;
     * a test taps faster than a user, so it forgets the last tap first, as if a second had passed.
     */
    public static void forgetLastTap() throws Exception {
        java.lang.reflect.Field throttle = cn.com.dalteza.manager.util.DeviceUtil.class.getDeclaredField("throttle");
        throttle.setAccessible(true);
        // throttle is a static field, so clearing it affects every guarded tap in the process.
        throttle.set(null, null);
    }

    /**
     * Stops the Me tab banner's auto-scroll, a real-time scheduler that moves on the ad that a tap
     * opens (a second after the tab shows, then every six), and shows its first page: a tap then
     * opens the first ad, however slowly the test runs.
     */
    public static void holdBanner(View banner) throws Exception {
        java.util.concurrent.ScheduledExecutorService scheduler = org.robolectric.util.ReflectionHelpers.getField(banner, "scheduler");
        // shutdownNow() interrupts the running task, and the wait of up to 10 seconds lets it end
        // before the page is set.
        scheduler.shutdownNow();
        scheduler.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
        // Runs any page change the scheduler already posted to the main looper, so none of them
        // comes after the reset below.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.view.ViewPager) banner.findViewById(R.id.viewPager)).setCurrentItem(0);
    }

    /** What each job test shares: a host of its own, started before each test and stopped after it. */
    public abstract static class Job {
        protected AppHost host;

        @org.junit.Before
        public void startHost() throws Exception {
            host = new AppHost(false);
        }

        @org.junit.After
        public void stopHost() throws Exception {
            host.stop();
        }
    }
}
