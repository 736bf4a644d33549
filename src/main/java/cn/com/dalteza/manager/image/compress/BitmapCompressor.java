/*
 * Decodes an image source into a reduced bitmap and encodes it into a byte buffer. The constructor
 * opens one stream and reads only the bounds, the MIME suffix and the orientation into info.
 * compress opens a second stream, so the source must be reopenable. It picks a sample size,
 * rotates JPEGs by their orientation and lowers quality until the output fits options.maxSize in
 * KB.
 */
package cn.com.dalteza.manager.image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import cn.com.dalteza.manager.util.CrashHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class BitmapCompressor {

    /**
     * Supplies the streams. It is opened once for bounds and once more for the full decode.
     */
    final ImageSource source;
    final ImageParams options;
    /**
     * Filled by loadInfo with the source's own width, height, suffix and rotation, whereas options
     * holds the requested output settings.
     */
    final ImageParams info;

    BitmapCompressor(ImageSource source, ImageParams options) throws FileNotFoundException {
        this.source = source;
        this.options = options;
        this.info = new ImageParams();
        loadInfo();
    }

    private void loadInfo() throws FileNotFoundException {
        InputStream stream = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 1;
            stream = source.openStream();
            BitmapFactory.decodeStream(stream, null, o);
            // "image/jpeg" becomes ".jpeg", which compress matches to decide whether to rotate.
            info.suffix = o.outMimeType.replace("image/", ".");
            info.width = o.outWidth;
            info.height = o.outHeight;
            // The orientation is read using the source's cache key as its argument.
            info.degree = ImageUtils.readOrientation(source.getCacheKey());

        } finally {
            CrashHandler.closeQuietly(stream);
        }
    }


    ByteArrayOutputStream compress() throws FileNotFoundException {
        InputStream stream = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = computeSampleSize(info.width, info.height);
            if (options.width > 0 && options.height > 0) {
                int scaleSampleSize = findSampleSize(info.width, info.height, options.width, options.height);
                // The larger sample size wins, so both limits are met: an estimate of 2 and a
                // target box needing 4 decode at 4.
                o.inSampleSize = Math.max(scaleSampleSize, o.inSampleSize);
            }
            o.inJustDecodeBounds = false;
            o.inDither = false;
            o.inPurgeable = true;
            o.inInputShareable = true;
            o.inTempStorage = new byte[16 * 1024];
            stream = source.openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o);
            // Only sources whose suffix is exactly ".jpeg" are rotated, and only when their degree
            // is nonzero.
            if (TextUtils.equals(".jpeg", info.suffix) && info.degree != 0) {
                bitmap = rotate(bitmap, info.degree);
            }
            ByteArrayOutputStream output = compressToLimit(bitmap, options.format, options.quality, options.maxSize);
            // The encoded bytes live in output, so the bitmap can be recycled once compression has
            // finished.
            bitmap.recycle();
            return output;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            CrashHandler.closeQuietly(stream);
        }
    }

    /**
     * 循环调节压缩质量以达到指定大小。
     *
     * @param bitmap  源Bitmap
     * @param format  输出图像格式
     * @param quality 压缩质量
     * @param limit   输出大小，单位：KB
     * @return 输出到指定大小的图像（单位：字节）输出流
     */
    private ByteArrayOutputStream compressToLimit(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int limit) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(format, quality, output);
        if (limit > 0) {
            // Quality never drops below 3. For example, 16 steps to 6 and then to 3, after which
            // the loop ends even if the output is still over the limit.
            while (output.size() / 1024 > limit && quality > 3) {
                output.reset();
                if (quality > 6) {
                    quality = Math.max(quality - 10, 6);
                } else {
                    quality = Math.max(quality - 3, 3);
                }
                bitmap.compress(format, quality, output);
            }
        }
        return output;
    }

    private Bitmap rotate(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap out = null;
        try {
            // Builds a filtered, rotated copy. On OutOfMemoryError the unrotated bitmap is
            // returned, and the source is recycled only when a new copy replaced it.
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // 内存不足时保留原图
        }
        if (out == null) {
            out = bitmap;
        }
        if (bitmap != out) {
            bitmap.recycle();
        }
        return out;
    }

    private int findSampleSize(int actualWidth, int actualHeight, int maxWidth, int maxHeight) {
        int size = 1;
        // Doubles until both sides fit. A 4000x3000 image in a 1000x1000 box goes through sizes 1,
        // 2 and 4 (1000x750), so the result is 4.
        while (actualWidth / size > maxWidth || actualHeight / size > maxHeight) {
            size *= 2;
        }
        return size;
    }

    // 根据宽高比和长边尺寸估算采样率
    private int computeSampleSize(int width, int height) {
        double standardScreen = 1280;
        // Odd dimensions are rounded up to even before the ratio and long side are taken.
        if (width % 2 == 1) {
            width += 1;
        }
        if (height % 2 == 1) {
            height += 1;
        }
        int max = Math.max(width, height);
        int min = Math.min(width, height);
        int inSampleSize = 1;
        float scale = (float) min / max;
        // For ratios above 0.5625, the bands follow the long side. A 4000x3000 image has ratio
        // 0.75 and long side 4000, giving 2.
        if (scale <= 1 && scale > 0.5625) {
            if (max < 1664) {
                inSampleSize = 1;
            } else if (max >= 1664 && max < 4990) {
                inSampleSize = 2;
            } else if (max > 4990 && max < 10240) {
                inSampleSize = 4;
            } else {
                inSampleSize = max / 1280 == 0 ? 1 : max / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // For ratios between 0.5 and 0.5625, the size is long side / 1280, at least 1. For
            // example, 720x1280 has ratio 0.5625 and gives 1.
            inSampleSize = max / 1280 == 0 ? 1 : max / 1280;
        } else {
            // For narrow images, 1000x4000 has ratio 0.25, so the divisor is 1280/0.25 = 5120 and
            // ceil(4000/5120) gives 1.
            inSampleSize = (int) Math.ceil(max / (standardScreen / scale));
        }
        return inSampleSize;
    }


}
