/*
 * Wraps a third-party SDK behind one shared instance for a game client. Lifecycle events go to
 * CoreWrapper, while login, payment, real-name, user-center and web-view requests go to
 * ComponentService. One of the two init methods must run first: each stores the Activity, prepares
 * the RemoteAssets/bundlePath folder under the app's files dir, initialises the SDK modules and
 * builds the auth callback that login later hands to the SDK. SDK results become JSON strings
 * shaped as {"opcode": ..., "data": {...}} for the single KmsAuthListener, or go to per-call
 * payment and compliance listeners.
 */
package com.belsalix.gameclientlib3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rentatro.kms.compliance.ComplianceActionCallback;
import com.rentatro.kms.compliance.ComplianceService;
import com.rentatro.kms.component.AuthActionCallback;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.IAPActionCallback;
import com.rentatro.kms.component.UserActionCallback;
import com.rentatro.kms.core.CoreWrapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KmsUtil {
    /**
     * Created by getInstance on its first call, without any lock.
     */
    private static KmsUtil instance;
    /**
     * Set by initKMS or initKMSWithCompile and used as the host Activity for module init, login
     * and payment.
     */
    private Activity _mainActivity;
    /**
     * Receives each auth JSON message: loginSuccess, loginFailed, realname and loginOut. Messages
     * are dropped while it is null.
     */
    private KmsAuthListener _kmsAuthListener = null;
    private boolean _initUserCenter = false;
    /**
     * Built by initKMSCallback during init and passed to doLogin, so an init method must run
     * before login.
     */
    private AuthActionCallback _authActionCallback;


    /**
     * msg is a JSON string whose opcode names the event and whose data object holds its fields.
     */
    public interface KmsAuthListener{
        void authResultCall(String msg);
    }

    /**
     * code 0 with an empty message means payment succeeded. Other values carry the SDK's failure
     * code and reason.
     */
    public interface  KmsIAPListener{
        void kmsIapCall(int code, String message);
    }

    public interface KmsWebListener{
        void webBtnClickCall(String name);
    }

    /**
     * isSuccess is true only when the compliance result code equals RET_COMPLIANCE_SUCCESSED.
     */
    public interface KmsCompileListener{
        void authCompileCall(boolean isSuccess);
    }

    /**
     * This method and the other lifecycle methods below pass the matching host Activity event
     * straight to CoreWrapper.
     */
    public void onDestroy(){
        CoreWrapper.onDestroy();
    }

    public void onResume(){
        CoreWrapper. onResume();
    }
    public void onPause(){
        CoreWrapper.onPause();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        CoreWrapper.onActivityResult(requestCode, resultCode, data);
    }
    public void onRestart(){
        CoreWrapper. onRestart();
    }

    public void onStop(){
        CoreWrapper.onStop();
    }

    public void onNewIntent(Intent intent){
        CoreWrapper.onNewIntent(intent);
    }



    /**
     * Does the same setup as initKMS, but first registers the compliance listener, before
     * initKMSModules runs.
     */
    public void initKMSWithCompile(Context context, String tkey, KmsCompileListener listener) {
        // The cast means the Context passed in must really be an Activity; an application context
        // throws ClassCastException here.
        _mainActivity = (Activity)context;
        File file;
        String dynamicPath = "";
        try {
            // If getCanonicalPath throws, the exception is only printed and dynamicPath keeps its
            // initial value.
            dynamicPath = context.getFilesDir().getCanonicalPath() + "/RemoteAssets/bundlePath";
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = new File(dynamicPath);
        // mkdirs also creates any missing parent folders. Its boolean result is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }

        initComplianceCallback(listener);

        // The bundle path is handed to CoreWrapper before the modules are initialised with the
        // Activity.
        CoreWrapper.setModulesDynamicBundlePath(dynamicPath);
        CoreWrapper.initKMSModules(_mainActivity);
        // After module init, the spm from AppHelper is pushed to ComponentService and the auth
        // callback is built for later login calls.
        setSpm(AppHelper.getAppSpm());
        initKMSCallback();
    }

    /**
     * listener must be non-null, because it is called on every compliance result.
     */
    private void initComplianceCallback(KmsCompileListener listener) {
        ComplianceService.getInstance().setCallback(new ComplianceActionCallback() {
            @Override
            public void onComplianceResult(int code, String message) {
                   if(code == ComplianceActionCallback.RET_COMPLIANCE_SUCCESSED){
                       listener.authCompileCall(true);
                   }else{
                       listener.authCompileCall(false);
                   }
            }
        });
    }

    /**
     * props must be a JSON object string. Each top-level key and value is copied into the HashMap
     * that doPay receives. For example, {"sku":"a","count":2} gives a map with sku mapped to "a"
     * and count mapped to the number 2.
     */
    public void recharge(String props, final KmsIAPListener listener) {
        try {
            HashMap hashMap = new HashMap();
            // Invalid JSON throws JSONException before doPay is reached, so the listener is not
            // notified in that case.
            JSONObject jsonObject = new JSONObject(props);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                hashMap.put(key, jsonObject.get(key));
            }

            // Only pay success and pay failure reach the listener. The SKU, subscription and
            // order-replacement callbacks do nothing.
            ComponentService.getInstance().doPay(this._mainActivity, new IAPActionCallback() {
                @Override
                public void onGetSKUSuccessed(boolean b, String s) {

                }

                @Override
                public void onGetSubscriptioResult(boolean b, List list) {

                }

                @Override
                public void onPaySuccessed() {
                    // Success is reported as code 0 with an empty message, matching the
                    // KmsIAPListener convention.
                    listener.kmsIapCall(0, "");
                }

                @Override
                public void onPayFailed(int i, String s) {
                    listener.kmsIapCall(i, s);
                }

                @Override
                public void onReplaceOrderFailed(int i, String s) {

                }

                @Override
                public void onReplaceOrderSuccessed() {

                }
            }, hashMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the same instance on every call after the first.
     */
    public static KmsUtil getInstance(){
        if(instance==null) {
            instance = new KmsUtil();
        }
        return instance;
    }

    //初始化KMS
    public void initKMS(Context context, String key){
        // Same folder and module setup as initKMSWithCompile, without a compliance listener.
        _mainActivity = (Activity)context;
        File file;
        String dynamicPath = "";
        try {
            dynamicPath = context.getFilesDir().getCanonicalPath() + "/RemoteAssets/bundlePath";
        } catch (IOException e) {
            e.printStackTrace();
        }
        file = new File(dynamicPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        CoreWrapper.setModulesDynamicBundlePath(dynamicPath);
        CoreWrapper.initKMSModules(_mainActivity);
        setSpm(AppHelper.getAppSpm());
        initKMSCallback();
    }

    public void setKmsAuthListener(KmsAuthListener listener) {
        this._kmsAuthListener = listener;
    }
    //登录
    public void login(boolean isSwitch) {
        // isSwitch goes straight to doLogin, together with the callback built during init.
        ComponentService.getInstance().doLogin(_mainActivity, this._authActionCallback, isSwitch);
    }

    //try close loginView
    public void tryCloseLoginView(){
        ComponentService.getInstance().tryCloseLoginView();
    }

    public  void refreshOAuthToken(String token) {
        ComponentService.getInstance().refreshOAuthToken(token);
    }

    public String getDeviceId() {
        return ComponentService.getInstance().getDeviceId();
    }

    /**
     * 设置spm
     */
    public void setSpm(String spm) {
        ComponentService.getInstance().setSpm(spm);
    }


    public void tryOpenRealNameView(){
        ComponentService.getInstance().tryOpenRealNameView();
    }

    public void openUserCenter(String this_key,String gameTags){
        // Both user-center outcomes are reported as loginOut. Logout sets isSwitch true; account
        // deletion sets it false and ignores its json argument.
        UserActionCallback userActionCallback = new UserActionCallback() {
            @Override
            public void LogoutCallback() {
                onLoginOut(true);
            }
            @Override
            public void DeletionCallback(String json) {
                onLoginOut(false);
            }
        };
        // The flag is set on the first call and never cleared.
        if(!_initUserCenter) {
            _initUserCenter = true;
        }
        ComponentService.getInstance().showUserCenterView(this_key, userActionCallback);
    }

    /**
     * Builds {"opcode":"loginOut","data":{"isSwitch":...}}. If no auth listener is set, the
     * message is simply dropped.
     */
    private void onLoginOut(boolean isSwitch){
        JSONObject json = new JSONObject();
        try {
            json = json.put("opcode", "loginOut");
            JSONObject data = new JSONObject();
            data.put("isSwitch", isSwitch);
            json = json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(_kmsAuthListener!=null){
            _kmsAuthListener.authResultCall(json.toString());
        }
    }

    //打开webView。
    public void openUrlInApp(String url){
        ComponentService.getInstance().openWebView(url);
    }

    /**
     * orientation is forwarded unchanged to openNativeWebView.
     */
    public void openUrlInApp2(String url,int orientation){
        ComponentService.getInstance()
             .openNativeWebView(url, orientation);
    }

    public void openUrlInBrowse(String url){
        ComponentService.getInstance().openWebLink(url);
    }

    public void tryCloseWebView(){
        ComponentService.getInstance().tryCloseView();
    }


    /**
     * Only login success, login failure and the real-name result are turned into JSON for the auth
     * listener. The other callbacks are empty.
     */
    private void initKMSCallback(){
        _authActionCallback = new AuthActionCallback() {
            @Override
            public void onLoginSuccessed(HashMap hashMap) {
                JSONObject json = new JSONObject();
                try {
                    json = json.put("opcode", "loginSuccess");
                    JSONObject data = new JSONObject();
                    // user_id, oauth_token and oauth_token_expire must be present and non-null in
                    // the map. user_id goes through parseInt, so "1024.0" is stored as 1024.
                    data.put("user_id", parseInt(hashMap.get("user_id").toString()));
                    data.put("oauth_token", hashMap.get("oauth_token").toString());
                    data.put("oauth_token_expire", hashMap.get("oauth_token_expire").toString());
                     // The optional fields below are added only when the key exists and its value
                     // is non-null, so absent fields are left out of data instead of being set to
                     // null.
                     if(hashMap.containsKey("login_type")&&hashMap.get("login_type")!=null){
                         data.put("login_type", parseInt(hashMap.get("login_type").toString()));
                    }
                    if(hashMap.containsKey("user_account")&&hashMap.get("user_account")!=null){
                        data.put("user_account", hashMap.get("user_account").toString());
                    }
                    if(hashMap.containsKey("mobile_num")&&hashMap.get("mobile_num")!=null){
                        data.put("mobile_num", hashMap.get("mobile_num").toString());
                    }
                    if(hashMap.containsKey("nick_name")&&hashMap.get("nick_name")!=null){
                        data.put("nick_name", hashMap.get("nick_name").toString());
                    }
                    json = json.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(_kmsAuthListener !=null){
                    _kmsAuthListener.authResultCall(json.toString());
                }
            }

            @Override
            public void onLoginFailed(int code, String message) {
                JSONObject json = new JSONObject();
                try {
                    // The SDK's code and message are copied unchanged into data.
                    json = json.put("opcode", "loginFailed");
                    JSONObject data = new JSONObject();
                    data.put("code", code);
                    data.put("msg", message);
                    json = json.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(_kmsAuthListener !=null){
                    _kmsAuthListener.authResultCall(json.toString());
                }
            }

            @Override
            public void onUploadUserDataSuccessed(HashMap hashMap) {

            }

            @Override
            public void onUploadUserDataFailed(HashMap hashMap) {

            }

            @Override
            public void onGetUserDataSuccessed(HashMap hashMap) {

            }

            @Override
            public void onGetUserDataFailed(HashMap hashMap) {

            }

            @Override
            public void onDeleteUserDataSuccessed(HashMap hashMap) {

            }

            @Override
            public void onDeleteUserDataFailed(HashMap hashMap) {

            }

            @Override
            public void onRealNameChecked(boolean isRealNamed, HashMap status) {
                JSONObject json = new JSONObject();
                try {
                    // data always holds isSuccess. On success, age, is_can_play and is_had_auth
                    // are added; on failure, msg is added. Each is added only when present and
                    // non-null.
                    json = json.put("opcode", "realname");
                    JSONObject data = new JSONObject();
                    data.put("isSuccess", isRealNamed);
                    if(isRealNamed){
                        if(status.containsKey("age")&&status.get("age")!=null){
                            data.put("age", parseInt(status.get("age").toString()));
                        }
                        if(status.containsKey("is_can_play")&&status.get("is_can_play")!=null){
                            // Boolean.parseBoolean gives true only for "true" in any letter case.
                            // Any other text becomes false.
                            data.put("is_can_play", Boolean.parseBoolean(status.get("is_can_play").toString()));
                        }
                        if(status.containsKey("is_had_auth")&&status.get("is_had_auth")!=null){
                            data.put("is_had_auth", Boolean.parseBoolean(status.get("is_had_auth").toString()));
                        }
                    }else{
                        if(status.containsKey("msg")&&status.get("msg")!=null){
                            data.put("msg", status.get("msg").toString());
                        }
                    }
                    json = json.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(_kmsAuthListener !=null){
                    _kmsAuthListener.authResultCall(json.toString());
                }
            }

            @Override
            public void onBindingSuccessed(HashMap hashMap) {

            }

            @Override
            public void onBindingFailed(HashMap hashMap) {

            }

            @Override
            public void onUnbindingSuccessed(HashMap hashMap) {

            }

            @Override
            public void onUnbindingFailed(HashMap hashMap) {

            }

            @Override
            public void onRefreshTokenSuccessed(HashMap hashMap) {

            }

            @Override
            public void onRefreshTokenFailed(int code, String reason) {

            }

            @Override
            public void onLogoutSuccessed() {

            }

            @Override
            public void onLogoutFailed(String reason) {

            }
        };

    }

    // numeric values may arrive as decimal text, so parse as double first
    private int parseInt(String str) {
        // intValue truncates toward zero, so "18.9" becomes 18 and "-2.5" becomes -2. Non-numeric
        // text throws NumberFormatException.
        Double data = Double.parseDouble(str);
        return data.intValue();
    }
}
