/*
 * All fields are static, so there is one process-wide copy that every screen reads and writes
 * directly. reset() puts each field back to the same value as its initializer, so a new field
 * needs adding in both places.
 */
package com.example.library_video.config;

/**
 * The state the video screens hand each other: the trim screen writes the preview size, the cover
 * screen the chosen cover, the preview screen the composed video, and VideoActivity returns it.
 */
public class PreviewState {
    public static boolean isSuccess;
    public static String videoPath;
    public static String coverPath;
    public static String videoWidth = "0";
    public static String videoHeight = "0";
    public static long videoDuration;
    public static boolean isLandscape;
    public static float scale = 1f;
    public static float previewWidth;
    public static float previewHeight;

    public static void reset() {
        isSuccess = false;
        videoPath = null;
        coverPath = null;
        videoWidth = "0";
        videoHeight = "0";
        videoDuration = 0;
        isLandscape = false;
        scale = 1f;
        previewWidth = 0;
        previewHeight = 0;
    }
}
