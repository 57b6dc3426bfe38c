/*
 * Sends a fixed series of retention events as time since the first recorded app start passes 1, 5
 * and 15 minutes, then 1, 3 and 6 hours. The first start time and the delay of the last milestone
 * sent are kept in shared preferences, so each start resumes after that milestone. Overdue
 * milestones are tracked at once, and the next future one is posted on the main-thread Handler,
 * whose callback sends it and schedules the one after.
 */
package com.qb.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class RetentionScheduler {
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Delays in milliseconds from first start, in ascending order and index-aligned with
     * retentionEventNames; findDelayIndex and buildWindow rely on that order.
     */
    private long[] retentionDelays = new long[]{
            1000 * 60L,
            1000 * 60 * 5L,
            1000 * 60 * 15L,
            1000 * 60 * 60L,
            1000 * 60 * 60 * 3L,
            1000 * 60 * 60 * 6L,
    };
    private String[] retentionEventNames = new String[]{
            "$user_retention_1m",
            "$user_retention_5m",
            "$user_retention_15m",
            "$user_retention_1h",
            "$user_retention_3h",
            "$user_retention_6h",
    };

    public void start(Context context) {
        SharedPreferences sp = getPreferences(context);
        long firstAppStart = sp.getLong("first_app_start", 0L);
        long currentTime = System.currentTimeMillis();
        // The first call records its own time as the start, so the retention clock begins at the
        // first start call rather than at install.
        if (firstAppStart == 0L) {
            sp.edit().putLong("first_app_start", currentTime).apply();
            firstAppStart = currentTime;
        }

        // Holds the delay value of the last milestone sent, such as 900000 for 15 minutes, not a
        // timestamp; 0 means none has been sent.
        long commitRetentionTime = sp.getLong("commit_retention_time", 0L);
        scheduleRetention(context, firstAppStart, currentTime, commitRetentionTime);
    }

    private void scheduleRetention(Context context, long firstAppStart, long currentTime, long commitRetentionTime) {
        RetentionWindow data = computeRetentionWindow(firstAppStart, currentTime, commitRetentionTime);
        if (data == null) {
            return;
        }

        scheduleWindow(context, data, firstAppStart);
    }

    private void scheduleWindow(Context context, final RetentionWindow data, final long firstAppStart) {
        final SharedPreferences sp = getPreferences(context);
        int count = data.toIndex - data.fromIndex + 1;
        if (count <= 0) {
            return;
        }

        // A single-milestone window always has its event in the future; nothing is committed until
        // it fires.
        if (count == 1) {
            if (data.delayTime > 0L) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRetentionDue(data, sp, context, firstAppStart);
                    }
                }, data.delayTime);
            }
        } else {
            // Events already overdue are sent at once; only the last one is scheduled
            for (int i = 0; i < count - 1; i++) {
                ReportCore.getInstance().track(retentionEventNames[data.fromIndex + i], null);
            }
            // Commits the last overdue milestone before waiting. When every milestone was overdue,
            // toIndex equals the array length and delayTime is not positive, so nothing is posted.
            sp.edit().putLong("commit_retention_time", retentionDelays[data.toIndex - 1]).apply();
            if (data.delayTime > 0L) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRetentionDue(data, sp, context, firstAppStart);
                    }
                }, data.delayTime);
            }
        }
    }

    private void onRetentionDue(final RetentionWindow data, SharedPreferences sp, Context context, long firstAppStart) {
        ReportCore.getInstance().track(retentionEventNames[data.toIndex], null);
        sp.edit().putLong("commit_retention_time", retentionDelays[data.toIndex]).apply();
        long currentTime = System.currentTimeMillis();
        scheduleRetention(context, firstAppStart, currentTime, retentionDelays[data.toIndex]);
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("qb_report_retention", Context.MODE_PRIVATE);
    }

    /**
     * Example: with 60000 committed and an age of 20 minutes, the next index is 1. The 5m and 15m
     * milestones are past and 1h is 40 minutes away, giving fromIndex 1, toIndex 3 and delayTime
     * 2400000. Returns null once 6h is committed.
     */
    public RetentionWindow computeRetentionWindow(long firstAppStart, long currentTime, long commitRetentionTime) {
        int index = findDelayIndex(commitRetentionTime);
        if (index >= retentionDelays.length - 1) {
            return null;
        }
        index++;
        long ageMs = currentTime - firstAppStart;
        return buildWindow(ageMs, index);
    }

    /**
     * Walks forward while each milestone is already due; delayTime ends as the wait for toIndex,
     * or as the last negative value when the walk runs past the end.
     */
    private RetentionWindow buildWindow(long ageMs, int index) {
        RetentionWindow data = new RetentionWindow();

        int from = index;
        int to = index;
        int size = retentionDelays.length;
        long delayTime = retentionDelays[from] - ageMs;
        data.delayTime = delayTime;
        while (delayTime <= 0L) {
            index++;
            if (index >= size) {
                to = size;
                break;
            }
            delayTime = retentionDelays[index] - ageMs;
            data.delayTime = delayTime;
        }
        to = index;
        data.fromIndex = from;
        data.toIndex = to;
        return data;
    }

    /**
     * Returns the index of the largest delay not above the value; for example, 900000 gives 2. A
     * value of 0, or anything below the first delay, gives -1, so scheduling starts from the first
     * milestone.
     */
    private int findDelayIndex(long commitRetentionTime) {
        if (commitRetentionTime == 0L) {
            return -1;
        }

        int index = retentionDelays.length - 1;
        if (commitRetentionTime >= retentionDelays[index]) {
            return index;
        }

        for (; index >= 0; index--) {
            if (commitRetentionTime >= retentionDelays[index]) {
                return index;
            }
        }

        return -1;
    }

    public static class RetentionWindow {
        public int fromIndex;
        public int toIndex;
        public long delayTime;

        @Override
        public String toString() {
            return "Data{" +
                    "fromIndex=" + fromIndex +
                    ", toIndex=" + toIndex +
                    ", delayTime=" + delayTime +
                    '}';
        }
    }
}
