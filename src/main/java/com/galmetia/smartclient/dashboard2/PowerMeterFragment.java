/*
 * Drives a dashboard meter that shows either motor output power or regeneration as a ring and a
 * text value. Two dashboard listeners, registered under keys 0 and 1, each filter the data updates
 * they handle. When needed they switch the shared mode (0 for power, 1 for regen), which recolors
 * and mirrors the ring through MeterArcs, and they queue an arc animation from their own previous
 * value to the new one. The text switcher follows the presenter arc's animation start, and a
 * derating flag swaps the graph for a temperature-derating view. Listeners are first registered
 * when the activity is created and then follow the panel's resume and pause hooks, while indexed
 * action animators play show, pulse and hide effects on the center views.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.control.AnimCircularArcView;
import com.galmetia.smartclient.control.CircularArcView;
import com.galmetia.smartclient.control.GradientTextView;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import app.log.AppLog;

/**
 *
 * main meter fragment, show motor output power
 *
 */
public class PowerMeterFragment extends PanelFragment {
    /**
     * Inflated meter layout, set in onCreateView; getActionButton and updateDeratingVisibility use
     * it, so they only work after the view exists.
     */
    private View rootView;
    /**
     * Owns the ring views and is created in onCreateView; setMode, the listeners and
     * unregisterListeners all call into it, so none of them may run before the view is created.
     */
    private MeterArcs meterArcs;

    private GradientTextView presenterTextPrimary;
    private GradientTextView presenterTextSecondary;
    private TextView unitText;
    private TextSwitcher presenterText;
    /**
     * -1 until initPanel runs, then 0 while output power is shown and 1 while regeneration is
     * shown; a listener that finds another mode calls setMode and restarts its arc from 0.
     */
    private int mode = -1;
    private View centerCircle, centerInfo;
    /**
     * True between onActivityCreated and onDestroyView; the resume and pause hooks check it so
     * they never register or unregister listeners without a view.
     */
    private boolean attached;
    /**
     * Last derating state applied; it starts false, and updateDeratingVisibility returns at once
     * when asked for the same state again.
     */
    private boolean derated;
    private View deratingView;

    /**
     * Debug line showing raw and previous values; it is made visible and written only when
     * mount-mode data display is enabled, and every use is null-checked because the layout may
     * lack it.
     */
    private TextView extraInfo;

