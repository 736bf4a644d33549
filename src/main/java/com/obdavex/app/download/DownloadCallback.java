/*
 * Logs each success and progress event and forwards it to the listener set through setListener.
 */
package com.obdavex.app.download;

import android.util.Log;

public class DownloadCallback {

    private String tag = "DownloadCallback";

    private DownloadListener listener = null;
    private int progress = -1;

    public interface DownloadListener {

        void onSuccess(DownloadFile file);

        void onProgress(int progress, String path);
    }

    public void onSuccess(DownloadFile file) {
        Log.i(tag, "onSuccess");
        // With no listener set, the event is only logged and then dropped.
        if (listener != null) {
            listener.onSuccess(file);
        }

    }

    /**
     * The same progress value goes into the log and to the listener unchanged.
     */
    public void onProgress(int progress, String path) {
        Log.i(tag, "onProgress_progress:" + progress);
        if (listener != null) {
            listener.onProgress(progress, path);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

}
