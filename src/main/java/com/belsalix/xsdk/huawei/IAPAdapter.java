package com.belsalix.xsdk.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.support.api.client.Status;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.PluginHelper;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Huawei payment plugin. Results (SDKWrapper: 0 delivered, 1 failed, 2 cancelled or empty answer,
 * 9/10/11 for resent owned purchases) go to the plugin callbacks.
 */
public class IAPAdapter implements InterfaceIAP {
    private static final String LOG_TAG = "huawei.IAPAdapter";
    private Activity mActivity;

    public IAPAdapter(Context context) {
        // The context must be an Activity or this cast throws ClassCastException.
        mActivity = (Activity) context;
        Hashtable<String, String> devInfo = PluginWrapper.getDeveloperInfo();
        // Posted, so initSDK runs after this constructor returns. A later payForProduct is posted
        // to the same main looper and so runs after it.
        PluginWrapper.runOnMainThread(() -> SDKWrapper.getInstance().initSDK(mActivity, devInfo, this, null));
    }

    /**
     * Starts the HMS purchase of productInfo's "productId" (a consumable), with its "orderNo" as
     * the developer payload; the paid result comes back to SDKWrapper with request code 6666.
     */
    @Override
    public void payForProduct(Hashtable<String, String> productInfo) {
        PluginWrapper.runOnMainThread(() -> {
            PurchaseIntentReq req = new PurchaseIntentReq();
            req.setProductId(productInfo.get("productId"));
            req.setPriceType(0);
            req.setDeveloperPayload(productInfo.get("orderNo"));
            Iap.getIapClient(mActivity).createPurchaseIntent(req).addOnSuccessListener(result -> {
                Status status = result.getStatus();
                // With no payment screen to show, the purchase is reported as failed (1).
                if (!status.hasResolution()) {
                    actionResult(1, "no payment screen");
                    return;
                }
                try {
                    // If 6666 changes, the request code that SDKWrapper reads must change to
                    // match.
                    status.startResolutionForResult(mActivity, 6666);
                } catch (IntentSender.SendIntentException e) {
                    actionResult(1, e.getMessage());
                }
            }).addOnFailureListener(e -> actionResult(1, e.getMessage()));
        });
    }

    /**
     * Resends the owned, not yet delivered purchases to the pay callback URL.
     */
    public void replaceOrder() {
        SDKWrapper.getInstance().recommitOrder();
    }

    /**
     * This plugin keeps no order records, so every order is unknown.
     */
    @Override
    public HashMap<String, String> getOrderInfoByOrderNo(String orderNo) {
        // A new empty map each call, never null.
        return new HashMap<>();
    }

    @Override
    public String getPluginName() {
        return SDKWrapper.getInstance().getPluginName();
    }

    public void actionResult(int code, String msg) {
        logD("actionResult code=" + code + " msg=" + msg);
        // Passing through PluginWrapper also broadcasts the iapcallback intent, since this is a
        // payment plugin.
        PluginWrapper.onActionResult(this, code, msg);
    }

    static void logD(String msg) {
        PluginHelper.logD(LOG_TAG, msg);
    }

    @Override
    public boolean isSupportFunction(String funcName) {
        // Any public method, inherited ones included, counts as supported, matched by name alone.
        for (Method method : IAPAdapter.class.getMethods()) {
            if (method.getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }
}
