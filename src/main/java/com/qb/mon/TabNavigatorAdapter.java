/*
 * Supplies the tab strip with its tab count, one title view per index and its indicator.
 */
package com.qb.mon;

import android.content.Context;

public abstract class TabNavigatorAdapter {

    public abstract int getCount();

    public abstract TabTitleView getTitleView(Context context, int index);

    public abstract TabIndicator getIndicator(Context context);
}
