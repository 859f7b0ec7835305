/*
 * Builds the home screen: two buttons start the photo and label-search screens, and a third sells
 * removal of ads. BillingManager is created with this activity and reports back through
 * updateButtonNoAds once a price is known and through actionPurchased once a purchase succeeds.
 * Huawei purchase results also arrive through onActivityResult. The purchase is kept as the
 * "noads" flag in the private "purchases" preferences, which hasNoAds reads so the button stays
 * hidden after buying. A review prompt is scheduled through whichever store's services the device
 * has, with Google's checked first.
 */
package com.taldalio.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.ProductInfo;
import com.taldalio.R;
import com.taldalio.msmanager.MobileServicesManager;
import com.taldalio.msmanager.advertisement.AdvertisementManager;
import com.taldalio.msmanager.billing.BillingManager;
import com.taldalio.msmanager.review.AppGalleryReviewManager;
import com.taldalio.msmanager.review.PlayStoreReviewManager;

/**
 * Home: leads to the photo screen and to the label search, and offers the no-ads purchase once the
 * store gives its price.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Package-private days count, passed to both review managers' askForReviewAfter.
     */
    static final int ASK_REVIEW_AFTER_DAYS = 3;

    /**
     * Assigned before billingManager is constructed, so any callback BillingManager makes, even
     * from its constructor, finds it set.
     */
    private Button noAdsButton;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdvertisementManager.init(this);

        findViewById(R.id.main_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PhotoActivity.class);
                // The Camera2 decision is made again on each tap and sent as the boolean extra
                // "useCamera2".
                intent.putExtra("useCamera2", hasCamera2Support());
                startActivity(intent);
            }
        });

        findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchQuoteActivity.class));
            }
        });

        // Hidden until the store gives the product's price.
        noAdsButton = findViewById(R.id.main_noads);
        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // billingManager is read only at tap time, and by then it is assigned just below.
                billingManager.purchaseNoAds(MainActivity.this);
            }
        });
        billingManager = new BillingManager(this);

        // Google Play services win when both are present; with neither, no review is asked.
        if (MobileServicesManager.isGmsAvailable(this)) {
            new PlayStoreReviewManager(this).askForReviewAfter(ASK_REVIEW_AFTER_DAYS);
        } else if (MobileServicesManager.isHmsAvailable(this)) {
            new AppGalleryReviewManager(this).askForReviewAfter(ASK_REVIEW_AFTER_DAYS);
        }
    }

    /**
     * Shows the price of whichever product is not null; the billing managers may call it off the
     * UI thread.
     */
    public void updateButtonNoAds(final SkuDetails skuDetails, final ProductInfo productInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // skuDetails wins when both are given. Both null, or a stored purchase, hide the
                // button. Example: skuDetails null and productInfo priced 0.99 shows the button
                // with 0.99 put into the main_noads string.
                String price = skuDetails != null ? skuDetails.getPrice()
                        : productInfo != null ? productInfo.getPrice() : null;
                if (price == null || hasNoAds()) {
                    noAdsButton.setVisibility(View.GONE);
                } else {
                    noAdsButton.setText(getString(R.string.main_noads, price));
                    noAdsButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Stores the flag before hiding the button, so any later updateButtonNoAds also finds hasNoAds
     * true and keeps the button hidden.
     */
    public void actionPurchased() {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // hasNoAds sees true right away.
        getSharedPreferences("purchases", Context.MODE_PRIVATE).edit().putBoolean("noads", true).apply();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noAdsButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Huawei purchase request is handled here, and an already-owned product counts as
        // bought, so a restored purchase also hides the button. Every result still reaches the
        // superclass.
        if (requestCode == BillingManager.HUAWEI_REQUEST_NUM) {
            int returnCode = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data).getReturnCode();
            if (returnCode == OrderStatusCode.ORDER_STATE_SUCCESS || returnCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                actionPurchased();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasNoAds() {
        // false until actionPurchased has run on this install.
        return getSharedPreferences("purchases", Context.MODE_PRIVATE).getBoolean("noads", false);
    }

    // Camera2 only when there is a camera and none of them is LEGACY, which Camera1 serves better.
    private boolean hasCamera2Support() {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            // Example: cameras at FULL and LEGACY give false at the second camera; FULL and
            // LIMITED give true; an empty list gives false.
            String[] cameraIds = manager.getCameraIdList();
            for (String id : cameraIds) {
                // A camera reporting no level gives null, which does not equal LEGACY, so it does
                // not block Camera2.
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (Integer.valueOf(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY).equals(level)) {
                    return false;
                }
            }
            return cameraIds.length > 0;
        } catch (CameraAccessException e) {
            // Any camera access failure falls back to Camera1.
            return false;
        }
    }
}
