/*
 * Wraps android.util.Log at info, debug and error levels, dropping each message unless
 * AppEnvironment.getInstance().isReady() returns true.
 */
package cn.com.dalteza.manager.util;

import android.util.Log;

import cn.com.dalteza.manager.api.AppEnvironment;

public class LogUtil {
    /**
     * Log.i
     */
    public static void logInfo(String tag, String msg) {
        // The check runs on every call, so messages logged before readiness are discarded, not
        // queued.
        if (AppEnvironment.getInstance().isReady()) {
            Log.i(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (AppEnvironment.getInstance().isReady()) {
            Log.d(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (AppEnvironment.getInstance().isReady()) {
            Log.e(tag, msg);
        }
    }
}
