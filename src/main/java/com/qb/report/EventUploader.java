/*
 * Merges ReportCore's common properties into each event, stores the event through StorageHelper,
 * and decides when to post. A realtime event or a full batch triggers a flush at once; anything
 * else arms a single delayed flush on a main-thread Handler. Every flush runs on the one upload
 * thread, which reads the stored rows, posts them, and deletes them only on a code 1 answer;
 * otherwise they wait for the next flush. flushScheduled, guarded by this object's lock, keeps at
 * most one delayed flush pending.
 */
package com.qb.report;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.net.http.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the common properties to each event and stores it in the provider's events table. Stored
 * events are posted as one JSON array to ReportCore.getReportUrl(): at once
 * for a realtime event, else when getBatchSize() rows wait or getFlushIntervalMillis() after the
 * first waiting one. Rows are deleted only once the server answers code 1.
 */
public class EventUploader implements EventSender {
    private final StorageHelper storageHelper;
    private final HttpClient httpClient = new HttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** One upload at a time, so no row is posted twice. */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "QBReport-upload");
        thread.setDaemon(true);
        return thread;
    });
    private boolean flushScheduled = false;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            synchronized (EventUploader.this) {
                // Cleared before flushing, so an event that arrives during this upload arms a new
                // delayed flush.
                flushScheduled = false;
            }
            // An empty url makes flush post to getReportUrl().
            flush("");
        }
    };

    public EventUploader(Context context, ContentResolver contentResolver, StorageHelper storageHelper) {
        this.storageHelper = storageHelper;
    }

    @Override
    public void send(String url, JSONObject event, boolean realtime) {
        JSONObject common = ReportCore.getInstance().getCommonProperties();
        try {
            // Iterates under the common object's own lock. When the event already has a key of the
            // same name, the common value overwrites it.
            synchronized (common) {
                for (Iterator<String> keys = common.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, common.get(key));
                }
            }
        } catch (JSONException e) {
            // A failing put leaves the event partly merged, but it is still stored.
            ReportLog.logError(e, "");
        }
        storageHelper.addEvent(event);
        // With a batch size of 20, the 20th waiting event flushes at once even when a delayed
        // flush is pending; that later flush may then find nothing to post.
        if (realtime || storageHelper.countEvents() >= ReportCore.getInstance().getBatchSize()) {
            flush(url);
        } else {
            synchronized (this) {
                if (flushScheduled) {
                    return;
                }
                flushScheduled = true;
            }
            // flushTask runs on the main thread but only hands the upload to the upload thread.
            handler.postDelayed(flushTask, ReportCore.getInstance().getFlushIntervalMillis());
        }
    }

    private void flush(final String url) {
        uploader.execute(new Runnable() {
            @Override
            public void run() {
                // A non-empty url from send wins and carries every stored row, not just that
                // event; the delayed flush passes "" and so posts to getReportUrl().
                upload(TextUtils.isEmpty(url) ? ReportCore.getInstance().getReportUrl() : url);
            }
        });
    }

    private void upload(String url) {
        // data[0] identifies the rows read, for deleteEvents; data[1] is the request body. null
        // means there is nothing to send.
        final String[] data = storageHelper.readEvents();
        if (data == null) {
            return;
        }
        try {
            HttpClient.Request request = new HttpClient.DefaultRequest();
            request.setUrl(url);
            request.setMethod(1);
            request.setBody(data[1].getBytes("UTF-8"));
            String body = httpClient.execute(request).getBody().asString();
            // Any other code, or a body that is not JSON (caught below), leaves the rows stored
            // for the next flush.
            if (new JSONObject(body).optInt("code", 0) == 1) {
                storageHelper.deleteEvents(data[0]);
            } else {
                ReportLog.logWarn("EventUploader#upload: answer {}", body);
            }
        } catch (Exception e) {
            ReportLog.logError(e, "EventUploader#upload failed, rows up to {} kept", data[0]);
        }
    }
}
