/*
 * Launch screen that waits one second and then routes the user. On an app upgrade it records the
 * new version code and the service time. It then checks for stored login JSON: with none it opens
 * login, otherwise it prepares the database, restores the login entity into App and opens the main
 * screen. An ad screen may be started on top, and the splash finishes itself.
 */
package cn.com.dalteza.manager;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.client.AdvertisingActivity;
import cn.com.dalteza.manager.client.BaseActivity;
import cn.com.dalteza.manager.client.LoginActivity;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.init.PermissionRequester;
import cn.com.dalteza.manager.dao.CmDao;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.util.DeviceUtil;
import cn.com.dalteza.manager.util.JsonUtil;

public class SplashActivity extends BaseActivity {

    private int currentVersion = 0;
    private int savedVersion = 0;
    private int guideVersion = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set when the base activity's
        // creation runs.
        setTrackingEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);

        currentVersion = DeviceUtil.getVersionCode();
        guideVersion = SharedPrefs.getInstance().getInt("KEY_GUIDE_VERSION", 0);
        savedVersion = SharedPrefs.getInstance().getInt("KEY_APP_VERSION", 0);

        startSplash();
    }

    private void startSplash() {
        //拉取广告, 进入下个页面
        if (PermissionRequester.isPrivacyAccepted()) {
            // Ads are fetched only once privacy is accepted; navigation continues either way.
            AdvertisingActivity.fetchAdList();
        }
        enterNextPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void enterNextPage() {
        // Created on the main thread, so the routing runs there after a 1000 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //记录版本
                if (savedVersion < currentVersion) {
                    // Runs only when the stored version code is lower than the installed one, e.g.
                    // saved 0 on first install and current 5. Later launches with equal codes skip
                    // it.
                    SharedPrefs.getInstance().putInt("KEY_APP_VERSION", currentVersion);
                    UserSession.getInstance().saveServiceTime(System.currentTimeMillis());
                }

                //获取用户信息，判断是否登录
                String SPuserJson = SharedPrefs.getInstance().getString("KEY_LOGIN_INFO");

                // An empty or missing KEY_LOGIN_INFO means logged out. Any non-empty text counts
                // as logged in and is parsed into the login entity.
                if (TextUtils.isEmpty(SPuserJson)) {
                    //未登录，跳转到登录页
                    LoginActivity.start(SplashActivity.this);
                } else {
                    //已登录
                    if (getSelf() != null) {
                        CmDao.getInstance(getSelf()).prepareDatabase();
                    }

                    // If fromJson returns null, App keeps a null entity and getEmpGuid yields an
                    // empty string.
                    LoginEntityWrapper loginEntity = JsonUtil.fromJson(SPuserJson, LoginEntityWrapper.class);
                    App.getInstance().setLoginEntity(loginEntity);
                    //跳转到首页
                    MainActivity.launch(SplashActivity.this);
                }

                //需要时展示广告
                if (AdvertisingActivity.shouldShowAd()) {
                    // Started after the login or main screen, so the ad appears above it.
                    AdvertisingActivity.start(SplashActivity.this);
                }

                //跳转后finish自己，点回退不再回到此页面
                finish();
            }
        }, 1000);
    }
}
