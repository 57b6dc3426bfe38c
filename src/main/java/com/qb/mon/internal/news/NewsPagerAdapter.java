/*
 * Serves a ViewPager from a fixed list of fragments; position i gives pages.get(i), and the count
 * is the list's size.
 */
package com.qb.mon.internal.news;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages a fixed list of fragments. */
public class NewsPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> pages;

    public NewsPagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        // Kept by reference, not copied, so getCount and getItem always read the list's current
        // contents.
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
