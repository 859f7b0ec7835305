// Stand-in for Huawei's SDK class AdListener (HMS Ads), not served here.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
