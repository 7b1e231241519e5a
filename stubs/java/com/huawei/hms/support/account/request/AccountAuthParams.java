// Stand-in for the HMS account sign-in parameters (Huawei Mobile Services, not rebuilt): the stand-in
// sign-in always hands out an authorization code, so the parameters carry nothing.
package com.huawei.hms.support.account.request;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new AccountAuthParams();
}
