// Stand-in for Dsiner's common library StatusBarCompat: pads a view below a translucent status bar.
package com.d.lib.common.component.statusbarcompat;

import android.view.View;

import cn.com.dalteza.manager.view.statusbar.StatusBarUtils;

public class StatusBarCompat {

    /**
     * From Android 4.4 the status bar can be translucent over the content: the view's top padding
     * grows by the status bar's height (the app's own StatusBarUtils does it, once laid out).
     */
    public static void translucentStatusBarPadding(View view) {
        StatusBarUtils.applyStatusBarPadding(view, false);
    }
}
