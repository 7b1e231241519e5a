/*
 * Follows one remote-config fetch as a Task, reacting to each step's callback and handing the next
 * URL to the AppContentHelper given in initData. The version check supplies a manifest URL for
 * checkProjectManifest. The project check builds URLs under packageUrl for remote_config.json and,
 * when listed, abtest_experiments.json, then calls checkABTest or checkMaintenance.
 * handleMaintenance stores the fetched array with RemoteConfigService and reports success. Each
 * failed status, missing field or exception marks the service as failed and calls the failure
 * listener.
 */
package com.rentatro.kms.component.remote.config;

import com.rentatro.kms.component.AppContent;
import com.rentatro.kms.component.AppContentHelper;
import com.rentatro.kms.component.OnFailureListener;
import com.rentatro.kms.component.OnSuccessListener;
import com.rentatro.kms.component.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfigResult extends Task<RemoteConfigResult> implements AppContent {
    private String code;
    private String msg;
    /**
     * Only one listener of each kind is kept; adding another replaces it.
     */
    private OnSuccessListener mOnSuccessListener;
    private OnFailureListener mOnFailureListener;
    /**
     * Must be set through initData before the version or project callbacks; otherwise their calls
     * throw inside the try and end in onFailureTask.
     */
    private AppContentHelper mAppContentHelper;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * code starts as "0" and msg as empty; nothing in this class changes them.
     */
    public RemoteConfigResult() {
        this.code = "0";
        this.msg = "";
    }

    public void initData(AppContentHelper appContent) {
        mAppContentHelper = appContent;
    }

    public void onSuccessTask() {
        // The status is set before the listener runs, so a listener reading it sees this outcome.
        RemoteConfigService.getInstance().setStatus(true);
        if (mOnSuccessListener != null) {
            mOnSuccessListener.onSuccess(this);
        }
    }

    public void onFailureTask() {
        RemoteConfigService.getInstance().setStatus(false);
        if (mOnFailureListener != null) {
            mOnFailureListener.onFailure(this);
        }
    }

    @Override
    public Task<RemoteConfigResult> addOnFailureListener(OnFailureListener listener) {
        mOnFailureListener = listener;
        return this;
    }

    @Override
    public Task<RemoteConfigResult> addOnSuccessListener(OnSuccessListener listener) {
        mOnSuccessListener = listener;
        return this;
    }

    @Override
    public void handleVersionChecked(Boolean checkStatus, JSONObject result) {
        if (checkStatus) {
            try {
                if (result != null && result.has("remoteManifestUrl")) {
                    String _url = result.getString("remoteManifestUrl");
                    mAppContentHelper.checkProjectManifest(_url);
                } else {
                    // failure
                    onFailureTask();
                }
            } catch (Exception e) {
                onFailureTask();
            }
        } else {
            // failure
            onFailureTask();
        }
    }

    @Override
    public void handleProjectChecked(Boolean checkStatus, JSONObject result) {
        if (checkStatus) {
            try {
                JSONObject _assets = result.getJSONObject("assets");
                if (_assets.has("remote_config.json") && result.has("packageUrl")) {
                    // The config URL is packageUrl plus "/remote_config.json" and is passed on in
                    // both branches.
                    String _url = result.getString("packageUrl") + "/" + "remote_config.json";
                    if (_assets.has("abtest_experiments.json")) {
                        String _abtest_url = result.getString("packageUrl") + "/" + "abtest_experiments.json";
                        mAppContentHelper.checkABTest(_abtest_url, _url);
                    } else {
                        mAppContentHelper.checkMaintenance(_url);
                    }
                } else {
                    // failure
                    onFailureTask();
                }
            } catch (Exception e) {
                onFailureTask();
            }
        } else {
            // failure
            onFailureTask();
        }
    }

    @Override
    public void handleMaintenance(Boolean checkStatus, JSONArray result) {
        if (checkStatus) {
            try {
                if (result != null) {
                    RemoteConfigService.getInstance().setRemoteData(result.toString());
                    // success
                    onSuccessTask();
                } else {
                    // failure
                    onFailureTask();
                }
            } catch (Exception e) {
                onFailureTask();
            }
        } else {
            // failure
            onFailureTask();
        }
    }

    @Override
    public void handleABTest(Boolean checkStatus, JSONArray result) {
        if (checkStatus) {
            try {
                if (result != null) {
                    // This path only stores the experiments and calls no listener when it
                    // succeeds.
                    RemoteConfigService.getInstance().setABTestData(result.toString());
                } else {
                    // failure
                    onFailureTask();
                }
            } catch (Exception e) {
                onFailureTask();
            }
        } else {
            // failure
            onFailureTask();
        }
    }


}
