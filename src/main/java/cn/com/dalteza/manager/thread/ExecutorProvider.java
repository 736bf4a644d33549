/*
 * Lazily creates one process-wide executor using double-checked locking on a volatile field. The
 * default instance runs each runnable on a brand-new thread through TaskExecutor.
 */
package cn.com.dalteza.manager.thread;

public abstract class ExecutorProvider {

    /**
     * Volatile so that threads skipping the lock see a fully constructed instance.
     */
    private static volatile ExecutorProvider instance;

    protected ExecutorProvider() {
    }

    public static ExecutorProvider getInstance() {
        if (instance == null) {
            synchronized (ExecutorProvider.class) {
                if (instance == null) {
                    instance = create();
                }
            }
        }
        return instance;
    }

    private static ExecutorProvider create() {
        return new ExecutorProvider() {
            @Override
            public void execute(Runnable runnable) {
                TaskExecutor.getInstance().runInNewThread(runnable);
            }
        };
    }

    public abstract void execute(Runnable runnable);

}
