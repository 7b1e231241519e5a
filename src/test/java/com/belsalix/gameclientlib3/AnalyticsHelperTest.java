/*
 * Points the analytics plugin at a local mock server and checks where three logging calls end up.
 * The logEventAdjust event lands only in the adapter's in-memory list. The two plain events are
 * posted to the server in order, with the app id and their properties. nextEvent reads the
 * server's recorded requests one at a time.
 */
package com.belsalix.gameclientlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.xsdk.PluginWrapper;

import java.util.List;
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
public class AnalyticsHelperTest {

    /** The next event the analytics plugin sent, skipping the SDK's own auto-tracked ones. */
    private static JSONObject nextEvent(MockWebServer server) throws Exception {
        // Skips events whose names begin with "ta_app_" and returns the first other one, or null
        // when no request arrives within 3 seconds; the final null check relies on this to show
        // that nothing more was sent.
        while (true) {
            RecordedRequest request = server.takeRequest(3, TimeUnit.SECONDS);
            if (request == null) {
                return null;
            }
            JSONObject event = new JSONObject(request.getBody().readUtf8());
            if (!event.optString("#event_name").startsWith("ta_app_")) {
                return event;
            }
        }
    }

    @Test
    public void gameEventsReachTheirAnalyticsPlugins() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Every request gets MockResponse's default empty 200 reply.
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse();
                }
            });
            server.start();
            Robolectric.buildActivity(AppActivity.class).setup();
            // The server URL is placed in the developer info before initPlugin runs, so the plugin
            // is set up against the mock server.
            PluginWrapper.getDeveloperInfo().put("ThinkingData_URL", server.url("/sync").toString());
            AppHelper.initPlugin();
            shadowOf(Looper.getMainLooper()).idle();

            AnalyticsHelper.logEventAdjust("af_level", "{\"level\":\"7\"}");
            AnalyticsHelper.logEvent("lobby_enter", "");
            AnalyticsHelper.logEventWithJsonString("game_end", "{\"score\":\"12\"}");
            assertEquals(List.of("af_level {level=7}"), com.belsalix.xsdk.adjust.AnalyticsAdapter.EVENTS);
            JSONObject event = nextEvent(server); // the adjust event would have come first
            // lobby_enter was logged with an empty string, yet its properties still carry app_id
            // equal to the developer info's AppID.
            assertEquals("lobby_enter", event.getString("#event_name"));
            assertEquals(PluginWrapper.getDeveloperInfo().get("AppID"), event.getJSONObject("properties").getString("app_id"));
            event = nextEvent(server);
            assertEquals("game_end", event.getString("#event_name"));
            assertEquals("12", event.getJSONObject("properties").getString("score"));
            assertNull(nextEvent(server));
        }
    }
}
