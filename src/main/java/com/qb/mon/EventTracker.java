package com.qb.mon;

import com.qb.report.ReportApi;

import java.util.HashMap;
import java.util.Map;

/** The screens' events, sent through ReportApi. */
public class EventTracker {

    public static void track(String event) {
        ReportApi.reportEvent(event);
    }

    /** @param keyValues key, value, key, value, ... */
    public static void track(String event, String... keyValues) {
        Map<String, String> attrs = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            attrs.put(keyValues[i], keyValues[i + 1]);
        }
        ReportApi.reportEventWithAttrsAlt(event, attrs);
    }

    public static void trackAdShow() {
        track("ad_show");
    }
}
