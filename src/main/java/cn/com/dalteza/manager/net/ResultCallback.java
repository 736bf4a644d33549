/*
 * Callback contract for HttpManager, which calls both methods on the main thread. A subclass's
 * type argument is read by reflection to choose the parse target.
 */
package cn.com.dalteza.manager.net;

public abstract class ResultCallback<T> {
    public abstract void onFailure(String code, String message);
    public abstract void onSuccess(T data);
}
