/*
 * WheelView fires each callback once per scroll, from its touch and scroll handling on the UI
 * thread.
 */
package cn.com.dalteza.manager.widget.wheelview;

/**
 * 滚轮滚动监听：手指开始拖动时 onScrollingStarted，滚动停稳并对齐到某一项后 onScrollingFinished。
 */
public interface WheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
