/*
 * Main lock-screen page showing a clock and date refreshed on each system minute tick, a shimmer
 * text animation, and one native express ad in a container. initViews binds the views and creates
 * the animator, onViewReady registers the tick receiver, fills in the time and starts the shimmer,
 * and onDestroy undoes the receiver and animation. Ad loads start from onStart and from page
 * changes through checkAdLoad, which throttles using request and load timestamps that are static
 * and so shared by every instance, plus a per-instance adStatus code. Window insets pad the root
 * layout below the status bar and above the navigation bar.
 */
package com.qb.mon.internal.locker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.a.b.c.f.g.ekm.LockerActivity;
import com.qb.adsdk.AdConfig;
import com.qb.adsdk.AdSdk;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.mon.EventTracker;
import com.qb.mon.Logger;
import com.qb.mon.MonSdk;
import com.qb.mon.Presenter;
import com.qb.mon.R;
import com.qb.mon.internal.core.base.DensityUtils;
import com.qb.mon.internal.locker.shimmer.ShimmerAnimator;
import com.qb.mon.internal.locker.shimmer.ShimmerTextView;
import com.qb.mon.internal.locker.ui.ScreenLockerRootLayout;

import net.common.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The formatters below are static, so they capture the default locale once and do not follow a
 * later locale change.
 */
