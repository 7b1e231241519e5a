// Stand-in for the HMS IAP owned-purchases request (Huawei IAP, not rebuilt); the stand-in sells only
// consumables, so the price type asked for changes nothing.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    public void setPriceType(int priceType) {
    }
}
