/*
 * Runs crash reporting end to end. A local MockWebServer plays the Sentry endpoint, and developer
 * info points the Sentry DSN at it. After the activity starts and the plugins initialize, the test
 * checks Bugly's app id, user id, scene tag and log-level mapping, then reports an exception
 * through the crash plugin and inspects the event that Sentry delivered. The dispatcher hands each
 * decoded event to a blocking queue that the test thread polls with a timeout, because Sentry
 * sends from its own threads. Releasing CrashUtil at the end must turn Sentry off.
 */
package com.belsalix.gameclientlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.xsdk.AgentManger;
import com.belsalix.xsdk.InterfaceCrash;
import com.belsalix.xsdk.PluginWrapper;
import com.tencent.bugly.crashreport.CrashReport;

import io.sentry.Sentry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilTest {
    /**
     * Filled on the MockWebServer dispatcher thread and drained on the test thread, so the test
     * can wait for an event instead of racing the sender.
     */
    private final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    @Test
    public void buglyAndSentryReportTheGame() throws Exception {
        MockWebServer sentry = new MockWebServer();
        sentry.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The envelope body is gzip text: a header line, then one item-header line and one
                // payload line per item, which the loop reads two lines at a time.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        new GZIPInputStream(request.getBody().inputStream()), "UTF-8"))) {
                    // Skips the envelope header, so the first line read in the loop is an item
                    // header.
                    in.readLine();
                    for (String item; (item = in.readLine()) != null; ) {
                        String payload = in.readLine();
                        // Only event items posted to project 1's envelope path are kept; other
                        // items are still read, which keeps the header and payload lines paired.
                        if (request.getPath().equals("/api/1/envelope/") && item.contains("\"type\":\"event\"")) {
                            events.add(new JSONObject(payload));
                        }
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return new MockResponse();
            }
        });
        // Port 0 lets the system choose a free port, which the DSN below reads back through
        // getPort.
        sentry.start(InetAddress.getByName("127.0.0.1"), 0);
        Hashtable<String, String> info = PluginWrapper.getDeveloperInfo();
        // The DSN has the form key@host:port/projectId, and project id 1 makes Sentry post to
        // /api/1/envelope/, the path the dispatcher matches.
        info.put("SentryDSN", "http://key@127.0.0.1:" + sentry.getPort() + "/1");
        info.put("SentryEnv", "staging");
        // Both environment keys are set; the later assertion expects "qa", so SentrytEnv is the
        // one the test expects to take effect.
        info.put("SentrytEnv", "qa");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, new Intent()).setup().get();
        AppHelper.initPlugin();
        // Plugin set-up is posted to the main looper, and idling runs it before Bugly is queried.
        shadowOf(Looper.getMainLooper()).idle();

        // Bugly: no BUGLY_APPID meta-data and no config/StaticCfg.ini asset: the default id
        assertEquals("20e31b92b4", CrashReport.getAppID());
        AppHelper.setUserInfo(42);
        AppHelper.setUserSceneTag(0);
        // Two tags are set in a row, and the asserted tag is 7, so the latest call replaces the
        // earlier 0.
        AppHelper.setUserSceneTag(7);
        assertEquals("42", CrashReport.getUserId());
        assertEquals(7, CrashReport.getUserSceneTagId(activity));
        com.tencent.bugly.proguard.p.c = true; // Bugly's debug switch: BuglyLog writes to the log too
        // Cleared so that only the five lines logged below are counted under the "lua" tag.
        ShadowLog.clear();
        int[] levels = {50, 40, 30, 20, 10};
        for (int level : levels) {
            // The levels 50, 40, 30, 20 and 10 are expected to come out as ERROR, WARN, INFO,
            // DEBUG and VERBOSE, one log line each, in this order.
            AppHelper.log("lua", "at " + level, level);
        }
        List<Integer> types = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("lua")) {
            types.add(item.type);
        }
        assertEquals(List.of(Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG, Log.VERBOSE), types);

        // Sentry: environment from SentrytEnv, the user id, the custom keys as tags, the exception
        InterfaceCrash crash = AgentManger.getInstance().getCrashPlugin();
        crash.setUserIdentifier("42");
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("room", "r7");
        crash.setCustomKey(keys);
        crash.reportException(new IllegalStateException("boom"));
        // Waits at most ten seconds for the dispatcher to deliver an event; poll returns null if
        // none arrives in that time.
        JSONObject exception = events.poll(10, TimeUnit.SECONDS);
        // Custom keys passed through setCustomKey are expected as event tags.
        assertEquals("r7", exception.getJSONObject("tags").getString("room"));
        assertEquals("qa", exception.getString("environment"));
        assertEquals("42", exception.getJSONObject("user").getString("id"));
        assertEquals("boom", exception.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("value"));

        assertTrue(Sentry.isEnabled());
        // Release shuts Sentry down, so isEnabled flips from true to false.
        CrashUtil.getInstance().release();
        assertFalse(Sentry.isEnabled());
        sentry.shutdown();
    }
}
