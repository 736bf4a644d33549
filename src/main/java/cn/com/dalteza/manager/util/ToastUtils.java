package cn.com.dalteza.manager.util;

import android.view.View;
import android.widget.TextView;

/**
 * View helpers. Toasts go through ui/util/ToastUtil and the status bar height through
 * view/statusbar/StatusBarUtils.
 */
public class ToastUtils {

    /**
     * Looks a child up by id; null when the root is null or holds no such view.
     */
    public static View findView(View root, int id) {
        if (root == null) {
            return null;
        }
        return root.findViewById(id);
    }

    /**
     * Null-safe: a null view is skipped and a null text shows as empty.
     */
    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }
}
