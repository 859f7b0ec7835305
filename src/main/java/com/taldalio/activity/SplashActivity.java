/*
 * Splash screen that holds the user until the storage and camera permissions are settled. When all
 * three are already granted, onCreate goes straight to launchMain. Otherwise it shows an
 * explanation dialog whose dismissal triggers the system permission request.
 * onRequestPermissionsResult either asks again or calls launchMain. launchMain waits
 * SPLASH_DISPLAY_LENGTH milliseconds, starts MainActivity and finishes the splash so that Back
 * does not return to it.
 */
package com.taldalio.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.taldalio.R;

/**
 * Opens MainActivity once each of the three permissions is granted or denied for good, after a
 * one-second splash.
 */
public class SplashActivity extends AppCompatActivity {


    /**
     * Delay in milliseconds passed to postDelayed in launchMain.
     */
    private int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Request code that lets onRequestPermissionsResult recognise its own request; any other code
     * only reaches super.
     */
    private int REQUEST_PERMISSIONS = 42;

    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, so the splash
        // can extend under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS ,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_splash);

        if(hasPermissions(this, PERMISSIONS)){
            launchMain();
        } else {
            // The positive button has a null listener, so it only closes the dialog. Because
            // onDismiss fires on any dismissal, including Back or an outside tap, the permission
            // request always follows the dialog closing.
            new AlertDialog.Builder(SplashActivity.this)
                    .setTitle(getString(R.string.splash_dialog_title))
                    .setMessage(getString(R.string.splash_dialog_message))
                    .setPositiveButton(getString(R.string.ok),null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                            // Storage and camera permissions
                            ActivityCompat.requestPermissions(SplashActivity.this,
                                    PERMISSIONS,REQUEST_PERMISSIONS);
                        }
                    }).show();
        }
    }


    /**
     * Redirect to MainActivity
     *
     */
    public void launchMain() {
        // The Handler is created on the main thread from onCreate or the result callback, so it
        // uses the main looper. The Runnable therefore runs on the UI thread after the delay.
        new Handler().postDelayed( new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);
                SplashActivity.this.finish();
            }
        } , SPLASH_DISPLAY_LENGTH);
    }


    /*
    * Permissions
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An interrupted request comes back with empty arrays and is left unanswered.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length == PERMISSIONS.length) {
            // grantResults follows the PERMISSIONS order: 0 write storage, 1 read storage, 2
            // camera. A denial asks for all three again while the system can still ask for that
            // permission. One that it denies for good no longer keeps MainActivity closed.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED && ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[0])) {
                // This asks for the whole PERMISSIONS array again, not only the denied one, so the
                // answer returns here under the same request code.
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
            } else if (grantResults[1] == PackageManager.PERMISSION_DENIED && ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[1])) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
            } else if (grantResults[2] == PackageManager.PERMISSION_DENIED && ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS[2])) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
            } else {
                launchMain();
            }
        }

        // Reached for every request code, whether or not this activity handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty list skips the check and yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
