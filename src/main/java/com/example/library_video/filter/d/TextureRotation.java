/*
 * getRotation copies the table for the turn and mirrors each (s, t) pair: s becomes 1 - s for a
 * horizontal flip, and t becomes 1 - t for a vertical one.
 */
package com.example.library_video.filter.d;

/**
 * Texture coordinates for the quad (-1,-1), (1,-1), (-1,1), (1,1) that show a bitmap texture
 * (first row at t = 0) the right way up, turned or mirrored.
 */
public class TextureRotation {
    public static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] TEXTURE_ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] TEXTURE_ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] source;
        if (rotation == Rotation.ROTATION_90) {
            source = TEXTURE_ROTATED_90;
        } else if (rotation == Rotation.ROTATION_270) {
            source = TEXTURE_ROTATED_270;
        } else {
            source = TEXTURE_NO_ROTATION;
        }
        // Cloned so the flips never change the shared tables, including the public
        // TEXTURE_NO_ROTATION.
        float[] result = source.clone();
        // The unrotated bottom-left pair (0, 1) becomes (1, 1) with flipHorizontal and (0, 0) with
        // flipVertical.
        for (int i = 0; i < result.length; i += 2) {
            if (flipHorizontal) {
                result[i] = 1f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1f - result[i + 1];
            }
        }
        return result;
    }
}
