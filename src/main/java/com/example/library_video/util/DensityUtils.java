/*
 * Converts dp to whole pixels with the system density, rounding to nearest: 10 dp at 2.75 gives
 * 28.
 */
package com.example.library_video.util;

import android.content.res.Resources;

public class DensityUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
