/*
 * Shows a camera preview, labels a captured or gallery-picked photo with ML Kit on-device image
 * labeling, and opens QuoteActivity with the labels. onCreate uses the "useCamera2" extra to pick
 * the camera 2 or camera 1 layout and CameraController constructor, and both camera callbacks plus
 * onActivityResult feed an InputImage into processPicture. processPicture joins up to ten labels
 * into labelsIdentified, saves the image on a worker thread, then reaches move2Quote either
 * directly or through the interstitial's close callback. move2Quote checks connectivity off the
 * main thread before starting QuoteActivity. onResume and onPause start and stop the camera and
 * show or hide the capture buttons, and camera errors there or when switching cameras relaunch the
 * app through doRestart.
 */
package com.taldalio.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.Image;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.ImageLabel;
import com.google.mlkit.vision.label.ImageLabeler;
import com.google.mlkit.vision.label.ImageLabeling;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;
import com.taldalio.R;
import com.taldalio.camera.CameraController;
import com.taldalio.camera.api1.Camera1Controller;
import com.taldalio.camera.api2.AutoFitTextureView;
import com.taldalio.camera.api2.Camera2Controller;
import com.taldalio.msmanager.advertisement.BannerAdvertisement;
import com.taldalio.msmanager.advertisement.InterstitialAdvertisement;
import com.taldalio.msmanager.advertisement.InterstitialAdvertisementListener;
import com.taldalio.utility.ImageManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.List;

@SuppressWarnings("all")
public class PhotoActivity extends AppCompatActivity {

    /**
     * Stays false unless the launching intent carries a true "useCamera2" extra; it selects both
     * the layout and which CameraController constructor and callback are used.
     */
    private boolean useCamera2 = false;
    /**
     * Read once in onCreate from the "purchases" preferences. When true the banner is hidden and
     * loadAdvertisement never runs, so interstitialAd stays null and processPicture always goes
     * straight to move2Quote.
     */
    private boolean noAds;

    private  CardView loading;
    private TextView title;

    private ImageView back;
    private RelativeLayout toolbar;
    private FrameLayout bannerContainer;

    private Button pictureButton;
    private ImageView galleryButton;
    private ImageButton changeButton;
    private LinearLayout layoutButtons;

    /**
     * Written by processPicture's success listener and read later by move2Quote's worker thread,
     * so it holds the labels of the most recently processed picture.
     */
    private String labelsIdentified;
    private ImageLabeler labeler;
    /**
     * Request code passed to startActivityForResult in selectFromGallery and matched again in
     * onActivityResult.
     */
    static final int RESULT_LOAD_IMAGE = 2;

