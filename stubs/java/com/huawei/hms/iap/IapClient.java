// Stand-in for Huawei's SDK class IapClient (HMS IAP), not served here; a local store, unpaid unless a test changes it.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IapClient {
    public interface PriceType {
        int IN_APP_NONCONSUMABLE = 1;
    }

    private static final Map<String, String> products = new LinkedHashMap<>();
    private static int purchaseResult = OrderStatusCode.ORDER_STATE_CANCEL;

    public static void addProduct(String productId, String price) {
        products.put(productId, price);
    }

    public static void setPurchaseResult(int returnCode) {
        purchaseResult = returnCode;
    }

    public static void reset() {
        products.clear();
        purchaseResult = OrderStatusCode.ORDER_STATE_CANCEL;
    }

    /**
     * Always succeeds, unlike HMS, which fails when the environment is not ready, for example with
     * no signed-in account.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.forResult(new IsEnvReadyResult());
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        for (String id : req.getProductIds()) {
            if (products.containsKey(id)) {
                list.add(new ProductInfo(id, products.get(id)));
            }
        }
        return Task.forResult(new ProductInfoResult(list));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent intent = null;
        if (products.containsKey(req.getProductId())) {
            intent = new Intent("com.huawei.hms.iap.PURCHASE").putExtra("productId", req.getProductId());
        }
        return Task.forResult(new PurchaseIntentResult(new Status(intent)));
    }

    /**
     * Ignores the intent and gives the code last set through setPurchaseResult, cancel by default;
     * HMS reads the result from the intent.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(purchaseResult);
    }
}
