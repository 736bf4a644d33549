/*
 * Deletes a file tree depth first, so each directory is already empty when its own delete runs.
 */
package com.example.library_video.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with all it holds. Returns whether nothing is left there.
     */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A child that stays leaves its directory non-empty, so that delete fails and false is
        // returned.
        return file.delete() || !file.exists();
    }
}
