// Stand-in for the Getui push SDK's PushManager. No push server can be had here: it keeps the
// client id and whether push is on, and hands the client id to the app's intent service (the
// GTIntentService subclass in the manifest) the way the SDK does after it starts.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
    }

    /**
     * Gives this install a client id (made once, then kept) and delivers it on the main thread.
     */
    public void initialize(Context context) {
        final Context appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(appContext);
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        log("initialize, cid = " + cid);
        final GTIntentService service = findIntentService(appContext);
        if (service == null) {
            log("no GTIntentService in the manifest");
            return;
        }
        final String clientId = cid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveClientId(appContext, clientId);
            }
        });
    }

    private GTIntentService findIntentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo serviceInfo : info.services) {
                Class<?> type = Class.forName(serviceInfo.name);
                if (GTIntentService.class.isAssignableFrom(type)) {
                    GTIntentService service = (GTIntentService) type.newInstance();
                    service.attach(context);
                    return service;
                }
            }
        } catch (Exception e) {
            log("intent service: " + e);
        }
        return null;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
        log("push on");
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
        log("push off");
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(message);
        }
    }
}