    /**
     * Text hook attached to the presenter arc; it is created once in applyRingColors and cleared
     * in onDestroyView, so the next view gets a fresh one.
     */
    private AnimCircularArcView.ArcStateListener animationListener;
    /**
     * Handles output-power data: it skips updates where consumption is 0 but regeneration is
     * positive, and otherwise shows consumption divided by 10 on a ring whose full scale is 8.
     */
    private DashboardDataProvider.DashboardListener powerListener = new DashboardDataProvider.DashboardListener() {
        // Value the arc last animated to in power mode; the next animation starts from it.
        private float previousValue;
        @Override
        public void onMountUpdated(DashboardTripData mountDataBuffer) {
            // Example: consumptionPower 0 with regenPower 15 returns here and nothing changes,
            // while consumptionPower 0 with regenPower 0 falls through and draws 0.
            if (mountDataBuffer.consumptionPower == 0 && mountDataBuffer.regenPower > 0 )
                return;
            // Entering power mode recolors the ring through setMode and resets previousValue, so
            // the arc grows from empty instead of from the value it had before the mode change.
            if (PowerMeterFragment.this.mode != 0) {
                PowerMeterFragment.this.mode = setMode(0);
                previousValue = 0;
                updatePowerData(mountDataBuffer);
            }else{
                updatePowerData(mountDataBuffer);

            }
            // Only a deRating of exactly 1 counts as derating; any other value hides the derating
            // view.
            boolean isDerating =  (1 == mountDataBuffer.deRating);

            updateDeratingVisibility(isDerating);
        }

        @Override
        public void onMountChanged(DashboardTripData mountDataBuffer) {

        }

        @Override
        public void onCleared() {

        }

        @Override
        public void onStatistics(MountDataStatistics mountDataStatistics) {

        }

        @Override
        public void onEnergyUpdate(float get, float mileage, float remainRange) {
            // Uses the same mode switch as onMountUpdated, but takes the value straight from the
            // callback argument and leaves derating untouched.
            if (PowerMeterFragment.this.mode != 0) {
                PowerMeterFragment.this.mode = setMode(0);
                previousValue = 0;
            }

            // update values on the ring
            float power = get/10;
            // Example: get 30 gives power 3.0, so the arc animates from previousValue to 3.0 on a
            // full scale of 8.
            meterArcs.setArcValues(previousValue, power, MeterArcs.MAX_POWER_OUT);
            if(AppConfig.getInstance().isShowMountModeData()) {
                if (null != extraInfo) {
                    AppLog.debug("PowerOutput power=" + get);
                    String text = "demo power=" + get + ", pre=" + previousValue;
                    extraInfo.setText(text);
                }
            }
            // Stored after the debug text is built, so "pre" shows the value this animation
            // started from.
            previousValue = power;
        }

        @Override
        public void onStatusChanged(int oldState, int newState) {

        }

        /***
         * Update power data
         *
         * @param mountDataBuffer
         */
        private void updatePowerData(DashboardTripData mountDataBuffer) {
            float power = mountDataBuffer.consumptionPower;
            AppLog.debug("PowerOutput updatePowerData: power=" + power + ", org=" + mountDataBuffer.consumptionPower);
            // Raw consumption is scaled by ten: 45 becomes 4.5 against MAX_POWER_OUT 8, and a raw
            // 80 reaches the maximum.
            power = power / 10;
            meterArcs.setArcValues(previousValue, power, MeterArcs.MAX_POWER_OUT);
            // update values on the ring
            if(AppConfig.getInstance().isShowMountModeData()) {
                if (null != extraInfo) {
                    String text = "power=" + (float) mountDataBuffer.consumptionPower + ", pre=" + previousValue;
                    extraInfo.setText(text);
                }
            }
            previousValue = power;
        }
    };
    /**
     * Handles regeneration data: it skips updates with positive consumption, or with both
     * consumption and regeneration at 0, and otherwise shows regenPower divided by 10 on a ring
     * whose full scale is 2.
     */
    private DashboardDataProvider.DashboardListener regenListener = new DashboardDataProvider.DashboardListener() {
        // Value the arc last animated to in regen mode, kept separately from the power listener's
        // value.
        private float previousValue;

        @Override
        public void onMountUpdated(DashboardTripData mountDataBuffer) {
            // Example: consumption 12 returns, consumption 0 with regen 0 returns (the power
            // listener does not skip that case), and consumption 0 with regen 7 continues.
            if ((mountDataBuffer.consumptionPower > 0) || (mountDataBuffer.consumptionPower == 0 && mountDataBuffer.regenPower == 0)) {
                return;
            }
            // Switching to regen mode mirrors and recolors the ring and restarts the arc from 0.
            if (1 != PowerMeterFragment.this.mode) {
                PowerMeterFragment.this.mode = setMode(1);
                previousValue = 0;

                updateRegenData(mountDataBuffer);
            } else {
                updateRegenData(mountDataBuffer);
            }
            boolean isDerating = ((1 == mountDataBuffer.deRating));

            updateDeratingVisibility(isDerating);
        }

        @Override
        public void onMountChanged(DashboardTripData mountDataBuffer) {
        }

        @Override
        public void onCleared() {
        }

        @Override
        public void onStatistics(MountDataStatistics mountDataStatistics) {

        }

        @Override
        public void onEnergyUpdate(float regen, float mileage, float remainRange) {
            if (1 != PowerMeterFragment.this.mode) {
                PowerMeterFragment.this.mode = setMode(1);
                previousValue = 0;
            }

            // update values on the ring
            float power = regen/10;
            // Example: regen 15 gives 1.5, measured against MAX_REGEN 2.
            meterArcs.setArcValues(previousValue, power, MeterArcs.MAX_REGEN);
            if(AppConfig.getInstance().isShowMountModeData()) {
                if (null != extraInfo) {
                    String text = "demo regen=" + regen + ", pre=" + previousValue;
                    extraInfo.setText(text);
                }
            }
                    previousValue = power;
        }

        @Override
        public void onStatusChanged(int oldState, int newState) {
        }

        /****
         * Update ring
         *
         * @param mountDataBuffer MountData
         */
        private void updateRegenData(DashboardTripData mountDataBuffer) {
            float power = mountDataBuffer.regenPower;
            AppLog.debug("PowerOutput updateRegenData: regen=" + power + ", org=" + mountDataBuffer.regenPower);
            // Example: regenPower 7 becomes 0.7, measured against MAX_REGEN 2.
            power = power / 10;

            meterArcs.setArcValues(previousValue, power, MeterArcs.MAX_REGEN);
            // update values on the ring
            if(AppConfig.getInstance().isShowMountModeData()) {
                if (null != extraInfo) {
                    String text = "regen=" + (float) mountDataBuffer.regenPower + ", pre=" + previousValue;
                    extraInfo.setText(text);
                }
            }
            previousValue = power;
        }
    };

