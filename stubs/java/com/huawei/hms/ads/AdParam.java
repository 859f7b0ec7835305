// Stand-in for Huawei's SDK class AdParam (HMS Ads), not served here.
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
