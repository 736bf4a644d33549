/*
 * Load options for re-encoding an image: the builder methods change one ImageParams object, and
 * load passes it with the source to BitmapCompressor, whose output bytes become the request's
 * result.
 */
package cn.com.dalteza.manager.image.compress;

import android.graphics.Bitmap;

import cn.com.dalteza.manager.c.b.cache.LoadOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 位图压缩选项：输出格式（默认 JPEG）和输出大小上限（KB，默认不限）。Encoding starts at quality 90
 * and steps down until the output fits the limit.
 */
public class BitmapRequestOptions extends LoadOptions<ByteArrayOutputStream> {

    /**
     * format and maxSize change this same object, so they must be called before load runs.
     */
    private final ImageParams params = new ImageParams();

    public BitmapRequestOptions() {
        params.format = Bitmap.CompressFormat.JPEG;
        params.quality = 90;
        params.maxSize = 0;
    }

    public BitmapRequestOptions format(Bitmap.CompressFormat format) {
        params.format = format;
        return this;
    }

    public BitmapRequestOptions maxSize(int kb) {
        params.maxSize = kb;
        return this;
    }

    @Override
    public ByteArrayOutputStream load(ImageSource source) throws IOException {
        return new BitmapCompressor(source, params).compress();
    }
}
