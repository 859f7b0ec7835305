/*
 * Saves camera frames to disk in two stages: saveTemporaryImage writes a possibly rotated JPEG to
 * a fixed cache file, and savePermanentImage later re-encodes that cache file into a
 * timestamp-named JPEG in an app-named folder on external storage, then asks the media scanner to
 * index it. The cache file is overwritten on each temporary save, so a permanent save copies the
 * frame written last and needs at least one temporary save before it.
 */
package com.taldalio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.google.mlkit.vision.common.InputImage;
import com.taldalio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {

    public static void savePermanentImage(Context context, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener){
        String pathTo = context.getCacheDir().getAbsolutePath() + "/lastImage.jpeg";
        // Seconds since the epoch, so two saves within the same second get the same name and the
        // second overwrites the first.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);

        // The folder must exist before the output stream is opened in it.
        createImageDirectory(context);

        try {

            File file = new File(getImageDirectory(context),ts + ".jpeg");
            FileOutputStream fos = new FileOutputStream(file);
            Bitmap picture = BitmapFactory.decodeFile(pathTo);
            picture.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            // With null MIME types the scanner works out the type itself, and the listener is
            // called once scanning ends.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, onScanCompletedListener);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void saveTemporaryImage(Context context, InputImage inputImage, int rotation, boolean flip){
        String pathTo = context.getCacheDir().getAbsolutePath();

        try {

            FileOutputStream fos = new FileOutputStream(pathTo+"/lastImage.jpeg");
            Bitmap bitmap = inputImage.getBitmapInternal();

            // When flip is true the rotation is skipped and the bitmap is written as it came.
            if (!flip){
                bitmap = rotateImage(bitmap, rotation);
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees){

        // Zero or negative angles return the same bitmap rather than a copy; 90 gives a new bitmap
        // with width and height swapped.
        if (degrees <= 0){
            return bitmap;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Builds the same path as getImageDirectory; mkdirs also creates missing parent folders, and
     * its result is not checked.
     */
    public static void createImageDirectory(Context context){
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = root + "/" + context.getString(R.string.app_name);
        File dir = new File(path);

        if(!dir.exists())
        {
            dir.mkdirs();
        }
    }

    /**
     * Gives the external storage root plus the app name, e.g. root/AppName, without checking that
     * the folder exists.
     */
    public static String getImageDirectory(Context context){
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = root + "/" + context.getString(R.string.app_name);

        return path;
    }
}