    private BannerAdvertisement banner;
    private InterstitialAdvertisement interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window lays out under the status and navigation bars, which is why the toolbar and
        // the button row are resized and shifted once layout is known.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Mode 0 is MODE_PRIVATE; the same "purchases" file and "noads" key are read by
        // QuoteActivity.
        SharedPreferences purchases = getSharedPreferences("purchases", 0);
        this.noAds = purchases.getBoolean("noads", false);

        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("useCamera2")){
            useCamera2 = getIntent().getExtras().getBoolean("useCamera2");
        }

        if(useCamera2)
            setContentView(R.layout.activity_photo_api2);
        else
            setContentView(R.layout.activity_photo_api1);

        // Only labels with confidence of at least 0.7 come back, so a photo can yield an empty
        // list and then an empty labelsIdentified.
        this.labeler = ImageLabeling.getClient(new ImageLabelerOptions.Builder().setConfidenceThreshold(0.7f).build());

        layoutButtons = findViewById(R.id.layout_buttons);
        changeButton = findViewById(R.id.main_change_camera);
        pictureButton = findViewById(R.id.main_take_picture);
        galleryButton = findViewById(R.id.main_preview_gallery);
        bannerContainer = findViewById(R.id.banner_container);
        // This check runs before any advertisement object exists, so with noAds set both banner
        // and interstitialAd stay null.
        if(noAds)
            bannerContainer.setVisibility(View.INVISIBLE);
        else
            loadAdvertisement();
        loading = findViewById(R.id.card_loading_wait);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getColor(R.color.photo_color));
        title = findViewById(R.id.title);
        title.setVisibility(View.INVISIBLE);
        back = findViewById(R.id.toolbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        if(vto.isAlive())
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the extra height is added once; on
                    // later layout passes it would otherwise grow again. With a 56 px toolbar the
                    // new height is 96 px, and the back button is pinned to the bottom 10 px above
                    // the edge.
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            toolbar.getLayoutParams();
                    params.height = toolbar.getHeight() + 40;
                    toolbar.setLayoutParams(params);

                    RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)
                            back.getLayoutParams();
                    backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    backParams.bottomMargin = 10;
                    back.setLayoutParams(backParams);
                    back.setVisibility(View.VISIBLE);
                }
            });

        // btns lower its posisiton by navigation bar height
        ViewTreeObserver vtoButtons = layoutButtons.getViewTreeObserver();
        if (vtoButtons.isAlive())
            vtoButtons.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutButtons.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams paramsButtons = (RelativeLayout.LayoutParams)
                            layoutButtons.getLayoutParams();
                    // The row sits above the navigation bar that the window now draws under; when
                    // the system dimen is not found getNavBarHeight returns 0 and a 5 px margin is
                    // used instead.
                    if(getNavBarHeight() > 0)
                        paramsButtons.bottomMargin = getNavBarHeight();
                    else
                        paramsButtons.bottomMargin = 5;
                    layoutButtons.setLayoutParams(paramsButtons);
                }
            });

        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading card stays up until processPicture's success or failure listener
                // hides it with GONE.
                camera.takePicture();
                loading.setVisibility(View.VISIBLE);
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An IOException while switching cameras is not recovered locally; the whole
                    // app is relaunched.
                    camera.changeCamera();
                } catch (IOException e) {
                    doRestart();
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFromGallery();
            }
        });

        if(useCamera2){
            // Both branches read the same R.id.container view, typed to match the layout chosen
            // above; the callback fields passed in are instance initializers, so they are already
            // set when onCreate runs.
            mTextureView = findViewById(R.id.container);
            camera = new CameraController(this, getDisplay().getRotation(), pictureButton,
                    mTextureView, onImageAvailableListener);
        }
        else{
            frameLayout = findViewById(R.id.container);
            camera = new CameraController(this, pictureButton, frameLayout,
                    getDisplay().getRotation(), captureCallback);
        }
    }

    //region Camera 2 API
    private AutoFitTextureView mTextureView;

    /**
     * Handles camera 2 captures; the rotation passed to ML Kit is the current display rotation.
     */
    private final Camera2Controller.OnImageAvailableListener onImageAvailableListener = new Camera2Controller.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(Image image) {
            // if the media image can't be used directly, decode its bytes into a bitmap instead
            try {
                processPicture(InputImage.fromMediaImage(image, getDisplay().getRotation()), false);
            } catch (IllegalArgumentException e){
                // Fallback when fromMediaImage rejects the image: the first plane's whole buffer
                // is rewound and copied, then decoded with BitmapFactory, which needs encoded
                // image bytes. On this path processPicture gets true as its fromGallery flag.
                ByteBuffer imageBuffer = image.getPlanes()[0].getBuffer();
                imageBuffer.rewind();
                byte[] imageData = new byte[imageBuffer.capacity()];
                imageBuffer.get(imageData);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                processPicture(InputImage.fromBitmap(bitmap, getDisplay().getRotation()), true);
            }
        }
    };
    //endregion

    //region Camera 1 API
    private FrameLayout frameLayout;
    private CameraController camera;

    private final Camera1Controller.CaptureCallback captureCallback = new Camera1Controller.CaptureCallback() {
        @Override
        public void onPictureTaken(byte[] imageData, Camera camera) {
            // Camera 1 delivers the picture as an encoded byte array, decoded to a bitmap and
            // labeled with fromGallery false.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            processPicture(InputImage.fromBitmap(bitmap, getDisplay().getRotation()), false);
        }
    };
    //endregion

    //region Activity Lifecycle
    @Override
    protected void onResume() {
        try {
            this.camera.onResume();

            // Devices without a front camera lose the switch button, so changeCamera is not
            // reachable there.
            if(!camera.hasFrontCamera())
                this.changeButton.setVisibility(View.INVISIBLE);

            // The buttons reappear 500 ms after the camera resumes; onPause hides them again, so
            // they are only visible while the preview runs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCameraButton();
                }
            }, 500);
        } catch (IOException | RuntimeException e) {
            // A camera that fails to open, whether by IOException or any RuntimeException,
            // relaunches the app instead of leaving a dead preview.
            doRestart();
        }

        // Runs on every resume so the thumbnail picks up a photo added while the activity was
        // away.
        getLastPicture();

        super.onResume();
    }
    @Override
    public void onPause() {
        this.camera.onPause();
        hideCameraButton();
        super.onPause();
    }

    //Restarts APP completely
    public void doRestart() {
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so only
        // this SplashActivity launch is scheduled.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456,
                new Intent(this, SplashActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        // Time 0 on the RTC clock is already past, so the alarm fires as soon as it is set;
        // System.exit then ends the process and the alarm starts the app afresh.
        mgr.set(AlarmManager.RTC, 0, mPendingIntent);
        System.exit(0);
    }
    //endregion

    //region Gallery feature
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled picks and other request codes are ignored; the picked image's content URI comes
        // from data.getData().
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK){
            try {
                processPicture(InputImage.fromFilePath(this, data.getData()), true);
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void selectFromGallery() {
        // ACTION_PICK over external images lets the user choose one photo, returned through
        // onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
    }
    //endregion

    private void processPicture(InputImage image, final boolean fromGallery){
        // Task listeners added without an executor run on the main thread, which is why the
        // loading card and Toast can be touched directly here.
        labeler.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<ImageLabel>>() {
                    @Override
                    public void onSuccess(List<ImageLabel> labels) {
                        // Keeps the first ten labels.
                        if(labels.size() > 10){
                            labels = labels.subList(0, 10);
                        }

                        // list of labels is returned, so you have to get one by one
                        labelsIdentified = "";
                        for (ImageLabel label : labels) {
                            // Each label is prepended, so the order is reversed: for labels cat
                            // and dog the string goes "" to "cat," to "dog,cat,".
                            labelsIdentified = label.getText() + "," + labelsIdentified;
                        }
                        if(!labelsIdentified.equals("")){
                            // Drops the trailing comma, turning "dog,cat," into "dog,cat"; with no
                            // labels the string stays empty.
                            labelsIdentified = labelsIdentified.substring(0, labelsIdentified.length() -1);
                        }

                        loading.setVisibility(View.GONE);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The save runs on its own thread and is not awaited before
                                // move2Quote; it uses the controller's output orientation and the
                                // fromGallery flag.
                                ImageManager.saveTemporaryImage(PhotoActivity.this, image,
                                        camera.getOutputOrientation(), fromGallery);
                            }
                        }).start();

                        // When the interstitial is shown, move2Quote runs later from its
                        // onAdClosed callback, so both branches lead to QuoteActivity.
                        if(interstitialAd != null && interstitialAd.isLoaded() && !noAds){
                            interstitialAd.show();
                        }
                        else{
                            move2Quote();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        loading.setVisibility(View.GONE);
                        Toast.makeText(PhotoActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void move2Quote(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both checks run on this worker thread because isInternetAvailable does a
                // blocking DNS lookup, which Android does not allow on the main thread.
                if(isNetworkAvailable() && isInternetAvailable()){
                    Intent intent = new Intent(PhotoActivity.this, QuoteActivity.class);
                    intent.putExtra("label", labelsIdentified);
                    intent.putExtra("image", true);
                    // QuoteActivity reads "label" as its keyword list and "image" to enable saving
                    // and translation.
                    startActivity(intent);
                }
                else{
                    // Toast must be created on the UI thread, so the no-connection message is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PhotoActivity.this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    //region Get latest photo
    public void getLastPicture() {
        Cursor cursor = null;
        try{
            String[] projection = new String[] {
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_ADDED
            };
            // Sorted by DATE_ADDED descending, so the first row is the newest image and column 0
            // holds its DATA file path.
            cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

            if(cursor!=null && (cursor.moveToFirst())) {
                String filePath = cursor.getString(0);
                File imgFile = new  File(filePath);
                if(imgFile.exists()){
                    // The full-size file is decoded for the thumbnail; an OutOfMemoryError here is
                    // caught below and shows the default icon.
                    Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
                    galleryButton.setImageBitmap(myBitmap);
                }
            }
            else{
                // No cursor or no rows means there is no photo to show, so the default gallery
                // icon is used.
                emptyGallery();
            }
            cursor.close();
        }
        catch(OutOfMemoryError | NullPointerException e){
            emptyGallery();
            if (cursor != null)
                cursor.close();
        }
    }

    private void emptyGallery(){
        galleryButton.setImageResource(R.drawable.ic_gallery);
        // Resource id 0 clears the background behind the icon.
        galleryButton.setBackgroundResource(0);
    }
    //endregion

    //CONNECTIVITY
    //Check if device has Internet cover (data or WiFi)
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    //Check if Google's server can be reached
    public boolean isInternetAvailable() {
        try {
            InetAddress address = InetAddress.getByName("www.google.com");
            // Reachability here means the name resolves: equals against a String is false for any
            // InetAddress, so a successful lookup returns true and an UnknownHostException returns
            // false.
            return !address.equals("");
        } catch (UnknownHostException e) {
            return false;
        }
    }

    //region Hide and show capture button
    public void showCameraButton(){
        layoutButtons.setVisibility(View.VISIBLE);
        // bringToFront keeps the row drawn above the camera preview added to the container.
        layoutButtons.bringToFront();
    }

    public void hideCameraButton(){
        layoutButtons.setVisibility(View.INVISIBLE);
    }
    //endregion

    //region Advertisement
    private void loadAdvertisement(){
        this.banner = new BannerAdvertisement(this);
        banner.loadAd();
        // The banner view is placed into the container that onCreate hides when noAds is set.
        bannerContainer.addView(banner.getBanner());

        this.interstitialAd = new InterstitialAdvertisement(this);
        interstitialAd.setAdListener(new InterstitialAdvertisementListener() {
            @Override
            public void onAdClosed() {
                // Closing the interstitial continues the flow that processPicture paused for the
                // ad.
                move2Quote();
            }
        });
    }
    //endregion

    //region Navigation bar height
    private int getNavBarHeight() {
        Resources resources = getResources();
        // Looks up the platform's own dimen; getIdentifier returns 0 when it does not exist, which
        // maps to a height of 0.
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    //endregion
}
