/*
 * Starts one ad SDK setup for the device. Huawei ads run when Google services are missing but
 * Huawei's are present. Otherwise Google Mobile Ads runs when Google services are available, and
 * Audience Network runs alone when neither is.
 */
package com.taldalio.msmanager.advertisement;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.huawei.hms.ads.HwAds;
import com.taldalio.msmanager.MobileServicesManager;

public class AdvertisementManager {


    public static void init(final Context context){
        if (!MobileServicesManager.isGmsAvailable(context) && MobileServicesManager.isHmsAvailable(context)) {
            HwAds.init(context);
        } else if (MobileServicesManager.isGmsAvailable(context)) {
            // Audience Network starts inside Google's completion callback, so it begins only after
            // Mobile Ads has finished initialising.
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AudienceNetworkAds.initialize(context);
                }
            });
        } else {
            AudienceNetworkAds.initialize(context);
        }

    }
}
