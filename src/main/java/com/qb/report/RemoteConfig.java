/*
 * Holds the report settings with defaults: trace on, a 30 second interval, batches of 10 and no
 * realtime events. setData overlays them from a JSON string, and the getters and setters expose
 * each value on its own.
 */
package com.qb.report;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote report config: the trace switch, the flush interval in seconds, the batch size and
 * the events sent at once. setData reads the JSON that ReportCore.setRemoteConfig writes.
 */
public class RemoteConfig {
    private boolean open = true;
    private int internalSeconds = 30;
    private int batchSize = 10;
    private List<String> realtimeEvents = new ArrayList<>();

    public void setData(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Parsing comes before any assignment, so malformed JSON throws here and leaves every
        // field unchanged.
        JSONObject json = new JSONObject(data);
        // Missing keys keep the current value through the opt fallbacks, so a partial JSON only
        // changes what it names.
        open = json.optBoolean("open", open);
        internalSeconds = json.optInt("internal", internalSeconds);
        batchSize = json.optInt("batch", batchSize);
        // Unlike the other keys, the event list is always replaced: JSON without a realtime_event
        // array clears it to empty.
        List<String> events = new ArrayList<>();
        JSONArray array = json.optJSONArray("realtime_event");
        for (int i = 0; array != null && i < array.length(); i++) {
            events.add(array.optString(i));
        }
        realtimeEvents = events;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getInternalSeconds() {
        return internalSeconds;
    }

    public void setInternalSeconds(int internalSeconds) {
        this.internalSeconds = internalSeconds;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Returns the held list itself, so a caller that edits it edits this config.
     */
    public List<String> getRealtimeEvents() {
        return realtimeEvents;
    }

    public void setRealtimeEvents(List<String> realtimeEvents) {
        // Stores a copy, so later changes to the caller's list do not reach this config; null
        // becomes an empty list.
        this.realtimeEvents = realtimeEvents == null ? new ArrayList<String>() : new ArrayList<>(realtimeEvents);
    }

    @Override
    public String toString() {
        return "RemoteConfig{open=" + open + ", internal=" + internalSeconds + ", batch=" + batchSize
                + ", realtime_event=" + realtimeEvents + '}';
    }
}
