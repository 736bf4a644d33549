/*
 * Builds Universal Image Loader display options on demand and keeps each set in a static field, so
 * every call after the first returns the same instance. All four sets decode to RGB_565, scale
 * with ImageScaleType.EXACTLY and cache both in memory and on disk. The first two sets differ only
 * in their placeholder drawable. The last two draw the image as a circle and differ only in border
 * color and width.
 */
package cn.com.dalteza.manager.ui.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.util.DimenUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class ImageOptions {

    /**
     * Each field stays null until its getter first runs and is never reset afterwards.
     */
    private static DisplayImageOptions emptyOptions;
    private static DisplayImageOptions emptyNoonOptions;
    private static DisplayImageOptions roundedOptions;
    private static DisplayImageOptions borderedOptions;

    public static DisplayImageOptions getEmptyOptions() {
        if (emptyOptions == null) {
            // The same placeholder drawable goes to the empty-uri, loading and fail images, so one picture covers
            // each of those cases. RGB_565 keeps no alpha channel and uses 2 bytes per pixel
            // instead of 4.
            emptyOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(R.drawable.pic_community_empty)
                    .showImageOnLoading(R.drawable.pic_community_empty)
                    .showImageOnFail(R.drawable.pic_community_empty)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
        }
        return emptyOptions;
    }

    /**
     * Same settings as getEmptyOptions, with pic_community_empty_noon as the single placeholder
     * for empty URI, loading and failure.
     */
    public static DisplayImageOptions getEmptyNoonOptions() {
        if (emptyNoonOptions == null) {
            emptyNoonOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(R.drawable.pic_community_empty_noon)
                    .showImageOnLoading(R.drawable.pic_community_empty_noon)
                    .showImageOnFail(R.drawable.pic_community_empty_noon)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
        }
        return emptyNoonOptions;
    }

    /**
     * Sets no placeholder drawables, so these options show no placeholder image while loading or
     * after a failure.
     */
    public static DisplayImageOptions getRoundedOptions() {
        if (roundedOptions == null) {
            // A 0 dp width together with stroke color 0, which is fully transparent in Android's
            // ARGB ints, gives a circle with no visible border.
            int strokeWidthRounded = DimenUtil.dpToPx(0.0F);
            roundedOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new CircleBitmapDisplayer(0, strokeWidthRounded))
                    .build();
        }
        return roundedOptions;
    }

    public static DisplayImageOptions getBorderedOptions() {
        if (borderedOptions == null) {
            // Converted from 1 dp once, on the first call; a white stroke of this width draws a
            // ring around the circular image.
            int strokeWidthRounded = DimenUtil.dpToPx(1.0F);
            borderedOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new CircleBitmapDisplayer(Color.WHITE, strokeWidthRounded))
                    .build();
        }
        return borderedOptions;
    }
}
