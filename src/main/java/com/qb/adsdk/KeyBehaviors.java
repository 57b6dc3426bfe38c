/*
 * Tracks the running total of ad prices against a time-based threshold table and reports when the
 * total reaches the threshold for the time elapsed since a start time. The table comes from two
 * comma-separated lists, times in minutes and prices. Both lists and the total are kept in the
 * qb_ad_key_behaviors preferences: update with init true restores all three, and update with init
 * false saves whichever list changed. addPrice adds to the total, saves it and checks isReached.
 */
package com.qb.adsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qb.adsdk.filter.QBAdLog;

import java.util.Arrays;

public class KeyBehaviors {

    private Context context;
    private String timesConfig = "";
    private String pricesConfig = "";

    private int[] times;
    private int[] prices;

    private int totalPrice = 0;

    public KeyBehaviors() {
    }

    public KeyBehaviors(Context context) {
        this.context = context;
    }

    /**
     * Parses a list such as "1, 3" into {1, 3}. Any entry that fails to parse, as in "1,x", or an
     * empty string leaves an empty array, after which lookupPrice returns -1.
     */
    public void setPrices(String pricesStr) {
        if (!TextUtils.isEmpty(pricesStr)) {
            String[] split = pricesStr.split(",");
            prices = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                try {
                    prices[i] = Integer.parseInt(split[i].trim());
                } catch (Exception e) {
                    Log.e("KeyBehaviors", "KeyBehaviors#prices set error! " + pricesStr);
                    prices = new int[0];
                    return;
                }
            }
        } else {
            prices = new int[0];
        }
    }

    /**
     * Parses the same way as setPrices; with an empty times array lookupPrice never matches and
     * returns -1.
     */
    public void setTimes(String timesStr) {
        if (!TextUtils.isEmpty(timesStr)) {
            String[] split = timesStr.split(",");
            times = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                try {
                    times[i] = Integer.parseInt(split[i].trim());
                } catch (Exception e) {
                    Log.e("KeyBehaviors", "KeyBehaviors#times set error! " + timesStr);
                    times = new int[0];
                    return;
                }
            }
        } else {
            times = new int[0];
        }
    }

    public boolean addPrice(int price, long startTime) {
        totalPrice += price;
        if (QBAdLog.isDebug()) {
            QBAdLog.d("KeyBehaviors#show: price {} {} {}/{} {}, {}", price, startTime, totalPrice, lookupPrice(startTime), Arrays.toString(times), Arrays.toString(prices));
        }
        SpUtils.put("qb_ad_key_behaviors", context, "totalPrice", Integer.valueOf(totalPrice));
        return isReached(this.totalPrice, startTime);
    }

    protected boolean isReached(int totalPrice, long startTime) {
        int priceLimit = lookupPrice(startTime);
        // The total is divided by 1000 before the comparison: a total of 2500 against a limit of 2
        // gives 2.5 >= 2, which is true; a limit of -1 or 0 never counts as reached.
        return priceLimit > 0 && totalPrice / 1000f >= priceLimit;
    }

    /**
     * Takes the price of the first slot whose time bound is at or above the elapsed minutes.
     * Elapsed milliseconds are first cut to whole seconds, so 90,500 ms gives 1.5 minutes; with
     * times 5,30 and prices 1,3 that returns 1, and at 40 minutes it returns -1. Unset times, or
     * more times than prices, throw inside the try and also give -1.
     */
    protected int lookupPrice(long startTime) {
        try {
            long now = System.currentTimeMillis();
            float minutes = (now - startTime) / 1000 / 60f;
            for (int i = 0, len = times.length; i < len; i++) {
                if (minutes <= times[i]) {
                    return prices[i];
                }
            }
        } catch (Exception ignore) {
        }
        return -1;
    }

    public void update(String timesStr, String pricesStr, boolean init) {
        if (init) {
            timesConfig = SpUtils.get(context, "qb_ad_key_behaviors", "p_times", "");
            pricesConfig = SpUtils.get(context, "qb_ad_key_behaviors", "p_prices", "");
            totalPrice = SpUtils.get(context, "qb_ad_key_behaviors", "totalPrice", Integer.valueOf(0)).intValue();
            setTimes(timesConfig);
            setPrices(pricesConfig);
        } else {
            if (!timesConfig.equals(timesStr)) {
                timesConfig = timesStr;
                SpUtils.put("qb_ad_key_behaviors", context, "p_times", timesConfig);
                setTimes(timesConfig);
            }

            if (!pricesConfig.equals(pricesStr)) {
                pricesConfig = pricesStr;
                SpUtils.put("qb_ad_key_behaviors", context, "p_prices", pricesConfig);
                setPrices(pricesConfig);
            }
        }
    }
}
