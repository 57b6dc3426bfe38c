package com.qb.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.a.b.c.f.g.ekm.LockerActivity;
import com.a.b.c.f.g.ekm.QbMonWifiCheckAct;
import com.qb.adsdk.AdRequestParams;
import com.qb.adsdk.AdSdk;
import com.qb.mon.MonSdk;
import com.qb.mon.R;
import com.qb.report.ReportApi;
import com.qb.report.ReportProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start: the host app's part, under Robolectric as the Android host. It starts the stand-in
 * server on the sample input, points the SDKs at it (qb.server), brings up the Application, calls
 * ReportApi.init, AdSdk.init and MonSdk.init as an app would, opens the Wi-Fi test screen and the
 * lock screen, and prints what came back. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.sampleInput());
        System.setProperty("qb.server", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();

            ReportProperties.setProperty(ReportProperties.APP_ID, "example-app");
            ReportProperties.setProperty(ReportProperties.DEVICE_ID, "example-device");
            ReportApi.init(app);
            AdSdk.init(app, new AdRequestParams("example-app", "example-device", 0), "example-user", false);
            MonSdk.init(app, "{\"switchCloseAd\":0,"
                    + "\"speedTestUrl\":\"" + server.url() + "/download?bytes=2000000\","
                    // The news pages load this URL in a WebView (Robolectric's only records it).
                    + "\"newsUrl\":\"http://news.example/?channel=\","
                    + "\"LockerInitializer\":{},\"WifiTestScene\":{\"animTime\":3}}");
            settle(3000); // the policy arrives and its keep-alive starts the mon scenes

            Activity wifi = open(app, QbMonWifiCheckAct.class);
            settle(8000);
            TextView result = wifi.findViewById(R.id.tv_download_net_speed);
            System.out.println("[example] Wi-Fi test screen: " + wifi.getClass().getSimpleName()
                    + (wifi.isFinishing() ? " (finished)" : " (showing)") + ", result: " + result.getText());

            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            settle(2000);
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("[example] after screen off: " + (next == null ? "no screen" : next.getComponent().getClassName()));
            Activity locker = open(app, LockerActivity.class);
            settle(3000);
            System.out.println("[example] lock screen: " + locker.getClass().getSimpleName()
                    + (locker.isFinishing() ? " (finished)" : " (showing)"));

            ReportApi.reportEvent("example_done");
            ReportApi.flush();
            settle(3000);
            for (String path : new String[]{"/adsdk/api/device/deviceInfo", "/adsdk/api/control/v3/ads",
                    "/adsdk/api/control/cfg", "/sdkdata/api/action/post", "/download"}) {
                System.out.println("[example] server got " + server.received(path).size() + " on " + path);
            }
        } finally {
            server.stop();
        }
    }

    private static Activity open(Application app, Class<? extends Activity> type) {
        Intent intent = new Intent(app, type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper and the background HTTP threads run for about the given time. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
