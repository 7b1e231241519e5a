/*
 * Callback pair: onSuccess carries a key string, and onFailed carries a code and message.
 */
package com.rentatro.kms.component.remote.config;

public interface ABTestCallBack {
    public void onSuccess(String abKey);
    public void onFailed(int code, String msg);
}
