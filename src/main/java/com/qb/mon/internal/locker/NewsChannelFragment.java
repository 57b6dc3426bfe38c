/*
 * A channel variant of the news tab page. It swaps in its own tab names before the parent builds
 * its indicator, and builds each page from NewsPageFactory using the tabIds entry at that
 * position.
 */
package com.qb.mon.internal.locker;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.qb.mon.internal.news.NewsPageFactory;

import java.util.Arrays;

public class NewsChannelFragment extends NewsTabFragment {

    public static NewsChannelFragment newInstance() {
        return new NewsChannelFragment();
    }

    /**
     * Read by position in createPage, in parallel with tabNames.
     */
    protected int[] tabIds = {

    };

    @Override
    protected void initViews(View view) {
        // This must run before super.initViews, because the indicator adapter reads tabTitles.
        // tabTitles is reassigned because the parent's list wraps the parent's original array.
        tabNames = new String[] {
                "", "", "", "", "", "", "", ""
        };
        tabTitles = Arrays.asList(tabNames);
        super.initViews(view);
    }

    @Override
    protected Fragment createPage(int pos) {
        return NewsPageFactory.create(tabIds[pos]);
    }
}
