package com.qb.mon.internal.locker.ui;

import android.content.Context;

import com.qb.mon.internal.core.base.DensityUtils;

public class ScreenLockerUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}
