/*
 * Wraps the legacy android.hardware.Camera API. open() releases any camera already held, opens the
 * requested one and picks its sizes. For both preview and picture it takes the lowest size at
 * least 720 high whose ratio is close to the target, applies both, and keeps the results as
 * portrait-oriented Points. After opening, callers attach a texture with setPreviewTexture, then
 * call startPreview, and closeCamera stops and releases. focusAt turns a screen tap into matching
 * focus and metering areas.
 */
package com.example.library_video.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.example.library_video.util.AppContextHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraManager implements CameraConfig {
    /**
     * The constructor sets both minimum heights to 720, and the aspect ratio keeps its default.
     */
    private CameraParams params = new CameraParams();

    private Camera camera;
    private Point picturePoint;
    private Point previewPoint;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private CameraErrorListener errorListener;

    /**
     * Sorts by height only, in ascending order; sizes with equal heights compare as equal whatever
     * their widths.
     */
    private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size s1, Camera.Size s2) {
            return compareHeights(s1, s2);
        }

        private int compareHeights(Camera.Size s1, Camera.Size s2) {
            return s1.height == s2.height ? 0 : (s1.height > s2.height ? 1 : -1);
        }
    };


    public CameraManager() {
        params.minPreviewHeight = 720;
        params.minPictureHeight = 720;

    }

    public void open(int faceID) {
        // Only one camera is held at a time; the old one is stopped and released before a new one
        // is opened.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }


        // Below M, an open failure is caught and reported to the listener; from M onward the
        // exception reaches the caller of open.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                camera = Camera.open(faceID);
            } catch (Exception ex) {
                errorListener.onCameraError();
            }
        } else {
            camera = Camera.open(faceID);
        }


        // If opening failed, the earlier sizes and Points stay as they were.
        if (camera != null) {
            Camera.Parameters param = camera.getParameters();

            List<Camera.Size> previewSizes = param.getSupportedPreviewSizes();
            List<Camera.Size> pictureSizes = param.getSupportedPictureSizes();

            previewSize = findPreviewSize(previewSizes, params.aspectRatio, params.minPreviewHeight);
            pictureSize = findPictureSize(pictureSizes, params.aspectRatio, params.minPictureHeight);

            param.setPictureSize(pictureSize.width, pictureSize.height);
            param.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(param);

            // Read back from the same Parameters object just written, so these are the sizes
            // chosen above.
            Camera.Size cPreviewSize = param.getPreviewSize();
            Camera.Size cPictureSize = param.getPictureSize();
            // Width and height are swapped to give portrait dimensions; a 1280x720 preview becomes
            // previewPoint (720, 1280).
            picturePoint = new Point(cPictureSize.height, cPictureSize.width);
            previewPoint = new Point(cPreviewSize.height, cPreviewSize.width);
        }

    }

    public void setPreviewTexture(SurfaceTexture texture) {
        if (camera != null) {
            try {
                Log.i("hero", "----setPreviewTexture");
                camera.setPreviewTexture(texture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setErrorListener(CameraErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public Point getPreviewPoint() {
        return previewPoint;
    }

    /**
     * Returns false in every case, whether or not a camera was open.
     */
    public boolean closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return false;
    }

    /**
     * Rewrites the passed Point in place to camera area coordinates, so the caller's object is
     * changed.
     */
    public void focusAt(final Point focusPoint, Camera.AutoFocusCallback callback) {

        if (camera != null) {
            Camera.Parameters param = camera.getParameters();
            boolean supportedFocus = param.getMaxNumFocusAreas() > 0;
            boolean supportedMetering = param.getMaxNumMeteringAreas() > 0;
            List<Camera.Area> focusAreas = new ArrayList();
            List<Camera.Area> meteringAreas = new ArrayList();
            // map screen coordinates to the camera area range -1000..1000
            focusPoint.x = (int) (((float) focusPoint.x / AppContextHolder.screenWidth) * 2000 - 1000);
            focusPoint.y = (int) (((float) focusPoint.y / AppContextHolder.screenHeight) * 2000 - 1000);
            // The area is a 600x600 square around the tap; a tap at the centre gives the rect
            // (-300, -300, 300, 300).
            final int focusRadius = 300;
            int left = focusPoint.x - focusRadius;
            int top = focusPoint.y - focusRadius;
            int right = focusPoint.x + focusRadius;
            int bottom = focusPoint.y + focusRadius;


            // Only edges that can pass the range are clamped; a tap at the left edge gives left =
            // -1300, clamped to -1000, with right = -700.
            left = left < -1000 ? -1000 : left;
            top = top < -1000 ? -1000 : top;
            right = right > 1000 ? 1000 : right;
            bottom = bottom > 1000 ? 1000 : bottom;

            // Weight 100 is the only area in each list, so the relative weight has no effect on
            // the result.
            focusAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
            meteringAreas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));


            // Areas are applied only when the camera reports it supports at least one of that
            // kind.
            if (supportedFocus) param.setFocusAreas(focusAreas);
            if (supportedMetering) param.setMeteringAreas(meteringAreas);

            try {
                // Failures from setParameters or autoFocus are caught and printed, so the callback
                // may never be called.
                camera.setParameters(param);
                camera.autoFocus(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sorts the list in place by rising height and takes the first size that meets both the
     * minimum height and the ratio, falling back to the lowest size when none does. For example,
     * with 640x480, 1280x720 and 1280x960, a target of 1.33333 and a minimum of 720: 640x480 is
     * too low, 1280x720 has ratio 1.78, and 1280x960 is chosen.
     */
    private Camera.Size findPictureSize(List<Camera.Size> sizes, float targetRatio, int minHeight) {
        Collections.sort(sizes, sizeComparator);

        int i = 0;
        for (Camera.Size size : sizes) {
            if (size.height >= minHeight && matchesAspectRatio(size, targetRatio)) {
                break;
            }
            i++;
        }

        return sizes.get(i == sizes.size() ? 0 : i);
    }

    /**
     * Same selection rule as findPictureSize, applied to the preview sizes.
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes, float targetRatio, int minHeight) {
        Collections.sort(sizes, sizeComparator);

        int i = 0;
        for (Camera.Size size : sizes) {
            if (size.height >= minHeight && matchesAspectRatio(size, targetRatio)) {
                break;
            }
            i++;
        }

        return sizes.get(i == sizes.size() ? 0 : i);
    }

    /**
     * Tolerance is 0.03 either side of the target; 1280x960 gives 1.3333 and passes, while
     * 1280x720 gives 1.7778 and fails.
     */
    private static boolean matchesAspectRatio(Camera.Size size, float targetRatio) {
        float ratio = (float) size.width / size.height;
        return Math.abs(ratio - targetRatio) <= 0.03D;
    }


}
