// Stand-in for Huawei's SDK class BannerAdSize (HMS Ads), not served here.
package com.huawei.hms.ads;

public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_360_57 = new BannerAdSize();
}
