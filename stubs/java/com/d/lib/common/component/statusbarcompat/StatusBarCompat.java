// Stand-in for Dsiner's common library StatusBarCompat: pads a view below a translucent status bar.
package com.d.lib.common.component.statusbarcompat;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;

public class StatusBarCompat {

    /**
     * From Android 4.4 the status bar can be translucent over the content: the view's top padding
     * grows by the status bar's height.
     */
    public static void translucentStatusBarPadding(View view) {
        if (view == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
