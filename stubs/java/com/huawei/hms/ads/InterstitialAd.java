// Stand-in for Huawei's SDK class InterstitialAd (HMS Ads), not served here.
package com.huawei.hms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdParam adParam) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
