/*
 * Drives the login screen end to end through the shared host inherited from AppHost.Job. Each test
 * submits a phone and password, then checks where the app went and what it kept. Success means
 * MainActivity was started and followed, after which the tabs, the saved login info and the
 * per-user tables are inspected. Failure means the error text shows and LoginActivity stays. The
 * cases are a plain login, a user file left at schema version 6, a server asking for an SMS code,
 * a wrong password, and a Splash start that skips login the second time.
 */
package cn.com.dalteza.manager;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.prefs.SharedPrefs;

import static cn.com.dalteza.manager.AppHost.rows;
import static cn.com.dalteza.manager.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The first job: an employee logs in on LoginActivity and reaches MainActivity with the per-user
 * database filled, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends AppHost.Job {

    /**
     * Waits until MainActivity has been started, then follows that start so the created activity
     * is returned; a login that never gets there fails on this assertion instead of on the cast
     * below.
     */
    private MainActivity awaitMain() throws Exception {
        assertTrue(host.waitFor(() -> host.peekStarted(MainActivity.class)));
        return (MainActivity) host.follow();
    }

    @Test
    public void loginReachesMainWithDatabaseFilled() throws Exception {
        LoginActivity login = host.openLogin();
        AppHost.submit(login, "13900139000", "Ln123456");

        MainActivity main = awaitMain();
        assertTrue(login.isFinishing());
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The main TabHost must hold four tabs; changing the tab set means changing this count.
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertTrue(SharedPrefs.getInstance().getString("KEY_LOGIN_INFO").contains("13900139000"));
        // Rows in the department, post and property tables show that login filled the per-user
        // database, not merely created it.
        assertTrue(rows("SELECT * FROM PM_Department") > 0);
        assertTrue(rows("SELECT * FROM PM_Post") > 0);
        assertTrue(rows("SELECT * FROM PM_Property") > 0);
    }

    @Test
    public void aUserFileOfAnEarlierVersionGainsTheUrgencyLevelsAtLogin() throws Exception {
        // The employee's file as an earlier version of the app left it, at schema version 6.
        File file = App.getInstance().getDatabasePath("communitymanageremp-0002.db");
        // The databases folder may not exist yet in a fresh test application, so it is made before
        // the file is opened.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the version number is written and no tables, so two rows in each urgency-level
        // table below can only appear through login opening this file at a later version.
        old.setVersion(6);
        old.close();

        AppHost.submit(host.openLogin(), "13900139000", "Ln123456");
        awaitMain();
        assertEquals(2, rows("SELECT * FROM R_Task_UrgencyLevel"));
        assertEquals(2, rows("SELECT * FROM Q_Customer_UrgencyLevel"));
    }

    @Test
    public void serverAskingForSmsCodeShowsOverlayAndCodeLogsIn() throws Exception {
        LoginActivity login = host.openLogin();
        AppHost.submit(login, "13800138000", "Zw123456");

        View overlay = login.findViewById(R.id.community_verify_layout);
        assertTrue(host.waitFor(() -> overlay.getVisibility() == View.VISIBLE));
        assertEquals("13800138000", ((TextView) login.findViewById(R.id.community_verify_login_phone)).getText().toString());

        TextView send = login.findViewById(R.id.community_verify_send);
        send.performClick();
        // The send tap must lead to a code being issued for this phone before the test can read it
        // back and type it.
        assertTrue(host.waitFor(() -> host.smsCode("13800138000") != null));
        // The countdown ticks once a second while the button stays off.
        assertTrue(host.waitFor(() -> send.getText().toString().contains("秒")));
        assertFalse(send.isEnabled());

        // The code is read from the host after the wait above, so it is never null here.
        type(login, R.id.community_verify_code, host.smsCode("13800138000"));
        login.findViewById(R.id.community_verify_btn_next).performClick();
        awaitMain();
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = host.openLogin();
        AppHost.submit(login, "13900139000", "wrong-pass");

        TextView error = login.findViewById(R.id.community_login_error_txt);
        assertTrue(host.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("密码错误", error.getText().toString());
        // Together these mean a wrong password leaves no trace: the login screen stays,
        // MainActivity is never started and the saved login info is the empty string.
        assertFalse(login.isFinishing());
        assertFalse(host.peekStarted(MainActivity.class));
        assertEquals("", SharedPrefs.getInstance().getString("KEY_LOGIN_INFO"));
    }

    @Test
    public void testPhoneLogsInByPasswordAloneAndSecondStartGoesStraightToMain() throws Exception {
        host.launch(SplashActivity.class, null);
        // The 1500 ms idle lets the splash run its timed step; the screen it starts is then
        // followed and must be LoginActivity.
        host.idle(1500);
        host.follow();
        LoginActivity login = host.opened(LoginActivity.class);
        assertNotNull(login);
        // The first start shows a dialog that has to be accepted with its agree button before the
        // login can be submitted.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        AppHost.submit(login, "13000000001", "Test0001");
        awaitMain();

        // The second start finds the saved login, so the splash finishes and starts MainActivity
        // while LoginActivity is never started.
        SplashActivity splash = host.launch(SplashActivity.class, null);
        host.idle(1500);
        assertTrue(splash.isFinishing());
        assertTrue(host.peekStarted(MainActivity.class));
        assertFalse(host.peekStarted(LoginActivity.class));
    }
}
