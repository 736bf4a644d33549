/*
 * Draws numeric items from a NumericWheelAdapter on a vertical wheel and moves them with drags,
 * flings and an animated snap. The position is currentItem plus a sub-item scrollOffset. During
 * motion, doScroll is the only place that changes both, and it keeps the offset under one item
 * height. Touch events feed doScroll directly and start a Scroller fling on release. computeScroll
 * steps the Scroller through doScroll and calls justify to snap when a fling ends, and the snap's
 * own Scroller run ends in finishScrolling. The scrolling and justifying flags track the running
 * phase and make each listener callback fire once per scroll.
 */
package cn.com.dalteza.manager.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import cn.com.dalteza.manager.widget.wheelview.adapter.NumericWheelAdapter;
import cn.com.dalteza.manager.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮选择器。拖动或快速滑动后，滚轮停在离中线最近的一项上，该项即 getCurrentItem()。
 * Scroll listeners hear when a drag starts and when the wheel has settled on an item. A
 * non-cyclic wheel stops at its first and last item; a cyclic one wraps around.
 */
public class WheelView extends View {

    private static final int JUSTIFY_DURATION = 200;

    private NumericWheelAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean cyclic = false;
    private boolean drawShadows = true;
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xEEFFFFFF, 0x00FFFFFF});
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{0xEEFFFFFF, 0x00FFFFFF});
    /**
     * Fixed at 40dp; measuring, drawing and snapping all use this height.
     */
    private int itemHeight;

    /**
     * Distance in px the items are drawn below their rest position; kept within one item height,
     * the whole items are taken into currentItem.
     */
    private float scrollOffset = 0;
    private boolean scrolling = false;
    /**
     * True only while the snap animation from justify runs. computeScroll uses it to tell a
     * finished snap from a finished fling.
     */
    private boolean justifying = false;
    private final Scroller scroller;
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private final int minFlingVelocity;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1, DimenUtil.dpToPx(1)));
        itemHeight = DimenUtil.dpToPx(40);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        // Re-clamps the kept index to the new adapter's item count.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void addScrollingListener(WheelScrollListener listener) {
        if (listener != null) {
            scrollingListeners.add(listener);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps without animation and without telling the scroll listeners. Out-of-range indexes wrap
     * on a cyclic wheel and are clamped otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            currentItem = 0;
        } else if (cyclic) {
            // The double modulo keeps the result non-negative: with 10 items, -1 becomes 9 and 23
            // becomes 3.
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(index, count - 1));
        }
        scrollOffset = 0;
        invalidate();
    }

    private int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            float textWidth = 0;
            for (int i = 0; i < getItemsCount(); i++) {
                textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItemText(i)));
            }
            // Widest item text plus 40dp of side room and the padding; AT_MOST caps this at the
            // parent's limit.
            int desired = (int) textWidth + DimenUtil.dpToPx(40) + getPaddingLeft() + getPaddingRight();
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(desired, width) : desired;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int desired = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(desired, height) : desired;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline so each text is vertically centred on its y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // Draws one item beyond the visible ones on each side, so an item sliding in at an edge
        // appears. Five visible items draw seven.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // A positive scrollOffset pushes everything down, bringing item currentItem - 1
            // towards the centre.
            float y = centerY + i * itemHeight + scrollOffset;
            // Whichever item lies within half an item of the centre line is drawn dark, even
            // mid-scroll.
            boolean centered = Math.abs(y - centerY) < itemHeight / 2f;
            textPaint.setColor(centered ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            canvas.drawText(adapter.getItemText(index), centerX, y + baselineShift, textPaint);
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
        if (drawShadows) {
            topShadow.setBounds(0, 0, getWidth(), (int) top);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, (int) bottom, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch halts a running fling or snap. scrolling stays true, so no second
                // started event is sent.
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                if (dy != 0) {
                    // The first move of a drag reports onScrollingStarted; later moves find
                    // scrolling already set.
                    startScrolling();
                    doScroll(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give px per second, the same units as minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    startScrolling();
                    lastScrollerY = 0;
                    // The bounds are so wide that the Scroller never stops the fling itself. On a
                    // non-cyclic wheel, computeScroll ends it when doScroll can move no further.
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else if (scrolling) {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The Scroller reports an absolute position counted from 0, so only the change since
            // the last frame is applied.
            boolean moved = doScroll(y - lastScrollerY);
            lastScrollerY = y;
            if (!moved && !justifying) {
                // A non-cyclic wheel has hit its end.
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                // A finished snap ends the scroll, and a finished fling is followed by a snap.
                if (justifying) {
                    finishScrolling();
                } else {
                    justify();
                }
            } else {
                invalidate();
            }
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            // Iterates over a copy so a listener can add listeners during the callback.
            for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        justifying = false;
        if (scrolling) {
            scrolling = false;
            for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * Moves the items by delta px, taking whole items into currentItem. Returns false when a
     * non-cyclic wheel is already at the end it is pushed towards.
     */
    private boolean doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        float before = scrollOffset;
        int beforeItem = currentItem;
        scrollOffset += delta;
        // Truncates toward zero. With itemHeight 100, an offset of 130 gives one step, so
        // currentItem drops by one and 30 px remain; an offset of -130 raises currentItem by one
        // and leaves -30.
        int steps = (int) (scrollOffset / itemHeight);
        int target = currentItem - steps;
        if (cyclic) {
            target = ((target % count) + count) % count;
        } else if (target <= 0) {
            target = 0;
            if (scrollOffset > 0 || steps != 0) {
                scrollOffset = Math.min(scrollOffset - steps * itemHeight, 0);
                steps = 0;
            }
        } else if (target >= count - 1) {
            target = count - 1;
            if (scrollOffset < 0 || steps != 0) {
                scrollOffset = Math.max(scrollOffset - steps * itemHeight, 0);
                steps = 0;
            }
        }
        scrollOffset -= steps * itemHeight;
        currentItem = target;
        invalidate();
        // A false result tells computeScroll that a fling has hit a non-cyclic end.
        return before != scrollOffset || beforeItem != currentItem;
    }

    /**
     * Settles on the item nearest the centre line.
     */
    private void justify() {
        // Computes the distance to the nearest rest position. With itemHeight 100, offset 30 gives
        // -30, returning to the same item. Offset 70 gives 30, and reaching 100 lets doScroll step
        // to the previous item with offset 0.
        int delta = Math.round(-scrollOffset + Math.round(scrollOffset / itemHeight) * itemHeight);
        if (delta == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        startScroller(delta);
    }

    private void startScroller(int distance) {
        lastScrollerY = 0;
        scroller.forceFinished(true);
        // Animates from 0 to distance in 200 ms, and computeScroll feeds the per-frame changes to
        // doScroll.
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        invalidate();
    }
}
