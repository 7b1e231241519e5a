// Stand-in for the HMS in-app purchase client (Huawei IAP, not rebuilt). createPurchaseIntent hands out
// the payment screen's Intent (action "com.huawei.hms.iap.PAY", extras "productId", "developerPayload"),
// which the caller starts for a result. Billing answers unpaid: the payment screen's result is
// "cancelled" (60000) and nothing is owned, unless a test's own call setPurchase(inAppPurchaseData,
// signature) says the user paid; then the payment screen's result is that paid purchase (return code 0)
// and it is owned until the test clears it with setPurchase(null, null).
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class IapClient {
    private static String sPurchaseData;
    private static String sPurchaseSignature;

    IapClient() {
    }

    /** For tests: the purchase the user made (InAppPurchaseData JSON and its signature); null clears it. */
    public static void setPurchase(String inAppPurchaseData, String signature) {
        sPurchaseData = inAppPurchaseData;
        sPurchaseSignature = signature;
    }

    /**
     * This stub always reports ready; the real check fails when no HUAWEI ID is signed in.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.forResult(new IsEnvReadyResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent payScreen = new Intent("com.huawei.hms.iap.PAY")
                .putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.forResult(new PurchaseIntentResult(new Status(0, payScreen)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        if (sPurchaseData != null) {
            data.add(sPurchaseData);
            signatures.add(sPurchaseSignature);
        }
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }

    /**
     * This stub ignores data; the result depends only on setPurchase.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (sPurchaseData == null) {
            return new PurchaseResultInfo(60000, null, null);
        }
        return new PurchaseResultInfo(0, sPurchaseData, sPurchaseSignature);
    }
}
