/*
 * Drives the WeChat binding page and the partner-invite share screen under Robolectric after a
 * real login, asserting on views, toasts, started intents and the clipboard. The helpers chain the
 * way a user moves: login opens MainActivity, a row of the Me tab is clicked, and host.follow()
 * hands back the activity that click started. Fake apps are registered in the shadow package
 * manager, so with activity checking on, only intents that an installed app answers can start. The
 * first test changes the binding state step by step and reopens the page to see that each change
 * outlived the page that made it.
 */
package cn.com.dalteza.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.ShareActivity;
import cn.com.dalteza.manager.nativehelper.NativeHelperModule;
import cn.com.dalteza.manager.net.UrlConfig;

import static cn.com.dalteza.manager.AppHost.nextStarted;
import static cn.com.dalteza.manager.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat binding page of the Me tab and inviting a business partner (ShareActivity),
 * after a real login, against the backend stand-in; WeChat and the other apps are the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareJobTest extends AppHost.Job {

    /**
     * The Robolectric application; its shadow holds the queue of started intents, the granted
     * permissions and the activity checking used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device: starting an activity that no installed app has fails.
        shadowOf(app).checkActivities(true);
    }

    /** Installs an app with activities that answer these filters. */
    private void install(String pkg, Object... activitiesAndFilters) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        pm.installPackage(info);
        // The varargs come in pairs, a class name and then its filter, so an odd count ends in an
        // ArrayIndexOutOfBoundsException and a swapped pair ends in a ClassCastException.
        for (int i = 0; i < activitiesAndFilters.length; i += 2) {
            ComponentName component = new ComponentName(pkg, (String) activitiesAndFilters[i]);
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = (IntentFilter) activitiesAndFilters[i + 1];
            // startActivity adds CATEGORY_DEFAULT to implicit intents, and a filter must list
            // every category of an intent to match it, so without this none of these activities
            // would resolve; note that the caller's filter object is changed in place.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Registers a WeChat package with a launcher activity and a text/plain share target; the tests
     * expect the page to open the first and the share screen to send into the package.
     */
    private void installWeChat() throws Exception {
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addDataType("text/plain");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        install("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", launcher, "com.tencent.mm.ui.tools.ShareImgUI", share);
    }

    /**
     * Logs in, switches to the Me tab and clicks its WeChat row; the returned page may still be
     * waiting for its binding state.
     */
    private Activity weChatPage(String phone, String password) throws Exception {
        host.meTab(host.login(phone, password)).findViewById(R.id.community_me_wechat_layout).performClick();
        return host.follow();
    }

    /** The WeChat page once it shows a bound WeChat user. */
    private Activity boundPage(String phone, String password) throws Exception {
        Activity page = weChatPage(phone, password);
        // The bound layout only turns visible once the binding state has arrived, so this waits
        // instead of asserting at once.
        assertTrue(host.waitFor(() -> page.findViewById(R.id.bind_wechat).getVisibility() == View.VISIBLE));
        return page;
    }

    /**
     * ShadowToast gives null when no toast has shown; String.valueOf turns that into the text
     * "null", so the waitFor predicates compare without a null check.
     */
    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private void confirm() {
        // Clicks the second button of the latest dialog, the one the tests use to accept; with no
        // dialog shown, getLatestDialog is null and this throws a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_btn2).performClick();
    }

    /** Invite a business partner: the RN screen (feedback row) calls inviteBusinessPartner. */
    private Activity invitePage(View meTab) throws Exception {
        // The feedback row opens the React Native screen, whose invite button is JavaScript that
        // does not run here, so the native method it would call is called directly.
        meTab.findViewById(R.id.community_me_feedback_layout).performClick();
        Activity rnScreen = host.follow();
        // ReactActivity keeps its ReactActivityDelegate in a private field named delegate, and the
        // delegate keeps its native modules in nativeModules; both are opened by reflection to
        // reach the NativeHelperModule of this screen.
        java.lang.reflect.Field delegate = ReactActivity.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        java.lang.reflect.Field modules = ReactActivityDelegate.class.getDeclaredField("nativeModules");
        modules.setAccessible(true);
        for (Object module : (List<?>) modules.get(delegate.get(rnScreen))) {
            if (module instanceof NativeHelperModule) {
                ((NativeHelperModule) module).inviteBusinessPartner();
            }
        }
        // inviteBusinessPartner starts the share screen, and follow returns it.
        return host.follow();
    }

    /**
     * Each change is checked again on a freshly opened page, so what is seen comes from the loaded
     * state and not from the old page's views.
     */
    @Test
    public void bindingStatePushSwitchUnbindAndOpenWeChat() throws Exception {
        // 李娜's binding has no subscription value and push to WeChat off.
        Activity page = boundPage("13900139000", "Ln123456");
        assertEquals("李娜", text(page, R.id.community_me_nick_name));
        assertEquals("已关闭，点击开启", text(page, R.id.open_push_button));
        AppHost.forgetLastTap();
        page.findViewById(R.id.open_push_button).performClick();
        assertTrue(host.waitFor(() -> "已开启，点击关闭".equals(text(page, R.id.open_push_button))));
        host.close(page);
        // Reopens from the MainActivity that login left open, without logging in again.
        Activity again = weChatPageAgain();
        assertTrue(host.waitFor(() -> again.findViewById(R.id.bind_wechat).getVisibility() == View.VISIBLE));
        assertEquals("已开启，点击关闭", text(again, R.id.open_push_button));

        // Unbinding asks for confirmation first; accepting closes the page and shows the success
        // toast.
        again.findViewById(R.id.untie_bind).performClick();
        confirm();
        assertTrue(host.waitFor(again::isFinishing));
        assertEquals("解除绑定成功", toast());
        host.close(again);
        Activity unbound = weChatPageAgain();
        assertTrue(host.waitFor(() -> "绑定微信".equals(text(unbound, R.id.copyToWechat))));
        assertEquals(View.GONE, unbound.findViewById(R.id.bind_wechat).getVisibility());

        // WeChat is installed only now; the last test covers the same click when it is absent.
        installWeChat();
        AppHost.forgetLastTap();
        unbound.findViewById(R.id.copyToWechat).performClick();
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted().getComponent().getClassName());
        // Besides opening WeChat, the click puts this text on the clipboard.
        assertEquals("guanlizhushou", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // A page left before its state arrives (the request held on its way): the reply finds no page to fill.
        int asked = host.requests("/getWxUserinfo.shtml");
        // Holding requests keeps the page's state request back until countDown, so the page is
        // already finished and closed when its reply comes.
        CountDownLatch held = AppHost.holdRequests();
        Activity left = weChatPageAgain();
        left.finish();
        host.close(left);
        held.countDown();
        // A rising count shows the held request went out; the sleep and idle then let its reply
        // reach the main looper, and the test fails only if handling it for the gone page throws.
        assertTrue(host.waitFor(() -> host.requests("/getWxUserinfo.shtml") > asked));
        Thread.sleep(300);
        host.idle(100);
    }

    /**
     * Clicks the WeChat row of the open MainActivity and returns the page it starts.
     */
    private Activity weChatPageAgain() throws Exception {
        Activity main = host.opened(MainActivity.class);
        main.findViewById(R.id.community_me_wechat_layout).performClick();
        return host.follow();
    }

    /**
     * This account's binding has push already on, and tapping the head with confirmation sets the
     * WeChat picture as the user's avatar.
     */
    @Test
    public void weChatAvatarUploadsOnceAndReachesMeTab() throws Exception {
        Activity page = boundPage("13000000001", "Test0001");
        assertEquals("已开启，点击关闭", text(page, R.id.open_push_button));
        AppHost.forgetLastTap();
        page.findViewById(R.id.community_setting_head).performClick();
        confirm();
        assertTrue(host.waitFor(() -> "设置成功".equals(toast())));

        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The upload is awaited after the page pauses; the login entity's face URL changes to an
        // avatar file once it is done.
        instrumentation.callActivityOnPause(page);
        assertTrue(host.waitFor(() -> App.getInstance().getLoginEntity().getEmpFaceImgUrl().contains("/files/avatar/")));
        ImageView meHead = host.opened(MainActivity.class).findViewById(R.id.community_me_item_head_portrait);
        // The Me tab shows the new head through the image loader's circle displayer, seen as a
        // CircleDrawable.
        assertTrue(host.waitFor(() -> meHead.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable));
        // A second resume and pause must not send the picture again; the count below allows
        // exactly one upload.
        instrumentation.callActivityOnResume(page);
        instrumentation.callActivityOnPause(page);
        // Time for a second upload to reach the stand-in, were one sent.
        Thread.sleep(2000);
        host.idle(100);
        assertEquals(1, host.requests("/editEmpLogo.shtml"));
    }

    /**
     * Four apps are installed because activity checking is on: WeChat, an SMS app for smsto, the
     * system chooser, and a browser for http links; each share button starts one of them.
     */
    @Test
    public void invitePartnerShowsLinkAndQrAndSharesToWeChatSmsAndBrowser() throws Exception {
        installWeChat();
        IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
        sms.addDataScheme("smsto");
        install("com.android.mms", "com.android.mms.ComposeMessage", sms);
        install("android", "com.android.internal.app.ChooserActivity", new IntentFilter(Intent.ACTION_CHOOSER));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        install("com.android.browser", "com.android.browser.Browser", web);
        Activity share = invitePage(host.meTab(host.login("13000000001", "Test0001")));
        assertTrue(share instanceof ShareActivity);
        // The expected invite link, the API base plus the inviter's and project's ids, reused by
        // the SMS and browser asserts.
        String link = UrlConfig.apiBaseUrl + "/share/partner.html?inviter=emp-0003&project=pty-prj-02";
        ImageView qr = share.findViewById(R.id.share_qrcode);
        // The QR image is set asynchronously, so the wait ends once the ImageView has a drawable.
        assertTrue(host.waitFor(() -> qr.getDrawable() != null));

        share.findViewById(R.id.wechat_btn).performClick();
        // The WeChat share is an intent bound to the WeChat package, and the success toast shows
        // at once.
        Intent weChat = nextStarted();
        assertEquals("com.tencent.mm", weChat.getPackage());
        assertEquals("分享成功", toast());
        // The user allows the SMS permission that the SMS share asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        share.findViewById(R.id.msg_btn).performClick();
        Intent[] message = new Intent[1];
        // The SMS intent is polled instead of read at once; the one-element array lets the lambda
        // hand back the intent it took from the queue.
        assertTrue(host.waitFor(() -> (message[0] = nextStarted()) != null));
        assertEquals(Intent.ACTION_SENDTO, message[0].getAction());
        assertEquals("邀请您加入，请打开链接：" + link + " 下载应用", message[0].getStringExtra("sms_body"));
        share.findViewById(R.id.agent_btn).performClick();
        // The browser share goes through a chooser whose EXTRA_INTENT carries the link as its
        // data.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // Back: the closing page still draws its QR code.
        share.findViewById(R.id.title_bar_left_txt).performClick();
        // The back button finishes the screen; the QR bitmap must not be recycled yet, because the
        // closing page still draws it.
        assertTrue(share.isFinishing());
        assertFalse(((BitmapDrawable) qr.getDrawable()).getBitmap().isRecycled());
    }

    /**
     * Nothing is installed in this test, so with activity checking on, both WeChat buttons can
     * only answer with a toast.
     */
    @Test
    public void withoutWeChatOpenAndShareSayNotInstalledAndInviteFailureShowsServerMessage() throws Exception {
        // 测试二 has no binding and manages no project.
        Activity page = weChatPage("13000000002", "Test0002");
        assertTrue(host.waitFor(() -> "绑定微信".equals(text(page, R.id.copyToWechat))));
        AppHost.forgetLastTap();
        page.findViewById(R.id.copyToWechat).performClick();
        assertEquals("未安装微信", toast());

        // The decor view of MainActivity is passed in place of the Me tab; findViewById searches
        // the whole tree, so the feedback row is still found.
        Activity share = invitePage(host.opened(MainActivity.class).getWindow().getDecorView());
        // The server's refusal for an account without projects is shown as a toast, yet the share
        // screen is open and its WeChat button still answers on its own.
        assertTrue(host.waitFor(() -> "您暂无管理的项目，无法邀请合作伙伴".equals(toast())));
        share.findViewById(R.id.wechat_btn).performClick();
        assertEquals("未安装微信", toast());
    }
}
