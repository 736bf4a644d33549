/*
 * Splits the work between two threads. The GL thread creates, resizes and draws with the textures,
 * while the UI thread receives the player's Surface through post. Playback methods only forward to
 * PlayerContainer, and FilterSwitcher holds the filter state used by both touches and drawing.
 * onSurfaceCreated must run before any draw because it sets surfaceTexture, and the frame buffer
 * exists only after onSurfaceChanged.
 */
package com.example.library_video.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;

import com.example.library_video.e.PlayerContainer;
import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.filter.base.OesFilter;
import com.example.library_video.filter.helper.FilterSwitcher;
import com.example.library_video.filter.helper.GLTextureView;
import com.example.library_video.g.GlUtils;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plays videos through the live filters: the player draws into a SurfaceTexture, each frame is
 * copied into a frame buffer, FilterSwitcher filters it, and the result is drawn on the view.
 * Touches passed to handleTouchEvent swipe between the filters.
 */
public class VideoPreviewView extends GLTextureView implements GLTextureView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    private final PlayerContainer player = new PlayerContainer();
    private final FilterSwitcher filterSwitcher = new FilterSwitcher();
    private final OesFilter oesFilter = new OesFilter();
    private final BaseFilter screenFilter = new BaseFilter();
    private SurfaceTexture surfaceTexture;
    private final int[] oesTexture = new int[1];
    private final int[] frameBuffer = new int[1];
    private final int[] frameTexture = new int[1];

    public VideoPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(this);
        // Frames are drawn only on request: onFrameAvailable asks for one per decoded frame, and
        // handleTouchEvent asks after each touch.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setVideoPath(List<String> paths) {
        player.setDataSource(paths);
    }

    public void setMediaCallback(PlayerContainer.MediaCallback callback) {
        player.setCallback(callback);
    }

    public void setOnFilterChangeListener(FilterSwitcher.OnFilterChangeListener listener) {
        filterSwitcher.setOnFilterChangeListener(listener);
    }

    public void startPlayer() {
        player.start();
    }

    public void pausePlayer() {
        player.pause();
    }

    public void releasePlayer() {
        player.release();
    }

    public void seekTo(int ms) {
        player.seekTo(ms);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Length of the video in ms.
     */
    public int getVideoDuration() {
        return player.getDuration();
    }

    /**
     * Reads the event at once and keeps no reference to it.
     */
    public void handleTouchEvent(MotionEvent event) {
        filterSwitcher.onTouchEvent(event);
        // This redraws so a filter swipe still shows while playback is paused and no new frames
        // arrive.
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        oesTexture[0] = GlUtils.createOesTexture();
        surfaceTexture = new SurfaceTexture(oesTexture[0]);
        surfaceTexture.setOnFrameAvailableListener(this);
        oesFilter.init();
        screenFilter.init();
        filterSwitcher.init();
        final Surface surface = new Surface(surfaceTexture);
        // The Surface is built on the GL thread, but setSurface is posted to the view's UI thread,
        // so the player is configured only there.
        post(new Runnable() {
            @Override
            public void run() {
                player.setSurface(surface);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Frees the previous size's buffer and texture before making new ones. On the first call
        // both arrays hold 0, which the delete calls ignore.
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        GLES20.glDeleteTextures(1, frameTexture, 0);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GlUtils.createTextures(1, frameTexture, 0, GLES20.GL_RGBA, width, height);
        oesFilter.onOutputSizeChanged(width, height);
        screenFilter.onOutputSizeChanged(width, height);
        filterSwitcher.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest decoded frame into oesTexture; this must run on the GL thread that
        // owns the context.
        surfaceTexture.updateTexImage();
        // Writes the frame's transform matrix, which may flip or crop it, into the array returned
        // by oesFilter.getTextureMatrix().
        surfaceTexture.getTransformMatrix(oesFilter.getTextureMatrix());
        // Draws the external OES frame into frameTexture so the filters get an ordinary 2D texture
        // at the view's size. The frame buffer is unbound before the filter pass.
        GlUtils.bindFrameBuffer(frameBuffer[0], frameTexture[0]);
        oesFilter.onDrawFrame(oesTexture[0]);
        GlUtils.unbindFrameBuffer();
        filterSwitcher.draw(frameTexture[0]);
        screenFilter.onDrawFrame(filterSwitcher.getTextureId());
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }
}
