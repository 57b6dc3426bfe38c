package com.qb.mon;

import java.util.List;

/** The mark under the selected title. */
public interface TabIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<PositionData> dataList);
}
