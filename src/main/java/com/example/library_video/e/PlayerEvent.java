package com.example.library_video.e;

/**
 * Tells the player's callback that the MediaPlayer reported an error.
 */
public class PlayerEvent {
}
