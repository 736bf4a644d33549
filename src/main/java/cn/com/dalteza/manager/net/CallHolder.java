package cn.com.dalteza.manager.net;

/**
 * Every HttpManager enqueue method returns one of these, wrapping its call.
 */
public class CallHolder {

    private com.e.a.e_2 call;

    public void setCall(com.e.a.e_2 call) {
        this.call = call;
    }
}
