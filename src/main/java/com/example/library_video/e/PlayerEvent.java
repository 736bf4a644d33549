package com.example.library_video.e;

/**
 * A MediaPlayer error, with the what and extra codes it reported.
 */
public class PlayerEvent {
    public final int what;
    public final int extra;

    public PlayerEvent(int what, int extra) {
        this.what = what;
        this.extra = extra;
    }
}
