/*
 * Lazily created singleton that keeps the push client id and alias and talks to both the push SDK
 * and the app server. DemoIntentService sends Messages to dispatchMessage, which queues them on a
 * handler bound to the main looper; what = 1 stores the client id and calls savePushInfo, what = 0
 * stores the alias. initialize, resumePush and stopPush wrap PushManager calls.
 */
package cn.com.dalteza.manager.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.ui.util.ToastUtil;

import com.igexin.sdk.PushManager;

/**
 * 推送工具类，此类使用单实例模式。
 */
public class PushUtil {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static PushUtil instance;
    /**
     * Starts empty rather than null so registerClient returns early before any id arrives.
     */
    private String clientId = "";
    private String alias = "";
    private PushHandler handler = null;

    /**
     * 推送处理器的context
     */
    private Context context = null;

    private PushUtil() {
        context = App.getInstance();
        // Bound to the main looper, so the first getInstance may come from the push SDK's thread.
        handler = new PushHandler();
    }

    /**
     * 获得一个推送工具的实例。
     */
    public static PushUtil getInstance() {
        if (instance == null) {
            synchronized (PushUtil.class) {
                if (instance == null) {
                    instance = new PushUtil();
                }
            }
        }
        return instance;
    }

    public static void dispatchMessage(Message msg) {
        // sendMessage only queues the message, so the caller returns at once and the work runs
        // later on the main thread.
        getInstance().handler.sendMessage(msg);
    }

    public void setClientId(String cid) {
        // Every call re-registers, so receiving the same id twice sends savePushInfo twice.
        clientId = cid;
        registerClient();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 注册Client。
     */
    private void registerClient() {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        // An id that arrives before login is stored but not sent; it reaches the server only if
        // setClientId is called again after login.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        AppEnvironment.getInstance().getApiRequests().savePushInfo(clientId, new ResultCallback<EntityWrapper>() {

            @Override
            public void onSuccess(EntityWrapper result) {
                // Only the code "000000" counts as success, and even then the result is just
                // logged; other codes pass silently.
                if (result != null && "000000".equals(result.getCode())) {
                    Log.i("PushUtil", "content:" + result.getContent());
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                ToastUtil.showToast(errorMessage);
            }

        }, context);
    }

    public void initialize() {
        PushManager.getInstance().initialize(App.getInstance());
    }

    public void resumePush() {
        // Checks the state first so the SDK is only asked to turn push on or off when that changes
        // it.
        if (!PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOnPush(context);
        }
    }

    public void stopPush() {
        if (PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOffPush(context);
        }
    }

    public static class PushHandler extends Handler {
        PushHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are dropped.
            switch (msg.what) {
                case 0: //set alias
                    PushUtil.getInstance().setAlias((String) msg.obj);
                    Log.i("PushUtil","419 PushUtil_log:"+msg.obj);
                    break;
                case 1: //set client id
                    PushUtil.getInstance().setClientId((String) msg.obj);
                    Log.i("PushUtil","424 PushUtil_Clientid:"+msg.obj);
                    break;
            }
        }
    }
}
