/*
 * Downloads one url into a folder and resumes a partial file with an HTTP Range request. Its
 * DownloadDao record stores the file's name, date, size and finished flag, so a finished,
 * unchanged file is not fetched again. startTask or start puts the task in state 2 and runs a
 * DownloadThread, which gets size, name and suffix from the server or the database. The thread
 * then queues an OkHttp call whose body is written to a cache file. Each buffer written sends
 * progress through progressHandler. That handler limits how often the notification updates, and on
 * completion it may install the file and report states to callbackHandler. Pause and cancel change
 * the state and cancel the call, and the write loop stops once the state is not 2.
 */
package com.obdavex.app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.obdavex.app.R;
import com.obdavex.app.dao.DownloadDao;
import com.obdavex.app.model.DownloadInfo;
import com.obdavex.app.util.ApkInstaller;
import com.obdavex.app.util.FileUtil;
import com.obdavex.app.util.NetworkUtils;
import com.obdavex.app.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载，支持断点续传
 */
public class FileDownloader {
    /**
     * 当前下载中的文件链接，数据库的记录均为该地址
     */
    private String url = "";
    /**
     * downloadFileName is the server's name, fileSuffix its extension, cacheName the server name
     * without that suffix, and baseName the caller's name. If the suffix is ".apk", a server name
     * "app.apk" with baseName "myapp" writes savePath/app and renames it to savePath/myapp.apk.
     */
    private String downloadFileName = "", fileSuffix = "", cacheName = "", baseName = "";
    /**
     * fileSize comes from Content-Length, which is -1 when the server sends none; run() treats any
     * value up to 0 as "info not fetched yet".
     */
    private long fileSize, lastModified;
    private String savePath = "", apkPath = "";
    /**
     * The final path given to callbacks. It is first built from the stored suffix, then rebuilt
     * from the server's suffix.
     */
    private String fullPath;
    private String notifyTitle = "";
    /**
     * needDownload stays false when checkCachedFile finds a finished file, so run() ends without
     * any request.
     */
    private boolean needDownload = false, showNotification = false, allowInstallApk = false, allow3GDownload = false, waitingForWifi;
    /**
     * Values set in this class: 0 new, 1 started, 2 downloading, 3 paused, 4 finished, 5 cancelled
     * or failed, 6 no network.
     */
    private short state;
    /**
     * Both are created once and then reused, so later calls that pass another path still get the
     * first folder and file.
     */
    private File saveFolder = null, downloadFile = null;
    private Context context;
    private DownloadDao downloadDao;
    private DownloadThread downloadThread = null;
    private DownloadNotification notifier = null;
    private Handler callbackHandler;
    /**
     * The object's hash code serves as notification id, which gives each downloader its own
     * notification.
     */
    private int progress, notifyId = -1;
    /**
     * Holds the last result of isDownloading(), which onResponse reads without calling it.
     */
    private boolean isDownloading;
    private long lastProgressTime = 0;
    /**
     * Created with the constructing thread's Looper, so notification updates, installing and
     * callbacks run on that thread, not on the download threads; the constructor must therefore
     * run on a thread that has a Looper.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                if (msg.what == 1) {
                    // what 1 is progress, what 2 is finished. The notification is updated at most
                    // once per 500 ms, but the callback gets every progress message.
                    int currentProgress = msg.arg1;
                    // 限制通知栏刷新频率
                    if (showNotification && System.currentTimeMillis() - lastProgressTime > 500) {
                        notifier.updateProgress(currentProgress);
                        lastProgressTime = System.currentTimeMillis();
                    }
                    sendStateMessage(2);
                } else if (msg.what == 2) {
                    if (showNotification) {
                        notifier.clear();
                    }
                    if (allowInstallApk) {
                        installApk();
                    }
                    // Forced to 100 because a file found already finished never had its progress
                    // counted.
                    progress = 100;
                    sendStateMessage(1);
                }
            }
        }
    };


    /**
     * 构造方法
     */
    public FileDownloader(String url, String savePath, String fileName, Context mContext, boolean isAllowInstallApk, boolean isAllow3GDownload, boolean isShowNotification, Handler handler) {
        Log.d("Downloader", "Downloader()");
        this.savePath = savePath;
        this.baseName = fileName;
        this.url = url;
        this.allowInstallApk = isAllowInstallApk;
        this.allow3GDownload = isAllow3GDownload;
        this.context = mContext;
        this.showNotification = isShowNotification;
        this.callbackHandler = handler;
        this.progress = 0;
        // notifyId must be set before the notification is built with it.
        this.setState((short) 0);
        this.notifyId = this.hashCode();
        if (this.notifier == null) {
            this.notifier = new DownloadNotification(this.context, this.notifyId,url);
        }
    }

