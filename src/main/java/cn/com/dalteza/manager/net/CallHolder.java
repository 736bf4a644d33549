/*
 * Wraps the OkHttp Call that HttpManager enqueues and hands back to callers.
 */
package cn.com.dalteza.manager.net;

public class CallHolder {

    private com.squareup.okhttp.Call call;

    public void setCall(com.squareup.okhttp.Call call) {
        this.call = call;
    }
}
