/*
 * End-to-end Robolectric test of policy loading. A StandInServer serves the sample input with a
 * tweaked policy, AdSdk.init fetches it, and the test checks the cached JSON, the manager's merged
 * state and the ReportCore settings taken from actCfg. It then stops the server and shows that a
 * fresh AdPolicyManager loads the same policy from the cache. The qb.server system property points
 * the SDK at the server and is cleared at the end.
 */
package com.qb.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qb.adsdk.bean.AdPolicyConfig;
import com.qb.report.ReportCore;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdPolicyManagerTest {

    @Test
    public void initFetchesDecodesCachesAndAppliesThePolicy() throws Exception {
        JsonObject input = JsonParser.parseString(StandInServer.sampleInput()).getAsJsonObject();
        JsonObject policy = input.getAsJsonObject("policy");
        // A fresh version and report settings, so nothing left by an earlier test passes for them.
        policy.addProperty("latestVersion", "p" + System.nanoTime());
        // 7 and 17 differ from the report defaults of 10 and 30 seconds, so the later asserts can
        // only pass if actCfg reached the report SDK.
        policy.getAsJsonObject("actCfg").addProperty("batch", 7);
        policy.getAsJsonObject("actCfg").addProperty("internal", 17);
        StandInServer server = StandInServer.start(input.toString());
        System.setProperty("qb.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        AdRequestParams params = new AdRequestParams("app1", "dev1", 0);
        // The key combines the app id "app1" with POLICY_KEY, the same key the SDK caches the
        // policy under.
        String cacheKey = "AdPolicy-app1-" + AdSdkManager.POLICY_KEY;
        try {
            AdSdk.init(app, params, "u1", false);
            // Waits for two signals, the cached policy string and the k_b_mode entry, so the
            // checks below do not race the rest of init.
            waitFor(() -> SpUtils.getString(app, cacheKey, null) != null
                    && app.getSharedPreferences("qb_ad_key_behaviors", Context.MODE_PRIVATE).contains("k_b_mode"));
        } finally {
            // Stopped in finally, so the server is shut down even when the wait times out.
            server.stop();
        }
        // Decoded and cached as sent, merged into the manager, and the report SDK configured.
        assertEquals(policy, JsonParser.parseString(SpUtils.getString(app, cacheKey, null)));
        AdPolicyManager manager = AdSdkManager.getInstance().getPolicyManager();
        assertTrue(manager.isAdEnable());
        assertEquals("5100001", manager.getUnionAppId("tt"));
        assertEquals(policy.get("ads"), new Gson().toJsonTree(manager.getAdUnits()));
        assertEquals(7, ReportCore.getInstance().getBatchSize());
        // The 17 seconds from "internal" come back as 17000 milliseconds.
        assertEquals(17000L, ReportCore.getInstance().getFlushIntervalMillis());
        assertEquals(Collections.singletonList("qilw_sdk_show"), ReportCore.getInstance().getRealtimeEvents());

        // A later start with the server gone (qb.server still points at it) reads the cached copy.
        AtomicReference<AdPolicyConfig> loaded = new AtomicReference<>();
        try {
            // A new manager holds nothing in memory and the server is down, so this load can only
            // succeed from the cached copy.
            new AdPolicyManager().loadPolicy(app, params, AdSdkManager.POLICY_KEY, loaded::set);
            waitFor(() -> loaded.get() != null);
        } finally {
            System.clearProperty("qb.server");
        }
        // Serializing the loaded bean back with Gson must give the sent policy, so decoding drops
        // no field.
        assertEquals(policy, new Gson().toJsonTree(loaded.get()));
    }

    /**
     * Polls every 20 ms for up to 10 seconds of real time, idling the main looper each time so
     * posted callbacks run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
