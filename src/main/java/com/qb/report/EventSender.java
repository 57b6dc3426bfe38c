package com.qb.report;

import org.json.JSONObject;

/**
 * Takes each built event; realtime events go out at once.
 */
public interface EventSender {
    void send(String url, JSONObject event, boolean realtime);
}
