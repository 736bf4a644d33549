/*
 * Fluent builder that re-encodes an image file away from the calling thread. into posts onStart to
 * the observe mode, runs the options' load on the subscribe mode, then posts its result or
 * Throwable back through deliver. The context-gone check is made when each callback runs, not when
 * it is posted.
 */
package cn.com.dalteza.manager.image.compress;

import android.content.Context;

import cn.com.dalteza.manager.c.b.cache.ContextBoundRequest;
import cn.com.dalteza.manager.c.b.cache.RequestBuilder;
import cn.com.dalteza.manager.c.b.cache.RequestCallback;
import cn.com.dalteza.manager.thread.ThreadDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 图片压缩请求入口：
 * with(context).asBitmap().load(path).apply(options).subscribeOn(mode).observeOn(mode).into(callback).
 * The work runs on the subscribeOn mode and the callback on the observeOn mode (ThreadDispatcher
 * modes). Once the context is gone (collected, or its activity finishing) the callback is skipped.
 */
public class ImageRequestManager extends ContextBoundRequest<ImageRequestManager, ImageRequestManager.BitmapRequest, String> {

    private ImageRequestManager(Context context) {
        super(context);
    }

    /**
     * Each call builds a new manager, so no state is shared between requests.
     */
    public static ImageRequestManager with(Context context) {
        return new ImageRequestManager(context);
    }

    public BitmapRequest asBitmap() {
        return new BitmapRequest();
    }

    /**
     * Re-encodes the image file at the loaded path; the result is the encoded bytes.
     */
    public class BitmapRequest extends RequestBuilder<BitmapRequest, RequestCallback<ByteArrayOutputStream>,
            ByteArrayOutputStream, BitmapRequestOptions> {

        /**
         * The path goes into the inherited uri field that into reads; calling load again replaces
         * it.
         */
        public BitmapRequest load(String path) {
            uri = path;
            return this;
        }

        public void into(final RequestCallback<ByteArrayOutputStream> callback) {
            // Without apply, default options are used: JPEG with no size limit.
            final BitmapRequestOptions requestOptions = options != null ? options : new BitmapRequestOptions();
            // A null path is not rejected here; FileSource throws FileNotFoundException only when
            // its stream is opened.
            final ImageSource source = new FileSource(uri);
            // onStart is posted rather than called, so it runs on the observe mode like the other
            // callbacks.
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
            ThreadDispatcher.execute(subscribeMode, new Runnable() {
                @Override
                public void run() {
                    // Any Throwable from load, runtime exceptions and errors included, is turned
                    // into onError instead of escaping the worker.
                    try {
                        final ByteArrayOutputStream result = requestOptions.load(source);
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } catch (final Throwable e) {
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            });
        }

        private void deliver(final Runnable runnable) {
            ThreadDispatcher.execute(observeMode, new Runnable() {
                @Override
                public void run() {
                    // Because the check runs right before the callback, a context that dies after
                    // posting still suppresses it, and the caller then hears nothing at all.
                    if (!isContextGone()) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * An image file given by its path; the path is also the cache key, from which the EXIF rotation
     * is read.
     */
    private static class FileSource extends ImageSource {
        private final String path;

        FileSource(String path) {
            this.path = path;
        }

        @Override
        public InputStream openStream() throws FileNotFoundException {
            if (path == null) {
                throw new FileNotFoundException("no path");
            }
            return new FileInputStream(new File(path));
        }

        @Override
        public String getCacheKey() {
            return path;
        }
    }
}
