/*
 * Mutable holder for the settings of one download: source url, file name, save path, three boolean
 * switches and the DownloadCallback to report to. Nothing here acts on the values; other code
 * reads them through the getters or, inside the same package, directly through the fields.
 */
package com.obdavex.app.dao;

import com.obdavex.app.download.DownloadCallback;

public class DownloadTask {

    /**
     * Package-private, so code in com.obdavex.app.dao can also set these fields directly.
     */
    String url;
    String fileName;
    String savePath;
    boolean showNotification;
    boolean allow3GDownload;
    boolean allowInstallApk;

    /**
     * Receives onSuccess and onProgress events; it stays null unless setCallback is called, so
     * code reading it has to allow for a missing callback.
     */
    DownloadCallback callback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public boolean isAllow3GDownload() {
        return allow3GDownload;
    }

    public void setAllow3GDownload(boolean allow3GDownload) {
        this.allow3GDownload = allow3GDownload;
    }

    public boolean isAllowInstallApk() {
        return allowInstallApk;
    }

    public void setAllowInstallApk(boolean allowInstallApk) {
        this.allowInstallApk = allowInstallApk;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }
}
