/*
 * Static holders set by init; getContext returns null and both sizes stay 0 until init has run,
 * and each call overwrites them.
 */
package com.example.library_video.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the application context and the screen size in pixels for the library's classes that have
 * no context of their own. Filled by init, which the app's Application and the library's
 * activities call.
 */
public class AppContextHolder {
    private static Context context;
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context ctx) {
        // The application context is kept, so the static field keeps no activity alive.
        context = ctx.getApplicationContext();
        // Sizes come from the given context's metrics at call time, so they follow the orientation
        // then current.
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static Context getContext() {
        return context;
    }
}
