/*
 * Robolectric tests that drive AdSdk's loaders against a StandInServer serving the sample policy
 * plus the placements built by input. They cover each ad type loading and showing from its
 * vendors, native statistics reaching the report endpoint, the error code of each failure, and the
 * global cache. Listeners are dynamic proxies that record method names into events. call waits for
 * a load result, while waitFor advances the main looper's clock a second per poll so timeouts and
 * delayed tasks fire. start must run before any load; tearDown clears qb.server and stops the last
 * server started.
 */
package com.qb.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qb.adsdk.activity.MixActivity;
import com.qb.adsdk.callback.AdDrawVideoResponse;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdMixRespone;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.callback.AdRewarResponse;
import com.qb.adsdk.callback.AdSplashResponse;
import com.qb.adsdk.constant.Err;
import com.qb.report.ReportApi;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * Replaced when a test calls start again, as the error test does.
     */
    private StandInServer server;
    private Activity activity;
    /** The events of the show listeners, as "method" strings. */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("qb.server");
        server.stop();
    }

    @Test
    public void eachTypeLoadsAndShowsThroughEachOfItsVendors() throws Exception {
        start(input(true));
        // Two loads per placement: the unit that lost its group's race waits in the cache for the next.
        assertEquals("[bd]", showTwice("splash", "sp01"));
        assertEquals("[bd]", showTwice("interstitial", "in01"));
        assertEquals("[bd, tt]", showTwice("full_video", "fv01"));
        assertEquals("[bd, tt]", showTwice("reward_video", "rv01"));
        assertEquals("[bd, gdt]", showTwice("native", "na01"));
        // This placement holds a single bd unit, so both loads must come from bd.
        assertEquals("[bd]", showTwice("native", "na_bd_single"));
        assertEquals("[tt]", showTwice("draw_video", "dv01"));
        // A click opens the landing page: its close and the splash's own end are one dismiss.
        AdSplashResponse splash = (AdSplashResponse) load("splash", "sp01");
        FrameLayout container = new FrameLayout(activity);
        events.clear();
        splash.show(container, listener(AdSplashResponse.AdSplashInteractionListener.class));
        idle(0);
        // The first child is the view the splash added to the container.
        container.getChildAt(0).performClick();
        idle(0);
        // The list keeps call order, so this also checks that the dismiss arrives before the click
        // callback.
        assertEquals(Arrays.asList("onAdShow", "onAdDismiss", "onAdClick"), events);

        AdMixRespone mix = (AdMixRespone) load("mix", "mx01");
        events.clear();
        mix.show(activity, listener(AdMixRespone.AdMixInteractionListener.class));
        // Robolectric records the started intent instead of launching it, so the test builds
        // MixActivity from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, with the same intent and
        // extras the SDK sent.
        Activity mixActivity = Robolectric.buildActivity(MixActivity.class, intent).setup().get();
        idle(0);
        assertEquals(Arrays.asList("onAdShow", "onAdDismiss"), events);
        // After the dismiss, the mix activity finishes itself.
        assertTrue(mixActivity.isFinishing());
    }

    @Test
    public void nativeShowAndClickReachControllerAndStatistics() throws Exception {
        start(input(true));
        // RequestThrottle is a process-wide singleton: let this test's qilw_sdk_show through.
        Field last = RequestThrottle.class.getDeclaredField("lastRequestTimes");
        last.setAccessible(true);
        ((Map<?, ?>) last.get(RequestThrottle.getInstance())).clear();
        // A native load answers with a list, and adCount 1 makes it hold one ad.
        AdNativeExpressResponse ad = ((List<AdNativeExpressResponse>) load("native", "na_max1")).get(0);
        FrameLayout container = new FrameLayout(activity);
        ad.show(container, listener(AdNativeExpressResponse.AdNativeExpressInteractionListener.class));
        idle(0);
        container.getChildAt(0).performClick();
        // events needs no clear here: JUnit makes a new test instance for each test method, so the
        // list starts empty.
        assertEquals(Arrays.asList("onAdShow", "onAdClick"), events);
        // Posting to the report endpoint is asynchronous, so this waits until the bodies hold both
        // step values and the show event.
        waitFor(() -> posted().contains("\"step\":\"3\"") && posted().contains("\"step\":\"6\"")
                && posted().contains("qilw_sdk_show"));
        // The posted statistics name the unit that served the ad.
        assertTrue(posted().contains("\"unitId\":\"gdt_max1\""));
        // The show counted against the unit's maxImpression of 1: it is skipped now.
        assertEquals(Err.AD_PHY_NO_FILL.code, loadError("native", "na_max1"));
    }

    @Test
    public void errorPathsReachTheListenerWithTheirCodes() throws Exception {
        start(input(true));
        // Each check hits one failure in turn: unknown placement, wrong type (sp01 is a splash),
        // disabled placement, unknown vendor "xx", no vendor list, and an adTimeout of 0.
        assertEquals(Err.AD_PHY_NOT_FOUND.code, loadError("splash", "nowhere"));
        assertEquals(Err.AD_PHY_TYPE_NOT_MATCH.code, loadError("interstitial", "sp01"));
        assertEquals(Err.AD_PHY_DISABLE.code, loadError("splash", "sp_off"));
        assertEquals(Err.AD_PHY_NO_FILL.code, loadError("splash", "sp_xx_vendor"));
        assertEquals(Err.AD_PHY_NO_FILL.code, loadError("splash", "sp_no_vendors"));
        assertEquals(Err.AD_PHY_TIMEOUT.code, loadError("splash", "sp_timeout"));
        // Inside its 60 s reqInterval the unit is skipped.
        load("splash", "sp_interval");
        assertEquals(Err.AD_PHY_NO_FILL.code, loadError("splash", "sp_interval"));

        // A new server with a policy whose enable is false; start waits until that policy replaces
        // the old one.
        server.stop();
        start(input(false));
        // With the policy disabled, even a working placement fails with this code.
        assertEquals(-90005, loadError("splash", "sp01"));
    }

    @Test
    public void globalCacheServesTheUnitLeftByAnotherPlacement() throws Exception {
        start(input(true));
        // Both gdt units, priced 900 and 800, load; the 900 unit is the one returned.
        AdNativeExpressResponse first = ((List<AdNativeExpressResponse>) load("native", "na_pair")).get(0);
        assertEquals("gdt_pair_a", first.getAdUnitId());
        // gdt_pair_b loaded too and was cached; the global-cache placement's price window holds it.
        AdNativeExpressResponse cached = ((List<AdNativeExpressResponse>) load("native", "na_global")).get(0);
        // The placement's own unit is priced 100, yet the cached 800 unit from na_pair is served.
        assertEquals("gdt_pair_b", cached.getAdUnitId());
    }

    /** The sample policy plus the test's placements, under a fresh version so the unit cache is rebuilt. */
    private static String input(boolean enable) throws Exception {
        // sampleInput is JSON with a "policy" object whose "ads" map holds placements by id.
        JSONObject input = new JSONObject(StandInServer.sampleInput());
        JSONObject policy = input.getJSONObject("policy");
        // enable false is used by the error test to switch the whole policy off.
        policy.put("latestVersion", "t" + System.nanoTime()).put("enable", enable);
        JSONObject ads = policy.getJSONObject("ads");
        // unit arguments are vendor, unit id, type, reqInterval, maxImpression and floor price;
        // na_max1 allows one impression.
        ads.put("na_bd_single", placement("native", 5000, false, unit("bd", "bd_single", 1, 0, 0, 100)));
        ads.put("na_max1", placement("native", 5000, false, unit("gdt", "gdt_max1", 0, 0, 1, 100)));
        ads.put("sp_off", placement("splash", 5000, false, unit("bd", "bd_off", 0, 0, 0, 100)).put("enable", false));
        ads.put("sp_xx_vendor", placement("splash", 5000, false, unit("xx", "xx_splash", 0, 0, 0, 100)));
        // A unit without a vendor list: every load still builds the unit cache.
        ads.put("sp_no_vendors", placement("splash", 5000, false).put("vendors", JSONObject.NULL));
        // An adTimeout of 0 makes sp_timeout time out instead of filling.
        ads.put("sp_timeout", placement("splash", 0, false, unit("bd", "bd_slow", 0, 0, 0, 100)));
        ads.put("sp_interval", placement("splash", 5000, false, unit("bd", "bd_interval", 0, 60, 0, 100)));
        ads.put("na_pair", placement("native", 5000, false,
                unit("gdt", "gdt_pair_a", 0, 0, 0, 900), unit("gdt", "gdt_pair_b", 0, 0, 0, 800)));
        ads.put("na_global", placement("native", 5000, true, unit("gdt", "gdt_global", 0, 0, 0, 100)));
        return input.toString();
    }

    /**
     * Each placement gets one vendor group with sort 0 holding all of its units, and a 3000 ms
     * unitTimeout.
     */
    private static JSONObject placement(String type, int adTimeout, boolean globalCache, JSONObject... units) throws Exception {
        return new JSONObject().put("type", type).put("enable", true).put("strategyId", "t").put("globalCache", globalCache)
                .put("unitTimeout", 3000).put("adTimeout", adTimeout)
                .put("vendors", new JSONArray().put(new JSONObject().put("sort", 0).put("units", new JSONArray(Arrays.asList(units)))));
    }

    private static JSONObject unit(String vendor, String unitId, int type, int reqInterval, int maxImpression, int price) throws Exception {
        return new JSONObject().put("vendor", vendor).put("unitId", unitId).put("type", type)
                .put("reqInterval", reqInterval).put("maxImpression", maxImpression).put("adFloorPrice", price);
    }

    /** Starts the server and AdSdk.init, then waits for the policy from this server to be in place. */
    private void start(String input) throws Exception {
        server = StandInServer.start(input);
        System.setProperty("qb.server", server.url());
        // The host app starts the report SDK first; the ad SDK's events and statistics go there.
        ReportApi.setEnabled(RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A reference check: a new policy installs a new unit map, so != shows the fresh
        // latestVersion was applied.
        Map<?, ?> before = AdSdkManager.getInstance().getPolicyManager().getAdUnits();
        AdSdk.init(activity, new AdRequestParams("app1", "dev1", 0), "u1", false);
        waitFor(() -> AdSdkManager.getInstance().getPolicyManager().getAdUnits() != before);
    }

    /** Loads and shows the placement twice; the vendors that showed. */
    private String showTwice(String type, String placementId) throws Exception {
        TreeSet<String> vendors = new TreeSet<>();
        for (int i = 0; i < 2; i++) {
            events.clear();
            Object loaded = load(type, placementId);
            // Native and draw loaders answer with a list, and the rest with a single response.
            AdResponse ad = (AdResponse) (loaded instanceof List ? ((List<?>) loaded).get(0) : loaded);
            FrameLayout container = new FrameLayout(activity);
            activity.setContentView(container);
            if (ad instanceof AdSplashResponse) {
                ((AdSplashResponse) ad).show(container, listener(AdSplashResponse.AdSplashInteractionListener.class));
            } else if (ad instanceof AdInterstitialResponse) {
                ((AdInterstitialResponse) ad).show(activity, listener(AdInterstitialResponse.AdInterstitialInteractionListener.class));
            } else if (ad instanceof AdFullVideoResponse) {
                // Only the full video show returns a result, and it must be true.
                assertTrue(((AdFullVideoResponse) ad).show(activity, listener(AdFullVideoResponse.AdFullVideoInteractionListener.class)));
            } else if (ad instanceof AdRewarResponse) {
                ((AdRewarResponse) ad).show(activity, listener(AdRewarResponse.AdRewardInteractionListener.class));
            } else if (ad instanceof AdNativeExpressResponse) {
                ((AdNativeExpressResponse) ad).show(container, listener(AdNativeExpressResponse.AdNativeExpressInteractionListener.class));
            } else {
                ((AdDrawVideoResponse) ad).show(container, listener(AdDrawVideoResponse.AdDrawVideoInteractionListener.class));
            }
            idle(0);
            // The message carries the placement id and recorded events if the show callback is
            // missing.
            assertTrue(placementId + " " + events, events.contains("onAdShow"));
            // Native and splash ads must put a view in the container; other types show elsewhere,
            // so the check does not apply to them.
            assertTrue(container.getChildCount() > 0 || !(ad instanceof AdNativeExpressResponse || ad instanceof AdSplashResponse));
            vendors.add(ad.getAdPlatform());
        }
        return vendors.toString();
    }

    private Object load(String type, String placementId) throws Exception {
        Object[] result = call(type, placementId);
        // On failure the message includes the error code the listener received.
        assertTrue(placementId + " failed: " + result[1], result[0] != null);
        return result[0];
    }

    private int loadError(String type, String placementId) throws Exception {
        Object[] result = call(type, placementId);
        assertTrue(placementId + " loaded", result[1] != null);
        return (Integer) result[1];
    }

    /** Runs the type's load call; {response, null} or {null, error code}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object[] call(String type, String placementId) throws Exception {
        Object[] result = new Object[2];
        // A raw listener, so one instance fits the generic type of every loader.
        AdLoadListener listener = new AdLoadListener<Object>() {
            @Override
            public void onLoaded(Object response) {
                result[0] = response;
            }

            @Override
            public void onError(String id, int code, String message) {
                // Only the error code is kept; the id and message are ignored.
                result[1] = code;
            }
        };
        // adCount 1 makes list results hold a single ad.
        AdConfig config = AdConfig.newBuilder().setAdCount(1).build();
        switch (type) {
            case "splash": AdSdk.loadSplash(activity, placementId, config, listener); break;
            case "interstitial": AdSdk.loadInterstitial(activity, placementId, config, listener); break;
            case "full_video": AdSdk.loadFullVideo(activity, placementId, config, listener); break;
            case "reward_video": AdSdk.loadRewardVideo(activity, placementId, config, listener); break;
            case "native": AdSdk.loadNativeExpress(activity, placementId, config, listener); break;
            case "draw_video": AdSdk.loadDrawVideo(activity, placementId, config, listener); break;
            default: AdSdk.loadMix(activity, placementId, config, listener);
        }
        // Returns as soon as either callback has set its slot.
        waitFor(() -> result[0] != null || result[1] != null);
        return result;
    }

    /** A listener of that interface that records the name of each call. */
    private <L> L listener(Class<L> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Methods from Object, such as toString or hashCode, are not recorded as events.
            if (method.getDeclaringClass() != Object.class) {
                events.add(method.getName());
            }
            return null;
        }));
    }

    /** The bodies the report SDK posted. */
    private String posted() {
        // All bodies posted to that path are joined, so contains checks search every post at once.
        return String.join("", server.received("/sdkdata/api/action/post"));
    }

    private static void idle(long ms) {
        // Advances Robolectric's main looper clock by ms and runs the tasks that fall due; 0 runs
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Polls until the condition holds, moving the main looper's clock on by a second each time. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds of real time, while the looper clock jumps a second per poll.
        long deadline = System.nanoTime() + 15_000_000_000L;
        // One idle before the first check lets already-posted callbacks run.
        idle(0);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            Thread.sleep(20);
            // Each poll moves the fake clock a second, so a 5000 ms adTimeout passes after about
            // five polls whatever the real time.
            idle(1000);
        }
    }
}
