/*
 * Robolectric tests that check the banner container on the photo, quote and search screens. While
 * the "noads" purchase flag is false, the container holds one ad view and is visible. Once the
 * flag is true, it is empty and invisible. When the HMS Core package is installed, the ad view is
 * a Huawei BannerView. bannerOf builds each screen, and setNoAds writes the flag before the
 * screens are created.
 */
package com.taldalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.banner.BannerView;
import com.taldalio.R;
import com.taldalio.utility.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

    static FrameLayout bannerOf(Class<? extends Activity> screen) {
        // Every screen gets the same intent shape, carrying a "label" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("label", "");
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.banner_container);
    }

    static void setNoAds(boolean noAds) {
        // commit() writes synchronously, so the flag is stored before the next screen is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("purchases", Context.MODE_PRIVATE)
                .edit().putBoolean("noads", noAds).commit();
    }

    @Test
    public void screensShowABannerUntilNoAdsIsBought() {
        // Prepares what PhotoActivityTest prepares before it builds the photo screen: ML Kit
        // initialisation and one registered camera.
        new PhotoActivityTest().initMlKit();
        PhotoActivityTest.addCameras(1);
        // nothing listens there: the quote screen gets no quotes, which is all this test needs
        API.functionsUrl = "http://localhost:1/quotes";
        Class<?>[] screens = {PhotoActivity.class, QuoteActivity.class, SearchQuoteActivity.class};
        // The pass with false expects one child and VISIBLE on all three screens; the pass with
        // true expects no child and INVISIBLE.
        for (boolean noAds : new boolean[]{false, true}) {
            setNoAds(noAds);
            for (Class<?> screen : screens) {
                FrameLayout banner = bannerOf(screen.asSubclass(Activity.class));
                assertEquals(noAds ? 0 : 1, banner.getChildCount());
                assertEquals(noAds ? View.INVISIBLE : View.VISIBLE, banner.getVisibility());
            }
        }
    }

    @Test
    public void huaweiDevicesGetTheHuaweiBanner() {
        // With the package com.huawei.hwid present, the banner's single child must be the Huawei
        // BannerView.
        MainActivityTest.installHms();
        assertTrue(bannerOf(SearchQuoteActivity.class).getChildAt(0) instanceof BannerView);
    }
}
