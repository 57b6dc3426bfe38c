package com.qb.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @Test
    public void mainAndBackgroundCrashesArePostedThenPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        StandInServer server = StandInServer.start(StandInServer.sampleInput());
        System.setProperty("qb.server", server.url());
        LinkedBlockingQueue<Object[]> passedOn = new LinkedBlockingQueue<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(new Object[]{t, e}));
            AdSdk.init(RuntimeEnvironment.getApplication(), new AdRequestParams("app1", "dev1", 0), "u1", false);
            // A crash on the main thread: the main Looper does not run again.
            RuntimeException onMain = new IllegalStateException("main");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), onMain);
            Object[] passed = passedOn.poll(15, TimeUnit.SECONDS);
            assertSame(Looper.getMainLooper().getThread(), passed[0]);
            assertSame(onMain, passed[1]);

            RuntimeException boom = new IllegalStateException("boom");
            Thread thread = new Thread(() -> {
                throw boom;
            });
            thread.start();
            passed = passedOn.poll(15, TimeUnit.SECONDS);
            assertSame(thread, passed[0]);
            assertSame(boom, passed[1]);
            assertNull(passedOn.poll(200, TimeUnit.MILLISECONDS));

            List<String> posts = server.received("/adsdk/api/crash/post");
            assertEquals(2, posts.size());
            String body = URLDecoder.decode(posts.get(0), "UTF-8");
            assertTrue(body, body.contains("crashInfo=【[{\"declaringClass\":\"com.qb.adsdk.CrashReporterTest"));
            assertTrue(body, body.contains("appId=app1"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            System.clearProperty("qb.server");
            server.stop();
        }
    }
}
