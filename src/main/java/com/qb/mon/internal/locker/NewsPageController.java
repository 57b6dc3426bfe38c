package com.qb.mon.internal.locker;

import android.content.Context;
import android.view.View;

/** Holds the news tab's context and view from attach until NewsPageCleanup releases it. */
public class NewsPageController {
    private Context context;
    private View root;

    public static NewsPageController create() {
        return new NewsPageController();
    }

    public void attach(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    void detach() {
        context = null;
        root = null;
    }
}
