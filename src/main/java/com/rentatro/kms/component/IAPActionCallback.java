/*
 * Callback contract for in-app purchase flows: product detail lookup, payment outcome, order
 * replacement outcome and subscription query results.
 */
package com.rentatro.kms.component;

import java.util.List;

public interface IAPActionCallback {

    void onGetSKUSuccessed(boolean isOneTime, String productDetailsString);

    void onPaySuccessed();

    void onPayFailed(int code, String message);

    void onReplaceOrderSuccessed();

    void onReplaceOrderFailed(int errCode, String msg);

    void onGetSubscriptioResult(boolean isOneTime, List downloadItemList);
}
