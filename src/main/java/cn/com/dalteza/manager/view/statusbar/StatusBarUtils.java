/*
 * Helpers that find the status bar height and pad a view so its content sits below the status bar.
 * applyStatusBarPadding uses getStatusBarHeight, which reads a platform dimension id by reflection
 * and converts it to pixels, with parseIntOrZero turning the reflected id text into a number. If
 * any step fails, the height falls back to 38 pixels.
 */
package cn.com.dalteza.manager.view.statusbar;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class StatusBarUtils {

    // Pushes the view's content below the status bar, optionally growing its height by the same amount.
    public static void applyStatusBarPadding(final View view, final boolean addHeight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Posting runs the change after layout, so getHeight returns the measured height
            // instead of 0.
            view.post(new Runnable() {
                @Override
                public void run() {
                    final int statusBarHeight = getStatusBarHeight(view.getContext().getApplicationContext());
                    int paddingLeft = view.getPaddingLeft();
                    int paddingTop = view.getPaddingTop();
                    int paddingRight = view.getPaddingRight();
                    int paddingBottom = view.getPaddingBottom();
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (addHeight) {
                        // Grows the view so the added top padding does not shrink its content; for
                        // example, 100 px plus a 24 px bar gives 124 px.
                        lp.height = view.getHeight() + statusBarHeight;
                    }
                    view.setLayoutParams(lp);
                    view.setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom);
                }
            });
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Fallback in pixels, kept when any reflection or resource step throws.
        int statusBarHeight = 38;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // If the id text parses to 0, getDimensionPixelSize throws, the exception is caught,
            // and 38 is returned.
            int res_id = parseIntOrZero(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(res_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    public static int parseIntOrZero(String value) {
        int ret = 0;
        // Text that is not all digits, such as "-5", returns 0. Digits that overflow an int, such
        // as "99999999999", also end as 0 through the caught NumberFormatException.
        if (TextUtils.isDigitsOnly(value)) {
            try {
                ret = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
