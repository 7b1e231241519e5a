// Stand-in for the AppGallery update info (Huawei update SDK, not rebuilt); the stand-in update check
// never finds an update, so none is made.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
