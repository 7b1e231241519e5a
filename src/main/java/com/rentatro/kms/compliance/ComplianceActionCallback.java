/*
 * Result codes passed to onComplianceResult along with a message.
 */
package com.rentatro.kms.compliance;

public interface ComplianceActionCallback {
    int RET_COMPLIANCE_SUCCESSED = 1;
    int RET_COMPLIANCE_FAILED = 2;

    void onComplianceResult(int retcode, String content);
}
