/*
 * Checks that CrashUtil takes the Bugly app id from the game's packaged config when the manifest
 * has no BUGLY_APPID. The test writes a temporary zip with an ini file and a json file under
 * assets/config and loads it into a new AssetManager. CrashUtil then gets a context whose
 * getAssets returns that manager, and the test reads the chosen id back from CrashReport.
 */
package com.belsalix.gameclientlib3;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import com.belsalix.app.shengji.AppActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilConfigTest {

    /** Without BUGLY_APPID meta-data the id is the game config's Bugly entry for its AppId. */
    @Test
    public void buglyIdFromTheGamesConfig() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
        File zip = File.createTempFile("config", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/config/StaticCfg.ini"));
            // The [System] AppId is 7, so the expected key is App7, which maps to "game-7", the
            // asserted value; the [Game] AppId of 1 is not the one expected to be used.
            out.write("[Game]\nAppId=1\n[System]\nAppId=7\n".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("assets/config/extra/appConfig.json"));
            out.write("{\"Bugly\":{\"App1\":\"game-1\",\"App7\":\"game-7\"}}".getBytes("UTF-8"));
        }
        AssetManager assets = new AssetManager();
        // addAssetPath treats the zip like a package, so entries under its assets/ folder become
        // readable as config/... asset paths.
        assets.addAssetPath(zip.getPath());
        // The wrapper overrides only getAssets, so every other call still reaches the application
        // context.
        CrashUtil.getInstance().init(new ContextWrapper(activity.getApplicationContext()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        assertEquals("game-7", CrashReport.getAppID());
    }
}
