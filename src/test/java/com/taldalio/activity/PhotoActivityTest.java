/*
 * Robolectric tests of the photo screen. A gallery pick or a Camera1 capture of a sky-over-plant
 * image must lead to QuoteActivity with the labels "Plant,Sky". Without a network, a toast appears
 * instead. The tests also cover Camera2 setup, camera switching, the gallery thumbnail and both
 * camera controllers' output orientation. Two shadows make images carry real pixels: Media decodes
 * picked images with BitmapFactory, and JpegCamera hands preset JPEG bytes to the picture
 * callback. Results arrive asynchronously, so tests poll by idling the main looper and sleeping.
 * addCameras, skyOverPlant and initMlKit are also used by other test classes.
 */
package com.taldalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.taldalio.R;
import com.taldalio.camera.api1.Camera1Controller;
import com.taldalio.camera.api2.AutoFitTextureView;
import com.taldalio.camera.api2.Camera2Controller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Registers both shadows for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotoActivityTest.JpegCamera.class, PhotoActivityTest.Media.class})
public class PhotoActivityTest {

    /** Robolectric's ImageDecoder gives blank pixels: decode picked images with BitmapFactory. */
    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Opens the URI through the resolver and decodes it, closing the stream afterwards.
            // BitmapFactory returns null for data it cannot decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Robolectric's camera hands out no image data: this one gives a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static, so a test sets the bytes before a capture and every shadowed camera hands out
         * the same picture.
         */
        static byte[] jpeg;
        /**
         * The real Camera instance, which is passed back to the callback as real code would.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            // Only the final JPEG callback is called, synchronously on the calling thread; the
            // shutter and raw callbacks are ignored.
            callback.onPictureTaken(jpeg, camera);
        }
    }

    // 55 % blue (Sky) over 45 % green (Plant): the stand-in labeler gives Sky first, then Plant.
    static Bitmap skyOverPlant() {
        // Fills the image green, then clips to the top 55 of 100 rows and paints those blue. So
        // pixel (5, 5) is blue and rows 55 to 99 stay green.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0, 150, 0));
        canvas.clipRect(0, 0, 100, 55);
        canvas.drawColor(Color.rgb(30, 90, 230));
        return bitmap;
    }

    // Robolectric starts no ContentProvider: do the host's part once a sandbox.
    @Before
    public void initMlKit() {
        try {
            // getInstance throws IllegalStateException until ML Kit has been initialised, so the
            // provider is set up only on the first call in a sandbox.
            MlKitContext.getInstance();
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(MlKitInitProvider.class, "com.taldalio.mlkitinitprovider");
        }
    }

    // Camera 0 faces back, camera 1 front; both sensors are turned by 90 degrees.
    static void addCameras(int count) {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // For id 0, facing is 0 (back) and LENS_FACING is 1 - 0 = 1 (back). For id 1, facing is 1
        // (front) and LENS_FACING is 0 (front). The Camera1 and Camera2 views therefore agree,
        // under ids 0/"0" and 1/"1".
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, 1 - id);
            shadowOf(manager).addCamera(String.valueOf(id), characteristics);
        }
    }

    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Each of up to 500 rounds runs pending main-looper tasks, checks for a started activity,
        // then sleeps 10 ms. That is about 5 seconds before it gives up and returns null.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    static File save(Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // The name comes from the enum, e.g. "picture.PNG". Each call overwrites the earlier file
        // of that format, at quality 100.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture." + format);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    // One camera lets the screen set up. The gallery click must ask for ACTION_PICK, and it is
    // answered with a file URI of the PNG test image. The screen is returned with labelling under
    // way.
    static PhotoActivity pickFromGallery() throws IOException {
        addCameras(1);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        photo.findViewById(R.id.main_preview_gallery).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.fromFile(save(skyOverPlant(), Bitmap.CompressFormat.PNG));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return photo;
    }

    @Test
    public void galleryPictureIsLabelledSavedAndOpensQuotes() throws Exception {
        PhotoActivity photo = pickFromGallery();
        Intent quote = awaitStarted(photo);
        assertEquals(QuoteActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("Plant,Sky", quote.getStringExtra("label"));
        assertTrue(quote.getBooleanExtra("image", false));
        // The cached copy is written asynchronously, so the test polls for up to about 5 seconds
        // until the file is non-empty.
        File last = new File(photo.getCacheDir(), "lastImage.jpeg");
        for (int i = 0; i < 500 && last.length() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(last.length() > 0);
    }

    @Test
    public void withoutNetworkTheNoConnectionToastShows() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline before the picture is picked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PhotoActivity photo = pickFromGallery();
        String expected = photo.getString(R.string.no_connection);
        // Polls until the toast text matches, then checks that no activity was started.
        for (int i = 0; i < 500 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(photo).getNextStartedActivity());
    }

    @Test
    public void captureButtonTakesAPictureThroughCamera1() throws Exception {
        // JPEG bytes of the test image are fed through JpegCamera. Without a useCamera2 extra, the
        // screen uses Camera1, and the capture button ends enabled after the labels arrive.
        JpegCamera.jpeg = Files.readAllBytes(save(skyOverPlant(), Bitmap.CompressFormat.JPEG).toPath());
        addCameras(1);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        View capture = photo.findViewById(R.id.main_take_picture);
        capture.performClick();
        assertEquals("Plant,Sky", awaitStarted(photo).getStringExtra("label"));
        assertTrue(capture.isEnabled());
    }

    @Test
    public void camera2OpensTheCameraOnItsLayout() {
        addCameras(1);
        // With useCamera2 true, the container must be an AutoFitTextureView. The last opened
        // device, read from ShadowCameraManager's private static field, must be camera "0".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("useCamera2", true);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        // Lets the camera-open work posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.findViewById(R.id.container) instanceof AutoFitTextureView);
        CameraDevice opened = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        assertEquals("0", opened.getId());
    }

    @Test
    public void changeCameraSwapsWithTwoCamerasAndIsHiddenWithOne() {
        // With two cameras, the change button is visible and each click switches the opened
        // Camera1 id: 0 to 1, then 1 back to 0.
        addCameras(2);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        View change = photo.findViewById(R.id.main_change_camera);
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        change.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Only camera "1" is removed from CameraManager, while its Camera1 info stays, yet a new
        // screen hides the button.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).removeCamera("1");
        photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        assertEquals(View.INVISIBLE, photo.findViewById(R.id.main_change_camera).getVisibility());
    }

    @Test
    public void lastGalleryPictureIsTheGalleryButtonThumbnail() throws Exception {
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "sky.png");
        picture.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserts a PNG of the test image into the external images collection. The screen's
        // gallery button must then show it, checked by the blue pixel at (5, 5).
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            skyOverPlant().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addCameras(1);
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.main_preview_gallery)).getDrawable()).getBitmap();
        assertEquals(skyOverPlant().getPixel(5, 5), thumbnail.getPixel(5, 5));
    }

    @Test
    public void outputOrientationTurnsTheImageUpright() {
        addCameras(2);
        Context context = RuntimeEnvironment.getApplication();
        Button button = new Button(context);
        // Indexed by [camera id][rotation]. The values equal (90 - degrees + 360) % 360 for the
        // back camera: 90 at 0 degrees, 0 at 90 degrees. For the front camera they equal (90 +
        // degrees) % 360: 90 and 180. Both controllers must agree.
        int[][] expected = {{90, 0}, {90, 180}};
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90};
        for (int id = 0; id < 2; id++) {
            for (int r = 0; r < 2; r++) {
                Camera1Controller camera1 = new Camera1Controller(context, button, new FrameLayout(context), rotations[r]);
                camera1.acquireCamera(id);
                Camera2Controller camera2 = new Camera2Controller(context, rotations[r], button, new AutoFitTextureView(context), null);
                camera2.acquireCamera(String.valueOf(id));
                assertEquals(expected[id][r], camera1.getOutputOrientation());
                assertEquals(expected[id][r], camera2.getOutputOrientation());
                // Releases both cameras so the next round can acquire the same id again.
                camera1.releaseCamera();
                camera2.closeCamera();
            }
        }
    }
}
