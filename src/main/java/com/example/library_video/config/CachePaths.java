/*
 * Holds path strings built once, when the class loads, under the external storage root; nothing
 * here creates the directories.
 */
package com.example.library_video.config;

import android.os.Environment;

/**
 * Where the video screens keep their files. videoDir holds the composed video and its cover;
 * CACHE_PATH holds the trimmed clips, which the preview deletes once it has composed the video.
 */
public class CachePaths {
    private static final String rootDir = Environment.getExternalStorageDirectory() + "/library_video";
    public static final String videoDir = rootDir + "/video";
    public static final String CACHE_PATH = rootDir + "/cache";
}
