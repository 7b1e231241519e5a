/*
 * Turns results from the SDK's action callback into events for the React Native side. The type of
 * the callback object picks the branch. Each branch builds a map of the code and message, and code
 * 2 adds fields specific to that source. The map is then sent through ComponentReactEventModule to
 * the current React context held by ComponentService. While ComponentService reports the user view
 * as shown, payment results skip JavaScript and go to its order-replacement hooks instead.
 */
package com.rentatro.kms.component.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rentatro.kms.component.ComponentService;
import com.belsalix.xsdk.ActionCallback;
import com.belsalix.xsdk.InterfaceIAP;
import com.belsalix.xsdk.InterfaceUser;
import com.belsalix.xsdk.InterfaceVerification;

public class XsdkActionCallback implements ActionCallback {
    @Override
    public void onActionResult(Object callback, int code, String message) {

        if (callback instanceof InterfaceUser) {
            WritableMap returnMap = Arguments.createMap();
            returnMap.putInt("Ret", code);
            returnMap.putString("Message", message);
            // Account fields are added only for code 2; any other code sends just Ret and Message.
            if (code == 2) {
                InterfaceUser userCallback = (InterfaceUser) callback;
                if (userCallback.getPluginName().equals("HuaWei")) {
                    // Keeps only digits and dots, then compares the first component: "v5.0.1"
                    // becomes "5.0.1", whose major 5 gives SDKVersion "5", while "4.2" gives "2".
                    String versionDigits = userCallback.getSDKVersion().replaceAll("[^0-9.]", "");
                    String[] version = versionDigits.split("[.]");
                    if (Integer.parseInt(version[0]) >= 5) {
                        returnMap.putString("SDKVersion", "5");
                    } else {
                        returnMap.putString("SDKVersion", "2");
                    }
                }
                returnMap.putString("PluginName", userCallback.getPluginName());
                returnMap.putString("UserId", userCallback.getUserId());
                returnMap.putString("AccessToken", userCallback.getAccessToken());
            }
            // Code 12 asks ComponentService to exit the app, and the event below is still sent
            // afterwards.
            if (code == 12) {
                ComponentService.getInstance().tryExitApp();
            }
            // With no live React context the event is dropped, not queued.
            if (ComponentService.getInstance().getCurrentReactContext() != null) {
                ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "XSDK_HANDLE_USER_CALLBACK", returnMap);
            }
        } else if (callback instanceof InterfaceVerification) {
            WritableMap returnMap = Arguments.createMap();
            returnMap.putInt("Ret", code);
            returnMap.putString("Message", message);
            if (code == 2) {
                InterfaceVerification verification = (InterfaceVerification) callback;
                returnMap.putString("PluginName", verification.getPluginName());
                returnMap.putString("Token", verification.getVerificationToken());
            }
            if (ComponentService.getInstance().getCurrentReactContext() != null) {
                ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "XSDK_HANDLE_VERIFICATION_CALLBACK", returnMap);
            }
        } else if (callback instanceof InterfaceIAP) {
            // While this flag is set, code 0 counts as success and any other code as failure
            // carrying its code and message, and JavaScript hears nothing.
            if (ComponentService.getInstance().getIsShowUser()) {
                if (code == 0) {
                    ComponentService.getInstance().replaceOrderSuccess();
                } else {
                    ComponentService.getInstance().replaceOrderFailed(code, message);
                }
                return;
            }
            // Code 9 is swallowed without any event.
            if (code == 9) {
                return;
            }
            WritableMap returnMap = Arguments.createMap();
            returnMap.putInt("Ret", code);
            returnMap.putString("Message", message);
            ComponentReactEventModule.sendEvent(ComponentService.getInstance().getCurrentReactContext(), "XSDK_HANDLE_IAP_CALLBACK", returnMap);
        }
    }
}
