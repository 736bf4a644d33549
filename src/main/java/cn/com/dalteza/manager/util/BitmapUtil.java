/*
 * Converts bitmaps to and from JPEG files, byte arrays and Base64 text, and shrinks them.
 * compressToLimit lowers JPEG quality step by step until a size cap is met. decodeScaled decodes a
 * file in two passes: first only its dimensions, then a power-of-two subsample derived by
 * calcTargetSize and calcSampleSize, followed by an exact rescale when the sample is still larger
 * than the target.
 */
package cn.com.dalteza.manager.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * 保存bitmap到文件
     **/
    public static void saveBitmap(Bitmap bitmap, File file) {
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            Log.i("uuuu", "248 file:" + file + " out:" + out);
            // A null bitmap writes nothing, which leaves an empty file at the path.
            if (null == bitmap) {
            } else {
                // JPEG at quality 100; JPEG has no alpha channel, so any transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the paths where an exception skips the close above; closing an already closed
            // FileOutputStream has no effect.
            CrashHandler.closeQuietly(out);
        }
    }

    /**
     * 从字节数组解码为位图
     **/
    public static Bitmap decodeBytes(byte[] bytes) {

        // An empty array returns null without calling the decoder; bytes that cannot be decoded
        // also give null from BitmapFactory.
        if (bytes.length == 0) {
            return null;
        }

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 60 JPEG; Base64.DEFAULT inserts a line break every 76 output characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static String bitmapToBase64Small(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Same as bitmapToBase64 but at quality 50, which gives smaller output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bytes = baos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static byte[] base64ToBytes(String base64) {
        // Null or empty text returns null; malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        if (TextUtils.isEmpty(base64)) {
            return null;
        }

        return Base64.decode(base64, Base64.DEFAULT);
    }


    /**
     * 反复压缩bitmap直到图片大小不超过maxKb或质量降到3
     * 返回压缩后的数据流
     */
    public static ByteArrayOutputStream compressToLimit(Bitmap image, Bitmap.CompressFormat outFormat, int quality, int maxKb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        image.compress(outFormat, quality, output); // 按初始质量压缩
        // A non-positive maxKb turns the limit off and returns the first pass as it is.
        if (maxKb <= 0) return output;
        while (true) { // output.size() / 1024 -- 当前数据大小(KB)
            // Size is compared in whole KB by integer division, so maxKb 100 accepts up to 103423
            // bytes. Quality 3 is the floor, so the loop ends even if the cap is never met.
            if (output.size() / 1024 <= maxKb || quality <= 3) break;
            output.reset(); // 重置为0字节
            //质量大于6时每次降低10，否则每次降低3
            if (quality > 6) quality = Math.max(6, quality - 10);
            else quality = Math.max(3, quality - 3);
            image.compress(outFormat, quality, output);
        }
        return output;
    }

    /**
     * reqWidth, reqHeight 均为0时直接解码原图
     * 否则根据指定值，进行等比缩放
     */
    public static Bitmap decodeScaled(File file, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // RGB_565 uses 2 bytes per pixel and has no alpha; it applies only to the scaled path,
        // because the unscaled branch decodes with default options.
        Bitmap.Config config = Bitmap.Config.RGB_565;

        if (reqWidth == 0 && reqHeight == 0) {
            try {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        } else  {
            try {
                //第一次只读取图片尺寸
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // With inJustDecodeBounds the decoder returns null and only fills outWidth and
                // outHeight, so bitmap stays null unless the second pass succeeds.
                opts.inJustDecodeBounds = true;
                opts.inPreferredConfig = config;
                bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
                int srcWidth = opts.outWidth;
                int srcHeight = opts.outHeight;

                // Each call computes one side, and swapping the argument pairs gives the other
                // side. For example, a 4000x3000 source with req 1000x0 gives 1000 and
                // 3000*(1000/4000)=750.
                int desWidth = calcTargetSize(reqWidth, reqHeight, srcWidth, srcHeight);
                int desHeight = calcTargetSize(reqHeight, reqWidth, srcHeight, srcWidth);
                //注意上面 判断完成 再重置如下两个变量

                opts.inJustDecodeBounds = false;
                // For 4000x3000 to 1000x750 both ratios are 4, so inSampleSize is 4 and the decode
                // yields about 1000x750.
                opts.inSampleSize = calcSampleSize(srcWidth, srcHeight, desWidth, desHeight);
                opts.inPreferredConfig = config;
                //第二次才真正读取图片，挑出合适的尺寸
                Bitmap sampledBitmap = BitmapFactory.decodeFile(file.getPath(), opts);
                if (sampledBitmap != null) {
                    //此时获得大概合适尺寸的图片，再缩放到指定尺寸
                    if (sampledBitmap.getWidth() > desWidth || sampledBitmap.getHeight() > desHeight) {
                        bitmap = Bitmap.createScaledBitmap(sampledBitmap, desWidth, desHeight, true);
                        // The sample is recycled at once because the scaled copy replaces it.
                        sampledBitmap.recycle();
                        sampledBitmap = null;
                    } else {
                        bitmap = sampledBitmap;
                    }
                    sampledBitmap = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    //根据目标宽高（其中一项可为0）和当前宽高，确定目标宽高
    private static int calcTargetSize(int aTar, int bTar, int aOri, int bOri) {
        int width;
        if (aTar == 0 && bTar == 0) {
            width = aOri;
        } else if (aTar == 0) {
            width = (int) (aOri * ((double) bTar / bOri));
        } else if (bTar == 0) {
            width = aTar;
        } else {
            width = aTar;
            if ((double) bOri / aOri * width > bTar) {
                width = (int) (bTar / ((double) bOri / aOri));
            }
        }
        return width;
    }

    //根据当前宽高和目标宽高，确定采样率
    private static int calcSampleSize(int wOri, int hOri, int wDes, int hDes) {
        double rate1 = (double) wOri / wDes;
        double rate2 = (double) hOri / hDes;
        double srcRate = Math.min(rate1, rate2);
        float desRate = 1;
        while (desRate * 2 <= srcRate) {
            desRate *= 2;
        }

        return (int) desRate;
    }
}
