/*
 * Writes an in-memory byte buffer to a file path and re-encodes a bitmap at falling quality until
 * it fits a kilobyte limit. compressBitmap produces the buffer, and saveToFile can then store it.
 * saveToFile creates any missing parent directories before opening the file.
 */
package cn.com.dalteza.manager.file;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import cn.com.dalteza.manager.util.CrashHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileWriter {


    private static final String picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

    public static File saveToFile(ByteArrayOutputStream byteArrayOutputStream, String filePath) throws IOException {
        FileOutputStream outputStream = null;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            // Missing parent directories are created first, because FileOutputStream cannot create
            // them and would fail.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outputStream = new FileOutputStream(filePath);
            byteArrayOutputStream.writeTo(outputStream);
            return new File(filePath);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("dsiner", "dsiner--> convertFile error");
            throw e;
        } finally {
            CrashHandler.closeQuietly(outputStream);
        }
    }


    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, int sizeLimit) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(format, quality, output);
        // PNG ignores the quality setting, so the loop is skipped for it. The size is compared in
        // whole KB (1500 bytes counts as 1). Quality 25 steps down to 15, 5, 2 and then 0, where
        // the loop stops.
        if (Bitmap.CompressFormat.PNG != format && sizeLimit > 0) {
            while (output.size() / 1024 > sizeLimit && quality > 0) {
                output.reset();
                if (quality > 10) {
                    quality = Math.max(quality - 10, 0);
                } else {
                    quality = Math.max(quality - 3, 0);
                }
                bitmap.compress(format, quality, output);
            }
        }
        return output;
    }
}
