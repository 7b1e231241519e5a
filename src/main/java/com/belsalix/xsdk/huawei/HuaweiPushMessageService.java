package com.belsalix.xsdk.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;

public class HuaweiPushMessageService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {
        // Empty or null tokens are dropped so a stored token is never overwritten with nothing.
        if (!TextUtils.isEmpty(token)) {
            refreshedTokenToServer(token);
        }
    }


    private void refreshedTokenToServer(String token) {
        // Before any PushAdapter is built the token is dropped; the adapter fetches its own.
        if (PushAdapter.getmInstance() != null) {
            PushAdapter.getmInstance().setToken(token);
        }
    }
}
