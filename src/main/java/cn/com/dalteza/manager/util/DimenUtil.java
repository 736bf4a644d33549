/*
 * Converts dp values to pixels with the display metrics of the AppEnvironment context.
 */
package cn.com.dalteza.manager.util;

import android.util.TypedValue;

import cn.com.dalteza.manager.api.AppEnvironment;

public class DimenUtil {
    private static int dimenCache = 0;
    /**
     * dp转px
     */
    public static int dpToPx(float dp){
        // Adding 0.5 before the int cast rounds positive results, so 10dp at density 2.75 is 27.5
        // and becomes 28.
        return  (int)(0.5f+TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,AppEnvironment.getInstance().getAppContext().getResources().getDisplayMetrics()));


    }

}
