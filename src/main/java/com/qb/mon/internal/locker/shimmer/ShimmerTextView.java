/*
 * Paints its text through a LinearGradient one view-width wide: the text colour, a white band in
 * the middle, then the text colour again. The gradient is rebuilt only when the width changes;
 * each new fraction just shifts it with the matrix.
 */
package com.qb.mon.internal.locker.shimmer;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text with a bright band that ShimmerAnimator sweeps across it. */
public class ShimmerTextView extends TextView {
    private final Matrix matrix = new Matrix();
    private LinearGradient gradient;
    private float gradientWidth;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param fraction 0 puts the band left of the text, 1 right of it */
    void setShimmerFraction(float fraction) {
        // At least 1, so a view that has not been laid out yet still gets a gradient of non-zero
        // width.
        float width = Math.max(getWidth(), 1);
        if (gradient == null || gradientWidth != width) {
            gradientWidth = width;
            int color = getCurrentTextColor();
            // Starts wholly left of the text, from -width to 0. CLAMP paints the plain text colour
            // everywhere outside it.
            gradient = new LinearGradient(-width, 0, 0, 0,
                    new int[]{color, 0xffffffff, color}, new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP);
        }
        // Shifts the gradient by 0 to 2 widths. On a 200 px view the band's centre sits at -100 at
        // fraction 0, at 100 (mid-text) at 0.5, and at 300, past the right edge, at 1.
        matrix.setTranslate(2 * width * fraction, 0);
        gradient.setLocalMatrix(matrix);
        getPaint().setShader(gradient);
        invalidate();
    }

    void stopShimmer() {
        getPaint().setShader(null);
        invalidate();
    }
}
