/*
 * Builds one banner view for whichever ad provider the device supports, using the same Huawei,
 * then Google, then Audience Network test as AdvertisementManager. Callers can then load an ad
 * into the banner and fetch the view to place in a layout. The constructor sets exactly one of the
 * three banner fields. loadAd and getBanner pick the provider by checking which field is non-null,
 * so they follow the constructor's choice even if service availability changes later.
 */
package com.taldalio.msmanager.advertisement;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.taldalio.R;
import com.taldalio.msmanager.MobileServicesManager;

public class BannerAdvertisement {

    private Context context;

    private BannerView hmsBanner;
    private AdView gmsBanner;
    /**
     * Set only in the fallback branch, when neither the Huawei nor the Google condition held.
     */
    private com.facebook.ads.AdView fanBanner;

    public BannerAdvertisement(Context context){
        this.context = context;
        if (!MobileServicesManager.isGmsAvailable(context) && MobileServicesManager.isHmsAvailable(context)) {
            hmsBanner = new BannerView(context);
            hmsBanner.setAdId(context.getString(R.string.id_hms_banner));
            hmsBanner.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        } else if(MobileServicesManager.isGmsAvailable(context)) {
            gmsBanner = new AdView(context);
            gmsBanner.setAdSize(AdSize.SMART_BANNER);
            gmsBanner.setAdUnitId(context.getString(R.string.id_banner));
        } else {
            // Audience Network takes its placement id and 50dp height in the constructor rather
            // than through setters, so both are fixed here.
            fanBanner = new com.facebook.ads.AdView(context, context.getString(R.string.id_fan_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
    }

    public void loadAd(){
        if (hmsBanner != null) {
            AdParam adParam = new AdParam.Builder().build();
            hmsBanner.loadAd(adParam);
        } else if (gmsBanner != null){
            AdRequest adRequest = new AdRequest.Builder().build();
            gmsBanner.loadAd(adRequest);
        } else {
            fanBanner.loadAd();
        }
    }

    public View getBanner(){
        if (hmsBanner != null) {
            return hmsBanner;
        } else if (gmsBanner != null) {
            return gmsBanner;
        } else {
            return fanBanner;
        }
    }
}
