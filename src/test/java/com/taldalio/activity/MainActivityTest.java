/*
 * Robolectric tests of the main screen. The photo button starts PhotoActivity, and its
 * "useCamera2" extra is chosen from the cameras' hardware levels. The search button starts
 * SearchQuoteActivity. With HMS Core installed, the screen shows the IapClient product price and
 * sets the "noads" flag only after a successful order. It also shows a review prompt that depends
 * on the last-ask date and the reviewed flag kept in the AppGalleryReviewManager preferences.
 * installHms, noAds and clickAndGetStarted are static so other test classes can reuse them.
 */
package com.taldalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.taldalio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void unpaidStore() {
        // Runs before each test, so products and purchase results set by one test do not carry
        // into the next.
        IapClient.reset();
    }

    /**
     * Registers a package named com.huawei.hwid with the shadow package manager; the tests use
     * this to steer the screens onto their Huawei paths: banner, purchase and review prompt.
     */
    static void installHms() {
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
    }

    /**
     * Returns false when the flag was never written.
     */
    static boolean noAds() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("purchases", Context.MODE_PRIVATE)
                .getBoolean("noads", false);
    }

    /**
     * Each call takes one intent off the shadow's started-activity queue; it returns null if the
     * click started nothing.
     */
    static Intent clickAndGetStarted(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenThePhotoScreenWithItsCameraApiAndTheSearch() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Google billing answers unavailable here: no price, no button
        assertEquals(View.GONE, main.findViewById(R.id.main_noads).getVisibility());

        Intent photo = clickAndGetStarted(main, R.id.main_photo);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        // No camera is registered yet, and the default of true makes the assertion fail if the
        // extra is missing.
        assertFalse(photo.getBooleanExtra("useCamera2", true));

        // A single camera at FULL hardware level turns the extra to true.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(main.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        assertTrue(clickAndGetStarted(main, R.id.main_photo).getBooleanExtra("useCamera2", false));
        // With a FULL and a LEGACY camera both present, the extra is false again, so one legacy
        // camera outweighs a full one.
        CameraCharacteristics legacy = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(legacy).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        shadowOf(main.getSystemService(CameraManager.class)).addCamera("1", legacy);
        assertFalse(clickAndGetStarted(main, R.id.main_photo).getBooleanExtra("useCamera2", true));

        Intent search = clickAndGetStarted(main, R.id.main_search);
        assertEquals(SearchQuoteActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void huaweiPurchaseShowsThePriceAndOnlyASuccessfulResultRemovesAds() {
        installHms();
        // The price string is shown verbatim in the button text, as the next assertion checks.
        IapClient.addProduct("no_ads_version", "0,99 €");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Button noAdsButton = main.findViewById(R.id.main_noads);
        assertEquals(View.VISIBLE, noAdsButton.getVisibility());
        assertEquals("Remove ads (0,99 €)", noAdsButton.getText().toString());

        // The checkout comes back RESULT_OK, but no successful order status has been set yet, so
        // the flag stays false: the activity result code alone grants nothing.
        Intent checkout = clickAndGetStarted(main, R.id.main_noads);
        shadowOf(main).receiveResult(checkout, Activity.RESULT_OK, new Intent());
        assertFalse(noAds());

        // Once the order status is ORDER_STATE_SUCCESS, the same result sets the flag and hides
        // the button.
        IapClient.setPurchaseResult(OrderStatusCode.ORDER_STATE_SUCCESS);
        checkout = clickAndGetStarted(main, R.id.main_noads);
        shadowOf(main).receiveResult(checkout, Activity.RESULT_OK, new Intent());
        assertTrue(noAds());
        assertEquals(View.GONE, noAdsButton.getVisibility());
    }

    /**
     * Stores the last ask date as yyyy-MM-dd, counting back the given number of days from today.
     * Locale.US keeps the digits ASCII. For example, 0 days gives today's date. The preferences
     * are returned so tests can read the flags later.
     */
    static SharedPreferences lastAskedDaysAgo(int days) {
        SharedPreferences review = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AppGalleryReviewManager", Context.MODE_PRIVATE);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -days);
        review.edit().putString("AppGalleryReviewManager_LastReviewAskDate",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime())).commit();
        return review;
    }

    // Starts MainActivity; answers its review prompt with the button, if there is a prompt.
    static MainActivity answerReviewPrompt(int button) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A dialog from an earlier call in the same test stays the latest one, but once answered
        // it no longer shows, so isShowing tells a fresh prompt from an old one.
        if (prompt == null || !prompt.isShowing()) {
            return null;
        }
        prompt.getButton(button).performClick();
        // Runs the tasks the button click posted to the main looper, such as starting the store
        // and writing the preferences, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void huaweiReviewPromptWaitsTheIntervalAndStopsOnceReviewed() {
        installHms();
        // One day short of the interval gives no prompt.
        lastAskedDaysAgo(MainActivity.ASK_REVIEW_AFTER_DAYS - 1);
        assertNull(answerReviewPrompt(DialogInterface.BUTTON_POSITIVE));

        // At exactly the interval, the prompt appears. Its positive button opens the appmarket
        // link and marks the app as reviewed.
        SharedPreferences review = lastAskedDaysAgo(MainActivity.ASK_REVIEW_AFTER_DAYS);
        Intent store = shadowOf(answerReviewPrompt(DialogInterface.BUTTON_POSITIVE)).getNextStartedActivity();
        assertEquals("appmarket://details?id=com.taldalio", store.getDataString());
        assertTrue(review.getBoolean("AppGalleryReviewManager_Reviewed", false));

        // The date is old enough again, yet the reviewed flag keeps the prompt away.
        lastAskedDaysAgo(MainActivity.ASK_REVIEW_AFTER_DAYS);
        assertNull(answerReviewPrompt(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void laterRestartsTheReviewInterval() {
        installHms();
        // The date is five days past the interval. The negative button leaves reviewed false and
        // resets the date to today, so the next start shows no prompt.
        SharedPreferences review = lastAskedDaysAgo(MainActivity.ASK_REVIEW_AFTER_DAYS + 5);
        answerReviewPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(review.getBoolean("AppGalleryReviewManager_Reviewed", true));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()),
                review.getString("AppGalleryReviewManager_LastReviewAskDate", null));
        assertNull(answerReviewPrompt(DialogInterface.BUTTON_NEGATIVE));
    }
}
