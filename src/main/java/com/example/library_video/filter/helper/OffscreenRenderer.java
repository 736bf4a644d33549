/*
 * The constructor creates an EGL display, a GL ES 2.0 context and a pbuffer surface and makes them
 * current. setFilter can then run the renderer's surface callbacks, and getBitmap can draw and
 * read back, on the same thread. setFilter must come before getBitmap.
 */
package com.example.library_video.filter.helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.example.library_video.g.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Runs a FilterRenderer on an EGL pixel buffer of the given size on the calling thread, and reads
 * the drawn picture back as a Bitmap. Everything from the constructor to destroy runs on one
 * thread.
 */
public class OffscreenRenderer {
    private final int width;
    private final int height;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private FilterRenderer renderer;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // EGL returns its version as major in version[0] and minor in version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig config = GlUtils.chooseConfig(display, false);
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public void setFilter(FilterRenderer renderer) {
        this.renderer = renderer;
        // Passes null for the GL10 and config arguments, so the renderer must not use them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /**
     * Draws one frame, which also runs the renderer's queued work such as setImage, and returns it.
     */
    public Bitmap getBitmap() {
        renderer.onDrawFrame(null);
        // 4 bytes per RGBA pixel: 720x1280 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        // GL rows run bottom up, bitmap rows top down.
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        // Only the flipped copy is returned; the unflipped bitmap is freed at once.
        bitmap.recycle();
        return result;
    }

    public void destroy() {
        // Releasing the context from the thread first lets EGL destroy the surface and context at
        // once, instead of when they stop being current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
    }
}
