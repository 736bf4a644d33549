/*
 * clip opens the input on the caller's thread, then a new thread runs transcode. transcode sets up
 * a muxer, an encoder fed through an EGL window surface, and a decoder that renders into a
 * SurfaceTexture. Its loop feeds samples to the decoder, draws each decoded frame in range through
 * OesFilter into an offscreen texture and then through the chosen filter onto the encoder's
 * surface, and drains the encoder into the muxer. The audio is copied after the video. encoder,
 * muxer and videoOutputTrack hold a single run's state. frameLock hands frame arrivals from the
 * SurfaceTexture listener to the drawing loop.
 */
package com.example.library_video.filter.media;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.example.library_video.filter.base.BaseFilter;
import com.example.library_video.filter.base.OesFilter;
import com.example.library_video.filter.helper.FilterFactory;
import com.example.library_video.filter.helper.FilterType;
import com.example.library_video.g.GlUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cuts a stretch out of a video into a new MP4 on a thread of its own: the frames are decoded,
 * drawn through the filter of the given type and encoded as H.264 at the given bit rate; the
 * audio samples of the stretch are copied as they are.
 */
public class VideoClipper {
    private static final String TAG = "VideoClipper";
    /**
     * 10,000 µs, a 10 ms wait for codec buffers.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * MediaFormat key for the rotation the track asks for, in degrees.
     */
    private static final String ROTATION = "rotation-degrees";

    public interface ClipCallback {
        /**
         * The output file is complete. Called on the clipper's thread; not called when clipping
         * fails.
         */
        void onClipFinished();
    }

    private String inputPath;
    private String outputPath;
    /**
     * Default of 3,000,000 bits per second.
     */
    private int bitrate = 3000000;
    private FilterType filterType = FilterType.NONE;
    private ClipCallback callback;

