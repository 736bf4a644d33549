package cn.com.dalteza.manager.c.b.cache;

import cn.com.dalteza.manager.thread.ThreadDispatcher;

public abstract class RequestBuilder<C extends RequestBuilder, Target, Result, Options extends LoadOptions<Result>> {

    protected int width = ThreadDispatcher.getModePool();
    protected int height = ThreadDispatcher.getModeNewThread();
    protected Options options;

    /**
     * Setters return this, cast to C, so calls can be chained. The cast holds only if a subclass
     * passes itself as C.
     */
    public C setWidth(int width) {
        this.width = width;
        return (C) this;
    }

    public C setHeight(int height) {
        this.height = height;
        return (C) this;
    }

}
