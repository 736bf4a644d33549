/*
 * Application subclass that runs process-wide startup and holds shared session state for the rest
 * of the app. onCreate runs these steps in a fixed order: environment selection, crash handling,
 * the main-thread Handler, app environment setup, privacy-gated third-party init and the video
 * library. It publishes itself through getInstance. Login data, the employee id, sign-in details
 * and the current activity live in fields on this single instance. User info, the known-user list
 * and sign state are persisted as JSON or strings through preference singletons. It also gives the
 * React Native host its package list and provides a single-thread executor for background work.
 */
package cn.com.dalteza.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.init.AppInitializer;
import cn.com.dalteza.manager.init.PermissionRequester;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.model.entity.contacts.UserInfo;
import cn.com.dalteza.manager.model.entity.square.SignEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.SignInEntityWrapper;
import cn.com.dalteza.manager.nativehelper.NativeHelperPackage;
import cn.com.dalteza.manager.net.HttpManager;
import cn.com.dalteza.manager.prefs.SharedPrefs;
import cn.com.dalteza.manager.prefs.UserInfoPrefs;
import cn.com.dalteza.manager.util.CrashHandler;
import cn.com.dalteza.manager.util.JsonUtil;

import com.example.library_video.util.AppContextHolder;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application implements ReactApplication {

    private final String logTag = "MainApplication";

    /**
     * Null until onCreate assigns it, which happens after EnvSetup has run, so code reached from
     * EnvSetup cannot use getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static App instance;

    /**
     * Holds whatever was last passed to setCurrentActivity and is null until the first call.
     */
    private Activity currentActivity;

    public static App getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public LoginEntityWrapper getLoginEntity() {
        return loginEntity;
    }

    public void setLoginEntity(LoginEntityWrapper loginEntity) {
        this.loginEntity = loginEntity;
    }

    public String getEmpGuid() {
        // Recomputed on every call from the current login entity, so it follows any later
        // setLoginEntity and returns an empty string rather than null when no entity is set.
        if (loginEntity != null) {
            empGuid = loginEntity.getEmpGuid();
        } else {
            empGuid = "";
        }

        return empGuid;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed in attachBaseContext, ahead of onCreate, so classes from secondary
        // dex files can load during startup.
        android.support.multidex.MultiDex.install(base);
        super.attachBaseContext(base);
    }

    /**
     * Built with the no-argument constructor inside onCreate, which runs on the main thread, so it
     * posts to the main looper.
     */
    private Handler mainHandler;

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        // 环境预处理
        // Environment pre-processing
        EnvSetup.preInit(this);

        // 初始化环境配置
        // Initialize environment configuration
        EnvSetup.initEnv(this);

        // Assigned after EnvSetup but before super.onCreate and all later initializers, so those
        // can reach the app through getInstance.
        instance = this;
        super.onCreate();
        CrashHandler.getInstance().init(getApplicationContext());

        // 设置不带检测项的VM策略
        // Set a VM policy without any detections
        enableStrictMode();

        mainHandler = new Handler();

        // 初始化应用环境
        // Initialize app environment
        AppEnvironment.getInstance().init(this);

        // 按条件初始化第三方服务
        // Conditionally initialize third-party services
        if (PermissionRequester.isPrivacyAccepted()) {
            // If the privacy agreement has not been accepted at launch, this method skips these
            // services entirely.
            AppInitializer.init(this);
        }

        // 初始化视频库
        // Initialize video library
        AppContextHolder.init(this);
    }

    /**
     * 设置不带检测项的VM策略
     * Set a VM policy without any detections
     */
    private void enableStrictMode() {
        // A builder with no detect calls yields a VM policy that checks nothing, and it replaces
        // any policy set earlier.
        StrictMode.setVmPolicy(
                new StrictMode.VmPolicy.Builder()
                        .build()
        );
    }

    /**
     * In-memory only: SplashActivity sets it from the stored login JSON, and getEmpGuid reads it.
     */
    private LoginEntityWrapper loginEntity = null;
    private String empGuid = null;


    /**
     * A single worker thread, so submitted tasks run one at a time in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public void saveUserInfo(UserInfo user) {
        // Serializes the user to JSON and overwrites the single entry under KEY_USER_NAME. A null
        // user leaves the stored value unchanged.
        if (user != null) {
            String strUserInfo = JsonUtil.toJson(user);
            Log.i(logTag, "146 user saved");
            UserInfoPrefs.getInstance().putString("KEY_USER_NAME", strUserInfo);
        }
    }

    public UserInfo getUserInfo() {
        UserInfo user = null;
        String strUserInfo = UserInfoPrefs.getInstance().getStringOrDefault("KEY_USER_NAME", "");

        // Returns null when nothing is stored. Returns a blank UserInfo when stored text exists
        // but parsing yields null, so null means only that no user was ever saved.
        if (!TextUtils.isEmpty(strUserInfo)) {
            user = JsonUtil.fromJson(strUserInfo, UserInfo.class);
            if (user == null) {
                user = new UserInfo();
            }
        }

        return user;
    }

    /*
     * 添加用户到列表
     * */
    public void addUserToList(String userJid) {
        //  收集用户信息
        ArrayList<String> userIdList = null;
        // Keeps a JSON list of user ids under KEY_USER_LIST without duplicates: with ["a"] stored,
        // adding "b" saves ["a","b"], while adding "a" keeps the list as is but still rewrites it.
        boolean saveNewUser = true;

        String strList = UserInfoPrefs.getInstance().getStringOrDefault("KEY_USER_LIST", "");
        if (!TextUtils.isEmpty(strList)) {
            userIdList = JsonUtil.parseStringList(strList);

            // Stored text that cannot be parsed falls back to an empty list, so the old contents
            // are replaced by just the new id.
            if (userIdList == null) {
                userIdList = new ArrayList<>();
            }

            for (String userName : userIdList) {
                if (userJid.equals(userName)) {
                    saveNewUser = false;
                }
            }

            if (saveNewUser) {
                userIdList.add(userJid);
            }
        } else {
            userIdList = new ArrayList<>();
            userIdList.add(userJid);
        }
        String strUserList = JsonUtil.toJson(userIdList);
        UserInfoPrefs.getInstance().putString("KEY_USER_LIST", strUserList);
    }

    /**
     * 退出登录，清除登录token以及保存的密码
     */
    // 退出登录，清除登录token以及保存的密码
    // Logout, clear login token and saved password
    public void logout() {
        Log.i(logTag, "226 doLogout:" + AppEnvironment.getInstance().getAppContext());

        // Only the cookie and the saved password are cleared; the stored user info, the user list
        // and the login entity stay in place.
        clearToken();
        clearSavedPassword();
    }

    /**
     * 清除保存的密码
     */
    // 清除保存的密码
    // Clear saved password
    private void clearSavedPassword() {
        // Reads the stored user, blanks the password and writes it back. It does nothing if no
        // user was ever saved.
        UserInfo loginInfo = getInstance().getUserInfo();
        if (loginInfo != null) {
            loginInfo.setPassword("");
            getInstance().saveUserInfo(loginInfo);
        }
    }

    /**
     * Public so callers can drop the server session cookie without also clearing the saved
     * password.
     */
    public void clearToken() {
        //清除服务器返回的cookie数据
        // Clear cookie data returned by server
        HttpManager.getInstance().setCookie("");
    }

    /**
     * Developer support is off and getJSBundleFile returns null, so no file path overrides the
     * bundle and the host loads its bundled asset. getPackages lists the native modules exposed to
     * JavaScript.
     */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected boolean getUseDeveloperSupport() {
            return false;
        }


        @Override
        protected List<ReactPackage> getPackages() {
            Log.i(logTag, "getPackages");
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new NativeHelperPackage(),
                    new PickerPackage(),
                    new com.brentvatne.react.ReactVideoPackage()
            );
        }

        @Override
        protected String getJSBundleFile() {
            return null;
        }
    };


    public void setDebugMode(boolean isDebug) {
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Sign-in details are held only in memory, except signState, which is mirrored to SharedPrefs.
     */
    private String signState;
    private String signLocation = null;
    private SignEntityWrapper signEntity = null;
    private SignInEntityWrapper signInEntity = null;
    private int signType = 0;
    private String signCode;

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public String getSignState() {
        // Re-reads the preference on every call and defaults to "0" when unset, so the field only
        // caches the last read.
        signState = SharedPrefs.getInstance().getStringOrDefault("key_user_sign_in", "0");
        return signState;
    }

    public void setSignState(String signState) {
        this.signState = signState;
        SharedPrefs.getInstance().putString("key_user_sign_in", signState);
    }

    public String getSignLocation() {
        return signLocation;
    }

    public void setSignLocation(String signLocation) {
        this.signLocation = signLocation;
    }

    public SignEntityWrapper getSignEntity() {
        return signEntity;
    }

    public void setSignEntity(SignEntityWrapper signEntity) {
        this.signEntity = signEntity;
    }

    public void setSignInEntity(SignInEntityWrapper signInEntity) {
        this.signInEntity = signInEntity;
    }

    public String getSignCode() {
        return signCode;
    }

    public void setSignCode(String signCode) {
        this.signCode = signCode;
    }
}
