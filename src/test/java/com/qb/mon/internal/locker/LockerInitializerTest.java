package com.qb.mon.internal.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.a.b.c.f.g.ekm.LockerActivity;
import com.qb.adsdk.AdRequestParams;
import com.qb.adsdk.AdSdk;
import com.qb.adsdk.SpUtils;
import com.qb.mon.MonSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LockerInitializerTest {

    /** Lets started scenes register, turns the screen off, returns what was opened. */
    private static Intent screenOff(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newPolicyStartsScenesAndScreenOffOpensLocker() throws Exception {
        // A new policy version with closeBaohuo false makes AdSdk start the keep-alive (the scenes).
        JSONObject input = new JSONObject(StandInServer.sampleInput());
        final String version = "locker" + System.nanoTime();
        input.getJSONObject("policy").put("latestVersion", version);
        StandInServer server = StandInServer.start(input.toString());
        System.setProperty("qb.server", server.url());
        final Application app = RuntimeEnvironment.getApplication();
        try {
            MonSdk.init(app, "{\"LockerInitializer\":{}}");
            AdSdk.init(app, new AdRequestParams("app1", "dev1", 0), "u1", false);
            // Cached (key "AdPolicy-<appId>-ads") right after the keep-alive starts.
            LockerMainFragmentTest.waitFor(() -> SpUtils.getString(app, "AdPolicy-app1-ads", "").contains(version));
        } finally {
            server.stop();
            System.clearProperty("qb.server");
        }
        assertEquals(LockerActivity.class.getName(), screenOff(app).getComponent().getClassName());
    }

    @Test
    public void screenOffOpensNothingWhenFilterRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        MonSdk.init(app, "{\"WifiTestScene\":{}}");
        MonSdk.start();
        assertNull(screenOff(app));
    }
}
