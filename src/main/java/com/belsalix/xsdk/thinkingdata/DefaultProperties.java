/*
 * Keeps one process-wide table of default properties that AnalyticsAdapter.configDeveloperInfo
 * adds to the super properties during setup. setDefaultProperties must therefore run before the
 * adapter is configured; the table passed in is stored as is, not copied.
 */
package com.belsalix.xsdk.thinkingdata;

import java.util.Hashtable;

/**
 * 保存默认属性，在AnalyticsAdapter初始化时设置为公共属性
 */
public class DefaultProperties {
    // 存储默认属性的map
    private static Hashtable<String, String> mProperties;

    /**
     * @param devInfo
     * 传递默认属性给static变量mProperties
     */
    public static void setDefaultProperties(Hashtable<String, String> devInfo) {
        if (mProperties == null) {
            mProperties = new Hashtable<>();
        }
        mProperties = devInfo;
    }

    /**
     * @return
     * 获取已设置的默认属性
     */
    public static Hashtable<String, String> getDefaultProperties() {
        // Never returns null: an empty table is created on first use.
        if (mProperties == null) {
            mProperties = new Hashtable<>();
        }
        return mProperties;
    }

}
