/*
 * Shows two performance graphs and two peak-value readouts for a dashboard panel. onCreateView
 * binds the readout text views and fills them from the provider's current statistics. It also
 * configures graph2 and graph1 and registers a one-shot layout listener that adjusts the graph
 * container. onActivityCreated then plays the index action, runs refreshData and sets isReady, and
 * the pause and resume hooks do their data work only while isReady holds. refreshData registers
 * listeners under keys 12 and 13, picks whether the graphs or the placeholder image are visible,
 * and plots the provider's primary and secondary entries; later statistics callbacks rewrite the
 * readouts through updateSummaryData.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.control.AnimGraphViewDataDisplay;
import com.galmetia.smartclient.control.graph.FadeOptions;
import com.galmetia.smartclient.control.graph.ImageOptions;
import com.galmetia.smartclient.control.graph.OptionsBuilder;
import com.galmetia.smartclient.control.graph.PaintOptions;
import com.galmetia.smartclient.control.graph.ScaleOptions;
import com.galmetia.smartclient.control.graph.ScrollOptions;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.model.PerformanceData;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TextSpanBuilder;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.util.ArrayList;

public class PerformanceSummaryFragment extends PanelFragment {
    /**
     * Bound to R.id.graph1 and fed from the provider's secondary entries, with a ceiling of 30.
     */
    private AnimGraphViewDataDisplay torqueGraph;
    /**
     * Bound to R.id.graph2 and fed from the provider's primary entries, with a ceiling of 10000;
     * unregisterDataListeners clears only this graph.
     */
    private AnimGraphViewDataDisplay rpmGraph;

    /**
     * Runs after the first layout pass of rootView and removes itself at once, so the margin
     * change it makes cannot trigger it again on the relayout that follows.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    // The fragment may already be detached when the layout pass arrives; its views
                    // are then left alone.
                    if (!isAdded()) {
                        return;
                    }
                    final Drawable drawable = defaultImage.getDrawable();
                    // When the placeholder drawable is taller than the container, the container's
                    // bottom margin is reduced by the shortfall; for a 400 px drawable in a 300 px
                    // container, deltaY is 100 and a margin of 20 becomes -80.
                    if (drawable.getIntrinsicHeight() > graphContainer.getMeasuredHeight()) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) graphContainer
                                .getLayoutParams();
                        final int deltaY = drawable.getIntrinsicHeight()
                                - graphContainer.getMeasuredHeight();
                        lp.bottomMargin -= deltaY;
                        graphContainer.setLayoutParams(lp);
                    }
                }
            };
    private TextView maxRpmUnitText;
    private TextView maxRpmText;
    private TextView maxTorqueUnitText;
    private TextView maxTorqueText;
    /**
     * Set only at the end of onActivityCreated and cleared in onDestroyView; while false, pause
     * and resume skip listener and graph work.
     */
    private boolean isReady;
    private ImageView defaultImage;
    private View graphContainer;
    private View rootView;

    /**
     * Registered under key 12; only the statistics callback does anything, rewriting the two peak
     * readouts with each new MountDataStatistics.
     */
    private DashboardDataProvider.DashboardListener statisticsListener = new DashboardDataProvider.DashboardListener() {

        @Override
        public void onMountUpdated(DashboardTripData data) {
        }

        @Override
        public void onMountChanged(DashboardTripData lastData) {
        }

        @Override
        public void onEnergyUpdate(float socPercent, float newRemainMiles, float newTripMiles) {
        }

        @Override
        public void onStatistics(MountDataStatistics statistics) {
            updateSummaryData(statistics);
        }

        @Override
        public void onStatusChanged(int oldStatus, int newStatus) {
        }

        @Override
        public void onCleared() {
        }
    };

    /**
     * Plays the action of this panel's index, as the sibling panels do on creation.
     */
    private void initViews() {
        // getActionButton returns a receiver only for id 1, so the scale-and-fade of rootView
        // plays only when index is 1, and the null callbacks mean nothing follows it. rootView is
        // already set here because onCreateView runs first.
        ActionHost.ActionReceiver receiver = getActionButton(index);
        if (receiver != null) {
            receiver.onAction(null);
        }
    }

    /**
     * Removes both provider keys and empties graph2; graph1 keeps its points until populateGraphs
     * clears it on the next refresh.
     */
    private void unregisterDataListeners() {
        DashboardDataProvider dataProvider = getProvider();
        // 12 and 13 are the keys registered in refreshData()
        if (dataProvider != null) {
            dataProvider.removeListener(12);
        }

        if (dataProvider != null) {
            dataProvider.removeListener(13);
        }

        rpmGraph.clearData(true);
    }

    /**
     * Every callback is empty, so the registration under key 13 never changes this fragment's
     * views.
     */
    private DashboardDataProvider.DashboardListener emptyListener = new DashboardDataProvider.DashboardListener() {

        @Override
        public void onMountUpdated(DashboardTripData data) {
        }

        @Override
        public void onMountChanged(DashboardTripData lastData) {
        }

        @Override
        public void onEnergyUpdate(float socPercent, float newRemainMiles, float newTripMiles) {
        }

        @Override
        public void onStatistics(MountDataStatistics data) {
        }

        @Override
        public void onStatusChanged(int oldStatus, int newStatus) {
        }

        @Override
        public void onCleared() {
        }
    };

    /**
     * Waits 300 ms on graph2's message queue, then calls animateDataRange with -1 and a 600 ms
     * duration; both listener callbacks are empty.
     */
    private void startRpmAnimation() {
        rpmGraph.postDelayed(new Runnable() {
            @Override
            public void run() {
                rpmGraph.animateDataRange(-1, 600L, new AnimGraphViewDataDisplay.DataDisplayListener() {
                    @Override
                    public void onAnimationBegin() {
                    }

                    @Override
                    public void onAnimationResult(float translateX, float scaleX, float translateY, float scaleY) {
                    }
                });
            }
        }, 300l);

    }

    /**
     * Same delay and duration as startRpmAnimation, applied to graph1.
     */
    private void startTorqueAnimation() {
        torqueGraph.postDelayed(new Runnable() {
            @Override
            public void run() {
                torqueGraph.animateDataRange(-1, 600L, new AnimGraphViewDataDisplay.DataDisplayListener() {
                    @Override
                    public void onAnimationBegin() {
                    }

                    @Override
                    public void onAnimationResult(float translateX, float scaleX, float translateY, float scaleY) {
                    }
                });
            }
        }, 300l);

    }

    /**
     * Unlike refreshSummary, this does not null-check the provider. It requires getProvider()
     * and both entry lists to be non-null. It runs again on every resume, re-adding keys 12 and
     * 13.
     */
    private void refreshData() {
        final DashboardDataProvider dataProvider = getProvider();

        //先註冊callback接收資料
        dataProvider.addListener(12,
                statisticsListener);
        dataProvider.addListener(13,
                emptyListener);

        // Primary entries drive graph2 and secondary entries drive graph1; populateGraphs reads
        // the same two lists again from the provider.
        final ArrayList<PerformanceData.PerformanceEntry> powerList = dataProvider.getPrimaryEntries();
        final ArrayList<PerformanceData.PerformanceEntry> effList = dataProvider.getSecondaryEntries();

        AppLog.debug("PerformanceSummary  initData()="
                + powerList.size()
                + ","
                + effList.size());


        // The placeholder replaces both graphs only when both lists hold fewer than 10 entries.
        // With 12 primary and 3 secondary entries, graph2 is shown, graph1 is hidden, and
        // populateGraphs still plots all 15 points, 3 of them on the hidden graph.
        boolean isDefaultImage = (powerList.size() < 10 && effList.size()
                < 10);

        if (isDefaultImage) {
            defaultImage.setVisibility(View.VISIBLE);
            rpmGraph.setVisibility(View.GONE);
            torqueGraph.setVisibility(View.GONE);
        } else {
            defaultImage.setVisibility(View.GONE);

            if (powerList.size() < 10) {
                rpmGraph.setVisibility(View.GONE);
            } else {
                rpmGraph.setVisibility(View.VISIBLE);
            }

            if (effList.size() < 10) {
                torqueGraph.setVisibility(View.GONE);
            } else {
                torqueGraph.setVisibility(View.VISIBLE);
            }

            populateGraphs();
        }
    }

    /**
     * Binds graph2 from the graph container and builds its options from resources: the stroke
     * dimension and colour go into the scroll options, plus a two-stop gradient at positions 0 and
     * 0.9, fade alpha 0.6 without animation and scale size 20, all passed in one setAttribute
     * call.
     */
    private void setupRpmGraph(LayoutInflater inflater, View layout) {
        Resources res = inflater.getContext().getResources();
        rpmGraph = (AnimGraphViewDataDisplay) layout.findViewById(R.id.graph2);
        rpmGraph.setBezierCurve(true);
        final ScrollOptions scrollOptions = new ScrollOptions();
        scrollOptions.speed = res.getDimensionPixelSize(R.dimen.dashboard_graph_stroke_size);
        scrollOptions.mode = res.getColor(R.color.meter_sum_perf_rpm_stroke);

        final FadeOptions fadeOptions = new FadeOptions();
        fadeOptions.alpha = 0.6f;
        fadeOptions.animated = false;

        final ImageOptions imageOptions = new ImageOptions();
        imageOptions.colors = new int[]{res.getColor(R.color.meter_sum_perf_rpm_gradient_1),
                res.getColor(R.color.meter_sum_perf_rpm_gradient_2_0p_opacity)};
        imageOptions.positions = new float[]{0f, 0.9f};
        imageOptions.smooth = false;

        final PaintOptions paintOptions = new PaintOptions();

        final ScaleOptions scaleOptions = new ScaleOptions();
        scaleOptions.size = 20;

        rpmGraph.setAttribute(new OptionsBuilder().setScrollOptions(scrollOptions)
                .setFadeOptions(fadeOptions).setScaleOptions(scaleOptions).setImageOptions
                        (imageOptions).setPaintOptions(paintOptions).build());

    }


    /**
     * Mirrors setupRpmGraph for graph1 with the torque colours, and in addition forces the graph
     * visible and sets the scroll duration to 11.
     */
    private void setupTorqueGraph(LayoutInflater inflater, View layout) {
        Resources res = inflater.getContext().getResources();
        torqueGraph = (AnimGraphViewDataDisplay) layout.findViewById(R.id.graph1);
        torqueGraph.setVisibility(View.VISIBLE);
        torqueGraph.setBezierCurve(true);
        final ScrollOptions scrollOptions = new ScrollOptions();
        scrollOptions.speed = res.getDimensionPixelSize(R.dimen.dashboard_graph_stroke_size);
        scrollOptions.mode = res.getColor(R.color.meter_sum_perf_torque_stroke);
        scrollOptions.duration = 11;

        final FadeOptions fadeOptions = new FadeOptions();
        fadeOptions.alpha = 0.6f;
        fadeOptions.animated = false;

        final ImageOptions imageOptions = new ImageOptions();
        imageOptions.colors = new int[]{res.getColor(R.color.meter_sum_perf_torque_gradient_1),
                res.getColor(R.color.meter_sum_perf_torque_gradient_2_0p_opacity)};
        imageOptions.positions = new float[]{0f, 0.9f};
        imageOptions.smooth = false;


        final PaintOptions paintOptions = new PaintOptions();

        final ScaleOptions scaleOptions = new ScaleOptions();
        scaleOptions.size = 20;

        torqueGraph.setAttribute(new OptionsBuilder().setScrollOptions(scrollOptions).setFadeOptions
                (fadeOptions).setScaleOptions(scaleOptions).setImageOptions(imageOptions)
                .setPaintOptions(paintOptions).build());
    }

    /**
     * Creates the fragment with no arguments bundle.
     */
    public static PerformanceSummaryFragment newInstance() {
        PerformanceSummaryFragment f = new PerformanceSummaryFragment();
        return f;
    }

    /**
     * Each graph is cleared, its largest entry value found, that maximum clamped, and every entry
     * then added in list order against it.
     */
    private void populateGraphs() {

        //populate graph 1
        final ArrayList<PerformanceData.PerformanceEntry> rpmList = getProvider()
                .getPrimaryEntries();



        //add point to graph
        rpmGraph.clearData(true);
        long maxRpmValue = 0;
        for (int i = 0; i < rpmList.size(); ++i) {
            final PerformanceData.PerformanceEntry entry = rpmList.get(i);
            if (entry.value > maxRpmValue) {
                maxRpmValue = entry.value;
            }
        }

        // A peak of 0 or less, which includes an empty list, or a peak above 10000 is replaced by
        // 10000; a peak of 7200 stays 7200.
        if (maxRpmValue <= 0 || maxRpmValue > 10000) {
            maxRpmValue = 10000;
        }

        for (int i = 0; i < rpmList.size(); ++i) {
            final PerformanceData.PerformanceEntry entry = rpmList.get(i);
            // Points are added one by one in list order, each with the same maximum, so they share
            // one scale.
            rpmGraph.addTimedPoint(entry.value, 0.0F, maxRpmValue, 0, true);
        }


        //populate graph 2
        final ArrayList<PerformanceData.PerformanceEntry> torqueList = getProvider()
                .getSecondaryEntries();

        torqueGraph.clearData(true);
        long maxTorqueValue = 0;
        for (int i = 0; i < torqueList.size(); ++i) {
            final PerformanceData.PerformanceEntry entry = torqueList.get(i);
            if (entry.value > maxTorqueValue) {
                maxTorqueValue = entry.value;
            }
        }

        // Same clamp with a ceiling of 30: a peak of 24 stays 24, while 0 or 45 becomes 30.
        if (maxTorqueValue <= 0 || maxTorqueValue > 30) {
            maxTorqueValue = 30;
        }

        for (int i = 0; i < torqueList.size(); ++i) {
            final PerformanceData.PerformanceEntry entry = torqueList.get(i);
            torqueGraph.addTimedPoint(entry.value, 0.0F, maxTorqueValue, 0, true);

        }

        // refreshData only ensures that one list has at least 10 entries, so either list can be
        // empty here; an empty graph gets no animation.
        if(rpmList.size()>0)
            startRpmAnimation();

        if(torqueList.size()>0)
            startTorqueAnimation();
    }

    /**
     * Called from onCreateView to fill the readouts from statistics the provider already holds;
     * without a provider the initial "0.0" and "0" stay.
     */
    private void refreshSummary() {
        final DashboardDataProvider dataProvider = getProvider();
        if (null == dataProvider) {
            return;
        }
        final MountDataStatistics data = dataProvider.getMountStatistics();
        updateSummaryData(data);
    }

    /**
     * maxRPM is shown in thousands with one decimal to match the " x1000" label, and maxTorque as
     * a whole number; 6840 gives 6.84, formatted as "6.8" in the default locale. Null statistics
     * are logged and leave the texts unchanged.
     */
    private void updateSummaryData(MountDataStatistics data) {
        if (null == data) {
            AppLog.error("PerformanceSummary updateSummaryData data is null");
            return;
        }
        final float maxRpmValue = ((float) data.maxRPM) / 1000;
        final int maxTorqueValue = data.maxTorque;
        String maxRpm = String.format("%.1f", maxRpmValue);
        String maxTorque = String.format("%d", maxTorqueValue);
        maxRpmText.setText(maxRpm);
        maxTorqueText.setText(maxTorque);
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();
        // Before onActivityCreated finishes, or after onDestroyView, there are no registrations to
        // undo.
        if (!isReady) {
            AppLog.warn("PerformanceSummary  onFragmentPaused mIsReady is not true");
            return;
        }

        unregisterDataListeners();
        if (rpmGraph != null) {
            rpmGraph.animated = false;
        }

        if (torqueGraph != null) {
            torqueGraph.animated = false;
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Page tracking and analytics fire on every resume, before the readiness check, so they
        // are recorded even when the data refresh is skipped.
        TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_PERFORMANCE");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_PERFORMANCE);
        if (!isReady) {
            AppLog.warn("PerformanceSummary  onFragmentResumed mIsReady is not true");
            return;
        }

        refreshData();

    }

    /**
     * refreshData runs before isReady is set, so a pause or resume arriving earlier skips its data
     * work, and the first registration of keys 12 and 13 happens here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        refreshData();
        isReady = true;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dashboard_summary, container,
                false);
        // The dual info block holds a left and a right readout, each with a value text and a unit
        // label.
        final View infoLayout = layout.findViewById(R.id.info_dual);
        infoLayout.setVisibility(View.VISIBLE);
        final View leftInfoLayout = infoLayout.findViewById(R.id.info_left);
        final View rightInfoLayout = infoLayout.findViewById(R.id.info_right);
        maxRpmText =
                (TextView) leftInfoLayout.findViewById(R.id.text_left);
        maxRpmUnitText =
                (TextView) leftInfoLayout.findViewById(R.id.unit_left);
        maxTorqueText =
                (TextView) rightInfoLayout.findViewById(R.id.text_right);
        maxTorqueUnitText =
                (TextView) rightInfoLayout.findViewById(R.id.unit_right);

        //set typeface
        LocaleTypefaces.applyRegularFontFallback(inflater.getContext(), maxRpmText);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), maxRpmUnitText);
        LocaleTypefaces.applyRegularFontFallback(inflater.getContext(), maxTorqueText);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), maxTorqueUnitText);

        // The initial texts have the same shapes that updateSummaryData produces: one decimal on
        // the left, an integer on the right.
        maxRpmText.setText("0.0");

        TextSpanBuilder rpmBuilder = new TextSpanBuilder();
        // Each unit label is the localised title in its accent colour followed by a white suffix:
        // " x1000" on the left, and a space plus the torque unit on the right.
        rpmBuilder.appendSpanFromEnd(getString(R.string.second_dashboard_stationary_max_rpm),
                new ForegroundColorSpan(getResources().getColor(R.color.meter_perf_gradient_2)));
        rpmBuilder.appendSpanFromEnd(" x1000", new ForegroundColorSpan(0xFFFFFFFF));
        maxRpmUnitText.setText(rpmBuilder.build());
        maxTorqueText.setText("0");

        TextSpanBuilder torqueBuilder = new TextSpanBuilder();
        torqueBuilder
                .appendSpanFromEnd(getString(R.string.second_dashboard_stationary_max_torque),
                        new ForegroundColorSpan(getResources().getColor(R.color
                                .meter_perf_gradient_3
                        )));
        torqueBuilder.appendSpanFromEnd(" " + getString(R.string
                .second_dashboard_riding_torque_gauge_unit), new ForegroundColorSpan(0xFFFFFFFF));
        maxTorqueUnitText.setText(torqueBuilder.build());

        // Must come after the four text views are bound, since updateSummaryData writes into them.
        refreshSummary();
        graphContainer = layout.findViewById(R.id.graph_dual);
        graphContainer.setVisibility(View.VISIBLE);
        defaultImage = (ImageView) layout.findViewById(R.id.daul_def_img);


        // Both graphs are looked up inside the graph container rather than the whole layout.
        setupRpmGraph(inflater, graphContainer);
        setupTorqueGraph(inflater, graphContainer);
        // rootView is assigned before the listener is added, because the listener removes itself
        // through rootView and getActionButton later animates it.
        rootView = layout;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the provider registrations and blocks further pause and resume data work until
        // onActivityCreated runs again.
        unregisterDataListeners();
        isReady = false;
    }

    /**
     * Each call for id 1 builds a new transition bound to the current rootView; every other id
     * returns null.
     */
    @Override
    public ActionHost.ActionReceiver getActionButton(int buttonId) {
        switch (buttonId) {
            case 1: {
                return new ScaleFadeTransition(rootView);
            }
            default:
                return null;
        }

    }

    @Override
    public String getTitle() {
        return "PerformanceSummary ";
    }

    /**
     * Enlarges the target to 2.5 times its size on both axes while fading it from opaque to
     * transparent over 350 ms, then reports completion through onSecondary when callbacks were
     * given. The view is left at that scale and alpha.
     */
    private static final class ScaleFadeTransition implements ActionHost.ActionReceiver {

        private View targetView;

        public ScaleFadeTransition(View targetView) {
            this.targetView = targetView;
        }

        private void playScaleFade(final ActionHost.ActionCallbacks callbacks) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, View.SCALE_X.getName(), 1f, 2.5f);
            scaleX.setDuration(350);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, View.SCALE_Y.getName(), 1f, 2.5f);
            scaleY.setDuration(350);
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(targetView, View.ALPHA.getName(), 1f,
                    0f);
            fadeOut.setDuration(350);

            // Play animations
            AnimatorSet as = new AnimatorSet();
            // The interpolator is set on the whole set, so all three animators accelerate together
            // with factor 1.5.
            as.setInterpolator(new AccelerateInterpolator(1.5f));
            as.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Callbacks may be null, as initViews passes, so the end notification is
                    // guarded.
                    if (callbacks != null) {
                        callbacks.onSecondary();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            as.playTogether(scaleX, scaleY, fadeOut);
            as.start();
        }

        @Override
        public void onAction(ActionHost.ActionCallbacks callbacks) {
            playScaleFade(callbacks);
        }
    }


}
