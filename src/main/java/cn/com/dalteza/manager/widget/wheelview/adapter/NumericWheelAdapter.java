/*
 * Maps wheel indexes to the numbers minValue..maxValue inclusive and renders each as text;
 * WheelView asks it for the count and for each drawn item's text.
 */
package cn.com.dalteza.manager.widget.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮适配器：第 index 项是 minValue + index，按 format 格式化（如 "%02d"）后接上 label（如 "年"）。
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    /**
     * Empty by default and never null, so when no label is set nothing is appended to the text.
     */
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * The wheel draws the texts itself, so the context is not kept.
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    /**
     * maxValue below minValue gives no items.
     */
    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items, and 5 to 4 gives 0.
        return Math.max(0, maxValue - minValue + 1);
    }

    /**
     * For example with min 1, format "%02d" and label "月", index 2 gives "03月". Out-of-range
     * indexes give null.
     */
    public String getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // String.format uses the default locale.
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return text + label;
    }
}
