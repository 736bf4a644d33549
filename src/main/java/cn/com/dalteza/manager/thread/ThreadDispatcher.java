/*
 * Maps an integer mode to a way of running a task: 1 runs it on a new thread, 2 in the cached pool
 * and 3 on the main thread. Any other value, including getModeCurrent's 0, runs it inline on the
 * caller.
 */
package cn.com.dalteza.manager.thread;

/**
 * 线程调度器
 */
public class ThreadDispatcher {

    public static int getModeCurrent() {
        return 0;
    }

    public static int getModePool() {
        return 2;
    }

    public static int getModeNewThread() {
        return 1;
    }

    public static void execute(int mode, final Runnable runnable) {
        if (mode == 1) {
            TaskExecutor.getInstance().runInNewThread(runnable);
        } else if (mode == 2) {
            TaskExecutor.getInstance().runInPool(runnable);
        } else if (mode == 3) {
            TaskExecutor.getInstance().runOnMain(runnable);
        } else {
            // Mode 0 and unrecognised values run synchronously on the calling thread.
            runnable.run();
        }
    }
}
