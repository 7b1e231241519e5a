// Stand-in for the HMS game init parameters (Huawei Mobile Services, not rebuilt): the stand-in init
// reads neither the sign-in parameters nor the anti-addiction callback (it never asks the game to exit).
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    public AppParams(AccountAuthParams params, AntiAddictionCallback callback) {
    }
}
