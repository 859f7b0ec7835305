/*
 * Routes the single no-ads in-app purchase to Huawei IAP when Google services are missing and
 * Huawei's are present, and to Google Play Billing otherwise. The constructor builds only the
 * matching backend. purchaseNoAds repeats the same availability test, so the test must give the
 * same answer on both calls or the unbuilt, null backend is used. On the Google path, product
 * details are queried again for every purchase, and the first result launches the billing flow.
 */
package com.taldalio.msmanager.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taldalio.msmanager.MobileServicesManager;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    private Context context;
    private BillingManagerHMS billingManagerHMS;
    private BillingManagerGMS billingManagerGMS;
    /**
     * Package-private so both the Google and the Huawei backends can read the same product id.
     */
    static final String NOADS = "no_ads_version";
    /**
     * BillingManagerHMS passes this request code when opening the Huawei checkout, so the
     * activity's result callback can tell that result apart.
     */
    public static final int HUAWEI_REQUEST_NUM = 6666;

    public BillingManager(Activity context){
        this.context = context;

        if (!MobileServicesManager.isGmsAvailable(context) && MobileServicesManager.isHmsAvailable(context)) {
            billingManagerHMS = new BillingManagerHMS(context);
        } else {
            billingManagerGMS = new BillingManagerGMS(context);
        }
    }

    public void purchaseNoAds(final Activity activity){
        if (!MobileServicesManager.isGmsAvailable(context) && MobileServicesManager.isHmsAvailable(context)) {
            billingManagerHMS.purchaseNoAds();
        } else {
            // Play Billing needs a SkuDetails object, not just the product id, before it can
            // launch the purchase flow.
            List<String> skuList = new ArrayList<>();
            skuList.add(NOADS);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingManagerGMS.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // The flow launches only on an OK response with at least one item. Any other
                    // outcome ends the request without feedback.
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null
                            && !skuDetailsList.isEmpty()) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        BillingFlowParams billingFlowParams = BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingManagerGMS.billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                }
            });
        }
    }
}
