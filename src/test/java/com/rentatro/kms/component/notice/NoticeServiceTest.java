/*
 * Tests the notice chain against a mock server. doCheckVersionManifest reads the version manifest,
 * follows its remoteManifestUrl to the project manifest, then loads the maintenance.json asset
 * from the packageUrl. The chosen notice reaches the AppManagerCallback, NoticeService keeps the
 * valid maintenance and notice lists, and doShowNoticeView sends the notice to JavaScript as
 * NOTICE_NATIVE_TIP_SHOW. A failure at any step must report is_success false and empty the lists.
 */
package com.rentatro.kms.component.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belsalix.app.shengji.AppActivity;
import com.belsalix.gameclientlib3.KmsHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rentatro.kms.component.AppManagerCallback;
import com.rentatro.kms.component.ComponentService;
import com.rentatro.kms.component.module.ComponentReactModule;
import com.rentatro.kms.core.CoreWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {
    /**
     * One hour in milliseconds, the unit for entry offsets.
     */
    private static final long H = 3600 * 1000;
    /**
     * Taken once per test, so every entry time and the expected notice_begin_time string share the
     * same base.
     */
    private final long now = System.currentTimeMillis();
    private final MockWebServer server = new MockWebServer();
    /**
     * Response bodies keyed by the last path segment of a request. A backtick stands for a JSON
     * quote, and removing a key makes that file answer 404.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
    private final AppManagerCallback callback = new AppManagerCallback() {
        @Override
        public void onCheckUpdate(HashMap<String, String> result) {
            calls.add(result);
        }

        @Override
        public void onDownloaderCallback(int code, Map<String, Object> result) {
        }

        @Override
        public void onNoticeInfoCallBack(HashMap<String, Object> notice) {
            // Queues a copy of the map as it was at call time.
            calls.add(new HashMap<>(notice));
        }

        @Override
        public void onNoticeConfirmCallback() {
            calls.add("confirm");
        }

        @Override
        public void onNetSpeedCallback(int speed, String showString) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                // Only the file name counts, so a file is found by name whatever directory it is
                // requested under, for example the project manifest under /n.
                String body = files.get(path.substring(path.lastIndexOf('/') + 1));
                return body != null ? new MockResponse().setBody(body.replace('`', '"')) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        files.put("version.manifest", "{`remoteManifestUrl`:`" + server.url("/n/project.manifest") + "`}");
        files.put("project.manifest", "{`packageUrl`:`" + server.url("/n") + "`,`assets`:{`maintenance.json`:{}}}");
        CoreWrapper.getModuleParams("appManager").put("appContentUrl", server.url("/").toString());
        DeviceEventManagerModule.EVENTS.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        KmsHelper.initCompliance();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** One maintenance.json entry: id, notice window and maintenance window (offsets in hours). */
    private String entry(String id, double nb, double ne, double mb, double me) {
        // Each offset is in hours from now, cut to whole milliseconds. For example, entry("a",
        // -0.2, 1, -3, -2) gives a notice window from 720000 ms ago to an hour ahead, and a
        // maintenance window that ended two hours ago.
        return "{`id`:`" + id + "`,`notice_begin_time`:" + (now + (long) (nb * H)) + ",`notice_end_time`:" + (now + (long) (ne * H))
                + ",`maintain_begin_time`:" + (now + (long) (mb * H)) + ",`maintain_end_time`:" + (now + (long) (me * H)) + "}";
    }

    private static List<Object> ids(List<HashMap<String, Object>> list) {
        List<Object> ids = new ArrayList<>();
        for (HashMap<String, Object> item : list) {
            ids.add(item.get("id"));
        }
        return ids;
    }

    /**
     * Returns null when no callback arrives within five seconds, and a null makes the following
     * get fail.
     */
    private HashMap<?, ?> nextNotice() throws InterruptedException {
        return (HashMap<?, ?>) calls.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Unlike the plain polling wait, removes the matched event before returning, so a later wait
     * for the same name needs a new event. Returning at once keeps the removal from disturbing the
     * loop.
     */
    private static Object awaitEvent(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (DeviceEventManagerModule.EVENTS) {
                for (Map.Entry<String, Object> event : DeviceEventManagerModule.EVENTS) {
                    if (event.getKey().equals(name)) {
                        DeviceEventManagerModule.EVENTS.remove(event);
                        return event.getValue();
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + name + " in " + DeviceEventManagerModule.EVENTS);
    }

    @Test
    public void maintenanceChainSortsValidEntriesAndShowsMaintenanceFirst() throws Exception {
        // Traced: old's notice has ended and its maintenance has not begun, so it is in neither
        // list. a and late have past maintenance, so only their notices count. b and c are valid
        // in both. Each list runs latest begin first: maintenance c (-0.5 h) then b (-1 h), and
        // notices a, c, b, late.
        files.put("maintenance.json", "[" + entry("old", -3, -2, 1, 2) + "," + entry("a", -0.2, 1, -3, -2) + ","
                + entry("b", -1, 1, -1, 1) + "," + entry("c", -0.5, 1, -0.5, 1) + "," + entry("late", -4, 1, -4, -3) + "]");
        ComponentService service = ComponentService.getInstance();
        service.doCheckVersionManifest(callback);
        HashMap<?, ?> notice = nextNotice();
        // The callback gets the first valid maintenance entry, c, ahead of the newer notice a.
        assertEquals("c", notice.get("id"));
        assertEquals(true, notice.get("is_success"));
        assertEquals(List.of("c", "b"), ids(NoticeService.getInstance().getVaildMaintainList()));
        assertEquals(List.of("a", "c", "b", "late"), ids(NoticeService.getInstance().getVaildNoticeList()));

        service.doShowNoticeView();
        assertEquals("c", ((WritableMap) awaitEvent("NOTICE_NATIVE_TIP_SHOW")).toHashMap().get("id"));
        // Without a maintenance entry the latest notice is shown; a notice-only entry has no maintain times.
        files.put("maintenance.json", "[" + entry("a", -0.2, 1, -3, -2) + "," + entry("b", -1, 1, 2, 3)
                + ",{`id`:`n`,`notice_begin_time`:" + (now - 2 * H) + ",`notice_end_time`:" + (now + H) + "}]");
        // Called with null, the result still reaches the calls queue of the earlier callback, as
        // the next assertion expects.
        service.doCheckVersionManifest(null);
        assertEquals("a", nextNotice().get("id"));
        // b's maintenance lies two hours ahead and n has none, so no entry is valid for
        // maintenance. The notice list is a (-0.2 h), b (-1 h), n (-2 h).
        assertEquals(List.of("a", "b", "n"), ids(NoticeService.getInstance().getVaildNoticeList()));
        service.doShowNoticeView();
        WritableMap shown = (WritableMap) awaitEvent("NOTICE_NATIVE_TIP_SHOW");
        assertEquals("a", shown.toHashMap().get("id"));
        // The event carries times as strings of milliseconds: now minus 720000.
        assertEquals(String.valueOf(now - (long) (0.2 * H)), shown.toHashMap().get("notice_begin_time"));

        ComponentReactModule module = service.getCurrentReactContext().getNativeModule(ComponentReactModule.class);
        // checkUpdate asks JavaScript through an event, and onCheckedUpdate then hands the map to
        // the callback.
        service.checkUpdate(callback);
        awaitEvent("APP_MANAGER_NATIVE_CHECK_UPDATE");
        WritableMap update = Arguments.createMap();
        update.putString("version", "1.1");
        module.onCheckedUpdate(update);
        // A plain poll without waiting, so the callback must run inside onCheckedUpdate.
        assertEquals("1.1", ((HashMap<?, ?>) calls.poll()).get("version"));
        module.noticeConfirm();
        assertEquals("confirm", calls.poll());
    }

    @Test
    public void failedStepReportsNoSuccessAndClearsTheLists() throws Exception {
        // Each later step breaks one link of the chain after a good fetch: a missing
        // maintenance.json, a project manifest that does not list it, then a missing version
        // manifest.
        files.put("maintenance.json", "[" + entry("b", -1, 1, -1, 1) + "]");
        ComponentService service = ComponentService.getInstance();
        service.doCheckVersionManifest(callback);
        assertEquals("b", nextNotice().get("id"));

        files.remove("maintenance.json");
        service.doCheckVersionManifest(callback);
        // The failure map holds only is_success, and the list from the earlier good fetch is
        // emptied.
        assertEquals(Map.of("is_success", false), nextNotice());
        assertTrue(NoticeService.getInstance().getVaildNoticeList().isEmpty());

        files.put("maintenance.json", "[" + entry("b", -1, 1, -1, 1) + "]");
        // maintenance.json is still served, but the project manifest no longer lists it, which is
        // enough to fail.
        files.put("project.manifest", "{`packageUrl`:`" + server.url("/n") + "`,`assets`:{`remote_config.json`:{}}}");
        service.doCheckVersionManifest(callback);
        assertEquals(Map.of("is_success", false), nextNotice());

        files.remove("version.manifest");
        service.doCheckVersionManifest(callback);
        assertEquals(Map.of("is_success", false), nextNotice());
        assertTrue(NoticeService.getInstance().getVaildMaintainList().isEmpty());
    }
}
