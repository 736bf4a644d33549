/*
 * A GLSurfaceView that only asks for a version 2 context. Its Renderer adds no methods.
 */
package com.example.library_video.filter.helper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The library's GL ES 2.0 view. GLSurfaceView runs its GL thread and EGL context; subclasses give
 * it a Renderer and call requestRender when a new frame is to be drawn.
 */
public class GLTextureView extends GLSurfaceView {

    public interface Renderer extends GLSurfaceView.Renderer {
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView accepts this only before setRenderer is called.
        setEGLContextClientVersion(2);
    }
}
