/*
 * Central singleton that initializes the reporting pipeline and turns tracking calls into JSON
 * records handed to an EventSender. init fills shared report properties, builds the executor,
 * sender and ActivateReporter, and works out whether it runs in the main process. start then, in
 * the main process only, requires an app id, triggers activation, traces "$start" and starts
 * retention scheduling. Remote configuration (open flag, flush interval, batch size, realtime
 * event names) is written to a content provider by setRemoteConfig and read back by
 * fetchRemoteConfig, which non-main processes rerun through a content observer.
 */
package com.qb.report;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCore {
    private static final class Holder {
        /**
         * Holder is loaded on the first getInstance call, so the singleton is created lazily and
         * class initialization guarantees a single instance.
         */
        private static final ReportCore INSTANCE = new ReportCore();

    }

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set at the very start of init, so start calls init only when init has never been entered.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private boolean opened = false;
    private boolean mainProcess = false;

    private RemoteConfig remoteConfig = new RemoteConfig();
    /**
     * Sent as "smDid" in activation reports when non-empty.
     */
    private String distinctId = "";

    private Context context;

    /**
     * Guards fillDeviceProperties so the device fields are written at most once per process.
     */
    private AtomicBoolean commonPropsFilled = new AtomicBoolean(false);

    private ConfigKeys configUris;
    private String mainProcessName;

    public static ReportCore getInstance() {
        return Holder.INSTANCE;
    }

    private ReportCore() {
    }

    public Context getContext() {
        return context;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public long getFlushIntervalMillis() {
        // The remote interval is in seconds; for example, 30 becomes 30000 ms.
        return remoteConfig.getInternalSeconds() * 1000L;
    }

    public List<String> getRealtimeEvents() {
        return remoteConfig.getRealtimeEvents();
    }

    public String getReportUrl() {
        return reportUrl;
    }


    /**
     * Returns 0 before init has created the reporter.
     */
    public long getActivateTime() {
        if (activateReporter != null) {
            return activateReporter.getActivateTime();
        }
        return 0;
    }

    public boolean isOpen() {
        return opened;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }

    public boolean isRemoteTraceOpen() {
        return remoteConfig.isOpen();
    }

    /**
     * Reads every row of the config uri and passes each row's config column to
     * RemoteConfig.setData in turn. A null cursor leaves the config as it is, and the cursor is
     * closed in finally. This needs init to have set context and configUris; before that, the
     * failure is only logged.
     */
    public void fetchRemoteConfig() {
        try {
            Cursor cursor = context.getContentResolver().query(configUris.getUri(), null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String configString = cursor.getString(cursor.getColumnIndex(ConfigKeys.CONFIG_COLUMN));
                        ReportLog.logInfo("Core#getRemoteConfig: config {}", configString);
                        remoteConfig.setData(configString);
                        ReportLog.logInfo("Core#getRemoteConfig: config setData {}", remoteConfig);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ReportLog.logError(e, "");
        }
    }

    public void reportActivateNow() {
        // Forces an activation report even when an activation time is already stored.
        if (activateReporter != null) {
            activateReporter.activate(true);
        }
    }

    private TaskExecutor taskExecutor;
    private EventSender eventSender;
    private ActivateReporter activateReporter;
    private SimpleDateFormat dayFormat;
    private boolean remoteConfigLoaded = false;

    private String channel;
    private String reportUrl = "";
    private String deviceInfoUrl = "";

    public int getBatchSize() {
        return remoteConfig.getBatchSize();
    }

    /**
     * Device fields are filled once, while network, user and location fields are rewritten on
     * every call; the same shared JSONObject is returned each time.
     */
    public JSONObject getCommonProperties() {
        fillDeviceProperties();
        fillNetworkProperties();
        if (ReportLog.isDebug()) {
            ReportLog.logInfo("commonProperties {}", commonProperties.toString());
        }
        return commonProperties;
    }

    public String getDeviceInfoUrl() {
        return deviceInfoUrl;
    }

    /**
     * Runs on the task executor so the caller does not wait for JSON building or sending. The id
     * is a random UUID with its dashes removed. An event is sent as realtime when its name is in
     * the remote config's realtime list. Only JSONException is caught here.
     */
    private void enqueueEvent(final String eventName, final Map<String, String> props) {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", UUID.randomUUID().toString().replace("-", ""));
                    jsonObject.put("ts", now);
                    jsonObject.put("event", eventName);
                    jsonObject.put("type", "event");
                    jsonObject.put("event_type", "action");
                    jsonObject.put("is_first_day", isFirstDay(now) ? "1" : "0");
                    if (props != null && !props.isEmpty()) {
                        jsonObject.put("extra_props", new JSONObject(props));
                    }
                    if (ReportLog.isDebug()) {
                        ReportLog.logInfo("onTrace {}", jsonObject.toString());
                    }
                    eventSender.send("", jsonObject, getRealtimeEvents().contains(eventName));
                } catch (JSONException e) {
                    ReportLog.logError(e, "");
                }
            }
        });
    }

    /**
     * Fetches remote config the first time track or onTrace runs. The flag is set before the
     * fetch, so a failed fetch is not retried here; later updates arrive only through
     * setRemoteConfig or the observer.
     */
    private void loadRemoteConfigOnce() {
        if (remoteConfigLoaded) {
            return;
        }

        remoteConfigLoaded = true;
        fetchRemoteConfig();
    }

    /**
     * Only non-main processes observe the config uri, so they reload config written through
     * setRemoteConfig. The Handler binds to the calling thread's Looper, so init must run on a
     * thread that has one.
     */
    private void registerRemoteConfigObserver() {
        if (!mainProcess) {
            Handler handler = new Handler();
            RemoteConfigObserver remoteConfigObserver = new RemoteConfigObserver(handler);
            this.context.getContentResolver()
                    .registerContentObserver(configUris.getUri(), true, remoteConfigObserver);
        }
    }

    /**
     * Order matters here. initPackageInfo must run first because it sets "$packageName", which
     * ConfigKeys reads, and mainProcess, which is checked below. ComponentRegistry.init must also
     * precede the ActivateReporter, whose constructor looks up the registry.
     */
    public void init(Context context, boolean qaMode) {
        initialized.set(true);
        long start = System.currentTimeMillis();

        this.context = context;
        channel = ReportProperties.getInstance().getChannel();
        // qaMode selects the test endpoints instead of the production ones, for both event posts
        // and device-info posts.
        reportUrl = qaMode ? "https://qa.analytics.example/sdkdata/api/action/post" : "https://evt-data-api.analytics.example/sdkdata/api/action/post";
        deviceInfoUrl = qaMode ? "https://qa.analytics.example/adsdk/api/device/deviceInfo" : "https://sdk-api.analytics.example/adsdk/api/device/deviceInfo";
        initPackageInfo(context);

        ComponentRegistry.init(context);


        String packageName = ReportProperties.getProperty("$packageName", "");
        configUris = new ConfigKeys(packageName);
        StorageHelper storageHelper = new StorageHelper(context, configUris);

        this.taskExecutor = new AndroidTaskExecutor(context);
        this.eventSender = new EventUploader(context, context.getContentResolver(), storageHelper);
        this.activateReporter = new ActivateReporter(context);
        // Copies the stored activation time, or 0 if there is none, into the report properties so
        // it is available before any new activation reply arrives.
        ReportProperties.setProperty("$activateTime", String.valueOf(activateReporter.getActivateTime()));

        if (mainProcess) {
            DeviceInfo.initUserAgentAndOaid(context);
        }

        registerRemoteConfigObserver();

        if (ReportLog.isDebug()) {
            long take = System.currentTimeMillis() - start;
            // When debug logging is on, an init that takes more than 40 ms is also written as an
            // error log.
            if (take > 40) {
                Log.e("DebugTrace", "QBReportSDK init Take Time(" + take + ") > " + 40 + "ms");
            }
            ReportLog.logInfo(
                    "QBReportSDK init time({}ms), appId[{}] channel[{}] qaMode[{}], version[{}] mainProcessName[{}] isMainProcess[{}] ",
                    take, "", channel, qaMode, "1.3.11", mainProcessName, mainProcess);
        }
    }

    /**
     * Calls init when it has not run yet. In the main process an empty "$appId" makes it throw
     * NullPointerException before activation or "$start" is sent; other processes only mark the
     * core as open.
     */
    public void start(final Context context, boolean qaMode) {
        if (!initialized.get()) {
            init(context, qaMode);
        }
        if (mainProcess) {
            if (TextUtils.isEmpty(ReportProperties.getProperty("$appId", ""))) {
                throw new NullPointerException("QBReport appId do not set value.");
            }
            activateReporter.activate(false);
            Map<String, String> props = new HashMap<>(1);
            props.put("installTime", ReportProperties.getProperty("$createTime", ""));
            // "$start" goes through onTrace, so it is dropped when remote config is not open,
            // whereas the retention events use track and are not.
            onTrace("$start", props);
            new RetentionScheduler().start(context);
        }


        opened = true;
    }

    private final JSONObject commonProperties = new JSONObject();

    private void fillDeviceProperties() {
        // getAndSet claims the one-time fill before doing it, so other callers skip it. If the
        // first fill hits a JSONException it returns early, and later calls do not retry.
        if (commonPropsFilled.getAndSet(true)) {
            return;
        }

        synchronized (commonProperties) {
            try {
                commonProperties.put("$manufacturer",
                        Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER.trim());
                if (TextUtils.isEmpty(Build.MODEL)) {
                    commonProperties.put("$model", "UNKNOWN");
                } else {
                    commonProperties.put("$model", Build.MODEL.trim());
                }
                commonProperties.put("$os", "android");
                commonProperties.put("$device_id", ReportProperties.getProperty("$deviceId", ""));
                commonProperties.put("$os_version",
                        Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
                commonProperties.put("$app_version", ReportProperties.getProperty("$appVersion", ""));
                commonProperties.put("$channel", ReportProperties.getProperty("$channel", ""));
            } catch (JSONException e) {
                ReportLog.logError(e, "");
                return;
            }

            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int rotation = display.getRotation();

                int screenWidth, screenHeight;
                // API 17 and up use the real display size; API 13 to 16 use getSize, and older
                // versions use the width and height getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point point = new Point();
                    display.getRealSize(point);
                    screenWidth = point.x;
                    screenHeight = point.y;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point point = new Point();
                    display.getSize(point);
                    screenWidth = point.x;
                    screenHeight = point.y;
                } else {
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                }

                commonProperties.put("$screen_width", SdkUtils.getScreenWidth(rotation, screenWidth, screenHeight));
                commonProperties.put("$screen_height", SdkUtils.getScreenHeight(rotation, screenWidth, screenHeight));
            } catch (Exception ex) {
                try {
                    if (context.getResources() != null) {
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        commonProperties.put("$screen_width", displayMetrics.widthPixels);
                        commonProperties.put("$screen_height", displayMetrics.heightPixels);
                    }
                } catch (JSONException e) {
                    ReportLog.logError(e, "");
                }
            }


        }
    }

    /**
     * Rewritten on every getCommonProperties call, so changes to the network type, user id and
     * location properties show up in later events; missing properties become empty strings.
     */
    private void fillNetworkProperties() {
        synchronized (commonProperties) {
            try {
                commonProperties.put("$network", SdkUtils.getNetworkType(context));
                commonProperties.put("$user_id", ReportProperties.getProperty("$userId", ""));
                commonProperties.put("$ad_version", ReportProperties.getProperty("$adVersion", ""));
                commonProperties.put("$mon_version", ReportProperties.getProperty("$monVersion", ""));
                commonProperties.put("$task_version", ReportProperties.getProperty("$taskVersion", ""));
                commonProperties.put("$content_version", ReportProperties.getProperty("$contentVersion", ""));
                commonProperties.put("$country", ReportProperties.getProperty("$country", ""));
                commonProperties.put("$ip", ReportProperties.getProperty("$ip", ""));
                commonProperties.put("$province", ReportProperties.getProperty("$province", ""));
                commonProperties.put("$city", ReportProperties.getProperty("$city", ""));
            } catch (JSONException e) {
                ReportLog.logError(e, "");
            }
        }
    }

    /**
     * Unlike onTrace, this sends the event regardless of the remote open flag; an empty name is
     * ignored.
     */
    public void track(String eventName, Map<String, String> props) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        loadRemoteConfigOnce();
        enqueueEvent(eventName, props);
    }

    public void setDistinctId(String distinctId) {
        this.distinctId = distinctId;
    }

    /**
     * A config identical in every field and in its event list is ignored. Otherwise the in-memory
     * config is updated and the same values are inserted as JSON into the config uri, where other
     * processes read them back. "realtime_event" is written only for a non-empty list, and a
     * JSONException is printed but the insert still happens.
     */
    public void setRemoteConfig(boolean open, int internalSeconds, int batchSize, List<String> realtimeEvents) {

        if (remoteConfig.isOpen() == open && remoteConfig.getInternalSeconds() == internalSeconds && remoteConfig.getBatchSize() == batchSize && SdkUtils.isSameList(remoteConfig.getRealtimeEvents(), realtimeEvents)) {
            ReportLog.logInfo("Core#setRemoteConfig: Not change");
            return;
        }

        this.remoteConfig.setOpen(open);
        this.remoteConfig.setInternalSeconds(internalSeconds);
        this.remoteConfig.setBatchSize(batchSize);
        this.remoteConfig.setRealtimeEvents(realtimeEvents);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("open", open);
            jsonObject.put("internal", internalSeconds);
            jsonObject.put("batch", batchSize);

            if (realtimeEvents != null && realtimeEvents.size() > 0) {
                JSONArray jsonarray = new JSONArray();
                for (int i = 0, count = realtimeEvents.size(); i < count; i++) {
                    jsonarray.put(realtimeEvents.get(i));
                }
                jsonObject.put("realtime_event", jsonarray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportLog.logInfo("Core#setRemoteConfig: json {}", jsonObject.toString());

        ContentValues contentValues = new ContentValues();
        contentValues.put(ConfigKeys.CONFIG_COLUMN, jsonObject.toString());

        this.context.getContentResolver().insert(configUris.getUri(), contentValues);

    }

    /**
     * Drops the event, with a log line, when remote config is not open; the config is loaded on
     * first use so the check sees the stored value.
     */
    public void onTrace(String eventName, Map<String, String> props) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        loadRemoteConfigOnce();
        if (!isRemoteTraceOpen()) {
            ReportLog.logInfo("QBReport onTrace not open.");
            return;
        }

        enqueueEvent(eventName, props);
    }

    /**
     * Sets "$packageName" and "$appVersion", each empty on failure, then determines the main
     * process name. When SdkUtils returns none, it falls back to manifest meta-data, but
     * "$mainProcessName" is stored before that fallback. Finally it registers InstallTimeProvider
     * for "$createTime".
     */
    private void initPackageInfo(Context context) {
        String packageName;
        try {
            packageName = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
            ReportLog.logError(e, "Exception getting app packageName");
            packageName = "";
        }
        ReportProperties.setProperty("$packageName", packageName);

        String versionName;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            ReportLog.logError(e, "Exception getting app version name");
            versionName = "";
        }
        ReportProperties.setProperty("$appVersion", versionName);

        mainProcessName = SdkUtils.getProcessName(context);
        ReportProperties.setProperty("$mainProcessName", mainProcessName);
        if (TextUtils.isEmpty(mainProcessName)) {
            Bundle metaData = null;
            try {
                metaData = context.getApplicationContext().getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                ReportLog.logError(e, "");
            }
            if (null == metaData) {
                metaData = new Bundle();
            }
            mainProcessName = metaData.getString(
                    "com.qb.report.android.MainProcessName");
        }

        mainProcess = SdkUtils.isMainProcess(context, mainProcessName);
        ReportProperties.setProperty("$isMainProcess", String.valueOf(mainProcess));

        ReportProperties.addProvider("$createTime", new InstallTimeProvider());

    }

    /**
     * Runs onChange on the Handler passed in and reloads remote config on each change to the
     * observed uri.
     */
    private static class RemoteConfigObserver extends ContentObserver {

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public RemoteConfigObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ReportCore.getInstance().fetchRemoteConfig();
            ReportLog.logInfo("Core#getRemoteConfig: PersonContentObserer {}", selfChange);
        }

    }

    /**
     * Returns "0" when the first-install and last-update times are equal, meaning the app has
     * never been updated, "1" when they differ, and "-1" when the package lookup fails.
     */
    public String getUpgradeFlag(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
            if (pi.firstInstallTime == pi.lastUpdateTime) {
                return "0";
            } else {
                return "1";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * "$userId" is set at once on the calling thread, so getCommonProperties reports it even
     * before the login record is sent; an empty userId is rejected with a warning.
     */
    public void onLogin(final String userId, final Map<String, String> props) {
        if (TextUtils.isEmpty(userId)) {
            ReportLog.logWarn("QBReport onLogin userId empty.");
            return;
        }

        ReportProperties.setProperty("$userId", userId);

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", UUID.randomUUID().toString().replace("-", ""));
                    jsonObject.put("ts", now);
                    jsonObject.put("type", "user");
                    jsonObject.put("user_id", userId);

                    JSONObject extraObject = new JSONObject();
                    extraObject.put("pId", DeviceInfo.getImei(context));
                    extraObject.put("pId3", DeviceInfo.getImei2(context));
                    extraObject.put("pId2", DeviceInfo.getAndroidId(context));
                    extraObject.put("pId1", DeviceInfo.getOaid());
                    extraObject.put("ua", DeviceInfo.getUserAgent(context));

                    jsonObject.put("extra_props", extraObject);

                    // Caller props are copied as top-level fields after the fixed ones, so a prop
                    // keyed "id", "type" or "extra_props" replaces the value set above.
                    if (props != null && !props.isEmpty()) {
                        for (String key : props.keySet()) {
                            jsonObject.put(key, props.get(key));
                        }
                    }

                    // "action_type" defaults to 2; a numeric string such as "3" becomes the
                    // integer 3, and a non-numeric one is kept as a string.
                    String action_type = jsonObject.optString("action_type", "");
                    if (TextUtils.isEmpty(action_type)) {
                        jsonObject.put("action_type", 2);
                    } else {
                        try {
                            jsonObject.put("action_type", Integer.valueOf(action_type));
                        } catch (Exception e) {

                        }
                    }

                    // A numeric "register_time" string is converted to a long; anything else is
                    // left as given.
                    String register_time = jsonObject.optString("register_time", "");
                    if (!TextUtils.isEmpty(register_time)) {
                        try {
                            jsonObject.put("register_time", Long.valueOf(register_time));
                        } catch (Exception e) {

                        }
                    }

                    jsonObject.put("last_login_time", timeFormat.format(new Date(now)));

                    if (ReportLog.isDebug()) {
                        ReportLog.logInfo("onLogin {}", jsonObject.toString());
                    }
                    // Login records are always sent as realtime.
                    eventSender.send("", jsonObject, true);
                } catch (JSONException e) {
                    ReportLog.logError(e, "");
                }
            }
        });

    }

    /**
     * Supplies "$createTime" as the app's first-install time in milliseconds, or an empty string
     * when the lookup fails or returns 0. It takes the context from the singleton, so before init
     * it yields an empty string.
     */
    public static class InstallTimeProvider extends ReportProperties.CachingValueProvider {

        private long getFirstInstallTime() {
            try {
                Context context = ReportCore.getInstance().getContext();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.firstInstallTime;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public String compute() {
            try {
                long time = getFirstInstallTime();
                if (ReportLog.isDebug()) {
                    ReportLog.logInfo("AppInstallTimeStore FirstInstallTime {}", time);
                }
                if (time != 0L) {
                    return String.valueOf(time);
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        }
    }

    /**
     * Compares calendar days in the default locale and time zone, so an install at 23:00 and an
     * event at 01:00 the next day give false even though they are two hours apart. The install day
     * is cached once computed. With no "$createTime", every event counts as first-day and nothing
     * is cached, and a formatting error also yields true.
     */
    private boolean isFirstDay(long eventTs) {
        if (TextUtils.isEmpty(dayString)) {
            String createTime = ReportProperties.getProperty("$createTime", "");
            if (TextUtils.isEmpty(createTime)) {
                return true;
            }
            if (dayFormat == null) {
                dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
            dayString = dayFormat.format(Long.parseLong(createTime));
            if (TextUtils.isEmpty(dayString)) {
                return true;
            }
        }

        try {
            if (dayFormat == null) {
                dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
            String eventTime = dayFormat.format(eventTs);
            return dayString.equals(eventTime);
        } catch (Exception e) {
            ReportLog.logError(e, "");
        }

        return true;
    }

    private String dayString = "";

}
