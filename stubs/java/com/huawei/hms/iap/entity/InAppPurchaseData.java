// Replacement for the HMS IAP purchase data (Huawei IAP, not rebuilt): parses the purchase JSON
// (keys orderId, productId, purchaseToken, developerPayload, accountFlag, quantity, oriPurchaseTime).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        json = new JSONObject(inAppPurchaseData);
    }

    public String getOrderID() {
        return json.optString("orderId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public int getAccountFlag() {
        return json.optInt("accountFlag");
    }

    public int getQuantity() {
        return json.optInt("quantity");
    }

    public long getOriPurchaseTime() {
        return json.optLong("oriPurchaseTime");
    }
}
