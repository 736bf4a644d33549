/*
 * Fixed directory paths under one folder in the external storage root, split into image and video
 * subfolders. Every value is computed once, when the class is first loaded. screenshotsDir and
 * screenshotDir are two distinct paths.
 */
package cn.com.dalteza.manager.api;

import android.os.Environment;

public class StoragePaths {

    public static final String rootDir = Environment.getExternalStorageDirectory() + "/Acme";
    public static final String screenshotsDir = rootDir + "/images/screenshots";
    public static final String cameraDir = rootDir + "/images/camera";
    public static final String cropsDir = rootDir + "/images/crops";
    public static final String screenshotDir = rootDir + "/images/screenshot";

    public static final String videoCacheDir = rootDir + "/arf_video/cache";
    public static final String videoThumbnailDir = rootDir + "/arf_video/thumbnail";
    public static final String videoDownloadDir = rootDir + "/arf_video/download";

}
