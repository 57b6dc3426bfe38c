/*
 * Forwards each page-change callback of a ViewPager, unchanged, to the matching dispatch method of
 * a MagicIndicator, so the indicator follows scrolls, selections and scroll-state changes.
 */
package com.qb.mon.magicindicator;

import androidx.viewpager.widget.ViewPager;

/** Hands a pager's page events to a MagicIndicator. */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // The listener is added here and never removed, so binding the same pair twice delivers
        // each event twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.dispatchPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.dispatchPageScrollStateChanged(state);
            }
        });
    }
}
