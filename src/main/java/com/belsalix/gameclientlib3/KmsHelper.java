/*
 * Static entry points that forward account, web view, compliance and in-app purchase requests to
 * KmsUtil and ComplianceService. UI work is posted to the Android UI thread of the current
 * Cocos2dxActivity, cast to AppBaseActivity. Results for Lua go to the GL thread, where a Lua
 * function is called by its handler id with a JSON string. Compliance results go to native code
 * through three native callbacks instead. The purchase handler id is kept in a static field that
 * setKmsIapListener must set before recharge results arrive.
 */
package com.belsalix.gameclientlib3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rentatro.kms.compliance.ComplianceClickCallback;
import com.rentatro.kms.compliance.ComplianceService;

import java.util.HashMap;

import net.minidev.json.JSONObject;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 提供Kms功能
 * 桥接lua和java层
 */
public class KmsHelper {

    /**
     * Lua function id that receives purchase results. It is written only by setKmsIapListener and
     * is 0 until then.
     */
    private static int _kmsIapLuaCallFunId;

    /**
     * Implemented in native code; receives the user agreement choice from tryOpenAgreement.
     */
    public static native void nativeComplianceAgreementCallback(boolean accept);

    /**
     * Receives the privacy policy choice from tryOpenPrivacyPolicy.
     */
    public static native void nativeCompliancePrivacyCallback(boolean accept);

    /**
     * Receives the compliance result reported by initKMSWithCompile.
     */
    public static native void nativeComplianceResultCallback(boolean accept);

