/*
 * Shows one of two live readings on an animated 270-degree arc gauge, selected by type code 3
 * (rpm, scale up to 10000) or 4 (torque, scale up to 30). toggleMeter calls applyMeterType, which
 * restyles the arcs, markers and unit label and subscribes exactly one of the two listeners to the
 * DashboardDataProvider under the matching key. Each provider update is clamped, passed to
 * MeterArcGroup.setValue and queued as an arc animation. The presenter arc's animation-start
 * callback then writes the number into the TextSwitcher. A derating flag from mount updates can
 * swap the graph for a derating view. Pause and view destruction unsubscribe and clear the type,
 * and resume selects type 3 again.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.control.AnimCircularArcView;
import com.galmetia.smartclient.control.CircularArcView;
import com.galmetia.smartclient.control.GradientTextView;
import com.galmetia.smartclient.control.MarkerCircularArcView;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import app.log.AppLog;

import java.util.Locale;

public class PerformanceMeterFragment extends PanelFragment {

    /**
     * Returned as the panel title, used as the log tag and given to the presenter arc as its
     * shared key.
     */
    private static final String TAG = "PerformanceOutput ";
    private GradientTextView valueText1;
    private GradientTextView valueText2;
    private TextView unitText;
    private TextSwitcher valueSwitcher;

    /**
     * -1 means no meter is applied; otherwise it holds 3 or 4. It is updated only after
     * applyMeterType returns, so the arc callback reads the type chosen by the latest toggleMeter.
     */
    private int meterType = -1;
    private ImageView unitIcon;
    private TextView debugText;
    private MeterArcGroup meterArcs;
    private MarkerCircularArcView markerArc;
    private View meterRoot;
    private AnimCircularArcView.ArcStateListener animListener;
    private View deratingView;
    /**
     * Cached so that setDerated does work only when the value changes.
     */
    private boolean derated;
    /**
     * Becomes true at the end of onActivityCreated; until then pause and resume do nothing.
     */
    private boolean ready;
    /**
     * Subscribed under provider key 3 while the rpm meter is active.
     */
    private DashboardDataProvider.DashboardListener rpmListener = new DashboardDataProvider.DashboardListener() {

        // Previous clamped reading, used as the animation start so the arc moves from the last
        // shown value rather than from zero.
        private float lastValue;

        // Clamps to the scale, lets syncMeterMax lower the peak marker first, then queues the
        // move. For example, 12000 on a 10000 scale is drawn as 10000, and the next update
        // animates from 10000.
        private void updateMeter(float rpm, float maxValue) {
            if (rpm > maxValue) {
                rpm = maxValue;
            }

            DashboardDataProvider provider = getProvider();
            syncMeterMax(provider);
            // The first two arguments are the previous and the new reading on the maxValue scale,
            // not angles. The provider's peak feeds the lead-max arc.
            meterArcs.setValue(lastValue, rpm, maxValue, provider.getPeakA());
            lastValue = rpm;
        }

        @Override
        public void onEnergyUpdate(float value, float average, float maxValue) {
            if (AppConfig.getInstance().isShowMountModeData()) {
                if (debugText != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("demo rpm=").append(value);
                    sb.append("max=").append(maxValue);
                    debugText.setText(sb.toString());
                }
            }
            updateMeter(value, maxValue);
        }

        @Override
        public void onMountUpdated(DashboardTripData tripData) {
            if (AppConfig.getInstance().isShowMountModeData()) {
                if (debugText != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(" rpm=").append(tripData.rpm);
                    sb.append("max=10000");
                    debugText.setText(sb.toString());
                }
            }
            // Mount updates always use a fixed 10000 scale.
            updateMeter(tripData.rpm, 10000.0f);
            // Only a deRating of exactly 1 counts as derated; any other value clears the state.
            boolean derated = tripData.deRating == 1L;
            setDerated(derated);
        }

        // The remaining callbacks are empty because this meter reacts only to value updates.
        @Override
        public void onMountChanged(DashboardTripData scooterTripInfo) {

        }

        @Override
        public void onStatusChanged(int totalSpeedGain, int totalSpeedLose) {

        }

        @Override
        public void onStatistics(MountDataStatistics statistics) {

        }

        @Override
        public void onCleared() {

        }

    };
    /**
     * Subscribed under provider key 4 while the torque meter is active. It mirrors rpmListener but
     * keeps its own lastValue.
     */
    private DashboardDataProvider.DashboardListener torqueListener = new DashboardDataProvider.DashboardListener() {

        // Kept apart from rpmListener's value, so switching meters does not animate from the other
        // meter's last reading.
        private float lastValue;

        private void updateMeter(float torque, float maxValue) {
            if (torque > maxValue) {
                torque = maxValue;
            }

            DashboardDataProvider provider = getProvider();
            syncMeterMax(provider);
            // Uses peak B, the same peak that syncMeterMax and applyMeterType use for type 4.
            meterArcs.setValue(lastValue, torque, maxValue, provider.getPeakB());
            lastValue = torque;
        }

        @Override
        public void onEnergyUpdate(float value, float average, float maxValue) {
            if (AppConfig.getInstance().isShowMountModeData()) {
                if (debugText != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("demo torque=").append(value);
                    sb.append("max=").append(30);
                    debugText.setText(sb.toString());
                }
            }
            updateMeter(value, maxValue);
        }

        @Override
        public void onMountUpdated(DashboardTripData tripData) {
            if (AppConfig.getInstance().isShowMountModeData()) {
                if (debugText != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("torque=").append(tripData.torque);
                    sb.append("max=").append(30);
                    debugText.setText(sb.toString());
                }
            }

            // Mount updates always use a fixed torque scale of 30.
            updateMeter(tripData.torque, 30);
            boolean derated = tripData.deRating == 1L;
            setDerated(derated);
        }

        @Override
        public void onMountChanged(DashboardTripData scooterTripInfo) {

        }

        @Override
        public void onStatusChanged(int totalSpeedGain, int totalSpeedLose) {

        }

        @Override
        public void onStatistics(MountDataStatistics statistics) {

        }

        @Override
        public void onCleared() {

        }

    };

    @Override
    public String getTitle() {
        return TAG;
    }

    /**
     * Passing -1 skips toggleMeter's same-type shortcut, so type 3 is re-applied and re-subscribed
     * even if it was already active. Nothing happens without a provider.
     */
    private void selectDefaultMeter() {
        DashboardDataProvider provider = getProvider();
        if (provider != null) {
            toggleMeter(-1);
        }
    }

    /**
     * If the lead value recorded by the arc group is above the provider's current peak, the peak
     * has dropped. The lead-max arc then snaps down to it. Example: a recorded 8000 and a peak of
     * 3000 give setMaxValue(3000, 10000). Types other than 3 and 4 are left alone.
     */
    private void syncMeterMax(DashboardDataProvider provider) {
        if (provider == null) {
            return;
        }

        if (3 == meterType) {
            if (meterArcs.getLastValue() > provider.getPeakA()) {
                meterArcs.setMaxValue(provider.getPeakA(), 10000);
            }
        } else if (4 == meterType) {
            if (meterArcs.getLastValue() > provider.getPeakB()) {
                meterArcs.setMaxValue(provider.getPeakB(), 30);
            }
        }
    }

    /**
     * Called only from onCreateView, so the flag is read once per view; later changes need a new
     * view.
     */
    private void updateDebugVisibility() {
        if (AppConfig.getInstance().isShowMountModeData()) {
            if (debugText != null) {
                debugText.setVisibility(View.VISIBLE);
            }
        } else {
            if (debugText != null) {
                debugText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unsubscribes both keys so no listener touches the views, and stops all arc animations.
     * Setting meterType to -1 makes the next toggleMeter apply its target even if it is the same
     * type.
     */
    private void resetMeter() {
        DashboardDataProvider provider = getProvider();
        if (provider != null) {
            provider.removeListener(3);
            provider.removeListener(4);
            meterArcs.stopArcs();
        }

        setDerated(false);
        meterType = -1;
    }

    public static PerformanceMeterFragment newInstance() {
        PerformanceMeterFragment fragment = new PerformanceMeterFragment();
        return fragment;
    }

    /**
     * Steps run in order: pick the marker count, label argument and unit; stop running animations;
     * restyle the arcs; seed the peak marker; rebuild the marker ring; attach the text callback
     * once; then move the subscription. A type other than 3 or 4 keeps the old unit, draws no
     * markers and subscribes nothing.
     */
    private void applyMeterType(Resources res, int type) {
        DashboardDataProvider provider = getProvider();
        int markerCount = 0;
        int meterColorFrom = res.getColor(R.color.meter_perf_gradient_1);
        int meterColorTo = res.getColor(R.color.meter_perf_gradient_2);
        // Passed as the second setLabelStyle argument, 1 for rpm and 15 for torque, next to the
        // marker counts 11 and 3.
        int in = 0;
        if (3 == type) {
            in = 1;
            markerCount = 11;
            unitIcon.setBackground(getResources().getDrawable(R.drawable.icon_indicator_m_rpm_gray));
            // Matches the callback, which shows the rpm divided by 1000 with one decimal.
            unitText.setText("RPMx1000");
        } else if (4 == type) {
            in = 15;
            markerCount = 3;
            unitIcon.setBackground(getResources().getDrawable(R.drawable.icon_indicator_m_torque_gray));
            unitText.setText(R.string.second_dashboard_riding_torque_gauge_unit);
        }

        // Animations are stopped before restyling, so a queued arc from the previous meter does
        // not play with the new scale.
        meterArcs.stopArcs();
        meterArcs.applyGradient(meterColorFrom, meterColorTo);

        // Seeds the lead-max arc at the current peak without waiting for the first update. The
        // call also resets the arc group's recorded lead value.
        if (provider != null) {
            if (3 == type) {
                meterArcs.setMaxValue(provider.getPeakA(), 10000);
            } else if (4 == type) {
                meterArcs.setMaxValue(provider.getPeakB(), 30);
            }
        }

        valueSwitcher.invalidate();

        int markerBg = getResources().getColor(R.color.dark_gray_3);
        MarkerCircularArcView.Builder markerBuilder = new MarkerCircularArcView.Builder();
        markerBuilder.setStrokeScale(0.24f, 0.3f);
        markerBuilder.setColor(markerBg);
        markerBuilder.setStartAngle(135);
        markerBuilder.setSweepAngle(270);
        // The ring uses the same 135-degree start and 270-degree sweep as the value arcs, so
        // markers line up with the scale.
        markerBuilder.setCount(markerCount);
        markerBuilder.setGap(1.5f);
        markerBuilder.setLabelStyle(0, in, markerBg, res.getDimensionPixelSize(R.dimen.dashboard_meter_arc_marker_text_size));
        markerArc.setAttribute(markerBuilder.build());
        markerArc.invalidate();

        // Built only on the first call and then reused. Because it reads meterType when it fires,
        // it follows later type switches.
        if (animListener == null) {
            valueSwitcher.setInAnimation(getContext(), R.anim.text_fade_in);
            valueSwitcher.setOutAnimation(getContext(), R.anim.text_fade_out);
            // Only the presenter arc reports here, so the number changes when that arc starts
            // animating toward a value.
            animListener = new AnimCircularArcView.ArcStateListener() {

                // One value is shared by both types, since a single listener instance serves both
                // meters.
                private float lastValue = 0f;

                @Override
                public void onAnimationStart(float startAngle) {
                    if (3 == meterType) {
                        // Zero is shown as "0" rather than "0.0". setText plays the fade
                        // animations, while setCurrentText swaps without animation when the value
                        // is unchanged.
                        if (startAngle == 0) {
                            if (lastValue != startAngle) {
                                valueSwitcher.setText("0");
                            } else {
                                valueSwitcher.setCurrentText("0");
                            }
                        } else {
                            // Example: 4567 gives "4.6" in US formatting regardless of device
                            // locale. 4510 and 4520 both show "4.5" but still fade, because the
                            // raw values are compared.
                            String text = String.format(Locale.US, "%.1f", startAngle / 1000);
                            if (lastValue != startAngle) {
                                valueSwitcher.setText(text);
                            } else {
                                valueSwitcher.setCurrentText(text);
                            }
                        }
                        lastValue = startAngle;
                    } else if (4 == meterType) {
                        // Torque is truncated, not rounded. The comparison uses the truncated
                        // value, so 12.3 followed by 12.8 both show "12" with no fade.
                        int torque = (int) startAngle;
                        float shown = torque;
                        if (lastValue != shown) {
                            valueSwitcher.setText(String.valueOf(torque));
                        } else {
                            valueSwitcher.setCurrentText(String.valueOf(torque));
                        }
                        lastValue = shown;
                    }
                }

            };
            meterArcs.setAnimationListener(animListener);
        }

        // Removing both keys before adding one keeps exactly one listener subscribed for this
        // meter.
        if (provider != null) {
            provider.removeListener(3);
            provider.removeListener(4);
            if (3 == type) {
                provider.addListener(3, rpmListener);
            } else if (4 == type) {
                provider.addListener(4, torqueListener);
            }
        }

    }

    /**
     * The flag is stored before the series check, so on devices where isAnyAxSeries is false the
     * state is tracked but the views and parent tabs are never changed.
     */
    private void setDerated(boolean derated) {
        if (this.derated == derated) {
            return;
        }
        this.derated = derated;

        if (!CustomizeMgr.getInstance().isAnyAxSeries()) {
            return;
        }
        if (derated) {
            deratingView.setVisibility(View.VISIBLE);
            meterRoot.findViewById(R.id.graph_root).setVisibility(View.GONE);
            // deratingView was itself found by this id, and View.findViewById matches the view it
            // is called on, so this resolves to deratingView.
            View textView = deratingView.findViewById(R.id.temperature_derating);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            // Margins depend on whether the software foot bar is shown, and are applied again each
            // time derating turns on.
            if (AppConfig.getInstance().isSoftwareFootBar()) {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_top_footer);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_bottom_footer);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_top);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_temperature_derating_margin_bottom);
            }
            textView.setLayoutParams(params);
        } else {
            deratingView.setVisibility(View.GONE);
            meterRoot.findViewById(R.id.graph_root).setVisibility(View.VISIBLE);
        }

        // The new flag goes to the parent's setTabsClickable only when this fragment is hosted
        // inside a PerformanceFragment.
        Fragment f = getParentFragment();
        if (f instanceof PerformanceFragment) {
            PerformanceFragment fragment = (PerformanceFragment) f;
            fragment.setTabsClickable(derated);
        }
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();

        if (!ready) {
            return;
        }
        // Leaves meterType at -1, so the resume path re-applies the default meter and
        // re-subscribes.
        resetMeter();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        if (!ready) {
            return;
        }
        // A resume always lands on the rpm meter, whichever type was active before the pause.
        selectDefaultMeter();
    }

    /**
     * Groups four stacked arc views: a static gradient base, an animated gradient presenter, a
     * white lead arc and a coloured lead-max arc. lastValue holds the last peak value passed in,
     * not the last reading.
     */
    private static class MeterArcGroup {

        private CircularArcView baseArc;
        private AnimCircularArcView presenterArc;
        private AnimCircularArcView leadArc;
        private AnimCircularArcView leadMaxArc;

        private View root;
        private float lastValue;

        /**
         * The base, presenter and lead arcs share one set of layout params. Only the lead-max arc
         * gets the second, larger size. The base arc is styled once here, while the other arcs are
         * styled in applyGradient.
         */
        public MeterArcGroup(Resources res, View parent, int arcWidth, int arcHeight, int leadMaxWidth, int leadMaxHeight) {
            FrameLayout.LayoutParams presenterParams = new FrameLayout.LayoutParams(arcWidth, arcHeight);
            presenterParams.gravity = Gravity.CENTER;
            FrameLayout.LayoutParams leadMaxParams = new FrameLayout.LayoutParams(leadMaxWidth, leadMaxHeight);
            leadMaxParams.gravity = Gravity.CENTER;

            int baseColorFrom = ContextCompat.getColor(parent.getContext(), R.color.meter_base_gradient_from);
            int baseColorTo = ContextCompat.getColor(parent.getContext(), R.color.meter_base_gradient_to_1);

            baseArc = parent.findViewById(R.id.meter_base);
            baseArc.setLayoutParams(presenterParams);
            CircularArcView.ArcBuilder arcBuilder = new CircularArcView.ArcBuilder();
            arcBuilder.setStrokeRatio(0.24f);
            arcBuilder.setColor(0xFF000000);
            arcBuilder.setStartAngle(135f);
            arcBuilder.setSweepAngle(270f);
            baseArc.configure(arcBuilder.build(), 2, new int[]{baseColorFrom, baseColorTo}, new float[]{0.0f, 1.0f});

            presenterArc = parent.findViewById(R.id.meter_presenter_arc);
            presenterArc.setLayoutParams(presenterParams);

            leadArc = parent.findViewById(R.id.meter_presenter_arc_lead);
            leadArc.setLayoutParams(presenterParams);
            leadArc.setVisibility(View.VISIBLE);

            leadMaxArc = parent.findViewById(R.id.meter_presenter_arc_lead_max);
            leadMaxArc.setLayoutParams(leadMaxParams);
            leadMaxArc.setVisibility(View.VISIBLE);

            root = parent;
        }

        /**
         * The same ArcData goes to three arcs. The lead-max animation is reset only when the peak
         * rises. For example, a peak going from 5000 to 6000 resets it, while 6000 followed by
         * 6000 does not.
         */
        public void setValue(float startAngle, float sweepAngle, float maxValue, float leadValue) {
            AnimCircularArcView.ArcBuilder dataBuilder = new AnimCircularArcView.ArcBuilder(270);
            dataBuilder.setRange(startAngle, sweepAngle, maxValue);
            AnimCircularArcView.ArcData data = dataBuilder.build();

            presenterArc.queueArc(data);
            leadArc.queueArc(data);
            if (leadValue > lastValue) {
                leadMaxArc.resetAnimation();
            }
            lastValue = leadValue;
            leadMaxArc.queueArc(data);
        }

        public void stopArcs() {
            presenterArc.resetAnimation();
            leadArc.resetAnimation();
            leadMaxArc.resetAnimation();
        }

        public float getLastValue() {
            return lastValue;
        }

        /**
         * Only the presenter arc gets the listener, so the displayed number follows that arc
         * alone.
         */
        public void setAnimationListener(AnimCircularArcView.ArcStateListener l) {
            presenterArc.setAnimationStateListener(l);
        }

        public void applyGradient(int colorFrom, int colorTo) {
            // Apply presenter arc with gradient
            CircularArcView.ArcBuilder arcBuilder1 = new CircularArcView.ArcBuilder();
            arcBuilder1.setStrokeRatio(0.24f);
            arcBuilder1.setColor(0xFF000000);
            arcBuilder1.setStartAngle(135f);
            arcBuilder1.setSweepLimit(270f);
            arcBuilder1.setOffset(0.02f);
            // The gradient reaches the end colour at 70 percent of the arc, and the remaining 30
            // percent stays at colorTo.
            presenterArc.configure(arcBuilder1.build(), 0, new int[]{colorFrom, colorTo}, new float[]{0.0f, 0.7f});
            presenterArc.setSharedKey(TAG);
            presenterArc.invalidate();

            // Apply presenter arc with solid lead arc
            CircularArcView.ArcBuilder arcBuilder2 = new CircularArcView.ArcBuilder(0.1f, true, false, 0);
            arcBuilder2.setStrokeRatio(0.242f);
            arcBuilder2.setColor(0xFFFFFFFF);
            arcBuilder2.setStartAngle(135f);
            leadArc.setAttribute(arcBuilder2.build());
            leadArc.invalidate();

            // Apply max value presenter arc
            CircularArcView.ArcBuilder arcBuilder3 = new CircularArcView.ArcBuilder(0.1f, false, true, -1);
            arcBuilder3.setStrokeRatio(0.22999999f);
            // The colour comes straight from meter_perf_gradient_2, not from colorTo.
            // applyMeterType passes that same resource as colorTo, so the two match.
            arcBuilder3.setColor(root.getResources().getColor(R.color.meter_perf_gradient_2));
            arcBuilder3.setStartAngle(135f);
            arcBuilder3.setOffset(0.3f);
            leadMaxArc.setAttribute(arcBuilder3.build());
            leadMaxArc.invalidate();
        }

        /**
         * Start and end are both newValue with a one-unit duration, so the lead-max arc jumps to
         * the peak instead of sweeping. The recorded lead value is replaced first, so setValue's
         * rise check compares against it.
         */
        public void setMaxValue(float newValue, float maxValue) {
            lastValue = newValue;

            AnimCircularArcView.ArcBuilder dataBuilder = new AnimCircularArcView.ArcBuilder(270);
            dataBuilder.setRange(newValue, newValue, maxValue);
            dataBuilder.setDuration(1);
            AnimCircularArcView.ArcData data = dataBuilder.build();

            leadMaxArc.queueArc(data);
            leadMaxArc.invalidate();
        }

    }

    /**
     * Returns the active type. A repeat request for the current type does nothing, but -1 always
     * re-applies type 3.
     */
    public int toggleMeter(int target) {

        if (meterType == target && target != -1) {
            // meter type is the same
            AppLog.debugTagged(TAG, "toggleMeter the same type " + target);
            return target;
        }

        int realTarget = target;
        if (-1 == target) {
            realTarget = 3;
        }

        // Runs before meterType is updated, so the comparison below still sees the previous type.
        // After resetMeter that is -1, which means each resume logs a page landing again.
        applyMeterType(getResources(), realTarget);
        if (meterType != realTarget) {
            if (realTarget == 3) {
                TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_PERFORMANCE_RPM");
                AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_PERFORMANCE_RPM);
            } else if (realTarget == 4) {
                TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_PERFORMANCE_TORQUE");
                AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_PERFORMANCE_TORQUE);
            }
        }

        // Screen tracking is logged on every applied toggle, unlike the landing events above,
        // which fire only when the type changes.
        meterType = realTarget;
        if (3 == meterType) {
            TrackHelper.logTrackScreen("2nd_dashboard", "rpm_btn");
        } else if (4 == meterType) {
            TrackHelper.logTrackScreen("2nd_dashboard", "torque_btn");
        }
        return meterType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only index 0 yields a receiver, the intro animator. Any other inherited index returns
        // null and skips the intro. A null callbacks argument is passed.
        ActionHost.ActionReceiver receiver = getActionButton(index);
        if (receiver != null) {
            receiver.onAction(null);
        }

        selectDefaultMeter();
        // Set after the default meter is applied, so pause and resume before this point leave the
        // meter alone.
        ready = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.dashboard_meter, container, false);
        Resources res = inflater.getContext().getResources();

        // Main arc size is 80%
        // Outer base arc size is 85.3%
        int baseSize = (int) (getResources().getDisplayMetrics().widthPixels * 0.853f);
        // On a 1080 px wide screen this gives 921 (lead max), 864 (arcs), 668 (center info) and
        // 662 (center circle and markers).
        int arcSize = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
        int centerSize = (int) (getResources().getDisplayMetrics().widthPixels * 0.619f);
        int centerSize2 = (int) (getResources().getDisplayMetrics().widthPixels * 0.613f);
        // baseSize is used only by the lead-max arc. The meter_base view is given arcSize through
        // the shared presenter params.
        meterArcs = new MeterArcGroup(res, parent, arcSize, arcSize, baseSize, baseSize);

        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(centerSize, centerSize);
        params1.gravity = Gravity.CENTER;
        parent.findViewById(R.id.dashboard_meter_center_info).setLayoutParams(params1);

        View arcReplacer = parent.findViewById(R.id.dashboard_meter_center_circle);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(centerSize2, centerSize2);
        params2.gravity = Gravity.CENTER;
        arcReplacer.setLayoutParams(params2);

        markerArc = parent.findViewById(R.id.meter_presenter_marker);
        // The marker ring shares the center circle's params, so its labels sit inside the value
        // arcs.
        markerArc.setLayoutParams(params2);
        markerArc.setVisibility(View.VISIBLE);

        valueSwitcher = parent.findViewById(R.id.meter_presenter_text);


        valueText1 = parent.findViewById(R.id.meter_presenter_text1);
        valueText2 = parent.findViewById(R.id.meter_presenter_text2);

        unitText = parent.findViewById(R.id.meter_presenter_unit);
        // This initial unit string is replaced once a meter type is applied.
        unitText.setText(R.string.second_dashboard_riding_rpm_gauge_unit);

        unitIcon = parent.findViewById(R.id.meter_presenter_unit_icon);

        LocaleTypefaces.applyRegularFont(inflater.getContext(), valueText1);
        LocaleTypefaces.applyRegularFont(inflater.getContext(), valueText2);

        debugText = parent.findViewById(R.id.extra_info);

        deratingView = parent.findViewById(R.id.temperature_derating);

        updateDebugVisibility();

        // Stored last. getActionButton and setDerated look up child views through it, so both need
        // onCreateView to have run.
        meterRoot = parent;
        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribes from the provider so updates stop reaching this fragment's widgets after
        // its view is gone.
        resetMeter();
    }

    @Override
    public ActionHost.ActionReceiver getActionButton(int index) {
        // Each call builds a new animator bound to meterRoot, which must already be set.
        switch (index) {
            case 0:
                return new CenterIntroAnimator(meterRoot, true);
            default:
                break;
        }
        return null;
    }

    /**
     * Plays the entry effect: the center circle scales from 0.8 to 1 over 350 ms and fades in over
     * 550 ms with deceleration. The center info fades in separately over 600 ms. The base arc,
     * when requested, sweeps over 700 ms.
     */
    private static final class CenterIntroAnimator implements ActionHost.ActionReceiver {

        private View centerCircle;
        private View centerInfo;
        private AnimCircularArcView arc;

        public CenterIntroAnimator(View root, boolean showArc) {
            centerCircle = root.findViewById(R.id.dashboard_meter_center_circle);
            centerInfo = root.findViewById(R.id.dashboard_meter_center_info);
            if (showArc) {
                arc = root.findViewById(R.id.meter_base);
            }
        }

        @Override
        public void onAction(ActionHost.ActionCallbacks callbacks) {
            // Property names are taken from View's Property constants so ObjectAnimator sets scale
            // and alpha by name.
            ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(centerCircle, View.SCALE_X.getName(), 0.8f, 1.0f);
            scaleAnimator.setDuration(350);
            ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(centerCircle, View.SCALE_Y.getName(), 0.8f, 1.0f);
            scaleAnimator2.setDuration(350);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(centerCircle, View.ALPHA.getName(), 0.0f, 1.0f);
            animator1.setDuration(550);

            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new DecelerateInterpolator(1.5f));
            set.playTogether(animator1, scaleAnimator, scaleAnimator2);
            set.start();

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(centerInfo, View.ALPHA.getName(), 0.0f, 1.0f);
            animator2.setDuration(600);
            animator2.start();

            if (arc != null) {
                AnimCircularArcView.ArcBuilder arcBuilder = new AnimCircularArcView.ArcBuilder(270);
                // Animates the arc from 0 to the full 360 on a 360 scale.
                arcBuilder.setRange(0, 360, 360);
                arcBuilder.setDuration(700);
                arc.queueArc(arcBuilder.build());
            }
        }

    }

}
