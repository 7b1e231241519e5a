/*
 * Risk-control plugin contract: one call that maps a request string to a result string.
 */
package com.belsalix.xsdk;

public interface InterfaceRiskControl {
    String getRiskControlResult(String request);
}