    public static void login(boolean positive) {
        // Parameters are copied into final locals so the anonymous Runnable can capture them; the
        // other forwarding methods do the same.
        final boolean _positive = positive;
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().login(_positive);
            }
        });
    }

    public static void tryCloseLoginView() {
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().tryCloseLoginView();
            }
        });
    }

    public static void refreshOAuthToken(String jsonStr) {
        final String _jsonStr = jsonStr;
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().refreshOAuthToken(_jsonStr);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread; CrashUtil.init uses it for the crash-report
     * device ID.
     */
    public static String getDeviceId() {
        return KmsUtil.getInstance().getDeviceId();
    }

    /**
     * Also forwarded synchronously, without a hop to the UI thread.
     */
    public static void setSpm(String json) {
        KmsUtil.getInstance().setSpm(json);
    }

    public static void tryOpenRealNameView() {
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().tryOpenRealNameView();
            }
        });
    }

    public static void setKmsAuthListener(int nHandler) {
        final int luaFunctionId = nHandler;
        // The handler id is captured once; each auth result is posted to the GL thread and passed
        // as a string to that Lua function.
        KmsUtil.getInstance().setKmsAuthListener(new KmsUtil.KmsAuthListener() {
            @Override
            public void authResultCall(String resultJson) {
                ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, resultJson);
                    }
                });
            }
        });
    }

    public static void setKmsIapListener(int nHandler) {
        // Only stores the id; recharge reads it later when a purchase result arrives.
        _kmsIapLuaCallFunId = nHandler;
    }

    public static void setKmsPrivacyAgreed(boolean agreed) {
        // Writes the privacy and agreement flags with the same value. commit writes synchronously,
        // so both values are stored before the method returns.
        SharedPreferences spf = ((AppBaseActivity) Cocos2dxActivity.getContext()).getSharedPreferences("KMS_SHARED_PROPERTIES", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("Privacy_Checked", agreed);
        editor.putBoolean("Agreement_Checked", agreed);
        editor.commit();
    }

    public static void openUserCenter(String jsonStr, String copywritingStr) {
        final String userInfo = jsonStr;
        final String appInfo = copywritingStr;
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().openUserCenter(userInfo, appInfo);
            }
        });
    }

    public static void openUrlInApp2(String url, int retainType) {
        final String _url = url;
        final int _retainType = retainType;
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().openUrlInApp2(_url, _retainType);
            }
        });
    }

    public static void openUrlInApp(String url) {
        final String _url = url;
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().openUrlInApp(_url);
            }
        });
    }

    public static void openUrlInBrowse(String url) {
        final String _url = url;
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().openUrlInBrowse(_url);
            }
        });
    }

    public static void tryCloseWebView() {
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KmsUtil.getInstance().tryCloseWebView();
            }
        });
    }

    /**
     * 初始化合规监听
     */
    public static void initCompliance() {
        // The context is read once before posting, so the Runnable and the KMS init use the same
        // activity.
        final Context context = Cocos2dxActivity.getContext();

        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The app channel is passed through, and the accept flag from the listener goes
                // straight to native code.
                KmsUtil.getInstance().initKMSWithCompile(context, AppHelper.getAppChannel(), new KmsUtil.KmsCompileListener() {
                    @Override
                    public void authCompileCall(boolean accept) {
                        KmsHelper.nativeComplianceResultCallback(accept);
                    }
                });
            }
        });
    }

    /**
     * 打开用户协议
     */
    public static void tryOpenAgreement() {
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each button key maps to its text and background color; the same keys come back
                // as the tag in onBtnClicked.
                HashMap<String, HashMap<String, String>> customBtns = new HashMap<>();
                HashMap<String, String> btnAgree = new HashMap<>();
                btnAgree.put("text", "同意");
                btnAgree.put("backgroundColor", "#00da9a");
                customBtns.put("btn_agree", btnAgree);
                HashMap<String, String> btnReject = new HashMap<>();
                btnReject.put("text", "拒绝");
                btnReject.put("backgroundColor", "#ca5c35");
                customBtns.put("btn_reject", btnReject);

                ComplianceService.getInstance().tryOpenUserAgreement(customBtns, new ComplianceClickCallback() {
                    /**
                     * 这个回调记录点击的是同意还是拒绝
                     */
                    @Override
                    public boolean onBtnClicked(String tag, String param) {
                        // Any tag other than "btn_agree", including "btn_reject", reports false.
                        nativeComplianceAgreementCallback(tag.equals("btn_agree")?true:false);
                        return true;
                    }

                    /**
                     * 这个回调返回当协议加载时候的状态
                     */
                    @Override
                    public boolean onWebResult(int i, String s) {
                        // The load status is ignored and true is returned in every case.
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 打开隐私政策
     */
    public static void tryOpenPrivacyPolicy() {
        final Context context = Cocos2dxActivity.getContext();
        ((AppBaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same button setup as the user agreement dialog, so the tags checked below match.
                HashMap<String, HashMap<String, String>> customBtns = new HashMap<>();
                HashMap<String, String> btnAgree = new HashMap<>();
                btnAgree.put("text", "同意");
                btnAgree.put("backgroundColor", "#00da9a");
                customBtns.put("btn_agree", btnAgree);
                HashMap<String, String> btnReject = new HashMap<>();
                btnReject.put("text", "拒绝");
                btnReject.put("backgroundColor", "#ca5c35");
                customBtns.put("btn_reject", btnReject);

                ComplianceService.getInstance().tryOpenPrivacyPolicy(customBtns, new ComplianceClickCallback() {
                    /**
                     * 这个回调记录点击的是同意还是拒绝
                     */
                    @Override
                    public boolean onBtnClicked(String tag, String param) {
                        // As with the agreement, only the "btn_agree" tag reports true.
                        nativeCompliancePrivacyCallback(tag.equals("btn_agree")?true:false);
                        return true;
                    }

                    /**
                     * 这个回调返回当协议加载时候的状态
                     */
                    @Override
                    public boolean onWebResult(int i, String s) {
                        return true;
                    }
                });
            }
        });
    }

    /**
     * 调用KMS内购
     */
    public static void recharge(String jsonStr) {
        final String rechargeJsonStr = jsonStr;
        ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result code and message are wrapped in a JSON object and posted to the GL
                // thread. _kmsIapLuaCallFunId is read only when the result arrives, so calling
                // setKmsIapListener in between changes which Lua function gets it.
                KmsUtil.getInstance().recharge(rechargeJsonStr, (code, msg) -> {
                    // net.minidev's JSONObject turns the two fields into JSON text through
                    // toString; for example, code 0 and msg "ok" give an object with exactly those
                    // two fields.
                    JSONObject payInfo = new JSONObject();
                    payInfo.put("code", code);
                    payInfo.put("msg", msg);
                    ((AppBaseActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_kmsIapLuaCallFunId, payInfo.toString());
                        }
                    });
                });
            }
        });
    }
}
