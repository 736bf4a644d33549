// Stand-in for Dsiner's TaskScheduler: runs work on the main thread through a Handler on the main
// looper.
package com.d.lib.taskscheduler;

import android.os.Handler;
import android.os.Looper;

public class TaskScheduler {

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the task at once when called on the main thread, else queues it there.
     */
    public static void executeMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler().post(task);
        }
    }

    /**
     * Always queues the task on the main thread, to run after the current one.
     */
    public static void postMain(Runnable task) {
        mainHandler().post(task);
    }
}
