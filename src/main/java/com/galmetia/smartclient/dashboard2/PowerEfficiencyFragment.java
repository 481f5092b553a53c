/*
 * Shows riding efficiency as a dashboard panel: a 270-degree arc meter for the current consumption
 * or regeneration power, a scrolling efficiency graph with an average label, and the latest
 * efficiency as text. onCreateView sizes and configures the meter and graph views from the screen
 * width. onActivityCreated plays a transition, starts tracking and sets viewCreated; after that,
 * onFragmentResumed and onFragmentPaused start and stop tracking. Tracking registers the inner
 * EfficiencyDataListener on provider channel 2 and forces a replay of the stored efficiency
 * history. Each mount callback then replays the history when the provider reports it ready and
 * animates the arc, and an update may swap the graph for a temperature-derating notice, which also
 * asks a parent PowerFragment to hide its meter.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.control.AnimCircularArcView;
import com.galmetia.smartclient.control.AnimGraphViewDataDisplay;
import com.galmetia.smartclient.control.CircularArcView;
import com.galmetia.smartclient.control.EfficiencyAnimGraphViewDataDisplay;
import com.galmetia.smartclient.control.GraphViewAxis;
import com.galmetia.smartclient.control.graph.BitmapOptions;
import com.galmetia.smartclient.control.graph.FadeOptions;
import com.galmetia.smartclient.control.graph.ImageOptions;
import com.galmetia.smartclient.control.graph.OptionsBuilder;
import com.galmetia.smartclient.control.graph.PaintOptions;
import com.galmetia.smartclient.control.graph.ScaleOptions;
import com.galmetia.smartclient.control.graph.ScrollOptions;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.model.EfficiencyTracker;
import com.galmetia.smartclient.util.FontManager;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.util.ArrayList;

public class PowerEfficiencyFragment extends PanelFragment {

    /**
     * Sentinel passed to applyMode when no power direction is known yet; it falls back to the
     * consumption arc, mode 0.
     */
    private static final int DIRECTION_NONE = -1;
    private View rootView;
    private EfficiencyAnimGraphViewDataDisplay graphView;
    private View endpointText;
    private AnimCircularArcView meterArc;
    private TextView mainValue;
    private TextView mainValueUnit;
    private TextView extraInfo;
    private View temperatureDerating;
    /**
     * Arc mode currently drawn: 0 for consumption, 1 for regeneration. updateArc compares against
     * it, so colors and mirroring are reapplied only when the direction changes.
     */
    private int arcMode;
    /**
     * Last requested derating state, kept so that repeated calls with the same value do nothing.
     */
    private boolean temperatureDeratingVisible;
    /**
     * True only between onActivityCreated and onDestroyView; the resume and pause hooks check it
     * so tracking never starts or stops against views that have not been built.
     */
    private boolean viewCreated;
    /**
     * Created once with the fragment, so the same instance is added to and removed from the
     * provider on every start and stop, and its fields persist between them.
     */
    private EfficiencyDataListener dataListener = new EfficiencyDataListener();

    /**
     * Shows the debug text line only when mount-mode data display is enabled. It runs at view
     * creation and on each resume, so a changed setting takes effect, and it skips a null
     * extraInfo.
     */
    private void updateExtraInfoVisibility() {
        if (AppConfig.getInstance().isShowMountModeData()) {
            if (extraInfo != null) {
                extraInfo.setVisibility(View.VISIBLE);
            }
        } else {
            if (extraInfo != null) {
                extraInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reverses startTracking and resets the display: unregisters from the channel when a provider
     * exists, clears the graph, resets the arc animation and hides the derating notice. It
     * dereferences graphView and meterArc, so it may run only after onCreateView.
     */
    private void stopTracking() {
        DashboardDataProvider provider = getProvider();
        if (provider != null) {
            // 2: efficiency data channel
            provider.removeListener(2);
        }

        graphView.clearData(true);

        meterArc.resetAnimation();

        // Going through setTemperatureDeratingVisible also restores graph_root and the parent
        // meter if the notice was showing.
        setTemperatureDeratingVisible(false);
    }

    /**
     * Besides registering the listener, it raises the energy flag and calls refreshData(true), so
     * the graph is rebuilt from the whole stored history at once rather than waiting for the next
     * ready signal. It requires getProvider() to return a provider.
     */
    private void startTracking() {
        TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_POWER_EFFICIENCY");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_POWER_EFFICIENCY);

        getProvider().addListener(2, dataListener);
        getProvider().setEnergyFlag(true);
        dataListener.refreshData(true);
    }

    /**
     * The id becomes the fragment's tag; no arguments bundle is set.
     */
    public static PowerEfficiencyFragment newInstance(String id) {
        PowerEfficiencyFragment result = new PowerEfficiencyFragment();
        result.setTag(id);
        return result;
    }

    private void setExtraInfoText(String text) {
        if (extraInfo == null) {
            return;
        }

        extraInfo.setText(text);
    }

    /**
     * Rebuilds meterArc for a power direction. Mode 1 uses the regeneration gradient and turns the
     * view 180 degrees about its Y axis; any other mode keeps the power-out gradient with no
     * rotation. The arc starts at 135 degrees with a 270-degree sweep limit, and the gradient
     * stops sit at 0 and 0.7.
     */
    private void applyArcColors(Resources res, int mode) {
        final int colors[] = {
                res.getColor(R.color.meter_power_out_ring_gradient_start),
                res.getColor(R.color.meter_power_out_ring_gradient_end) };

        if (mode == 0) {
            colors[0] = res.getColor(R.color.meter_power_out_ring_gradient_start);
            colors[1] = res.getColor(R.color.meter_power_out_ring_gradient_end);
        }

        float rotateY = 0f;
        if (1 == mode) {
            // regen: mirrored arc
            colors[0] = res.getColor(R.color.meter_regen_gradient_2_10p_opacity);
            colors[1] = res.getColor(R.color.meter_regen_gradient_1);
            rotateY = 180f;
        }

        // Clears the arc's animation state before reconfiguring; updateArc pairs each mode change
        // with lastArcValue = 0 so the next animation starts from zero.
        meterArc.resetAnimation();
        CircularArcView.ArcBuilder arcBuilder = new CircularArcView.ArcBuilder();
        arcBuilder.setStrokeRatio(0.06f);
        arcBuilder.setColor(Color.BLACK);
        arcBuilder.setStartAngle(135f);
        arcBuilder.setSweepLimit(270f);
        arcBuilder.setOffset(0.02f);
        meterArc.configure(arcBuilder.build(), 0, colors, new float[] { 0f, 0.7f });

        // The key differs per orientation: "PowerEfficiency 0.0" for consumption and
        // "PowerEfficiency 180.0" for regeneration, since a concatenated float keeps its decimal
        // part.
        meterArc.setSharedKey("PowerEfficiency " + rotateY);
        meterArc.setRotationY(rotateY);
        meterArc.invalidate();
    }

    /**
     * Normalizes DIRECTION_NONE to 0, applies that mode's arc colors and returns the mode actually
     * applied, which callers store in arcMode.
     */
    private int applyMode(int mode) {

        if (DIRECTION_NONE == mode) {
            mode = 0;
        }

        applyArcColors(getResources(), mode);

        return mode;
    }

    /**
     * The new state is recorded before the series check. When isAnyAxSeries is false, the call
     * only updates the flag: no view changes, and the parent meter is not touched. When the notice
     * is shown, it replaces graph_root, and its margins depend on whether a software footer bar is
     * present.
     */
    private void setTemperatureDeratingVisible(boolean visible) {
        if (temperatureDeratingVisible == visible) {
            return;
        }

        temperatureDeratingVisible = visible;

        if (!CustomizeMgr.getInstance().isAnyAxSeries()) {
            return;
        }

        if (visible) {
            temperatureDerating.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.graph_root).setVisibility(View.GONE);

            View view = temperatureDerating.findViewById(R.id.temperature_derating);
            // Margins are written into the existing layout params and then set again, so the view
            // requests a new layout.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();

            if (AppConfig.getInstance().isSoftwareFootBar()) {
                params.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.dashboard_temperature_derating_margin_top_footer);
                params.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.dashboard_temperature_derating_margin_bottom_footer);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.dashboard_temperature_derating_margin_top);
                params.bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.dashboard_temperature_derating_margin_bottom);
            }

            view.setLayoutParams(params);
        } else {
            temperatureDerating.setVisibility(View.GONE);
            rootView.findViewById(R.id.graph_root).setVisibility(View.VISIBLE);
        }

        // hide meter
        Fragment parent = getParentFragment();

        // The parent's meter is hidden exactly while the notice is shown.
        if (parent instanceof PowerFragment) {
            ((PowerFragment) parent).setMeterHidden(visible);
        }
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();

        // Skipped before onActivityCreated has run, since there is nothing to stop yet.
        if (!viewCreated) {
            return;
        }

        stopTracking();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        if (!viewCreated) {
            return;
        }

        // Resets the arc to the consumption colors; the next mount update switches to regeneration
        // if the data calls for it.
        startTracking();
        arcMode = applyMode(DIRECTION_NONE);
        updateExtraInfoVisibility();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug("PowerEfficiency [MD]onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        // run the transition for the current action key
        final ActionHost.ActionReceiver receiver = getActionButton(index);
        // The receiver that getActionButton returns for index is run with a null callback; the
        // fade-in for key 0 never touches the callback.
        if (receiver != null) {
            receiver.onAction(null);
        }

        // viewCreated is set only after this first start, so later resume and pause hooks take
        // over tracking from here on.
        startTracking();
        viewCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated unattached; the meter and graph views are then resized from the
        // screen width in pixels.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.dashboard_graph, container, false);
        Resources res = inflater.getContext().getResources();

        float screenWidth = getResources().getDisplayMetrics().widthPixels;

        //arc
        int arcSize = (int) (0.8f * screenWidth);
        // Sizes scale with width. On a 1080 px screen, the arc is 864 px square, the inner circle
        // is 834 px (834.84 truncated), and the graph is 806 px wide by 834 px high.
        int innerCircleSize = (int) (0.773f * screenWidth);
        int graphViewWidth = (int) (screenWidth * 0.747f);

        FrameLayout.LayoutParams lpMeter = new FrameLayout.LayoutParams(arcSize, arcSize);
        lpMeter.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams layoutParamsGraph = new FrameLayout.LayoutParams(graphViewWidth, innerCircleSize);
        layoutParamsGraph.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams lpInnerBase = new FrameLayout.LayoutParams(innerCircleSize, innerCircleSize);
        lpInnerBase.gravity = Gravity.CENTER;

        // The endpoint text area is a square as wide as the graph.
        int endpointSize = graphViewWidth;
        FrameLayout.LayoutParams lpEndpoint = new FrameLayout.LayoutParams(endpointSize, endpointSize);
        lpEndpoint.gravity = Gravity.CENTER;

        mainValue = (TextView) root.findViewById(R.id.main_value);
        mainValueUnit = (TextView) root.findViewById(R.id.main_value_unit);

        LocaleTypefaces.applyRegularFontFallback(getContext(), mainValue);
        LocaleTypefaces.applyBoldFont(getContext(), mainValueUnit);

        mainValueUnit.setText(R.string.second_dashboard_efficiency_unit);

        extraInfo = (TextView) root.findViewById(R.id.extra_info);

        updateExtraInfoVisibility();

        // The back axis gets only a two-stop gradient and a half-height ratio; the front axis
        // carries the labels.
        GraphViewAxis graphViewAxisBg = (GraphViewAxis) root.findViewById(R.id.graph_axis_back);
        graphViewAxisBg.setLayoutParams(layoutParamsGraph);

        // Option - back axis
        BitmapOptions op1 = new BitmapOptions();
        op1.colors = new int[] { res.getColor(R.color.meter_base_gradient_to_1),
                res.getColor(R.color.meter_base_gradient_from) };
        op1.positions = new float[] { 0f, 1f };

        GraphViewAxis.AttributesBuilder attrsBg = new GraphViewAxis.AttributesBuilder();
        attrsBg.setHeightRatio(0.5f);
        attrsBg.setGradient(op1);
        graphViewAxisBg.setAttribute(attrsBg.build());

        GraphViewAxis graphViewAxis = (GraphViewAxis) root.findViewById(R.id.graph_axis_front);
        graphViewAxis.setLayoutParams(lpInnerBase);

        // X labels run 10, 5, 0 across the width at 20%, 50% and 80%; Y labels mark 0 and 100 at
        // 10% and 90%.
        GraphViewAxis.Labels lbs1 = new GraphViewAxis.Labels();
        lbs1.title = getResources().getString(R.string.second_dashboard_riding_efficiency_gauge_meter_description);
        lbs1.labels = new String[] { "10", "5", "0" };
        lbs1.positions = new float[] { 0.2f, 0.5f, 0.8f };
        lbs1.textSize = res.getDimensionPixelSize(R.dimen.dashboard_meter_graph_x_axis_text_size);
        lbs1.textColor = res.getColor(R.color.dark_gray_3);

        GraphViewAxis.Labels lbs2 = new GraphViewAxis.Labels();
        lbs2.labels = new String[] { "0", "100" };
        lbs2.positions = new float[] { 0.1f, 0.9f };
        lbs2.textSize = res.getDimensionPixelSize(R.dimen.dashboard_meter_graph_x_axis_text_size);
        lbs2.textColor = res.getColor(R.color.dark_gray_3);

        GraphViewAxis.AttributesBuilder attrs = new GraphViewAxis.AttributesBuilder();
        attrs.setHeightRatio(0.5f);
        attrs.setXLabels(lbs1);
        attrs.setYLabels(lbs2);
        graphViewAxis.setAttribute(attrs.build());

        // The base arc is a fixed 270-degree track that shares lpMeter with meterArc. meterArc,
        // set up in applyArcColors with the same start angle and stroke, uses a sweep limit
        // instead of a fixed sweep angle.
        final int[] baseArcStartColor = new int[] {
                res.getColor(R.color.meter_base_gradient_from),
                res.getColor(R.color.meter_base_gradient_to_1) };
        CircularArcView baseArc = (CircularArcView) root.findViewById(R.id.meter_base);
        baseArc.setLayoutParams(lpMeter);
        CircularArcView.ArcBuilder baseArcBuilder = new CircularArcView.ArcBuilder();
        baseArcBuilder.setStrokeRatio(0.06f);
        baseArcBuilder.setColor(Color.BLACK);
        baseArcBuilder.setStartAngle(135f);
        baseArcBuilder.setSweepAngle(270f);
        baseArc.configure(baseArcBuilder.build(), 2, baseArcStartColor, new float[] { 0f, 1f });

        meterArc = (AnimCircularArcView) root.findViewById(R.id.meter_presenter_arc);
        meterArc.setLayoutParams(lpMeter);
        // The meter starts in consumption mode until the first mount update says otherwise.
        arcMode = applyMode(DIRECTION_NONE);

        graphView = (EfficiencyAnimGraphViewDataDisplay) root.findViewById(R.id.graph);
        graphView.setLayoutParams(layoutParamsGraph);

        // These options reach the graph in one build: half-alpha fade, a 0.78 scale with a 0.03
        // offset, a scroll speed taken from the small stroke-size dimension, a gradient stroke
        // bitmap, a background bitmap repeated by mode 2, and an endpoint paint.
        final FadeOptions fadeOptions = new FadeOptions();
        fadeOptions.alpha = 0.5f;

        final ScaleOptions scaleOptions = new ScaleOptions();
        scaleOptions.ratio = 0.78f;
        scaleOptions.offset = 0.03f;

        ScrollOptions scrollOptions = new ScrollOptions();
        scrollOptions.speed = res.getDimensionPixelSize(R.dimen.dashboard_graph_stroke_size_s);
        scrollOptions.mode = -1;

        BitmapOptions strokeOptions = new BitmapOptions();
        strokeOptions.index = 2;
        strokeOptions.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dashboard_eff_gradient_stroke);

        ImageOptions imageOptions = new ImageOptions();
        imageOptions.repeat = 2;
        imageOptions.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dashboard_eff_gradient_bg);

        // last point effect
        PaintOptions paintOptions = new PaintOptions();
        paintOptions.endColor = getResources().getColor(R.color.meter_base_gradient_to_1);
        paintOptions.enabled = true;
        paintOptions.width = getResources().getDimensionPixelSize(R.dimen.dashboard_meter_graph_endpoint_radius);

        OptionsBuilder optionsBuilder = new OptionsBuilder();

        optionsBuilder.setScrollOptions(scrollOptions);
        optionsBuilder.setImageOptions(imageOptions);
        optionsBuilder.setFadeOptions(fadeOptions);
        optionsBuilder.setScaleOptions(scaleOptions);
        optionsBuilder.setBitmapOptions(strokeOptions);
        optionsBuilder.setPaintOptions(paintOptions);

        graphView.setAttribute(optionsBuilder.build());

        // addPoint fills this area and makes it visible after each complete history batch.
        endpointText = root.findViewById(R.id.graph_endpoint_text);
        endpointText.setLayoutParams(lpEndpoint);

        View view = root.findViewById(R.id.inner_text);
        view.setLayoutParams(lpInnerBase);

        // Looked up here, but shown or hidden only by setTemperatureDeratingVisible.
        temperatureDerating = root.findViewById(R.id.temperature_derating);

        rootView = root;

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops tracking unconditionally, then clears viewCreated so later pause and resume calls
        // skip the view work.
        stopTracking();
        viewCreated = false;
    }

    @Override
    public ActionHost.ActionReceiver getActionButton(int key) {
        // Keys 0 and 3 map to fades of the whole root view; any other key has no action and
        // returns null.
        switch (key) {
        case 0:
            // fade in
            return new FadeInTransition(rootView);
        case 3:
            // fade out
            return new FadeOutTransition(rootView);
        default:
            return null;
        }
    }

    @Override
    public String getTitle() {
        return "PowerEfficiency ";
    }

    /**
     * Fades the view from its current alpha to fully transparent in 300 ms. It reports onPrimary
     * when the animation starts and onSecondary when it ends, ignores cancel and repeat, and needs
     * a non-null callback.
     */
    private static final class FadeOutTransition implements ActionHost.ActionReceiver {
        private View view;

        public FadeOutTransition(View view) {
            this.view = view;
        }

        @Override
        public void onAction(final ActionHost.ActionCallbacks callback) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, View.ALPHA.getName(), 0f);
            animator.setDuration(300L);
            AnimatorSet set = new AnimatorSet();
            set.play(animator);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onSecondary();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    callback.onPrimary();
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            set.start();
        }
    }

    /**
     * Fades the view from transparent to opaque in 150 ms; the callback is never used.
     */
    private static final class FadeInTransition implements ActionHost.ActionReceiver {
        private View view;

        public FadeInTransition(View view) {
            this.view = view;
        }

        @Override
        public void onAction(ActionHost.ActionCallbacks callback) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA.getName(), 0f, 1f);
            animator.setDuration(150L);
            animator.start();
        }
    }

    /**
     * Receives mount data on channel 2 and drives the graph, the main value and the arc through
     * the enclosing fragment's views.
     */
    public class EfficiencyDataListener implements DashboardDataProvider.DashboardListener {
        /**
         * Arc value drawn by the previous update, used as the start of the next animation; it is
         * reset to 0 whenever the arc mode flips.
         */
        private float lastArcValue;
        /**
         * Set after the last point of a history batch, so the next batch's first point clears the
         * graph first. Each refresh therefore redraws the whole history instead of appending it
         * again.
         */
        private boolean pendingClear;

        /**
         * Plots one point from efficiency and distance delta in a -20 to 100 range, with the
         * entry's window as the average. On the last point, the endpoint label shows the average
         * truncated to an int (42.9 shows "42"), tagged AVG.
         */
        private void addPoint(float[] point, float min, float max, final float average,
                boolean animate, boolean isLast) {
            if (pendingClear) {
                graphView.clearData(false);
                pendingClear = false;
            }
            graphView.setEfficiencyValues(point[0], point[1], min, max, average, animate, false);
            if (isLast) {
                pendingClear = true;
                // runOnUiThread runs the view updates at once when already on the UI thread and
                // otherwise queues them; getActivity() must be non-null here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView primary = (TextView) endpointText.findViewById(R.id.text_primary);
                        primary.setText(String.valueOf((int) average));
                        primary.setTypeface(FontManager.getInstance().getTypeface(getContext(), 6));
                        View label = endpointText.findViewById(R.id.graph_endpoint_text_lable);
                        // The graph moves the label onto its average line on every draw.
                        graphView.setLabelViews(label, primary);
                        TextView secondary = (TextView) endpointText.findViewById(R.id.text_secondary);
                        secondary.setText("AVG");
                        secondary.setTypeface(FontManager.getInstance().getTypeface(getContext(), 4));
                        if (endpointText.getVisibility() != View.VISIBLE) {
                            endpointText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        /**
         * The third argument is ignored. Progress runs from "from" to "to" out of a full scale of
         * range, drawn on a 270-degree arc.
         */
        private void animateArc(float to, float from, float unused, float range) {
            AnimCircularArcView.ArcBuilder builder = new AnimCircularArcView.ArcBuilder(270f);
            builder.setRange(from, to, range);
            AnimCircularArcView.ArcData animation = builder.build();
            meterArc.queueArc(animation);
        }

        private void updateArc(DashboardTripData data) {
            long powerIn = data.consumptionPower;
            // Regeneration is chosen when consumption is negative, or zero with non-zero regen;
            // positive consumption, or both zero, selects the consumption arc. Example: in=0,
            // out=5 gives a regen value of 0.5 of full scale 2, a quarter of the arc; in=40 gives
            // 4.0 of 8, half the arc.
            if (powerIn <= 0L && (powerIn != 0L || data.regenPower != 0L)) {
                if (arcMode != 1) {
                    arcMode = applyMode(1);
                    lastArcValue = 0f;
                }
                float value = data.regenPower / 10f;
                animateArc(value, lastArcValue, 0f, 2f);
                lastArcValue = value;
            } else {
                if (arcMode != 0) {
                    arcMode = applyMode(0);
                    lastArcValue = 0f;
                }
                float value = data.consumptionPower / 10f;
                // The powerIn arc has a full scale of 8, the powerOut arc one of 2.
                animateArc(value, lastArcValue, 0f, 8f);
                lastArcValue = value;
            }
        }

        /**
         * Follows the same path as onMountUpdated, with a "demo " prefix on the debug text, but
         * leaves the derating notice unchanged.
         */
        @Override
        public void onMountChanged(DashboardTripData data) {
            if (AppConfig.getInstance().isShowMountModeData()) {
                String text = "demo e=" + data.powerEfficiency + ", in=" + data.consumptionPower + ", out=" + data.regenPower;
                setExtraInfoText(text);
            }
            refreshData(false);
            updateArc(data);
        }

        @Override
        public void onMountUpdated(DashboardTripData data) {
            if (AppConfig.getInstance().isShowMountModeData()) {
                String text = "e=" + data.powerEfficiency + ", in=" + data.consumptionPower + ", out=" + data.regenPower;
                setExtraInfoText(text);
            }
            refreshData(false);
            updateArc(data);
            // Only a deRating value of exactly 1 shows the notice; any other value hides it.
            boolean derating = data.deRating == 1L;
            setTemperatureDeratingVisible(derating);
        }

        /**
         * Replays the provider's whole efficiency history when forced or when the provider reports
         * new entries, clearing that flag first so one signal triggers one replay. Points are
         * added without animation, and only the final one is marked last. mainValue ends on the
         * newest entry's efficiency, and an empty history changes nothing.
         */
        public void refreshData(boolean force) {
            boolean pending = getProvider().isEnergyReady();
            if (force || pending) {
                getProvider().setEnergyFlag(false);
                ArrayList<EfficiencyTracker.EfficiencyEntry> history = getProvider().getEnergyEntries();
                int size = history.size();
                for (int i = 0; i < size; i++) {
                    EfficiencyTracker.EfficiencyEntry entry = history.get(i);
                    if (i == size - 1) {
                        addPoint(new float[] { entry.efficiency, entry.distanceDelta }, -20f, 100f, entry.window, false, true);
                        mainValue.setText(Long.toString(entry.efficiency));
                    } else {
                        addPoint(new float[] { entry.efficiency, entry.distanceDelta }, -20f, 100f, entry.window, false, false);
                        mainValue.setText(Long.toString(entry.efficiency));
                    }
                }
            }
        }

        /**
         * Status, energy, statistics and clear events are not used by this panel.
         */
        @Override
        public void onStatusChanged(int state, int value) {}

        @Override
        public void onEnergyUpdate(float first, float second, float third) {}

        @Override
        public void onStatistics(MountDataStatistics statistics) {}

        @Override
        public void onCleared() {}
    }
}
