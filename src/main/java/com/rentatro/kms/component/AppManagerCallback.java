/*
 * Receives results from app update checks, downloads, notices and network speed measurement.
 */
package com.rentatro.kms.component;

import java.util.HashMap;
import java.util.Map;

public interface AppManagerCallback {

    void onCheckUpdate(HashMap<String, String> result);

    void onDownloaderCallback(int code, Map<String, Object> result);

    void onNoticeInfoCallBack(HashMap<String, Object> notice);

    void onNoticeConfirmCallback();

    void onNetSpeedCallback(int speed, String showString);
}
