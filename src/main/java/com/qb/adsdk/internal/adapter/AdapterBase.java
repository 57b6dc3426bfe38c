package com.qb.adsdk.internal.adapter;

import android.app.Activity;
import android.content.Context;

import com.qb.adsdk.AdConfig;
import com.qb.adsdk.AdLoadCallback;
import com.qb.adsdk.AdSdkManager;
import com.qb.adsdk.AdSource;
import com.qb.adsdk.constant.Err;

/**
 * One load of one vendor unit. A subclass starts the vendor request in loadAd() and ends it once,
 * with onLoaded(result) or notifyError(code, msg); startTimeout() ends it with a timeout error when
 * the vendor does not answer within the unit timeout. Adapters that are their own response get the
 * AdResponse queries from here.
 *
 * @param <L> the interaction listener of the ad type
 * @param <R> the result handed to onLoaded
 */
public abstract class AdapterBase<L, R> {
    /** An unshown ad is served from the cache for this long after its load. */
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000L;

    protected Context context;
    protected AdConfig config;
    protected AdSource source;
    protected AdapterListener listener;
    private AdLoadCallback<R> callback;
    private boolean done;
    private long loadedTime;
    private Runnable timeoutTask;

    public abstract void loadAd();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setConfig(AdConfig config) {
        this.config = config;
    }

    public void setSource(AdSource source) {
        this.source = source;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void setCallback(AdLoadCallback<R> callback) {
        this.callback = callback;
    }

    public String getAdUnitId() {
        return source == null ? null : source.unitId;
    }

    public long getTimeout() {
        return AdSdkManager.getInstance().getPolicyManager().getUnitTimeout(source == null ? null : source.placementId);
    }

    protected boolean isActivityContext() {
        return context instanceof Activity;
    }

    protected void startTimeout() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                notifyError(Err.AD_PHY_TIMEOUT.code, Err.AD_PHY_TIMEOUT.msg);
            }
        };
        AdSdkManager.getInstance().scheduleTimeout(timeoutTask, getTimeout());
    }

    protected void onLoaded(R result) {
        if (finish()) {
            loadedTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onSuccess(source, result);
            }
        }
    }

    protected void notifyError(int code, String msg) {
        if (finish() && callback != null) {
            callback.onError(getAdUnitId(), code, msg);
        }
    }

    private boolean finish() {
        if (done) {
            return false;
        }
        done = true;
        if (timeoutTask != null) {
            AdSdkManager.getInstance().cancelTimeout(timeoutTask);
        }
        return true;
    }

    public int getAdFloorPrice() {
        return source == null ? 0 : source.adFloorPrice;
    }

    public String getAdPlatform() {
        return source == null ? null : source.vendor;
    }

    public boolean isExpired() {
        return loadedTime > 0 && System.currentTimeMillis() - loadedTime > EXPIRE_MILLIS;
    }

    /**
     * Puts this adapter's own response back into the cache.
     */
    public void storeToCache() {
        storeToCache(this);
    }

    void storeToCache(Object response) {
        AdCache.getInstance().put(null, source == null ? null : source.placementId, source, source == null ? 0 : source.index, response, true);
    }

    public void destroy() {
    }
}
