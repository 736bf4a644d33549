/*
 * Shows toast messages through one shared Toast, created on first use from the application context
 * held by AppEnvironment. Because the Toast is reused, a new message replaces the text of the
 * toast already on screen instead of queuing another one. Both showToast overloads skip null or
 * empty text before touching the toast.
 */
package cn.com.dalteza.manager.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.dalteza.manager.api.AppEnvironment;

/**
 * Description: 自定义Toast消息，避免重复弹出
 */
public class ToastUtil {

    private static Toast toast;

    private static void ensureToast() {
        if (toast == null) {
            Context context = AppEnvironment.getInstance().getAppContext();
            // Created with empty text and LENGTH_LONG; both show methods replace the text with
            // setText before calling show.
            toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        }
    }

    public static void showToast(CharSequence msg) {
        if (!TextUtils.isEmpty(msg)) {
            ensureToast();
            toast.setText(msg);
            toast.show();
        }
    }

    public static void showToast(int strRes) {
        Resources res = AppEnvironment.getInstance().getAppContext().getResources();
        // getString throws Resources.NotFoundException for an unknown id, so a bad id fails here
        // before the empty check.
        String msg = res.getString(strRes);
        if (!TextUtils.isEmpty(msg)) {
            ensureToast();
            toast.setText(msg);
            toast.show();
        }
    }
}
