package com.obdavex.app.dao;

import com.obdavex.app.download.DownloadCallback;

/**
 * Mutable state of one download. The three flags are set independently. Nothing here keeps them
 * exclusive or synchronizes access.
 */
public class DownloadTask {

    /**
     * Package-private, so code in com.obdavex.app.dao can also set these fields directly.
     */
    String url;
    String fileName;
    String suffix;
    boolean downloading;
    boolean completed;
    boolean cancelled;

    /**
     * May be null; this class never invokes it.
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

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }
}
