/*
 * A FrameLayout that holds at most one Navigator and forwards page scroll-state, scroll-offset and
 * selection events to it through the three dispatch methods, which do nothing while no navigator
 * is set. setNavigator swaps the navigator in a fixed order: it detaches the old one, clears all
 * child views, then adds the new one full-size and notifies it only if it is also a View.
 */
package com.qb.mon.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qb.mon.Navigator;

/**
 * 承载导航器的容器，并把页面滚动事件转发给导航器。
 */
public class MagicIndicator extends FrameLayout {
    /**
     * Null until setNavigator is called with a navigator; every dispatch method checks for null
     * before forwarding.
     */
    private Navigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dispatchPageScrollStateChanged(int state) {
        if (this.mNavigator != null) {
            this.mNavigator.onPageScrollStateChanged(state);
        }
    }

    public void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.mNavigator != null) {
            this.mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void dispatchPageSelected(int position) {
        if (this.mNavigator != null) {
            this.mNavigator.onPageSelected(position);
        }
    }

    public Navigator getNavigator() {
        return mNavigator;
    }

    public void setNavigator(Navigator navigator) {
        // Setting the same instance again returns early, so the current navigator is not detached
        // and re-added.
        if (this.mNavigator == navigator) {
            return;
        }
        if (this.mNavigator != null) {
            this.mNavigator.onDetachFromMagicIndicator();
        }
        this.mNavigator = navigator;
        // Children are cleared even when the new navigator is null or not a View, which leaves the
        // container empty and skips onAttachToMagicIndicator.
        removeAllViews();
        if (this.mNavigator instanceof View) {
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView((View) this.mNavigator, params);
            this.mNavigator.onAttachToMagicIndicator();
        }
    }
}
