/*
 * Opens the two web screens as the app does, from the Me tab's event row and from its banner, and
 * also from a bare intent for service pages that must be paused and resumed by hand. Assertions
 * read the ShadowWebView, whose last loaded URL records every loadUrl, including the javascript:
 * URLs that carry answers back to the page. Answers follow an error-first shape: success calls the
 * callback with null and then the value, failure with a single message. Screens that a bridge call
 * starts for a result are launched here and their results handed back, since a controller built
 * directly does neither.
 */
package cn.com.dalteza.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.client.ServiceWebActivity;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.client.WebActivity;
import cn.com.dalteza.manager.net.UrlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page (WebActivity) and the service web page (ServiceWebActivity) load their
 * URL from the backend stand-in, and the page's native calls reach the activity through the bridge
 * attached as "android"; answers come back to the page as javascript: URLs. Robolectric's WebView
 * runs no JavaScript, so the tests call the bridge as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest extends AppHost.Job {

    /** Logs in and shows the Me tab of MainActivity. */
    private MainActivity meTab() throws Exception {
        // Logs in and selects tab index 3, the Me tab.
        MainActivity main = host.login("13900139000", "Ln123456");
        host.tab(main, 3);
        return main;
    }

    /**
     * The WebView's shadow, where the loaded URLs, the WebViewClient and the javascript interfaces
     * can be read.
     */
    private static ShadowWebView page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.community_webview));
    }

    @Test
    public void webPageFromMeTabLoadsDialsAndClosesByPageOrTitleBar() throws Exception {
        MainActivity main = meTab();
        main.findViewById(R.id.community_me_event_layout).performClick();
        WebActivity web = (WebActivity) host.follow();
        ShadowWebView page = page(web);
        assertEquals(UrlConfig.apiBaseUrl + "/ad.shtml", page.getLastLoadedUrl());

        WebView view = web.findViewById(R.id.community_webview);
        // A secure page takes its pictures over plain HTTP, never its scripts.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
        // Calling onPageFinished as the WebView would makes the activity inject its start-up call,
        // seen as the next loaded URL.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        assertEquals("javascript:__onFinishInject()", page.getLastLoadedUrl());
        // A tel: link is kept out of the WebView (true) and handed on as an intent whose data is
        // the link.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "tel:4008001234"));
        assertEquals("tel:4008001234", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ((WebActivity.JavaScriptinterface) page.getJavascriptInterface("android")).RFN_CloseWebView();
        assertTrue(web.isFinishing());

        // The second visit checks the other way out, the title bar's left button.
        main.findViewById(R.id.community_me_event_layout).performClick();
        WebActivity again = (WebActivity) host.follow();
        again.findViewById(R.id.title_bar_left_txt).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void serviceWebPageFromMeBannerAnswersThePage() throws Exception {
        MainActivity main = meTab();
        ViewPager banner = main.findViewById(R.id.slideShowView).findViewById(R.id.viewPager);
        // The banner fills after its data loads; both pages must be in the adapter and a page view
        // attached before one can be tapped.
        assertTrue(host.waitFor(() -> banner.getAdapter().getCount() == 2 && banner.getChildCount() > 0));
        AppHost.holdBanner(main.findViewById(R.id.slideShowView));
        banner.getChildAt(0).performClick();
        ServiceWebActivity web = (ServiceWebActivity) host.follow();
        ShadowWebView page = page(web);
        assertEquals(UrlConfig.apiBaseUrl + "/notice/safety.html", page.getLastLoadedUrl());
        WebView view = web.findViewById(R.id.community_webview);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());

        ServiceWebActivity.JsBridge bridge = (ServiceWebActivity.JsBridge) page.getJavascriptInterface("android");
        // Each bridge call answers synchronously, so the last loaded URL right after it is that
        // call's answer.
        bridge.RFN_GetAppVersionWithCallbackFunctionName("onVersion");
        assertEquals("javascript:onVersion(null,'1')", page.getLastLoadedUrl());
        // The token is the first commit's placeholder (""), which the page is told as "not logged in".
        bridge.RFN_GetUserInfoWithCallbackFunctionName("onUser");
        assertEquals("javascript:onUser('用户未登录')", page.getLastLoadedUrl());
        // With a user logged in, the login call answers at once without opening LoginActivity.
        bridge.RFN_LoginWithCallbackFunctionName("onLogin");
        assertEquals("javascript:onLogin(null,{\"accessToken\":''})", page.getLastLoadedUrl());
        // Opening a React Native service starts UserServiceActivity with the requested type as its
        // type extra.
        bridge.RFN_OpenReactNativeServiceWithType("FEED_BACK");
        assertEquals("FEED_BACK", ((UserServiceActivity) host.follow()).getIntent().getStringExtra("type"));
        bridge.RFN_CloseWebView();
        assertTrue(web.isFinishing());
    }

    /** A service page as SlideShowView opens it, with a controller to pause and resume it. */
    private ActivityController<ServiceWebActivity> servicePage() {
        // A service page built directly with its url extra; setup() takes it through create, start
        // and resume so it is on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceWebActivity.class)
                .putExtra("url", UrlConfig.apiBaseUrl + "/notice/star.html");
        return Robolectric.buildActivity(ServiceWebActivity.class, intent).setup();
    }

    /**
     * The intent of the last screen started for a result; openAsked sets it and returnFrom needs
     * it to find the request code, so they are called in that order for each request.
     */
    private Intent asked;

    /** Opens the screen the page asked for, as started for a result (the page pauses under it). */
    private Activity openAsked(ActivityController<ServiceWebActivity> page) throws Exception {
        // Takes the intent from the queue of starts for a result; if the page asked for nothing
        // this is null and reading intent throws.
        asked = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        page.pause();
        // Launches the asked-for class, found by its component name, with that same intent.
        Activity opened = host.launch(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked);
        // Setting the calling activity gives the opened screen a caller, as a real start for a
        // result would.
        shadowOf(opened).setCallingActivity(page.get().getComponentName());
        return opened;
    }

    /** Hands the closed screen's result back to the page and resumes it, as Android does. */
    private void returnFrom(Activity opened, ActivityController<ServiceWebActivity> page) {
        // receiveResult finds the request code that belongs to asked and calls onActivityResult
        // with the opened screen's code and data; a screen finished without setting a result gives
        // RESULT_CANCELED.
        shadowOf(page.get()).receiveResult(asked, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        // Resuming after the result keeps Android's order, onActivityResult before onResume.
        page.resume();
    }

    @Test
    public void scanQrAnswersTheScannedTextOrUserCancel() throws Exception {
        // The camera permission is granted up front; no permission screen is handled in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ServiceWebActivity> page = servicePage();
        ServiceWebActivity.JsBridge bridge = (ServiceWebActivity.JsBridge) page(page.get()).getJavascriptInterface("android");

        bridge.RFN_GetQRCodeWithCallbackFunctionName("onScan");
        Activity scanner = openAsked(page);
        // The scanner's content view holds a form whose first child is the text field and whose
        // second is the button that submits it.
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("pty-bld-01 '1栋'");
        form.getChildAt(1).performClick();
        returnFrom(scanner, page);
        // Single quotes in the scanned text are escaped inside the quoted argument: pty-bld-01
        // '1栋' arrives as 'pty-bld-01 \'1栋\''.
        assertEquals("javascript:onScan(null,'pty-bld-01 \\'1栋\\'')", page(page.get()).getLastLoadedUrl());

        bridge.RFN_GetQRCodeWithCallbackFunctionName("onScanAgain");
        scanner = openAsked(page);
        // Finishing the scanner without a result is a cancel, answered with a single error
        // argument.
        scanner.finish();
        returnFrom(scanner, page);
        assertEquals("javascript:onScanAgain('用户取消')", page(page.get()).getLastLoadedUrl());
    }

    @Test
    public void loginCallbackAnswersUserCancelOrTheTokenAfterLogin() throws Exception {
        ActivityController<ServiceWebActivity> page = servicePage();
        ServiceWebActivity.JsBridge bridge = (ServiceWebActivity.JsBridge) page(page.get()).getJavascriptInterface("android");

        bridge.RFN_LoginWithCallbackFunctionName("onLogin");
        Activity login = openAsked(page);
        // The login screen's back button closes it without a result, which the page hears as a
        // cancel.
        login.findViewById(R.id.login_back).performClick();
        returnFrom(login, page);
        assertEquals("javascript:onLogin('用户取消')", page(page.get()).getLastLoadedUrl());

        bridge.RFN_LoginWithCallbackFunctionName("onLoginAgain");
        login = openAsked(page);
        // Accepts the first-launch privacy dialog, logs in and waits until LoginActivity closes.
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意");
        // submit fills in and sends the form; LoginActivity then finishes by itself, which the
        // wait below sees.
        AppHost.submit((LoginActivity) login, "13900139000", "Ln123456");
        assertTrue(host.waitFor(login::isFinishing));
        returnFrom(login, page);
        // After the login the page gets the success shape, null and then the token object.
        assertEquals("javascript:onLoginAgain(null,{\"accessToken\":''})", page(page.get()).getLastLoadedUrl());
    }
}
