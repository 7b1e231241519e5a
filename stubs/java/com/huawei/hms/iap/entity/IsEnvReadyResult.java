// Stand-in for the HMS IAP environment check result (Huawei IAP, not rebuilt): the environment is ready.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
