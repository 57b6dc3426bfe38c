package com.qb.mon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.qb.mon.internal.locker.LockerInitializer;
import com.qb.report.ReportApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MonSdk {
    private static final String[] AD_PACKAGES = {
            "com.qb.adsdk.", "com.bytedance.sdk.openadsdk.", "com.qq.e.", "com.baidu.mobads."
    };

    private static Application application;
    private static JSONObject config = new JSONObject();
    private static List<BaseScene> scenes;

    /**
     * @param config the host's JSON text, for example
     *               {"switchCloseAd":1, "speedTestUrl":"http://host/download?bytes=2000000",
     *               "newsUrl":"http://host/news?channel=",
     *               "LockerInitializer":{...}, "WifiTestScene":{"animTime":3, ...}}.
     *               Top-level ints are read by getConfigInt, texts by getConfigString; the object
     *               under a scene class's simple name becomes that scene's params and is read by
     *               CloseTimeConfig. A scene that has no object is refused by SceneFilter.
     */
    public static synchronized void init(Application app, String config) {
        application = app;
        scenes = null;
        try {
            MonSdk.config = new JSONObject(config == null ? "{}" : config);
        } catch (JSONException e) {
            Logger.log("MonSdk.init bad config " + e);
            MonSdk.config = new JSONObject();
        }
    }

    /** Starts the scenes once; AdSdkManager.startKeepAlive calls it. */
    public static synchronized void start() {
        if (application == null || scenes != null) {
            return;
        }
        scenes = new ArrayList<>();
        scenes.add(new LockerInitializer());
        scenes.add(new WifiTestScene());
        for (BaseScene scene : scenes) {
            scene.context = application;
            scene.sceneParams = getSceneParams(scene.getClass());
            scene.start();
        }
    }

    static JSONObject getSceneParams(Class<?> sceneClass) {
        return config.optJSONObject(sceneClass.getSimpleName());
    }

    public static Context getContext() {
        return application;
    }

    /** The screen width in dp less the given margin in dp. */
    public static float getDpWidth(int marginDp) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density - marginDp;
    }

    public static int getConfigInt(String key, int def) {
        return config.optInt(key, def);
    }

    public static String getConfigString(String key, String def) {
        return config.optString(key, def);
    }

    /** @param type the report channel the callers name ("ds"); the event goes to ReportApi. */
    public static void report(String type, String event, Map<String, String> attrs) {
        ReportApi.reportEventWithAttrs(event, attrs);
    }

    /** Opens the activity in a new task; false when there is no context or the start failed. */
    public static boolean startActivity(Class<? extends Activity> activityClass, Bundle extras) {
        if (application == null) {
            return false;
        }
        Intent intent = new Intent(application, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            application.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.log("MonSdk.startActivity " + e);
            return false;
        }
    }

    /** True for the activities of the ad SDK and its vendors. */
    public static boolean isAdActivity(Activity activity) {
        String name = activity.getClass().getName();
        for (String prefix : AD_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
