/*
 * Callback CameraManager uses when opening the camera fails before Android M.
 */
package com.example.library_video.camera;

public interface CameraErrorListener {
    void onCameraError();
}
