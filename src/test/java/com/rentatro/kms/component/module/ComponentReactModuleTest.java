/*
 * Robolectric tests of ComponentReactModule, the React Native module, checking that its calls
 * answer from app configuration, the activity and plugins, and that they reach analytics and
 * payment plugins. start() stands for a later game start: it stores the consent flag, starts the
 * plugins and compliance, waits for the Lua compliance callback, and only then takes the module
 * from the service's current React context. One test points the ThinkingData URL at a
 * MockWebServer and reads the uploaded events. Another registers a Probe plugin by reflection and
 * compares what reaches it.
 */
package com.rentatro.kms.component.module;

import static com.belsalix.app.shengji.GameRun.awaitLua;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.*;
import com.belsalix.xsdk.*;
import com.belsalix.xsdk.thinkingdata.AnalyticsAdapter;
import com.facebook.react.bridge.*;
import com.rentatro.kms.component.ComponentService;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentReactModuleTest {
    private AppActivity activity;
    private ComponentReactModule js;

    /** A later start of the game (consent given before): plugins and KMS modules as the Lua side starts them. */
    private void start() throws Exception {
        Cocos2dxLuaJavaBridge.LOG.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // commit writes at once, so consent is stored before the plugins and compliance start.
        activity.getSharedPreferences("KMS_SHARED_PROPERTIES", Context.MODE_PRIVATE).edit().putBoolean("ComplianceSuccessed", true).commit();
        AppHelper.initPlugin();
        KmsHelper.initCompliance();
        // Waits until the Lua side is told compliance passed.
        awaitLua("nativeComplianceResultCallback(true)");
        // The React context exists only after the steps above, so the module is looked up last.
        js = ComponentService.getInstance().getCurrentReactContext().getNativeModule(ComponentReactModule.class);
    }

    /**
     * A one-entry map, the shape most module calls take.
     */
    private static WritableMap map(String key, String value) {
        WritableMap map = Arguments.createMap();
        map.putString(key, value);
        return map;
    }

    @Test
    public void queriesAnswerFromConfigurationPluginsAndActivity() throws Exception {
        start();
        assertEquals("release", js.getChannelPlatform());
        assertFalse(js.isChannelPlatform());
        // The channel meta-data is changed after the first calls, and the next calls see it, so it
        // is read on each call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("APP_CHANNEL", "txysdk");
        assertEquals("YingYongBao", js.getChannelPlatform());
        assertTrue(js.isChannelPlatform());

        JSONObject adaptive = new JSONObject(js.getAdapterInfo());
        // Left and top offsets add up to zero on the Robolectric screen.
        assertEquals(0, adaptive.getDouble("left") + adaptive.getDouble("top"), 0);
        // sp is the display's scaledDensity as text.
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().scaledDensity), adaptive.getString("sp"));

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, js.getOrientation());
        // Defaults to "1"; the set calls are read straight back.
        assertEquals("1", js.getPersonalRecommendationType());
        js.setPersonalRecommendationType("0");
        assertEquals("0", js.getPersonalRecommendationType());
        js.setPersonalRecommendationType("1");
        assertEquals("1", js.getPersonalRecommendationType());
    }

    @Test
    public void loginAndAnalyticsCallsReachThinkingData() throws Exception {
        MockWebServer server = new MockWebServer();
        // Ten empty responses answer the uploads with status 200.
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse());
        }
        server.start();
        try {
            // Set before start() so the analytics plugin made there sends to the mock server.
            PluginWrapper.getDeveloperInfo().put("ThinkingData_URL", server.url("/sync").toString());
            start();
            KmsHelper.setKmsAuthListener(5);
            KmsHelper.login(true);
            WritableMap user = map("user_id", "42");
            user.putString("oauth_token", "tok");
            user.putString("oauth_token_expire", "7200");
            // Login with account id 42, which the uploaded events carry as #account_id.
            js.onLoginSuccess(user);
            js.analyticsLogEvent("open_shop");
            js.analyticsLogEventWithJson("buy_click", "{\"level\":3}");
            js.setUserProperties("user_set", "{\"vip\":true}");
            js.setAnalyticsDefaultProperties(map("area", "cn"));
            js.setAnalyticsSharedProperties(map("scene", "hall"));
            WritableMap partly = map("vip_level", "3");
            partly.putNull("guild");
            // The second calls add vip_level to the earlier area and scene without removing them;
            // the null guild is passed as well.
            js.setAnalyticsDefaultProperties(partly);
            js.setAnalyticsSharedProperties(partly);
            String distinctId = js.getDistinctId();
            js.analyticsLogEvent("close_shop");

            Map<String, JSONObject> sent = new HashMap<>();
            JSONObject event;
            do {
                // Each request body is one event; events with no #event_name, such as user_set,
                // are keyed by #type.
                event = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
                sent.put(event.optString("#event_name", event.getString("#type")), event);
            } while (!"close_shop".equals(event.optString("#event_name")));
            assertEquals("track", sent.get("open_shop").getString("#type"));
            assertEquals("42", sent.get("open_shop").getString("#account_id"));
            // open_shop went out before the default properties were set, so it has no area.
            assertFalse(sent.get("open_shop").getJSONObject("properties").has("area"));
            assertEquals(3, sent.get("buy_click").getJSONObject("properties").getInt("level"));
            assertTrue(sent.get("user_set").getJSONObject("properties").getBoolean("vip"));
            // The distinct id event sent during login reports success and the same id that
            // getDistinctId returns.
            JSONObject idEvent = sent.get("kms_auth_get_ta_distinct_id").getJSONObject("properties");
            assertTrue(idEvent.getBoolean("kms_is_success"));
            assertEquals(distinctId, idEvent.getString("ta_distinct_id"));
            // close_shop, sent last, carries the distinct id and all three properties set before
            // it.
            assertEquals(distinctId, event.getString("#distinct_id"));
            assertEquals("cn", event.getJSONObject("properties").getString("area"));
            assertEquals("hall", event.getJSONObject("properties").getString("scene"));
            assertEquals("3", event.getJSONObject("properties").getString("vip_level"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void registerPurchasePaymentAndServiceCallsArePassedToThePlugins() throws Exception {
        start();
        Probe probe = new Probe(activity);
        // addPlugin is private, so reflection registers probe under the name "probe" for the calls
        // below.
        Method addPlugin = AgentManger.class.getDeclaredMethod("addPlugin", String.class, Object.class);
        addPlugin.setAccessible(true);
        addPlugin.invoke(AgentManger.getInstance(), "probe", probe);

        js.analyticsWithRegisterLogEvent(map("method", "phone"));
        WritableMap purchase = map("count", "3");
        purchase.putDouble("amount", 9.99);
        purchase.putString("currency", "CNY");
        js.analyticsWithPurchaseLogEvent(purchase);
        WritableMap unpriced = map("currency", "CNY");
        unpriced.putNull("amount");
        js.analyticsWithPurchaseLogEvent(unpriced);
        js.analyticsWithJson("login_done", "{\"a\":1}", "did-1");
        // The amount 9.99 reaches the plugin as 9; with a null amount, the amount stays null and
        // the call still goes through.
        assertEquals("[register {method=phone}, purchase {amount=9, count=3, currency=CNY}, purchase {amount=null, currency=CNY}, "
                + "json login_done {\"a\":1} did-1]",
                probe.calls.toString());

        probe.calls.clear();
        // The recharge marks p1 as newbie before the payments; the expected calls show only two
        // pays, none for the map with payUrl.
        KmsHelper.recharge("{\"productId\":\"p1\",\"newbie\":true}");
        WritableMap linked = map("productId", "p1");
        linked.putString("payUrl", "https://pay.example/p1");
        js.payInSDK("probe", linked);
        WritableMap item = map("productId", "p1");
        item.putMap("ext", map("server", "s1"));
        // The pay call shows newbie=true, the recharge's value, not this "false".
        item.putString("newbie", "false");
        js.payInSDK("probe", item);
        WritableMap partial = map("productId", "p2");
        partial.putNull("coupon");
        // The null coupon is absent from the pay call, and newbie=true is still added for p2.
        js.payInSDK("probe", partial);
        // The service start gets clickView=KMSUserView added to the uid.
        js.openService(map("uid", "42"));
        assertEquals("[pay {ext={\"server\":\"s1\"}, newbie=true, productId=p1}, pay {newbie=true, productId=p2}, "
                + "start {clickView=KMSUserView, uid=42}]",
                probe.calls.toString());
    }

    /** An analytics, payment and service plugin of the test's own that records what reaches it. */
    public static class Probe extends AnalyticsAdapter implements InterfaceIAP, InterfaceService {
        /**
         * Each call is stored as text in the order it arrived.
         */
        final List<String> calls = new ArrayList<>();

        Probe(Context context) {
            super(context);
        }

        /**
         * A TreeMap sorts the keys, so the text is the same however the map was filled.
         */
        public void registerLogEvent(HashMap<String, Object> info) { calls.add("register " + new TreeMap<>(info)); }
        public void purchaseLogEvent(HashMap<String, Object> info) { calls.add("purchase " + new TreeMap<>(info)); }
        @Override public void logEventWithJsonString(String event, String json, String id) { calls.add("json " + event + " " + json + " " + id); }
        @Override public void payForProduct(Hashtable<String, String> info) { calls.add("pay " + new TreeMap<>(info)); }
        @Override public void start(Hashtable<String, String> params) { calls.add("start " + new TreeMap<>(params)); }
        @Override public void start() { }
        @Override public HashMap<String, String> getOrderInfoByOrderNo(String orderNo) { return new HashMap<>(); }
        @Override public boolean isSupportFunction(String name) { return true; }
    }
}
