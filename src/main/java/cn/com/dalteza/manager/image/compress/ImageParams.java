/*
 * Plain mutable holder used both as request options and as source info; it sets no defaults, so
 * unset ints are 0 and format is null.
 */
package cn.com.dalteza.manager.image.compress;

import android.graphics.Bitmap;

/**
 * 图片参数。As request options: target box (width, height; 0 = no box), output format, quality
 * (0-100) and size limit in KB (0 = none). As source info: suffix (".jpeg", ".png"), size and EXIF
 * rotation in degrees.
 */
public class ImageParams {

    public String suffix;
    public int width;
    public int height;
    public int degree;
    public int quality;
    public int maxSize;
    public Bitmap.CompressFormat format;
}
