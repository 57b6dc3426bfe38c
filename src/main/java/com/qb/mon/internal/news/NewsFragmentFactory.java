package com.qb.mon.internal.news;

import androidx.fragment.app.Fragment;

public class NewsFragmentFactory {

    /**
     * @param name the tab's title
     * @param key  the channel that the page loads
     */
    public static Fragment create(String name, String key) {
        return NewsPageFactory.create(key);
    }
}
