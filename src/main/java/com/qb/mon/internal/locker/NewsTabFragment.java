/*
 * News page with a scrolling tab strip above a ViewPager of news fragments. initViews binds the
 * views, attaches a NewsPageController and builds the tab strip from tabTitles. onViewReady then
 * creates one page per tabNames entry and sets the adapter, and onDestroy releases the controller.
 * Clicking a title moves the pager, and ViewPagerHelper keeps the strip in step with swipes.
 * Insets pad the header below the status bar and raise the slider above the navigation bar.
 */
package com.qb.mon.internal.locker;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qb.mon.ColorTabTitleView;
import com.qb.mon.LineTabIndicator;
import com.qb.mon.Logger;
import com.qb.mon.MonSdk;
import com.qb.mon.Presenter;
import com.qb.mon.PresenterView;
import com.qb.mon.R;
import com.qb.mon.TabIndicator;
import com.qb.mon.TabNavigator;
import com.qb.mon.TabNavigatorAdapter;
import com.qb.mon.TabTitleView;
import com.qb.mon.internal.core.base.DensityUtils;
import com.qb.mon.internal.news.NewsFragmentFactory;
import com.qb.mon.internal.news.NewsPagerAdapter;
import com.qb.mon.magicindicator.MagicIndicator;
import com.qb.mon.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsTabFragment extends com.qb.mon.internal.news.BasePageFragment {
    private MagicIndicator indicator;
    private View slider;
    private ViewPager viewPager;
    private View pageHeader;

    public static NewsTabFragment newInstance() {
        return new NewsTabFragment();
    }

    /**
     * Parallel to tabKeys: createPage reads both at the same index, so both arrays have to be the
     * same length (11 here).
     */
    protected String[] tabNames = {
            "", "", "", "", "", "", "", "", "",
            "", ""
    };

    protected String[] tabKeys  = {
            "top", "", "", "yule",
            "", "junshi", "", "caijing",
            "", "qiche", "jiankang"
    };

    /**
     * Arrays.asList wraps the array, so element writes to tabNames show here, but reassigning
     * tabNames does not; a subclass has to replace both.
     */
    protected List<String> tabTitles = Arrays.asList(tabNames);

    private void setupIndicator() {

        indicator.setBackgroundColor(getResources().getColor(R.color.fragment_indicator_bg_color));

        TabNavigator navigator = new TabNavigator(getContext());
        navigator.setScrollPivotX(0.65f);
        navigator.setAdapter(new TabNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list gives an empty strip instead of throwing.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public TabIndicator getIndicator(Context context) {
                LineTabIndicator indicator = new LineTabIndicator(context);
                // Line height, width, corner radius and colour come from resources; the start of
                // the line accelerates and the end decelerates with factor 2 while it moves
                // between tabs.
                indicator.setMode(LineTabIndicator.MODE_EXACTLY);

                indicator.setLineHeight(getResources().getDimension(
                        R.dimen.fragment_indicator_line_height));
                indicator.setLineWidth(getResources().getDimension(
                        R.dimen.fragment_indicator_line_width));
                indicator.setRoundRadius(getResources().getDimension(
                        R.dimen.fragment_indicator_line_radius));

                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.qb_mon_news_indicator_selected_color));
                return indicator;
            }

            @Override
            public TabTitleView getTitleView(Context context, final int index) {
                ColorTabTitleView titleView = new ColorTabTitleView(context);
                titleView.setText(tabTitles.get(index));
                titleView.setTextSize(getResources().getDimension(
                        R.dimen.fragment_indicator_text_size));
                titleView.setNormalColor(getResources()
                        .getColor(R.color.fragment_indicator_normal_color));
                titleView.setSelectedColor(getResources()
                        .getColor(R.color.qb_mon_news_indicator_selected_color));

                // The captured index maps each title to the page at the same position, which
                // relies on titles and pages sharing one order.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        indicator.setNavigator(navigator);
        // Binding makes swipes on the pager update the strip's selection.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Appended to in onViewReady and never cleared in this class.
     */
    private List<Fragment> pageFragments = new ArrayList<>();

    private NewsPageController pageController;

    @Override
    protected void initViews(View view) {
        indicator = view.findViewById(R.id.qb_mon_magic_news_indicator);
        viewPager = view.findViewById(R.id.qb_mon_news_view_pager);
        slider = view.findViewById(R.id.qb_mon_news_slider);
        pageHeader = view.findViewById(R.id.qb_mon_news_page_header);
        // A controller is created and attached to each new view; it is released only in onDestroy.
        pageController = NewsPageController.create();
        pageController.attach(getContext(), view);

        setupIndicator();
    }

    @Override
    protected boolean applyInsets(WindowInsets windowInsets) {
        super.applyInsets(windowInsets);

        // The 16 dp floor applies both as the lower bound and as the whole margin below API 20.
        int extra = DensityUtils.dpToPx(
                MonSdk.getContext(),
                16.0F);
        boolean changed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            // The header gets the status-bar height as top padding, and its other paddings are
            // kept.
            if (pageHeader != null && windowInsets.getSystemWindowInsetTop() != pageHeader.getPaddingTop()) {
                pageHeader.setPadding(pageHeader.getPaddingLeft(),
                        windowInsets.getSystemWindowInsetTop(),
                        pageHeader.getPaddingRight(),
                        pageHeader.getPaddingBottom());
                pageHeader.requestLayout();
                changed = true;
            }

            Log.i("", "onApplyWindowInsets windowInsets.getSystemWindowInsetBottom " +
                    windowInsets.getSystemWindowInsetBottom());
            // Example at density 3: a bottom inset of 126 px gives a slider margin of max(48, 150)
            // = 150 px.
            int bottomMargin = Math.max(
                    extra,
                    windowInsets.getSystemWindowInsetBottom() + DensityUtils.dpToPx(
                    MonSdk.getContext(),
                    8.0F));

            if (slider != null) {
                if (((ViewGroup.MarginLayoutParams)slider.getLayoutParams()).bottomMargin != bottomMargin) {
                    ((ViewGroup.MarginLayoutParams) slider.getLayoutParams()).bottomMargin = bottomMargin;
                    slider.requestLayout();
                    changed = true;
                }
            }
        } else if (slider != null) {
            if (((ViewGroup.MarginLayoutParams) slider.getLayoutParams()).bottomMargin != extra) {
                ((ViewGroup.MarginLayoutParams) slider.getLayoutParams()).bottomMargin = extra;
                slider.requestLayout();
            }
        }
        // True only when the header or slider changed; otherwise InsetsFragment keeps the insets
        // for another try.
        return changed;
    }

    /**
     * The name and key at the same index pick the page's content.
     */
    protected Fragment createPage(int pos) {
        return NewsFragmentFactory.create(tabNames[pos], tabKeys[pos]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qb_mon_fragment_locker_news;
    }

    @Override
    protected void onViewReady() {
        // One page per tabNames entry, so the page count matches the indicator only while
        // tabTitles wraps the same array.
        for (int i = 0; i < tabNames.length; ++i) {
            pageFragments.add(createPage(i));
        }
        // An offscreen limit equal to the tab count keeps every page alive, so swiping back never
        // rebuilds one.
        viewPager.setOffscreenPageLimit(tabNames.length);
        viewPager.setAdapter(new NewsPagerAdapter(getChildFragmentManager(), pageFragments));
    }

    @Override
    protected Presenter<PresenterView> createPresenter() {
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.log("");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.log("");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller created in initViews after the fragment itself is destroyed.
        NewsPageCleanup.release(pageController);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.log("");
        super.onViewCreated(view, savedInstanceState);
    }
}
