/*
 * Tests the remote config service against a mock server. A fetch reads the version manifest,
 * follows it to the project manifest, loads abtest_experiments.json when listed and then
 * remote_config.json, stores the result and reports to Task listeners. Getters return a
 * conditional value whose condition holds for the device, which the device id "ab" puts in bucket
 * 95, and otherwise the default. A/B lookups report numbered errors or ask JavaScript for the
 * variant through an event. Further tests cover the hourly refresh, restarts that read stored
 * data, and the TimerHelper repeating timer.
 */
package com.rentatro.kms.component.remote.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.KmsHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.Task;
import com.rentatro.kms.component.module.ComponentReactModule;
import com.rentatro.kms.core.CoreWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigServiceTest {
    // ` stands for the JSON quote.
    private static final String CONFIG = "["
            + "{`parameter_name`:`title`,`default_value`:`plain`,`condition_values`:["
            + "{`condition_expr`:`'os' == 'ios'`,`value`:`ios`},"
            + "{`condition_expr`:`'appVersion' >= '1.0' and 'percentage' >= '90'`,`value`:`new`}]},"
            + "{`parameter_name`:`level`,`default_value`:3,`condition_values`:[{`condition_expr`:"
            + "`'os' == 'ios' and 'appId' == 'shengji' or 'appChannel' == 'release'`,`value`:7}]},"
            + "{`parameter_name`:`big`,`default_value`:5000000000},"
            + "{`parameter_name`:`on`,`default_value`:false,`condition_values`:[{`condition_expr`:`'appVersion' < '2.1'`,`value`:true}]},"
            + "{`parameter_name`:`rate`,`default_value`:0.5,`condition_values`:[{`condition_expr`:`'percentage' < '90'`,`value`:0.25}]},"
            + "{`parameter_name`:`obj`,`default_value`:`{\\`a\\`:1}`},"
            + "{`parameter_name`:`ab`,`default_value`:`red`,`experiment_values`:["
            + "{`experiment_id`:7,`variant_id`:1,`value`:`green`},{`experiment_id`:7,`variant_id`:2,`value`:`blue`}]},"
            + "{`parameter_name`:`none`,`default_value`:`x`},"
            + "{`parameter_name`:`broken`,`experiment_values`:[]}]";
    /**
     * Experiment 5 targets iOS and experiment 7 targets Android. Each target_condition is a JSON
     * array held in a string; its inner quotes are written \\` and become escaped quotes once
     * serve runs.
     */
    private static final String ABTEST = "[{`experiment_id`:5,`target_condition`:`[{\\`condition_expr\\`:\\`'os' == 'ios'\\`}]`},"
            + "{`experiment_id`:7,`target_condition`:`[{\\`condition_expr\\`:\\`'os' == 'android'\\`}]`}]";

    private final MockWebServer server = new MockWebServer();
    /**
     * Responses keyed by the last path segment. A missing key answers 404, and a stored
     * MockResponse is returned as it is, so a test can set a 500.
     */
    private final Map<String, MockResponse> files = new ConcurrentHashMap<>();
    /**
     * Outcomes as words in arrival order: success, failure, ok with the value, and failed with the
     * code.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                MockResponse file = files.get(path.substring(path.lastIndexOf('/') + 1));
                return file != null ? file : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Only remoteManifestUrl is followed from here; a later test shows that a manifest without
        // it fails.
        serve("version.manifest", "{`version`:`1`,`remoteManifestUrl`:`" + server.url("/cfg/project.manifest") + "`}");
        // Lists both assets, so a fetch asks for the A/B file and then the config.
        serve("project.manifest", "{`version`:`1`,`packageUrl`:`" + server.url("/cfg")
                + "`,`assets`:{`remote_config.json`:{},`abtest_experiments.json`:{}}}");
        serve("abtest_experiments.json", ABTEST);
        serve("remote_config.json", CONFIG);
        // The last refresh was two hours ago, so the start itself does not fetch.
        RuntimeEnvironment.getApplication().getSharedPreferences("RemoteConfigPre", Context.MODE_PRIVATE).edit()
                .putLong("lastTimestamp", System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        CoreWrapper.getModuleParams("appManager").put("appContentUrl", server.url("/").toString());
        // Clearing the singleton makes getInstance build a new service for each test's fresh
        // activity.
        RemoteConfigService.mRemoteConfigService = null;
        DeviceEventManagerModule.EVENTS.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        KmsHelper.initCompliance();
        shadowOf(Looper.getMainLooper()).idle();
        module().setDeviceId("ab"); // bucket (97 + 98) % 100 = 95
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void serve(String name, String json) {
        files.put(name, new MockResponse().setBody(json.replace('`', '"')));
    }

    /**
     * The component's React module, through which the JavaScript answers are simulated.
     */
    private static ComponentReactModule module() {
        return ComponentService.getInstance().getCurrentReactContext().getNativeModule(ComponentReactModule.class);
    }

    /**
     * Returns the same task so calls can chain, and each outcome adds one word to results.
     */
    private Task<RemoteConfigResult> listen(Task<RemoteConfigResult> task) {
        return task.addOnSuccessListener(t -> results.add("success")).addOnFailureListener(t -> results.add("failure"));
    }

    private final ABTestCallBack abCallback = new ABTestCallBack() {
        @Override
        public void onSuccess(String abKey) {
            results.add("ok " + abKey);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("failed " + code);
        }
    };

    /**
     * Null after five seconds without a result.
     */
    private String next() throws InterruptedException {
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void fetchWalksManifestsStoresConfigAndGettersFollowConditions() throws Exception {
        RemoteConfigService service = RemoteConfigService.getInstance();
        assertEquals(0, server.getRequestCount());
        listen(service.fetch());
        assertEquals("success", next());
        // Requests come in this order, each with a t query parameter. The version manifest lives
        // under the shengji path and the rest under the packageUrl.
        assertTrue(server.takeRequest().getPath().contains("/shengji/version.manifest?t="));
        assertTrue(server.takeRequest().getPath().startsWith("/cfg/project.manifest?t="));
        assertTrue(server.takeRequest().getPath().startsWith("/cfg/abtest_experiments.json?t="));
        assertTrue(server.takeRequest().getPath().startsWith("/cfg/remote_config.json?t="));

        // The iOS condition fails on this device, and the second condition holds, with bucket 95
        // meeting percentage >= 90.
        assertEquals("new", service.getString("title"));
        assertEquals(7, service.getInt("level"));
        // 5000000000 is beyond the int range, so it is read as a long.
        assertEquals(5000000000L, service.getLong("big"));
        assertTrue(service.getBoolean("on"));
        // 0.5 stays, because 95 < 90 is false.
        assertEquals(0.5, service.getDouble("rate"), 0);
        // obj's default is a JSON string, which is parsed into an object.
        assertEquals(1, service.getJSONObject("obj").getInt("a"));
        // An absent key gives an empty string, or -1 for a number.
        assertEquals("", service.getString("missing"));
        assertEquals(-1, service.getInt("missing"));

        // Within the hour fetch() does not ask again; fetch(seconds) does after that delay.
        service.fetch();
        // Leaves time for any request to land; the count is still the four from the first fetch.
        Thread.sleep(300);
        assertEquals(4, server.getRequestCount());
        long start = System.currentTimeMillis();
        service.fetch(1);
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("/shengji/version.manifest"));
        // fetch(1) waits about a second before asking, and the 900 ms bound leaves room for clock
        // slack.
        assertTrue(System.currentTimeMillis() - start >= 900);
        assertEquals("success", next());

        // A restart reads the stored data back.
        RemoteConfigService.mRemoteConfigService = null;
        RemoteConfigService.getInstance().initRemoteConfigService(activity);
        assertEquals("new", RemoteConfigService.getInstance().getString("title"));
        assertEquals(7, RemoteConfigService.getInstance().getInt("level"));
    }

    @Test
    public void failureAtEachStepCallsFailureListener() throws Exception {
        RemoteConfigService service = RemoteConfigService.getInstance();
        // fetch(0) asks at once even within the hour, making four requests.
        listen(service.fetch(0));
        assertEquals("success", next());
        assertTrue(service.canRead());
        // Without the A/B file listed the config is asked for straight after the project manifest.
        String both = "{`packageUrl`:`" + server.url("/cfg") + "`,`assets`:{`remote_config.json`:{},`abtest_experiments.json`:{}}}";
        serve("project.manifest", both.replace(",`abtest_experiments.json`:{}", ""));
        files.remove("abtest_experiments.json");
        service.fetch(0);
        assertEquals("success", next());
        // 7 is the 4 from the first fetch plus the version manifest, the project manifest and the
        // config, so the removed A/B file is never asked for.
        assertEquals(7, server.getRequestCount());

        // A 500 on the config fails the fetch and turns canRead false, yet the getters still
        // return the stored data, as the end of the test shows.
        files.put("remote_config.json", new MockResponse().setResponseCode(500));
        service.fetch(0);
        assertEquals("failure", next());
        assertFalse(service.canRead());

        serve("remote_config.json", CONFIG);
        serve("project.manifest", both);
        // Both assets are listed again, but the A/B file still answers 404, so that step fails.
        service.fetch(0);
        assertEquals("failure", next());

        // A project manifest without remote_config.json fails, even though the file is served.
        serve("project.manifest", "{`packageUrl`:`" + server.url("/cfg") + "`,`assets`:{`maintenance.json`:{}}}");
        service.fetch(0);
        assertEquals("failure", next());

        // A version manifest without remoteManifestUrl fails at the first step.
        serve("version.manifest", "{`version`:`2`}");
        service.fetch(0);
        assertEquals("failure", next());

        files.remove("version.manifest");
        service.fetch(0);
        assertEquals("failure", next());
        // No extra outcome arrives, so the last failed fetch reported only once.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));
        // The data of the last good fetch stays.
        assertEquals("new", service.getString("title"));
    }

    @Test
    public void abStringErrorCodesAndVariantRoundTrip() throws Exception {
        RemoteConfigService service = RemoteConfigService.getInstance();
        // Before any fetch, the lookup is expected to fail with 1.
        service.getABString("ab", abCallback);
        assertEquals("failed 1", next());
        listen(service.fetch());
        assertEquals("success", next());
        // After a fetch but before a login, it fails with 3.
        service.getABString("ab", abCallback);
        assertEquals("failed 3", next());

        WritableMap login = Arguments.createMap();
        login.putString("user_id", "42");
        // The login supplies a user id, and the parameter then decides the code: 4 for an absent
        // parameter, 5 for one without experiment values, and 2 for one with no default and an
        // empty experiment list.
        module().onLoginSuccess(login);
        service.getABString("missing", abCallback);
        assertEquals("failed 4", next());
        service.getABString("none", abCallback);
        assertEquals("failed 5", next());
        service.getABString("broken", abCallback);
        assertEquals("failed 2", next());

        DeviceEventManagerModule.EVENTS.clear();
        // With everything in place, the lookup asks JavaScript for the variant of experiment 7,
        // the one whose target matches Android, and the answer comes back through the module.
        service.getABString("ab", abCallback);
        Map.Entry<String, Object> event = DeviceEventManagerModule.EVENTS.get(0);
        assertEquals("APPMANAGER_GET_ABTEST_VARIANT_INFO", event.getKey());
        // toHashMap returns the experiment id as a double.
        assertEquals(7.0, ((WritableMap) event.getValue()).toHashMap().get("experimentId"));
        WritableMap variant = Arguments.createMap();
        variant.putInt("variant_id", 2);
        // Variant 2 maps to blue in the parameter's experiment values.
        module().onGetVariantInfoSuccess(variant);
        assertEquals("ok blue", next());
        // An unknown variant answers the default; a failure on the JavaScript side is passed on.
        service.getABString("ab", abCallback);
        variant.putInt("variant_id", 9);
        module().onGetVariantInfoSuccess(variant);
        assertEquals("ok red", next());
        module().onGetVariantInfoFailed(11, "no variant");
        assertEquals("failed 11", next());
    }

    @Test
    public void restartRefreshesWhenTheHourSinceTheLastRefreshRunsOut() throws Exception {
        // The last refresh was an hour less two seconds ago: after a restart the timer ticks two seconds on.
        long last = System.currentTimeMillis() - 3598 * 1000;
        activity.getSharedPreferences("RemoteConfigPre", Context.MODE_PRIVATE).edit().putLong("lastTimestamp", last).commit();
        RemoteConfigService.mRemoteConfigService = null;
        RemoteConfigService.getInstance().initRemoteConfigService(activity);
        // The start keeps the time of the last refresh for the next start.
        assertEquals(last, activity.getSharedPreferences("RemoteConfigPre", Context.MODE_PRIVATE).getLong("lastTimestamp", 0));
        // No request comes in the first second, then one comes within the next five: the timer
        // fires about two seconds after the restart.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("/shengji/version.manifest"));
    }

    @Test
    public void conditionsCompareVersionPartsAndTakeOneKeyTwice() {
        // setProperty supplies the value that a quoted name stands for in the expression, and 1.16
        // counts as below 2.0.
        RemoteConfigParser version = new RemoteConfigParser("'appVersion' < '2.0'");
        version.setProperty("appVersion", "1.16");
        assertTrue(version.checkCondition());
        // The same key appears in both halves of the and: 4 lies in [3, 5), while 5 fails the <
        // '5' half.
        RemoteConfigParser range = new RemoteConfigParser("'level' >= '3' and 'level' < '5'");
        range.setProperty("level", 4);
        assertTrue(range.checkCondition());
        range.setProperty("level", 5);
        assertFalse(range.checkCondition());
    }

    /**
     * Tick numbers in call order, filled by tick().
     */
    private final BlockingQueue<Integer> ticks = new LinkedBlockingQueue<>();
    private final AtomicInteger tickCount = new AtomicInteger();

    /** The timer's callback: the first tick fails, the others take half a second. */
    public void tick() {
        int n = tickCount.incrementAndGet();
        ticks.add(n);
        // The first tick throws, to show that the repeating timer survives a failing callback.
        if (n == 1) {
            throw new IllegalStateException("tick " + n);
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Interrupted by setTempFetchTimeoutInSeconds: this tick ends early.
        }
    }

    @Test
    public void repeatedTimerGoesOnAfterAFailedTickAndOnceAfterATemporaryTimeout() throws Exception {
        // The timer gets its callback as a target object plus a reflected method; getMethod finds
        // only public methods, so tick() must stay public.
        HashMap<Object, Object> execute = new HashMap<>();
        execute.put("object", this);
        execute.put("method", getClass().getMethod("tick"));
        TimerHelper timer = new TimerHelper();
        // Every two seconds, the first tick one second on.
        timer.setConfigSettings(new RemoteConfigSettings.Builder().setFetchTimeoutInSeconds(2).setFetchTimeoutDiff(1000)
                .setExecuteFunction(execute).setTimerRunType(TimerRunType.repeated).build());
        // Tick 1 comes about one second on and throws; tick 2 comes about two seconds later.
        assertEquals(Integer.valueOf(1), ticks.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(2), ticks.poll(5, TimeUnit.SECONDS));
        // Set during the second tick: one tick two seconds on, the next two seconds after that.
        long end = System.currentTimeMillis() + 3200;
        timer.setTempFetchTimeoutInSeconds(2);
        assertEquals(Integer.valueOf(3), ticks.poll(3, TimeUnit.SECONDS));
        // The wait for a fourth tick ends at the 3.2 s mark, before the second interval after tick
        // 3 runs out.
        assertNull(ticks.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        execute.clear();
    }
}
