// Robolectric shadow standing in for the Cocos2d-x engine's side (native library, not rebuilt) of the
// `native` methods of KmsHelper: each call is appended to Cocos2dxLuaJavaBridge.LOG.
package org.cocos2dx.lib;

import com.belsalix.gameclientlib3.KmsHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KmsHelper.class)
public class ShadowKmsHelper {

    @Implementation
    protected static void nativeComplianceAgreementCallback(boolean accept) {
        Cocos2dxLuaJavaBridge.record("nativeComplianceAgreementCallback", accept);
    }

    @Implementation
    protected static void nativeCompliancePrivacyCallback(boolean accept) {
        Cocos2dxLuaJavaBridge.record("nativeCompliancePrivacyCallback", accept);
    }

    @Implementation
    protected static void nativeComplianceResultCallback(boolean accept) {
        Cocos2dxLuaJavaBridge.record("nativeComplianceResultCallback", accept);
    }
}
