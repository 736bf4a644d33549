/*
 * Runs on three threads: public methods come from the UI thread, Renderer callbacks and queued
 * events run on the GL thread, and the recorder has its own audio thread. A camera frame reaches
 * the SurfaceTexture, onFrameAvailable asks for a render, and onDrawFrame draws it in three passes
 * and then, while recording, once more into the encoder's EGL surface in the same context.
 * recorderLock guards the recorder and its size between UI and GL threads, and cameraManager is
 * locked on itself. setSavePath must come before startRecord, and startRecord needs the frame size
 * that openCamera sets.
 */
package com.example.library_video.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.example.library_video.camera.CameraErrorListener;
import com.example.library_video.camera.CameraManager;
import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.filter.base.OesFilter;
import com.example.library_video.filter.d.Rotation;
import com.example.library_video.filter.d.TextureRotation;
import com.example.library_video.filter.helper.FilterSwitcher;
import com.example.library_video.filter.helper.GLTextureView;
import com.example.library_video.filter.media.VideoRecorder;
import com.example.library_video.g.GlUtils;

import java.io.IOException;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview through the live filters, and recording of what it shows with sound. The camera
 * frame is turned upright into a frame buffer, FilterSwitcher filters it, and the result is drawn
 * centre-cropped on the view and, while recording, at full size into the recorder. The owner
 * passes its onResume and onPause on, which open and close the camera.
 */
