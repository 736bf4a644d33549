/*
 * Arranges child views left to right and wraps them onto new rows when the next child would pass
 * the right padding. onMeasure measures every child, sums the row heights into the layout's height
 * and records in lineBreaks a child index for each wrap. onLayout repeats the same wrapping to
 * place children and caches the layout size and one row's height. setOmitItem uses those cached
 * values and lineBreaks to cut the content down to the rows that fit a given height, putting "..."
 * in the last kept child and removing the rest, so it only works after a measure and layout pass.
 */
package cn.com.dalteza.manager.widget.Flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liangfeizc.flowlayout.R;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {
    private final String logTag = "FlowLayout";
    /**
     * Measured height of this layout, copied on the first onLayout call that finds it zero and not
     * updated after that; setOmitItem only trims when the requested height is at most this value.
     */
    private int flowHeight = 0;
    private int flowWidth = 0;
    /**
     * Height of one row plus vertical spacing, taken from the first child seen by onLayout; the
     * local variable of the same name in onLayout is a separate per-row maximum.
     */
    private int childHeight = 0;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * One entry per row wrap found in onMeasure, each meant as the index of the last child on the
     * row before it; rebuilt from scratch on every measure pass.
     */
    private ArrayList<Integer> lineBreaks = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    /**
     * Spacings come from the FlowLayout styleable attributes and default to 5 pixels each when not
     * set; the one-argument constructor leaves both at 0.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            horizontalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_horizontal_spacing, 5);
            verticalSpacing = typedArray.getDimensionPixelSize(R.styleable.FlowLayout_vertical_spacing, 5);
        } finally {
            typedArray.recycle();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent me) {
        return super.dispatchTouchEvent(me);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.i("vvvv", "44 onInterceptTouchEvent:");
        // Returning false never takes the gesture away from children, so taps on the items still
        // reach them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("vvvv", "49 onTouchEvent:");
        return super.onTouchEvent(event);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY spec this is the spec size; a desired size of 0 is passed, so the width
        // never grows to fit the children.
        int widthSize = resolveSize(0, widthMeasureSpec);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int height_line = 0;
        lineBreaks.clear();
        int count = getChildCount();
        int height_box = paddingTop;
        int width_tmp = paddingLeft;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();

            // Each child is measured against this layout's own spec less the padding, so
            // match_parent children get the inner width.
            child.measure(getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom, lp.height));

            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            height_line = Math.max(height, height_line);

            // The running x already includes the spacing after the previous child, so a child
            // wraps when its right edge plus right padding would pass the width; for example 300
            // px wide, padding 10, x at 250 and a 50 px child gives 310 > 300, so it moves to the
            // next row.
            if (width_tmp + width + paddingRight > widthSize) {
                height_box = height_box + height_line + verticalSpacing;
                width_tmp = paddingLeft + width + horizontalSpacing;
                // the new line starts with this child's height
                height_line = height;

                // Records the wrap only after the row's height has been added, so lineBreaks grows
                // in row order.
                recordLineEnd(i);
            } else {
                width_tmp = width_tmp + width + horizontalSpacing;
            }
        }
        //the last row is added here
        int heightSize = resolveSize(height_box + height_line + paddingBottom, heightMeasureSpec);

        // Height is the top padding, every closed row with its spacing, the still-open last row
        // and the bottom padding, resolved against the height spec.
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * For a wrap at child 5 this stores 4, the last child of the previous row; a wrap at index 0
     * or 1 stores 0, which setOmitItem treats as nothing to trim.
     */
    private void recordLineEnd(int i) {
        if (i > 1) {
            lineBreaks.add(i - 1);
        } else {
            lineBreaks.add(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        int x = getPaddingLeft();
        int y = getPaddingTop();

        int paddingRight = getPaddingRight();

        int childHeight = 0;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child instanceof TextView) {
                ((TextView) child).getText().toString();
            }
            //get the height
            if (flowHeight == 0) {
                // These caches fill only once, so later size changes of the layout are not seen by
                // setOmitItem.
                flowHeight = getMeasuredHeight();
            }
            if (flowWidth == 0) {
                flowWidth = getMeasuredWidth();
            }
            if (this.childHeight == 0) {
                // Uses whichever child comes first, even a GONE one.
                this.childHeight = child.getMeasuredHeight() + verticalSpacing;
            }
            // GONE children take no space and keep their old position; onMeasure still counts them
            // when finding the wraps.
            if (child.getVisibility() != GONE) {
                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();

                childHeight = Math.max(ch, childHeight);

                // Same wrap rule as onMeasure, but here the row height grows only from visible
                // children.
                if (x + cw + paddingRight > width) {
                    x = getPaddingLeft();
                    y += childHeight + verticalSpacing;
                    childHeight = ch;
                }

                child.layout(x, y, x + cw, y + ch);

                x += cw + horizontalSpacing;
            }
        }
    }

    //omit some line
    public void setOmitItem(int realityHeight) {
        // Turns a pixel height into a row index and trims after the last child of that row; for
        // example with this.childHeight 60, vertical spacing 10 and realityHeight 130, position
        // starts at 2, 60 * 3 = 180 > 140 lowers it to 1, and lineBreaks.get(1) is used.
        int item = 0;
        if (realityHeight <= flowHeight) {
            Log.i(logTag, "162 position:" + 0 + " realityHeight:" + realityHeight
                    + " childHeight:" + this.childHeight + " flowHeight:" + flowHeight + " ls:" + lineBreaks.size());
            int position = realityHeight / this.childHeight;
            //to consider spacing
            if (this.childHeight * (position + 1) > (realityHeight + verticalSpacing) && position > 0) {
                // Drops one row when the extra row would need more than the spacing that the
                // requested height can absorb; row 0 is never dropped here.
                position--;
            }

            // A position past the recorded wraps leaves item at 0, so nothing is trimmed when
            // every row already fits.
            if (lineBreaks.size() > position) {
                item = lineBreaks.get(position);
            }

            if (item != 0) {
                Log.i(logTag, "179 position:" + position + " realityHeight:" + realityHeight +
                        " childHeight:" + this.childHeight + " item:" + item);

                // The last kept child only shows "..." if it is a TextView; other views are kept
                // unchanged.
                View lineLast = getChildAt(item);

                if (lineLast instanceof TextView) {
                    ((TextView) lineLast).setText("...");
                }
                //to remove all children after item
                removeChildrenAfter(item);
            }
        }
    }

    /**
     * Removes children from the end one at a time until the child at index item is the last one.
     */
    private void removeChildrenAfter(int item) {
        int lastIndex = getChildCount() - 1;
        // For 10 children and item 4 this is 9 - 4 = 5 removals, taking indices 9 down to 5.
        int deleteNum = lastIndex - item;
        if (deleteNum > 0) {
            Log.i(logTag, "200 getChildCount():" + lastIndex);
            // lastIndex is re-read after each removal so the next pass takes the new last child.
            for (int i = deleteNum; i > 0; i--) {
                View view = getChildAt(lastIndex);
                Log.i(logTag, "203 view:" + view + " ccc:" + lastIndex + "  getChildCount():"
                        + (getChildCount()) + " deleteNum:" + deleteNum);
                if (view != null) {
                    removeView(view);
                    lastIndex = getChildCount() - 1;
                }
            }
        }
    }
}
