/*
 * Draws a round record button and turns raw touch events into four gesture callbacks for one
 * OnGestureListener. A Runnable posted on finger-down separates a tap from a long press, and the
 * longPressed flag it sets decides what finger-up reports. The recording look and progress are
 * driven from outside through beginRecording, repeated setProgress calls and endRecording, and
 * onDraw reads max, progress and recording. The finished flag makes onFinish fire at most once
 * between beginRecording calls.
 */
package cn.com.dalteza.manager.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 录制按钮：按住录制，松开结束，外圈显示录制进度。
 * A short tap reports onClick; holding past the long-press timeout reports onLongClick, and lifting
 * the finger after that reports onLift. When the progress reaches the maximum during a recording,
 * onFinish is reported once.
 */
public class RecordedButton extends View {

    public interface OnGestureListener {
        void onClick();

        void onLongClick();

        void onLift();

        void onFinish();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private OnGestureListener gestureListener;
    private int max = 100;
    private float progress = 0;
    private boolean recording = false;
    private boolean finished = false;
    private boolean longPressed = false;

    /**
     * Sets the flag before calling the listener, so the next ACTION_UP reports onLift instead of
     * onClick.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (gestureListener != null) {
                gestureListener.onLongClick();
            }
        }
    };

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.parseColor("#CCFFFFFF"));
        centerPaint.setColor(Color.WHITE);
        progressPaint.setColor(Color.parseColor("#2F7CF6"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setMax(int max) {
        // Kept at least 1 because onDraw divides by max, so a zero or negative value becomes 1.
        this.max = Math.max(1, max);
        invalidate();
    }

    /**
     * Progress in the same unit as the maximum (here milliseconds).
     */
    public void setProgress(float progress) {
        // Clamped to 0..max for drawing, so with max 10000 a progress of 10500 is stored as 10000.
        // onFinish needs recording on and finished still false, and only beginRecording resets
        // finished, so one recording reports it once.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
        if (recording && !finished && progress >= max) {
            finished = true;
            if (gestureListener != null) {
                gestureListener.onFinish();
            }
        }
    }

    /**
     * Switches to the recording look: a larger ring carrying the progress arc.
     */
    public void beginRecording() {
        recording = true;
        finished = false;
        invalidate();
    }

    public void endRecording() {
        recording = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Only down, up and cancel are handled, so moving the finger off the button does not
        // cancel the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // Removing the pending long press makes a release before the timeout count as a
                // click.
                removeCallbacks(longPressRunnable);
                if (longPressed) {
                    if (gestureListener != null) {
                        gestureListener.onLift();
                    }
                } else {
                    if (gestureListener != null) {
                        gestureListener.onClick();
                    }
                    // Also runs any standard click listener and the View's accessibility click
                    // handling.
                    performClick();
                }
                longPressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never reports onClick, and it reports onLift only if the
                // long press already fired.
                removeCallbacks(longPressRunnable);
                if (longPressed && gestureListener != null) {
                    gestureListener.onLift();
                }
                longPressed = false;
                break;
        }
        // Consuming the down event is what makes the view receive the later up or cancel.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Sizes follow the smaller half-side. Idle, the ring is 80% and the centre 60% of radius.
        // While recording, the ring is 100% and the centre 45%, and the progress stroke is 12%.
        float radius = Math.min(cx, cy);
        float stroke = radius * 0.12f;
        float ringRadius = recording ? radius : radius * 0.8f;
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        canvas.drawCircle(cx, cy, recording ? radius * 0.45f : radius * 0.6f, centerPaint);
        if (recording && progress > 0) {
            progressPaint.setStrokeWidth(stroke);
            // Inset by half the stroke so the arc's outer edge meets the ring's edge. For example,
            // radius 100 and stroke 12 give an arc radius of 94.
            float arcRadius = ringRadius - stroke / 2f;
            arcBounds.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
            // Starts at the top and sweeps clockwise, so progress 2500 of max 10000 gives 90
            // degrees.
            canvas.drawArc(arcBounds, -90, 360f * progress / max, false, progressPaint);
        }
    }
}
