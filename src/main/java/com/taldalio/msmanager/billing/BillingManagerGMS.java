/*
 * Connects to Google Play Billing when built and, once connected, looks up the no-ads product so
 * the main screen can show it or mark it unavailable. The class is also the client's purchase
 * listener. Completed purchases are acknowledged and then unlock the no-ads state, and an
 * already-owned response unlocks it directly. Both results are reported by casting the stored
 * Context to MainActivity, so the class must be constructed with that activity.
 */
package com.taldalio.msmanager.billing;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taldalio.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BillingManagerGMS implements PurchasesUpdatedListener {
    private Context context;

    /**
     * Protected so BillingManager, in the same package, can query details and launch purchases on
     * this same connection.
     */
    protected BillingClient billingClient;

    public BillingManagerGMS(Context context) {
        this.context = context;

        // Pending purchases are enabled, and every purchase update from this client is delivered
        // to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(BillingManager.NOADS);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // An error response or an empty list reports null. A non-empty list
                            // with no matching id reports nothing at all.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                if(skuDetailsList.size() > 0) {
                                    // Only the no-ads id updates the screen. Any other returned
                                    // ids are ignored.
                                    for(SkuDetails sd : skuDetailsList){
                                        if(sd.getSku().equals(BillingManager.NOADS)){
                                            updateButtonNoAds(sd);
                                        }
                                    }
                                } else {
                                    updateButtonNoAds(null);
                                }

                            } else {
                                updateButtonNoAds(null);
                            }
                        }

                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Each purchase in an OK update is processed. Cancellations and other error codes fall
        // through without any action.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null){
            for(Purchase p : list) {
                handlePurchase(p);
            }
        } else if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d( "ACQUISTO", "ITEM ALREADY OWNED" );
            actionPurchasedNoAds();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are skipped. Only PURCHASED ones are acknowledged and unlocked.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                // The unlock runs once the acknowledge call returns, whatever response code it
                // carries.
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    //handle users gaining access to items since acknowledgement is finished
                    actionPurchasedNoAds();
                }
            };

            // An already-acknowledged purchase is neither acknowledged again nor unlocked by this
            // path.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * The second argument is the Huawei product slot, which stays null on the Google path.
     */
    protected void updateButtonNoAds(SkuDetails skuDetails){
        ((MainActivity)context).updateButtonNoAds(skuDetails, null);
    }

    protected void actionPurchasedNoAds(){
        ((MainActivity)context).actionPurchased();
    }

}
