package com.qb.mon;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.qb.mon.internal.core.base.DensityUtils;

/** A title that turns from its normal colour to its selected colour. */
public class ColorTabTitleView extends TextView implements TabTitleView {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public ColorTabTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onEnter(float fraction) {
        setTextColor((Integer) EVALUATOR.evaluate(fraction, normalColor, selectedColor));
    }

    @Override
    public void onLeave(float fraction) {
        setTextColor((Integer) EVALUATOR.evaluate(fraction, selectedColor, normalColor));
    }
}
