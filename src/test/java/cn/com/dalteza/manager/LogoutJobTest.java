/*
 * Covers the ways a session ends and the crash log, each starting from a real login through the
 * shared host. A session counts as ended only when both the saved login info and UserSession
 * agree. The cases are a logout from the Me tab while another screen is open, the same account
 * logging in elsewhere, a start after the fifteen-day limit followed by a second employee, and an
 * expired password with and without an open home. A last case calls the default uncaught-exception
 * handler and reads the log it writes, keeping the JVM alive across its exit call.
 */
package cn.com.dalteza.manager;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.MeSecondLevelActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.dao.DatabaseHelper;
import cn.com.dalteza.manager.prefs.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that end a session (log out, forced re-login, expired password) and the crash
 * log, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest extends AppHost.Job {

    /**
     * Both stores must agree: the saved login info is the empty string and the session reports no
     * login. Checking only one would let a half-finished logout pass.
     */
    private static boolean loggedOut() {
        return SharedPrefs.getInstance().getString("KEY_LOGIN_INFO").isEmpty() && !UserSession.getInstance().isLoggedIn();
    }

    @Test
    public void logoutOnMeTabClosesEveryScreenAndOpensLogin() throws Exception {
        MainActivity main = host.login("13900139000", "Ln123456");
        // Tab 3 is the Me tab; its feedback row opens a second screen so the logout can be shown
        // to close more than MainActivity.
        host.tab(main, 3);
        main.findViewById(R.id.community_me_feedback_layout).performClick();
        UserServiceActivity feedback = (UserServiceActivity) host.follow();

        AppHost.clickText(main.getWindow().getDecorView(), "退出登录");

        // The logout must finish every open screen, here both MainActivity and the feedback page,
        // and then start the login screen.
        assertTrue(main.isFinishing());
        assertTrue(feedback.isFinishing());
        assertTrue(host.peekStarted(LoginActivity.class));
        assertTrue(loggedOut());
    }

    @Test
    public void loginOnAnotherDeviceSendsThisOneToLogin() throws Exception {
        MainActivity main = host.login("13900139000", "Ln123456");
        // Posts a login for the same account under a different imei straight to the server,
        // bypassing the app, so this device's session goes stale.
        host.post("/empLogin.shtml", "{\"userName\":\"13900139000\",\"userPwd\":\"9658B68DF5E6208E97AE6C8F4EAC6C39\",\"imei\":\"other-phone\"}");

        // The Me tab loads the points: the server answers 777777 for the session it no longer keeps.
        host.tab(main, 3);
        assertTrue(host.waitFor(() -> host.peekStarted(LoginActivity.class)));
        assertTrue(main.isFinishing());
        assertTrue(loggedOut());
    }

    @Test
    public void afterFifteenDaysTheNextStartAsksForLoginAndTheSecondLoginCarriesTheSecondEmployee() throws Exception {
        host.launch(SplashActivity.class, null);
        host.idle(1500);
        host.follow();
        host.login(host.opened(LoginActivity.class), "13900139000", "Ln123456");
        // Moves the stored service time back 16 days, one past the fifteen-day limit, without
        // waiting: 16 * 24 * 3600 * 1000 = 1,382,400,000 ms before now.
        SharedPrefs.getInstance().putLong("KEY_SERVICE_TIME_INFO", System.currentTimeMillis() - 16 * 24 * 3600 * 1000L);

        host.launch(SplashActivity.class, null);
        host.idle(1500);
        host.follow();
        // On this late start the MainActivity that opens must finish at once and the session must
        // be cleared before the login screen is followed.
        assertTrue(host.opened(MainActivity.class).isFinishing());
        assertTrue(loggedOut());

        MainActivity main = host.login((LoginActivity) host.follow(), "13000000002", "Test0002");
        // The app's guid, the session guid and the per-user database name must all move to the
        // second employee, so nothing of the first is carried over.
        assertEquals("emp-0004", App.getInstance().getEmpGuid());
        assertEquals("emp-0004", UserSession.getInstance().getGuid());
        assertTrue(DatabaseHelper.getInstance(main).getDatabaseName().contains("emp-0004"));
        host.tab(main, 1);
        assertEquals("测试二", ((TextView) main.findViewById(R.id.txtUserName)).getText().toString());
        host.tab(main, 3);
        assertEquals("13000000002", ((TextView) main.findViewById(R.id.community_me_item_phone)).getText().toString());
    }

    @Test
    public void expiredPasswordOpensResetPageWithThePhoneAndTheNewPasswordLogsIn() throws Exception {
        AppHost.submit(host.openLogin(), "13700137000", "Wf123456");
        // Waits for both the start of MainActivity and a logged-in session before following.
        assertTrue(host.waitFor(() -> host.peekStarted(MainActivity.class) && UserSession.getInstance().isLoggedIn()));

        MainActivity restart = (MainActivity) host.follow();
        // This MainActivity finishes itself, and the next start it makes is the reset page,
        // prefilled with the expired account's phone.
        assertTrue(restart.isFinishing());
        MeSecondLevelActivity reset = (MeSecondLevelActivity) host.follow();
        assertEquals("13700137000", ((TextView) reset.findViewById(R.id.community_login_reset_phone)).getText().toString());
        reset.findViewById(R.id.community_login_reset_get_verify_code).performClick();
        assertTrue(host.waitFor(() -> host.smsCode("13700137000") != null));
        ((TextView) reset.findViewById(R.id.community_login_reset_input_verify_code)).setText(host.smsCode("13700137000"));
        ((TextView) reset.findViewById(R.id.community_login_reset_input_password)).setText("Wf654321");
        ((TextView) reset.findViewById(R.id.community_login_reset_confirm_password)).setText("Wf654321");
        AppHost.clickText(reset.getWindow().getDecorView(), "确定");
        assertTrue(host.waitFor(() -> host.peekStarted(LoginActivity.class)));

        // The new password logs in normally: MainActivity stays open and the reset page is not
        // started again.
        MainActivity main = host.login((LoginActivity) host.follow(), "13700137000", "Wf654321");
        assertFalse(main.isFinishing());
        assertFalse(host.peekStarted(MeSecondLevelActivity.class));
    }

    @Test
    public void expiredPasswordWithHomeOpenReachesTheOpenHome() throws Exception {
        MainActivity home = host.login("13900139000", "Ln123456");
        // A second login over the open home (as a web page's login does) for the expired account.
        AppHost.submit(host.launch(LoginActivity.class, null), "13700137000", "Wf123456");
        assertTrue(host.waitFor(() -> host.peekStarted(MainActivity.class)
                && "13700137000".equals(UserSession.getInstance().getLoginInfo().getEmpMobile())));

        // The expired login reaches the home already open as a new intent; that home must close
        // and start the reset page, leaving no one logged in.
        host.deliverNewIntent(home);
        assertTrue(home.isFinishing());
        MeSecondLevelActivity reset = (MeSecondLevelActivity) host.follow();
        assertEquals("13700137000", ((TextView) reset.findViewById(R.id.community_login_reset_phone)).getText().toString());
        assertTrue(loggedOut());
    }

    @Test
    public void uncaughtMainThreadExceptionIsWrittenToTheCrashLog() throws Exception {
        // The log is looked for under the external files folder, so external storage is marked
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The handler ends the process after writing; the test's JVM stays.
        AppHost.refuseExit();
        try {
            // Calls the default handler directly with the main thread, as a crash there would,
            // rather than throwing on the Looper.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom"));
        } catch (SecurityException expected) {
            // System.exit(1) after the log was written
        } finally {
            // Removes the security manager that refuseExit installs, even when no exception comes,
            // so later tests can exit normally.
            System.setSecurityManager(null);
        }
        // The handler must kill the process as well as call exit.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        File[] logs = App.getInstance().getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".log"));
        assertNotNull(logs);
        // Exactly one .log file is expected, and it must carry the version name, the device model
        // and the exception line.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("versionName="));
        assertTrue(log.contains("MODEL="));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
    }
}
