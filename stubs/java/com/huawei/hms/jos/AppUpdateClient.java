// Stand-in for the HMS app update client (AppGallery update, Huawei Mobile Services, not rebuilt): the
// check answers at once that there is no update (status 3, no ApkUpgradeInfo), unless a test's own call
// setUpdate(info) says the store has one (status 7, the info as extra "updatesdk_update_info");
// setUpdate(null) puts the default back. The update dialog is written to the log, tag "HMS".
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    private static ApkUpgradeInfo sUpdate;

    /** For tests: the update the store has; null for none. */
    public static void setUpdate(ApkUpgradeInfo info) {
        sUpdate = info;
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        if (sUpdate == null) {
            callBack.onUpdateInfo(new Intent().putExtra("status", 3));
        } else {
            callBack.onUpdateInfo(new Intent().putExtra("status", 7).putExtra("updatesdk_update_info", sUpdate));
        }
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        Log.i("HMS", "showUpdateDialog " + info + " forceUpdate=" + forceUpdate);
    }
}
