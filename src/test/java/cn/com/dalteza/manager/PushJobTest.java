/*
 * Checks the push path from login to screen. After login the app saves a client id with the
 * server. host.sendMessage then pushes to an employee and returns the server's reply, or null when
 * nothing was pushed. A payload is a type, a bar, then content. The push service posts a
 * notification, raises the badge on tab 3 and starts an activity chosen by the type. The settings
 * page switches the employee's pushes off and on through a confirm dialog.
 */
package cn.com.dalteza.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;
import java.util.List;

import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.NotificationSettingActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.client.WebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push SDK stand-in registers its client id with the server after login, then the
 * server's messages reach the app's push service, which notifies, routes by type and raises the
 * unread badge; the notification settings page switches the employee's pushes off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends AppHost.Job {

    /**
     * Set by the login in setUp; badge() reads this screen's tab host, so every test works on the
     * same MainActivity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = host.login("13900139000", "Ln123456");
        // Every test builds on exactly one savePushInfo request having reached the server before
        // it starts.
        assertTrue(host.waitFor(() -> host.requests("/savePushInfo.shtml") == 1));
    }

    /**
     * Robolectric's shadow of NotificationManager keeps every notification posted, so the list
     * grows as messages arrive.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The server sends a message; returns the screen that the app starts for it. */
    private Intent send(String payload) throws Exception {
        assertNotNull(host.sendMessage("emp-0002", "工单提醒", "您有一条新消息", payload));
        // A one-element array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local; each poll takes the next started activity until one appears.
        Intent[] started = new Intent[1];
        assertTrue(host.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return started[0];
    }

    private TextView badge() {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // The badge is a TextView inside the tab view at index 3, and its text is the unread
        // count.
        return tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.community_message_item_red_dot);
    }

    @Test
    public void clientIdReachesServerAfterLogin() throws Exception {
        // The id saved under cid in the igexin_push preferences must equal the clientId in the
        // server's reply to a push for emp-0002, while a push for emp-0001 gets null.
        String clientId = RuntimeEnvironment.getApplication().getSharedPreferences("igexin_push", Context.MODE_PRIVATE).getString("cid", null);
        assertNotNull(clientId);
        assertEquals(clientId, host.sendMessage("emp-0002", "测试", "推送", "99|x").getString("clientId"));
        assertNull(host.sendMessage("emp-0001", "测试", "推送", "99|x"));
    }

    @Test
    public void afterALogoutAndAnotherLoginTheFirstEmployeesMessagesAreNotPushedHere() throws Exception {
        host.tab(main, 3);
        AppHost.clickText(main.getWindow().getDecorView(), "退出登录");
        // Logout leads to LoginActivity, where another account logs in; after the second
        // savePushInfo request, a push for emp-0002 returns null.
        host.login((LoginActivity) host.follow(), "13000000001", "Test0001");
        assertTrue(host.waitFor(() -> host.requests("/savePushInfo.shtml") == 2));

        assertNull(host.sendMessage("emp-0002", "工单提醒", "给前一位员工", "84|msg"));
    }

    @Test
    public void messageNotifiesRaisesBadgeAndOpensMessagesPage() throws Exception {
        // Type 84 opens MeFirstActivity with the short extra type equal to 12; a second message,
        // of type 85, takes the badge text from 1 to 2.
        Intent page = send("84|msg");
        assertTrue(host.waitFor(() -> notifications().size() == 1));
        assertEquals("工单提醒", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一条新消息", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(host.waitFor(() -> badge().getVisibility() == View.VISIBLE && "1".equals(badge().getText().toString())));
        assertEquals(MeFirstActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(12, page.getShortExtra("type", (short) 0));

        send("85|msg");
        assertTrue(host.waitFor(() -> "2".equals(badge().getText().toString())));
    }

    @Test
    public void eachTypeFamilyOpensItsScreen() throws Exception {
        // Type 80 carries a URL that WebActivity gets as its url extra; 84 and 85 both carry
        // FLAG_ACTIVITY_NEW_TASK, which Android needs for a start from outside an activity.
        Intent web = send("80|http://127.0.0.1/notice.html");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice.html", web.getStringExtra("url"));

        for (String type : new String[]{"84", "85"}) {
            Intent messages = send(type + "|msg");
            assertEquals(MeFirstActivity.class.getName(), messages.getComponent().getClassName());
            assertEquals(12, messages.getShortExtra("type", (short) 0));
            assertTrue((messages.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        // Type 21 opens UserServiceActivity with type GRAB_R_TASK and a param map holding the type
        // as pushid and the whole payload as pushmsg; a type such as 99 falls back to
        // MainActivity.
        String task = "21|{\"tskGuid\":\"tsk-01\"}";
        Intent rn = send(task);
        assertEquals(UserServiceActivity.class.getName(), rn.getComponent().getClassName());
        assertEquals("GRAB_R_TASK", rn.getStringExtra("type"));
        HashMap<?, ?> params = (HashMap<?, ?>) rn.getBundleExtra("bundle").getSerializable("param");
        assertEquals("21", params.get("pushid"));
        assertEquals(task, params.get("pushmsg"));

        assertEquals(MainActivity.class.getName(), send("99|hello").getComponent().getClassName());
    }

    @Test
    public void aMessageWhoseTypeIsNoNumberIsIgnoredAndTheAppKeepsRunning() throws Exception {
        // A crash would reach the app's crash handler, which ends the process; the test's JVM stays.
        AppHost.refuseExit();
        try {
            assertNotNull(host.sendMessage("emp-0002", "通知", "今晚停水", "通知|今晚停水"));
            assertTrue(host.waitFor(() -> notifications().size() == 1));
            // The crash handler waits a second before it ends the process.
            Thread.sleep(2000);
        } finally {
            // Clearing the security manager in finally undoes refuseExit even when an assertion
            // fails, so later tests run without it.
            System.setSecurityManager(null);
        }
        // A payload whose type is not a number still notifies, but the process is not killed and
        // no activity starts.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void switchedOffNothingShowsAndOnAgainItShows() throws Exception {
        NotificationSettingActivity settings = host.launch(NotificationSettingActivity.class, null);
        // iv_check_1 is the tick on the on row; clicking llyt_check_0 and confirming hides it,
        // after which the server returns null for the push.
        View on = settings.findViewById(R.id.iv_check_1);
        assertTrue(host.waitFor(() -> on.getVisibility() == View.VISIBLE));

        settings.findViewById(R.id.llyt_check_0).performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(host.waitFor(() -> on.getVisibility() != View.VISIBLE));
        assertNull(host.sendMessage("emp-0002", "工单提醒", "关闭时不推送", "84|msg"));
        // The 500 ms gives any late push handling time to post before the notification count and
        // badge are checked.
        host.idle(500);
        assertEquals(0, notifications().size());
        assertEquals(View.GONE, badge().getVisibility());

        settings.findViewById(R.id.llyt_check_1).performClick();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(host.waitFor(() -> on.getVisibility() == View.VISIBLE));
        send("84|msg");
        assertTrue(host.waitFor(() -> notifications().size() == 1));
    }
}
