/*
 * Configures third-party SDKs in a fixed order: the permission-compat level, share debug off,
 * WeChat sharing and the analytics channel. It then sets up push, but only for a logged-in user.
 * PermissionRequester calls init after the privacy dialog is accepted.
 */
package cn.com.dalteza.manager.init;

import android.content.Context;
import android.util.Log;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.push.PushUtil;
import cn.com.dalteza.manager.util.ChannelUtil;
import cn.com.dalteza.manager.util.ShareConfig;

import com.d.lib.permissioncompat.support.PermissionSupport;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.Config;

/**
 * 初始化
 */
public class AppInitializer {


    public static void init(Context context) {
        PermissionSupport.setLevel(1);
        Config.DEBUG = false;
        ShareConfig.initWeChat(App.getInstance());
        AnalyticsConfig.setChannel(ChannelUtil.getChannel(App.getInstance()));
        initPush();
    }

    private static void initPush() {
        // Without a logged-in session, neither push initialisation nor its debug logger is
        // registered.
        if (UserSession.getInstance().isLoggedIn()) {
            PushUtil.getInstance().initialize();
            PushManager.getInstance().setDebugLogger(App.getInstance(), new IUserLoggerInterface() {
                @Override
                public void log(String message) {
                    Log.d("PUSH_LOG", message);
                }
            });
        }
    }
}
