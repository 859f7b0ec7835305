/*
 * Puts one interface over two camera back ends: the camera2-based Camera2Controller and the older
 * Camera1Controller. The constructor that was called decides which one is used, and every public
 * method dispatches on camera2 != null. onResume opens the camera, and on the camera2 path it
 * first starts a HandlerThread whose Handler the controller runs on. onPause closes the camera and
 * stops that thread, so it expects a preceding onResume. changeCamera switches cameraId between
 * "0" and "1" and reopens the camera with the new id.
 */
package com.taldalio.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.taldalio.camera.api1.Camera1Controller;
import com.taldalio.camera.api2.AutoFitTextureView;
import com.taldalio.camera.api2.Camera2Controller;

import java.io.IOException;

public class CameraController {

    private String TAG = "CameraController";

    private Context context;

    private Camera2Controller camera2;
    private Camera1Controller camera1;

    /**
     * Set only by the camera1 constructor; the camera2 path reports images through the listener
     * given to Camera2Controller.
     */
    private Camera1Controller.CaptureCallback captureCallback;

    /**
     * Kept as a string for the camera2 path and parsed to an int for camera1. Starts at "0" and is
     * changed only by changeCamera.
     */
    private String cameraId = "0";

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;

    /**
     * Builds only the camera2 controller, so camera1 and captureCallback stay null.
     */
    public CameraController(Context context, int rotation, Button captureButton, AutoFitTextureView textureView, Camera2Controller.OnImageAvailableListener listener) {

        this.context = context;
        camera2 = new Camera2Controller(context, rotation, captureButton, textureView, listener);

    }

    /**
     * Builds only the camera1 controller; camera2 stays null, so every dispatch goes to camera1.
     */
    public CameraController(Context context, View cameraLayout, FrameLayout cameraContainer, int rotation, Camera1Controller.CaptureCallback callback) {
        camera1 = new Camera1Controller(context, cameraLayout, cameraContainer, rotation);
        this.context = context;
        this.captureCallback = callback;
    }

    public void takePicture(){
        if(camera2 != null){
            this.camera2.takePicture();
        } else {
            this.camera1.takePicture(captureCallback);
        }
    }

    public void onResume() throws IOException, RuntimeException {
        if(camera2 != null) {
            // The thread and handler must exist before acquireCamera, so camera2 callbacks have a
            // handler to run on.
            startBackgroundThread();
            camera2.setBackgroundHandler(backgroundHandler);
            camera2.acquireCamera(cameraId);
        } else {
            // Camera1 setup runs in a fixed order: acquire, output size, parameters using
            // camera1.rotation, then preview. closeAndOpenCamera repeats the same order.
            camera1.acquireCamera(Integer.parseInt(cameraId));
            camera1.configureOutputSize();
            camera1.setDefaultParameters(camera1.rotation);
            camera1.configurePreview(context);
        }
    }

    public void onPause() {
        if(camera2 != null) {
            camera2.closeCamera();
            stopBackgroundThread();
        } else {
            // The isAcquired check means pausing without a held camera1 skips the release.
            if(camera1.isAcquired()) {
                camera1.releaseCamera();
            }
        }

    }

    /**
     * The camera2 branch reuses the existing background handler, so it relies on onResume having
     * run. Camera1 is released without an isAcquired check before being reopened.
     */
    private void closeAndOpenCamera() throws IOException {
        if(camera2 != null) {
            camera2.closeCamera();
            camera2.acquireCamera(cameraId);
        } else {
            camera1.releaseCamera();
            camera1.acquireCamera(Integer.parseInt(cameraId));
            camera1.configureOutputSize();
            camera1.setDefaultParameters(camera1.rotation);
            camera1.configurePreview(context);
        }
    }

    /**
     * With two or more cameras, the id flips "0" to "1" or "1" to "0" and the camera reopens. With
     * one camera, nothing changes and no reopen happens.
     */
    public void changeCamera() throws IOException {

        if(hasFrontCamera()){

            if(cameraId.equals("0"))
                cameraId = "1";
            else cameraId = "0";

            closeAndOpenCamera();
        }
    }

    // Treats any second camera as the front camera
    public boolean hasFrontCamera() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = manager.getCameraIdList();
            return cameraIds.length > 1;
        } catch (CameraAccessException | NullPointerException e) {
            // Camera not accessible or no camera found
            e.printStackTrace();
            // An access failure or a missing manager counts as no front camera, so changeCamera
            // does nothing.
            return false;
        }
    }

    public int getOutputOrientation(){
        if(camera2 != null){
            return this.camera2.getOutputOrientation();
        } else return this.camera1.getOutputOrientation();
    }


    /**
     * Starts a background thread and its {@link Handler}.
     */
    public void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    public void stopBackgroundThread() {
        // quitSafely lets already-due messages finish, and join waits for the thread to end. If
        // the join is interrupted, both fields keep their old values.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
        }
    }

}
