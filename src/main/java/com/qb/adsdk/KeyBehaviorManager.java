package com.qb.adsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Counts shows of the configured ad units and checks each group's count against its limit. A group
 * is a comma-separated list of unit ids. The config and the counts are saved in the
 * "qb_ad_key_behaviors" preferences.
 */
public class KeyBehaviorManager {

    private Context context;
    private String idsConfig = "";
    private String limitsConfig = "";

    private String[] unitIds = new String[0];
    private int[] limits = new int[0];
    private int[] counts = new int[0];

    public KeyBehaviorManager(Context context) {
        this.context = context;
    }

    /**
     * On init the stored config and counts are reloaded and the arguments are ignored. Otherwise a
     * changed config is saved; the counts are kept.
     */
    public void update(String[] unitIds, int[] limits, boolean init) {
        if (init) {
            idsConfig = SpUtils.get(context, "qb_ad_key_behaviors", "u_ids", "");
            limitsConfig = SpUtils.get(context, "qb_ad_key_behaviors", "u_limits", "");
            counts = toInts(SpUtils.get(context, "qb_ad_key_behaviors", "u_counts", ""));
        } else {
            String ids = unitIds == null ? "" : TextUtils.join(";", unitIds);
            String limitsStr = limits == null ? "" : join(limits);
            if (ids.equals(idsConfig) && limitsStr.equals(limitsConfig)) {
                return;
            }
            idsConfig = ids;
            limitsConfig = limitsStr;
            SpUtils.put("qb_ad_key_behaviors", context, "u_ids", idsConfig);
            SpUtils.put("qb_ad_key_behaviors", context, "u_limits", limitsConfig);
        }
        this.unitIds = TextUtils.isEmpty(idsConfig) ? new String[0] : idsConfig.split(";", -1);
        this.limits = toInts(limitsConfig);
        counts = Arrays.copyOf(counts, this.unitIds.length);
    }

    /**
     * Counts one show of adUnitId in every group that lists it; true when a group with a positive
     * limit has reached it.
     */
    public boolean recordBehavior(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        boolean reached = false;
        boolean counted = false;
        for (int i = 0; i < unitIds.length && i < limits.length; i++) {
            if (limits[i] > 0 && Arrays.asList(unitIds[i].split(",")).contains(adUnitId)) {
                counted = true;
                counts[i]++;
                reached |= counts[i] >= limits[i];
            }
        }
        if (counted) {
            SpUtils.put("qb_ad_key_behaviors", context, "u_counts", join(counts));
        }
        return reached;
    }

    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }

    private static int[] toInts(String text) {
        if (TextUtils.isEmpty(text)) {
            return new int[0];
        }
        String[] split = text.split(",");
        int[] values = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            try {
                values[i] = Integer.parseInt(split[i].trim());
            } catch (NumberFormatException e) {
                values[i] = 0;
            }
        }
        return values;
    }
}
