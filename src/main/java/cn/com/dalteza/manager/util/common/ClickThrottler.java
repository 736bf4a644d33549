/*
 * Blocks repeated actions: isWithinInterval returns true while fewer than interval ms have passed
 * since the last call it let through.
 */
package cn.com.dalteza.manager.util.common;

/**
 * 防快速多次点击操作
 */
public class ClickThrottler {
    private long lastTime;

    /**
     * 距上次记录是否小于指定时间间隔， 若是需要拦截。
     */
    public boolean isWithinInterval(long interval) {
        long current = System.currentTimeMillis();
        boolean ret = current - lastTime < interval;
        if (!ret) {
            lastTime = current;
        }
        return ret;
    }
}
