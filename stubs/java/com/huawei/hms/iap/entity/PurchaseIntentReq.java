// Stand-in for Huawei's SDK class PurchaseIntentReq (HMS IAP), not served here.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq {
    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPriceType(int priceType) {
    }

    public String getProductId() {
        return productId;
    }
}
