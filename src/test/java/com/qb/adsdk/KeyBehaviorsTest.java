package com.qb.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdNativeExpressResponse;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeyBehaviorsTest {
    private static final String BEHAVIOR = "/adsdk/api/app/core/behavioral/config";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AdSource source = new AdSource();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("qb.server");
        server.stop();
    }

    @Test
    public void behaviorConfigUnitLimitLeadsToSuccessEvents() throws Exception {
        init("{}", null, 0);
        show("gdt_native_01", 100, 2);
        assertEquals(0, count("key_start_event"));
        showNa01();
        for (String event : new String[]{"key_start_event", "key_next_event", "__cust_event_1", "key_success_event_key"}) {
            assertEquals(event, 1, count(event));
        }
        assertEquals(1, count("__register {userid=u1}"));
        show("gdt_native_01", 100, 3);
        assertEquals(1, count("key_start_event"));
    }

    @Test
    public void cfgPriceTierInMode1RunsAppCallback() throws Exception {
        init("{\"ad_reports\":{\"unitIds\":\"gdt_native_01\",\"upperLimit\":\"3\"},"
                + "\"ad_price_reports\":{\"times\":\"60\",\"prices\":\"1\"}}", "{\"status\":1}", 1);
        AtomicInteger calls = new AtomicInteger();
        KeyBehaviorsManager.getInstance().setCallback(calls::incrementAndGet);
        show("bd_native_01", 600, 1);
        assertEquals(0, calls.get());
        show("bd_native_01", 600, 1);
        assertEquals(1, calls.get());
        assertEquals(1, count("key_success_event_active"));
        assertEquals(0, count("__cust_event_1"));
    }

    @Test
    public void chanceAndHourSkipAsWritten() throws Exception {
        init("{\"ad_reports\":{\"unitIds\":\"gdt_native_01\",\"upperLimit\":\"1\",\"chance\":\"100\"}}", "{\"status\":1}", 0);
        show("gdt_native_01", 100, 1);
        assertEquals(1, count("key_start_event"));
        assertEquals(0, count("key_next_event"));

        server.stop();
        reset();
        SpUtils.put("qb_ad_key_behaviors", app, "app_open_time", System.currentTimeMillis() - 2 * 3600_000L);
        init("{\"ad_reports\":{\"unitIds\":\"gdt_native_01\",\"upperLimit\":\"1\",\"hour\":\"1\"}}", "{\"status\":1}", 0);
        show("gdt_native_01", 100, 1);
        assertEquals(1, count("key_next_event"));
        assertEquals(0, count("__cust_event_1"));
    }

    @Test
    public void zeroThresholdsSetBeforeAnyRequestReplaceStoredOnes() throws Exception {
        SpUtils.put("qb_ad_key_behaviors", app, "chance", 100);
        KeyBehaviorsManager.getInstance().updateConfig(app, 0, 0);
        init("{}", null, 0);
        show("gdt_native_01", 100, 3);
        assertEquals(1, count("key_next_event"));
    }

    @Test
    public void behaviorConfigIsPolledWhileStatusAsks() throws Exception {
        init(null, "{\"status\":0,\"interval\":5,\"timeOut\":600,\"createTimeMillis\":77}", 0);
        waitFor(() -> server.received(BEHAVIOR).size() == 2, 1000);
        assertTrue(server.received(BEHAVIOR).get(1).contains("createTimeMillis=77"));
    }

    private void init(String cfg, String behavior, int mode) throws Exception {
        JSONObject input = new JSONObject(StandInServer.sampleInput());
        if (cfg != null) {
            input.put("cfg", new JSONObject(cfg));
        }
        if (behavior != null) {
            input.put("behavior", new JSONObject(behavior));
        }
        server = StandInServer.start(input.toString());
        System.setProperty("qb.server", server.url());
        Map<?, ?> before = AdSdkManager.getInstance().getPolicyManager().getAdUnits();
        AdSdk.init(app, new AdRequestParams("app1", "dev1", mode), "u1", false);
        // The cfg's ad_reports, or the behavioural config, and this server's policy are in place.
        waitFor(() -> count("key_event_request_success") == 1
                && AdSdkManager.getInstance().getPolicyManager().getAdUnits() != before, 0);
    }

    /** adUnitId shown n times, as AdController.onAdShown reports a show. */
    private void show(String adUnitId, int ecpm, int n) {
        for (int i = 0; i < n; i++) {
            KeyBehaviorsManager.getInstance().onAdRequest(app, source, adUnitId, ecpm);
        }
    }

    /** Loads na01 through AdSdk and shows it: its gdt_native_01 wins the group at floor price 300. */
    private void showNa01() throws Exception {
        List<?>[] loaded = new List<?>[1];
        AdSdk.loadNativeExpress(app, "na01", AdConfig.newBuilder().setAdCount(1).build(),
                new AdLoadListener<List<AdNativeExpressResponse>>() {
                    @Override
                    public void onLoaded(List<AdNativeExpressResponse> response) {
                        loaded[0] = response;
                    }

                    @Override
                    public void onError(String placementId, int code, String message) {
                    }
                });
        waitFor(() -> loaded[0] != null, 1000);
        AdNativeExpressResponse ad = (AdNativeExpressResponse) loaded[0].get(0);
        assertEquals("gdt_native_01", ad.getAdUnitId());
        ad.show(new FrameLayout(app), (AdNativeExpressResponse.AdNativeExpressInteractionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AdNativeExpressResponse.AdNativeExpressInteractionListener.class},
                (proxy, method, args) -> null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            n += item.msg.equals(event) || item.msg.startsWith(event + " ") ? 1 : 0;
        }
        return n;
    }

    /** Polls until the condition holds, moving the main looper's clock on by stepMs each time. */
    private static void waitFor(BooleanSupplier condition, long stepMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(20);
        }
    }

    /** KeyBehaviorsManager is a process singleton: start from a fresh install. */
    private void reset() throws Exception {
        Object manager = KeyBehaviorsManager.getInstance();
        set(manager, "started", new AtomicBoolean(false));
        set(manager, "reportSuccess", false);
        set(manager, "unitReporter", null);
        set(manager, "priceReporter", null);
        set(manager, "hour", 0);
        set(manager, "chance", 0);
        Field task = KeyBehaviorsManager.class.getDeclaredField("sendSuccessTask");
        task.setAccessible(true);
        set(manager, "callback", task.get(null));
        app.getSharedPreferences("qb_ad_key_behaviors", 0).edit().clear().commit();
        ShadowLog.clear();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = KeyBehaviorsManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
