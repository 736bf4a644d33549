/*
 * Keeps the trim window as two px offsets, leftInterval and rightInterval. initInterval sets them
 * from the video length, onTouchEvent moves one edge at a time, and onDraw paints from them. A
 * gesture is claimed only when its DOWN lands near an edge; every move and the release are then
 * reported to the listener. Drags keep the edges two border widths apart and inside the view.
 */
package com.example.library_video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.library_video.util.DensityUtils;

/**
 * The trim window over the thumbnail strip: two borders that can be dragged, with the part
 * outside them dimmed. Its width stands for getTailorMaxTime() seconds. A touch that is not on a
 * border is left to the views beneath.
 */
public class ThumbnailView extends View {

    public interface OnScrollBorderListener {
        /**
         * A border moved; both positions in px from the view's left edge.
         */
        void onScrollBorder(float leftInterval, float rightInterval);

        /**
         * A border was let go.
         */
        void onScrollStateChange();
    }

    private final Paint borderPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final float borderWidth = DensityUtils.dp2px(4f);
    private float tailorMaxTime = 10f;
    private float leftInterval;
    private float rightInterval;
    /**
     * The border being dragged: -1 left, 1 right, 0 none.
     */
    private int dragging;
    private OnScrollBorderListener listener;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    public float getLeftInterval() {
        return leftInterval;
    }

    public float getRightInterval() {
        return rightInterval;
    }

    public float getTailorMaxTime() {
        return tailorMaxTime;
    }

    /**
     * This does not move the borders; only the next initInterval call reads the new value.
     */
    public void setTailorMaxTime(float seconds) {
        tailorMaxTime = seconds;
    }

    /**
     * Opens the window over the first width px, or over the whole video when it is shorter than
     * getTailorMaxTime().
     */
    public void initInterval(int width, float durationSeconds) {
        leftInterval = 0;
        // Example: a width of 600 px and a 4 s video with tailorMaxTime 10 give 600 × 0.4 = 240
        // px. A 25 s video caps the ratio at 1 and opens all 600 px.
        rightInterval = width * Math.min(1f, durationSeconds / tailorMaxTime);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An edge can be grabbed up to four border widths away, which is 16 dp with the 4
                // dp border.
                float reach = borderWidth * 4;
                // If both edges are in reach, the nearer one wins, and a tie picks the left edge.
                if (Math.abs(x - leftInterval) <= reach && Math.abs(x - leftInterval) <= Math.abs(x - rightInterval)) {
                    dragging = -1;
                } else if (Math.abs(x - rightInterval) <= reach) {
                    dragging = 1;
                } else {
                    // Returning false on DOWN means this view gets no further events of the
                    // gesture, which lets them reach the views below.
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == -1) {
                    // The left edge stays in [0, rightInterval − 2 × borderWidth]. With the right
                    // edge at 300 and a 12 px border, a drag to 295 stops at 276.
                    leftInterval = Math.max(0, Math.min(x, rightInterval - borderWidth * 2));
                } else if (dragging == 1) {
                    rightInterval = Math.min(getWidth(), Math.max(x, leftInterval + borderWidth * 2));
                }
                invalidate();
                if (listener != null) {
                    listener.onScrollBorder(leftInterval, rightInterval);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so an interrupted drag is still reported as a
                // release.
                dragging = 0;
                if (listener != null) {
                    listener.onScrollStateChange();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        canvas.drawRect(0, 0, leftInterval, height, shadePaint);
        canvas.drawRect(rightInterval, 0, getWidth(), height, shadePaint);
        // The side borders are drawn inside the window, and the top and bottom bars are half a
        // border thick.
        canvas.drawRect(leftInterval, 0, leftInterval + borderWidth, height, borderPaint);
        canvas.drawRect(rightInterval - borderWidth, 0, rightInterval, height, borderPaint);
        canvas.drawRect(leftInterval, 0, rightInterval, borderWidth / 2, borderPaint);
        canvas.drawRect(leftInterval, height - borderWidth / 2, rightInterval, height, borderPaint);
    }
}
