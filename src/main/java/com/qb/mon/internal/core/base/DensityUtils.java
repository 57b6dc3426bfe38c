/*
 * Converts dp to whole pixels by the screen density, rounded to nearest: 10 dp at density 1.5
 * gives 15.
 */
package com.qb.mon.internal.core.base;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