public class CameraView extends GLTextureView implements GLTextureView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "CameraView";
    /**
     * 3 Mbit/s for the H.264 track.
     */
    private static final int BIT_RATE = 3000000;

    private final CameraManager cameraManager = new CameraManager();
    private final FilterSwitcher filterSwitcher = new FilterSwitcher();
    private final OesFilter oesFilter = new OesFilter();
    private final BaseFilter screenFilter = new BaseFilter();
    private final FloatBuffer cubeBuffer = GlUtils.createBuffer(BaseFilter.CUBE);
    private final FloatBuffer textureBuffer = GlUtils.createBuffer(BaseFilter.TEXTURE);
    /**
     * One-element arrays hold GL names for the glGen and glDelete calls.
     */
    private final int[] oesTexture = new int[1];
    private final int[] frameBuffer = new int[1];
    private final int[] frameTexture = new int[1];
    private SurfaceTexture surfaceTexture;
    /**
     * Texture coordinates that turn the sensor image upright; rebuilt on each open.
     */
    private FloatBuffer cameraTextureBuffer;
    /**
     * Null until both the frame and view sizes are known.
     */
    private FloatBuffer screenCubeBuffer;
    /**
     * Written by switchCamera on the UI thread and read by openCamera on the GL thread.
     */
    private volatile int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CameraErrorListener errorListener;
    private int viewWidth;
    private int viewHeight;
    /**
     * 0 means no frame buffer yet; startRecord reads these on the UI thread.
     */
    private volatile int frameWidth;
    private volatile int frameHeight;

    private String savePath;
    private final Object recorderLock = new Object();
    private VideoRecorder recorder;
    private volatile boolean recording;
    private int recordWidth;
    private int recordHeight;
    private EGLDisplay encoderDisplay = EGL14.EGL_NO_DISPLAY;
    /**
     * Made on the GL thread for the first recorded frame and destroyed by releaseEncoderSurface.
     */
    private EGLSurface encoderSurface = EGL14.EGL_NO_SURFACE;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A config a MediaCodec input surface accepts, so that recording can draw with it.
        setEGLConfigChooser(new EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, javax.microedition.khronos.egl.EGLDisplay display) {
                int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                egl.eglChooseConfig(display, attributes, configs, 1, count);
                if (count[0] == 0) {
                    // Index 10 holds the recordable key; EGL_NONE there ends the list, so the
                    // second try asks only for RGBA8888 with ES 2.
                    attributes[10] = EGL10.EGL_NONE;
                    egl.eglChooseConfig(display, attributes, configs, 1, count);
                }
                return configs[0];
            }
        });
        setRenderer(this);
        // Draws only when requested, which onFrameAvailable does once per camera frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public int getCameraId() {
        return cameraId;
    }

    public void switchCamera() {
        // The facing constant is also used as the camera id passed to open and getCameraInfo.
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Reopened on the GL thread because openCamera makes GL calls for the frame buffer.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    public void setOnFilterChangeListener(FilterSwitcher.OnFilterChangeListener listener) {
        filterSwitcher.setOnFilterChangeListener(listener);
    }

    /**
     * Told when the camera cannot be opened, e.g. without the camera permission; may be called
     * off the UI thread.
     */
    public void setPermissionCallback(CameraErrorListener listener) {
        errorListener = listener;
        cameraManager.setErrorListener(listener);
    }

    public void focusAt(Point point, Camera.AutoFocusCallback callback) {
        // Locked because the UI thread and the GL thread both use cameraManager.
        synchronized (cameraManager) {
            cameraManager.focusAt(point, callback);
        }
    }

    /**
     * Swipes between the filters.
     */
    public void handleTouch(MotionEvent event) {
        filterSwitcher.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        synchronized (cameraManager) {
            // The camera is closed before the GL thread pauses.
            cameraManager.closeCamera();
        }
        // The recorder's EGL surface belongs to the GL context that the pause ends.
        queueEvent(releaseEncoderSurface);
        super.onPause();
    }

    public void release() {
        synchronized (cameraManager) {
            cameraManager.closeCamera();
        }
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    /**
     * Starts recording what the view shows, at the camera frame's size, to the save path.
     */
    public void startRecord() throws IOException {
        // Built outside the lock; frameWidth and frameHeight must already be set by openCamera, so
        // call this after the preview has started.
        VideoRecorder newRecorder = new VideoRecorder(savePath, frameWidth, frameHeight, BIT_RATE);
        synchronized (recorderLock) {
            // Size and recorder are set together so recordFrame always uses a matching pair.
            recordWidth = frameWidth;
            recordHeight = frameHeight;
            recorder = newRecorder;
        }
        // Set after the recorder is published, so the next drawn frame finds it.
        recording = true;
    }

    /**
     * Ends the recording and returns once the file is written.
     */
    public void stopRecord() {
        // Cleared first so draws stop calling recordFrame; taking the recorder under the lock
        // waits for a frame being recorded to finish.
        recording = false;
        VideoRecorder oldRecorder;
        synchronized (recorderLock) {
            oldRecorder = recorder;
            recorder = null;
        }
        // The EGL surface is destroyed on the GL thread that made it; stop then blocks this thread
        // and throws IllegalStateException when nothing was recorded.
        queueEvent(releaseEncoderSurface);
        if (oldRecorder != null) {
            oldRecorder.stop();
        }
    }

    public void pauseRecord(boolean pause) {
        synchronized (recorderLock) {
            if (recorder != null) {
                // While paused, recordFrame skips frames and the recorder skips audio.
                recorder.setPaused(pause);
            }
        }
    }

    public void resumeRecord(boolean resume) {
        // resumeRecord(true) is pauseRecord(false).
        pauseRecord(!resume);
    }

    /**
     * Whether the frames shown go into the recording.
     */
    public void setRecording(boolean recording) {
        // Only gates drawing into the recorder; it neither creates nor stops one.
        this.recording = recording;
    }

    /**
     * Runs on the GL thread; leaving EGL_NO_SURFACE makes the next recorded frame build a new
     * surface.
     */
    private final Runnable releaseEncoderSurface = new Runnable() {
        @Override
        public void run() {
            if (encoderSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(encoderDisplay, encoderSurface);
                encoderSurface = EGL14.EGL_NO_SURFACE;
            }
        }
    };

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context makes the old handles meaningless; frameWidth 0 forces openCamera to
        // rebuild the frame buffer and texture in this context.
        encoderSurface = EGL14.EGL_NO_SURFACE;
        frameWidth = 0;
        frameHeight = 0;
        oesTexture[0] = GlUtils.createOesTexture();
        // The camera writes its frames into the OES texture through this SurfaceTexture.
        surfaceTexture = new SurfaceTexture(oesTexture[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        oesFilter.init();
        screenFilter.init();
        filterSwitcher.init();
        openCamera();
    }

    private void openCamera() {
        Point size;
        synchronized (cameraManager) {
            try {
                // On failure the error is reported and the previous frame buffer and size are
                // kept.
                cameraManager.open(cameraId);
                cameraManager.setPreviewTexture(surfaceTexture);
                cameraManager.startPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera " + cameraId + " cannot be opened", e);
                if (errorListener != null) {
                    errorListener.onCameraError();
                }
                return;
            }
            size = cameraManager.getPreviewPoint();
        }
        // The sensor is mounted turned; the front camera's picture is also mirrored, as in a
        // mirror.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Any orientation other than 270 is treated as 90.
        cameraTextureBuffer = GlUtils.createBuffer(TextureRotation.getRotation(
                info.orientation == 270 ? Rotation.ROTATION_270 : Rotation.ROTATION_90, false, !front));
        // Rebuilt only when the preview size changes; on the first run the names are 0, which the
        // delete calls ignore.
        if (size != null && (size.x != frameWidth || size.y != frameHeight)) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GlUtils.createTextures(1, frameTexture, 0, GLES20.GL_RGBA, size.x, size.y);
            // Filters run at the camera's size, not the view's.
            filterSwitcher.onSurfaceChanged(size.x, size.y);
            frameWidth = size.x;
            frameHeight = size.y;
            updateScreenCube();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // The view size can change without a new camera, so the screen quad is recomputed here
        // too.
        updateScreenCube();
    }

    /**
     * Scales the quad beyond the view so that the frame fills it with its middle part.
     */
    private void updateScreenCube() {
        // Without both sizes screenCubeBuffer stays null and onDrawFrame draws nothing.
        if (frameWidth == 0 || viewWidth == 0) {
            return;
        }
        // Example: frame 1080x1440 in a 1080x1920 view gives scale max(1, 1.333) = 1.333, x =
        // 1.333 and y = 1.0, so the quad overhangs left and right and the sides are cropped.
        float scale = Math.max((float) viewWidth / frameWidth, (float) viewHeight / frameHeight);
        float x = frameWidth * scale / viewWidth;
        float y = frameHeight * scale / viewHeight;
        screenCubeBuffer = GlUtils.createBuffer(new float[]{-x, -y, x, -y, -x, y, x, y});
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Called before the early return so each frame is consumed; the SurfaceTexture sends no
        // new frame notice until it is.
        surfaceTexture.updateTexImage();
        if (frameWidth == 0 || screenCubeBuffer == null) {
            return;
        }
        surfaceTexture.getTransformMatrix(oesFilter.getTextureMatrix());
        // Pass one: the camera frame is drawn upright into frameTexture at the camera's size.
        GlUtils.bindFrameBuffer(frameBuffer[0], frameTexture[0]);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        oesFilter.onDraw(oesTexture[0], cubeBuffer, cameraTextureBuffer);
        GlUtils.unbindFrameBuffer();
        // Pass two: the current filter, its result read back through getTextureId.
        filterSwitcher.draw(frameTexture[0]);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Pass three: the filtered frame centre-cropped onto the view.
        screenFilter.onDraw(filterSwitcher.getTextureId(), screenCubeBuffer, textureBuffer);
        if (recording) {
            recordFrame();
        }
    }

    /**
     * Draws the filtered frame once more into the recorder's surface, in the same GL context.
     */
    private void recordFrame() {
        // The lock is held through the draw, so stopRecord cannot take the recorder away
        // mid-frame.
        synchronized (recorderLock) {
            if (recorder == null || recorder.isPaused()) {
                return;
            }
            // The current display, context and surfaces are saved to be restored after drawing
            // into the encoder's surface.
            EGLDisplay display = EGL14.eglGetCurrentDisplay();
            EGLContext context = EGL14.eglGetCurrentContext();
            EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            if (encoderSurface == EGL14.EGL_NO_SURFACE) {
                int[] configId = new int[1];
                // The window surface must use the context's config, which is found by its config
                // id.
                EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
                android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
                EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                        configs, 0, 1, new int[1], 0);
                encoderDisplay = display;
                encoderSurface = EGL14.eglCreateWindowSurface(display, configs[0], recorder.getInputSurface(),
                        new int[]{EGL14.EGL_NONE}, 0);
            }
            // The same context is kept, so the filter's texture and programs work on this surface.
            EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
            // The whole frame at the camera's size, drawn with the full quad and no crop.
            GLES20.glViewport(0, 0, recordWidth, recordHeight);
            screenFilter.onDraw(filterSwitcher.getTextureId(), cubeBuffer, textureBuffer);
            // The recorder's clock, without pauses, is also the audio track's clock.
            EGLExt.eglPresentationTimeANDROID(display, encoderSurface, recorder.getTimestampNs());
            EGL14.eglSwapBuffers(display, encoderSurface);
            // The view's surfaces come back so the next frame draws to the screen.
            EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
            // Drains without waiting, after each recorded frame.
            recorder.drainVideo();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only schedules a draw; the texture is updated on the GL thread in onDrawFrame.
        requestRender();
    }
}
