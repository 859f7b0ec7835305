/*
 * Wraps a full-screen ad from one of three providers, chosen by the same Huawei, Google or
 * Audience Network test, and starts loading it as soon as it is built. isLoaded reports whether an
 * ad is ready. show displays it and immediately requests the next one, so another can be ready for
 * the following call. setAdListener forwards each provider's own close or dismiss event to a
 * single InterstitialAdvertisementListener. Audience Network only accepts its listener as part of
 * a load request, so setting the listener on that path also triggers a fresh load.
 */
package com.taldalio.msmanager.advertisement;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.taldalio.R;
import com.taldalio.msmanager.MobileServicesManager;

public class InterstitialAdvertisement {
    private Context context;
    /**
     * Null until setAdListener runs. The provider callbacks read it at event time, so it must be
     * set before any close event.
     */
    private InterstitialAdvertisementListener adListener;

    private InterstitialAd hmsInterstial;
    private com.google.android.gms.ads.InterstitialAd gmsInterstitial;
    private com.facebook.ads.InterstitialAd fanInterstitial;
    /**
     * Kept as a field because loadAd must attach it to every Audience Network load config, not
     * just once.
     */
    private com.facebook.ads.InterstitialAdListener fanInterstitialListener;

    public InterstitialAdvertisement(Context context) {
        this.context = context;

        if (!MobileServicesManager.isGmsAvailable(context) && MobileServicesManager.isHmsAvailable(context)) {
            hmsInterstial = new InterstitialAd(context);
            hmsInterstial.setAdId(context.getString(R.string.id_hms_interstitial));
        } else if(MobileServicesManager.isGmsAvailable(context)) {
            gmsInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            gmsInterstitial.setAdUnitId(context.getString(R.string.id_interstitial));
        } else {
            fanInterstitial = new com.facebook.ads.InterstitialAd(context,context.getString(R.string.id_fan_interstitial));
        }

        // Loading begins at construction, so an ad may already be ready before any listener is
        // attached.
        loadAd();
    }

    public void setAdListener(InterstitialAdvertisementListener adListener){
        this.adListener = adListener;
        if (hmsInterstial != null) {
            hmsInterstial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    InterstitialAdvertisement.this.adListener.onAdClosed();
                }
            });
        } else if (gmsInterstitial != null){
            gmsInterstitial.setAdListener(new com.google.android.gms.ads.AdListener(){
                @Override
                public void onAdClosed() {
                    // The caller is notified first, then the base adapter's default close handling
                    // runs.
                    InterstitialAdvertisement.this.adListener.onAdClosed();
                    super.onAdClosed();
                }

            });
        } else {
            fanInterstitialListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // For Audience Network, dismissal is the close event. The other callbacks,
                    // including load errors, are left empty.
                    InterstitialAdvertisement.this.adListener.onAdClosed();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
            // The constructor's loadAd ran before this listener existed: load again with it.
            loadAd();
        }
    }

    public void loadAd() {
        if (hmsInterstial != null) {
            AdParam adParam = new AdParam.Builder().build();
            hmsInterstial.loadAd(adParam);
        }else if (gmsInterstitial != null){
            AdRequest adRequest = new AdRequest.Builder().build();
            gmsInterstitial.loadAd(adRequest);
        }else {
            // Each Audience Network load carries the current listener. It is null here until
            // setAdListener has run.
            fanInterstitial.loadAd(fanInterstitial.buildLoadAdConfig()
                .withAdListener(fanInterstitialListener)
                .build());

        }
    }

    /**
     * Delegates to the active provider. Audience Network names its readiness check isAdLoaded.
     */
    public boolean isLoaded(){
        if (hmsInterstial != null) {
            return hmsInterstial.isLoaded();
        } else if (gmsInterstitial != null) {
            return gmsInterstitial.isLoaded();
        } else {
            return fanInterstitial.isAdLoaded();
        }
    }

    public void show(){
        if (hmsInterstial != null) {
            hmsInterstial.show();
        } else if (gmsInterstitial != null) {
            gmsInterstitial.show();
        } else {
            fanInterstitial.show();
        }
        // The next ad is requested right after showing, so isLoaded can turn true again without
        // the caller reloading.
        loadAd();
    }

}