    /**
     * Logs the page landing first, then attaches both listeners; when there is no provider, only
     * the logging happens.
     */
    private void registerListeners() {
        TrackHelper.openTrackUrl(
                getActivity(),
                "DASHBOARD_POWER_POWER");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_POWER_POWER);

        DashboardDataProvider dataProvider = getProvider();
        if (dataProvider != null) {
            // These keys match removeListener(0) and removeListener(1) in unregisterListeners.
            dataProvider.addListener(0, powerListener);
            dataProvider.addListener(1, regenListener);
        }
    }

    public static PowerMeterFragment newInstance(String label) {
        PowerMeterFragment powerMeterFragment = new PowerMeterFragment();

        powerMeterFragment.setTag(label);
        return powerMeterFragment;
    }

    /**
     * Chooses the ring gradient and mirror angle for a mode: mode 1 gets the regen colors and rotZ
     * 180, and every other value keeps the output-power colors and rotZ 0.
     */
    private void applyRingColors(Resources res, int aMode) {
        int gradientStart = res.getColor(R.color.meter_power_out_ring_gradient_start);
        int gradientEnd = res.getColor(R.color.meter_power_out_ring_gradient_end);
        float rotZ = 0;

        if(0 == aMode){
            gradientStart = res.getColor(R.color.meter_power_out_ring_gradient_start);
            gradientEnd = res.getColor(R.color.meter_power_out_ring_gradient_end);
        }
        if (1 == aMode) {
            gradientStart = res.getColor(R.color.meter_regen_gradient_2_10p_opacity);
            gradientEnd = res.getColor(R.color.meter_regen_gradient_1);
            rotZ = 180f;
        }

        // Resets both the presenter and lead arcs before the new gradient and mirror angle are
        // applied.
        meterArcs.stopAnimations();
        meterArcs.applyGradient(gradientStart, gradientEnd, rotZ);

        // create a listener of text
        if (animationListener == null) {
            // Done once per view: the text fade animations and the arc listener are set up here,
            // and a non-null animationListener means they are already in place.
            presenterText.setInAnimation(getContext(), R.anim.text_fade_in);
            presenterText.setOutAnimation(getContext(), R.anim.text_fade_out);
            // Called each time the presenter arc starts animating toward a value; the text shows
            // that target with one decimal, for example 4.5.
            animationListener = new AnimCircularArcView.ArcStateListener() {
                private float lastValue = 0;
                @Override
                public void onAnimationStart(float targetValue) {
                    // An unchanged target, such as 0.0 twice, replaces the text through
                    // setCurrentText without the fade; a new value goes through setText with the
                    // fade in and out.
                    if( targetValue == lastValue) {
                        presenterText.setCurrentText(String.format("%.1f", targetValue));
                    }else{
                        presenterText.setText(String.format("%.1f", targetValue));
                    }
                    lastValue = targetValue;
                }
            };
            meterArcs.setAnimationStateListener(animationListener);
        }
    }

    /**
     * Turns -1 into 0, applies that mode's ring colors, and returns the mode, which callers store
     * in the mode field.
     */
    private int setMode(int mode) {
        if (-1 == mode) {
            mode = 0;
        }

        // which color we'd like to apply.
        Resources res = getResources();
        applyRingColors(res, mode);

        return mode;
    }

    /**
     * Applies the ring colours of the current mode (-1 becomes 0) before any data arrives.
     */
    private void initPanel() {
        mode = setMode(mode);
    }

    /**
     * When a provider exists, removes both listeners and resets the arc animations; in every case
     * it then resets the derating state to false.
     */
    private void unregisterListeners() {
        DashboardDataProvider dataProvider = getProvider();
        if (dataProvider != null) {
            dataProvider.removeListener(0);
            dataProvider.removeListener(1);
            meterArcs.stopAnimations();
        }
        updateDeratingVisibility(false);
    }

    /**
     * Swaps between the ring graph and the temperature-derating view, and tells a parent
     * PowerFragment to hide or show its meter.
     */
    private void updateDeratingVisibility(boolean derated) {
        if(this.derated == derated){
            return;
        }
        // The new state is stored before the series check, so on non-AX configurations the state
        // is tracked but no view or parent changes happen.
        this.derated = derated;
        if(false == CustomizeMgr.getInstance().isAnyAxSeries()){
            return;
        }
        // When derated, the derating view becomes visible and graph_root is gone, and the
        // warning's top and bottom margins depend on whether the software foot bar is in use.
        if (derated) {
            deratingView.setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.graph_root).setVisibility(View.GONE);
            View tmp = deratingView.findViewById(R.id.temperature_derating);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tmp.getLayoutParams();
            if (AppConfig.getInstance().isSoftwareFootBar()) {
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_top_footer);
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_bottom_footer);
            } else {
                lp.topMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_top);
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_bottom);
            }
            tmp.setLayoutParams(lp);
        } else {
            deratingView.setVisibility(View.GONE);
            rootView.findViewById(R.id.graph_root).setVisibility(View.VISIBLE);
        }

        // Only a PowerFragment parent is notified; any other parent, or none, is left alone.
        PowerFragment powerFragment = null;
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PowerFragment)
            powerFragment = (PowerFragment) parentFragment;

        if (null != powerFragment)
            powerFragment.setMeterHidden(derated);
    }

    /**
     * Registers again on resume only after onActivityCreated has set attached; before that the
     * hook returns.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        if(false == attached) {
            return;
        }
        registerListeners();
    }

    /**
     * Pausing mirrors resuming: listeners are removed only while attached.
     */
    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();
        if(false == attached) {
            return;
        }
        unregisterListeners();
    }

    /**
     * Runs the animator for this panel's index with null callbacks, applies the initial ring
     * colors, registers the listeners, and then marks the fragment attached so later resume and
     * pause hooks take effect.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Index 0 gives ShowAnimator, 2 gives PulseAnimator and 3 gives HideAnimator; any other
        // index gives null and nothing plays.
        ActionHost.ActionReceiver actionReceiver = getActionButton(index);

        if (null != actionReceiver)
            actionReceiver.onAction(null);

        // Must come after onCreateView, because setMode uses meterArcs and presenterText.
        initPanel();
        registerListeners();
        attached = true;
    }

    /**
     * Inflates the meter, sizes the ring, info and circle views from the screen width, and keeps
     * the references that the listeners and animators use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.dashboard_meter, container, false);
        Resources res = inflater.getContext().getResources();
        DisplayMetrics dim = getResources().getDisplayMetrics();

        // Sizes are fractions of the screen width: at 1080 px the ring is 864 px, the info view
        // 668 px and the circle 662 px, after the int casts truncate.
        float realSizePower = dim.widthPixels * 0.8f;
        float realSizeInfo = dim.widthPixels * 0.619f;
        float realSizeCircle = dim.widthPixels * 0.613f;
        FrameLayout.LayoutParams lp;
        
        // Arc and Ring
        meterArcs = new MeterArcs(res, group, (int)realSizePower, (int)realSizePower );

        // Texts
        presenterText = (TextSwitcher)group.findViewById(R.id.meter_presenter_text);

        presenterTextPrimary = (GradientTextView)group.findViewById(R.id.meter_presenter_text1);
        presenterTextSecondary = (GradientTextView)group.findViewById(R.id.meter_presenter_text2);

        unitText = (TextView)group.findViewById(R.id.meter_presenter_unit);
        unitText.setText(R.string.second_dashboard_power_unit);
        // extra info
        extraInfo = (TextView) group.findViewById(R.id.extra_info);
        // The debug line is shown only during mount-mode data display; the listeners make the same
        // check before writing to it.
        if(AppConfig.getInstance().isShowMountModeData() ) {
            if (null != extraInfo) {
                extraInfo.setVisibility(View.VISIBLE);
            }
        }else{
            if (null != extraInfo) {
                extraInfo.setVisibility(View.GONE);
            }
        }

        // icon
        ImageView iconView = (ImageView) group.findViewById(R.id.meter_presenter_unit_icon);
        iconView.setBackground(getResources().getDrawable(R.drawable.icon_indicator_m_e_power_gray));

        LocaleTypefaces.applyRegularFontFallback(inflater.getContext(), presenterTextPrimary);
        LocaleTypefaces.applyRegularFontFallback(inflater.getContext(), presenterTextSecondary);
        LocaleTypefaces.applyBoldFont(inflater.getContext(), unitText);

        // Main content (info.)
        centerInfo = group.findViewById(R.id.dashboard_meter_center_info);
        // The info and circle views are square and centered in the FrameLayout.
        lp = new FrameLayout.LayoutParams((int)realSizeInfo, (int)realSizeInfo);
        lp.gravity = Gravity.CENTER;
        centerInfo.setLayoutParams(lp);

        // Main content (circle frame)
        centerCircle = group.findViewById(R.id.dashboard_meter_center_circle);
        lp = new FrameLayout.LayoutParams((int)realSizeCircle, (int)realSizeCircle);
        lp.gravity = Gravity.CENTER;
        centerCircle.setLayoutParams(lp);

        // keep root and derating view for later visibility changes
        rootView = group;
        deratingView = group.findViewById(R.id.temperature_derating);

        return group;
    }

    /**
     * Removes the listeners and drops animationListener so a recreated view gets its own text
     * hook; setting attached to false stops the resume and pause hooks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterListeners();
        attached = false;
        animationListener = null;
    }

    /**
     * Each call builds a new animator bound to the current rootView, so it must run after
     * onCreateView.
     */
    @Override
    public ActionHost.ActionReceiver getActionButton(int index) {
        switch(index) {
            case 0:
                return new ShowAnimator(rootView, true);

            // Pulse passes enableArc false, so it animates only the center views.
            case 2:
                return new PulseAnimator(rootView, false);

            case 3:
                return new HideAnimator(rootView);

            default:
                return null;
        }

    }

    @Override
    public String getTitle() {
        return "PowerOutput ";
    }

    // ----- inner class, animation controllers

    private static final class ShowAnimator implements ActionHost.ActionReceiver {
        /**
         * Set only when enableArc is true; otherwise the ring step in onAction is skipped.
         */
        private AnimCircularArcView arc;
        private View center, centerCircle;

        public ShowAnimator(View rootView, boolean enableArc) {
            centerCircle = rootView.findViewById(R.id.dashboard_meter_center_circle);
            center = rootView.findViewById(R.id.dashboard_meter_center_info);
            if (enableArc) {
                arc = (AnimCircularArcView) rootView.findViewById(R.id.meter_base);
            }
        }

        /**
         * Plays the show effect: the circle grows from 0.8 to 1 in 350 ms while fading in over 550
         * ms, the info view fades in over 600 ms, and the base arc gets a new 700 ms arc queued.
         */
        @Override
        public void onAction(ActionHost.ActionCallbacks callback) {

            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(centerCircle, View.SCALE_X.getName(), 0.8F, 1F);
            scaleXAnimator.setDuration(350);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(centerCircle, View.SCALE_Y.getName(), 0.8F, 1F);
            scaleYAnimator.setDuration(350);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(centerCircle, View.ALPHA.getName(), 0, 1);
            alphaAnimator.setDuration(550);

            AnimatorSet scale = new AnimatorSet();
            scale.setInterpolator(new DecelerateInterpolator(1.5F));

            scale.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
            scale.start();

            ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(center, View.ALPHA.getName(), 0, 1);
            alphaAnimator2.setDuration(600);
            alphaAnimator2.start();

            // animate ring
            if (null != arc) {
                // Queues a run over the base arc's full range, 0 to 360 out of 360, lasting 700
                // ms.
                AnimCircularArcView.ArcBuilder builder = new AnimCircularArcView.ArcBuilder(270);
                builder.setRange(0, 360, 360);
                builder.setDuration(700);

                AnimCircularArcView.ArcData arcData = builder.build();

                arc.queueArc(arcData);
            }
        }
    }

    private static final class PulseAnimator implements ActionHost.ActionReceiver {
        private AnimCircularArcView arc;
        private View center, centerCircle;

        public PulseAnimator(View rootView, boolean enableArc) {
            centerCircle = rootView.findViewById(R.id.dashboard_meter_center_circle);
            center = rootView.findViewById(R.id.dashboard_meter_center_info);
            if (enableArc) {
                arc = (AnimCircularArcView) rootView.findViewById(R.id.meter_base);
            }
        }

        /**
         * Pulses the circle: it starts at 1.22 scale and shrinks back to 1 over 300 ms, reporting
         * onPrimary as it starts and fading the info view in over 200 ms once it ends.
         */
        @Override
        public void onAction(final ActionHost.ActionCallbacks callback) {
            final ObjectAnimator scaleX1Animator = ObjectAnimator.ofFloat(centerCircle, View.SCALE_X.getName(), 1.22f, 1f);
            scaleX1Animator.setDuration(300);

            ObjectAnimator scaleY1Animator = ObjectAnimator.ofFloat(centerCircle, View.SCALE_Y.getName(), 1.22f, 1f);
            scaleY1Animator.setDuration(300);

            AnimatorSet scale1 = new AnimatorSet();
            scale1.setInterpolator(new DecelerateInterpolator(1.5F));

            scale1.playTogether(scaleX1Animator, scaleY1Animator);
            scale1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The callback may be null here, as it is when onActivityCreated runs the
                    // action.
                    if(null != callback)
                        callback.onPrimary();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The info view fades in only after the circle has settled, so the two steps
                    // play in sequence.
                    ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(center, View.ALPHA.getName(), 0, 1);
                    alphaAnimator2.setDuration(200);

                    final AnimatorSet alpha2 = new AnimatorSet();
                    alpha2.setInterpolator(new DecelerateInterpolator(1.5F));
                    alpha2.play(alphaAnimator2);
                    alpha2.start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            scale1.start();

            // animate arc
            if (null != arc) {
                AnimCircularArcView.ArcBuilder builder = new AnimCircularArcView.ArcBuilder(270);
                builder.setRange(0, 360, 360);
                builder.setDuration(700);

                AnimCircularArcView.ArcData arcData = builder.build();

                arc.queueArc(arcData);
            }
        }
    }

    static final class HideAnimator implements ActionHost.ActionReceiver {
        /**
         * Package-private because HideStartListener posts its delayed fade through this view.
         */
        View circleView;
        private View center;
        private View rootView;

        public HideAnimator(View rootView) {
            circleView = rootView.findViewById(R.id.dashboard_meter_center_circle);
            center = rootView.findViewById(R.id.dashboard_meter_center_info);
            this.rootView = rootView;
        }

        /**
         * Grows the circle from its current scale to 1.22 over 200 ms; HideStartListener reports
         * onPrimary as this starts and schedules the root fade 100 ms later.
         */
        private void animateCircleScale(ActionHost.ActionCallbacks callback) {
            //ring
            ObjectAnimator scaleX1Animator = ObjectAnimator.ofFloat(circleView, View.SCALE_X.getName(), 1.22f);
            scaleX1Animator.setDuration(200);

            ObjectAnimator scaleY1Animator = ObjectAnimator.ofFloat(circleView, View.SCALE_Y.getName(), 1.22f);
            scaleY1Animator.setDuration(200);

            AnimatorSet scale1 = new AnimatorSet();
            scale1.playTogether(scaleX1Animator, scaleY1Animator);
            scale1.setInterpolator(new DecelerateInterpolator(1.5F));

            scale1.addListener(new HideStartListener(this ,callback));
            scale1.start();
        }

        /**
         * Fades the whole root from its current alpha to 0.1 over 200 ms and reports onSecondary
         * when the fade ends; the callback must be non-null.
         */
        final void fadeRootAndFinish(final ActionHost.ActionCallbacks callback) {
            ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(rootView, View.ALPHA.getName(), 0.1f);
            alphaAnimator2.setDuration(200);
            alphaAnimator2.setInterpolator(new DecelerateInterpolator(1.5F));
            alphaAnimator2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onSecondary();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            alphaAnimator2.start();
        }

        /**
         * Fades the info view from its current alpha to 0 over 150 ms.
         */
        private void fadeInfo(final ActionHost.ActionCallbacks callback) {
            ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(center, View.ALPHA.getName(), 0);
            alphaAnimator2.setDuration(150);
            alphaAnimator2.start();
        }

        /**
         * Timeline: at 0 ms the info fade and the circle growth start and onPrimary fires, at 100
         * ms the root fade starts, and about 300 ms in onSecondary fires; the callback must not be
         * null, because HideStartListener calls it without a check.
         */
        @Override
        public void onAction(ActionHost.ActionCallbacks callback) {
            fadeInfo(callback);
            animateCircleScale(callback);
        }
    }

    private static class MeterArcs {
        /**
         * Two short marker arcs near the ring's start, one of them mirrored to the opposite end;
         * applyGradient draws the active one fully opaque and the other at 0.1 alpha.
         */
        private CircularArcView startArc, endArc;
        /**
         * baseArc is the background track, while presenterArc and leadArc animate together to the
         * current value.
         */
        private AnimCircularArcView baseArc, presenterArc, leadArc;

        /**
         * Full-scale values for the arc ranges, compared against the raw values divided by 10.
         */
        public static final float MAX_POWER_OUT = 8;
        public static final float MAX_REGEN = 2;

        /**
         * All five arcs share one centered LayoutParams of the given size, so they overlap
         * exactly; only the base and marker arcs are styled here, and the presenter and lead arcs
         * get their styling from applyGradient.
         */
        public MeterArcs(Resources res, View group, int widthPx, int heightPx ) {
            FrameLayout.LayoutParams lp;
            lp = new FrameLayout.LayoutParams(widthPx, heightPx);
            lp.gravity = Gravity.CENTER;
            int gradientPowerOutEnd = res.getColor(R.color.meter_power_out_ring_gradient_end);
            int gradientRegenEnd = res.getColor(R.color.meter_regen_gradient_2);

            // Ring color 1
            startArc = (CircularArcView) group.findViewById(R.id.meter_base_color1);
            startArc.setLayoutParams(lp);
            startArc.setVisibility(View.VISIBLE);
            startArc.setAlpha(0.1F);
            CircularArcView.ArcBuilder builderGradientArc = new CircularArcView.ArcBuilder();
            builderGradientArc.setStrokeRatio(0.24F);
            builderGradientArc.setColor(gradientPowerOutEnd);
            // A 0.95 degree sweep starting at 133.7 degrees ends at 134.65, putting a small mark
            // just before the base arc's 135 degree start.
            builderGradientArc.setStartAngle(133.7F);
            builderGradientArc.setSweepAngle(0.95F);
            startArc.setAttribute(builderGradientArc.build());

            // Ring color 2
            endArc = (CircularArcView) group.findViewById(R.id.meter_base_color2);
            endArc.setLayoutParams(lp);
            endArc.setVisibility(View.VISIBLE);
            endArc.setAlpha(0.1F);
            CircularArcView.ArcBuilder builderGradientArc2 = new CircularArcView.ArcBuilder();
            builderGradientArc2.setStrokeRatio(0.24F);
            builderGradientArc2.setColor(gradientRegenEnd);
            builderGradientArc2.setStartAngle(133.7F);
            builderGradientArc2.setSweepAngle(0.95F);
            endArc.setAttribute(builderGradientArc2.build());
            // Mirroring about the vertical axis moves this mark to the opposite end of the ring,
            // matching the mirrored regen arc.
            endArc.setRotationY(180F);

            // Background base
            int bgrGradientStart = res.getColor(R.color.meter_base_gradient_from);
            int bgrGradientEnd = res.getColor(R.color.meter_base_gradient_to_1);

            baseArc = (AnimCircularArcView) group.findViewById(R.id.meter_base);
            baseArc.setLayoutParams(lp);
            CircularArcView.ArcBuilder builderArcBase = new CircularArcView.ArcBuilder();
            builderArcBase.setStrokeRatio(0.24F);
            builderArcBase.setColor(Color.BLACK);
            builderArcBase.setStartAngle(135F);
            builderArcBase.setSweepAngle(270.0F);
            // The base arc spans 270 degrees starting at 135 and uses a two-stop background
            // gradient.
            baseArc.configure(builderArcBase.build(),
                    2, new int[]{bgrGradientStart, bgrGradientEnd},
                    new float[]{0F, 1F});

            // presenter
            presenterArc = (AnimCircularArcView) group.findViewById(R.id.meter_presenter_arc);
            presenterArc.setLayoutParams(lp);

            leadArc = (AnimCircularArcView) group.findViewById(R.id.meter_presenter_arc_lead);
            leadArc.setLayoutParams(lp);
            leadArc.setVisibility(View.VISIBLE);
        }

        /**
         * Queues the same arc data on the presenter and lead arcs so both move together, for
         * example from 2.0 to 4.5 with a maximum of 8.
         */
        public void setArcValues(float from, float value, float maximum) {
            AnimCircularArcView.ArcBuilder builder = new AnimCircularArcView.ArcBuilder(270f);
            builder.setRange(from, value, maximum);

            AnimCircularArcView.ArcData arcData = builder.build();

            presenterArc.queueArc(arcData);
            leadArc.queueArc(arcData);
        }

        /**
         * Called before recoloring and when the listeners are removed.
         */
        public void stopAnimations(){
            presenterArc.resetAnimation();
            leadArc.resetAnimation();
        }

        /**
         * Only the presenter arc reports animation starts, so the text updates once per queued
         * value.
         */
        public void setAnimationStateListener(AnimCircularArcView.ArcStateListener animationListener) {
            presenterArc.setAnimationStateListener(animationListener);
        }

        /**
         * rotZ 0 highlights the start mark and draws the value arcs normally, while rotZ 180
         * highlights the mirrored end mark and flips the presenter and lead arcs; any other angle
         * leaves the marks' alpha unchanged.
         */
        public void applyGradient(int gradientStart, int gradientEnd, float rotZ) {
            if(0f == rotZ) {
                startArc.setAlpha(1F);
                endArc.setAlpha(0.1F);
            }else if(180f == rotZ) {
                startArc.setAlpha(0.1F);
                endArc.setAlpha(1F);
            }

            // update ring
            CircularArcView.ArcBuilder arcBuilder = new CircularArcView.ArcBuilder();
            arcBuilder.setStrokeRatio(0.24F);
            arcBuilder.setColor(Color.BLACK);
            arcBuilder.setStartAngle(135);
            arcBuilder.setSweepLimit(270);
            arcBuilder.setOffset(0.02F);

            // The gradient blends from the start color to the end color with stops at 0 and 0.7.
            presenterArc.configure(arcBuilder.build(), 0,
                    new int[]{gradientStart, gradientEnd},
                    new float[]{0, 0.7F});
            // The key includes rotZ, giving "PowerOutput 0.0" or "PowerOutput 180.0", so each mode
            // gets its own key.
            presenterArc.setSharedKey("PowerOutput " + rotZ);
            // Rotating 180 degrees about the Y axis mirrors the value arc left to right for regen
            // mode.
            presenterArc.setRotationY(rotZ);
            presenterArc.invalidate();

            CircularArcView.ArcBuilder builderLead = new CircularArcView.ArcBuilder(0.1f, true, false, 0);
            builderLead.setStrokeRatio(0.24f);
            builderLead.setColor(Color.WHITE);
            builderLead.setStartAngle(135f);

            leadArc.setAttribute(builderLead.build());
            leadArc.setRotationY(rotZ);
            leadArc.invalidate();
        }
    }
}
