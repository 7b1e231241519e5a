/*
 * Singleton that decides at startup whether to show the compliance view, shows it, relays the
 * result and answers queries from the React side. initComplianceService reads a stored flag and
 * the "compliance" module params. If compliance already passed or auto is off, it reports success
 * at once; otherwise it opens the view inside ComplianceActivity or over the caller's activity.
 * Events queued with setEvent go to the React context once initSuccessed(true) is called, while
 * the open methods send their event immediately and then show MainView. Results go to the action
 * callback, to shared preferences and, when auto is on, to CoreWrapper.prelaunchFinish via
 * reflection.
 */
package com.rentatro.kms.compliance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.compliance.module.ComplianceReactEventModule;
import com.rentatro.kms.compliance.view.MainView;
import com.rentatro.kms.core.CoreWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplianceService {
    /**
     * Set by initSuccessed; a true value triggers the send of queued events.
     */
    private boolean isInitSuccess = false;
    static ComplianceService mComplianceService;

    /**
     * Lazily created; every caller shares the same fields, including whichever activity was stored
     * last.
     */
    public static ComplianceService getInstance() {
        if (mComplianceService == null)
            mComplianceService = new ComplianceService();
        return mComplianceService;
    }

    /**
     * Set by initComplianceService and showPayAgreementView, and by showView only while still
     * null; used for preferences, dialogs and finishing.
     */
    Activity mActivity;
    /**
     * Set only when ComplianceActivity is used; dialogs prefer it, and tryCloseView finishes it.
     */
    Activity mComplianceActivity;

    /**
     * Named events waiting for initSuccessed(true); a later setEvent with the same name replaces
     * the earlier map.
     */
    private HashMap<String, WritableMap> events = new HashMap<>();
    MainView mMainView;

    private ComplianceActionCallback mCallback;
    private ComplianceClickCallback mClickCallback;

    /**
     * Taken from the "auto" module param; stays true when the key is absent or unreadable.
     */
    boolean isAuto = true;

    public void setComplianceActivity(Activity activity) {
        mComplianceActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }


    public void initComplianceService(final Activity mActivity) {
        this.mActivity = mActivity;

        // onSuccessed writes this flag, so once a run stores true, later launches skip the view.
        SharedPreferences shared_preferences = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        boolean hasCompliance = shared_preferences.getBoolean("ComplianceSuccessed", false);

        // MainView must exist before onSuccessed runs, because onSuccessed calls removeListener on
        // it.
        mMainView = new MainView(mActivity);
        mMainView.initCompliance(mActivity);

        // If getModuleParams returns null, has throws NullPointerException, which the catch below
        // logs, leaving isAuto true.
        JSONObject mModuleParams = CoreWrapper.getModuleParams("compliance");
        try {
            if (mModuleParams.has("auto"))
                isAuto = mModuleParams.getBoolean("auto");
        } catch (Exception e) {
            Log.d("TAG", "initComplianceService: " + e.toString());
        }

        // Either condition skips the view; with auto off, callbackCoreWrapper then returns without
        // calling CoreWrapper.
        if (hasCompliance || !isAuto) {//上次已经Compliance
            // onSuccessed reports success to CoreWrapper, writes the stored flag again and
            // removes the listener.
            onSuccessed(true);
            return;
        }
        // When "useCompliaceActivity" is true the view opens inside ComplianceActivity, whose
        // onCreate calls init; otherwise it opens now over the caller's activity.
        if (getBooleanParam("useCompliaceActivity"))
            mActivity.startActivity(new Intent(mActivity, ComplianceActivity.class));
        else
            init(mActivity);

        return;
    }

    public void init(final Activity activity) {
        showView(activity);
    }

    /**
     * Bound to the looper of the thread that loads this class; the no-argument constructor throws
     * if that thread has no looper.
     */
    private static Handler handler = new Handler();

    /**
     * Callers on any thread can use this, since the work is posted to the handler; MainView closes
     * first, then a registered ComplianceActivity is finished.
     */
    public void tryCloseView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mMainView.tryCloseView();
                        if(mComplianceActivity!=null)
                            mComplianceActivity.finish();
                    }
                });
            }
        }).start();
    }


    /**
     * Finishes the stored activity and then ends the process; mActivity must already be set.
     */
    public void tryExitApp() {
        mActivity.finish();
        System.exit(0);
    }

    public boolean isInitSuccess() {
        return this.isInitSuccess;
    }

    /**
     * False only records the state. True sends the queue but does not empty it; only clearEvents
     * does that.
     */
    public void initSuccessed(boolean isInitSuccess) {
        this.isInitSuccess = isInitSuccess;
        if (isInitSuccess) {
            ComplianceReactEventModule.sendEvents(getCurrentReactContext(), events);
        }
    }

    public void setCallback(ComplianceActionCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Tells the action callback if one is set, stores the outcome, informs CoreWrapper and
     * detaches MainView's listener; mActivity and mMainView must already be set.
     */
    public void onSuccessed(boolean isSuccessed) {
        if (mCallback != null) {
            if (isSuccessed) {
                mCallback.onComplianceResult(ComplianceActionCallback.RET_COMPLIANCE_SUCCESSED, "Compliance Successed");
            } else {
                mCallback.onComplianceResult(ComplianceActionCallback.RET_COMPLIANCE_FAILED, "Compliance Failed");
            }
        }

        SharedPreferences shared_preferences = mActivity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared_preferences.edit();
        editor.putBoolean("ComplianceSuccessed", isSuccessed);
        // commit writes synchronously, so the flag is saved before CoreWrapper is told.
        editor.commit();

        callbackCoreWrapper(isSuccessed);

        mMainView.removeListener();
    }

    /**
     * Calls prelaunchFinish by reflection on a new CoreWrapper made with its no-argument
     * constructor, and does nothing when auto is off; the four checked reflection exceptions are
     * only printed.
     */
    public void callbackCoreWrapper(boolean aSuccessed) {
        try {
            if (!isAuto)
                return;
            Method method;
            method = CoreWrapper.class.getDeclaredMethod("prelaunchFinish", boolean.class);
            Object coreWrapper = CoreWrapper.class.newInstance();
            method.invoke(coreWrapper, aSuccessed);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from mMainView, so calling this before initComplianceService throws
     * NullPointerException.
     */
    public ReactContext getCurrentReactContext() {
        return mMainView.getCurrentReactContext();
    }


    public void setEvent(String aName, WritableMap aEventMap) {
        events.put(aName, aEventMap);
    }

    public void clearEvents() {
        events.clear();
    }

    /**
     * Returns false when the params are null, the key is absent or its value cannot be read as a
     * boolean.
     */
    public boolean getBooleanParam(String aName) {
        JSONObject mModuleParams = CoreWrapper.getModuleParams("compliance");
        if (mModuleParams == null)
            return false;
        if (mModuleParams.has(aName)) {
            try {
                return mModuleParams.getBoolean(aName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Copies each top-level compliance param into a React map as a string; returns an empty map
     * when the params are null, and skips any key whose value getString rejects.
     */
    public WritableMap getParams() {
        WritableMap aMap = Arguments.createMap();

        JSONObject mModuleParams = CoreWrapper.getModuleParams("compliance");
        if (mModuleParams == null)
            return aMap;
        Iterator<String> iterator = mModuleParams.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                aMap.putString(key, mModuleParams.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return aMap;
    }


    public WritableMap getKmsConfig() {

        WritableMap aMap = Arguments.createMap();

        HashMap configMap = CoreWrapper.getKmsConfig();

        if (configMap == null || configMap.size() <= 0)
            return aMap;

        Set<String> set = configMap.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // String concatenation turns each value into its string form; for example, Integer 3
            // becomes "3" and null becomes "null".
            String value = "" + configMap.get(key);
            aMap.putString(key, value);

        }

        return aMap;
    }


    /**
     * Unlike showView, this always replaces the stored activity.
     */
    public void showPayAgreementView(Activity activity) {
        this.mActivity = activity;

        WritableMap params = Arguments.createMap();
        ComplianceReactEventModule.sendEvent(getCurrentReactContext(), "COMPLIANCE_NATIVE_OPEN_PAYAGREEMENT_VIEW", params);
        mMainView.showView(this.mActivity);
    }

    /**
     * Keeps the first stored activity but shows the view over the one passed in.
     */
    public void showView(final Activity activity) {
        if (mActivity == null)
            mActivity = activity;
        WritableMap params = Arguments.createMap();
        ComplianceReactEventModule.sendEvent(getCurrentReactContext(), "COMPLIANCE_NATIVE_OPEN_COMPLIANCE_VIEW", params);
        mMainView.showView(activity);
    }


    /**
     * Title, message and each button are used only when the value is a non-empty string; a
     * non-String value throws ClassCastException. All three buttons share one listener that passes
     * "buttonClicked" and the Android button id to the callback: positive is -1, negative -2,
     * neutral -3.
     */
    public void showAlertDialog(final HashMap params, final Callback cb) {
        AlertDialog.Builder builder =null;
        if(mComplianceActivity!=null)
            builder = new AlertDialog.Builder(mComplianceActivity);
        else
            builder = new AlertDialog.Builder(mActivity);

        Object value = params.get("title");
        if (value != null) {
            String title = (String) value;
            if (title != null && !title.isEmpty())
                builder.setTitle(title);
        }

        value = params.get("msg");
        if (value != null) {
            String msg = (String) value;
            if (msg != null && !msg.isEmpty())
                builder.setMessage(msg);
        }
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.invoke("buttonClicked", which);
            }
        };

        value = params.get("buttonPositive");
        if (value != null) {
            String buttonPositive = (String) value;
            if (buttonPositive != null && !buttonPositive.isEmpty())
                builder.setPositiveButton(buttonPositive, click);
        }

        value = params.get("buttonNegative");
        if (value != null) {
            String buttonNegative = (String) value;
            if (buttonNegative != null && !buttonNegative.isEmpty())
                builder.setNegativeButton(buttonNegative, click);
        }

        value = params.get("buttonNeutral");
        if (value != null) {
            String buttonNeutral = (String) value;
            if (buttonNeutral != null && !buttonNeutral.isEmpty())
                builder.setNeutralButton(buttonNeutral, click);
        }

        final AlertDialog alertDialog = builder.create();
        // Touching outside does not close it, so the user must pick a button or press back.
        alertDialog.setCanceledOnTouchOutside(false);

        /**
         * 拦截返回键
         */
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back finishes the stored activity and dismisses without calling the callback;
                // returning false leaves the key to the dialog's normal handling too.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mActivity.finish();
                    dialog.dismiss();
                }
                return false;
            }
        });
        alertDialog.show();
        return;
    }

    /**
     * Stores the click callback, then builds a "Buttons" map of button name to its key/value pairs
     * on the handler's thread, sends the open event and shows MainView over mActivity. A null
     * buttons argument still sends an empty Buttons map.
     */
    public void tryOpenUserAgreement(final HashMap<String, HashMap<String, String>> buttons, ComplianceClickCallback callback) {
        mClickCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap params = Arguments.createMap();

                        WritableMap btnsMap = Arguments.createMap();
                        if (buttons != null) {
                            for (String btnName : buttons.keySet()) {
                                HashMap<String, String> statusMap = buttons.get(btnName);

                                WritableMap mStatusMap = Arguments.createMap();
                                Set<String> set = statusMap.keySet();
                                Iterator<String> iterator = set.iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = statusMap.get(key);
                                    mStatusMap.putString(key, value);
                                }

                                btnsMap.putMap(btnName, mStatusMap);
                            }
                        }
                        params.putMap("Buttons", btnsMap);

                        ComplianceReactEventModule.sendEvent(getCurrentReactContext(), "COMPLIANCE_NATIVE_OPEN_USERAGREEMENT_VIEW", params);

                        mMainView.showView(mActivity);
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as tryOpenUserAgreement, with only the event name changed.
     */
    public void tryOpenPrivacyPolicy(final HashMap<String, HashMap<String, String>> buttons, ComplianceClickCallback callback) {
        mClickCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap params = Arguments.createMap();

                        WritableMap btnsMap = Arguments.createMap();
                        if (buttons != null) {
                            for (String btnName : buttons.keySet()) {
                                HashMap<String, String> statusMap = buttons.get(btnName);

                                WritableMap mStatusMap = Arguments.createMap();
                                Set<String> set = statusMap.keySet();
                                Iterator<String> iterator = set.iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = statusMap.get(key);
                                    mStatusMap.putString(key, value);
                                }

                                btnsMap.putMap(btnName, mStatusMap);
                            }
                        }
                        params.putMap("Buttons", btnsMap);

                        ComplianceReactEventModule.sendEvent(getCurrentReactContext(), "COMPLIANCE_NATIVE_OPEN_PRIVACYPOLICY_VIEW", params);

                        mMainView.showView(mActivity);
                    }
                });
            }
        }).start();
    }

    /**
     * Forwards view button clicks to the last callback given to either open method, ignoring its
     * boolean return; clicks are dropped when none is set.
     */
    public void onViewButtonClicked(String name, String value) {
        if (mClickCallback == null)
            return;
        mClickCallback.onBtnClicked(name, value);
    }

}
