/*
 * Handles the no-ads product through Huawei IAP. On construction it checks that the IAP
 * environment is ready, and only then fetches the product's details for the main screen.
 * purchaseNoAds asks IAP for a purchase intent and opens Huawei's checkout through the activity,
 * and the result comes back under BillingManager.HUAWEI_REQUEST_NUM. The stored Activity is cast
 * to MainActivity for reporting, so it must be that activity.
 */
package com.taldalio.msmanager.billing;

import android.app.Activity;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;
import com.taldalio.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class BillingManagerHMS {
    private Activity activity;

    public BillingManagerHMS(Activity activity){
        this.activity = activity;

        // The product lookup waits for this readiness check. If the check fails, only a stack
        // trace is printed and no product update is sent.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                getProducts();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void getProducts(){
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add(BillingManager.NOADS);
        ProductInfoReq req = new ProductInfoReq();
        // Non-consumable means the no-ads item is bought once and then stays owned.
        req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        req.setProductIds(productIds);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> productList = result.getProductInfoList();

                // Unlike the Google path, nothing is reported when the product is missing or the
                // query fails, because no failure listener is attached.
                for(ProductInfo pi : productList){
                    if(pi.getProductId().equals(BillingManager.NOADS)){
                        updateButtonNoAds(pi);
                    }
                }
            }
        });
    }


    public void purchaseNoAds(){
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(BillingManager.NOADS);
        req.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the purchase intent status.
                Status status = result.getStatus();
                // Checkout opens only when the status carries a resolution. Otherwise, and on task
                // failure, the request ends without feedback.
                if (status.hasResolution()) {
                    try {
                        // Open the checkout page of HUAWEI IAP.
                        status.startResolutionForResult(activity, BillingManager.HUAWEI_REQUEST_NUM);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Passes the Huawei product in the second slot and null for the Google one.
     */
    private void updateButtonNoAds(ProductInfo skuDetails) {
        ((MainActivity)activity).updateButtonNoAds(null, skuDetails);
    }
}
