/*
 * Receives the success or failure of each account operation: login, user data get, upload and
 * delete, logout, binding and unbinding, token refresh and the real-name check. Each operation has
 * a failed and a succeeded method.
 */
package com.rentatro.kms.component;

import java.util.HashMap;

public interface AuthActionCallback {

    void onLoginFailed(int code, String reason);

    void onLoginSuccessed(HashMap user);

    void onGetUserDataFailed(HashMap data);

    void onGetUserDataSuccessed(HashMap data);

    void onUploadUserDataFailed(HashMap data);

    void onUploadUserDataSuccessed(HashMap data);

    void onDeleteUserDataFailed(HashMap data);

    void onDeleteUserDataSuccessed(HashMap data);

    void onLogoutFailed(String reason);

    void onLogoutSuccessed();

    void onBindingFailed(HashMap data);

    void onBindingSuccessed(HashMap data);

    void onUnbindingFailed(HashMap data);

    void onUnbindingSuccessed(HashMap data);

    void onRefreshTokenFailed(int code, String reason);

    void onRefreshTokenSuccessed(HashMap token);

    /**
     * A single method reports both outcomes of the real-name check through the boolean.
     */
    void onRealNameChecked(boolean isRealNamed, HashMap tokens);
}
