/*
 * Nested holder for camera size targets: minimum preview and picture heights plus a
 * width-to-height ratio.
 */
package com.example.library_video.camera;

public interface CameraConfig {
    public class CameraParams {
        public int minPreviewHeight;
        public int minPictureHeight;
        public float aspectRatio = 1.33333F;
    }
}
