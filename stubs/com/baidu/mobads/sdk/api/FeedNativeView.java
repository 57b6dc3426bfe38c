// Stand-in for the Baidu Mobads SDK's FeedNativeView: a solid red view as wide as its container;
// clicking it reports a click.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class FeedNativeView extends FrameLayout {
    private XAdNativeResponse response;

    public FeedNativeView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setMinimumHeight(100);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null) {
                    response.clicked();
                }
            }
        });
    }

    /** Draws the ad and reports its exposure on the main looper. */
    public void setAdData(final XAdNativeResponse response) {
        this.response = response;
        setBackgroundColor(SplashAd.COLOR);
        SplashAd.post(new Runnable() {
            @Override
            public void run() {
                response.exposed();
            }
        });
    }
}
