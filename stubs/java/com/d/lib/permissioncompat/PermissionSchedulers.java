// Stand-in for Dsiner's PermissionCompat schedulers: the thread a request is checked on and the
// thread its result is delivered on.
package com.d.lib.permissioncompat;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PermissionSchedulers {

    private static final PermissionSchedulers MAIN = new PermissionSchedulers(null);
    private static final PermissionSchedulers IO = new PermissionSchedulers(
            Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "permission-io");
                    thread.setDaemon(true);
                    return thread;
                }
            }));

    private final Executor executor;

    private PermissionSchedulers(Executor executor) {
        this.executor = executor;
    }

    public static PermissionSchedulers mainThread() {
        return MAIN;
    }

    public static PermissionSchedulers io() {
        return IO;
    }

    void execute(Runnable task) {
        if (executor != null) {
            executor.execute(task);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
