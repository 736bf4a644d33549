/*
 * Holds process-wide runtime objects: the application context, a handler, a four-thread pool and
 * the configured image loader. getInstance creates the single instance lazily without
 * synchronization. init must run before the getters return anything but null, and it also
 * configures the ImageLoader singleton that the adapters use. The ready flag changes only through
 * setReady.
 */
package cn.com.dalteza.manager.api;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import cn.com.dalteza.manager.net.ApiRequests;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppEnvironment {

    private static AppEnvironment instance;

    private ExecutorService threadPool;
    private Handler mainHandler;
    private Context appContext;

    private boolean ready = false;

    private AppEnvironment() {}

    public static AppEnvironment getInstance() {
        if (instance == null) { instance = new AppEnvironment(); }
        return instance;
    }

    public void init(Context context) {
        this.appContext = context;
        // A Handler built with no Looper argument binds to the calling thread's looper, so calling
        // init on the main thread makes this handler post to the main thread.
        mainHandler = new Handler();
        threadPool = Executors.newFixedThreadPool(4);

        initImageLoader(context);
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean flag) {
        this.ready = flag;
    }

    public ExecutorService getThreadPool() { return this.threadPool; }

    public ApiRequests getApiRequests() { return ApiRequests.getInstance(); }

    public Handler getMainHandler() {
        return this.mainHandler;
    }

    public Context getAppContext() {
        return appContext;
    }

    private void initImageLoader(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This is one eighth of the app's memory class, converted to bytes: a memory class of 64
        // MB gives 8,388,608 bytes for the LRU image cache.
        int memoryCache =  1024*1024*manager.getMemoryClass()/8;
        // Image tasks run in first-in, first-out order on three loader threads at low thread
        // priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(2)
                .memoryCache(new LruMemoryCache(memoryCache))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
