/*
 * Callback fired when an interstitial ad is closed, whichever provider showed it.
 */
package com.taldalio.msmanager.advertisement;

public interface InterstitialAdvertisementListener {
    void onAdClosed();
}
