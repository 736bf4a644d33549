/*
 * Maps the EXIF orientation tag of an image file to a rotation in degrees through ExifInterface.
 */
package cn.com.dalteza.manager.image.compress;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;

public class ImageUtils {

    /**
     * 读取图片 EXIF 中的旋转角度：0、90、180 或 270。A path that is empty, unreadable or without
     * orientation gives 0.
     */
    public static int readOrientation(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL, which the default branch maps to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations such as flips and transposes also land here and give 0, so
                // only pure rotations are reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
