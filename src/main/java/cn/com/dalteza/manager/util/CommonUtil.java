/*
 * Small helpers: a prefix test and opening a tel: URI.
 */
package cn.com.dalteza.manager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class CommonUtil {
    public static boolean hasPrefix(String target, String prefix){
        return  !TextUtils.isEmpty(prefix) && target.indexOf(prefix)==0;
    }

    public static void dial(Context context , String phone){
        if (null == context) {
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Strings without the tel: scheme are ignored; ACTION_VIEW on a tel: URI opens the dialer
        // with the number instead of placing the call.
        if (phone.startsWith("tel:")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(phone)));

        }

    }
}
