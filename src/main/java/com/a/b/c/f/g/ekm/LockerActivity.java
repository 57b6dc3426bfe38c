package com.a.b.c.f.g.ekm;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.qb.mon.internal.locker.BlankFragment;
import com.qb.mon.internal.locker.InsetsFragment;
import com.qb.mon.internal.locker.LockerMainFragment;
import com.qb.mon.internal.locker.NewsTabFragment;
import com.qb.mon.internal.locker.RomHelper;
import com.qb.mon.internal.news.NewsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen: pages of a blank page, the main page (time, date, ad) and the news tabs. It
 * opens on the main page; paging to the blank page unlocks.
 */
public class LockerActivity extends FragmentActivity {
    private static final int PAGE_BLANK = 0;
    private static final int PAGE_MAIN = 1;

    private final List<Fragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        setContentView(pager);
        RomHelper.hideSystemUi(pager);

        pages.add(BlankFragment.newInstance());
        pages.add(LockerMainFragment.newInstance());
        pages.add(NewsTabFragment.newInstance());
        pager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager(), pages));
        pager.setCurrentItem(PAGE_MAIN, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == PAGE_BLANK) {
                    dismiss();
                }
            }
        });
        pager.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                for (Fragment page : pages) {
                    ((InsetsFragment) page).setInsets(insets);
                }
                return insets;
            }
        });
    }

    public void dismiss() {
        finish();
    }
}
