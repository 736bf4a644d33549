/*
 * Shows and updates a single progress notification for a download. The constructor builds a
 * NotificationCompat builder, with a channel on Android 8.0 and later. Each update method changes
 * that shared builder and posts it again under the same notificationId, so each post replaces the
 * earlier one instead of adding a new entry. The update methods do nothing when the manager or
 * builder was never created, which happens when the context is null. clear removes the
 * notification by the same id.
 */
package com.obdavex.app.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obdavex.app.R;

public class DownloadNotification {

    private NotificationManager notificationManager;

    private NotificationCompat.Builder builder;

    private Context context;
    /**
     * Key for notify and cancel; two instances using the same id overwrite each other's
     * notification.
     */
    private int notificationId = 0;
    /**
     * Set only by setProgress and updateState; updateProgress and showTip take their own progress
     * argument and leave this field alone.
     */
    private int progress = 0;
    private String title;
    /**
     * Appended to the title in updateProgress; updateContentText uses its own suffix argument
     * instead.
     */
    private String suffixText = "";

    private boolean visible = false;

    public DownloadNotification(Context context, int notifyId, String title) {
        this.context = context;
        this.notificationId = notifyId;
        this.title = title;
        init();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void init() {
        buildNotification();
    }

    private void buildNotification() {
        if (context != null) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            }

            NotificationChannel channel = createChannel(context, "download_notify", "Download");
            builder = createBuilder(context, channel);
            // A maximum of 100 makes every progress value a percentage, and the bar starts at 0.
            builder.setDefaults(Notification.FLAG_AUTO_CANCEL).setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis()).setProgress(100, 0, false);
        }
    }

    private NotificationChannel createChannel(Context context, String channelId, String channelName) {
        NotificationChannel notificationChannel = null;
        // Below API 26 no channel exists and null is returned, which makes createBuilder fall back
        // to an empty channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* 26 */) {
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // Vibration and sound are turned off on the channel, so repeated progress posts make
            // no noise.
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);

            // 注册通知渠道
            android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        return notificationChannel;
    }

    private NotificationCompat.Builder createBuilder(Context context, NotificationChannel channel) {
        if (channel != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* 26 */) {
            return new NotificationCompat.Builder(context, channel.getId());
        }

        return new NotificationCompat.Builder(context, "");
    }

    public void show() {
        postNotification();
    }

    private void postNotification() {
        // Rebuilds the manager and builder if either one is missing before posting.
        if (null == notificationManager || builder == null) {
            init();
        }
        notificationManager.notify(notificationId, builder.build());
    }

    public void updateContentText(String text, String suffixText) {
        if (notificationManager != null && builder != null) {
            builder.setContentText(text + suffixText);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void showTip(String tip, int progress) {

        Log.d("DownloaNotification", "showTipNotification:" + notificationManager + " mContext:" + context);
        if (notificationManager != null && builder != null) {
            // Example: a tip with progress 45 sets the bar to 45 of 100 and the sub text to "45%",
            // clears the content text and uses the tip as the title.
            builder.setProgress(100, progress, false).setSubText(progress + "%").setContentText("").setContentTitle(tip);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void updateProgress(int progress) {
        Log.d("DownloaNotification", "updateNotification_btn_progress:" + progress);
        if (context != null && notificationManager != null && builder != null) {
            // The title is the download_ing string resource followed by the current suffixText.
            builder.setProgress(100, progress, false).setSubText(progress + "%").setContentText("").setContentTitle(context.getString(R.string.download_ing) + suffixText);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void updateState(int state) {
        Log.d("DownloaNotification", "updateNotification_btn_state:" + state + " mContext:" + context);
        if (context != null && notificationManager != null) {
            // Stores state only in the progress field; the builder is posted again unchanged, so
            // the visible bar does not move.
            setProgress(state);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public void clear() {
        if (notificationManager != null) {
            Log.d("DownloaNotification", "clearNotification:");
            notificationManager.cancel(notificationId);
        }
    }
}
