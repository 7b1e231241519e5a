/*
 * Checks AppHelper's device, channel, clipboard, app-launch, market, permission, callback, close
 * and location calls against a Robolectric activity. Most tests build a fresh activity with
 * start(), which also empties the engine log. Results are read either from return values or from
 * lines awaited in that log. idle() runs the main looper so that posted work finishes before the
 * asserts.
 */
package com.belsalix.gameclientlib3;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    /**
     * Cocos2dxLuaJavaBridge.LOG is static and keeps lines from earlier tests, so it is emptied
     * before each new activity.
     */
    private static AppActivity start() {
        Cocos2dxLuaJavaBridge.LOG.clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        AppActivity activity = start();
        // the package carries META-INF/AppChannel: it wins over the manifest's APP_CHANNEL
        File apk = new File(activity.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/AppChannel"));
            zip.write("huawei\n".getBytes("UTF-8"));
        }
        // Pointing sourceDir at the hand-made zip lets getAppChannel read the channel entry from
        // it; the trailing newline is not part of the result.
        activity.getApplicationInfo().sourceDir = apk.getPath();

        assertEquals("huawei", AppHelper.getAppChannel());
        assertEquals("release", AppHelper.getAppSpm());       // manifest APP_SPM
        assertEquals("release", AppHelper.getUmengChannel()); // default
        assertEquals("release", AppHelper.getMetaValue("APP_CHANNEL"));
        // A missing meta-data key gives an empty string, not null.
        assertEquals("", AppHelper.getMetaValue("NO_SUCH_KEY"));
        String utdid = AppHelper.getUtdid();
        assertFalse(utdid.isEmpty());
        // The id stays the same across calls.
        assertEquals(utdid, AppHelper.getUtdid());

        JSONObject info = new JSONObject(AppHelper.getDeviceInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk_init"));
        assertEquals(Build.MODEL, AppHelper.getDeviceName());
        // getMacAddress yields six lower-case hex pairs here, while getMacAddress2 has to equal
        // the first non-null hardware address among the interfaces, in upper case.
        assertTrue(AppHelper.getMacAddress().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        // any interface: the first one with an address, upper case (none: null)
        byte[] hw = null;
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Once an address is found, later interfaces cannot replace it.
            hw = hw != null ? hw : nif.getHardwareAddress();
        }
        assertEquals(hw == null ? null : HexFormat.ofDelimiter(":").withUpperCase().formatHex(hw), AppHelper.getMacAddress2());
        assertEquals("ver=1&x=0&y=0", AppHelper.getSafeOffset());

        assertFalse(AppHelper.checkPermission(activity, Manifest.permission.RECORD_AUDIO));
        assertTrue(AppHelper.checkPermission(activity, Manifest.permission.READ_PHONE_STATE));

        // Robolectric looks like an emulator; a release-keyed phone with a dialer does not
        assertTrue(AppHelper.readSysProperty());
        ShadowBuild.setFingerprint("HUAWEI/ELS/ELS:12/release-keys");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "8LX7N19A01001234");
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter dialFilter = new IntentFilter(Intent.ACTION_DIAL);
        dialFilter.addDataScheme("tel");
        dialFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(dialer, dialFilter);
        assertFalse(AppHelper.readSysProperty());

        // battery: the percentage of level/scale; the connection receiver ignores it
        AppHelper.setNativeCallback(3);
        // A level of 114 on a scale of 200 gives 57 percent; this broadcast must not produce a
        // network message for handle 3.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 114).putExtra(BatteryManager.EXTRA_SCALE, 200));
        idle();
        assertEquals(57, AppHelper.getBatteryLevel());
        assertFalse(Cocos2dxLuaJavaBridge.LOG.toString().contains("network"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast sends connected false to handle 3,
        // and the stored battery level stays at 57.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitLua("callLuaFunctionWithString(3, {\"opcode\":\"network\",\"data\":{\"connected\":false}})");
        assertEquals(57, AppHelper.getBatteryLevel());
    }

    @Test
    public void clipboardCopyThenRead() {
        start();
        // An empty clipboard reads as an empty string; the test idles the main looper before
        // reading the copy back.
        assertEquals("", AppHelper.getStringFromClipboard());
        assertTrue(AppHelper.copyToClipboard("room 42"));
        idle();
        assertEquals("room 42", AppHelper.getStringFromClipboard());
    }

    @Test
    public void installedAppIsLaunchedAndMarketOpens() {
        AppActivity activity = start();
        PackageManager pm = activity.getPackageManager();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package is installed together with a launcher activity, so isInstallApp can both
        // find it and start its main activity.
        shadowOf(pm).installPackage(wechat);
        ComponentName main = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        // For a missing package isInstallApp returns false and starts nothing; for an installed
        // one it returns true and launches its launcher activity.
        assertFalse(AppHelper.isInstallApp("com.not.installed"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppHelper.isInstallApp("com.tencent.mm"));
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

        // Given that store name, the market intent is pinned to that brand's store package; an
        // empty id falls back to this app's own package, and "baidu" leaves the intent unpinned.
        AppHelper.startMarket("Huawei", "com.other.game");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", market.getDataString());
        assertEquals("com.huawei.appmarket", market.getPackage());
        AppHelper.startMarket("baidu", "");
        market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertNull(market.getPackage());

        // the brand's store is not on this phone: any store app opens the page
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(pm).addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(pm).addIntentFilterForActivity(store, details);
        AppHelper.startMarket("vivo", "com.other.game");
        market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", market.getDataString());
        assertNull(market.getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void phoneStatePermissionAskedOnFirstRunOnly() throws Exception {
        AppActivity activity = start();
        AppHelper.setNativeCallback(4);
        // On the first run, passing true makes the check return false and request
        // READ_PHONE_STATE; a denial is reported to handle 4 as a permissions message for the
        // "login" scene.
        assertFalse(AppHelper.checkPhoneStatePermiss(true));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        awaitLua("callLuaFunctionWithString(4, {\"opcode\":\"permissions\",\"data\":{\"scene\":\"login\"}})");

        // A second activity does not ask again and returns true even though the permission was
        // denied, so the first-run record outlives the activity.
        AppActivity later = start();
        assertTrue(AppHelper.checkPhoneStatePermiss(true));
        assertNull(shadowOf(later).getLastRequestedPermission());
    }

    @Test
    public void nativeCallbackAndClose() throws Exception {
        AppActivity activity = start();
        // Handle 0 counts as no callback: doNativeCallback then sends nothing to the game.
        AppHelper.setNativeCallback(0);
        AppHelper.doNativeCallback("{\"opcode\":\"none\"}");
        idle();
        assertFalse(Cocos2dxLuaJavaBridge.LOG.toString().contains("none"));
        AppHelper.setNativeCallback(9);
        AppHelper.doNativeCallback("{\"opcode\":\"ping\"}");
        awaitLua("callLuaFunctionWithString(9, {\"opcode\":\"ping\"})");

        // forceClose moves the task to the back at once; the release and an empty-string call for
        // handle 5 only reach the log later, and awaitLua finds each of them without checking
        // their order.
        AppHelper.forceClose(5);
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        Thread.sleep(600); // the timer has fired: Lua is called on the GL thread only
        assertFalse(Cocos2dxLuaJavaBridge.LOG.toString().contains("releaseLuaFunction(5)"));
        awaitLua("releaseLuaFunction(5)");
        awaitLua("callLuaFunctionWithString(5, )");
    }

    @Test
    public void locationIsTheLastKnownOneOnceAllowed() {
        AppActivity activity = start();
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(31.2304);
        last.setLongitude(121.4737);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        // Before ACCESS_FINE_LOCATION is granted the latitude reads 0; afterwards both coordinates
        // come from the last known GPS fix and match its values rounded to float exactly.
        assertEquals(0, AppHelper.getLatitude(), 0);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(31.2304f, AppHelper.getLatitude(), 0);
        assertEquals(121.4737f, AppHelper.getLongitude(), 0);
    }
}
