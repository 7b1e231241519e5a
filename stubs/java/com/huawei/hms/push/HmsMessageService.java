// Stand-in for the HMS push message service (Huawei Mobile Services, not rebuilt): the service the push
// server delivers new tokens to; a run delivers one by calling onNewToken.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
