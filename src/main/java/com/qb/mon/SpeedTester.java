package com.qb.mon;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads from the configured speedTestUrl on its own thread and reports the speed in Mb/s to
 * its listener on the main looper, one sample per interval, then the end (also after a failure).
 */
public class SpeedTester {
    private static final long SAMPLE_NANOS = 200_000_000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile SpeedListener listener;

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    public void start() {
        final String url = MonSdk.getConfigString("speedTestUrl", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }, "qb-mon-speed").start();
    }

    private void download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            long mark = System.nanoTime();
            long bytes = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes += n;
                long now = System.nanoTime();
                if (now - mark >= SAMPLE_NANOS) {
                    postSpeed(bytes, now - mark);
                    bytes = 0;
                    mark = now;
                }
            }
            if (bytes > 0) {
                postSpeed(bytes, System.nanoTime() - mark);
            }
            in.close();
        } catch (Exception e) {
            Logger.log("SpeedTester failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SpeedListener l = listener;
                    if (l != null) l.onComplete();
                }
            });
        }
    }

    private void postSpeed(long bytes, long nanos) {
        // bits per microsecond is Mb/s
        final float speed = bytes * 8f * 1000f / Math.max(nanos, 1L);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SpeedListener l = listener;
                if (l != null) l.onSpeed(speed);
            }
        });
    }
}
