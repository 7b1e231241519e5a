/*
 * Login outcome callback: success and failure each report a result code and a message.
 */
package com.belsalix.xsdk;

public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
