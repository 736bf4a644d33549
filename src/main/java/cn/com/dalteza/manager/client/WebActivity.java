/*
 * Shows the web page from the "url" extra in a WebView that has JavaScript enabled and a bridge
 * named "android", through which the page can close the screen. After the first page finishes
 * loading, the page's __onFinishInject function is called once; later navigations do not repeat
 * it. tel: links go to CommonUtil.dial, SSL errors cancel the load, and the back key walks the web
 * history before closing. Login-failure events from EventBus are passed to the inherited
 * checkLoginExpiry.
 */
package cn.com.dalteza.manager.client;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.util.CommonUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import de.greenrobot.event.EventBus;

public class WebActivity extends BaseActivity{

    /**
     * 标题
     */
    private TitleCommonLayout titleLayout;

    private TextView titleLeftText;

    private TextView titleText;

    private TextView titleRightText;

    private String title;

    private WebView webView;

    private boolean titleVisible = true;

    private String jsPrefix = "";

    private short counter = 0;

    public String extraText = "";

    public String extraUrl = "";
    private boolean firstPageLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTrackingEnabled(false);
        super.onCreate(savedInstanceState);

        // Registered so that onEvent receives the login-failure keys; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        setContentView(R.layout.card_webview_layout);

        String url = getIntent().getStringExtra("url");
        // Must run before initWebView, which uses the webView found here.
        initViews();

        initWebView(url);

    }

    /**
     * 初始化布局
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.community_webview);
        titleLayout = (TitleCommonLayout) findViewById(R.id.title_layout);
        titleLeftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        titleRightText = titleLayout.getTitle_bar_right_txt();
        // The left title text shows title only when it is non-empty, and it serves as the back
        // button through backClickListener.
        if (!TextUtils.isEmpty(title)) {
            titleLeftText.setText(title);
        }
        titleLeftText.setOnClickListener(backClickListener);
        if (titleVisible == false) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化 web view
     */
    private void initWebView(String url) {
        // With an empty or missing url nothing is configured or loaded, which leaves a blank
        // WebView.
        if (!TextUtils.isEmpty(url)) {

            WebSettings settings;

            final JavaScriptinterface jsInterface = new JavaScriptinterface(this);
            // Methods marked @JavascriptInterface on this object become callable from page script
            // as window.android.<name>.
            webView.addJavascriptInterface(jsInterface, "android");

            webView.loadUrl(url);
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // tel: links are passed to CommonUtil.dial and kept out of the WebView; every
                    // other URL loads in place.
                    if (url.startsWith("tel:")) {
                        CommonUtil.dial(view.getContext(), url);
                        return true;
                    }
                    return false;
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return super.shouldInterceptRequest(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only the first finished page triggers the notice; the flag is an activity
                    // field, so it stays false for the life of this screen.
                    if(firstPageLoad) {
                        firstPageLoad = false;
                        jsInterface.onFinishInject();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    //证书错误时取消加载
                    handler.cancel();
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(final WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            webView.getSettings().setAppCachePath(appCachePath);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);

            settings = webView.getSettings();
            // LOAD_NO_CACHE means page resources are fetched from the network rather than from the
            // HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            settings.setBlockNetworkImage(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, mixed content follows the compatibility mode, so an HTTPS page
                // may still load some HTTP resources such as images.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history while it can go back; only at the first page does the key
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarDark(true);
    }


    public class JavaScriptinterface {

        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        /**
         * RFN_CloseWebView and closeWebView both finish the screen, so a page may use either name.
         */
        @JavascriptInterface
        public void RFN_CloseWebView() {
            closePage();
        }

        @JavascriptInterface
        public void closeWebView() {
            closePage();
        }

        /**
         * 通知页面初始化完成
         */
        @JavascriptInterface
        public void onFinishInject() {
            // Also called directly from onPageFinished; it calls the page function
            // __onFinishInject with no arguments.
            callJs("__onFinishInject", "()");
        }
    }

    public void closePage() {
        finish();
    }


    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the left title text closes the screen; any other view using this listener does
            // nothing.
            switch (v.getId()) {
                case R.id.title_bar_left_txt:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private void callJs(final String functionName, final String data) {
        // Posted to the UI thread because the WebView must be driven there, while bridge calls
        // arrive on another thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    // Joins the name and the argument text: "__onFinishInject" plus "()" gives
                    // javascript:__onFinishInject(). The data argument must therefore already be a
                    // parenthesised argument list.
                    final String jsStr = "javascript:" + functionName + data;
                    Log.i("onReStartWebOnUiTread", "data:" + jsStr);
                    webView.loadUrl(jsStr);
                }
            }
        });

    }


    public static void startWeb(Context context, String url){
        Intent intent = new Intent(context, WebActivity.class);
        // NEW_TASK lets callers outside an activity start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url );
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventBusObject eventBusObject) {
        // Both login-failure keys go to the inherited checkLoginExpiry.
        if ("EVENT_STATE_USER_LOGIN_FAILURE".equals(eventBusObject.getKey())) {
            checkLoginExpiry();
        } else if("EVENT_STATE_USER_LOGIN_FAILURE_FORCE".equals(eventBusObject.getKey())){
            checkLoginExpiry();
        }
    }
}
