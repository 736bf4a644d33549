/*
 * Records an MP4 from two encoders that share one MediaMuxer: the caller draws frames into the
 * video encoder's input surface and calls drainVideo after each one on that same thread, while a
 * thread of the recorder's own feeds microphone PCM to the AAC encoder and drains it. Both drain
 * paths meet in the synchronized addTrack and write. The muxer starts only once every expected
 * track has reported its format, and output from before that is dropped. Both tracks take their
 * timestamps from getTimestampNs, so pauses shift audio and video alike. stop is the last call; it
 * ends the audio thread first and then the video stream.
 */
package com.example.library_video.filter.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records an MP4 from the frames drawn on its input surface (H.264) and from the microphone (AAC,
 * read on a thread of its own; left out when there is no microphone to read). Time spent paused
 * is left out of the file.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";
    private static final int SAMPLE_RATE = 44100;
    /**
     * Wait of 10 ms for an encoder buffer, used when queuing audio input and on each try of an
     * end-of-stream drain.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaMuxer muxer;
    private final MediaCodec videoEncoder;
    private final MediaCodec audioEncoder;
    private final AudioRecord audioRecord;
    private final Surface inputSurface;
    private final Thread audioThread;
    private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
    /**
     * Timestamps count from construction, so the encoders are started and the first frame comes
     * later than zero.
     */
    private final long startNs = System.nanoTime();
    /**
     * Total of completed pauses, read by the audio thread and the drawing thread; it grows only on
     * resume.
     */
    private volatile long pausedNs;
    /**
     * Start of the current pause; only meaningful while paused is true.
     */
    private long pauseStartNs;
    private volatile boolean paused;
    /**
     * Set by stop; the audio thread sees it, queues end of stream and exits.
     */
    private volatile boolean stopping;
    /**
     * Stays -1 until the encoder reports its output format.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    /**
     * The first video sample written must be a sync frame; later ones are written whatever their
     * flags.
     */
    private boolean keyFrameWritten;

    /**
     * An H.264 encoder at 30 frames a second with a key frame each second, configured for a
     * surface input and not yet started.
     */
    static MediaCodec createVideoEncoder(int width, int height, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoder;
    }

    public VideoRecorder(String path, int width, int height, int bitRate) throws IOException {
        new File(path).getParentFile().mkdirs();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoEncoder = createVideoEncoder(width, height, bitRate);
        // The input surface must be made after configure and before start, which is why
        // createVideoEncoder leaves the encoder unstarted.
        inputSurface = videoEncoder.createInputSurface();
        videoEncoder.start();

        AudioRecord record = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096) * 2);
            // Without permission or a microphone the object can be built but left uninitialized;
            // it is then released and treated as absent.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
            }
        } catch (RuntimeException e) {
            record = null;
        }
        audioRecord = record;
        // With no audio, audioEncoder stays null, which lets addTrack start the muxer on the video
        // track alone.
        if (audioRecord == null) {
            Log.w(TAG, "no microphone: recording without sound");
            audioEncoder = null;
            audioThread = null;
            return;
        }
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioEncoder.start();
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordAudio();
            }
        }, TAG);
        audioThread.start();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Time of a frame drawn now, in ns, without the pauses.
     */
    public long getTimestampNs() {
        // Example: pause at 5 s and resume at 8 s; pausedNs becomes 3 s, so at 8 s this returns 5
        // s again, continuing where the pause began.
        return System.nanoTime() - startNs - pausedNs;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Synchronized so pauseStartNs and pausedNs change together; a repeated value returns early so
     * no pause is counted twice.
     */
    public synchronized void setPaused(boolean pause) {
        if (pause == paused) {
            return;
        }
        if (pause) {
            pauseStartNs = System.nanoTime();
        } else {
            pausedNs += System.nanoTime() - pauseStartNs;
        }
        paused = pause;
    }

    /**
     * Writes out what the video encoder has made so far; called after each frame drawn.
     */
    public void drainVideo() {
        drain(videoEncoder, videoInfo, true, false);
    }

    /**
     * Ends the recording and returns once the file is written.
     *
     * @throws IllegalStateException when no frame was recorded
     */
    public void stop() {
        // Set first so the audio thread queues its end of stream; join waits for its final drain,
        // so the audio track is complete before the muxer stops.
        stopping = true;
        try {
            if (audioThread != null) {
                audioThread.join();
            }
            // A surface-input encoder is ended by signalling, not by queuing a flagged buffer; the
            // drain then waits for the end-of-stream buffer.
            videoEncoder.signalEndOfInputStream();
            drain(videoEncoder, videoInfo, true, true);
            // No start means the muxer never got every track format, e.g. no frame was drawn; the
            // finally block still releases everything before the exception leaves.
            if (!muxerStarted) {
                throw new IllegalStateException("nothing was recorded");
            }
            muxer.stop();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller.
            Thread.currentThread().interrupt();
        } finally {
            // Everything is released on every path, so the recorder cannot be used again after
            // stop.
            videoEncoder.stop();
            videoEncoder.release();
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
            }
            muxer.release();
            inputSurface.release();
        }
    }

    private void recordAudio() {
        audioRecord.startRecording();
        ByteBuffer[] inputs = audioEncoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // 2048 bytes are 1024 mono 16-bit samples, about 23 ms at 44100 Hz.
        byte[] pcm = new byte[2048];
        while (true) {
            // stopping is read once per pass, so the pass that sees it both queues end of stream
            // and drains to the end.
            boolean end = stopping;
            // The microphone is read even while paused so its buffer keeps emptying; those samples
            // are simply not queued.
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (end || (!paused && read > 0)) {
                // At the end it waits without limit so end of stream is surely queued; otherwise a
                // chunk is dropped when no buffer frees within 10 ms.
                int index = audioEncoder.dequeueInputBuffer(end ? -1 : TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = inputs[index];
                    input.clear();
                    // The end-of-stream buffer is empty; other chunks are cut to the room left in
                    // the encoder's buffer.
                    int size = end ? 0 : Math.min(read, input.remaining());
                    input.put(pcm, 0, size);
                    // Microseconds on the same clock as the video frames, taken when queued rather
                    // than when captured.
                    audioEncoder.queueInputBuffer(index, 0, size, getTimestampNs() / 1000,
                            end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            }
            drain(audioEncoder, info, false, end);
            if (end) {
                break;
            }
        }
        audioRecord.stop();
        audioRecord.release();
    }

    /**
     * Moves the encoder's output into the muxer; with untilEnd it waits for the end of the stream.
     */
    private void drain(MediaCodec codec, MediaCodec.BufferInfo info, boolean video, boolean untilEnd) {
        while (true) {
            // With untilEnd each try waits up to 10 ms and the loop goes on until the
            // end-of-stream buffer; otherwise it returns once nothing is ready.
            int index = codec.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Each encoder reports its format once, before its first data buffer.
                addTrack(video, codec.getOutputFormat());
            } else if (index >= 0) {
                write(video, codec.getOutputBuffers()[index], info);
                codec.releaseOutputBuffer(index, false);
                // The end-of-stream buffer ends the drain whether or not untilEnd was asked.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Synchronized because the video format comes from the drawing thread and the audio format
     * from the audio thread.
     */
    private synchronized void addTrack(boolean video, MediaFormat format) {
        if (video) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        // Example: with a microphone, if the video format arrives first audioTrack is still -1 and
        // the muxer waits; the audio format then starts it.
        if (videoTrack >= 0 && (audioTrack >= 0 || audioEncoder == null)) {
            muxer.start();
            muxerStarted = true;
            // What was encoded before the start is dropped, so the video begins at a new key frame.
            Bundle parameters = new Bundle();
            parameters.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            videoEncoder.setParameters(parameters);
        }
    }

    private synchronized void write(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Config buffers are left out because the muxer takes that data from the format given to
        // addTrack; empty buffers such as the end-of-stream one carry no sample.
        if (!muxerStarted || info.size == 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        // Video frames before the first sync frame are dropped so the file begins decodable; audio
        // is not held back this way.
        if (video && !keyFrameWritten) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == 0) {
                return;
            }
            keyFrameWritten = true;
        }
        // The muxer reads the sample between position and limit, so both are set to the bounds
        // BufferInfo gives.
        data.position(info.offset);
        data.limit(info.offset + info.size);
        muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
    }
}
