/*
 * Fetches remote notice and maintenance entries and reports the currently active ones to
 * ComponentService. initNoticeService loads the appManager module parameters and the AppId, then
 * gives both and itself to AppContentHelper. checkVersionManifest starts a chain: a good version
 * result triggers the project manifest check, and a good project result triggers fetching
 * maintenance.json. handleMaintenance keeps entries whose time windows contain now, sorts them
 * newest first and calls noticeCallback(true). Each failure along the chain clears both lists and
 * calls noticeCallback(false).
 */
package com.rentatro.kms.component.notice;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.AppContent;
import com.rentatro.kms.component.AppContentHelper;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.core.CoreWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService implements AppContent {
    /**
     * Lazily created on the first getInstance call.
     */
    static NoticeService mNoticeService;
    Activity mActivity;
    /**
     * Replaced by getParams with the appManager module parameters; an empty object until then.
     */
    private JSONObject paramMap = new JSONObject();
    private Boolean autoUpdate = true;
    private String appContentUrl = "";
    private String appId = "";
    private AppContentHelper mAppContentHelper = new AppContentHelper();

    /**
     * Active maintenance entries, latest maintain_begin_time first; the same map object may also
     * be in validNoticeList.
     */
    private List<HashMap<String, Object>> validMaintainList = new ArrayList<>();
    private List<HashMap<String, Object>> validNoticeList = new ArrayList<>();

    private HashMap<String, String> kmsConfig;

    public static NoticeService getInstance() {
        if (mNoticeService == null) {
            mNoticeService = new NoticeService();
        }
        return mNoticeService;
    }

    public void initNoticeService(Activity activity) {
        mActivity = activity;
        getParams();
        kmsConfig = CoreWrapper.getKmsConfig();
        // Without the core config the helper gets neither URL nor AppId, so no checks are set up.
        if (kmsConfig == null) {
            return;
        }
        try {
            // A missing key leaves the URL at its empty default.
            if (paramMap.has("appContentUrl")) {
                appContentUrl = paramMap.getString("appContentUrl");
            }
        } catch (Exception err) {

        }

        mAppContentHelper.setAppContentUrl(appContentUrl);
        appId = kmsConfig.get("AppId");
        // A null or empty AppId stops before initData, so the helper never receives this object as
        // its callback target.
        if (appId == null || appId.equals("")) {
            return;
        }

        mAppContentHelper.setAppId(appId);
        mAppContentHelper.initData(activity, this);
    }


    public void checkVersionManifest() {
        mAppContentHelper.checkVersionManifest();
    }

    private void showNoticeView(HashMap<String, Object> noticeInfo) {
        boolean showNoticeView = true;
        // Defaults to true when the key is absent or not a boolean, because the JSONException is
        // ignored.
        try {
            showNoticeView = paramMap.getBoolean("showNoticeView");
        } catch (JSONException err) {
        }
        if (showNoticeView) {
            // The view is posted to the activity's UI thread, as Android requires for view work.
            mActivity.runOnUiThread(() -> {
                ComponentService.getInstance().showNoticeView(noticeInfo);
            });
        }
    }

    public void noticeCallback(Boolean isSuccess) {
        // Reports the first active maintenance entry if there is one, else the first active
        // notice, else a map holding only is_success; after sorting, the first entry is the
        // latest-starting one, and that shared map is changed in place.
        if (validMaintainList.size() > 0) {
            HashMap<String, Object> item = validMaintainList.get(0);
            item.put("is_success", isSuccess);
            ComponentService.getInstance().noticeInfoCallback(item);
            return;
        }
        if (validNoticeList.size() > 0) {
            HashMap<String, Object> item = validNoticeList.get(0);
            item.put("is_success", isSuccess);
            ComponentService.getInstance().noticeInfoCallback(item);
            return;
        }
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("is_success", isSuccess);
        ComponentService.getInstance().noticeInfoCallback(item);

    }

    public List<HashMap<String, Object>> getVaildMaintainList() {
        return validMaintainList;
    }

    public List<HashMap<String, Object>> getVaildNoticeList() {
        return validNoticeList;
    }

    public WritableMap getParams() {
        // This local map hides the field; the field changes only through the assignment from
        // params below.
        WritableMap paramMap = Arguments.createMap();
        JSONObject params = CoreWrapper.getModuleParams("appManager");
        if (params == null) {
            return paramMap;
        }
        // initNoticeService reads appContentUrl from the field set here, so it calls this method
        // first.
        this.paramMap = params;
        Iterator<?> it = params.keys();
        while (it.hasNext()) {
            try {
                String key = (String) it.next();
                // getString turns non-string values into text, so every value reaches JavaScript
                // as a string; a key that throws is skipped and the rest are still copied.
                paramMap.putString(key, params.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paramMap;
    }


    private void clearNoticeList() {
        validNoticeList.clear();
        validMaintainList.clear();
    }

    @Override
    public void handleABTest(Boolean isSuccess, JSONArray abtest) {

    }

    @Override
    public void handleVersionChecked(Boolean isSuccess, JSONObject versionManifest) {
        try {
            // A missing manifest, a missing key or a thrown exception falls through to the failure
            // path below.
            if (isSuccess && versionManifest != null && versionManifest.has("remoteManifestUrl")) {
                String remoteManifestUrl = versionManifest.getString("remoteManifestUrl");
                mAppContentHelper.checkProjectManifest(remoteManifestUrl);
                return;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        clearNoticeList();
        noticeCallback(false);
    }

    @Override
    public void handleProjectChecked(Boolean isSuccess, JSONObject projectManifest) {
        try {
            if (isSuccess && projectManifest != null &&
                    projectManifest.has("assets") && projectManifest.getJSONObject("assets").has("maintenance.json") &&
                    projectManifest.has("packageUrl")) {
                // A packageUrl of "base" yields "base/maintenance.json"; this runs only if the
                // assets object lists maintenance.json.
                String maintainUrl = projectManifest.getString("packageUrl") + "/maintenance.json";
                mAppContentHelper.checkMaintenance(maintainUrl);
                return;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        clearNoticeList();
        noticeCallback(false);
    }

    @Override
    public void handleMaintenance(Boolean isSuccess, JSONArray maintenance) {
        try {
            if (isSuccess) {
                // Cleared before refilling so entries from an earlier run do not remain.
                clearNoticeList();
                long nowTime = new Date().getTime();
                // A null array on success leaves both lists empty and returns without calling
                // noticeCallback.
                if (maintenance != null) {
                    for (int i = 0; i < maintenance.length(); i++) {
                        JSONObject jsonObject = maintenance.getJSONObject(i);
                        Iterator<String> iterator = jsonObject.keys();
                        HashMap<String, Object> item = new HashMap<>();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            item.put(key, jsonObject.get(key));
                        }

                        // Entries need both notice times; an entry without both maintain times is
                        // a notice only and never joins the maintenance list.
                        if (item.get("notice_begin_time") != null && item.get("notice_end_time") != null) {
                            // Bounds are exclusive: with begin 1000 and end 2000, now must fall
                            // from 1001 to 1999. Values must be boxed Long; any other type makes
                            // the cast throw, and the outer catch then clears the lists and
                            // reports false.
                            if (nowTime > (long) item.get("notice_begin_time") && nowTime < (long) item.get("notice_end_time")) {
                                validNoticeList.add(item);
                            }
                            if (item.get("maintain_begin_time") != null && item.get("maintain_end_time") != null
                                    && nowTime > (long) item.get("maintain_begin_time") && nowTime < (long) item.get("maintain_end_time")) {
                                validMaintainList.add(item);
                            }
                        }
                    }
                    validMaintainList = sortMaintainList(validMaintainList);
                    validNoticeList = sortNoticeList(validNoticeList);
                    noticeCallback(true);
                }
                return;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        clearNoticeList();
        noticeCallback(false);
    }

    private List<HashMap<String, Object>> sortMaintainList(List<HashMap<String, Object>> list) {
        // Descending order: begin times 100 and 200 give 200 - 100 = 100, a positive sign, so the
        // 200 entry sorts first; equal begin times put the later end time first.
        list.sort((hashmap1, hashmap2) -> {
            long time = (long) hashmap2.get("maintain_begin_time") - (long) hashmap1.get("maintain_begin_time");
            if (time == 0) {
                time = (long) hashmap2.get("maintain_end_time") - (long) hashmap1.get("maintain_end_time");
            }
            return Long.signum(time);
        });
        return list;
    }

    private List<HashMap<String, Object>> sortNoticeList(List<HashMap<String, Object>> list) {
        // The same newest-first order, keyed on the notice times.
        list.sort((hashmap1, hashmap2) -> {
            long time = (long) hashmap2.get("notice_begin_time") - (long) hashmap1.get("notice_begin_time");
            if (time == 0) {
                time = (long) hashmap2.get("notice_end_time") - (long) hashmap1.get("notice_end_time");
            }
            return Long.signum(time);
        });
        return list;
    }

}
