/*
 * Robolectric test of the locker's news tabs. It opens the locker through
 * LockerMainFragmentTest.openLocker with the sample policy and finds the NewsTabFragment. It then
 * checks that the inner pager has one WebView page per tab key, each loaded with NEWS_URL plus its
 * key. It also checks that the tab strip follows the pager: the indicator line centres under the
 * selected title with the width from resources, the selected title takes the selected colour, and
 * clicking a title selects its page. collect finds titles and indicators anywhere in the view
 * tree.
 */
package com.qb.mon.internal.locker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.a.b.c.f.g.ekm.LockerActivity;
import com.qb.mon.ColorTabTitleView;
import com.qb.mon.LineTabIndicator;
import com.qb.mon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTabFragmentTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty("qb.server");
    }

    /**
     * Depth-first and preorder: a view comes before its children, and children keep their index
     * order, so title i lines up with page i.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void showsPagePerTabAndTabStripFollowsPager() throws Exception {
        StandInServer[] started = new StandInServer[1];
        JSONObject policy = new JSONObject(StandInServer.sampleInput()).getJSONObject("policy");
        LockerActivity activity = LockerMainFragmentTest.openLocker(policy, started);
        server = started[0];
        // Keeps the last NewsTabFragment found among the fragments.
        NewsTabFragment news = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsTabFragment) {
                news = (NewsTabFragment) f;
            }
        }
        // Runs pending main-looper work so that the inner pager's pages and the tab strip are
        // built before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = news.getView();
        ViewPager pager = root.findViewById(R.id.qb_mon_news_view_pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(news.tabKeys.length, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            WebView page = (WebView) adapter.getItem(i).getView();
            // The WebView shadow records the last URL loaded; the expected URL is NEWS_URL
            // followed by the tab key at the same index.
            assertEquals(LockerMainFragmentTest.NEWS_URL + news.tabKeys[i],
                    shadowOf(page).getLastLoadedUrl());
        }

        List<View> titles = new ArrayList<>();
        collect(root, ColorTabTitleView.class, titles);
        List<View> lines = new ArrayList<>();
        collect(root, LineTabIndicator.class, lines);
        // One title view per pager page.
        assertEquals(adapter.getCount(), titles.size());
        // The RectF is read once and checked after the page change, so these checks rely on the
        // indicator updating that same object.
        Field rectField = LineTabIndicator.class.getDeclaredField("lineRect");
        rectField.setAccessible(true);
        RectF line = (RectF) rectField.get(lines.get(0));
        int selected = activity.getResources().getColor(R.color.qb_mon_news_indicator_selected_color);
        int normal = activity.getResources().getColor(R.color.fragment_indicator_normal_color);

        // Selects page 3 without smooth scrolling; the idle lets the strip move the line and
        // recolour the titles.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View third = titles.get(3);
        // Example: a title at left 300 and 120 px wide needs the line centred at x 360, within 1
        // px.
        assertEquals(third.getLeft() + third.getWidth() / 2f, line.centerX(), 1f);
        assertEquals(activity.getResources().getDimension(R.dimen.fragment_indicator_line_width),
                line.width(), 1f);
        assertEquals(selected, ((ColorTabTitleView) third).getCurrentTextColor());
        assertEquals(normal, ((ColorTabTitleView) titles.get(0)).getCurrentTextColor());

        // Needs at least six tabs; clicking title 5 must select page 5.
        titles.get(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, pager.getCurrentItem());
    }
}
