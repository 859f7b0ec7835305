/*
 * Opens one Camera2 device and wires it to two outputs: an AutoFitTextureView for the live preview
 * and an ImageReader for JPEG stills. acquireCamera sizes both outputs, installs the reader and
 * texture listeners, and asks the system to open the camera. Both the open callback and the
 * texture callback call startPreview, which builds the session only once both are ready.
 * setBackgroundHandler must come before acquireCamera, because the reader, open, session and
 * capture calls all receive that handler. takePicture disables the capture button, and the
 * reader's listener passes the image on, closes it and enables the button again.
 */
package com.taldalio.camera.api2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;

import java.util.Arrays;

/**
 * Camera2 preview on an AutoFitTextureView and JPEG capture into an ImageReader. Camera callbacks
 * run on the background handler.
 */
public class Camera2Controller {

    public interface OnImageAvailableListener {
        void onImageAvailable(Image image);
    }

    private Context context;
    /**
     * Surface.ROTATION_ index 0..3, fixed at construction; getOutputOrientation multiplies it by
     * 90.
     */
    private int rotation;
    private Button captureButton;
    private AutoFitTextureView textureView;
    private OnImageAvailableListener listener;
    /**
     * null until setBackgroundHandler is called; with null, the camera and reader callbacks go to
     * the calling thread's looper.
     */
    private Handler backgroundHandler;

    /**
     * Read by getOutputOrientation, so that method needs acquireCamera to have run.
     */
    private CameraCharacteristics characteristics;
    /**
     * null when the camera gives no configuration map or no SurfaceTexture size fits the JPEG
     * ratio; the texture then keeps its own buffer size.
     */
    private Size previewSize;
    private ImageReader reader;
    private CameraDevice device;
    private CameraCaptureSession session;

    public Camera2Controller(Context context, int rotation, Button captureButton, AutoFitTextureView textureView, OnImageAvailableListener listener) {
        this.context = context;
        this.rotation = rotation;
        this.captureButton = captureButton;
        this.textureView = textureView;
        this.listener = listener;
    }

    public void setBackgroundHandler(Handler handler) {
        this.backgroundHandler = handler;
    }

    public void acquireCamera(String cameraId) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The JPEG size is the largest with no ratio limit, or 640x480 when the map is missing
            // or lists none.
            Size jpegSize = map == null ? null : largest(map.getOutputSizes(ImageFormat.JPEG), null);
            if (jpegSize == null)
                jpegSize = new Size(640, 480);
            // Preview buffers must be a supported SurfaceTexture size of the same ratio, up to 1080p
            previewSize = map == null ? null : largest(map.getOutputSizes(SurfaceTexture.class), jpegSize);

            // At most 2 images can be held at once, and each is closed in the listener to free its
            // slot.
            reader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
            reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    // The image is closed as soon as the listener returns, so the listener must
                    // copy what it needs.
                    Image image = imageReader.acquireNextImage();
                    listener.onImageAvailable(image);
                    image.close();
                    // This listener runs on the background handler, so the button is enabled again
                    // through post on its UI thread.
                    captureButton.post(new Runnable() {
                        @Override
                        public void run() {
                            captureButton.setEnabled(true);
                        }
                    });
                }
            }, backgroundHandler);

            // Sensor sizes are landscape; swap them when the output is turned by 90 or 270 degrees
            if (getOutputOrientation() % 180 == 90)
                textureView.setAspectRatio(jpegSize.getHeight(), jpegSize.getWidth());
            else
                textureView.setAspectRatio(jpegSize.getWidth(), jpegSize.getHeight());
            // The aspect ratio above depends on getOutputOrientation, so characteristics must
            // already be set, as they are at the top of this method. Example: sensor 90 with
            // rotation 0 gives 90, so a 4000x3000 JPEG sets the ratio 3000:4000.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    // If the device is not open yet, startPreview returns and onOpened tries
                    // again.
                    startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // Returning true lets the view release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });

            // The camera opens asynchronously, and the result arrives on backgroundHandler.
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    device = camera;
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    // Clearing device makes startPreview and any pending onConfigured return
                    // early.
                    device = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    device = null;
                }
            }, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // Without the camera permission, a SecurityException lands here. The camera then stays
            // closed, and takePicture returns early because no session exists.
            e.printStackTrace();
        }
    }

    // Largest size by area; with a ratio given, only sizes of that ratio up to 1920x1080
    private static Size largest(Size[] sizes, Size ratio) {
        Size best = null;
        // A null array counts as empty, which gives null.
        for (Size size : sizes == null ? new Size[0] : sizes) {
            // The ratio test cross-multiplies to stay in integers. Example: 1440x1080 fits a
            // 4000x3000 JPEG, since 1440*3000 = 1080*4000 = 4,320,000, while 1920x1080 does not.
            boolean fits = ratio == null || (size.getWidth() <= 1920 && size.getHeight() <= 1080
                    && size.getWidth() * ratio.getHeight() == size.getHeight() * ratio.getWidth());
            if (fits && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight()))
                best = size;
        }
        return best;
    }

    // Runs once both the device is open and the texture is available, whichever comes last
    private void startPreview() {
        if (device == null || !textureView.isAvailable())
            return;
        SurfaceTexture texture = textureView.getSurfaceTexture();
        if (previewSize != null)
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        final Surface surface = new Surface(texture);
        try {
            // Both the preview and the reader surfaces go into the session, because a capture
            // request can only target surfaces of its own session.
            device.createCaptureSession(Arrays.asList(surface, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    // The device may have closed while the session was configuring.
                    if (device == null)
                        return;
                    session = captureSession;
                    try {
                        CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        builder.addTarget(surface);
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        // The preview frames repeat until the session closes, with no per-frame
                        // callback.
                        session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                }
            }, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void takePicture() {
        // No capture happens before the preview session is configured.
        if (session == null)
            return;
        captureButton.setEnabled(false);
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(reader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The JPEG carries the orientation computed from the sensor, facing and display
            // rotation.
            builder.set(CaptureRequest.JPEG_ORIENTATION, getOutputOrientation());
            session.capture(builder.build(), null, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // On failure no image will arrive to enable the button, so it is enabled here.
            captureButton.setEnabled(true);
        }
    }

    public void closeCamera() {
        // Each resource is checked for null, so calling this before acquireCamera, or twice, only
        // closes what is open.
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    public int getOutputOrientation() {
        // Surface.ROTATION_0..ROTATION_270 are 0..3
        int degrees = rotation * 90;
        // A camera that reports no orientation or facing counts as 0 degrees and back-facing
        Integer sensorValue = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensor = sensorValue == null ? 0 : sensorValue;
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
            return (sensor + degrees) % 360;
        // Example: a back sensor at 90 with rotation 3 gives (90 - 270 + 360) % 360 = 180; a front
        // sensor at 270 with rotation 1 gives 0.
        return (sensor - degrees + 360) % 360;
    }
}
