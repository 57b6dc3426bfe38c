package com.qb.mon;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts the host app's icon in an ImageView.
 */
public class IconLoader {
    public static void load(Context context, ImageView view) {
        view.setImageDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
    }
}
