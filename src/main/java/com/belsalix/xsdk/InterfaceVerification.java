/*
 * Verification plugin contract: whether verification and pre-login apply, starting verification,
 * and reading its token.
 */
package com.belsalix.xsdk;

public interface InterfaceVerification {
    boolean isSupportVerify();

    boolean isPreLogin();

    void verify();

    String getVerificationToken();

    String getPluginName();
}
