// Stand-in for the JPush common service (JPush, not rebuilt): the service JPush binds to in the app's
// process; the stand-in push service binds nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
