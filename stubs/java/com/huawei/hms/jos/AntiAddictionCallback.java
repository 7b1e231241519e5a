// Stand-in for the HMS game anti-addiction callback (Huawei Mobile Services, not rebuilt).
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
