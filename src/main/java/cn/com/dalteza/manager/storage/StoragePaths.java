/*
 * Fixed paths under external storage for the app's root folder and its screenshot, camera and crop
 * image folders.
 */
package cn.com.dalteza.manager.storage;

import android.os.Environment;

/**
 * storage paths
 */
public class StoragePaths {

    /**
     * Computed once when the class initialises; these are only path strings, and no directories
     * are created here.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/CommunityManager";

    public static final String screenshotDir = rootDir + "/images/screenshots";

    public static final String cameraDir = rootDir + "/images/camera";

    public static final String cropDir = rootDir + "/images/crops";
}
