/*
 * Robolectric tests of the locker's main page, run against a local StandInServer. openLocker
 * starts the server on the sample input with the given policy and sets qb.server to its URL. It
 * then initialises ReportApi, AdSdk and MonSdk, waits until the ad policy has arrived and builds
 * LockerActivity. Tests find LockerMainFragment among the activity's fragments and run the main
 * looper through waitFor or idle before each check. The server comes back through a one-element
 * array so that tearDown can stop it; NewsTabFragmentTest reuses openLocker and NEWS_URL.
 */
package com.qb.mon.internal.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.a.b.c.f.g.ekm.LockerActivity;
import com.qb.adsdk.AdRequestParams;
import com.qb.adsdk.AdSdk;
import com.qb.adsdk.AdSdkManager;
import com.qb.mon.MonSdk;
import com.qb.mon.R;
import com.qb.report.ReportApi;
import com.qb.report.ReportProperties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LockerMainFragmentTest {
    /** The stand-in serves no news; Robolectric's WebView fetches nothing and keeps the URL. */
    static final String NEWS_URL = "http://news.example/?channel=";
    /**
     * Taken from the array openLocker fills, so that tearDown can stop the server after the test.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Stays null when a test fails before it assigns the server.
        if (server != null) {
            server.stop();
        }
        // Removes the URL of the server just stopped, so a later test does not start with it still
        // set.
        System.clearProperty("qb.server");
    }

    /**
     * Each round checks the condition first, so a condition that already holds returns without
     * running the looper; otherwise it runs due main-looper tasks and sleeps 10 ms so other
     * threads can progress, failing after 10 s of wall-clock time.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the SDKs as an app would against the stand-in on that policy, then the locker. */
    static LockerActivity openLocker(JSONObject policy, StandInServer[] started) throws Exception {
        // Only the policy of the sample input is replaced; every other field stays as the sample
        // has it.
        JSONObject input = new JSONObject(StandInServer.sampleInput());
        input.put("policy", policy);
        StandInServer server = StandInServer.start(input.toString());
        // The method already returns the activity, so the server goes back to the caller through
        // the array.
        started[0] = server;
        System.setProperty("qb.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // ReportApi.init throws a NullPointerException when no APP_ID is set, as ReportApiTest
        // shows, so the ID comes first.
        ReportProperties.setProperty(ReportProperties.APP_ID, "app1");
        ReportApi.init(app);
        AdSdk.init(app, new AdRequestParams("app1", "device1", 0), "user1", false);
        // Each news tab's WebView loads this URL followed by its tab key, which
        // NewsTabFragmentTest checks.
        MonSdk.init(app, "{\"newsUrl\":\"" + NEWS_URL + "\"}");
        // loadErrorHidesAdContainer removes this key from ads, so the wait below has to accept
        // either case.
        final boolean withLockerPlacement = policy.getJSONObject("ads").has("");
        // Builds the locker only once AdSdkManager holds ad units that match this policy, with or
        // without that key.
        waitFor(() -> {
            Map<String, ?> units = AdSdkManager.getInstance().getPolicyManager().getAdUnits();
            return units != null && units.containsKey("") == withLockerPlacement;
        });
        // The field is static and shared by every test in the JVM; 0 makes the last request look
        // long past, so the new page requests an ad.
        LockerMainFragment.lastRequestTime = 0;
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // have views on return.
        return Robolectric.buildActivity(LockerActivity.class).setup().get();
    }

    /**
     * Returns the first LockerMainFragment the support fragment manager holds, and fails the test
     * when there is none.
     */
    private LockerMainFragment mainPage(LockerActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockerMainFragment) {
                return (LockerMainFragment) f;
            }
        }
        throw new AssertionError("no main page");
    }

    @Test
    public void showsTimeDateShimmerAndAdAndClickOnAdUnlocks() throws Exception {
        StandInServer[] started = new StandInServer[1];
        JSONObject policy = new JSONObject(StandInServer.sampleInput()).getJSONObject("policy");
        LockerActivity activity = openLocker(policy, started);
        server = started[0];
        final View page = mainPage(activity).getView();
        final ViewGroup ad = page.findViewById(R.id.ad_container);
        // A child in the container means the ad has loaded and been added to the page.
        waitFor(() -> ad.getChildCount() > 0);
        // Runs main-looper tasks posted with delays of up to 1.5 s before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        TextView date = page.findViewById(R.id.tv_date_week);
        // Uses the full weekday name in the default locale, which must match the end of the date
        // line.
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
        assertTrue(date.getText().toString().endsWith(weekday));
        assertEquals(LockerMainFragment.formatTime(activity, System.currentTimeMillis()),
                ((TextView) page.findViewById(R.id.tv_time)).getText().toString());
        // The shimmer text counts as drawn once its paint carries a shader.
        assertTrue(((TextView) page.findViewById(R.id.shimmer_text_view)).getPaint().getShader() != null);
        // As if the page were made yesterday: the next minute tick shows today's date again.
        Field calendar = LockerMainFragment.class.getDeclaredField("calendar");
        // The calendar field is private, so it is read through reflection.
        calendar.setAccessible(true);
        ((Calendar) calendar.get(mainPage(activity))).add(Calendar.DAY_OF_MONTH, -1);
        // The broadcast goes to the page's receiver; idling then runs it on the main looper.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(date.getText().toString().endsWith(weekday));
        // The minute tick leaves the ad shown.
        assertEquals(View.VISIBLE, ad.getVisibility());
        // A real ad may be taller than the stand-in's: neither it nor the date covers the other.
        ad.getChildAt(0).setMinimumHeight(300);
        // The new minimum height takes effect only after a layout pass, which the idle below runs.
        ad.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Example: a date at y 400 and 50 px high needs the ad's top at y 450 or lower on screen.
        int[] adAt = new int[2];
        int[] dateAt = new int[2];
        ad.getLocationOnScreen(adAt);
        date.getLocationOnScreen(dateAt);
        assertTrue(adAt[1] >= dateAt[1] + date.getHeight());

        // Walks first children down to the view that has a click listener.
        View adView = ad.getChildAt(0);
        while (!adView.hasOnClickListeners()) {
            adView = ((ViewGroup) adView).getChildAt(0);
        }
        assertFalse(activity.isFinishing());
        adView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click finishes the activity, which unlocks the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToMainPageRechecksAdAndBlankPageUnlocks() throws Exception {
        StandInServer[] started = new StandInServer[1];
        LockerActivity activity = openLocker(new JSONObject(StandInServer.sampleInput()).getJSONObject("policy"), started);
        server = started[0];
        // The activity's ViewPager is the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // As if the last request were 45 minutes old: the news page leaves it, the main page reloads.
        LockerMainFragment.lastRequestTime = 0;
        // requestCounter is static, so the test compares a difference from this value rather than
        // an absolute count.
        long requests = LockerMainFragment.requestCounter;
        pager.setCurrentItem(2, false);
        // The pager is at the news page, index 2, which makes no ad request.
        assertEquals(requests, LockerMainFragment.requestCounter);
        pager.setCurrentItem(1, false);
        // Returning to the main page at index 1 makes exactly one more request.
        assertEquals(requests + 1, LockerMainFragment.requestCounter);
        assertFalse(activity.isFinishing());
        // Page 0 is the blank page, and selecting it finishes the activity.
        pager.setCurrentItem(0, false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorHidesAdContainer() throws Exception {
        StandInServer[] started = new StandInServer[1];
        JSONObject policy = new JSONObject(StandInServer.sampleInput()).getJSONObject("policy");
        policy.put("latestVersion", "locker-no-placement");
        // Without this key, openLocker waits until the ad units lack it, so the page's ad load has
        // no placement.
        policy.getJSONObject("ads").remove("");
        LockerActivity activity = openLocker(policy, started);
        server = started[0];
        final ViewGroup ad = mainPage(activity).getView().findViewById(R.id.ad_container);
        // A failed load leaves the container INVISIBLE rather than GONE, and adds no child.
        waitFor(() -> ad.getVisibility() == View.INVISIBLE);
        assertEquals(0, ad.getChildCount());
    }
}
