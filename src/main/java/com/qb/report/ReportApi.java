/*
 * A static facade where each method passes straight through to the ReportCore singleton. init
 * routes to ReportCore.start and setEnabled routes to ReportCore.init. reportPageEvent,
 * reportEvent and reportEventWithAttrsAlt all use onTrace, while only reportEventWithAttrs uses
 * track.
 */
package com.qb.report;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class ReportApi {

    public static void init(Context context) {
        // The single-argument form starts with qaMode off.
        init(context, false);
    }

    public static void init(Context context, boolean qaMode) {
        ReportCore.getInstance().start(context, qaMode);
    }

    public static void setEnabled(Context c, boolean enabled) {
        ReportCore.getInstance().init(c, enabled);
    }

    public static void setUserId(String userId) {
        ReportCore.getInstance().setDistinctId(userId);
    }

    public static void reportPageEvent(String event, Map<String, String> attrs) {
        ReportCore.getInstance().onTrace(event, attrs);
    }

    public static void reportEvent(String event) {
        // Plain events carry null attributes.
        ReportCore.getInstance().onTrace(event,null);
    }

    public static void reportEventWithAttrs(String event, Map<String,String> attrs) {
        ReportCore.getInstance().track(event, attrs);
    }

    public static void reportEventWithAttrsAlt(String event, Map<String,String> attrs) {
        ReportCore.getInstance().onTrace(event,attrs);
    }

    public static void configure(boolean open, int internalSeconds, int batchSize,
                                 List<String> realtimeEvents) {
        // The four settings are passed unchanged; their checks, if any, belong to ReportCore.
        ReportCore.getInstance().setRemoteConfig(
                open, internalSeconds, batchSize, realtimeEvents);

    }

    public static void flush() {
        ReportCore.getInstance().reportActivateNow();
    }

}
