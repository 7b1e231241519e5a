/*
 * Registry of the plugin objects that PluginWrapper.init creates, sorted by the plugin interfaces
 * each one implements. User, payment and analytics plugins go into tables keyed by their
 * configured name. For user and payment plugins, and for every other kind, the first plugin added
 * is also kept as the single plugin of that kind. Getters return null until a matching plugin has
 * been added. PluginWrapper.init assigns a new instance before adding plugins, so references taken
 * from an earlier instance keep the old set.
 */
package com.belsalix.xsdk;

import java.util.Hashtable;

/**
 * The plugins PluginWrapper.init created, by kind and by the name the configuration gives them.
 * Where one plugin of a kind is asked for, it is the first of that kind in the list.
 */
public class AgentManger {
    /**
     * Not final: PluginWrapper.init assigns a fresh registry on each init, and getInstance returns
     * whichever is current.
     */
    static AgentManger mInstance = new AgentManger();
    /**
     * Keyed by configured name; a later plugin with the same name replaces the earlier one in the
     * table, but not a single plugin already chosen.
     */
    private final Hashtable<String, InterfaceUser> mUserPlugins = new Hashtable<>();
    private final Hashtable<String, InterfaceIAP> mIAPPlugins = new Hashtable<>();
    private final Hashtable<String, InterfaceAnalytics> mAnalyticsPlugins = new Hashtable<>();
    /**
     * The first plugin added of each kind; later additions never replace it.
     */
    private InterfaceUser mUserPlugin;
    private InterfaceIAP mIAPPlugin;
    private InterfacePush mPushPlugin;
    private InterfaceCrash mCrashPlugin;
    private InterfaceAds mAdsPlugin;
    private InterfaceService mServicePlugin;
    private InterfaceVerification mVerificationPlugin;
    private InterfaceRiskControl mRiskControlPlugin;

    public static AgentManger getInstance() {
        return mInstance;
    }

    /**
     * The checks are independent ifs, so a plugin is registered under every interface it
     * implements. Example: a plugin that implements both the user and payment interfaces, added
     * first as "a", becomes the single plugin of both kinds and appears in both tables under "a".
     */
    void addPlugin(String name, Object plugin) {
        if (plugin instanceof InterfaceUser) {
            mUserPlugins.put(name, (InterfaceUser) plugin);
            if (mUserPlugin == null) mUserPlugin = (InterfaceUser) plugin;
        }
        if (plugin instanceof InterfaceIAP) {
            mIAPPlugins.put(name, (InterfaceIAP) plugin);
            if (mIAPPlugin == null) mIAPPlugin = (InterfaceIAP) plugin;
        }
        if (plugin instanceof InterfaceAnalytics) {
            mAnalyticsPlugins.put(name, (InterfaceAnalytics) plugin);
        }
        if (plugin instanceof InterfacePush && mPushPlugin == null) {
            mPushPlugin = (InterfacePush) plugin;
        }
        if (plugin instanceof InterfaceCrash && mCrashPlugin == null) {
            mCrashPlugin = (InterfaceCrash) plugin;
        }
        if (plugin instanceof InterfaceAds && mAdsPlugin == null) {
            mAdsPlugin = (InterfaceAds) plugin;
        }
        if (plugin instanceof InterfaceService && mServicePlugin == null) {
            mServicePlugin = (InterfaceService) plugin;
        }
        if (plugin instanceof InterfaceVerification && mVerificationPlugin == null) {
            mVerificationPlugin = (InterfaceVerification) plugin;
        }
        if (plugin instanceof InterfaceRiskControl && mRiskControlPlugin == null) {
            mRiskControlPlugin = (InterfaceRiskControl) plugin;
        }
    }

    /**
     * Returns the live table rather than a copy, so callers see plugins added later.
     */
    public Hashtable<String, InterfaceUser> getUserPlugins() {
        return mUserPlugins;
    }

    public InterfaceUser getUserPlugin() {
        return mUserPlugin;
    }

    public Hashtable<String, InterfaceIAP> getIAPPlugins() {
        return mIAPPlugins;
    }

    public InterfaceIAP getIAPPlugin() {
        return mIAPPlugin;
    }

    /**
     * null when no payment plugin was added under that name.
     */
    public InterfaceIAP getIAPPlugin(String name) {
        return mIAPPlugins.get(name);
    }

    /**
     * Analytics plugins have no single default; callers either pick one by name or walk the whole
     * table.
     */
    public Hashtable<String, InterfaceAnalytics> getAnalyticsPlugins() {
        return mAnalyticsPlugins;
    }

    public InterfaceAnalytics getAnalyticsPlugin(String name) {
        return mAnalyticsPlugins.get(name);
    }

    public InterfacePush getPushPlugin() {
        return mPushPlugin;
    }

    public InterfaceCrash getCrashPlugin() {
        return mCrashPlugin;
    }

    public InterfaceAds getAdsPlugin() {
        return mAdsPlugin;
    }

    public InterfaceService getServicePlugin() {
        return mServicePlugin;
    }

    public InterfaceVerification getVerificationPlugin() {
        return mVerificationPlugin;
    }

    public InterfaceRiskControl getRiskControlPlugin() {
        return mRiskControlPlugin;
    }
}
