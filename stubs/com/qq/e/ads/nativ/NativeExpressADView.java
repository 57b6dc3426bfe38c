// Stand-in for the Tencent GDT ad SDK's NativeExpressADView: a solid green view; clicking it reports a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeExpressADView extends FrameLayout {
    private static final int COLOR = 0xFF43A047;

    private final BoundData boundData;
    private NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize size, String posId, int index,
                        NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        this.boundData = new BoundData(posId, index);
        // A plain colour fill stands in for the ad's creative; no real content is drawn.
        setBackgroundColor(COLOR);
        setLayoutParams(new LayoutParams(size.width, size.height));
        setMinimumHeight(100);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressAD.NativeExpressADListener l = NativeExpressADView.this.listener;
                if (l != null) {
                    // Only the click is reported; no landing page opens, and onADLeftApplication
                    // and the overlay callbacks are never called.
                    l.onADClicked(NativeExpressADView.this);
                }
            }
        });
    }

    /** The ad's data; as JSON it reads {"a":{"a":{"ad_info":"<the ad's JSON text>"}}}. */
    public Object getBoundData() {
        return boundData;
    }

    /** Reports the render, then the exposure once the view is in a container. */
    public void render() {
        NativeExpressAD.post(new Runnable() {
            @Override
            public void run() {
                NativeExpressAD.NativeExpressADListener l = listener;
                if (l == null) {
                    return;
                }
                // Render never fails here.
                l.onRenderSuccess(NativeExpressADView.this);
                if (getParent() != null) {
                    l.onADExposure(NativeExpressADView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    static class BoundData {
        final AdData a;

        BoundData(String posId, int index) {
            a = new AdData(posId, index);
        }
    }

    static class AdData {
        final AdInfo a;

        AdData(String posId, int index) {
            a = new AdInfo(posId, index);
        }
    }

    static class AdInfo {
        final String ad_info;

        AdInfo(String posId, int index) {
            JSONObject info = new JSONObject();
            try {
                info.put("title", "GDT ad " + posId + "-" + index);
                info.put("desc", "Stand-in native express ad");
                info.put("pkg_name", "com.example.gdt.ad" + index);
                info.put("app_name", "GDT App " + index);
                info.put("click_url", "https://example.com/gdt/" + posId + "/" + index);
            } catch (JSONException ignored) {
            }
            ad_info = info.toString();
        }
    }
}
