/*
 * Robolectric tests of the report SDK against a local StandInServer. setUp resets the ReportCore
 * and ReportProperties singletons through reflection, starts the server and puts its URL in
 * qb.server. Time moves only when the tests move it: idle advances the main-looper clock, waitFor
 * polls with one tick per round, and elapsed keeps the total. Because of @Config, the report
 * package reads its clock from the looper, so a 30 s flush interval passes by idling. Checks read
 * what the server received, either as raw bodies by path (await) or as posted event arrays parsed
 * into objects (events, awaitEvent, awaitBody, names), and count stored rows through the events
 * provider (rows).
 */
package com.qb.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qb.report") // its System.currentTimeMillis() follows the looper clock
public class ReportApiTest {
    /**
     * Event uploads go here; each body is a JSON array of event objects.
     */
    private static final String POST = "/sdkdata/api/action/post";
    /**
     * Device-info posts go here, for activation and after a user ID is set.
     */
    private static final String DEVICE_INFO = "/adsdk/api/device/deviceInfo";
    /**
     * Gives the events content URI that rows queries and that the StorageHelper given to
     * EventUploader uses.
     */
    private final ConfigKeys keys = new ConfigKeys("com.qb.mon");
    private StandInServer server;
    private Application app;
    /**
     * Total looper time moved by idle in this test; JUnit makes a new instance for each test, so
     * it starts at 0.
     */
    private long elapsed;
    /**
     * Milliseconds of looper time that each waitFor round moves; the retention test sets it to 0.
     */
    private long tick = 1000;

