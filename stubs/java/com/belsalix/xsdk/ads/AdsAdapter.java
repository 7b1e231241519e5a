// Stand-in for an ad service plugin (an ad network SDK, not rebuilt): listed in the XSDK plugin
// configuration; preloading, showing and hiding an ad complete at once and report through the
// plugin callbacks with code 0 (ad loaded), 1 (ad shown) or 2 (ad closed) and the ad type as the
// message. updateAdConfig keeps the personalised-ads setting ("personal_ads_type") in the
// "KMS_SHARED_PROPERTIES" preferences, where the KMS component reads it.
package com.belsalix.xsdk.ads;

import android.content.Context;

import com.belsalix.xsdk.InterfaceAds;
import com.belsalix.xsdk.PluginWrapper;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class AdsAdapter implements InterfaceAds {
    private int mShownType = -1;
    private final Context mContext;

    public AdsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void preloadAds(int adType, Hashtable<String, String> adInfo) {
        PluginWrapper.onActionResult(this, 0, String.valueOf(adType));
    }

    @Override
    public void showAds(int adType, Hashtable<String, String> adInfo) {
        mShownType = adType;
        PluginWrapper.onActionResult(this, 1, String.valueOf(adType));
    }

    @Override
    public void hideAds() {
        PluginWrapper.onActionResult(this, 2, String.valueOf(mShownType));
    }

    public void updateAdConfig(Hashtable<String, String> adConfig) {
        mContext.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE).edit()
                .putString("personal_ads_type", adConfig.get("personal_ads_type")).apply();
    }

    @Override
    public boolean isSupportFunction(String funcName) {
        for (Method method : AdsAdapter.class.getMethods()) {
            if (method.getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }
}