@SuppressLint("ConstantLocale")
public class LockerMainFragment extends com.qb.mon.internal.news.BasePageFragment
        implements ScreenLockerRootLayout.ViewEventListener {

    /**
     * Shared by every instance; formatTime chooses between this and the twelve-hour formatter.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("",
            Locale.getDefault());
    private static final SimpleDateFormat twelveHourFormat = new SimpleDateFormat("",
            Locale.getDefault());

    public static LockerMainFragment newInstance() {
        LockerMainFragment fragment = new LockerMainFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Formats time value with the correct time12/24 format.
     * @param context the context
     * @return the time string
     */
    public static String formatTime(Context context, long time) {

        // Only the exact system value "12" selects the twelve-hour formatter; null or any other
        // value falls through to the default formatter.
        String timeFormat12 = "12";
        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);

        if (timeFormat12.equals(timeFormat)) {
            // Any exception from the twelve-hour formatter is swallowed, so the default formatter
            // still returns a string.
            try {
                return twelveHourFormat.format(time);
            } catch (Exception ignore) {
            }
        }

        return LockerMainFragment.timeFormat.format(time);
    }

    private TextView timeText;
    private TextView dateText;
    /**
     * Reused for each update; updateTime sets it to the current time before formatting.
     */
    private final Calendar calendar = GregorianCalendar.getInstance();
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());

    /**
     * The blur radius and both shadow offsets all equal 2 dp scaled by ratio; for example, if
     * dpToPx gives 6 px, a ratio of 0.7 yields 4.2 px. The colour is black with alpha 0xaf (175 of
     * 255).
     */
    private void applyShadow(TextView textView, float ratio) {
        float radius = DensityUtils.dpToPx(textView.getContext(), 2.0F) * ratio;

        textView.setShadowLayer(radius, radius, radius, 0xaf000000);
    }

    /**
     * Counts loadAd calls across all instances. Being static, this and the two timestamps below
     * keep their values when the fragment is recreated in the same process.
     */
    static long requestCounter;
    static long lastRequestTime; // 所有加载请求时间
    static long lastLoadTime; // 最后加载完成时间
    /**
     * Each value has a meaning. Zero or below blocks loading (-1 after a load finishes, -3 after a
     * load error). The small positive codes 152, 173 and 228 record why a reload is allowed.
     * Values from onAdShow are show times in milliseconds. The start value 1 lets the first check
     * load.
     */
    long adStatus = 1;

    /**
     * Registered in onViewReady and unregistered in onDestroy; it is null whenever it is not
     * registered.
     */
    protected TimeTickReceiver timeTickReceiver;


    ViewGroup adContainer;

    private void checkAdLoad(String from) {
        // A request younger than 3 s ends the check, so onStart and a page change that fire
        // together produce one request.
        if (!TimeUtils.Expiry.hasPassed(lastRequestTime, 3000)) {
            return;
        }
        // A request with no load or error recorded after it, and older than 30 s, counts as stuck,
        // and code 152 allows a new one.
        if (lastRequestTime > lastLoadTime) {
            if (TimeUtils.Expiry.hasPassed(lastRequestTime, 30 * 1000)) {
                EventTracker.track("lockscreen_nad_err_exp1");
                adStatus = 152;
            }
        }
        // Values above 10000 are only ever show timestamps, so the guard keeps codes like 152 from
        // being read as times. Example: with adStatus -1 and a request made 46 minutes ago, this
        // branch sets 173 and the load goes ahead.
        if ((adStatus > 10000L && TimeUtils.Expiry.hasPassed(adStatus, 45L * 60L * 1000L)) ||
                TimeUtils.Expiry.hasPassed(lastRequestTime, 45L * 60L * 1000L)) { // 广告展示或请求超过45分钟，重新加载广告
            EventTracker.track("lockscreen_nad_exp");
            adStatus = 173;
        }

        // Only zero or negative values stop here; any positive code or show timestamp goes on to
        // load.
        if (adStatus <= 0) {
            return;
        }

        loadAd(from);

    }

    final void loadAd(final String from) {
        // lastRequestTime is stamped before the asynchronous call, so a check running meanwhile
        // sees the request as in flight.
        long requestNo = ++requestCounter;
        lastRequestTime = System.currentTimeMillis();
        // Requests a single ad whose width comes from MonSdk.getDpWidth(30) and whose height wraps
        // its content.
        AdConfig adRequest = AdConfig.newBuilder()
                .setExpressSize(MonSdk.getDpWidth(30), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAdCount(1)
                .build();

        AdSdk.loadNativeExpress(MonSdk.getContext(), "", adRequest,
                new AdLoadListener<List<AdNativeExpressResponse>>() {
                    @Override
                    public void onLoaded(List<AdNativeExpressResponse> responses) {
                        // A completion time at or after lastRequestTime tells checkAdLoad the
                        // request finished rather than stalled.
                        lastLoadTime = System.currentTimeMillis();
                        Logger.log("loadAdCache.onLoaded----------------------");
                        AdNativeExpressResponse response = (responses != null && !responses.isEmpty()) ?
                                responses.get(0) : null;
                        // Set before the early returns, so an empty response or a finishing
                        // activity still blocks reloads until the 45-minute rule sets 173.
                        adStatus = -1;

                        if (response == null) {
                            hideAdContainer();
                            return;
                        }

                        Activity activity = getActivity();
                        // With no live activity the ad is stored in the SDK cache instead of being
                        // shown, and the container is left alone.
                        if (activity == null || activity.isFinishing()) {
                            Logger.log("loadAdCache.onLoaded getActivity().isFinishing()----------------------");
                            response.storeToCache();
                            return;
                        }

                        // The container may have been made invisible by an earlier empty result or
                        // failure.
                        if (adContainer.getVisibility() != View.VISIBLE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                        response.show(adContainer, new AdNativeExpressResponse.AdNativeExpressInteractionListener() {
                            @Override
                            public void onAdClick() {
                                // A click dismisses the locker activity first, then the click
                                // event is tracked.
                                finishLocker();
                                EventTracker.track("lockscreen_applock_lockpage_l_click");
                            }

                            @Override
                            public void onAdDismiss(AdNativeExpressResponse response) {

                            }

                            @Override
                            public void onAdShow() {
                                // The show time feeds the 45-minute expiry check in checkAdLoad.
                                adStatus = System.currentTimeMillis();
                            }

                            @Override
                            public void onAdShowError(int code, String message) {
                                // A show error requests a new ad right away on the UI thread,
                                // skipping checkAdLoad's throttling. isAdded skips the retry once
                                // the fragment is detached.
                                adStatus = 228;
                                EventTracker.track("lockscreen_nad_err_show", "code", String.valueOf(code), "msg", message);
                                hideAdContainer();

                                Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            loadAd(from);
                                        }
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onError(String placementId, int code, String message) {
                        Logger.log("loadAdCache.onError---------------------- " + message);
                        // Recording the time marks the request as finished, and -3 then blocks
                        // reloads until the 45-minute rule applies.
                        lastLoadTime = System.currentTimeMillis();
                        adStatus = -3;
                        EventTracker.track("lockscreen_nad_err_load");
                        hideAdContainer();
                    }

                    void hideAdContainer() {
                        // Only an empty container is hidden, so an ad already shown stays visible.
                        // INVISIBLE keeps the container's space in the layout.
                        if (adContainer != null && adContainer.getChildCount() < 1) {
                            adContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    private ScreenLockerRootLayout rootLayout;

    void finishLocker() {
        Activity activity = getActivity();
        // Dismisses only when the host is a LockerActivity; under any other host this does
        // nothing.
        if (activity instanceof LockerActivity) {
            ((LockerActivity) activity).dismiss();
        }
    }

    @Override
    public void onPageChanged(int position) {
        String scene = "";
        // Pages 0 and 1 each pass a scene tag to the ad check; any other position returns without
        // checking.
        switch (position) {
            case 0:
                scene = "";
                break;
            case 1:
                scene = "";
                break;
            default:
                return;
        }
        checkAdLoad(scene);
    }

    @Override
    public void onItemSelected(int position) {

    }

    private ShimmerTextView shimmerText;
    private ShimmerAnimator shimmerAnimator;

    private static ShimmerAnimator createAnimator() {
        ShimmerAnimator shimmerAnimator = new ShimmerAnimator();
        shimmerAnimator.setDuration(2000);
        shimmerAnimator.setStartDelay(1000);
        return shimmerAnimator;
    }


    /**
     * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered at runtime,
     * which is why onViewReady registers this one in code.
     */
    private class TimeTickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!TextUtils.isEmpty(intentAction)) {
                onTimeAction(intentAction);
            }
        }
    }

    protected void onTimeAction(final String action) {
        // Only the minute tick refreshes the display; any other action is ignored.
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_TIME_TICK)) {
            updateTime();
        }
    }

    @SuppressLint("")
    private void updateTime() {
        final Context context = getContext();
        // The time needs a context to read the 12/24 setting, but the date does not, so dateText
        // still updates without a context. The result is the date, three spaces, then the full
        // weekday name from the EEEE pattern.
        if (timeText != null && context != null) {
            timeText.setText(formatTime(context, System.currentTimeMillis()));
        }
        if (dateText != null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            dateText.setText(dateFormat.format(calendar.getTime()) + "   " + weekdayFormat.format(calendar.getTime()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qb_mon_fragment_locker_main;
    }

    @Override
    protected void onViewReady() {
        // The null check prevents a second registration when the view is recreated, since the
        // receiver stays registered until onDestroy.
        if (timeTickReceiver == null && getContext() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            timeTickReceiver = new TimeTickReceiver();
            getContext().registerReceiver(timeTickReceiver, intentFilter);
        }
        // Filling in the time now avoids a blank clock until the next minute tick. The following
        // line needs the animator created in initViews.
        updateTime();
        shimmerAnimator.start(shimmerText);
    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering in onDestroy, not onDestroyView, keeps ticks flowing across view
        // recreation; the receiver is nulled so a later registration can happen.
        if (timeTickReceiver != null && getContext() != null) {
            getContext().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
        if (shimmerAnimator != null) { shimmerAnimator.cancel(); }
        super.onDestroy();
    }

    @Override
    protected void initViews(View view) {
        timeText = view.findViewById(R.id.tv_time);
        dateText = view.findViewById(R.id.tv_date_week);
        // The time text gets the full shadow and the date text 0.7 of it.
        applyShadow(timeText, 1f);
        applyShadow(dateText, 0.7f);
        adContainer = view.findViewById(R.id.ad_container);
        shimmerText = view.findViewById(R.id.shimmer_text_view);
        // Not clickable, so the shimmer text does not consume taps.
        shimmerText.setClickable(false);
        shimmerAnimator = createAnimator();

        rootLayout = view.findViewById(R.id.qb_mon_main_page_container);
        // Page-change callbacks from the root layout drive checkAdLoad; onDestroyView clears the
        // listener so the layout no longer refers to this fragment.
        rootLayout.setViewEventListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootLayout.setViewEventListener(null);
    }

    @Override
    protected boolean applyInsets(WindowInsets windowInsets) {
        super.applyInsets(windowInsets);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Bottom padding is the larger of 16 dp and the bottom inset plus 8 dp. At density 3,
            // an inset of 126 px gives max(48, 150) = 150, and an inset of 0 gives max(48, 24) =
            // 48.
            int bottomPadding = Math.max(DensityUtils.dpToPx(
                    MonSdk.getContext(),
                    16.0F),
                    windowInsets.getSystemWindowInsetBottom() + DensityUtils.dpToPx(
                            MonSdk.getContext(),
                            8.0F));
            // Returns true only when the padding actually changes. If it already matches,
            // rootLayout is null, or the API is below 20, it returns false, so the insets stay
            // pending and are applied again on resume.
            if (rootLayout != null &&
                    (windowInsets.getSystemWindowInsetTop() != rootLayout.getPaddingTop() ||
                            bottomPadding != rootLayout.getPaddingBottom())) {
                rootLayout.setPadding(rootLayout.getPaddingLeft(),
                        windowInsets.getSystemWindowInsetTop(),
                        rootLayout.getPaddingRight(),
                        bottomPadding);
                rootLayout.requestLayout();
                return true;
            }
        }
        return false;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs each time the fragment starts, subject to the 3-second debounce in checkAdLoad.
        checkAdLoad("on_start");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log("" + isVisibleToUser);
    }
}
