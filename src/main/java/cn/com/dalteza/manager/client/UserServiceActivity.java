/*
 * Hosts the React Native component "CommunityManager" and serves as the native side of its
 * requests. Launch props come from the intent extras, the stored login JSON and App's sign state,
 * and a reused screen reloads the component with the new intent's extras. Results from the QR
 * scanner, photo picker, video recorder and file chooser, and EventBus sign-in and sign-out
 * events, are answered through one JS Callback set by setCallback. That callback is wrapped so
 * only the first answer reaches JS. Login-failure events store a service time, close the main
 * screens and open the login screen, and a screen recreated from saved state finishes itself at
 * once.
 */
package cn.com.dalteza.manager.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.c.b.cache.RequestCallback;
import cn.com.dalteza.manager.image.compress.BitmapRequestOptions;
import cn.com.dalteza.manager.image.compress.ImageRequestManager;
import cn.com.dalteza.manager.thread.ThreadDispatcher;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.util.BitmapUtil;
import cn.com.dalteza.manager.util.LogUtil;
import cn.com.dalteza.manager.util.common.QrCodeHandler;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Callback;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserServiceActivity extends ReactActivity {
    /**
     * type
     */
    private String type = "";
    /** 签到状态 **/
    private String signIn = "0";

    /**
     * params
     */
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * 响应消息通道: JS's callback, answered at most once (see answerOnce).
     */
    private Callback callback = answerOnce(null);

    /**
     * Registers for EventBus and records itself as App's current activity. When restored from a
     * state that onSaveInstanceState marked, it finishes instead of carrying on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("UserSer", "61 onCreate");
        // Must come before super.onCreate, because window features cannot be requested once
        // ReactActivity has added its content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy; EventBus finds onEvent by its name and
        // parameter type.
        EventBus.getDefault().register(this);
        // Kept in BaseActivity's stack too, so finishAllActivities closes this screen as well.
        BaseActivity.activityStack.add(this);
        App.getInstance().setCurrentActivity(this);
        Log.i("UserSer", "67 onCreate");
        /**
         * 判断activity是否被系统杀死后重启
         */
        if (savedInstanceState != null) {
            // The flag is written by onSaveInstanceState, so any recreation from saved state (a
            // process restart or a configuration change) closes the screen rather than resuming
            // the React view.
            if (savedInstanceState.getBoolean("savedInstanceState", false)) {
                finish();
            }
        }


    }

    @Override
    protected String getMainComponentName() {
        return "CommunityManager";
    }

    /**
     * The delegate's launch options are the props the React root receives. They are rebuilt by
     * buildLaunchBundle each time the app is loaded, including the reload in onNewIntent.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {

            @Override
            protected Bundle getLaunchOptions() {

                return buildLaunchBundle();
            }
        };
    }

    /**
     * 设置启动参数
     */
    private Bundle buildLaunchBundle() {
        // Collects four props: type from the intent, data as the stored login JSON, signIn from
        // App, and param from the nested "bundle" extra. It also overwrites the type, signIn and
        // params fields with the values sent.
        Log.i("UserSer", "88 getBundle");
        Bundle bundle = new Bundle();
        //登录信息
        String data = SharedPrefs.getInstance().getString("KEY_LOGIN_INFO");
        // With no stored login, a default LoginEntityWrapper is serialized with fastjson, so JS
        // still receives a JSON string.
        if(TextUtils.isEmpty(data)){
            LoginEntityWrapper entity = new LoginEntityWrapper();
            data = com.alibaba.fastjson.JSON.toJSONString(entity);
        }

        // Read from the current intent, so after onNewIntent's setIntent these are the new extras;
        // a missing "type" extra gives null.
        type = getIntent().getStringExtra("type");
        signIn = App.getInstance().getSignState();
        Bundle bundleExtra = getIntent().getBundleExtra("bundle");
        if (bundleExtra != null) {
            // If a "bundle" extra exists but holds no "param", params becomes null and null is
            // sent as the param prop. Without the extra, params is an empty map.
            params = (HashMap<String, Object>) bundleExtra.getSerializable("param");
        } else {
            params = new HashMap<>();
        }

        bundle.putString("type", type);
        bundle.putString("data", data);
        bundle.putString("signIn", signIn);
        bundle.putSerializable("param", params);
        Log.i("UserSer", "110 getBundle");

        Log.i("UserSer","112 signIn:" + signIn + " type:" + type);
        Log.i("UserSer","113 data length:" + (data == null ? 0 : data.length()));
        Log.i("UserSer","114 param:" + params);


        return bundle;
    }
    /**
     * A running screen reused by CLEAR_TOP|SINGLE_TOP shows the module of the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must precede loadApp, so that buildLaunchBundle reads the new extras instead
        // of the launching intent.
        setIntent(intent);
        loadApp(getMainComponentName());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("UserSer", "142 onResume");
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.i("UserSer", "148 onPause");
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i("UserSer", "154 onStop");
    }

    @Override
    protected void onDestroy() {
        // Undoes the add to BaseActivity's stack made in onCreate, before the activity is torn
        // down.
        BaseActivity.activityStack.remove(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.i("UserSer", "168 onDestroy");
    }

    /**
     * 签到状态改变、登录失效
     */
    public void onEvent(EventBusObject eventBusObject) {
        // A sign-in answers JS with "1" and a sign-out with "0". Both pass through the once-only
        // wrapper, so they reach JS only if nothing was answered since the last setCallback.
        if ("EVENT_STATE_SIGN_IN_STATE".equals(eventBusObject.getKey())) {
            if(callback != null){
                callback.invoke(null, "1");
            }
        } else if ("EVENT_STATE_SIGN_OUT_STATE".equals(eventBusObject.getKey())) {
            if(callback != null){
                callback.invoke(null, "0");
            }
        }

        // Checked independently of the sign keys above; the plain and the forced login-failure
        // keys lead to the same redirect.
        if ("EVENT_STATE_USER_LOGIN_FAILURE".equals(eventBusObject.getKey())) {
            redirectOnLoginFailure();
        } else if("EVENT_STATE_USER_LOGIN_FAILURE_FORCE".equals(eventBusObject.getKey())){
            redirectOnLoginFailure();
        }
    }

    public void redirectOnLoginFailure(){
        // The sign code string is parsed by Date's string constructor into milliseconds and used
        // as the service time; when it is empty, the device clock is used.
        String timeS = App.getInstance().getSignCode();
        if(!TextUtils.isEmpty(timeS)){
            long time = new Date(timeS).getTime();
            redirectToLogin(time);
        }else{
            redirectToLogin(System.currentTimeMillis());
        }
    }



    public void redirectToLogin(long serviceTime){
        // Order: the service time is stored, the main screens are finished, the login screen is
        // started from this still-live activity, and only then does this screen finish.
        UserSession.getInstance().saveServiceTime(serviceTime);
        BaseActivity.finishMainActivities();
        LoginActivity.start(this);
        finish();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running instance at the top and delivers the new type
     * through onNewIntent instead of stacking a second screen.
     */
    public static void startWithType(Context context, String type) {
        Intent intent = new Intent(context, UserServiceActivity.class);
        intent.putExtra("type", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startWithParams(Context context, String type, HashMap<String, Object> params) {
        Intent intent = new Intent(context, UserServiceActivity.class);
        intent.putExtra("type", type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", params);
        intent.putExtra("bundle", bundle);
        // NEW_TASK lets a non-activity context start it; params travel in a nested "bundle" extra
        // under "param", the form buildLaunchBundle reads.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startWithParamsNewTask(Context context, String type, HashMap<String, Object> params) {
        Intent intent = new Intent(context, UserServiceActivity.class);
        intent.putExtra("type", type);
        // Carries the same extras as startWithParams but sets CLEAR_TOP and SINGLE_TOP instead of
        // NEW_TASK, so a running instance receives them through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|  Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", params);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }


    /**
     * 注册回调通道。只用注册一个方法就够了。
     */
    public void setCallback(Callback callback) {
        // Each registration replaces the previous wrapper with a fresh, unanswered one. Passing
        // null yields a wrapper that drops every answer, so the field never holds null.
        this.callback = answerOnce(callback);

    }

    /**
     * Hands the answer to JS's callback the first time only; a missing callback and later answers
     * (a second sign event, the catch of a result already answered) go nowhere.
     */
    private static Callback answerOnce(final Callback jsCallback) {
        return new Callback() {
            // A null jsCallback starts as used, so invoke never calls through it.
            private boolean used = jsCallback == null;

            @Override
            public synchronized void invoke(Object... args) {
                if (!used) {
                    used = true;
                    jsCallback.invoke(args);
                }
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("pmpm","233 requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Request 1101 hands the "result" string to QrCodeHandler without checking resultCode and
        // without answering JS.
        if (requestCode == 1101) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String content = bundle.getString("result");
                new QrCodeHandler(this).handleQrCode(content);
            }
        } else if(requestCode == 1102){
            // Request 1102 answers JS with the scanned text on RESULT_OK; any other result code
            // answers with the user_service_qr_finish message as the error argument.
            if(resultCode == RESULT_OK){
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    String content = bundle.getString("result");
                    if(callback != null){
                        callback.invoke(null, content);
                    }
                }
            }else{
                if(callback != null){
                    callback.invoke(this.getString(R.string.user_service_qr_finish), "");
                }
            }
        }else if (resultCode == RESULT_OK) {
            Log.i("pmpm","261 requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
            switch (requestCode) {
                /**
                 * 获取相册／拍照 res，只是单纯的获取图片选择集合Path
                 */
                case 10:
                    Log.i("pmpm","263 requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
                    // Request 10 comes from openPhotoPicker. The chosen paths are stored through
                    // setSelectedPhotos, and JS is not answered here.
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    Log.d("UserSer", "list: " + list.size());
                    setSelectedPhotos(list);
                    ToastUtil.showToast(R.string.community_save_image_tip);
                    break;

                case 20:
                    // Request 20 returns the preview's remaining paths, which replace the stored
                    // list in the same way.
                    ArrayList<String> previewList = data.getStringArrayListExtra("preview_result");
                    Log.d("UserSer", "ListExtra: " + previewList.size());
                    setSelectedPhotos(previewList);
                    break;

                case 30:
                    String vedio_path = data.getStringExtra("extra_video_result");
                    String vedio_logo_path = data.getStringExtra("vedio_thumbnail_logo_result");

                    // The thumbnail JSON is built even when the paths are missing. Success needs
                    // both the video path and the thumbnail path non-empty, and JS then gets three
                    // arguments: no error, the video path and the thumbnail JSON.
                    String thumbnailJson = buildThumbnailJson(vedio_logo_path);

                    if(!TextUtils.isEmpty(vedio_path) && !TextUtils.isEmpty(vedio_logo_path) ){
                        callback.invoke(null, vedio_path, thumbnailJson);
                    }else{
                        callback.invoke(getString(R.string.video_compile_fail),"");
                    }
                    LogUtil.logDebug("UserSer", "206 vedio_path: " + vedio_path + " vedio_logo_path:" + thumbnailJson);

                    break;

                case 40:
                    try {
                        String mime = data.getType();
                        // Request 40 resolves the returned URI to a file path; the size stays 0
                        // when that file does not exist.
                        String path = UriPathResolver.getPath(this, data.getData());
                        File file = new File(path);

                        long size = getFileSize(file);

                        // Without a MIME type from the intent, the path decides: any path
                        // containing ".mp4" counts as video/mp4 and everything else as image/jpeg.
                        // For example, "/sdcard/a.mp4.tmp" becomes video/mp4.
                        if(TextUtils.isEmpty(mime) && !TextUtils.isEmpty(path) ){
                            if(path.contains(".mp4")){
                                mime = "video/mp4";
                            }else{
                                mime = "image/jpeg";
                            }
                        }

                        // Images are compressed to JPEG with maxSize(500) and answered
                        // asynchronously in onSuccess or onError, after onActivityResult has
                        // returned.
                        if(!TextUtils.isEmpty(mime) && mime.contains("image")){

                            final String finalMime = mime;
                            ImageRequestManager.with(this)
                                               .asBitmap()
                                               .load(path)
                                               .apply(new BitmapRequestOptions().format(Bitmap.CompressFormat.JPEG).maxSize(500))
                                               .subscribeOn(ThreadDispatcher.getModeCurrent())
                                               .observeOn(ThreadDispatcher.getModeCurrent())
                                               .into(new RequestCallback<ByteArrayOutputStream>() {
                                                   @Override
                                                   public void onStart() {

                                                   }

                                                   @Override
                                                   public void onSuccess(ByteArrayOutputStream outputStream) {

                                                       String allStr = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT & Base64.NO_WRAP );
                                                       // Whitespace and asterisks are stripped so the
                                                       // Base64 text sits inside a single JSON string
                                                       // value.
                                                       String base64 = allStr.replaceAll("[\\s*\t\n\r]", "");

                                                       // Built by concatenation as a one-element array.
                                                       // Width and height are sent as 0, and size is the
                                                       // original file's size, not the compressed one.
                                                       String jsonForImage = "[{\"data\":\""+base64+"\",\"height\":0,\"mime\":\""+ finalMime + "\",\"path\":\""+path+"\",\"size\":"+ size +",\"width\":0}]";

                                                       callback.invoke(null,jsonForImage);
                                                       LogUtil.logDebug("UserSer", "206 json: " + jsonForImage);

                                                   }

                                                   @Override
                                                   public void onError(Throwable e) {
                                                       e.printStackTrace();
                                                       callback.invoke(getString(R.string.video_compile_fail),"");
                                                   }
                                               });
                        }else{
                            // Other files are answered only with a non-zero size, a MIME type and
                            // a path, and their data is empty. For example, a 2048-byte file of
                            // type application/pdf yields mime application/pdf and size 2048.
                            if(size!=0 && !TextUtils.isEmpty(mime) && !TextUtils.isEmpty(path)){
                                String jsonForFile = "[{\"data\":\""+ "" +"\",\"height\":0,\"mime\":\""+ mime + "\",\"path\":\""+path+"\",\"size\":"+ size +",\"width\":0}]";
                                callback.invoke(null, jsonForFile);
                                LogUtil.logDebug("UserSer", "206 json: " + jsonForFile);
                            }else{
                                callback.invoke(getString(R.string.video_compile_fail),"");
                            }

                        }

                        LogUtil.logDebug("UserSer", "206 mime: " + mime + " path:" + path + " size:" + size);
                    } catch (Exception e) {
                        // Any exception, such as an unresolvable path, answers with the failure
                        // message.
                        e.printStackTrace();
                        callback.invoke(getString(R.string.video_compile_fail),"");
                    }

                    break;
            }
        } else if (requestCode == 30 && callback != null) {
            // A recording that failed (404) or was left without recording: JS hears it too.
            callback.invoke(getString(R.string.video_compile_fail), "");
        }
    }

    /**
     * Returns {"data":…,"path":…} with the thumbnail passed through decodeScaled(…, 400, 400) and
     * Base64-encoded. Any exception, including one from a null path, returns the default with both
     * fields empty.
     */
    public String buildThumbnailJson(String vedio_logo_path){
        String thumbnailJson = "{\"data\":\"\",\"path\":\"\"}";

        try {
            thumbnailJson = "{\"data\":\""+BitmapUtil.bitmapToBase64(BitmapUtil.decodeScaled(new File(vedio_logo_path), 400, 400)).replaceAll("[\\s*\t\n\r]", "") +"\",\"path\":\""+vedio_logo_path+"\"}";
        }catch (Exception e){
            // 失败时返回空的缩略图数据
        }
        return thumbnailJson;
    }

    /**
     * Returns 0 for a missing file; otherwise it returns the stream's available() count, with the
     * stream closed in finally. An IOException on opening or reading reaches the caller.
     */
    public static long getFileSize(File file)
            throws IOException
    {
        long size = 0L;
        if (file.exists())
        {
            FileInputStream fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        }
        return size;
    }

    /**
     * Paths from the picker or preview, kept by setSelectedPhotos with a trailing "add" entry.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    public void openPhotoPicker(Activity activity){

        // With pickerTyp set to "add", the multi-select picker opens with the camera shown and at
        // most 20 images. It is started on the given activity, so request 10 reaches that
        // activity's onActivityResult.
        String pickerTyp = "add";
        if ("add".equals(pickerTyp)) {
            PhotoPickerIntent intent = new PhotoPickerIntent(activity);
            intent.setSelectModel(com.lidong.photopicker.SelectModel.MULTI);

            intent.setShowCarema(true);
            intent.setMaxTotal(20);
            activity.startActivityForResult(intent, 10);
        }else {
            if (selectedPhotos.contains("add")){
                selectedPhotos.remove("add");
            }
            PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
            intent.setCurrentItem(0);
            intent.setPhotoPaths(selectedPhotos);
            intent.setShowDelete(false);
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Replaces the stored list with photos plus one "add" marker at the end, and changes the
     * caller's list too. For example, ["a","add","b"] becomes ["a","b","add"]; only the first
     * "add" in photos is removed.
     */
    public void setSelectedPhotos(ArrayList<String> photos){
        if (selectedPhotos!=null && selectedPhotos.size()>0){
            selectedPhotos.clear();
        }
        if (photos.contains("add")){
            photos.remove("add");
        }
        photos.add("add");
        selectedPhotos.addAll(photos);
    }

    @Override
    public int checkSelfPermission(String permission) {
        // The system's answer for this app, as ContextCompat asks it on every Android version.
        return checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Always false, so a rationale check made through this activity never signals that an
        // explanation should be shown.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the saved state so that onCreate recognizes a recreated screen and finishes it.
        outState.putBoolean("savedInstanceState", true);
        super.onSaveInstanceState(outState);
    }
}
