/*
 * Drives AppHelper's ad calls and expects each to report to plugin callback 11 as JSON named
 * "Ads", carrying the ad type 3 as msg and code 0 after preload, 1 after show and 2 after hide.
 */
package com.belsalix.gameclientlib3;

import static com.belsalix.app.shengji.GameRun.awaitLua;

import android.content.Intent;

import com.belsalix.app.shengji.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsPluginTest {

    @Test
    public void adResultsReachTheGamesFunction() throws Exception {
        Robolectric.buildActivity(AppActivity.class, new Intent()).setup();
        AppHelper.initPlugin();
        AppHelper.setPluginCallback(11);
        // Each awaited line is matched whole, so any extra field in a result would fail the test.
        AppHelper.preloadAds(3, "{\"unit\":\"u1\"}");
        awaitLua("callLuaFunctionWithString(11, {\"name\":\"Ads\",\"code\":0,\"msg\":\"3\"})");
        AppHelper.showAds(3, "{\"unit\":\"u1\"}");
        awaitLua("callLuaFunctionWithString(11, {\"name\":\"Ads\",\"code\":1,\"msg\":\"3\"})");
        AppHelper.hideAds();
        awaitLua("callLuaFunctionWithString(11, {\"name\":\"Ads\",\"code\":2,\"msg\":\"3\"})");
    }
}
