// Stand-in for the HMS in-app purchase entry (Iap, Huawei Mobile Services, not rebuilt).
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
