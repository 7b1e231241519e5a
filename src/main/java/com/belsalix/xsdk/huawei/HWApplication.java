/*
 * Application subclass that hands itself to HuaweiMobileServicesUtil at process start, once
 * super.onCreate has finished the base Application setup.
 */
package com.belsalix.xsdk.huawei;

import android.app.Application;
import android.content.Context;

import com.huawei.hms.api.HuaweiMobileServicesUtil;

public class HWApplication extends Application {

    private boolean isInited = false;

    @Override
    public void onCreate() {
        super.onCreate();
        HuaweiMobileServicesUtil.setApplication(this);
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
