package com.qb.adsdk;

import android.content.Context;

/**
 * Key-behavior reporting as the SDK calls it; {@link KeyBehaviorsManager} is the one implementation.
 */
public interface KeyBehaviorsApi {
    KeyBehaviorManager getUnitReporter(Context ctx);

    KeyBehaviors getPriceReporter(Context ctx);

    void updateConfig(Context ctx, int hour, int chance);

    void setCallback(Runnable callback);

    void reportSuccess(Context ctx, String packageName);

    void setAppInfo(Context ctx, AdRequestParams adParams, String clientId);

    void onAdRequest(Context ctx, AdSource source, String adUnitId, int ecpm);
}
