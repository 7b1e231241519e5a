// Stand-in for the HMS account manager (Huawei Mobile Services, not rebuilt). The sign-in screen's
// result decides: a result Intent with a String extra "openId" is a sign-in to that account (kept in
// SharedPreferences "hms_account", so later silent sign-ins succeed); no Intent or no "openId" is a
// failed sign-in (status 2012, cancelled).
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

public class AccountAuthManager {
    // The app that asked for the service; the sign-in result is kept in its preferences.
    private static Context sContext;

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        sContext = activity.getApplicationContext();
        return new AccountAuthService(sContext);
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String openId = data == null ? null : data.getStringExtra("openId");
        if (openId == null) {
            return Task.forException(new ApiException(new Status(2012)));
        }
        // Needs getService called first to set sContext, unlike HMS, which takes no context.
        sContext.getSharedPreferences("hms_account", Context.MODE_PRIVATE).edit().putString("openId", openId).apply();
        return Task.forResult(new AuthAccount(UUID.randomUUID().toString()));
    }
}
