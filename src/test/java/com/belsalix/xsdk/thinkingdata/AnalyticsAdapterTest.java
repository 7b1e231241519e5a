/*
 * Checks the ThinkingData analytics adapter against a local server: events, timed events,
 * track_update events, user property actions and ad revenue reach the main instance at /td, while
 * an extra instance named b posts to /b with its own app id. The dispatcher sorts each JSON body
 * into main or tagged by path and drops ta_app_ events, so next() reads events in the order the
 * test causes them. All settings go into the developer info and the default properties before
 * initPlugin.
 */
package com.belsalix.xsdk.thinkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.AnalyticsHelper;
import com.belsalix.gameclientlib3.AppHelper;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.PluginWrapper;

import java.net.InetAddress;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAdapterTest {
    private final BlockingQueue<JSONObject> main = new LinkedBlockingQueue<>();
    private final BlockingQueue<JSONObject> tagged = new LinkedBlockingQueue<>();

    @Test
    public void eventsUsersAndAdRevenueReachTheAnalyticsServer() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    JSONObject event = new JSONObject(request.getBody().readUtf8());
                    // optString gives an empty string when the name is missing, so unnamed events
                    // are still queued.
                    if (!event.optString("#event_name").startsWith("ta_app_")) {
                        (request.getPath().equals("/b") ? tagged : main).add(event);
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return new MockResponse();
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + server.getPort();
        Hashtable<String, String> info = PluginWrapper.getDeveloperInfo();
        info.put("ThinkingData_URL", url + "/td");
        info.put("AppId", "shengji");
        // The instance list names b, and that instance's app id and URL keys carry the _b suffix.
        info.put("ThinkingData_Instance", "b");
        info.put("ThinkingData_APPID_b", "td-b");
        info.put("ThinkingData_URL_b", url + "/b");
        // The s1 value set here shows up as spm in the play event's properties.
        AnalyticsHelper.setDefaultProperties("{\"spm\":\"s1\"}");
        Robolectric.buildActivity(AppActivity.class, new Intent()).setup();
        AppHelper.initPlugin();
        shadowOf(Looper.getMainLooper()).idle();
        AnalyticsAdapter td = (AnalyticsAdapter) AgentManger.getInstance().getAnalyticsPlugin("thinkingdata");

        // super properties from the settings and the game, dynamic ones, the account
        td.setDynamicSuperProperties(table("level", 3));
        // The account id set here is carried by later events of both instances until logout.
        AnalyticsHelper.login("u1");
        AnalyticsHelper.logEvent("play", "{\"room\":\"a\"}");
        JSONObject play = next(main);
        assertEquals("track", play.getString("#type"));
        assertEquals("play", play.getString("#event_name"));
        assertEquals("u1", play.getString("#account_id"));
        JSONObject props = play.getJSONObject("properties");
        assertEquals("shengji", props.getString("app_id"));
        assertEquals("s1", props.getString("spm"));
        assertEquals(3, props.getInt("level"));
        assertEquals("a", props.getString("room"));

        td.logTimedEventBegin("match");
        td.logTimedEventEnd("match");
        // Ending a timed event started under the same name adds #duration to its properties.
        assertTrue(next(main).getJSONObject("properties").has("#duration"));

        // A track_update key in the properties turns the event into type track_update with
        // #event_id e1, and the key itself is removed.
        AnalyticsHelper.logEvent("score", "{\"track_update\":\"e1\",\"v\":\"2\"}");
        JSONObject update = next(main);
        assertEquals("track_update", update.getString("#type"));
        assertEquals("e1", update.getString("#event_id"));
        assertFalse(update.getJSONObject("properties").has("track_update"));

        for (String action : new String[]{"user_setOnce", "user_set", "user_add", "user_append",
                "user_uniqAppend", "user_unset", "user_delete"}) {
            td.setUserProperties(action, table("coins", 5));
            JSONObject user = next(main);
            assertEquals(action, user.getString("#type"));
            // Each action sends its own type; every one but user_delete keeps the coins property.
            assertEquals(!action.equals("user_delete"), user.getJSONObject("properties").has("coins"));
        }

        Hashtable<String, Object> revenue = table("channel", "admob");
        revenue.put("value", "1500000");
        revenue.put("adType", "banner");
        // The table with only a channel produces no event, so the next one is the admob revenue,
        // where value 1500000 becomes kms_ad_value 1.5 and adType becomes kms_ad_type.
        td.sendAdRevenue(table("channel", "applovin"));
        td.sendAdRevenue(revenue);
        JSONObject ad = next(main);
        assertEquals("kms_get_ad_value", ad.getString("#event_name"));
        assertEquals(1.5, ad.getJSONObject("properties").getDouble("kms_ad_value"), 1e-9);
        assertEquals("banner", ad.getJSONObject("properties").getString("kms_ad_type"));

        // the tagged extra instance: its own app id and server, the same account, no super properties
        td.logEvent("b", "tagged");
        JSONObject other = next(tagged);
        assertEquals("td-b", other.getString("#app_id"));
        assertEquals("u1", other.getString("#account_id"));
        // The tagged instance shares the account id but not the main super properties, so app_id
        // is missing.
        assertFalse(other.getJSONObject("properties").has("app_id"));
        td.setUserProperties("b", "user_set", table("vip", 1));
        assertEquals("user_set", next(tagged).getString("#type"));

        td.logout();
        AnalyticsHelper.logEvent("bye", "");
        // After logout the bye event has no #account_id, and a 300 ms empty poll shows nothing
        // else was sent.
        assertFalse(next(main).has("#account_id"));
        assertNull(main.poll(300, TimeUnit.MILLISECONDS));
        server.shutdown();
    }

    private static JSONObject next(BlockingQueue<JSONObject> events) throws InterruptedException {
        // Waits up to five seconds and fails with "no event" when nothing has arrived.
        JSONObject event = events.poll(5, TimeUnit.SECONDS);
        assertTrue("no event", event != null);
        return event;
    }

    private static Hashtable<String, Object> table(String key, Object value) {
        Hashtable<String, Object> t = new Hashtable<>();
        t.put(key, value);
        return t;
    }
}
