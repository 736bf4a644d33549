/*
 * Static GL ES 2.0 and EGL helpers that must run on a thread with a current GL context, except
 * chooseConfig, which needs only an initialized display. createProgram compiles through loadShader
 * and returns 0 on any failure, as GL uses 0 for no object. The texture makers share
 * setTextureParameters, and bindFrameBuffer is paired with unbindFrameBuffer around offscreen
 * draws. createBuffer makes the direct float buffers that vertex attributes read.
 */
package com.example.library_video.g;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL ES 2.0 helpers: programs, textures, frame buffers and the EGL config of the offscreen
 * contexts.
 */
public class GlUtils {
    private static final String TAG = "GlUtils";

    /**
     * Compiles and links the two shaders; returns 0 when either fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting attached shaders only flags them; GL frees them when the program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // On a failed link the info log is logged and the program deleted, so callers test only
        // for 0.
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Returns the shader name, or 0 after logging the compile log and deleting the shader.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static FloatBuffer createBuffer(float[] data) {
        // Four bytes per float in native order, as GL reads it; e.g. 8 floats take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position reset to 0 so a vertex attribute pointer reads from the first value.
        buffer.put(data).position(0);
        return buffer;
    }

    /**
     * Sets linear filtering and edge clamping on the texture bound to target.
     */
    public static void setTextureParameters(int target) {
        // Linear filtering without mipmaps and edge clamping are what external OES textures
        // accept, and what GL ES 2 needs for sizes that are not powers of two.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Creates an external (OES) texture for a camera or video SurfaceTexture and leaves it bound.
     */
    public static int createOesTexture() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return texture[0];
    }

    /**
     * Creates n empty 2D textures of the given size and format into textures from offset on.
     */
    public static void createTextures(int n, int[] textures, int offset, int format, int width, int height) {
        // Names are written into textures[offset] through textures[offset + n - 1].
        GLES20.glGenTextures(n, textures, offset);
        for (int i = offset; i < offset + n; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Null data allocates storage with undefined content; GL ES 2 needs the internal and
            // pixel formats to match, so format is passed as both.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                    GLES20.GL_UNSIGNED_BYTE, null);
            setTextureParameters(GLES20.GL_TEXTURE_2D);
        }
        // Unbinding keeps later texture calls from changing the last texture made here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Binds the frame buffer with the texture as its colour attachment, so draws land in it.
     */
    public static void bindFrameBuffer(int frameBuffer, int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // Level 0 of the texture becomes the colour target; completeness is not checked here.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
    }

    public static void unbindFrameBuffer() {
        // Name 0 sends drawing back to the current window or pbuffer surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * An RGBA8888 GL ES 2 config for a window surface a MediaCodec encoder reads (window true) or
     * for a pixel buffer; null when the display has none.
     */
    public static EGLConfig chooseConfig(EGLDisplay display, boolean window) {
        // For a pbuffer the recordable key is replaced by EGL_NONE, which ends the list there, so
        // the following 1 and EGL_NONE are never read.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, window ? EGL14.EGL_WINDOW_BIT : EGL14.EGL_PBUFFER_BIT,
                window ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only one config is asked for; a failed call or zero matches gives null.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }
}