    /**
     * 开始下载
     */
    public void start() {
        Log.d("Downloader", "start_state:" + getState());
        // State 1 is not 2, so the download() call that follows is not refused.
        setState((short) 1);
        if (showNotification) {
            notifier.updateState(2);
        }
        this.download();
    }

    /**
     * 停止下载
     */
    public void pause() {
        Log.d("Downloader", "pause_state:" + this.getState() + " thread:" + this.downloadThread + " t:" + downloadThread);
        // State 3 is set before the call is cancelled so that onFailure, which sees this state,
        // treats the cancellation as a pause rather than an error. It also ends the write loop;
        // the partial file is kept, so the next start resumes from its length.
        setState((short) 3); // 设置为暂停状态
        if (downloadThread != null) {
            Log.d("Downloader", "mDownloadThread.call:" + downloadThread.call);
            if (downloadThread.call != null) {
                downloadThread.call.cancel();
            }
        }
        if (showNotification) {
            notifier.updateContentText(context.getString(R.string.download_stop), notifyTitle);
            notifier.updateState(1);
        }
        sendStateMessage(3);
    }

    /**
     * 取消下载
     */
    public void cancel() {
        Log.d("Downloader", "cancel_state:" + this.getState());
        // Any state other than 2 stops the write loop after its current buffer.
        setState((short) 5);
        if (showNotification) {
            notifier.clear();
        }
        if (downloadThread != null) {
            Log.d("Downloader", "mDownloadThread.call:" + downloadThread.call);
            if (downloadThread.call != null) {
                downloadThread.call.cancel();
            }
        }
        sendStateMessage(3);
    }


    /**
     * 开始下载
     */
    public void download() {
        Log.d("Downloader", "download_state:" + this.getState() + " url:" + this.url);
        // A second start while downloading returns before isDownloading() sets the flag that
        // makes the running response drop its body.
        if (this.getState() == 2 || isDownloading()) {
            return;
        }
        // Set before the thread starts, because run() sends a request only while the state is 2.
        setState((short) 2);
        if (showNotification) {
            notifier.show();
            notifier.showTip(context.getString(R.string.download_waitting), 0);
        }
        if (!isDownloading) {
            Log.d("Downloader", "download_isWording");
            downloadThread = new DownloadThread(url);
            downloadThread.start();
        }
        Log.d("Downloader", "download_start");
    }

