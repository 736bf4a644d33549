// Stand-in for Dsiner's TaskScheduler: runs work on the main thread through a Handler on the main
// looper.
package com.d.lib.taskscheduler;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.thread.ThreadDispatcher;

public class TaskScheduler {

    /**
     * Runs the task at once when called on the main thread, else queues it there.
     */
    public static void executeMain(Runnable task) {
        ThreadDispatcher.execute(3, task);
    }

    /**
     * Always queues the task on the main thread, to run after the current one.
     */
    public static void postMain(Runnable task) {
        App.getInstance().getMainHandler().post(task);
    }
}
