/*
 * Drives one legacy camera for the photo screen. acquireCamera opens it by index and reads its
 * facing and sensor orientation, which setDefaultParameters and getOutputOrientation both depend
 * on, so it must run first. configureOutputSize picks the largest picture size, and
 * configurePreview places a new SurfaceView in the container and starts the preview. takePicture
 * disables cameraLayout until the JPEG arrives, hands the bytes to the caller, then restarts the
 * preview. releaseCamera stops and frees the camera, and isAcquired reports whether one is held.
 */
package com.taldalio.camera.api1;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Camera1 (android.hardware.Camera) preview in a SurfaceView and JPEG capture.
 */
@SuppressWarnings("deprecation")
public class Camera1Controller {

    public interface CaptureCallback {
        void onPictureTaken(byte[] imageData, Camera camera);
    }

    /**
     * Display rotation as a Surface.ROTATION_ index 0..3. It is read by getOutputOrientation;
     * setDefaultParameters uses its own argument instead.
     */
    public int rotation;

    private View cameraLayout;
    private FrameLayout cameraContainer;
    private Camera camera;
    private int cameraId;
    /**
     * Facing and sensor orientation of the open camera, filled by acquireCamera.
     */
    private Camera.CameraInfo cameraInfo;
    private SurfaceView surfaceView;

    public Camera1Controller(Context context, View cameraLayout, FrameLayout cameraContainer, int rotation) {
        this.cameraLayout = cameraLayout;
        this.cameraContainer = cameraContainer;
        this.rotation = rotation;
    }

    public void acquireCamera(int id) {
        // Camera.open throws if the camera is busy or absent, in which case none of the fields
        // below are set.
        camera = Camera.open(id);
        cameraId = id;
        cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
    }

    public boolean isAcquired() {
        return camera != null;
    }

    public void releaseCamera() {
        // Does nothing when no camera is held; clearing the field makes isAcquired false.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void configureOutputSize() {
        Camera.Parameters params = camera.getParameters();
        Camera.Size largest = null;
        for (Camera.Size size : params.getSupportedPictureSizes()) {
            // Sizes are compared by pixel count, and on equal area the first listed size stays.
            // Example: 4000x3000 beats 4608x2592, since 12,000,000 is more than 11,943,936 pixels.
            if (largest == null || size.width * size.height > largest.width * largest.height)
                largest = size;
        }
        params.setPictureSize(largest.width, largest.height);
        camera.setParameters(params);
    }

    public void setDefaultParameters(int rotation) {
        // Surface.ROTATION_0..ROTATION_270 are 0..3
        int degrees = rotation * 90;
        int result;
        // Example: a back camera with its sensor at 90 and rotation 1 gives (90 - 90 + 360) % 360
        // = 0. A front camera at 270 with rotation 0 gives 270, then (360 - 270) % 360 = 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // the front preview is mirrored
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);

        Camera.Parameters params = camera.getParameters();
        // Continuous-picture focus is set only where it is supported; otherwise the camera keeps
        // its own focus mode.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
    }

    /**
     * The preview is started at once and again when the surface is created, since a device may
     * only show it once its surface exists.
     */
    public void configurePreview(Context context) throws IOException {
        // Removing the old view keeps a single preview surface in the container when this is
        // called again.
        if (surfaceView != null)
            cameraContainer.removeView(surfaceView);
        surfaceView = new SurfaceView(context);
        cameraContainer.addView(surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera may have been released before the surface appeared.
                    if (camera != null)
                        startPreview(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        startPreview(surfaceView.getHolder());
    }

    private void startPreview(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void takePicture(final CaptureCallback callback) {
        // Disabling the layout stops a second capture from starting before this one's callback,
        // which enables it again.
        cameraLayout.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onPictureTaken(data, camera);
                // The camera stops its preview after a capture, so it is restarted here once the
                // caller has the bytes.
                camera.startPreview();
                cameraLayout.setEnabled(true);
            }
        });
    }

    public int getOutputOrientation() {
        // Same formula as the display orientation, but without the front-camera mirror step.
        // Example: a front sensor at 270 with rotation 1 gives (270 + 90) % 360 = 0.
        int degrees = rotation * 90;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (cameraInfo.orientation + degrees) % 360;
        return (cameraInfo.orientation - degrees + 360) % 360;
    }
}
