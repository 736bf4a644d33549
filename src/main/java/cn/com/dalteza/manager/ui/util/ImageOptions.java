package cn.com.dalteza.manager.ui.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.util.DimenUtil;

import com.c.a.b.a.d_2;
import com.c.a.b.c.b_2;
import com.c.a.b.c_2;

/**
 * Holds shared option objects, each built on first request and then reused by every caller.
 */
public class ImageOptions {

    /**
     * Each field stays null until its getter first runs; after that the same instance is returned
     * every time.
     */
    private static c_2 emptyOptions;
    private static c_2 emptyNoonOptions;
    private static c_2 roundedOptions;
    private static c_2 borderedOptions;

    public static c_2 getEmptyOptions() {
        if (emptyOptions == null) {
            // The same placeholder drawable goes to all three of b, a and c, so one picture covers
            // each of those cases. RGB_565 keeps no alpha channel and uses 2 bytes per pixel
            // instead of 4.
            emptyOptions = new c_2.a_2()
                    .a(Bitmap.Config.RGB_565)
                    .a(d_2.EXACTLY)
                    .b(R.drawable.pic_community_empty)
                    .a(R.drawable.pic_community_empty)
                    .c(R.drawable.pic_community_empty)
                    .b(true)
                    .a(true)
                    .a();
        }
        return emptyOptions;
    }

    public static c_2 getEmptyNoonOptions() {
        if (emptyNoonOptions == null) {
            // Same setup as getEmptyOptions, but with the noon variant of the placeholder
            // drawable.
            emptyNoonOptions = new c_2.a_2()
                    .a(Bitmap.Config.RGB_565)
                    .a(d_2.EXACTLY)
                    .b(R.drawable.pic_community_empty_noon)
                    .a(R.drawable.pic_community_empty_noon)
                    .c(R.drawable.pic_community_empty_noon)
                    .b(true)
                    .a(true)
                    .a();
        }
        return emptyNoonOptions;
    }

    public static c_2 getRoundedOptions() {
        if (roundedOptions == null) {
            // The width is computed from 0 dp and the color argument is 0 (transparent), unlike
            // the 1 dp white stroke in getBorderedOptions.
            int strokeWidthRounded = DimenUtil.dpToPx(0.0F);
            roundedOptions = new c_2.a_2()
                    .a(Bitmap.Config.RGB_565)
                    .a(d_2.EXACTLY)
                    .b(true)
                    .a(true)
                    .a(new b_2(0, strokeWidthRounded))
                    .a();
        }
        return roundedOptions;
    }

    public static c_2 getBorderedOptions() {
        if (borderedOptions == null) {
            int strokeWidthRounded = DimenUtil.dpToPx(1.0F);
            borderedOptions = new c_2.a_2()
                    .a(Bitmap.Config.RGB_565)
                    .a(d_2.EXACTLY)
                    .b(true)
                    .a(true)
                    .a(new b_2(Color.WHITE, strokeWidthRounded))
                    .a();
        }
        return borderedOptions;
    }
}
