// Stand-in for the AppGallery update info (Huawei update SDK, not rebuilt); the stand-in update check
// finds one only when a test's own call sets it (AppUpdateClient.setUpdate).
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
