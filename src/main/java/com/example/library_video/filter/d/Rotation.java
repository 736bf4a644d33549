/*
 * NORMAL selects the unrotated coordinates in TextureRotation.getRotation.
 */
package com.example.library_video.filter.d;

/**
 * Clockwise rotation of an image on screen.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_270
}
