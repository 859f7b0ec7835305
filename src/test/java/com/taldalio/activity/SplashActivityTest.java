/*
 * Tests SplashActivity under Robolectric in three cases. With no permissions granted, it shows an
 * explanation dialog first and requests the three permissions only after the dialog is dismissed.
 * It asks again after each denial that still allows a rationale. A denial with no rationale, or
 * permissions granted up front, leads on to MainActivity. The answer helper returns results
 * through the same activity-result route the system uses, so the activity's real permission
 * callback runs.
 */
package com.taldalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Results passed to answer() line up with this order: index i of a results array belongs to
     * PERMISSIONS[i].
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void withoutPermissionsExplainsThenAsksAndAsksAgainOnDenial() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The dialog is up straight after setup, and no request exists yet, so the permission
        // request waits on the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadow.getLastRequestedPermission());

        // Dialog dismiss listeners are delivered as a posted message, so the looper must idle
        // before the request that dismissal triggers can be seen.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // 42 is the request code the activity uses; the second test calls the callback with it
        // directly.
        assertEquals(42, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);

        // A rationale allowed for every permission marks each denial as one the user may still
        // reverse, which is the case where the activity should ask again.
        for (String permission : PERMISSIONS) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // Each pass denies a different single permission, for example {0, -1, 0} on the second
        // pass (0 is granted), so every position is checked.
        for (int denied = 0; denied < 3; denied++) {
            int[] results = {0, 0, 0};
            results[denied] = PackageManager.PERMISSION_DENIED;
            answer(splash, results);
            // The first argument is read before the assignment, so this compares the previous
            // request with the new one and keeps the new one for the next pass.
            assertNotSame(request, request = shadow.getLastRequestedPermission());
        }
        // Two seconds is past the one-second delay of the granted path, so an unfinished splash
        // here shows that no denial led on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void deniedForGoodOpensMainAndAnInterruptedRequestIsLeftAlone() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Empty arrays are what the platform delivers when a permission request is interrupted;
        // this call must neither re-ask nor navigate.
        splash.onRequestPermissionsResult(42, new String[0], new int[0]);
        // Two denials while Robolectric's default gives no rationale count as denied for good, so
        // the activity should go on to MainActivity instead of asking again.
        splash.onRequestPermissionsResult(42, PERMISSIONS, new int[]{-1, 0, -1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    // Answers the pending permission request the way the system does.
    static void answer(SplashActivity splash, int[] results) {
        // Robolectric records requestPermissions as an activity started for result; sending
        // RESULT_OK with the platform's name and result extras makes Activity route it to
        // onRequestPermissionsResult.
        ShadowActivity shadow = shadowOf(splash);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void withPermissionsOpensMainAfterOneSecondAndFinishes() {
        // Granting before the activity is built takes the path with no dialog and no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Nothing has started at 900 ms, and the next 100 ms reaches the one-second mark, which
        // pins the start delay to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
