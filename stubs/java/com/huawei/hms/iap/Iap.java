// Stand-in for Huawei's SDK class Iap (HMS IAP), not served here.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
