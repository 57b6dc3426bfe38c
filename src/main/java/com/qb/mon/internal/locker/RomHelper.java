/*
 * Device helpers. Two manufacturer checks compare Build.MANUFACTURER, ignoring case, against
 * "vivo" and "oppo" through one shared instance. A static method sets immersive full-screen flags
 * on a view. isVivoOrOppo combines both checks.
 */
package com.qb.mon.internal.locker;

import android.os.Build;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public final class RomHelper {

    public static final RomHelper INSTANCE = new RomHelper();


    private RomHelper() {
    }

    public final boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public final boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static final void hideSystemUi(@NotNull View view) {
        // These flags hide the status and navigation bars and lay the content out behind them.
        // With IMMERSIVE_STICKY, a swipe shows the bars briefly before they hide again.
        view.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    public static final boolean isVivoOrOppo() {
        return INSTANCE.isVivo() || INSTANCE.isOppo();
    }
}
