/*
 * Runs one ad request for a placement through an ordered list of vendor groups built from the
 * placement's policy config. load checks the app-level switch and calls prepareLoad, whose
 * callback runs doLoad. doLoad builds the groups, schedules an overall timeout and starts group 0
 * in a fresh ParallelAdController. From there nextVendor moves to the next group, onIndexExhausted
 * marks a group as tried and ends with no fill once all are, onLoadSuccess ends with success, and
 * the timeout task ends with an error; state, timedOut, currentIndex and vendorFlags are shared by
 * these paths.
 */
package com.qb.adsdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qb.adsdk.bean.AdPolicyConfig;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.constant.Err;
import com.qb.adsdk.filter.QBAdLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AdController<T> implements AdControllerContext, ParallelControllerHost {

    /**
     * Starts IDLE; onLoadSuccess sets SUCCESS and notifyError sets FAILED, and loadNextVendor
     * starts nothing once the state reports finished.
     */
    private LoadState state = LoadState.IDLE;

    private String placementId;//广告位id

    private String requestId;//广告请求id
    /**
     * Handed unchanged to every ParallelAdController as its ad params; set through setRequestInfo
     * before load.
     */
    private AdConfig requestInfo;

    private Context context;
    private AdLoadListener<T> listener;
    /**
     * Deadline for the whole request; cancelled on success and on no fill.
     */
    private Runnable timeoutTask;
    /**
     * Position in vendorGroups of the group being loaded; reset to 0 by doLoad and advanced only
     * by nextVendor.
     */
    private int currentIndex;
    private int vendorCount;
    /**
     * One slot per vendor group, 0 until onIndexExhausted sets it to 1; when every slot is
     * positive, all groups have been tried.
     */
    private int[] vendorFlags;
    private List<AdSource.VendorGroup> vendorGroups;
    /**
     * Set only by the timeout task; once true, loadNextVendor and onIndexExhausted return at once,
     * so no later result is reported.
     */
    private boolean timedOut;

    private AdPolicyManager configStore = AdSdkManager.getInstance().getPolicyManager();
    public abstract AdLoadCallback<T> createCallback(AdLoadListener<T> listener, List<AdSource> group, AdControllerContext control);

    // 开始请求广告
    private long startTime = 0L;

    /**
     * Upper bound for getSortedUnits in global-cache mode. It starts at Integer.MAX_VALUE so the
     * first group is open above; for groups whose highest floors are 500 then 200, getSortedUnits
     * gets (500, MAX_VALUE) and then (200, 500).
     */
    private int lastFloorPrice = Integer.MAX_VALUE;

    /**
     * A failure from buildGroups is reported as step 0 with its own code and the elapsed time,
     * then sent to the listener before any timeout is scheduled; the other steps for a request are
     * 2 on success, 4 on timeout and 0 with -99 on no fill.
     */
    private void doLoad() {
        requestId = HashUtils.generateId();
        startTime = System.currentTimeMillis();
        AdSource placement = AdSdkManager.getInstance().getPolicyManager().buildAdInfo(placementId, getRequestId());

        AdSdkManager.getInstance().trackEvent("qilw_sdk_request", null);

        StatisticsReporter.getInstance().reportStep(requestId, placement, 1,0, "",0);
        try {
            vendorGroups = buildGroups(getRequestId(), placementId);
        } catch (AdException e) {
            if (QBAdLog.isDebug()) {
                QBAdLog.d("Error {} ({}): {}", placementId, e.getCode(), e.getMessage());
            }

            placement = AdSdkManager.getInstance().getPolicyManager().buildAdInfo(placementId, getRequestId());
            StatisticsReporter.getInstance().reportStep(requestId, placement, 0, e.getCode(), e.getMessage(), System.currentTimeMillis() - startTime);
            notifyError(placementId, e.getCode(), e.getMessage());
            return;
        }
        currentIndex = 0;
        vendorCount = vendorGroups.size();
        vendorFlags = new int[vendorCount];
        long timeout = configStore.getAdTimeout(placementId);
        if (QBAdLog.isDebug()) {
            QBAdLog.d("_load ad start {} maxIndex: {} timeout: {}", placementId, vendorCount, timeout);
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (QBAdLog.isDebug()) {
                    QBAdLog.d("_load ad timeout {} maxIndex: {} timeout: {}", placementId, vendorCount, timeout);
                }
                timedOut = true;

                AdSource placement = AdSdkManager.getInstance().getPolicyManager().buildAdInfo(placementId, getRequestId());
                StatisticsReporter.getInstance().reportStep(requestId, placement, 4, 0, "", System.currentTimeMillis() - startTime);
                notifyError(placementId, Err.AD_PHY_TIMEOUT.code, Err.AD_PHY_TIMEOUT.msg);
            }
        };

        AdSdkManager.getInstance().scheduleTimeout(timeoutTask, timeout);
        // With zero groups loadNextVendor starts no controller, and no fill is reported only from
        // onIndexExhausted, so such a request ends through the timeout.
        loadNextVendor();
    }


    /**
     * Starts the group at currentIndex unless the request has timed out, has finished, or has run
     * past the last group.
     */
    private void loadNextVendor() {
        if (timedOut) {
            return;
        }
        if (state.isFinished()) {
            return;
        }
        if (currentIndex >= vendorCount) {
            return;
        }
        long timeout = configStore.getUnitTimeout(placementId);
        AdSource.VendorGroup group = vendorGroups.get(currentIndex);
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdController#loadActual {}-{} index({}) {} {}", getRequestId(), placementId, currentIndex, timeout, group.toString());
        }
        List<AdSource> placements = group.sources;
        List<AdSource> candidates = placements;
        // In global-cache mode the candidates are the policy manager's sorted units between this
        // group's highest floor and the previous group's, instead of the group's own sources; the
        // group's own sources still go to createCallback and loadCandidates.
        if (AdSdkManager.getInstance().getPolicyManager().isGlobalCache(placementId)) {
            int nextFloorPrice = maxFloorPrice(placements);
            candidates = AdSdkManager.getInstance().getPolicyManager().getSortedUnits(getRequestId(), nextFloorPrice, lastFloorPrice);
            lastFloorPrice = nextFloorPrice;
            if (QBAdLog.isDebug()) {
                QBAdLog.d("AdController#loadActual GlobalCache {}", Arrays.toString(candidates.toArray()));
            }
        }
        // Each group gets its own controller, tagged with currentIndex, the same index
        // onIndexExhausted uses for vendorFlags.
        ParallelAdController<T> controller = new ParallelAdController<>();
        controller.setControllerHost(this);
        controller.setIndex(currentIndex);
        controller.setAdParams(requestInfo);
        controller.setCallback(createCallback(listener, placements, this));
        controller.loadCandidates(placements, candidates);
    }


    /**
     * Scans until the first zero flag. Flags {1,1} scan to the end and return true, as does an
     * empty array; {1,0,1} stops at index 1 and returns false.
     */
    private boolean allVendorsLoaded() {
        boolean loaded = vendorFlags == null;
        int i = 0, length = vendorFlags.length;
        for (; i < length; i++) {
            if (vendorFlags[i] <= 0) {
                break;
            }
        }
        if (i >= length) {
            return true;
        }
        return loaded;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onAdShown(AdSource placement, AdResponse response) {

        AdSdkManager.getInstance().trackEvent("qilw_sdk_show", null);
        String adUnitId = response.getAdUnitId();
        int adFloorPrice = response.getAdFloorPrice();
        String adPlatform = response.getAdPlatform();
        AdSdkManager.getInstance().recordShow(placementId, placement);
        StatisticsReporter.getInstance().reportDetail(requestId, placement, 3, 0, null, 0,  adUnitId, adPlatform, String.valueOf(adFloorPrice));
        KeyBehaviorsManager.getInstance().onAdRequest(context, placement, adUnitId, adFloorPrice);
    }

    @Override
    public void nextVendor() {
        currentIndex++;
        loadNextVendor();
    }

    @Override
    public String getPlacementId() {
        return requestId;
    }

    @Override
    public String getAdPosition() {
        return placementId;
    }

    @Override
    public void onLoadSuccess(AdSource placement) {
        state = LoadState.SUCCESS;
        AdSdkManager.getInstance().cancelTimeout(timeoutTask);
        StatisticsReporter.getInstance().reportStep(requestId, placement, 2, 0, "", System.currentTimeMillis() - startTime);
    }

    public void setListener(@NonNull AdLoadListener<T> listener) {
        this.listener = listener;
    }

    public void setRequestInfo(AdConfig requestInfo) {
        this.requestInfo = requestInfo;
    }

    /**
     * Entry point; set the listener and request info first, because errors go only to the listener
     * and requestInfo goes to every group controller.
     */
    public void load(Context context, final String placementId) {
        this.context = context;
        this.placementId = placementId;
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdLoadListener#onStartLoad: phy {}", placementId);
        }

        AdSdkManager.getInstance().trackEvent("qilw_sdk_pre_request", null);

        final AdSdkManager.LoadErrorCallback errorCallback = new AdSdkManager.LoadErrorCallback() {
            @Override
            public void onError(String id, int code, String msg) {
                AdController.this.notifyError(placementId, code, msg);
            }
        };
        // An app-level disable fails at once with code -90005, before prepareLoad runs.
        if (AdSdkManager.getInstance().isAppAdDisabled()) {
            errorCallback.onError(placementId, -90005, "广告app使能关闭");
            return;
        }
        AdSdkManager.getInstance().prepareLoad(context, placementId, errorCallback, new Runnable() {
            @Override
            public void run() {
                // doLoad runs only from the prepareLoad callback and only if the SDK reports
                // ready; otherwise the request fails with AD_DISABLE.
                if (AdSdkManager.getInstance().isAdReady()) {
                    doLoad();
                } else {
                    errorCallback.onError(placementId, Err.AD_DISABLE.code, Err.AD_DISABLE.msg);
                }
            }
        });
    }

    @Override
    public boolean isStopped() {
        return state.isStopped();
    }

    @Override
    public void onAdCancelled(AdSource placement) {
        // Cancellation is reported as failure event 12, with no code, message or time.
        reportFailure(placement, 12, 0, null, 0);
    }

    @Override
    public void reportAdFilled(AdSource placement, AdResponse response) {
        String adUnitId = response.getAdUnitId();
        int adFloorPrice = response.getAdFloorPrice();
        String adPlatform = response.getAdPlatform();
        StatisticsReporter.getInstance().reportDetail(requestId, placement, 5, 0, null, 0,  adUnitId, adPlatform, String.valueOf(adFloorPrice));
    }

    @Override
    public boolean isRunning() {
        return timedOut;
    }

    @Override
    public void reportFailure(AdSource placement, int event, int code, String msg, long time) {
        // Events 0 and 4 are logged as errors and the rest as debug; every event is forwarded to
        // StatisticsReporter.
        if (QBAdLog.isDebug()) {
            if (event == 0 || event == 4) {
                QBAdLog.e("AdController#loadActual onError {} {} [{} {}]", placement, event, code, msg);
            } else {
                QBAdLog.d("AdController#loadActual reportAdEvent {} {} [{} {}]", placement, event, code, msg);
            }
        }
        StatisticsReporter.getInstance().reportFailure(requestId, placement, event, code, msg, time);
    }

    @Override
    public void onIndexExhausted(int index) {
        if (index < vendorFlags.length) {
            vendorFlags[index] = 1;
        } else {
            return;
        }
        if (timedOut) {
            return;
        }
        if (allVendorsLoaded()) {
            if (isStopped()) {
                return;
            }
            AdSdkManager.getInstance().cancelTimeout(timeoutTask);
            AdSource placement = AdSdkManager.getInstance().getPolicyManager().buildAdInfo(placementId, getRequestId());
            StatisticsReporter.getInstance().reportStep(requestId, placement, 0, -99, "没有广告", System.currentTimeMillis() - startTime);
            notifyError(placementId, Err.AD_PHY_NO_FILL.code, Err.AD_PHY_NO_FILL.msg);
        }
    }

    /**
     * Highest adFloorPrice in the list, or 0 when it is empty; for floors 300, 800, 500 it returns
     * 800.
     */
    private int maxFloorPrice(List<AdSource> sources) {
        int price = 0;
        for (AdSource item : sources) {
            if (price < item.adFloorPrice) {
                price = item.adFloorPrice;
            }
        }
        return price;
    }

    /**
     * Throws AdException when the config is missing, its type does not equal requestedType, it is
     * disabled, or it has no vendor list.
     */
    private List<AdSource.VendorGroup> buildGroups(String requestedType, String placement_id) throws AdException {
        AdPolicyConfig.UnitConfig config = configStore.getUnitConfig(placement_id);
        if (config == null) {
            throw new AdException(Err.AD_PHY_NOT_FOUND.code, Err.AD_PHY_NOT_FOUND.msg);
        }
        if (QBAdLog.isDebug()) {
            QBAdLog.d("AdController#getVendorUnitIds: {}", config.toString());
        }
        String adType = config.getType();
        if (!requestedType.equals(adType)) {
            throw new AdException(Err.AD_PHY_TYPE_NOT_MATCH.code, Err.AD_PHY_TYPE_NOT_MATCH.msg);
        }
        if (!config.isEnable()) {
            throw new AdException(Err.AD_PHY_DISABLE.code, Err.AD_PHY_DISABLE.msg);
        }
        if (config.getVendors() == null) {
            throw new AdException(Err.AD_PHY_NO_FILL.code, Err.AD_PHY_NO_FILL.msg);
        }
        // One VendorGroup per config vendor entry, in config order; each unit becomes an AdSource
        // carrying the placement-level and unit-level settings, with index counting from 0 inside
        // its group.
        List<AdSource.VendorGroup> groups = new ArrayList<>();
        for (AdPolicyConfig.VendorUnit vendorUnit : config.getVendors()) {
            AdSource.VendorGroup group = new AdSource.VendorGroup();
            group.sources = new ArrayList<>();
            groups.add(group);
            int index = 0;
            for (AdPolicyConfig.VendorUnitConfig unit : vendorUnit.getUnits()) {
                AdSource placement = new AdSource();
                group.sources.add(placement);

                placement.placementId = placement_id;
                placement.strategyId = config.getStrategyId();
                placement.strategySort = config.getStrategySort();
                placement.adType = adType;
                placement.ext = config.getExt();

                placement.vendor = unit.getVendor();
                placement.unitId = unit.getUnitId();
                placement.reqInterval = unit.getReqInterval();
                placement.maxImpression = unit.getMaxImpression();
                placement.unitType = unit.getType();
                placement.adFloorPrice = unit.getAdFloorPrice();
                placement.groupSort = vendorUnit.getSort();
                placement.parallelSort = unit.getParallelSort();
                placement.ext = unit.getExt();

                // Each source gets its own new id, separate from the controller's requestId.
                placement.requestId = HashUtils.generateId();
                placement.index = index++;
            }
        }
        return groups;
    }

    /**
     * State becomes FAILED before the listener is called, so loadNextVendor starts nothing
     * afterwards; with no listener the failure is silent.
     */
    private void notifyError(String adPosition, int code, String msg) {
        state = LoadState.FAILED;
        if (listener != null) {
            listener.onError(adPosition, code, msg);
        }
    }

}
