/*
 * Turns ad request steps into report events named qb_ad_step with string attributes. Every public
 * method funnels into send, and reportDetail adds unit id, platform and floor price on top. send
 * asks the SDK's policy manager on each call whether reporting is needed, drops the event if not,
 * and otherwise picks one of two ReportApi calls.
 */
package com.qb.adsdk;

import com.qb.report.ReportApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each step of an ad request (1 request, 2 loaded, 3 shown, 4 timeout, 5 filled, 6 clicked,
 * 7 slot load, 0 error, others failures) as a report event, when the policy's data-report settings
 * ask for reporting; real-time reporting sends it past the report SDK's remote switch, else as a
 * traced event that the switch can drop.
 */
public class StatisticsReporter {
    private static final String EVENT = "qb_ad_step";
    private static final StatisticsReporter INSTANCE = new StatisticsReporter();

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    /**
     * reportStep, reportFailure and report build the same event with no detail map; the step and
     * code values, not the method used, tell the events apart.
     */
    public void reportStep(String requestId, AdSource source, int step, int code, String msg, long time) {
        send(requestId, source, step, code, msg, time, null);
    }

    public void reportFailure(String requestId, AdSource source, int step, int code, String msg, long time) {
        send(requestId, source, step, code, msg, time, null);
    }

    public void report(String requestId, AdSource source, int step, int code, String msg, long time) {
        send(requestId, source, step, code, msg, time, null);
    }

    public void reportDetail(String requestId, AdSource source, int step, int code, String msg, long time,
                             String adUnitId, String adPlatform, String floorPrice) {
        // Detail keys are merged after the base attributes, so a detail key with a base key's name
        // would replace it; these three names do not clash.
        Map<String, String> detail = new HashMap<>();
        detail.put("adUnitId", adUnitId);
        detail.put("adPlatform", adPlatform);
        detail.put("floorPrice", floorPrice);
        send(requestId, source, step, code, msg, time, detail);
    }

    private void send(String requestId, AdSource source, int step, int code, String msg, long time,
                      Map<String, String> detail) {
        // The policy is fetched on every send, so a newly loaded policy applies from the next
        // event on.
        AdPolicyManager policy = AdSdkManager.getInstance().getPolicyManager();
        if (!policy.isReportNeed()) {
            return;
        }
        Map<String, String> attrs = new HashMap<>();
        attrs.put("requestId", requestId);
        attrs.put("step", String.valueOf(step));
        attrs.put("code", String.valueOf(code));
        // A null msg becomes an empty string; the other values go in as given, so requestId may be
        // null in the map.
        attrs.put("msg", msg == null ? "" : msg);
        attrs.put("time", String.valueOf(time));
        // Without a source the event carries no placement, type, vendor, unit or strategy keys.
        if (source != null) {
            attrs.put("placementId", source.placementId);
            attrs.put("adType", source.adType);
            attrs.put("vendor", source.vendor);
            attrs.put("unitId", source.unitId);
            attrs.put("strategyId", source.strategyId);
        }
        if (detail != null) {
            attrs.putAll(detail);
        }
        if (policy.isReportRealTime()) {
            ReportApi.reportEventWithAttrs(EVENT, attrs);
        } else {
            ReportApi.reportEventWithAttrsAlt(EVENT, attrs);
        }
    }
}
