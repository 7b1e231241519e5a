// Stand-in for the HMS account sign-in service (Huawei Mobile Services, not rebuilt): silent sign-in
// succeeds only for an account signed in before on this device (kept in SharedPreferences "hms_account",
// key "openId"); otherwise it fails and the caller opens the sign-in screen from getSignInIntent().
package com.huawei.hms.support.account.service;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

public class AccountAuthService {
    private final Context context;

    public AccountAuthService(Context context) {
        this.context = context;
    }

    public Task<AuthAccount> silentSignIn() {
        if (context.getSharedPreferences("hms_account", Context.MODE_PRIVATE).getString("openId", null) == null) {
            // 2002: sign-in required
            return Task.forException(new ApiException(new Status(2002)));
        }
        // New random code each call; the stored openId is not used.
        return Task.forResult(new AuthAccount(UUID.randomUUID().toString()));
    }

    public Intent getSignInIntent() {
        return new Intent("com.huawei.hms.account.SIGN_IN");
    }
}
