package com.qb.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URLDecoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void uncaughtExceptionIsPostedThenPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        StandInServer server = StandInServer.start(StandInServer.sampleInput());
        System.setProperty("qb.server", server.url());
        Throwable[] passedOn = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
            AdSdk.init(RuntimeEnvironment.getApplication(), new AdRequestParams("app1", "dev1", 0), "u1", false);
            RuntimeException boom = new IllegalStateException("boom");
            Thread thread = new Thread(() -> {
                throw boom;
            });
            thread.start();
            thread.join();

            long deadline = System.currentTimeMillis() + 15000;
            while (passedOn[0] == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertSame(boom, passedOn[0]);
            List<String> posts = server.received("/adsdk/api/crash/post");
            assertEquals(1, posts.size());
            String body = URLDecoder.decode(posts.get(0), "UTF-8");
            assertTrue(body, body.contains("crashInfo=【[\"com.qb.adsdk.CrashReporterTest"));
            assertTrue(body, body.contains("appId=app1"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            System.clearProperty("qb.server");
            server.stop();
        }
    }
}
