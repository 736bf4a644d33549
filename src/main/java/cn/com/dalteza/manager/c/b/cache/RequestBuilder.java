/*
 * Fluent base for configuring a request: the thread mode that runs the work, the thread mode that
 * delivers results, and the load options. Each setter stores its value and returns this builder
 * cast to its concrete type C, so calls can be chained. The defaults are ThreadDispatcher's pool
 * mode for work and its new-thread mode for delivery.
 */
package cn.com.dalteza.manager.c.b.cache;

import cn.com.dalteza.manager.thread.ThreadDispatcher;

public abstract class RequestBuilder<C extends RequestBuilder, Target, Result, Options extends LoadOptions<Result>> {

    protected int subscribeMode = ThreadDispatcher.getModePool();
    protected int observeMode = ThreadDispatcher.getModeNewThread();
    protected Options options;

    public C subscribeOn(int mode) {
        this.subscribeMode = mode;
        return (C) this;
    }

    public C observeOn(int mode) {
        this.observeMode = mode;
        return (C) this;
    }

    public C apply(Options options) {
        this.options = options;
        return (C) this;
    }

}
