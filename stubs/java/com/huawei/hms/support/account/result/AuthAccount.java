// Stand-in for the HMS signed-in account (Huawei Mobile Services, not rebuilt): the authorization code
// of one sign-in.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String authorizationCode;

    public AuthAccount(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
