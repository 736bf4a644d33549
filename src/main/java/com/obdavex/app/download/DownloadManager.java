/*
 * Keeps one shared manager that turns a DownloadTask into a start command for DownloadSerivce and
 * sends the service's progress and success reports back to the caller's callback. download()
 * checks the task, works out a file name and save folder, stores the callback under the task's
 * url, starts the service and binds to it if no binding exists. On connection, the binder receives
 * a DownloadListener whose methods look the callback up by url, and the binder also answers
 * getStateOfUrl. unbindService clears the connection, so the next download binds again.
 */
package com.obdavex.app.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obdavex.app.dao.DownloadTask;
import com.obdavex.app.service.DownloadSerivce;

import java.util.HashMap;

public class DownloadManager {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to a partly built object.
     */
    private volatile static DownloadManager instance = null;
    private String tag = "RFDownloadManager";
    private String url = "";
    /**
     * One callback per url: downloading the same url again replaces the earlier callback, and
     * onSuccess removes the entry.
     */
    private HashMap<String, DownloadCallback> listeners = new HashMap<>();
    private Context appContext = null;
    /**
     * The context that was bound with, kept so unbindService unbinds through the same context.
     */
    private Context serviceContext = null;
    /**
     * True only between onServiceConnected and an unbind or disconnect; unbindService does nothing
     * while it is false.
     */
    private boolean isBound = false;
    /**
     * Stays null until the service connects, so getStateOfUrl answers -1 before that.
     */
    private DownloadSerivce.DownloadBinder binder = null;
    /**
     * Non-null means a bind has been requested; download binds only while this is null.
     */
    private ServiceConnection connection = null;


    private DownloadManager() {
    }

    /**
     * 实例化
     *
     * @return 实例
     */
    public static DownloadManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * 下载任务
     *
     * @param context 应用上下文
     * @param task    对应任务
     * @return 下载回调接口
     */
    public DownloadCallback download(Context context, DownloadTask task) {
        // Every rejected input returns null rather than throwing, so callers must null-check the
        // result.
        if (context == null) {
            Log.d(tag, "Context is null");
            return null;
        }
        if (task == null) {
            Log.d(tag, "参数为空");
            return null;
        }
        if (TextUtils.isEmpty(task.getUrl())) {
            Log.d(tag, "url is empty");
            return null;
        }
        // The application context is used for starting, binding and folder lookup, so the binding
        // does not depend on the caller's activity.
        Context mContext = context.getApplicationContext();
        String name = task.getFileName();
        if (TextUtils.isEmpty(name)) {
            String path = task.getUrl();
            if (path.lastIndexOf("/") > 0 && path.length() > path.lastIndexOf("/") + 1) {
                name = path.substring(path.lastIndexOf("/") + 1);
                if (name.lastIndexOf(".") > 0) {
                    name = name.substring(0, name.lastIndexOf("."));
                }
            } else {
                Log.d(tag, "name is empty");
                return null;
            }
        }
        String savePath = task.getSavePath();
        if (TextUtils.isEmpty(task.getSavePath())) {
            savePath = mContext.getExternalCacheDir().getPath();
        }
        appContext = mContext;
        Log.d(tag, "name:" + name + " savePath:" + savePath + " url:" + task.getUrl());
        // The callback is stored before the service is started so the first progress report for
        // this url already finds it.
        listeners.put(task.getUrl(), task.getCallback());
        startDownloadService(mContext, task.getUrl(), name, savePath, task.isShowNotification(), task.isAllow3GDownload(), task.isAllowInstallApk());
        // Bind only once; later downloads share the same connection and the binder's listener.
        if (connection == null) {
            bindService(mContext);
        }
        Log.d(tag, "startDownload_connection:" + connection + " mContext:" + mContext);
        return task.getCallback();
    }

