/*
 * Loads several ad candidates for one index at the same time and delivers a single result to an
 * AdLoadCallback. Each candidate becomes a numbered slot with a state of pending, loaded or
 * failed, and every slot outcome triggers a new delivery decision. In priority mode the first
 * loaded slot wins only once every earlier slot has failed; in fast mode the first loaded slot
 * wins at once. Loaded ads are stored in and read back from the shared AdCache. The host supplies
 * identifiers and the stop flag, and it is told when no slot remains pending.
 */
package com.qb.adsdk;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.qb.adsdk.constant.AdType;
import com.qb.adsdk.constant.Err;
import com.qb.adsdk.filter.QBAdLog;
import com.qb.adsdk.internal.adapter.AdCache;
import com.qb.adsdk.internal.adapter.AdapterBase;
import com.qb.adsdk.internal.adapter.AdapterListener;
import com.qb.adsdk.internal.adapter.AdapterRegistry;
import com.qb.adsdk.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Passed to each adapter both as its listener and to its callback factory, so every slot outcome
 * comes back through onSlotLoaded or onSlotFailed.
 */
public class ParallelAdController<T> implements ResultListener<T>, AdapterListener {
    private String adType;
    private String cacheKey;
    private String requestId;
    /**
     * This controller's position. It is reported to the host in onIndexExhausted and used together
     * with requestId in the limit checks.
     */
    private int index;
    private List<AdSource> candidates;
    /**
     * Guards only the error path, so onError reaches the callback at most once.
     */
    private boolean finished = false;
    private AdLoadCallback<T> callback;
    // slotStates: 0=PENDING, 1=LOADED, 2=FAILED
    private int[] slotStates;
    /**
     * Holds each loaded response by slot index. Delivery itself reads AdCache, not this array.
     */
    private SparseArray<T> resultCache;
    private AdConfig adParams;
    private ParallelControllerHost controllerHost;


    /**
     * Copies identifiers from the host: adType gets getRequestId, requestId gets getAdPosition and
     * cacheKey gets getPlacementId. requestId drives limits and logging, and cacheKey drives
     * statistics and the cache.
     */
    private void initFields() {
        adType = controllerHost.getRequestId();
        requestId = controllerHost.getAdPosition();
        cacheKey = controllerHost.getPlacementId();
    }

    /**
     * Sentinels returned by the two search methods. -1 means a pending slot still decides the
     * outcome, so delivery waits; -2 means no slot is pending and none loaded.
     */
    private static final int ALL_FINISHED = -1;
    private static final int ALL_FOUND_EMPTY = -2;

    @Override
    public boolean isStopped() {
        return controllerHost.isStopped();
    }

    /**
     * Priority search: scans slots in candidate order and skips failed ones. It returns the first
     * loaded slot only if every earlier slot failed, -1 if a pending slot comes first, and -2 if
     * every slot failed. For example, states [2,0,1] give -1 because slot 1 may still win, while
     * [2,1,0] give 1.
     */
    private int findFirstLoaded() {
        if (slotStates == null) {
            return ALL_FOUND_EMPTY;
        }
        int size = slotStates.length;
        int i = 0;
        for (; i < size; i++) {
            if (slotStates[i] <= 0) {
                break;
            }
            if (slotStates[i] == 1) {
                return i;
            }
        }
        if (i >= size) {
            return ALL_FOUND_EMPTY;
        }
        return ALL_FINISHED;
    }

    /**
     * Fast search: returns the first loaded slot in candidate order even while earlier slots are
     * pending. It returns -1 when none has loaded and some are pending, and -2 when none has
     * loaded and none is pending; for example, states [0,2,1] give 2.
     */
    private int findFirstSucceeded() {
        if (slotStates == null) {
            return ALL_FOUND_EMPTY;
        }
        int size = slotStates.length;
        boolean allFound = true;
        for (int i = 0; i < size; i++) {
            if (slotStates[i] == 1) {
                return i;
            }
            if (slotStates[i] == 0) {
                allFound = false;
            }
        }
        if (allFound) {
            return ALL_FOUND_EMPTY;
        } else {
            return ALL_FINISHED;
        }
    }

    /**
     * Tells the host that this index has run out once no slot is pending, whether its slots loaded
     * or failed. It runs after every slot event, so it fires on the event that settles the last
     * slot.
     */
    private void finishIfExhausted() {
        boolean allExhausted = slotStates == null;
        int count = slotStates.length;
        int i = 0;
        for (; i < count; i++) {
            if (slotStates[i] <= 0) {
                break;
            }
        }
        if (i >= count) {
            allExhausted = true;
        }
        if (allExhausted) {
            controllerHost.onIndexExhausted(index);
        }
    }

