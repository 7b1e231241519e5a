// Stand-in for the HMS base utility (Huawei Mobile Services, not rebuilt): the stand-in services need
// no registered application, so the registration is accepted and nothing more.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    public static void setApplication(Application application) {
    }
}