    /**
     * 绑定service
     */
    private void bindService(Context context) {
        serviceContext = context;
        // The listener is only handed to the service once the connection exists; until then the
        // service has no way to report back here.
        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // 系统异常时
                isBound = false;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(tag, "bindService-onServiceConnected_myBinder:" + binder);
                isBound = true;
                binder = (DownloadSerivce.DownloadBinder) service;
                binder.setListener(new DownloadListener());
            }
        };
        Intent serviceIntent = new Intent(context, DownloadSerivce.class);
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

    }

    /**
     * 释放service
     */
    public void unbindService() {
        // Unbinding also clears connection, which makes the next download() bind again.
        if (serviceContext != null) {
            if (serviceContext instanceof Activity && ((Activity) serviceContext).isFinishing()) {
                connection = null;
            } else {
                if (connection != null && isBound) {
                    serviceContext.unbindService(connection);
                    isBound = false;
                    connection = null;
                }
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownloadService(Context mContext, String url, String downloadFileName, String savePath, boolean isShowDownloadNotification, boolean isAllow3GDownload, boolean isAllowInstallApk) {
        // Each call sends a fresh start command, even when the service already runs; the extras
        // carry the whole task.
        Intent startIntent = new Intent(mContext, DownloadSerivce.class);
        startIntent.putExtra("url", url); // 下载地址
        startIntent.putExtra("savePath", savePath); // 存储路径
        startIntent.putExtra("downloadFileName", downloadFileName); // 存储文件名
        startIntent.putExtra("isShowDownloadNotification", isShowDownloadNotification); // 是否显示下载通知栏
        startIntent.putExtra("isAllow3GDownload", isAllow3GDownload); // 是否允许非wifi网络下下载
        startIntent.putExtra("isAllowInstallApk", isAllowInstallApk); // 是否允许下载完成后安装
        mContext.startService(startIntent);
        Log.d(tag, "startService_downloadFileName:" + downloadFileName + " URL:" + this.url);
    }

    /**
     * 检测链接任务状态
     */
    public int getStateOfUrl(String url) {
        // -1 means the service is not bound yet, not a state reported by the service.
        if (binder != null) {
            return binder.getDownloadState(url);
        }
        return -1;
    }



    /**
     * Only copies the arguments into a new task; checks on url, name and path happen later in
     * download().
     */
    public DownloadTask createRequest(String url, String fileName, String savePath, boolean isShowDownloadNotification, boolean isAllow3GDownload, boolean isAllowInstallApk, DownloadCallback callback) {
        DownloadTask request = new DownloadTask();
        request.setUrl(url);
        request.setFileName(fileName);
        request.setSavePath(savePath);
        request.setAllow3GDownload(isAllow3GDownload);
        request.setAllowInstallApk(isAllowInstallApk);
        request.setShowNotification(isShowDownloadNotification);
        request.setCallback(callback);
        return request;
    }

    /**
     * 下载服务回调
     */
    public class DownloadListener {

        /**
         * 完成操作
         */
        public void release() {
            // Unbinds through the outer manager, which lets the next download create a new
            // binding.
            unbindService();
        }

        /**
         * The callback is removed after success, so later reports for the same url reach no one
         * until it is downloaded again.
         */
        public void onSuccess(DownloadFile file) {
            Log.i(tag, "onSuccess");
            if (listeners != null && listeners.size() > 0) {
                DownloadCallback callback = listeners.get(file.getUrl());
                if (callback != null) {
                    callback.onSuccess(file);
                }
                listeners.remove(file.getUrl());
            }
        }

        public void onError(final String url, final int progress, final String msg) {
            Log.d(tag, "onError");
        }

        /**
         * Unlike onSuccess, the entry is kept so every later progress report reaches the same
         * callback.
         */
        public void onProgress(String url, int progress, String path) {
            if (listeners != null && listeners.size() > 0) {
                DownloadCallback callback = listeners.get(url);
                if (callback != null) {
                    callback.onProgress(progress, path);
                }
            }
        }
    }
}
