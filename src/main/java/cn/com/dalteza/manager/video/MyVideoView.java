/*
 * VideoView subclass that keeps its own playback state. init installs prepared, completion and
 * error listeners on the superclass; the prepared one keeps the MediaPlayer, applies the looping
 * flag and forwards to the listener stored by the overridden setOnPreparedListener.
 * getCurrentState reflects only calls made through this class's play, pause, stop and replay
 * methods.
 */
package cn.com.dalteza.manager.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports its playback state and can loop.
 * States follow VideoView's own numbering: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 playback completed.
 */
public class MyVideoView extends VideoView {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private int currentState = STATE_IDLE;
    private boolean looping = false;
    private String videoPath;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // super is needed here because this class's override only stores the listener and would
        // never install the wrapper.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setLooping(looping);
                // Only PREPARING advances, so a prepare that finishes after startPlay leaves
                // PLAYING in place.
                if (currentState == STATE_PREPARING) {
                    currentState = STATE_PREPARED;
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentState = STATE_PLAYBACK_COMPLETED;
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                currentState = STATE_ERROR;
                // Dropping the player stops setLooping from touching it until the next prepare.
                mediaPlayer = null;
                // Handled here, so VideoView shows no error dialog; a tap replays.
                return true;
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        // Clearing the player means a setLooping call before the new prepare only records the
        // flag.
        mediaPlayer = null;
        currentState = STATE_PREPARING;
        super.setVideoPath(path);
    }

    /**
     * Applies now when the video is prepared, otherwise once it is.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setLooping(looping);
            } catch (IllegalStateException e) {
                // The player was released; the flag applies on the next prepare.
            }
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public void startPlay() {
        start();
        // Set to PLAYING even before preparation ends; VideoView then starts once prepared, and
        // the prepared callback leaves this state alone.
        currentState = STATE_PLAYING;
    }

    public void pausePlay() {
        pause();
        currentState = STATE_PAUSED;
    }

    public void stopPlay() {
        stopPlayback();
        mediaPlayer = null;
        currentState = STATE_IDLE;
    }

    /**
     * Opens the last path again and plays it from the start.
     */
    public void replay() {
        if (videoPath == null) {
            return;
        }
        // The current player is released first; setVideoPath then sets PREPARING and startPlay
        // sets PLAYING.
        stopPlayback();
        setVideoPath(videoPath);
        startPlay();
    }
}
