/*
 * Contract through which a request reports that it started and then how it ended.
 */
package cn.com.dalteza.manager.c.b.cache;

/**
 * 请求回调：开始、成功（带结果）、失败（带原因）。Called on the thread the request observes on.
 */
public interface RequestCallback<T> {

    void onStart();

    void onSuccess(T result);

    void onError(Throwable e);
}
