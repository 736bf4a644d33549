/*
 * Hosts an H5 service page in a WebView and exposes JsBridge to it as window.android. A page call
 * passes the name of a JS callback; the bridge stores that name in callbackStore under a fixed key
 * and either answers at once or opens a native screen (scanner 1001, login 2001, photo picker 10).
 * onActivityResult builds the argument text and invokeCallback runs "javascript:" + name + args,
 * then drops the key so each request is answered once. pendingKey records the last request that
 * opened a screen: onPause clears the saved results, and onResume reports a user cancel if that
 * request got no result. Picked photos are loaded with Glide, shrunk, Base64-encoded and sent
 * together once all of them are ready.
 */
package cn.com.dalteza.manager.client;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.util.BitmapUtil;
import cn.com.dalteza.manager.util.JsonUtil;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.d.lib.permissioncompat.Permission;
import com.d.lib.permissioncompat.PermissionCompat;
import com.d.lib.permissioncompat.PermissionSchedulers;
import com.d.lib.permissioncompat.callback.PermissionCallback;
import com.d.lib.taskscheduler.TaskScheduler;
import com.dtr.zxing.activity.CaptureActivity;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceWebActivity extends BaseActivity {

    private WebView webView;
    private TitleCommonLayout titleLayout;
    private TextView leftText;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightIcon;
    private Context appContext;

    private String backButtonText;
    private boolean showTitle = true;
    private String communityId = "";
    /**
     * When source is 1, the token is left empty, so RFN_GetUserInfo reports "not logged in" and
     * the login callback returns an empty accessToken.
     */
    private short source = 0;
    public String serviceId = "";
    /**
     * Maps each fixed key below to the JS function name the page supplied; a second request of the
     * same kind replaces the earlier name.
     */
    private ServiceWebActivity.CallbackStore callbackStore = new ServiceWebActivity.CallbackStore();
    /**
     * Makes the bridge's onFinishInject run only after the first onPageFinished, not after later
     * navigations inside the WebView.
     */
    private boolean pageInjectPending = true;
    private String pendingKey = "";//待返回Web数据的标识key
    private String scanResult = "";//扫码返回的srcode
    private String accessToken = "";
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_bar_left_txt:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    private int counter = 0;
    private ArrayList<String> selectedImageUrls = new ArrayList<String>();
    private ArrayList<String> encodedImages = new ArrayList<String>();
    /**
     * These are map keys for callbackStore and values for pendingKey, not JS function names.
     */
    private String qrCallbackKey = "KEY_JSFUNCNAME_QR";
    private String rfPayCallbackKey = "KEY_JSFUNCNAME_RFPAY";
    private String loginCallbackKey = "KEY_JSFUNCNAME_LOGIN";
    private String cameraCallbackKey = "KEY_JSFUNCNAME_CAMERA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTrackingEnabled(false);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.card_webview_layout);
        appContext = getBaseContext();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        backButtonText = intent.getStringExtra("left_txt");
        showTitle = intent.getBooleanExtra("isShowTitle", true);
        source = intent.getShortExtra("source", (short) 0);
        Bundle bundle = intent.getExtras();
        // serviceId and communityId are read from the same extras bundle that carried the url.
        serviceId = bundle.getString("serviceId");
        communityId = bundle.getString("communityId");
        initViews();
        loadPage(url);
    }

    private void initViews(){
        webView = (WebView) findViewById(R.id.community_webview);
        titleLayout = (TitleCommonLayout) findViewById(R.id.title_layout);
        leftText = titleLayout.getTitle_bar_left_txt();
        titleText = titleLayout.getTitle_bar_title_txt();
        rightText = titleLayout.getTitle_bar_right_txt();
        rightIcon = titleLayout.getTitle_bar_right_icon_1();
        if (!TextUtils.isEmpty(backButtonText)) {
            leftText.setText(backButtonText);
        }
        leftText.setOnClickListener(backClickListener);

        // isShowTitle false hides the whole title bar, including its back text.
        if (!showTitle)
            titleLayout.setVisibility(View.GONE);
        else
            titleLayout.setVisibility(View.VISIBLE);
    }

    private void loadPage(String url){
        // With no url the bridge and the WebView settings are never set up, and the WebView stays
        // blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final ServiceWebActivity.JsBridge bridge = new ServiceWebActivity.JsBridge(this);
        // The bridge is added before the load starts, so scripts on the first page can already
        // call window.android.
        webView.addJavascriptInterface(bridge, "android");
        webView.loadUrl(url);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                // tel: links go to the system through ACTION_VIEW; returning false for every other
                // url lets the WebView load it itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    ServiceWebActivity.this.startActivity(intent);
                    ret = true;
                }
                return ret;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面注入，供js调用
                if (pageInjectPending) {
                    pageInjectPending = false;
                    bridge.onFinishInject();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load instead of proceeding.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        WebSettings ws = webView.getSettings();
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearHistory();
        webView.clearFormData();

        ws.setJavaScriptEnabled(true);

        ws.setBlockNetworkImage(false);
        ws.setDomStorageEnabled(true);

        ws.setAppCacheMaxSize(8 * 1024 * 1024);//设置缓冲大小为8M
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCacheDir);
        ws.setAllowFileAccess(true);
        ws.setAppCacheEnabled(true);
        // On API 21 and above the compatibility mixed-content mode lets an HTTPS page load some
        // HTTP resources, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//android 5.0 webview设置图片加载
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; only when there is none does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarDark(true);
        // Android delivers onActivityResult before onResume, so by now any real scan, login or
        // photo result has already filled scanResult, accessToken or selectedImageUrls; if they
        // are still empty, the request was cancelled.
        sendCancelResult();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here, when the activity leaves the screen, makes the check in the next onResume
        // see only results that arrived while it was away.
        clearPendingState();
    }

    /**
     * 清除临时的保存状态
     */
    private void clearPendingState() {
        scanResult = "";
        accessToken = "";
        if(selectedImageUrls!=null) {
            selectedImageUrls.clear();
        }
    }

    /**
     * Example: the page asks for a QR code, pendingKey becomes the QR key and the scanner opens;
     * if the user backs out, scanResult stays empty and the callback gets ('<user_cancel text>').
     * If a scan did arrive, invokeCallback has already removed the key, so a call here finds no
     * callback and does nothing.
     */
    private void sendCancelResult(){
        String data="";
        if(TextUtils.isEmpty(scanResult)&&qrCallbackKey.equals(pendingKey)){
            data = "('" + getString(R.string.user_cancel) + "')";
        } else if (((selectedImageUrls==null||selectedImageUrls.size()==0)&&cameraCallbackKey.equals(pendingKey))){
            data = "('" + getString(R.string.user_cancel) + "')";
        } else if (TextUtils.isEmpty(accessToken)&&loginCallbackKey.equals(pendingKey)){
            data = "('" + getString(R.string.user_cancel) + "')";
        }
        if(!TextUtils.isEmpty(pendingKey)&&!TextUtils.isEmpty(data)){
            invokeCallback(data, pendingKey);
        }
    }
    /**
     * 打开扫描器
     */
    public void openScanner(){
        final Activity activity = this;
        // Bridge methods are called from a WebView thread, so the permission request and the
        // activity start are moved to the main thread. A denied CAMERA permission only shows a
        // toast and sends nothing back to the page.
        TaskScheduler.executeMain(new Runnable() {

            @Override
            public void run() {
                PermissionCompat.with(activity)
                        .requestEachCombined(Manifest.permission.CAMERA)
                        .subscribeOn(PermissionSchedulers.mainThread())
                        .observeOn(PermissionSchedulers.mainThread())
                        .requestPermissions(new PermissionCallback<Permission>() {
                            @Override
                            public void onNext(Permission t) {
                                if(!t.granted){
                                    Toast.makeText(activity, "请在设置中开启相机权限", Toast.LENGTH_SHORT).show();
                                }else {
                                    Intent intent = new Intent();
                                    intent.setClass(getSelf(), CaptureActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, 1001);
                                }
                            }
                        });
            }
        });
    }

    public void closeActivity() {
        this.finish();
    }

    public void pickPhotos(int count){
        launchPhotoPicker(count);
    }

    /**
     * 向WebView返回应用版本号
     * @param callBack
     */
    private void sendAppVersion(String callBack) {
        int version = DeviceUtil.getVersionCode();
        // DeviceUtil returns -1 on failure, which is reported as "0"; version code 42 gives the
        // arguments (null,'42').
        String versionString = "0";//获取失败时默认为0
        if (version != -1) {
            versionString = String.valueOf(version);
        }

        // Arguments follow the convention used throughout: the first is an error (null on success)
        // and the second is the payload; failures pass a single error string.
        String data = "(null," + "'" + versionString + "'" + ")";
        evaluateJsOnUiThread(callBack, data);
    }

    // 打开图片选择器，最多选择count张
    private void launchPhotoPicker(int count) {
        PhotoPickerIntent intent = new PhotoPickerIntent(getSelf());
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true);
        intent.setMaxTotal(count);
        startActivityForResult(intent, 10);
    }

    class CallbackStore {
        private HashMap<String, String> callbacks = new HashMap<String, String>();

        public CallbackStore() {
        }

        public HashMap<String, String> getCallbacks() {
            return this.callbacks;
        }
    }

    public class JsBridge {

        Context hostActivity;

        public JsBridge(Context activity) {
            this.hostActivity = activity;
        }


        @JavascriptInterface
        public void RFN_GetUserInfoWithCallbackFunctionName(String callBackFn) {
            Log.i("webA", "204 javascript:" + callBackFn);
            String token = "";
            if (source != 1) {
                token = UserSession.getInstance().getPlaceholderToken();
            }
            // No token gives ('<user_unlogin text>'); token abc gives
            // (null,{"accessToken":'abc'}).
            String data = TextUtils.isEmpty(token) ? "('" + getString(R.string.user_unlogin) + "')" : "(null,{\"accessToken\":'" + token + "'})";
            evaluateJsOnUiThread(callBackFn, data);
        }


        /**
         * 请求登录(H5-->AppH5)
         */
        @JavascriptInterface
        public void RFN_LoginWithCallbackFunctionName(final String callBackFn) {
            Log.i("webA", "218 javascript:" + callBackFn);
            //只要没添到 返回数据集合中来 就 返回失败
            callbackStore.getCallbacks().put(loginCallbackKey, callBackFn);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A logged-in user gets the token right away; otherwise LoginActivity opens
                    // with code 2001 and pendingKey is set so that backing out is reported as a
                    // cancel.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        pendingKey = loginCallbackKey;
                        Intent intent = new Intent(getSelf(), LoginActivity.class);
                        startActivityForResult(intent, 2001);
                    } else {
                        String token = "";
                        if (source != 1) {
                            token = UserSession.getInstance().getPlaceholderToken();
                        }
                        String data = "(null,{\"accessToken\":'" + token + "'})";
                        // This runs inside runOnUiThread, so the direct loadUrl variant can be
                        // used.
                        evaluateJs(callBackFn, data);
                    }
                }
            });
        }

        /**
         * 获取二维码(AppH5-->H5)--打开扫描器
         * @param callBackFn
         */
        @JavascriptInterface
        public void RFN_GetQRCodeWithCallbackFunctionName(final String callBackFn) {
            //只要没添到 返回数据集合中来 就 返回失败
            callbackStore.getCallbacks().put(qrCallbackKey, callBackFn);
            // pendingKey is set here on the bridge thread before the scanner opens on the main
            // thread.
            pendingKey = qrCallbackKey;
            openScanner();
        }


        // 关闭webview界面
        @JavascriptInterface
        public void RFN_CloseWebView(){
            closeActivity();
        }

        @JavascriptInterface
        public void closeWebView(){
            closeActivity();
        }

        @JavascriptInterface
        public void onFinishInject() {
            // Calls the page's global __onFinishInject with no arguments; native code calls it
            // after the first page load, and the page can call it too.
            evaluateJsOnUiThread("__onFinishInject", "()");
        }

        // 打开原生服务界面
        @JavascriptInterface
        public void RFN_OpenReactNativeServiceWithType(String type) {
            Log.i("webA", "234 serviceType:" + type);
            // When the user is not logged in, nothing opens and the page gets no reply.
            if (UserSession.getInstance().isLoggedIn()) {
                UserServiceActivity.startWithType(getSelf(), type);
            }
        }

        // 获取照片
        @JavascriptInterface
        public void RFN_GetUserPhotoMaxCallbackFunctionName(int imageCount,String callBackFn) {
            // imageCount becomes the picker's maximum selection.
            callbackStore.getCallbacks().put(cameraCallbackKey, callBackFn);
            pendingKey = cameraCallbackKey;
            pickPhotos(imageCount);
        }

        //获取App版本号
        @JavascriptInterface
        public void RFN_GetAppVersionWithCallbackFunctionName(String callBackFn){
            sendAppVersion(callBackFn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(pageName, "onActivityResult_resultCode:" + resultCode + " requestCode:" + requestCode);
        // Login counts only with result code 2000; any other code leaves accessToken empty, so
        // onResume reports a cancel.
        if(requestCode == 2001 && resultCode == 2000){//登录返回
            accessToken = UserSession.getInstance().getPlaceholderToken();
            invokeCallback("(null,{\"accessToken\":'" + accessToken + "'})",loginCallbackKey);
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {//二维码返回
            // The scanned text is escaped because it is placed inside a single-quoted JS string.
            scanResult = data.getExtras().getString("result");
            invokeCallback("(null,'" + escapeJs(scanResult) + "')",qrCallbackKey);
        }else if(requestCode == 10){
            getSelf();
            // Only RESULT_OK replaces the selection; a cancelled picker leaves the list empty, so
            // onResume reports a cancel.
            if (resultCode == Activity.RESULT_OK) {
                selectedImageUrls.clear();
                switch (requestCode) {
                    case 10:
                        ArrayList<String> list = data.getStringArrayListExtra("select_result");
                        Log.d(pageName, "list:" + list.size());
                        this.compressAndCollect(list);//图片压缩
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 转义字符串，使其可安全放入JS单引号字符串中
    private static String escapeJs(String value) {
        // Backslashes are replaced first so the backslashes added for quotes and newlines are not
        // doubled; it's becomes it\'s.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 压缩并收集图片
     */
    public void compressAndCollect(ArrayList<String> imageUrls) {
        if (selectedImageUrls != null && selectedImageUrls.size() > 0) {
            selectedImageUrls.clear();
        }
        // selectedImageUrls is filled synchronously, before any Glide load finishes, so the cancel
        // check in onResume already sees a non-empty list.
        selectedImageUrls.addAll(imageUrls);
        encodedImages.clear();
        // Every load is async, and each result is appended as it arrives, so encodedImages follows
        // load-completion order rather than selection order.
        for (String url : selectedImageUrls) {
            Log.i(pageName, "957 url:" + url);
            Glide.with(appContext).load(url).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    onBitmapReady( (Bitmap)resource, glideAnimation);
                }
                public void onBitmapReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    double size = 1;
                    int MB = 1024 * 1024;//1MB字节数
                    // Integer division in whole megabytes: a 12 MB bitmap gives 12, sqrt 3.46,
                    // floor 3, so each side is divided by 3 and the pixel count drops to about a
                    // ninth. Anything under 1 MB gives 0, so size stays 1 and the ratio is 1.
                    int byteSize = bitmap.getByteCount() / MB;//1MB
                    if (byteSize > 0) size = Math.sqrt(byteSize);
                    int compressionRatio = (int) Math.floor(size);
                    Log.i(pageName, "968 getByteCount:" + bitmap.getByteCount() + " proportion:" + byteSize + " sqrt:" + size + " compression:" + compressionRatio);
                    if (compressionRatio > 0) {
                        Bitmap resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()/compressionRatio, bitmap.getHeight()/compressionRatio, 100);
                        collectBitmap(resizedBitmap);
                    } else {
                        collectBitmap(bitmap);
                    }
                    if (encodedImages == null || selectedImageUrls == null) {
                        return;
                    }
                    // The last image to finish makes the counts equal and sends the whole batch
                    // once.
                    if (encodedImages.size() == selectedImageUrls.size()) {//全部图片都压缩完了
                        sendImagesToJs();//图片传给JS
                    }
                }
            });
        }
    }
    private void sendImagesToJs(){
        Log.i(pageName, "986 imageList:" + encodedImages.size());
        // The list becomes a JSON array string wrapped in single quotes as the second argument.
        String data = "(null,'" + JsonUtil.toJsonArray(encodedImages) + "')";
        String callBackFn = callbackStore.getCallbacks().get(cameraCallbackKey);
        if (callBackFn != null) {
            evaluateJsOnUiThread(callBackFn, data);//拍照 照片返回至JS
            // The key is removed after sending so a later batch cannot reuse this callback.
            callbackStore.getCallbacks().remove(cameraCallbackKey);
        }
    }

    private void collectBitmap(Bitmap bitmap){
        Log.i(pageName, "1000 bitmap:" +bitmap);
        if(bitmap!=null){
            String encodedImage = BitmapUtil.bitmapToBase64Small(bitmap);
            encodedImages.add(encodedImage);
            Log.i(pageName, "1004 imageList:" + encodedImages.size()+"/n string:"+encodedImage);
        }
    }


    /**
     * android 调用web页面方法
     * @param data
     * @param callbackKey
     */
    private void invokeCallback(String data,String callbackKey) {
        // Does nothing when the key is missing, such as a request already answered; removing the
        // key after the call makes each request get at most one reply.
        String callBack = callbackStore.getCallbacks().get(callbackKey);
        if (callBack != null) {
            evaluateJs(callBack, data);
            callbackStore.getCallbacks().remove(callbackKey);
        }
    }

    private void evaluateJs(String callBack,String data){
        if (webView != null) {
            // Callback cb with data (null,'42') becomes javascript:cb(null,'42'); this version
            // calls loadUrl directly, so it is used only from the UI thread.
            String js = "javascript:" + callBack + data;
            Log.i("onReStartWeb", "data:" + js);
            webView.loadUrl(js);
        }
    }
    private void evaluateJsOnUiThread(final String callBack,final String data){
        // Used from bridge methods and Glide callbacks, which may not be on the UI thread where
        // WebView calls must run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    String js = "javascript:" + callBack + data;
                    Log.i("onReStartWebOnUiTread", "data:" + js);
                    webView.loadUrl(js);
                }
            }
        });
    }

    public static void startWithUrl(Context context,String url) {
        Intent intent = new Intent(context, ServiceWebActivity.class);
        // Always starts in a new task and passes only the url extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so the bus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听登录失败事件
     */
    public void onEvent(EventBusObject eventBusObject) {
        // Both the normal and the forced login-failure events go to the same check.
        if ("EVENT_STATE_USER_LOGIN_FAILURE".equals(eventBusObject.getKey())) {
            checkLoginExpiry();
        } else if ("EVENT_STATE_USER_LOGIN_FAILURE_FORCE".equals(eventBusObject.getKey())) {
            checkLoginExpiry();
        }
    }

}
