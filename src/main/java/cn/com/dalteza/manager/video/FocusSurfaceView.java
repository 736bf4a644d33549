/*
 * Overlay view that draws a square focus marker. showFocus places it in white; the result
 * callbacks recolor it and schedule hideRunnable, which clears the point after HIDE_DELAY
 * milliseconds; onDraw draws only while a point is set.
 */
package cn.com.dalteza.manager.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对焦框：点按预览处出现白色方框；对焦成功变绿、失败变红，片刻后消失。
 * It draws over the camera preview and takes no touches.
 */
public class FocusSurfaceView extends View {

    private static final long HIDE_DELAY = 800;
    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_SUCCESS = Color.parseColor("#4CD964");
    private static final int COLOR_FAILED = Color.parseColor("#FF3B30");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point focusPoint;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            focusPoint = null;
            invalidate();
        }
    };

    public FocusSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The 2dp stroke is converted to pixels with the screen density, e.g. 2 × 3.0 = 6 px at
        // density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the marker at the point, in this view's coordinates.
     */
    public void showFocus(Point point) {
        // Cancels a pending hide, so a tap during the delay is not cleared early by the earlier
        // marker's timer.
        removeCallbacks(hideRunnable);
        focusPoint = point;
        paint.setColor(COLOR_FOCUSING);
        invalidate();
    }

    public void onFocusSuccess() {
        finishFocus(COLOR_SUCCESS);
    }

    public void onFocusFailed() {
        finishFocus(COLOR_FAILED);
    }

    /**
     * The camera may report focus on its own thread, so the redraw is posted.
     */
    private void finishFocus(int color) {
        paint.setColor(color);
        postInvalidate();
        // Removing first keeps only one hide pending, so a repeated result restarts the 800 ms
        // delay.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusPoint != null) {
            // A half side of 36dp makes a 72dp square; at density 2 that is 144 px, centred on the
            // point.
            float half = 36 * getResources().getDisplayMetrics().density;
            canvas.drawRect(focusPoint.x - half, focusPoint.y - half, focusPoint.x + half, focusPoint.y + half, paint);
        }
    }
}
