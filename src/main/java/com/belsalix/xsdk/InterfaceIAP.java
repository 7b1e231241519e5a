/*
 * Payment plugin contract: start a purchase from string product fields, look up an order by
 * number, and name the plugin. PluginWrapper.onActionResult also broadcasts a payment plugin's
 * results.
 */
package com.belsalix.xsdk;

import java.util.HashMap;
import java.util.Hashtable;

public interface InterfaceIAP {
    void payForProduct(Hashtable<String, String> productInfo);

    HashMap<String, String> getOrderInfoByOrderNo(String orderNo);

    String getPluginName();

    boolean isSupportFunction(String funcName);
}
