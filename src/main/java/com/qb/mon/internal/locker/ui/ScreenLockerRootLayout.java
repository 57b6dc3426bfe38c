/*
 * Finds the nearest ViewPager ancestor when attached and listens to it until detached. Through a
 * ViewEventListener it reports each page selection and, each time scrolling settles to idle, the
 * pager's current item. The listener can be set or replaced at any time; events that arrive while
 * none is set are dropped.
 */
package com.qb.mon.internal.locker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * The root of a locker page. While attached it follows the locker's pager and tells its listener
 * which page was selected, and on which page the pager came to rest.
 */
public class ScreenLockerRootLayout extends FrameLayout {

    public interface ViewEventListener {
        void onPageChanged(int position);

        void onItemSelected(int position);
    }

    private ViewEventListener listener;
    private ViewPager pager;

    /**
     * Kept as one instance, so onDetachedFromWindow removes exactly the listener that
     * onAttachedToWindow added.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (listener != null) {
                listener.onPageChanged(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Idle marks the end of a drag or a settle. pager is null before attach and after
            // detach, so it is checked before use.
            if (listener != null && state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                listener.onItemSelected(pager.getCurrentItem());
            }
        }
    };

    public ScreenLockerRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewEventListener(ViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Walks up through every ancestor, not just the direct parent. With no ViewPager above,
        // pager stays null and no events are reported.
        while (parent != null && !(parent instanceof ViewPager)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            pager = (ViewPager) parent;
            pager.addOnPageChangeListener(pageListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener so the pager holds no reference to the detached view; a later
        // re-attach adds it again.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
            pager = null;
        }
        super.onDetachedFromWindow();
    }
}
