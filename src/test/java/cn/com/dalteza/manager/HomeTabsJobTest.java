package cn.com.dalteza.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;

import cn.com.dalteza.manager.client.AdvertisingActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.MeFirstActivity;
import cn.com.dalteza.manager.client.ServiceWebActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.model.entity.CompanyBean;
import cn.com.dalteza.manager.net.UrlConfig;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.util.DimenUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four home tabs of MainActivity after a real login, the splash ad, and the rules
 * they rest on, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobTest extends AppHost.Job {

    /**
     * Set by each test's login before any helper uses it.
     */
    private MainActivity main;

    /** Taps a tab of MainActivity and returns the view of the fragment it shows. */
    private View tab(int index) {
        host.tab(main, index);
        // The current tab's tag is used as the fragment tag, so this returns the view of the
        // fragment the tab shows.
        return main.getSupportFragmentManager().findFragmentByTag(((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag()).getView();
    }

    /** The activity the app asks for next. */
    private Intent started() throws Exception {
        // A one-element array lets the lambda store the intent it takes. The intent is removed
        // from the queue, and the assert fails when nothing is asked for within 10 seconds.
        Intent[] next = new Intent[1];
        assertTrue(host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Taps a view and returns what it starts; a guarded tap comes as a second after the last (DeviceUtil's fast-click guard). */
    private Intent tap(View root, int id, boolean guarded) throws Exception {
        // An unguarded tap skips the reset, so it also shows whether the view is outside the
        // fast-click guard.
        if (guarded) {
            AppHost.forgetLastTap();
        }
        root.findViewById(id).performClick();
        return started();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Object param(Intent intent, String key) {
        // The extras carry a Bundle under "bundle", and that Bundle holds a serialized Map under
        // "param".
        return ((Map<?, ?>) intent.getBundleExtra("bundle").getSerializable("param")).get(key);
    }

    @Test
    public void workPlatformTilesOpenTheirModulesWithBadgesFromTheServer() throws Exception {
        main = host.login("13800138000", "Zw123456");
        View home = tab(0);
        // Unfinished tasks: WYGJ + WYHC on the first tile, KFGJ + YWBL on the second, GDGJ.
        assertTrue(host.waitFor(() -> "2".equals(text(home.findViewById(10001), R.id.item_red_dot))));
        assertEquals("1", text(home.findViewById(10002), R.id.item_red_dot));
        assertEquals("1", text(home.findViewById(10003), R.id.item_red_dot));
        // A tile with no open tasks hides its badge rather than showing "0".
        assertEquals(View.GONE, home.findViewById(10004).findViewById(R.id.item_red_dot).getVisibility());
        assertEquals("物业管家", text(home.findViewById(10001), R.id.gridview_txt));

        // This employee checks inspections (role 1 at the server).
        assertEquals("PROPERTY_MANAGER_CHECK", tap(home, 10001, true).getStringExtra("type"));
        Intent rn = tap(home, 10003, true);
        assertEquals(UserServiceActivity.class.getName(), rn.getComponent().getClassName());
        assertEquals("TASK_MANAGER", rn.getStringExtra("type"));
        Intent operation = tap(home, 10006, true);
        assertEquals("SERVICE_OPERATION", operation.getStringExtra("type"));
        // The parameter is the role as the string "1", not a number.
        assertEquals("1", param(operation, "type"));

        // Signed out at login: the button opens the sign-in chooser.
        Intent sign = tap(home, R.id.community_manager_qr_code, true);
        assertEquals(MeFirstActivity.class.getName(), sign.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the assert.
        assertEquals(8, sign.getShortExtra("type", (short) 0));
        assertEquals(13, tap(home, R.id.community_manager_address_book, true).getShortExtra("type", (short) 0));
        assertEquals("com.lidong.photopicker.PhotoPickerActivity", tap(home, R.id.community_manager_camera, true).getComponent().getClassName());
    }

    @Test
    public void aBadgeClearsOnReturnOnceTheLastOpenTaskOfItsCodeIsFinished() throws Exception {
        main = host.login("13900139000", "Ln123456");
        View home = tab(0);
        assertTrue(host.waitFor(() -> "1".equals(text(home.findViewById(10002), R.id.item_red_dot))));
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        UserServiceActivity service = host.openTile(main, 10002);
        // launch() does not pause the caller, so MainActivity is paused here as it would be under
        // the React screen.
        instrumentation.callActivityOnPause(main);
        // The employee's only open KFGJ task is finished at the server.
        for (com.alibaba.fastjson.JSONObject task : host.store().table("tasks")) {
            if ("tsk-10".equals(task.getString("tskGuid"))) {
                task.put("finished", true);
            }
        }
        // The task is finished at the server before MainActivity resumes, because the badge is
        // read again on resume and must see the change.
        service.finish();
        host.close(service);
        instrumentation.callActivityOnResume(main);

        assertTrue(host.waitFor(() -> home.findViewById(10002).findViewById(R.id.item_red_dot).getVisibility() == View.GONE));
    }

    @Test
    public void personalDataShowsTheMonthsRatesAndOpensOperationData() throws Exception {
        main = host.login("13000000001", "Test0001");
        View data = tab(1);
        Calendar now = Calendar.getInstance();
        // Calendar months count from zero, so March gives MONTH 2 and shows as 3.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(data, R.id.txtChoiceTime));
        assertEquals("测试一", text(data, R.id.txtUserName));
        // Three inspections this month: 1 finished, 2 with problems, 1 of those rectified.
        assertTrue(host.waitFor(() -> "33.3%".equals(text(data, R.id.txtTaskCompleted))));
        assertEquals("66.7%", text(data, R.id.txtQuestionFound));
        assertEquals("50%", text(data, R.id.txtRectificationCompleted));
        // Progress is on a scale of 10000: 33.3% gives 3330, 66.7% gives 6670 and 50% gives 5000.
        assertEquals(3330, ((ProgressBar) data.findViewById(R.id.pbTaskCompleted)).getProgress());
        assertEquals(6670, ((ProgressBar) data.findViewById(R.id.pbQuestionFound)).getProgress());
        assertEquals(5000, ((ProgressBar) data.findViewById(R.id.pbRectificationCompleted)).getProgress());

        // The employee manages a project, so operation data opens.
        data.findViewById(R.id.title_bar_right_txt).performClick();
        assertEquals("OPERATION_DATA", started().getStringExtra("type"));
    }

    @Test
    public void companyStandardsListTheLocalTablesByGroupAndOpenOne() throws Exception {
        main = host.login("13900139000", "Ln123456");
        View company = tab(2);
        ListView list = company.findViewById(R.id.community_company_listview);
        assertTrue(host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CompanyBean) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("物业管理", "住宅", "商铺", "工单管理", "水电维修", "门窗维修", "客服管家", "报修", "投诉"), names);

        // The rows are laid out below the title bar; tap the fifth.
        assertTrue(host.waitFor(() -> list.getChildCount() > 4));
        // getChildAt counts only the rows that are laid out, which is why the wait above needs
        // more than four.
        list.getChildAt(4).findViewById(R.id.item_company_layout).performClick();
        Intent rn = started();
        assertEquals("COMPANY_STANDARD", rn.getStringExtra("type"));
        assertEquals("水电维修", param(rn, "mcCateName"));
        // The Map holds an Integer, so it equals the boxed 2; a Long would not.
        assertEquals(2, param(rn, "groupId"));
    }

    @Test
    public void meTabShowsHeaderPointsAdsAndRowsAndUpdatesBaseData() throws Exception {
        main = host.login("13900139000", "Ln123456");
        View me = tab(3);
        assertEquals("李娜", text(me, R.id.community_me_item_name));
        assertEquals("13900139000", text(me, R.id.community_me_item_phone));
        assertTrue(host.waitFor(() -> "45积分".equals(text(me, R.id.community_me_item_integral_display))));

        // Its dark header takes light status bar icons.
        assertEquals(0, main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ViewPager ads = me.findViewById(R.id.viewPager);
        assertTrue(host.waitFor(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2));
        // The pager with the served ads is the one shown: the banner's top child holds it.
        ViewGroup banner = me.findViewById(R.id.slideShowView);
        assertTrue(banner.getChildAt(banner.getChildCount() - 1).findViewById(R.id.viewPager) == ads);
        // Builds page 0 so that the pager has a child for the click below.
        ads.getAdapter().instantiateItem(ads, 0);
        // After this, the pager rests on page 0 with no timer running, so the click opens the
        // first served ad.
        AppHost.holdBanner(banner);
        ads.getChildAt(0).performClick();
        Intent ad = started();
        assertEquals(ServiceWebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(UrlConfig.apiBaseUrl + "/notice/safety.html", ad.getStringExtra("url"));

        // Each pair is a row's view id and the type extra its tap is expected to send. Only the
        // message row goes through the fast-click guard, so only its tap forgets the last one.
        int[][] rows = {{R.id.title_layout, 1}, {R.id.community_me_message_layout, 12}, {R.id.community_me_wechat_layout, 16},
                {R.id.community_me_system_info_layout, 14}, {R.id.community_me_setting_layout, 5}};
        for (int[] row : rows) {
            assertEquals(row[1], tap(me, row[0], row[0] == R.id.community_me_message_layout).getShortExtra("type", (short) 0));
        }
        assertEquals(UrlConfig.apiBaseUrl + "/ad.shtml", tap(me, R.id.community_me_event_layout, false).getStringExtra("url"));
        assertEquals("FEED_BACK", tap(me, R.id.community_me_feedback_layout, false).getStringExtra("type"));

        // "Update base data" fetches the base tables again and rewrites them.
        CmDao.getInstance(main).clearTable("R_Maintain_Cate");
        me.findViewById(R.id.community_me_update_data_layout).performClick();
        // The dialog's button is guarded too, and it comes right after the row tap, so the last
        // tap is forgotten first.
        AppHost.forgetLastTap();
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新");
        assertTrue(host.waitFor(() -> "数据更新成功".equals(ShadowToast.getTextOfLatestToast())));
        // Three rows again after the update show that the cleared table was written anew from the
        // server.
        assertEquals(3, CmDao.getInstance(main).queryList("SELECT * FROM R_Maintain_Cate", null).size());
    }

    @Test
    public void pointsThatFailToLoadLinkToThePaymentPageOverHttps() throws Exception {
        main = host.login("13900139000", "Ln123456");
        String server = UrlConfig.apiBaseUrl;
        UrlConfig.apiBaseUrl = server + "/down";
        View me = tab(3);
        assertTrue(host.waitFor(() -> main.getString(R.string.community_integral_tip).equals(text(me, R.id.community_me_item_integral_display))));
        // Restored before the tap; the link is checked only for its https scheme.
        UrlConfig.apiBaseUrl = server;
        assertTrue(tap(me, R.id.community_me_item_integral_display, false).getStringExtra("url").startsWith("https://"));
    }

    @Test
    public void companyTabLeftWhileItsTablesAreReadCloses() throws Exception {
        main = host.login("13900139000", "Ln123456");
        // The tables are read on the app's worker; here it is still busy when the user leaves.
        CountDownLatch busy = new CountDownLatch(1);
        App.getInstance().getExecutor().execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
            }
        });
        tab(2);
        main.finish();
        host.close(main);
        List<Throwable> crashes = new ArrayList<>();
        // Collects crashes from any thread instead of ending the run, so the assert below lists
        // them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        busy.countDown();
        // get() returns only once this no-op task has run, after the held task and the tab's table
        // read queued behind it.
        App.getInstance().getExecutor().submit(() -> null).get();
        host.idle(100);
        // Compared with an empty list, so a failure prints every crash.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void meTabLeftBeforeItsAdsAndPointsArriveCloses() throws Exception {
        main = host.login("13900139000", "Ln123456");
        // The count before the held requests, so the wait below sees the tab's own request arrive.
        int asked = host.requests("/getMyIntegral.shtml");
        CountDownLatch held = AppHost.holdRequests();
        tab(3);
        main.finish();
        host.close(main);
        held.countDown();
        // The replies find the tab gone and leave it.
        assertTrue(host.waitFor(() -> host.requests("/getMyIntegral.shtml") > asked));
        // Real time lets the replies reach the main looper, and idle then runs their callbacks
        // against the closed tab; the test passes when nothing throws.
        Thread.sleep(300);
        host.idle(100);
    }

    @Test
    public void meTabBannerTimerEndsWithTheClosedMainScreen() throws Exception {
        main = host.login("13900139000", "Ln123456");
        View me = tab(3);
        ViewPager ads = me.findViewById(R.id.viewPager);
        // The tab's replies are in; then the main screen closes.
        assertTrue(host.waitFor(() -> "45积分".equals(text(me, R.id.community_me_item_integral_display)) && ads.getAdapter().getCount() == 2));
        // The banner's private scheduler, read before the screen closes.
        ScheduledExecutorService timer = ReflectionHelpers.getField(me.findViewById(R.id.slideShowView), "scheduler");
        main.finish();
        host.close(main);
        // Detaching the decor view takes the banner out of the window, after which its timer must
        // be shut down.
        main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
        assertTrue(timer.isShutdown());
    }

    @Test
    public void splashShowsTheServedAdWhichOpensItsLinkAndClosesAfterItsCountdown() throws Exception {
        // First start: no consent yet, so no ads are fetched, and the login page opens.
        host.launch(SplashActivity.class, null);
        // 1100 ms of looper time passes the splash delay, and follow() then launches the login
        // page it asked for.
        host.idle(1100);
        host.follow();
        main = host.login("13900139000", "Ln123456");
        // Next start: the splash fetches the ads and, with one due, opens the ad page above MainActivity.
        host.launch(SplashActivity.class, null);
        // The ad list is stored once the splash's request returns, before the ad page is asked
        // for.
        assertTrue(host.waitFor(() -> SharedPrefs.getInstance().getString("KEY_AD_LIST").contains("welcome.png")));
        host.idle(1000);
        host.follow();
        AdvertisingActivity ad = host.opened(AdvertisingActivity.class);
        View image = ad.findViewById(R.id.community_ad_image);
        // The image gets its click listener only once the ad has loaded.
        assertTrue(host.waitFor(image::hasOnClickListeners));

        image.performClick();
        Intent link = started();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(UrlConfig.apiBaseUrl + "/notice/welcome.html", link.getStringExtra("url"));
        // The page must still be open 2.5 s after the click and closed by 3.1 s, which brackets
        // its countdown.
        host.idle(2500);
        assertFalse(ad.isFinishing());
        host.idle(600);
        assertTrue(ad.isFinishing());

        // Shown today: the next start opens no ad; the ad page itself still skips on tap, and once
        // closed it leaves no countdown behind on the main looper.
        host.launch(SplashActivity.class, null);
        host.idle(1100);
        assertFalse(host.peekStarted(AdvertisingActivity.class));
        Activity again = host.launch(AdvertisingActivity.class, null);
        assertTrue(host.waitFor(again.findViewById(R.id.community_ad_image)::hasOnClickListeners));
        again.findViewById(R.id.community_ad_skip).performClick();
        assertTrue(again.isFinishing());
        host.close(again);
        // Walks the main looper's pending messages through private fields. The name prefix also
        // matches AdvertisingActivity's nested and anonymous classes, such as
        // AdvertisingActivity$1.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            assertFalse(m.getCallback() != null && m.getCallback().getClass().getName().startsWith(AdvertisingActivity.class.getName()));
        }
    }

    /** Month wheel: a drag by whole items, as a finger would, then the scroll settles. */
    private static void drag(View wheel, float dy) {
        // Same x throughout: down at y 100, moved by dy half a second later, then lifted at the
        // new point.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    @Test
    public void roleChecksRefuseAndAMonthWithNoDataShowsZeros() throws Exception {
        main = host.login("13900139000", "Ln123456");
        View data = tab(1);
        assertTrue(host.waitFor(() -> "2".equals(text(data.findViewById(R.id.layoutCustomerServiceManager), R.id.txtOrderQuantity))));

        // No project managed: operation data is refused.
        data.findViewById(R.id.title_bar_right_txt).performClick();
        assertTrue(host.waitFor(() -> "暂未开通".equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was asked to start, so the queue is empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The month before (after, in January): no tasks, so every figure and rate is zero.
        data.findViewById(R.id.viewChoiceTime).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // One wheel item is 40 dp tall, so the drag moves exactly one month.
        int item = DimenUtil.dpToPx(40);
        // A positive drag picks the month before; in January a negative one picks the month after
        // instead.
        drag(dialog.findViewById(R.id.wheelMonth), Calendar.getInstance().get(Calendar.MONTH) == 0 ? -item : item);
        dialog.findViewById(R.id.txtConfirm).performClick();
        View service = data.findViewById(R.id.layoutCustomerServiceManager);
        assertTrue(host.waitFor(() -> "0".equals(text(service, R.id.txtOrderQuantity))));
        assertEquals("0%", text(service, R.id.txtSatisfactionDegree));
        assertEquals("0%", text(data, R.id.txtTaskCompleted));
        assertEquals(0, ((ProgressBar) data.findViewById(R.id.pbTaskCompleted)).getProgress());

        // Back on the work platform (its fragment kept), role 0 opens the plain property module.
        View home = tab(0);
        // The role seeded for this employee is 0, so the tile opens the plain property module
        // rather than the check one.
        assertEquals("PROPERTY_MANAGER", tap(home, 10001, true).getStringExtra("type"));
    }
}
