/*
 * Singleton holding a main-thread Handler, a cached thread pool and a single-thread executor. They
 * are created when getInstance is first called, through the holder class. Its dispatch methods are
 * package-private and are reached via ThreadDispatcher and ExecutorProvider.
 */
package cn.com.dalteza.manager.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器
 */
public class TaskExecutor {

    private Handler mainHandler;
    private ExecutorService cachedPool;
    private ExecutorService singlePool;

    private TaskExecutor() {
        mainHandler = new Handler(Looper.getMainLooper());
        cachedPool = Executors.newCachedThreadPool();
        singlePool = Executors.newSingleThreadExecutor();
    }

    static TaskExecutor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    void runOnMain(Runnable runnable) {
        // Compares threads to decide the path: on the main thread the runnable runs synchronously,
        // with null ignored, and otherwise it is posted to the main looper.
        boolean isMain = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isMain) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            mainHandler.post(runnable);
        }
    }

    void runInPool(Runnable runnable) {
        cachedPool.execute(runnable);
    }

    void runInNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * The JVM initialises the holder class once, on first access, which makes the creation lazy
     * and thread-safe without locks.
     */
    private static class InstanceHolder {
        private final static TaskExecutor INSTANCE = new TaskExecutor();
    }

}
