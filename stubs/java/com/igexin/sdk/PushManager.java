// Stand-in for the Getui push SDK's PushManager. No push server can be had here: it keeps the
// client id and whether push is on, and hands the client id, then each message that reaches the
// device (deliver), to the app's intent service (the GTIntentService subclass in the manifest)
// on the SDK's own thread, the way the SDK does; a message also shows as a notification.
package com.igexin.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Never calls onReceiveServicePid, onReceiveOnlineState, onReceiveCommandResult or the two
 * notification callbacks, which the SDK calls as those events occur.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private IUserLoggerInterface logger;

    /** The SDK's thread, on which the intent service's callbacks run. */
    private final ExecutorService sdkThread = Executors.newSingleThreadExecutor();

    private int notificationId = 0;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
    }

    /**
     * Gives this install a client id (made once, then kept) and delivers it on the SDK's thread.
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
        sdkThread.execute(new Runnable() {
            @Override
            public void run() {
                service.onReceiveClientId(appContext, clientId);
            }
        });
    }

    /**
     * A message that the push service sends to clientId reaches this device: dropped while push
     * is off or when the id is not this install's; else the notification shows with title and
     * text, and the payload goes to the app's intent service.
     */
    public void deliver(Context context, String clientId, final String title, final String text, final byte[] payload) {
        final Context appContext = context.getApplicationContext();
        if (!isPushTurnedOn(appContext) || !clientId.equals(prefs(appContext).getString("cid", null))) {
            log("message dropped: " + title);
            return;
        }
        final GTIntentService service = findIntentService(appContext);
        sdkThread.execute(new Runnable() {
            @Override
            public void run() {
                // Every message here both posts a notification and reaches onReceiveMessageData;
                // in Getui a pass-through message posts none on its own.
                showNotification(appContext, title, text);
                if (service != null) {
                    service.onReceiveMessageData(appContext, new GTTransmitMessage(payload));
                }
            }
        });
    }

    private void showNotification(Context context, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "push");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title).setContentText(text).setAutoCancel(true);
        manager.notify(++notificationId, builder.build());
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
                    // The service is a plain object with a base context attached, so Android runs
                    // none of its lifecycle methods, and each call builds a new one; the SDK has
                    // the system start the declared service instead.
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