    /**
     * Tells callbackHandler about this url and its final path, with the current progress in the
     * "progress" bundle entry. what is 1 finished, 2 progress, 3 paused or cancelled. Without a
     * handler nothing is sent.
     */
    private void sendStateMessage(int what) {
        if (callbackHandler != null) {
            DownloadFile entry = new DownloadFile();
            entry.setUrl(url);
            entry.setFilePath(fullPath);

            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = entry;
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progress);
            msg.setData(bundle);

            callbackHandler.sendMessage(msg);
        }
    }

    /**
     * 准备文件下载信息
     */
    private void prepareFileInfo() {
        // 检查该文件是否已经下载进度大于等于一致，避免重复去请求服务器
        if (!checkCachedFile()) {
            fetchFileInfo();
        }
    }

    /**
     * 从服务器获取相关信息，并存入数据库
     */
    private void fetchFileInfo() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);

            // Reading a header opens the connection and sends the request, so the 5 s connect
            // timeout already applies here.
            fileSize = connection.getContentLength();
            lastModified = connection.getLastModified();
            downloadFileName = getFileName(connection);
            Log.d("Downloader", "dfn:" + downloadFileName + " dlm:" + lastModified + " dfs:" + fileSize + " url:" + url);
            fileSuffix = StorageUtils.getFileExtension(downloadFileName);
            // If the suffix is empty, lastIndexOf("") returns the length and cacheName is the
            // whole server name.
            cacheName = downloadFileName.substring(0, downloadFileName.lastIndexOf(fileSuffix));
            fullPath = savePath + "/" + baseName + fileSuffix;
            // First sight of this url: store its info and always download; otherwise compare with
            // the stored record.
            if (hasNoDownloadRecord(url)) {
                saveDownloadInfo();
                needDownload = true;
            } else {
                needDownload = isNeedDownload();
            }
            Log.d("Downloader", "dfn:" + downloadFileName + " dlm:" + lastModified + " dfs:" + fileSize + " suffix:" + fileSuffix + " url:" + url);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is known of the file: run() goes on to its size check, which fails the task.
            needDownload = true;
        }
    }

    /**
     * True only when the record is finished and savePath/baseName plus the stored suffix exists as
     * a file. It then also sets fullPath and apkPath, so run() can report completion and install
     * without asking the server.
     */
    private boolean checkCachedFile() {
        if (downloadDao == null) {
            downloadDao = DownloadDao.getInstance(context);
        }
        DownloadInfo daoInfo = downloadDao.queryByUrl(this.url);
        this.fullPath = savePath + "/" + baseName + daoInfo.getSuffix();
        if (daoInfo.isFinished() && isFileExists(this.savePath + "/" + baseName + daoInfo.getSuffix())) {
            setApkPath(savePath, baseName, daoInfo.getSuffix());
            return true;
        }
        return false;
    }

    /**
     * True when the url has no record yet (DownloadDao.hasNoRecord answers so), and one is to be saved.
     */
    private boolean hasNoDownloadRecord(String url) {
        if (downloadDao == null) {
            downloadDao = DownloadDao.getInstance(this.context);
        }
        return downloadDao.hasNoRecord(url);
    }

    /**
     * 获取文件名
     */
    private String getFileName(HttpURLConnection connection) {
        String filename = "";
        String contentDisposition = connection.getHeaderField("Content-Disposition");
        if (!TextUtils.isEmpty(contentDisposition)) {
            if (contentDisposition.length() > 10) {
                // For the header attachment; filename="app.apk" the text after "filename=" is
                // "\"app.apk\"", and removing the quotes leaves app.apk. A header of 10 characters
                // or fewer yields an empty name.
                filename = contentDisposition.substring(contentDisposition.indexOf("filename=") + 9).replace("\"", "");
                Log.d("Downloader", "getDownloadFileName_filename:" + filename + " file:" + contentDisposition);
            }
            // Keeps only the last segment when the header name contains a path, e.g. "dir/app.apk"
            // becomes "app.apk".
            if (filename.lastIndexOf("/") > 0) {
                filename = filename.substring(filename.lastIndexOf("/") + 1);
            }
        } else {
            // Without the header the last url path segment is used, e.g. "/files/app.apk" gives
            // "app.apk". A path ending in "/" gives an empty name.
            String path = connection.getURL().getPath();
            filename = path.substring(path.lastIndexOf("/") + 1);
            Log.d("Downloader", "getDownloadFileName_filename2:" + filename + " file:" + path);
        }
        return filename;
    }

    /**
     * 存入数据库
     */
    private void saveDownloadInfo() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(this.url);
        if(this.downloadFileName==null){
            this.downloadFileName="";
        }
        downloadInfo.setFileName(this.downloadFileName);
        downloadInfo.setLastModified(this.lastModified);
        downloadInfo.setTotalSize(this.fileSize);
        downloadInfo.setSuffix(this.fileSuffix);
        // A new record always starts unfinished; updateProgress marks it finished when the file is
        // complete.
        downloadInfo.setFinished(false);
        downloadDao.insert(downloadInfo);
    }

    /**
     * Checks run in order: a changed name, Last-Modified or size resets the record and forces a
     * download. An unfinished record downloads and resumes. If the record is finished and the
     * final file exists, nothing is fetched. Otherwise the cache file's length decides. For
     * example, a server that now sends a newer Last-Modified takes the second branch. Both dates
     * are 0 when the header is missing, so they still compare equal.
     */
    private boolean isNeedDownload() {
        boolean isNeedDownload = false;
        DownloadInfo mDownloadInfo = this.downloadDao.queryByUrl(this.url);
        Log.d("Downloader", "isNeedDownload_mDownloadInfo:" + mDownloadInfo);
        String daoFileName = (mDownloadInfo.getFileName() != null) ? mDownloadInfo.getFileName() : "";
        if (!daoFileName.equals(this.downloadFileName)) {
            Log.d("Downloader", "isNeedDownload_1");
            this.downloadDao.update(this.downloadFileName, this.lastModified, this.fileSize, 0, this.url, this.fileSuffix);
            isNeedDownload = true;
        } else if (mDownloadInfo.getLastModified() != this.lastModified) {
            Log.d("Downloader", "isNeedDownload_2");
            this.downloadDao.update(this.downloadFileName, this.lastModified, this.fileSize, 0, this.url, this.fileSuffix);
            isNeedDownload = true;
        } else if (mDownloadInfo.getTotalSize() != this.fileSize) {
            Log.d("Downloader", "isNeedDownload_3");
            this.downloadDao.update(this.downloadFileName, this.lastModified, this.fileSize, 0, this.url, this.fileSuffix);
            isNeedDownload = true;
        } else if (!mDownloadInfo.isFinished()) {
            Log.d("Downloader", "isNeedDownload_4");
            isNeedDownload = true;
        } else if (isFileExists(this.savePath + "/" + this.baseName + this.fileSuffix)) {
            Log.d("Downloader", "isNeedDownload_5");
            setApkPath(this.savePath, this.baseName, this.fileSuffix);
        } else {
            // This is the only branch that looks at the partial file: it returns false when the
            // file already holds fileSize bytes.
            if (this.downloadFile == null) {
                this.downloadFile = new File(this.savePath + "/" + this.cacheName);
            }
            if (this.downloadFile.length() != this.fileSize) {
                Log.d("Downloader", "isNeedDownload_6");
                isNeedDownload = true;
            } else {
                Log.d("Downloader", "isNeedDownload_7_download_finish");
            }
        }
        return isNeedDownload;
    }


    /**
     * 判断文件夹是否存在
     */
    private boolean checkFolder(String folderPath) {
        // The first non-empty path fixes saveFolder, and later calls test that folder whatever
        // path they pass.
        if (!TextUtils.isEmpty(folderPath)) {
            if (this.saveFolder == null) {
                this.saveFolder = new File(folderPath);
            }
            if (this.saveFolder.exists() && this.saveFolder.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文件是否存在
     */
    private boolean isFileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断文件是否存在
     */
    private boolean isDownloadFileExists(String path) {
        // As with checkFolder, the first path fixes downloadFile and later paths are ignored.
        if (!TextUtils.isEmpty(path)) {
            if (this.downloadFile == null) {
                this.downloadFile = new File(path);
            }
            if (this.downloadFile.exists() && this.downloadFile.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取目标文件
     */
    private void createDownloadFile(String fileName, String folderPath) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(folderPath)) {
            return;
        }
        Log.d("Downloader", "createDownloadFile_fileName:" + fileName + " filePath:" + folderPath + " targetFile:" + downloadFile + " targetFolder:" + this.saveFolder);
        if (this.saveFolder == null) {
            this.saveFolder = FileUtil.getFolder(folderPath);
        } else if (!this.saveFolder.exists() && !this.saveFolder.isDirectory()) {
            Log.d("Downloader", "createDownloadFolder");
            this.saveFolder.mkdirs();
        }
        if (this.downloadFile == null && this.saveFolder != null) {
            Log.d("Downloader", "createDownloadFile");
            this.downloadFile = FileUtil.getFile(this.saveFolder, fileName);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    /**
     * Synchronized because pause, cancel and the write thread all run it; it stores its answer in
     * isDownloading for onResponse.
     */
    private synchronized boolean isDownloading() {
        if (getState() == 2) {
            return isDownloading = true;
        }
        return isDownloading = false;
    }

    /**
     * 发送进度数据
     *
     * @param state 状态
     * @param arg1  进度
     * @param arg2  通知
     */
    private void sendProgressMessage(int state, int arg1, int arg2) {
        // what 1 is progress and what 2 is finished, with arg1 the percentage; progressHandler
        // reads only what and arg1.
        Message msg = Message.obtain();
        msg.what = state;
        msg.obj = this.url;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        this.progressHandler.sendMessage(msg);

    }

    /**
     * 完成下载
     */
    private void finishDownload() {
        // Renames the cache file savePath/cacheName to the same path that fetchFileInfo gave
        // fullPath, so callbacks report the renamed file.
        String filePath = this.savePath + "/" + this.baseName + fileSuffix;
        if (filePath != null) {
            renameFile(filePath);
            setApkPath(savePath, baseName, fileSuffix);
        }
    }

    /**
     * 重命名下载文件
     *
     * @param path 新文件路径
     */
    private void renameFile(String path) {
        File newFile = new File(path);
        downloadFile.renameTo(newFile);
    }

    private void setApkPath(String savePath, String baseName, String fileSuffix) {
        // Only an exact ".apk" suffix sets apkPath; with any other suffix installApk does nothing.
        if (".apk".equals(fileSuffix)) {
            this.apkPath = savePath + "/" + baseName + fileSuffix;
        }
    }

    /**
     * 安装程序
     */
    public void installApk() {
        if (!TextUtils.isEmpty(this.apkPath)) {
            File apkFile = new File(this.apkPath);
            ApkInstaller.install(context, apkFile);
        }
    }

    public boolean isAllow3GDownload() {
        return allow3GDownload;
    }

    public boolean isWaitingForWifi() {
        return waitingForWifi;
    }

    public void setWaitingForWifi(boolean waitingForWifi) {
        this.waitingForWifi = waitingForWifi;
    }

    /**
     * 根据操作执行下载任务
     *
     * @param action 操作类型
     */
    public void startTask(int action) {
        // Actions: -1 download with no network check, 1 start with a network check, 2 pause, 3
        // cancel. When mobile data is not allowed, -1, 0 and 1 on mobile data only show the Wi-Fi
        // tip and set waitingForWifi.
        boolean isMobile = NetworkUtils.isMobileConnected(this.context);
        // Only starting waits for Wi-Fi; pause and cancel work on mobile data too.
        if (action < 2 && !allow3GDownload && isMobile) {
            Log.i("Downloader", "startTask_isAllow3GDownload");
            if (showNotification) {
                notifier.show();
                notifier.updateContentText(context.getString(R.string.download_wifi_tip), "");
            } else {
                Toast.makeText(context, context.getString(R.string.download_wifi_tip), Toast.LENGTH_SHORT).show();
            }
            this.waitingForWifi = true;
            setWaitingForWifi(waitingForWifi);
        } else if (action == -1) {
            Log.d("Downloader", "startTask_download:");
            this.download();
        } else if (action == 1) {
            Log.d("Downloader", "startTask_download_start:");
            // Mobile data here is allowed: the first branch took the case where it is not.
            if (!NetworkUtils.isWifiConnected(context) && !isMobile) {
                // Neither Wi-Fi nor mobile data: state 6, and the tip names the network the task
                // may use.
                setState((short) 6);
                notifier.updateState(2);
                if (allow3GDownload) {
                    showTip(context.getString(R.string.download_network_open_tip));
                } else {
                    showTip(context.getString(R.string.download_wifi_open_tip));
                }
            } else {
                this.start();
            }
        } else if (action == 2) {
            Log.d("Downloader", "startTask_download_pause:");
            this.pause();
        } else if (action == 3) {
            Log.d("Downloader", "startTask_download_cancel:");
            this.cancel();
        }
    }


    /**
     * The download failed: the task leaves "downloading", so a second start tries again, and the
     * notification says why (a timeout has its own message).
     */
    private void fail(IOException e) {
        setState((short) 5);
        // fail(null), used for a missing size or a failed HTTP status, takes the second message.
        if (e instanceof SocketTimeoutException) {
            notifier.updateContentText(context.getString(R.string.download_failed_http_timeout), "");
        } else {
            notifier.updateContentText(context.getString(R.string.download_failed_request_timeout), "");
        }
    }

    /**
     * 显示提示信息
     *
     * @param msg 提示内容
     */
    public void showTip(String msg) {
        if (showNotification) {
            notifier.updateContentText(msg, "");
        } else {
            Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 下载线程
     */
    public class DownloadThread extends Thread {
        /**
         * The kind of the last request: Resume means it carried a Range header; Paused makes
         * buildRequest send a full request next.
         */
        private final short stateNew = 0x01;
        private final short stateResume = 0x02;
        private final short statePaused = 0x03;
        /**
         * Kept on the thread object so pause() and cancel() can cancel it from other threads.
         */
        private Call call;
        private short requestState = stateNew;
        private String downloadUrl;

        public DownloadThread(String url) {
            Log.d("Downloader", "MyThread_downloadUrl:" + url);
            this.downloadUrl = url;
        }

        public void setRequestState(short requestState) {
            this.requestState = requestState;
        }

        @Override
        public void run() {
            Log.d("Downloader", "MyThread_run");
            // Only the first run asks for file info; a later thread finds fileSize set and reuses
            // it.
            if (fileSize <= 0) {
                prepareFileInfo();
            }
            notifyTitle = " " + baseName + fileSuffix;
            notifier.setSuffixText(notifyTitle);
            // Nothing to fetch: state 4 and a what-2 message, which clears the notification, may
            // install and reports finished.
            if (!needDownload) {
                setState((short) 4);
                sendProgressMessage(2, 100, notifier.getProgress());
                return;
            }
            Log.d("Downloader", "MyThread_run_savePath:" + savePath + " cacheName:" + cacheName + " suffix:" + fileSuffix);
            // Partial data goes to savePath/cacheName; the downloaded length found there decides
            // whether the request resumes.
            String filePath = savePath + "/" + cacheName;
            long downloadedLength = 0;
            downloadedLength = getDownloadedLength(downloadedLength, filePath);
            try {
                Log.d("Downloader", "MyThread_.call_getDownloadState():" + FileDownloader.this.getState());
                // If pause or cancel came between download() and here, the thread ends without
                // sending a request.
                if (FileDownloader.this.getState() == 2) {
                    OkHttpClient client = new OkHttpClient();
                    client.setConnectTimeout(10, TimeUnit.SECONDS);
                    client.setReadTimeout(10, TimeUnit.SECONDS);
                    client.setWriteTimeout(10, TimeUnit.SECONDS);
                    // A size of 0 or less is still unknown after prepareFileInfo (for example, no
                    // Content-Length), and without it progress cannot be computed.
                    if (fileSize <= 0) {
                        fail(null);
                        return;
                    }
                    // Gives up with state 5, and no request, when the bytes already on disk exceed
                    // the free storage StorageUtils reports.
                    if (downloadedLength > StorageUtils.getAvailableStorageSize()) {
                        notifier.showTip(context.getString(R.string.download_failed_overflow), 0);
                        setState((short) 5);
                    } else if (downloadedLength > fileSize) {
                        int downloadProgress = (int) (((float) downloadFile.length() / fileSize) * 100);
                        if (showNotification) {
                            notifier.showTip(context.getString(R.string.download_failed_exception), downloadProgress);
                        }
                        setState((short) 5);
                        FileUtil.deleteFile(downloadFile);
                        download();
                    } else {
                        Log.d("Downloader", "MyThread_.call:");
                        // enqueue returns at once; the callbacks below run on an OkHttp thread,
                        // not this one.
                        call = client.newCall(buildRequest(downloadedLength));
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                Log.d("Downloader", "onFailure_IOException:" + e + " requestState:" + requestState);
                                // A cancelled call from pause() arrives here with state 3. A
                                // failed Range request deletes the partial file and starts over,
                                // which sends a full request because the file is now empty. Any
                                // other failure ends the task.
                                if (FileDownloader.this.getState() == 3) {
                                    pause();
                                } else if (requestState == stateResume) {
                                    setState((short) 5);
                                    setRequestState(statePaused);
                                    if (downloadFile == null) {
                                        createDownloadFile(cacheName, savePath);
                                    }
                                    FileUtil.deleteFile(downloadFile);
                                    download();
                                } else {
                                    fail(e);
                                }
                            }

                            @Override
                            public void onResponse(Response response) throws IOException {
                                if (isDownloading) {
                                    Log.d("Downloader", "onResponse_isWording");
                                    return;
                                }
                                if (response.body() == null || response.body().byteStream() == null) {
                                    Log.d("Downloader", "response.code:" + response.code());
                                    return;
                                }
                                if (!response.isSuccessful()) {
                                    // An error page is no part of the file.
                                    fail(null);
                                    return;
                                }
                                // FileOutputStream is unbuffered, so each 1 KB chunk is on disk
                                // when updateProgress reads the file length.
                                byte[] buffer = new byte[1024];
                                int len = -1;
                                InputStream inputStream = response.body().byteStream();
                                // Only a 206 continues the partial file; a 200 is the whole file again.
                                FileOutputStream fileOutputStream = new FileOutputStream(filePath, response.code() == HttpURLConnection.HTTP_PARTIAL);
                                // The loop also ends once updateProgress sets state 4, before the
                                // next read, because the cache file has been renamed by then.
                                while ((len = inputStream.read(buffer)) != -1 && isDownloading()) { //循环写--边下载边存储
                                    fileOutputStream.write(buffer, 0, len);
                                    updateProgress();
                                }
                                fileOutputStream.close();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The passed value is always replaced. If the folder exists, the result is the partial
         * file's length or 0. If not, the folder and file are created first.
         */
        private long getDownloadedLength(long downloadedLength, String filePath) {
            if (checkFolder(savePath)) {
                if (isDownloadFileExists(filePath)) {
                    downloadedLength = downloadFile.length();
                } else {
                    downloadedLength = 0;
                }
            } else {
                createDownloadFile(cacheName, savePath); //创建本地文件
                if (downloadFile != null) {
                    downloadedLength = downloadFile.length();
                }
            }
            return downloadedLength;
        }

        /**
         * Progress comes from the file length, e.g. 512000 of 1024000 bytes gives 50. Only an
         * exact match with fileSize completes. The rename and apkPath come before the what-2
         * message so the handler installs the renamed file.
         */
        private void updateProgress() {
            progress = (int) (((float) downloadFile.length() / fileSize) * 100);
            if (downloadFile.length() == fileSize) {
                finishDownload();
                sendProgressMessage(2, progress, notifier.getProgress());
                downloadDao.updateFinished(1, downloadUrl);
                setState((short) 4);
            } else {
                sendProgressMessage(1, progress, notifier.getProgress());
            }
        }

        /**
         * 创建请求命令
         *
         * @param completeness 当前已下载完毕字节
         * @return 返回请求参数
         */
        private Request buildRequest(long completeness) {
            Request request;
            Log.d("Downloader", "getRequest_completeness:" + completeness + " requestState:" + requestState);
            // Nothing on disk, or a failed earlier resume, gives a plain request. Otherwise 4096
            // bytes on disk give "Range: bytes=4096-" and stateResume, so a failure is treated in
            // onFailure as a failed resume.
            if (completeness == 0 || requestState == statePaused) {
                setRequestState(stateNew);
                request = new Request.Builder().url(downloadUrl).build();
            } else {
                setRequestState(stateResume);
                request = new Request.Builder().header("Range", "bytes=" + completeness + "-").url(downloadUrl).build();
            }
            return request;
        }
    }
}
