package com.taldalio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldalio.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Runs the app in its host here, Robolectric, as a user who grants the permissions: the launcher
 * SplashActivity, the home screen it opens, the label search, and the quotes of its first label
 * from the quotes server. Prints the text of each screen. Started by the README, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    // Lets the app run for up to the given time, until it starts another screen, and opens that.
    static Activity follow(Activity from, int seconds) throws Exception {
        Intent next = null;
        for (int i = 0; i < seconds * 10 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(from).getNextStartedActivity();
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static void print(Activity screen) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 2);
        print(main);
        main.findViewById(R.id.main_search).performClick();
        Activity search = follow(main, 1);
        print(search);
        RecyclerView labels = search.findViewById(R.id.searchquote_recycler);
        labels.findViewHolderForAdapterPosition(0).itemView.performClick();
        print(follow(search, 1));
    }
}
