package com.rentatro.kms.compliance;

/**
 * Click and web-result hooks passed in with the agreement and privacy views. Only onBtnClicked is
 * called in the service, and its return value is ignored.
 */
public interface ComplianceClickCallback {

    /**
     * 按钮点击事件返回
     * @param name 按钮名称
     * @param value 默认值
     */
    boolean onBtnClicked(String name,String value);


    /**
     * readeAgreement界面返回结果
     * @param ret 结果码
     * @param msg 备注
     */
    boolean onWebResult(int ret, String msg);

}
