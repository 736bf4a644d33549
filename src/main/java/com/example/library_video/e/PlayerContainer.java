/*
 * Loops a playlist on one MediaPlayer. setDataSource and setSurface both call open, which waits
 * until paths and a surface are both present, then resets the player, loads the video at index and
 * prepares it asynchronously. onPrepared tells the callback, which is expected to call start.
 * onCompletion advances index and opens the next video. The prepared flag gates start, pause,
 * seekTo and the getters, so calls made while a video is loading are ignored or return 0.
 */
package com.example.library_video.e;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of videos one after the other onto a Surface, starting over after the last, and
 * reports to a MediaCallback. The callback starts the player once it is prepared.
 */
public class PlayerContainer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * onStopped comes both from pause and at the end of each video. onPrepared comes for every
     * video in the loop, onStartProgress only once.
     */
    public interface MediaCallback {
        /**
         * The first video is prepared: playback progress can be followed from now on.
         */
        void onStartProgress();

        void onPlaying();

        void onStopped();

        void onPrepared(MediaPlayer mp);

        void onEvent(PlayerEvent event);
    }

    private final List<String> paths = new ArrayList<>();
    private int index;
    private MediaPlayer player;
    private Surface surface;
    private MediaCallback callback;
    /**
     * True only from onPrepared until the next open or release.
     */
    private boolean prepared;
    /**
     * Set once and never cleared, so onStartProgress fires once per container, even after a new
     * setDataSource or a release.
     */
    private boolean progressStarted;

    public void setCallback(MediaCallback callback) {
        this.callback = callback;
    }

    public void setDataSource(List<String> videoPaths) {
        paths.clear();
        paths.addAll(videoPaths);
        // Restarts at the first path; open does nothing yet if no surface has been set.
        index = 0;
        open();
    }

    /**
     * The player opens its first video once both the paths and a surface are there.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            // An existing player only switches surface and keeps its place, without being prepared
            // again.
            player.setSurface(surface);
        } else {
            open();
        }
    }

    private void open() {
        if (surface == null || paths.isEmpty()) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // allowed.
            player.reset();
        }
        prepared = false;
        try {
            player.setDataSource(paths.get(index));
            player.setSurface(surface);
            player.prepareAsync();
        } catch (IOException e) {
            // A failing setDataSource is reported like a player error. prepared stays false, so
            // this video never plays.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (callback != null) {
            callback.onPrepared(mp);
            if (!progressStarted) {
                progressStarted = true;
                callback.onStartProgress();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.onStopped();
        }
        // Wraps after the last path: with three paths, index 2 goes back to 0.
        index = (index + 1) % paths.size();
        open();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            callback.onEvent(new PlayerEvent());
        }
        // Returning true marks the error handled, so MediaPlayer does not call onCompletion after
        // it and the loop does not move on.
        return true;
    }

    public void start() {
        if (prepared) {
            player.start();
            if (callback != null) {
                callback.onPlaying();
            }
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            if (callback != null) {
                callback.onStopped();
            }
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    /**
     * Playback position in ms; 0 until it is prepared.
     */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /**
     * Length of the current video in ms; 0 until it is prepared.
     */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
