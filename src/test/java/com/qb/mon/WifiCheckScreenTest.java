package com.qb.mon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.b.c.f.g.ekm.QbMonWifiCheckAct;
import com.qb.adsdk.AdRequestParams;
import com.qb.adsdk.AdSdk;
import com.qb.adsdk.AdSdkManager;
import com.qb.adsdk.bean.AdPolicyConfig;
import com.qb.mon.activity.PopupActivity;
import com.qb.report.ReportApi;
import com.qb.report.ReportProperties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WifiCheckScreenTest {
    private static final String TESTING = "测速中";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        network(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // FullVideoAds is a process singleton: start each test with no full video loaded.
        loadedFullVideos().clear();
        startSdks(new JSONObject(StandInServer.sampleInput()).getJSONObject("policy"));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("qb.server");
    }

    private void startSdks(JSONObject policy) throws Exception {
        if (server != null) server.stop();
        JSONObject input = new JSONObject(StandInServer.sampleInput()).put("policy", policy);
        server = StandInServer.start(input.toString());
        System.setProperty("qb.server", server.url());
        ReportProperties.setProperty(ReportProperties.APP_ID, "app1");
        ReportProperties.setProperty(ReportProperties.DEVICE_ID, "dev1");
        ReportApi.init(app);
        AdSdk.init(app, new AdRequestParams("app1", "dev1", 0), "user1", false);
        final boolean banner = policy.getJSONObject("ads").has("l0303_mon");
        waitFor(() -> {
            Map<String, ?> units = AdSdkManager.getInstance().getPolicyManager().getAdUnits();
            return units != null && units.containsKey("l0303_mon") == banner;
        });
        config("/download?bytes=2000000", 0);
    }

    private void config(String speedPath, int switchCloseAd) {
        MonSdk.init(app, "{\"switchCloseAd\":" + switchCloseAd + ",\"speedTestUrl\":\"" + server.url() + speedPath
                + "\",\"WifiTestScene\":{\"animTime\":2}}");
    }

    private void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ?> loadedFullVideos() throws Exception {
        Field f = FullVideoAds.class.getDeclaredField("loaded");
        f.setAccessible(true);
        return (Map<String, ?>) f.get(FullVideoAds.getInstance());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the result stage and returns the average shown, in Mb/s. */
    private static double awaitResult(final Activity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.cl_check_speed_complete).getVisibility() == View.VISIBLE);
        String shown = text(activity, R.id.tv_download_net_speed);
        assertTrue(shown, shown.endsWith("Mb"));
        assertEquals(text(activity, R.id.tv_download_speed) + "Mb", shown);
        return Double.parseDouble(shown.substring(0, shown.length() - 2));
    }

    /** The test runs, or has already ended on a fast network. */
    private static void assertStarted(Activity activity) {
        String label = text(activity, R.id.qb_mon_start_check_tv);
        assertTrue(label, label.equals(TESTING) || label.equals("安全检测"));
    }

    /** Clicks the result button; returns the popup opened, after checking its text and its close. */
    private Intent openPopup(Activity activity, String label) {
        assertEquals(label, text(activity, R.id.qb_mon_start_check_tv));
        activity.findViewById(R.id.qb_mon_start_check_tv).performClick();
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        assertEquals(label, text(popup, R.id.qb_mon_popup_title));
        popup.findViewById(R.id.qb_mon_popup_button).performClick();
        assertTrue(popup.isFinishing());
        return intent;
    }

    @Test
    public void countsDownThenTestsAndShowsResultThenPopup3AndReportsTrailOnStop() throws Exception {
        ActivityController<QbMonWifiCheckAct> controller = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup();
        final QbMonWifiCheckAct activity = controller.get();
        assertEquals("HomeNet", text(activity, android.R.id.text1));
        assertEquals(activity.getString(R.string.qb_mon_wifi_hint_7, 2), text(activity, R.id.qb_mon_start_check_tv));
        idle(1000);
        assertEquals(activity.getString(R.string.qb_mon_wifi_hint_7, 1), text(activity, R.id.qb_mon_start_check_tv));
        idle(1000);
        // No full video is loaded yet, so the test starts at once.
        assertStarted(activity);

        final ViewGroup banner = activity.findViewById(R.id.rl_ad);
        waitFor(() -> banner.getChildCount() > 0);
        double average = awaitResult(activity);
        assertTrue(average > 1);
        assertNotEquals("0", text(activity, R.id.tv_speed));
        assertEquals(3, openPopup(activity, "安全检测").getIntExtra("type", -1));

        controller.pause().stop();
        // Events wait for a batch or the flush interval on the main looper.
        waitFor(() -> {
            idle(10000);
            return server.received("/sdkdata/api/action/post").toString().contains("mon_ds_wifi_stop_none");
        });
        assertTrue(server.received("/sdkdata/api/action/post").toString()
                .contains("mon_ds_wifi_stop_none-QbMonWifiCheckAct-auto-PopupActivity"));
        // EventTracker's event of the result page is posted too, in a JSON array body.
        boolean tracked = false;
        for (String body : server.received("/sdkdata/api/action/post")) {
            JSONArray events = new JSONArray(body);
            for (int i = 0; i < events.length(); i++) {
                tracked |= "wifi_wifitest_resultpage_show".equals(events.getJSONObject(i).optString("event"));
            }
        }
        assertTrue(tracked);
    }

    @Test
    public void fullVideoShowsFirstWhenLoadedElseTestStartsAtOnce() throws Exception {
        QbMonWifiCheckAct first = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get();
        first.findViewById(R.id.iv_start).performClick();
        assertEquals(TESTING, text(first, R.id.qb_mon_start_check_tv));

        waitFor(() -> loadedFullVideos().containsKey("fv0302_mon"));
        QbMonWifiCheckAct second = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get();
        second.findViewById(R.id.iv_start).performClick();
        assertNotEquals(TESTING, text(second, R.id.qb_mon_start_check_tv));
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(second);
    }

    @Test
    public void failedDownloadEndsAtZeroAndOpensPopup0() throws Exception {
        config("/no-such-download", 0);
        QbMonWifiCheckAct activity = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get();
        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(0.0, awaitResult(activity), 0);
        assertEquals(0, openPopup(activity, "立即加速").getIntExtra("type", -1));
    }

    @Test
    public void closeFollowsSwitchCloseAd() throws Exception {
        QbMonWifiCheckAct plain = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get();
        plain.findViewById(R.id.iv_close).performClick();
        assertTrue(plain.isFinishing());

        config("/download?bytes=1000", 1);
        // Without a loaded fv0305_mon it closes at once (and loads one).
        QbMonWifiCheckAct first = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get();
        first.findViewById(R.id.iv_close).performClick();
        assertTrue(first.isFinishing());
        waitFor(() -> loadedFullVideos().containsKey("fv0305_mon"));
        QbMonWifiCheckAct second = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get();
        second.findViewById(R.id.iv_close).performClick();
        assertFalse(second.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void baiduBannerTakesTheAdWidth() throws Exception {
        JSONObject policy = new JSONObject(StandInServer.sampleInput()).getJSONObject("policy");
        policy.put("latestVersion", "wifi-baidu-banner");
        policy.getJSONObject("ads").getJSONObject("l0303_mon").getJSONArray("vendors").getJSONObject(0)
                .getJSONArray("units").remove(0);
        startSdks(policy);
        waitFor(() -> {
            AdPolicyConfig.VendorUnitConfig first = AdSdkManager.getInstance().getPolicyManager()
                    .getVendorUnitConfig("l0303_mon", 0, 0);
            return first != null && "bd".equals(first.getVendor());
        });
        final ViewGroup banner = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get().findViewById(R.id.rl_ad);
        waitFor(() -> banner.getChildCount() > 0);
        idle(100);
        View ad = banner.getChildAt(0);
        assertEquals("FeedNativeView", ad.getClass().getSimpleName());
        assertTrue(ad.getWidth() > 0 && ad.getHeight() > 0);
    }

    @Test
    public void offlineStartShowsToastAndBannerErrorHidesAd() throws Exception {
        JSONObject policy = new JSONObject(StandInServer.sampleInput()).getJSONObject("policy");
        policy.put("latestVersion", "wifi-no-banner");
        policy.getJSONObject("ads").remove("l0303_mon");
        startSdks(policy);
        network(-1);
        final QbMonWifiCheckAct activity = Robolectric.buildActivity(QbMonWifiCheckAct.class).setup().get();
        activity.findViewById(R.id.qb_mon_start_check_tv).performClick();
        assertEquals(activity.getString(R.string.qb_mon_net_work_connect_fail_hint_text), ShadowToast.getTextOfLatestToast());
        assertNotEquals(TESTING, text(activity, R.id.qb_mon_start_check_tv));
        waitFor(() -> activity.findViewById(R.id.rl_ad).getVisibility() == View.GONE);
    }

    @Test
    public void wifiConnectionOpensScreenWhenFilterPasses() throws Exception {
        MonSdk.start();
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QbMonWifiCheckAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
