// Stand-in for Huawei's SDK class HwAds (HMS Ads), not served here.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    public static void init(Context context) {
    }
}
