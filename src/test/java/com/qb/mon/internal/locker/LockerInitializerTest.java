package com.qb.mon.internal.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.a.b.c.f.g.ekm.LockerActivity;
import com.qb.mon.MonSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockerInitializerTest {

    /** Starts the scenes with the host config, turns the screen off, returns what was opened. */
    private static Intent screenOffWith(String config) {
        Application app = RuntimeEnvironment.getApplication();
        MonSdk.init(app, config);
        MonSdk.start();
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffOpensLockerWhenFilterPasses() {
        Intent opened = screenOffWith("{\"LockerInitializer\":{}}");
        assertEquals(LockerActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void screenOffOpensNothingWhenFilterRefuses() {
        assertNull(screenOffWith("{\"WifiTestScene\":{}}"));
    }
}