    private void tryDeliverResult() {
        if (controllerHost.isStopped()) {
            return;
        }

        int highLoadedAdIndex = findFirstLoaded();
        // Load mode 0 keeps the priority search (logged as high); any other value switches to the
        // fast search (logged as fast).
        int loadMode = AdSdkManager.getSettings().getLoadMode();

        if (loadMode != 0) {
            highLoadedAdIndex = findFirstSucceeded();
        }

        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdParallelController#onCompleted: {} {} {} {}", requestId, index, loadMode == 0 ? "high" : "fast", highLoadedAdIndex);
        }


        // A pending slot can still change the choice, so nothing is delivered now and a later slot
        // event evaluates again.
        if (highLoadedAdIndex == ALL_FINISHED) {
            return;
        }

        if (highLoadedAdIndex == ALL_FOUND_EMPTY) {
            if (QBAdLog.isDebug()) {
                QBAdLog.d("AdParallelController#onCompleted: highLoadedAdIndex == ALL_FOUND_EMPTY");
            }

            notifyError("", 0, "");
            return;
        } else {
            // Fetches the chosen ad from AdCache with a one-element list holding that candidate,
            // where reportSuccess stored it. A cache miss is reported as an error.
            AdCache.CacheEntry cacheEntry = AdCache.getInstance().get(sublistAt(candidates, highLoadedAdIndex));
            if (cacheEntry == null) {
                if (QBAdLog.isDebug()) {
                    QBAdLog.d("AdParallelController#onCompleted: cacheData == null");
                }

                notifyError("", 0, "");
                return;
            } else {
                notifySuccess(cacheEntry.source, (T) cacheEntry.result);
                return;
            }
        }
    }

    public void setControllerHost(ParallelControllerHost host) {
        controllerHost = host;
    }

    @Override
    public <T> void reportSuccess(AdSource source, int step, T result) {
        // Stores the loaded result in the shared AdCache under cacheKey, requestId, source and
        // slot step, with a false flag. tryDeliverResult and loadCandidates read entries back by a
        // list of sources.
        AdCache.getInstance().put(cacheKey, requestId, source, step, result, false);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCallback(@NonNull AdLoadCallback<T> callback) {
        this.callback = callback;
    }

    public void setAdParams(AdConfig adParams) {
        this.adParams = adParams;
    }


    /**
     * A null or empty candidate list returns without any callback. A cache hit on fallbackSources
     * delivers at once and starts no slot loads. Otherwise every candidate starts loading in list
     * order, and its list index becomes its slot step.
     */
    public void loadCandidates(List<AdSource> candidates, List<AdSource> fallbackSources) {
        if (Objects.isEmpty(candidates)) {
            return;
        }
        this.candidates = candidates;
        initFields();
        if (isStopped()) {
            return;
        }
        AdCache.CacheEntry cacheEntry = AdCache.getInstance().get(fallbackSources);
        if (cacheEntry != null) {
            QBAdLog.d("AdParallelController#load getCache: {} {} {}", requestId, index, cacheEntry.result);
            notifySuccess(cacheEntry.source, (T) cacheEntry.result);
            return;
        }

        QBAdLog.d("AdParallelController#load getCache: {} {}", requestId, index);
        // Both structures are built before the loop because loadSlot can fail a slot
        // synchronously, and onSlotFailed then writes into slotStates.
        this.resultCache = new SparseArray<T>();
        this.slotStates = new int[candidates.size()];
        for (int i = 0, size = candidates.size(); i < size; i++) {
            AdSource candidate = candidates.get(i);
            loadSlot(i, candidate);
        }
    }

    /**
     * Wraps the candidate at index in a new list, which stays empty when that entry is null,
     * matching the list lookup that AdCache.get takes.
     */
    private List<AdSource> sublistAt(List<AdSource> list, int index) {
        List<AdSource> retList = new ArrayList<AdSource>();
        if (index > list.size()) {
            return retList;
        }
        AdSource adSource = list.get(index);
        if (adSource != null) {
            retList.add(adSource);
        }
        return retList;
    }

    /**
     * Returns type minus diff as a decimal suffix, or an empty string when they are equal; for
     * example, type 7 with diff 5 gives "2".
     */
    protected String formatIndexDiff(int type, int diff) {
        if (type - diff == 0) {
            return "";
        }
        return String.valueOf((type - diff));
    }

    /**
     * For mix requests, AdType.mixType picks the family and the adapter key is that family's name
     * plus any offset suffix. Native is the exception and uses "mix" plus the raw type. An
     * unmatched family returns null, which loadSlot reports as type not supported; all other
     * requests use adType unchanged.
     */
    protected AdapterBase createAdapterFor(AdapterRegistry.VendorEntry vendorEntry, String adType, int type) {
        if ("mix".equals(adType)) {
            if (AdType.mixType(type) == AdType.INTERSTITIAL) {
                return vendorEntry.createAdapter("interstitial" + formatIndexDiff(type, AdType.INTERSTITIAL));
            } else if (AdType.mixType(type) == AdType.NATIVE) {
                return vendorEntry.createAdapter(adType + type);
            } else if (AdType.mixType(type) == AdType.FULL_VIDEO) {
                return vendorEntry.createAdapter("full_video" + formatIndexDiff(type, AdType.FULL_VIDEO));
            } else if (AdType.mixType(type) == AdType.SPLASH) {
                return vendorEntry.createAdapter("splash" + formatIndexDiff(type, AdType.SPLASH));
            } else {
                return null;
            }
        } else {
            return vendorEntry.createAdapter(adType);
        }
    }

    /**
     * Each early exit marks the slot failed synchronously, so a bad candidate cannot leave the
     * batch waiting. The checks run in this order: statistics event 7, the limit check, vendor
     * lookup, vendor init and adapter creation. Only after all of them pass is the request
     * recorded and the adapter started.
     */
    private void loadSlot(int step, final AdSource source) {
        final String codeId = source.unitId;

        StatisticsReporter.getInstance().report(cacheKey, source, 7, 0, null, 0L);
        // A nonzero limit result skips the vendor entirely and records a failure that carries that
        // result.
        int limit = AdSdkManager.getSettings().checkLimit(requestId, index, step);
        if (limit != 0) {
            AdSdkManager.getSettings().recordFailure(cacheKey, source, limit, 0L);
            onSlotFailed(step, "", 0, "");
            return;
        }

        // The limiter's interval for requestId, passed to the callback factory together with step
        // and source.
        long costTime = AdSdkManager.getSettings().getLimiter().getInterval(requestId);
        AdapterRegistry.VendorEntry vendorEntry = AdapterRegistry.get(source.vendor);
        if (vendorEntry == null) {
            reportFailure(source, 0, Err.AD_CODE_VENDOR_NOT_FOUND.code, Err.AD_CODE_VENDOR_NOT_FOUND.msg, 0);
            onSlotFailed(step, codeId, Err.AD_CODE_VENDOR_NOT_FOUND.code, Err.AD_CODE_VENDOR_NOT_FOUND.msg);
            return;
        }
        if (!vendorEntry.initSuccess()) {
            reportFailure(source, 0, Err.AD_CODE_VENDOR_NOT_INIT.code, Err.AD_CODE_VENDOR_NOT_INIT.msg, 0);
            onSlotFailed(step, codeId, Err.AD_CODE_VENDOR_NOT_INIT.code, Err.AD_CODE_VENDOR_NOT_INIT.msg);
            return;
        }

        int type = source.unitType;
        String adTypeName;
        // For mix the bare name is kept, because createAdapterFor adds the suffix. Otherwise a
        // nonzero unit type is appended: adType "banner" with type 2 gives "banner2".
        if (adType.equals("mix")) {
            adTypeName = adType;
        } else {
            if (type != 0) {
                adTypeName = adType + type;
            } else {
                adTypeName = adType;
            }
        }

        AdapterBase adapter = createAdapterFor(vendorEntry, adTypeName, type);
        if (adapter == null) {
            reportFailure(source, 0, Err.AD_CODE_TYPE_NOT_SUPPORT.code, Err.AD_CODE_TYPE_NOT_SUPPORT.msg, 0);
            onSlotFailed(step, codeId, Err.AD_CODE_TYPE_NOT_SUPPORT.code, Err.AD_CODE_TYPE_NOT_SUPPORT.msg);
            return;
        }

        // The adapters read context and config inside loadAd, so all of these setters run before
        // it.
        AdSdkManager.getSettings().recordRequest(requestId, index, step);
        adapter.setContext(controllerHost.getContext());
        adapter.setConfig(adParams);
        adapter.setSource(source);
        adapter.setListener(this);
        adapter.setCallback(AdCallbackFactory.create(this, step, source, costTime, this));
        adapter.loadAd();

    }


    /**
     * Unlike notifyError, this sets no flag; repeated calls are filtered only by isStopped.
     */
    private void notifySuccess(final AdSource source, final T response) {
        if (isStopped()) {
            return;
        }
        if (callback != null) {
            callback.onSuccess(source, response);
        }
    }

    private void notifyError(String adUnitId, int code, String message) {
        if (isStopped()) {
            return;
        }
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null) {
            callback.onError(adUnitId, code, message);
        }
    }

    @Override
    public void onSlotLoaded(int step, T response) {
        resultCache.put(step, response);
        slotStates[step] = 1;
        tryDeliverResult();
        finishIfExhausted();
    }

    @Override
    public void onSlotFailed(int step, String adUnitId, int code, String message) {
        slotStates[step] = 2;
        tryDeliverResult();
        finishIfExhausted();
    }

    @Override
    public void reportFailure(AdSource source, int event, int code, String message, long costTime) {
        controllerHost.reportFailure(source, event, code, message, costTime);
    }

    @Override
    public boolean isRunning() {
        return controllerHost.isRunning();
    }
}