    @Before
    public void setUp() throws Exception {
        // ReportCore and ReportProperties are process singletons: start each test from a fresh state.
        ReportCore core = ReportCore.getInstance();
        set(core, "initialized", new AtomicBoolean(false));
        set(core, "commonPropsFilled", new AtomicBoolean(false));
        set(core, "remoteConfig", new RemoteConfig());
        set(core, "remoteConfigLoaded", false);
        set(core, "distinctId", "");
        set(ReportProperties.getInstance(), "properties", null);
        set(ReportProperties.getInstance(), "providers", null);
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new server, so received bodies and device first-seen times do not carry
        // over.
        server = StandInServer.start(StandInServer.sampleInput());
        System.setProperty("qb.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("qb.server");
        server.stop();
    }

    @Test
    public void initActivatesTracesStartAndRetention() throws Exception {
        // setUp cleared the properties, so no APP_ID is set yet.
        try {
            ReportApi.init(app);
            fail("init without an appId must throw");
        } catch (NullPointerException expected) {
        }
        ReportProperties.setProperty(ReportProperties.APP_ID, "app1");
        ReportProperties.setProperty(ReportProperties.DEVICE_ID, "dev1");
        ReportApi.init(app);

        // The first device-info post that contains dev1 is the activation.
        String activation = await(DEVICE_INFO, "dev1");
        assertEquals("app1", new JSONObject(activation).getString("appId"));
        // The server answers each later post for dev1 with the same first-seen time.
        HttpURLConnection again = (HttpURLConnection) new URL(server.url() + DEVICE_INFO).openConnection();
        // Turns the request into a POST that carries the body below.
        again.setDoOutput(true);
        again.getOutputStream().write("{\"deviceId\":\"dev1\"}".getBytes("UTF-8"));
        long activeDate = new JSONObject(new String(again.getInputStream().readAllBytes(), "UTF-8"))
                .getJSONObject("data").getLong("activeDate");
        // ReportCore takes its activate time from the activeDate that the server answers.
        waitFor(() -> ReportCore.getInstance().getActivateTime() == activeDate);

        // $start is not realtime: it waits for the 30 s flush interval of the default config.
        JSONObject start = awaitEvent("$start");
        // Each waitFor round moves the clock 1000 ms, so reaching 30 000 takes about 30 rounds.
        assertTrue("sent after " + elapsed, elapsed >= 30_000);
        assertEquals("android", start.getString("$os"));
        assertEquals("dev1", start.getString("$device_id"));
        // The one-minute retention event must be stamped at least 60 s after the first app start.
        JSONObject retention = awaitEvent("$user_retention_1m");
        assertTrue(retention.getLong("ts") >= firstAppStart() + 60_000);
        // All stored rows have been uploaded and deleted.
        waitFor(() -> rows() == 0);
    }

    @Test
    public void eventCallsReachServerAndClosedSwitchDrops() throws Exception {
        ReportProperties.setProperty(ReportProperties.DEVICE_ID, "dev1");
        // Calls ReportCore.init directly instead of ReportApi.init, so no APP_ID is needed.
        ReportCore.getInstance().init(app, false);
        // The arguments are trace switch, flush seconds, batch size and realtime names, as the
        // configure test maps them; a batch of 1 sends each event on its own.
        ReportApi.configure(true, 30, 1, null);
        Map<String, String> attrs = new HashMap<>();
        attrs.put("k", "v");
        ReportApi.reportEvent("e1");
        ReportApi.reportEventWithAttrs("e2", attrs);
        ReportApi.reportEventWithAttrsAlt("e3", attrs);
        ReportApi.reportPageEvent("p1", attrs);
        ReportCore.getInstance().onLogin("u9", null);
        for (String name : new String[]{"e1", "e2", "e3", "p1"}) {
            JSONObject event = awaitEvent(name);
            assertEquals("dev1", event.getString("$device_id"));
            // e1 has no attributes and must have no extra_props at all; the other three carry k=v
            // there.
            assertEquals(name.equals("e1") ? null : "v", event.has("extra_props") ? event.getJSONObject("extra_props").getString("k") : null);
        }
        // awaitEvent also matches on user_id, which finds the login event.
        JSONObject login = awaitEvent("u9");
        assertEquals("user", login.getString("type"));
        assertEquals("u9", login.getString("$user_id"));

        // Turns the trace switch off; flush interval and batch size stay at 30 s and 1.
        ReportApi.configure(false, 30, 1, null);
        ReportApi.reportEvent("dropped");
        ReportApi.reportEventWithAttrs("marker", null); // track ignores the switch
        // Once marker, reported after dropped, has arrived, no post holds dropped.
        awaitEvent("marker");
        assertFalse(String.valueOf(events()).contains("dropped"));
        waitFor(() -> rows() == 0); // no upload is left to touch the next test's provider
    }

    @Test
    public void configureReachesEveryProcessThroughProvider() throws Exception {
        ReportCore.getInstance().init(app, false);
        // Example: 9 s becomes a 9000 ms flush interval, with a batch of 4, tracing off and the
        // realtime list ["rt"].
        ReportApi.configure(false, 9, 4, Arrays.asList("rt"));
        // Another process starts from the defaults and reads the config back through the provider.
        set(ReportCore.getInstance(), "remoteConfig", new RemoteConfig());
        // The asserts follow at once, so the config must be read back before fetchRemoteConfig
        // returns.
        ReportCore.getInstance().fetchRemoteConfig();
        assertEquals(4, ReportCore.getInstance().getBatchSize());
        assertEquals(9000L, ReportCore.getInstance().getFlushIntervalMillis());
        assertFalse(ReportCore.getInstance().isRemoteTraceOpen());
        assertEquals(Arrays.asList("rt"), ReportCore.getInstance().getRealtimeEvents());
    }

    @Test
    public void flushSetUserIdAndQaEndpoints() throws Exception {
        ReportProperties.setProperty(ReportProperties.APP_ID, "app1");
        ReportProperties.setProperty(ReportProperties.DEVICE_ID, "dev4");
        ReportApi.init(app);
        await(DEVICE_INFO, "dev4");
        ReportApi.setUserId("u1");
        ReportApi.flush();
        // After setUserId and flush, a second device-info post carries the ID as smDid.
        assertEquals("u1", new JSONObject(await(DEVICE_INFO, "\"smDid\":\"u1\"")).getString("smDid"));
        // Exactly the activation post and this one, and no more.
        assertEquals(2, server.received(DEVICE_INFO).size());

        // Switches both the report URL and the device-info URL to the QA endpoints.
        ReportApi.setEnabled(app, true);
        assertTrue(ReportCore.getInstance().getReportUrl().startsWith("https://qa."));
        assertTrue(ReportCore.getInstance().getDeviceInfoUrl().startsWith("https://qa."));
    }

    @Test
    public void retentionEventsAtTheirOffsets() throws Exception {
        ReportProperties.setProperty(ReportProperties.APP_ID, "app1");
        // Batch size 1 sends each retention event as soon as it is recorded.
        ReportCore.getInstance().init(app, false);
        ReportApi.configure(true, 30, 1, null);
        ReportApi.init(app);
        tick = 0; // batch 1 sends at once; the clock moves only to each offset
        long[] offsets = {60_000L, 300_000L, 900_000L, 3_600_000L, 10_800_000L, 21_600_000L};
        String[] names = {"1m", "5m", "15m", "1h", "3h", "6h"};
        for (int i = 0; i < offsets.length; i++) {
            // Moves the clock to exactly the next offset; with tick 0 the polls add nothing.
            // Example: at 60 000, idle(240 000) reaches 300 000.
            idle(offsets[i] - elapsed);
            long ts = awaitEvent("$user_retention_" + names[i]).getLong("ts");
            // Each event is stamped exactly its offset after the recorded first start.
            assertEquals(offsets[i], ts - firstAppStart());
        }
        // A restart 20 min in with the 5 min step sent: 15 min is overdue now, 1 h is 40 min away.
        RetentionScheduler.RetentionWindow window = new RetentionScheduler().computeRetentionWindow(0, 1_200_000L, 300_000L);
        // Arguments are first start 0, now 1 200 000 and last sent offset 300 000; the next step
        // is 1 h, 3 600 000 − 1 200 000 = 2 400 000 away.
        assertEquals("Data{fromIndex=2, toIndex=3, delayTime=2400000}", window.toString());
        // With the 6 h step, the last offset, already sent, nothing is left and the window is
        // null.
        assertEquals(null, new RetentionScheduler().computeRetentionWindow(0, 1_200_000L, 21_600_000L));
    }

    @Test
    public void batchFullOrRealtimeSends() throws Exception {
        ReportCore.getInstance().init(app, false);
        // Flush only every 3600 s and batch 3, so only a full batch or the realtime name rt sends
        // within the test.
        ReportApi.configure(true, 3600, 3, Arrays.asList("rt"));
        ReportApi.reportEvent("a");
        // rt is realtime, so it goes at once, together with the stored a, in one post in report
        // order.
        ReportApi.reportEvent("rt");
        assertEquals(Arrays.asList("a", "rt"), names(awaitBody("rt")));
        waitFor(() -> rows() == 0);
        // Three events fill the batch of 3 and send without waiting for the hourly flush.
        ReportApi.reportEvent("b1");
        ReportApi.reportEvent("b2");
        ReportApi.reportEvent("b3");
        assertEquals(Arrays.asList("b1", "b2", "b3"), names(awaitBody("b3")));
        // One post for each trigger, and nothing else.
        assertEquals(2, server.received(POST).size());
    }

    @Test
    public void rowsDeletedOnlyWhenServerAnswersCode1() throws Exception {
        ReportCore.getInstance().init(app, false);
        // An uploader bound to the app's resolver and to storage for the same keys, so rows()
        // counts its rows.
        EventUploader uploader = new EventUploader(app, app.getContentResolver(), new StorageHelper(app, keys));
        // Goes to a path that does not answer code 1, so the kept row stays stored.
        uploader.send(server.url() + "/nowhere", new JSONObject().put("event", "kept"), true);
        await("/nowhere", "kept");
        // With no URL the post reaches POST and carries the still-stored kept row ahead of next.
        uploader.send("", new JSONObject().put("event", "next"), true);
        assertEquals(Arrays.asList("kept", "next"), names(awaitBody("next")));
        // The answer from POST deletes both rows.
        waitFor(() -> rows() == 0);
    }

    /**
     * Looks only in the target's own class, not its superclasses.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Read from the retention preferences; 0 when the key has not been written.
     */
    private long firstAppStart() {
        return app.getSharedPreferences("qb_report_retention", 0).getLong("first_app_start", 0L);
    }

    /**
     * Counts every row in the events provider.
     */
    private int rows() {
        Cursor cursor = app.getContentResolver().query(keys.getEventsUri(), null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /**
     * Runs every main-looper task due within ms and adds ms to elapsed.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        elapsed += ms;
    }

    /** Polls until the condition holds, moving the main looper's clock on by a tick each time. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock nanoseconds, independent of the looper clock that idle
        // moves.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            idle(tick);
            // Gives threads off the main looper, such as uploads, time to progress between rounds.
            Thread.sleep(20);
        }
    }

    /**
     * Later rounds rescan every body, so the array keeps the first match found.
     */
    private String await(String path, String part) throws InterruptedException {
        String[] found = new String[1];
        waitFor(() -> {
            for (String body : server.received(path)) {
                if (found[0] == null && body.contains(part)) {
                    found[0] = body;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Flattens every POST body into one list of events in arrival order; parse errors are rethrown
     * unchecked so this can run inside a BooleanSupplier.
     */
    private List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        try {
            for (String body : server.received(POST)) {
                JSONArray array = new JSONArray(body);
                for (int i = 0; i < array.length(); i++) {
                    events.add(array.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return events;
    }

    /** The first received event named so (or logged in with that user id). */
    private JSONObject awaitEvent(String name) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject event : events()) {
                if (found[0] == null && (name.equals(event.optString("event")) || name.equals(event.optString("user_id")))) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The JSON array of the first post holding that name. */
    private String awaitBody(String name) throws Exception {
        // Quoting the name matches it as a whole JSON string, so rt would not match inside rtx.
        return await(POST, "\"" + name + "\"");
    }

    /**
     * Event names in array order; an event without a name gives an empty string.
     */
    private static List<String> names(String body) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray array = new JSONArray(body);
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getJSONObject(i).optString("event"));
        }
        return names;
    }
}
