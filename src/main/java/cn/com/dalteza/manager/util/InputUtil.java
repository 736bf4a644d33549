/*
 * Holds a set of date pattern strings and a helper that hides the soft keyboard for an activity.
 */
package cn.com.dalteza.manager.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class InputUtil {
    public static final String[] dateFormats = {"yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmm", "HH:mm:ss", "yyyy-MM-dd", "HH:mm", "yyMMddHHmmss", "yyyy-MM-dd HH:mm"};

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus or the focused view has no window token, since
        // hiding needs that token.
        if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }
}