    private MediaCodec encoder;
    private MediaMuxer muxer;
    /**
     * -1 until the encoder reports its output format and the track is added.
     */
    private int videoOutputTrack = -1;
    private final MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();
    private final Object frameLock = new Object();
    /**
     * Set by the SurfaceTexture listener and cleared by awaitFrame, always under frameLock.
     */
    private boolean frameAvailable;

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public void setCallback(ClipCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts clipping the input from startUs to endUs (both in microseconds) and returns.
     *
     * @throws IOException when the input cannot be read
     */
    public void clip(final long startUs, final long endUs) throws IOException {
        final MediaExtractor extractor = new MediaExtractor();
        // Done before the thread starts, so an unreadable input throws from clip itself. Later
        // failures are only logged.
        extractor.setDataSource(inputPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    transcode(extractor, startUs, endUs);
                    // Runs on the clipper's thread, only after transcode returns normally.
                    if (callback != null) {
                        callback.onClipFinished();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "clip of " + inputPath + " failed", e);
                } finally {
                    // Released whether transcode succeeds or throws.
                    extractor.release();
                }
            }
        }, TAG).start();
    }

    private void transcode(MediaExtractor extractor, long startUs, long endUs) throws IOException {
        int videoTrack = -1;
        int audioTrack = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // Only the first video and the first audio track are used; later ones are ignored.
            if (mime.startsWith("video/") && videoTrack < 0) {
                videoTrack = i;
            } else if (mime.startsWith("audio/") && audioTrack < 0) {
                audioTrack = i;
            }
        }
        if (videoTrack < 0) {
            throw new IOException("no video track");
        }
        MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);

        // Creates any missing parent folders, since MediaMuxer opens the file directly.
        new File(outputPath).getParentFile().mkdirs();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (inputFormat.containsKey(ROTATION)) {
            // The rotation goes into the output's header; the decoder is not to turn the frames.
            muxer.setOrientationHint(inputFormat.getInteger(ROTATION));
            inputFormat.setInteger(ROTATION, 0);
        }
        // Added now, but MediaMuxer may start only after every track is added. So the muxer starts
        // in drainEncoder, once the video track exists.
        int audioOutputTrack = audioTrack < 0 ? -1 : muxer.addTrack(extractor.getTrackFormat(audioTrack));

        encoder = VideoRecorder.createVideoEncoder(width, height, bitrate);
        // MediaCodec requires the input surface to be created before start.
        Surface encoderSurface = encoder.createInputSurface();
        encoder.start();

        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig config = GlUtils.chooseConfig(display, true);
        EGLContext context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // A window surface on the encoder's input: each eglSwapBuffers hands one frame to the
        // encoder.
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, encoderSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);

        int[] textures = new int[2];
        int[] frameBuffer = new int[1];
        // textures[0] is the external texture the decoder's frames arrive in; textures[1] is the
        // width x height RGBA texture drawn into through frameBuffer.
        textures[0] = GlUtils.createOesTexture();
        GlUtils.createTextures(1, textures, 1, GLES20.GL_RGBA, width, height);
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        OesFilter oesFilter = new OesFilter();
        oesFilter.init();
        // Both passes draw at the video's own size.
        oesFilter.onOutputSizeChanged(width, height);
        BaseFilter filter = FilterFactory.createFilter(filterType);
        filter.init();
        filter.onOutputSizeChanged(width, height);

        SurfaceTexture surfaceTexture = new SurfaceTexture(textures[0]);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                // The listener may run on another thread; notifyAll wakes awaitFrame.
                synchronized (frameLock) {
                    frameAvailable = true;
                    frameLock.notifyAll();
                }
            }
        });
        Surface decoderSurface = new Surface(surfaceTexture);
        MediaCodec decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        // Given a Surface, the decoder renders frames into the SurfaceTexture's texture instead of
        // returning pixel buffers.
        decoder.configure(inputFormat, decoderSurface, null, 0);
        decoder.start();

        try {
            extractor.selectTrack(videoTrack);
            // Decoding has to start at a sync frame, so frames before startUs are decoded for
            // reference and then dropped below.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer[] decoderInputs = decoder.getInputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decoderDone = false;
            while (!decoderDone) {
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoderInputs[index], 0);
                        long time = extractor.getSampleTime();
                        // Input ends when samples run out or pass endUs. With endUs 5,000,000, a
                        // sample at 5,000,000 is still fed; one at 5,033,333 ends the stream.
                        if (size < 0 || time > endUs) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(index, 0, size, time, 0);
                            // The extractor advances only after its sample is queued, so a turn
                            // with no free input buffer retries the same sample.
                            extractor.advance();
                        }
                    }
                }
                int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index >= 0) {
                    long time = info.presentationTimeUs;
                    // With startUs 2,000,000 and a sync frame at 1,500,000, frames from 1.5 s up
                    // to just under 2.0 s are released without being drawn.
                    boolean render = info.size > 0 && time >= startUs && time <= endUs;
                    decoder.releaseOutputBuffer(index, render);
                    if (render) {
                        // A rendered frame reaches the SurfaceTexture asynchronously. Waiting for
                        // it makes updateTexImage latch this frame rather than the previous one.
                        awaitFrame();
                        surfaceTexture.updateTexImage();
                        // Writes the frame's transform into OesFilter's own matrix, which its next
                        // draw uploads.
                        surfaceTexture.getTransformMatrix(oesFilter.getTextureMatrix());
                        // Two passes: the external texture is copied into textures[1], then the
                        // chosen filter samples that 2D texture and draws onto the encoder's
                        // surface.
                        GlUtils.bindFrameBuffer(frameBuffer[0], textures[1]);
                        oesFilter.onDrawFrame(textures[0]);
                        GlUtils.unbindFrameBuffer();
                        filter.onDrawFrame(textures[1]);
                        // Nanoseconds from the start of the clip: a frame at 2,500,000 µs with
                        // startUs 2,000,000 gets 500,000,000 ns.
                        EGLExt.eglPresentationTimeANDROID(display, eglSurface, (time - startUs) * 1000);
                        EGL14.eglSwapBuffers(display, eglSurface);
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        decoderDone = true;
                        // Sent only after the decoder's last output, so every drawn frame reaches
                        // the encoder before its end of stream.
                        encoder.signalEndOfInputStream();
                    }
                }
                // Drained on every turn so the encoder's output buffers keep being freed. After
                // the last frame it drains until the encoder's end of stream.
                drainEncoder(decoderDone);
            }

            if (audioTrack >= 0) {
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                // The same track switch and sync seek are repeated for audio. Samples before
                // startUs are read but skipped below.
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // One buffer reused for every audio sample, so each sample must fit in 524,288
                // bytes.
                ByteBuffer buffer = ByteBuffer.allocate(512 * 1024);
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    long time = extractor.getSampleTime();
                    if (size < 0 || time > endUs) {
                        break;
                    }
                    if (time >= startUs) {
                        // Times are shifted by startUs, the same shift the video frames got.
                        info.set(0, size, time - startUs, extractor.getSampleFlags());
                        muxer.writeSampleData(audioOutputTrack, buffer, info);
                    }
                    extractor.advance();
                }
            }
            // Finishes the file; on any exception before this the file is left unfinished and
            // onClipFinished is not called.
            muxer.stop();
        } finally {
            decoder.stop();
            decoder.release();
            encoder.stop();
            encoder.release();
            muxer.release();
            // The filters and the texture are freed while the EGL context is still current, before
            // it is released below.
            filter.destroy();
            oesFilter.destroy();
            surfaceTexture.release();
            decoderSurface.release();
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            encoderSurface.release();
        }
    }

    private void awaitFrame() {
        synchronized (frameLock) {
            // Waits up to 2 s in 100 ms steps. On timeout the flag is cleared and drawing goes
            // ahead; on interrupt it returns without clearing it.
            long deadline = System.currentTimeMillis() + 2000;
            while (!frameAvailable && System.currentTimeMillis() < deadline) {
                try {
                    frameLock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // Consumes this frame's signal so the next awaitFrame waits for a new one.
            frameAvailable = false;
        }
    }

    /**
     * Writes the encoded frames to the muxer, starting it once the encoder gives its format. With
     * endOfStream it waits for the encoder's last frame.
     */
    private void drainEncoder(boolean endOfStream) {
        while (true) {
            // Does not block while frames are still coming. At end of stream it waits 10 ms per
            // try until the encoder's last buffer.
            int index = encoder.dequeueOutputBuffer(encoderInfo, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At end of stream an empty result just means trying again.
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The encoder reports its format before its first frame. That is when the video
                // track can be added and the muxer started.
                videoOutputTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffers()[index];
                // Codec config buffers are skipped, since the format given to addTrack already
                // carries that data.
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && encoderInfo.size > 0) {
                    // Limits the buffer to this frame's encoded bytes.
                    data.position(encoderInfo.offset);
                    data.limit(encoderInfo.offset + encoderInfo.size);
                    muxer.writeSampleData(videoOutputTrack, data, encoderInfo);
                }
                // Every buffer goes back to the encoder, including skipped config buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
