/*
 * Drives three animated vertical bars on a dashboard panel: one for throttle and one each for
 * forward and braking g-force, with two numeric labels. Device sensor samples arrive through
 * gravityListener, where the sign of numberOfG picks which g bar rises while the other drops to
 * zero. Throttle comes from the dashboard data provider through sensorListener. Each reading
 * passes through a setter that skips repeats, then either queues a bar animation of duration 200
 * or sets the bar at once, and the bars' onBarStart callbacks write the labels. onCreateView must
 * build the bars before subscribing, and the viewReady flag keeps pause and resume from touching
 * bars that do not exist yet.
 */
package com.galmetia.smartclient.dashboard2;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.control.AnimVerticalBarView;
import com.galmetia.smartclient.control.VerticalBarView;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorData;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorManager;

import java.util.ArrayList;
import java.util.Locale;

public class DashboardSkillsGForceFragment extends PanelFragment {

    private ViewGroup rootView;
    private TextView extraInfoText;
    private TextView gForceExtraText;
    private TextView throttleText;
    private TextView gForceText;
    /**
     * Set once onCreateView has built the bars and cleared in onDestroyView; pause and resume do
     * nothing while it is false.
     */
    private boolean viewReady;
    /**
     * Last values handed to the setters, which skip a call when the new value equals the stored
     * one. They start at numbers other than 0, so the first set call with 0f and no animation in
     * each setup method is not skipped and does place the bar and write the label.
     */
    private float throttleValue = -1f;
    private float throttleGValue = -1f;
    private float brakeGValue = 1f;

    /**
     * Reports the page view, then registers both listeners; stopTracking undoes the registration.
     */
    private void startTracking() {
        TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_SKILLS_G FORCE");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_SKILLS_GFORCE);
        subscribe();
    }

    /**
     * Reads the three bars without a null check, so the setup methods must have run first.
     */
    private void cancelAnimations() {
        throttleBar.resetAnimation();
        throttleGBar.resetAnimation();
        brakeGBar.resetAnimation();
    }

    private AnimVerticalBarView throttleBar;
    private AnimVerticalBarView throttleGBar;
    private AnimVerticalBarView brakeGBar;

    /**
     * Binds the braking g bar with a single solid colour, since both gradient stops use the same
     * colour, and a minimum height taken from the stroke dimension. Inverted is false here and
     * true on the throttle g bar, which otherwise matches this setup apart from colour and shader
     * key.
     */
    private void setupBrakeGBar(ViewGroup rootView) {
        brakeGBar = rootView.findViewById(R.id.brake_g_graph);
        float minBarHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_skill_max_bar_stroke);

        VerticalBarView barView = brakeGBar;
        VerticalBarView.Builder builder = new VerticalBarView.Builder();
        builder.setBarWidthRatio(1f);
        builder.setColor(Color.BLACK);
        builder.setInverted(false);
        builder.setMinHeight(minBarHeight);
        barView.configure(builder.build(),
                0,
                new int[] {
                        ContextCompat.getColor(getContext(), R.color.meter_skill_brake_g_force_gradient_1),
                        ContextCompat.getColor(getContext(), R.color.meter_skill_brake_g_force_gradient_1)
                        },
                new float[] {
                        0f,
                        1f
                }
        );

        brakeGBar.setShaderKey("Skills_brake_g_force");
        brakeGBar.setAnimationStateListener(new AnimVerticalBarView.BarStateListener() {
            // As an animation starts, shows the ratio scaled back to G with one decimal, so a
            // ratio of 0.6 shows 0.3. This writes the same gForceText label the throttle g bar
            // uses, so whichever bar's animation starts later overwrites it.
            @Override
            public void onBarStart(float currentRatio) {
                // A full bar stands for 0.5 G
                gForceText.setText(
                        String.valueOf(
                                String.format(
                                        Locale.getDefault(),
                                        "%.1f",
                                        currentRatio * 0.5f
                                )
                        )
                );
            }

            @Override
            public void onBarEnd(float ratio) {

            }
        });
        // Places the bar at zero with no animation and writes the label; this only happens because
        // brakeGValue starts at 1f.
        setBrakeGValue(0f, false);
    }

    private void setupThrottleGBar(ViewGroup rootView) {
        throttleGBar = rootView.findViewById(R.id.throttle_g_graph);
        float minBarHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_skill_max_bar_stroke);

        VerticalBarView barView = throttleGBar;
        VerticalBarView.Builder builder = new VerticalBarView.Builder();
        builder.setBarWidthRatio(1f);
        builder.setColor(Color.BLACK);
        builder.setInverted(true);
        builder.setMinHeight(minBarHeight);
        barView.configure(builder.build(),
                        0,
                new int[] {
                        ContextCompat.getColor(getContext(), R.color.meter_skill_throttle_g_force_gradient_2),
                        ContextCompat.getColor(getContext(), R.color.meter_skill_throttle_g_force_gradient_2)
                },
                new float[] {
                        0f,
                        1f
                }
        );

        throttleGBar.setShaderKey("Skills_throttle_g_force");
        throttleGBar.setAnimationStateListener(new AnimVerticalBarView.BarStateListener() {
            // Same scaling as the braking bar: a ratio of 1 shows 0.5.
            @Override
            public void onBarStart(float currentRatio) {
                gForceText.setText(
                        String.valueOf(
                                String.format(
                                        Locale.getDefault(),
                                        "%.1f",
                                        currentRatio * 0.5f
                                )
                        )
                );
            }

            @Override
            public void onBarEnd(float ratio) {

            }
        });
        setThrottleGValue(0f, false);
    }

    /**
     * Binds the throttle bar, whose fill runs between two different colours at stops 0 and 1,
     * unlike the single-colour g bars.
     */
    private void setupThrottleBar(ViewGroup rootView) {
        throttleBar = rootView.findViewById(R.id.throttle_graph);

        float minBarHeight = getResources().getDimensionPixelSize(R.dimen.dashboard_skill_max_bar_stroke);

        VerticalBarView barView = throttleBar;
        VerticalBarView.Builder builder = new VerticalBarView.Builder();
        builder.setBarWidthRatio(1f);
        builder.setMinHeight(minBarHeight);
        builder.setColor(Color.BLACK);
        builder.setInverted(false);
        barView.configure(builder.build(),
                        0,
                new int[] {
                        ContextCompat.getColor(getContext(), R.color.dashboard_skill_throttle_gradient_1),
                        ContextCompat.getColor(getContext(), R.color.dashboard_skill_throttle_gradient_2)
                },
                new float[] {
                        0f,
                        1f
                }
        );

        throttleBar.setShaderKey("Skills_throttle");
        throttleBar.setAnimationStateListener(new AnimVerticalBarView.BarStateListener() {
            // Shows the animated ratio as a whole percentage, truncated, so 0.457 shows 45.
            @Override
            public void onBarStart(float currentRatio) {
                throttleText.setText(
                        String.valueOf(
                                (int) (currentRatio * 100f)
                        )
                );
            }

            @Override
            public void onBarEnd(float ratio) {

            }
        });
        setThrottleValue(0f, false);
    }

    public static DashboardSkillsGForceFragment newInstance(String tag) {
        DashboardSkillsGForceFragment fragment = new DashboardSkillsGForceFragment();
        fragment.setTag(tag);
        return fragment;
    }

    /**
     * Each source is optional: a null manager or provider only skips that listener. The provider
     * slot 6 must match the one unsubscribe removes.
     */
    private void subscribe() {
        DeviceSensorManager deviceSensorManager = getSensorManager();
        if (deviceSensorManager != null) {
            deviceSensorManager.addListener(gravityListener);
        }

        DashboardDataProvider dashboardDataProvider = getProvider();
        if (dashboardDataProvider != null) {
            dashboardDataProvider.addListener(6, sensorListener);
        }
    }

    /**
     * The provider is cleared by slot 6 rather than by listener object.
     */
    private void unsubscribe() {
        DeviceSensorManager deviceSensorManager = getSensorManager();
        if (deviceSensorManager != null) {
            deviceSensorManager.removeListener(gravityListener);
        }

        DashboardDataProvider dashboardDataProvider = getProvider();
        if (dashboardDataProvider != null) {
            dashboardDataProvider.removeListener(6);
        }

    }

    /**
     * Shared by pause and view teardown; leaves no listener registered and no bar animation
     * pending.
     */
    private void stopTracking() {
        unsubscribe();

        cancelAnimations();
    }


    private final DeviceSensorManager.DeviceSensorListener gravityListener = new DeviceSensorManager.DeviceSensorListener() {
        @Override
        public void onSpeedSample(@androidx.annotation.NonNull DeviceSensorData sensorData) {
            // Worked example: numberOfG of -0.3 zeroes the throttle g bar and sends 0.3 to the
            // braking bar, whose ratio becomes 0.6; numberOfG of 0.25 does the reverse with a
            // ratio of 0.5.
            float numberOfG = (float) sensorData.numberOfG;
            if(numberOfG == 0) {
                setThrottleGValue(0f, true);
                setBrakeGValue(0f, true);

                // Only with the mount-mode data setting on: a header line followed by every
                // history sample to three decimals.
                if (AppConfig.getInstance().isShowMountModeData()) {
                    String extraMsg = "current: no gravity";
                    DeviceSensorManager deviceSensorManager = getSensorManager();
                    if (deviceSensorManager != null) {
                        ArrayList<DeviceSensorData> history = deviceSensorManager.getHistory();
                        for (int i = 0; i < history.size(); i++) {
                            extraMsg += String.format(Locale.getDefault(), "\n%.3f", history.get(i).numberOfG);
                        }
                    }
                    showExtraInfo(extraMsg);
                }
            } else if (numberOfG > 0) {
                setBrakeGValue(0f, true);
                setThrottleGValue(numberOfG, true);

                if (AppConfig.getInstance().isShowMountModeData()) {
                    // Header shows gForceZ to two decimals next to the raw numberOfG.
                    String extraMsg = "current: " + String.format(Locale.getDefault(), "%.2f", sensorData.gForceZ) + " G: " + numberOfG;
                    DeviceSensorManager deviceSensorManager = getSensorManager();
                    if (deviceSensorManager != null) {
                        ArrayList<DeviceSensorData> history = deviceSensorManager.getHistory();
                        for (int i = 0; i < history.size(); i++) {
                            extraMsg += String.format(Locale.getDefault(), "\n%.3f", history.get(i).numberOfG);
                        }
                    }
                    showExtraInfo(extraMsg);
                }
            } else {
                setThrottleGValue(0f, true);
                // Braking is stored as a positive magnitude, so the braking bar never gets a
                // negative ratio from this branch.
                setBrakeGValue(Math.abs(numberOfG), true);

                if (AppConfig.getInstance().isShowMountModeData()) {
                    String extraMsg = "current: " + String.format(Locale.getDefault(), "%.2f", sensorData.gForceZ) + " G: " + numberOfG;
                    DeviceSensorManager deviceSensorManager = getSensorManager();
                    if (deviceSensorManager != null) {
                        ArrayList<DeviceSensorData> history = deviceSensorManager.getHistory();
                        for (int i = 0; i < history.size(); i++) {
                            extraMsg += String.format(Locale.getDefault(), "\n%.3f", history.get(i).numberOfG);
                        }
                    }
                    showExtraInfo(extraMsg);
                }
            }
        }

        @Override
        public void onSensorSample(@androidx.annotation.NonNull DeviceSensorData sensorData) {

        }
    };

    /**
     * The bar's ratio is brakeG / 0.5, so 0.2 G gives 0.4 and anything above 0.5 G asks for more
     * than a full bar; nothing clamps the value here. A missing bar or an unchanged value returns
     * before any work.
     */
    private void setBrakeGValue(float brakeG, boolean animate) {
        if (brakeGBar == null || brakeGValue == brakeG) return;

        if (animate) {
            // Queues a move from the last stored ratio to the new one and leaves the label to the
            // onBarStart callback.
            AnimVerticalBarView.BarBuilder builder = new AnimVerticalBarView.BarBuilder();
            builder.setRange(brakeGValue / 0.5f, brakeG / 0.5f);
            builder.setDuration(200);
            AnimVerticalBarView.BarData barData = builder.build();
            brakeGBar.queueBar(barData);
        } else {
            // Cancels pending animations first so no queued move runs after this height is set,
            // then writes the label directly.
            brakeGBar.resetAnimation();
            brakeGBar.setBarHeightRatio(brakeG / 0.5f);
            gForceText.setText(String.valueOf(String.format(Locale.getDefault(), "%.1f", brakeG)));
        }

        // Stored after either path so the next animation starts from this value.
        brakeGValue = brakeG;
        brakeGBar.invalidate();
    }

    /**
     * Does nothing until the debug label is bound.
     */
    private void showExtraInfo(final String message) {
        TextView textView = gForceExtraText;
        if (textView == null) return;

        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
    }

    /**
     * Mirrors setBrakeGValue for forward g: 0.5 G fills the bar, so a throttleG of 0.1 gives a
     * ratio of 0.2.
     */
    private void setThrottleGValue(float throttleG, boolean animate) {
        if (throttleGBar == null || throttleGValue == throttleG) return;

        if (animate) {
            AnimVerticalBarView.BarBuilder builder = new AnimVerticalBarView.BarBuilder();
            builder.setRange(throttleGValue / 0.5f, throttleG / 0.5f);
            builder.setDuration(200);
            AnimVerticalBarView.BarData barData = builder.build();
            throttleGBar.queueBar(barData);
        } else {
            throttleGBar.resetAnimation();
            throttleGBar.setBarHeightRatio(throttleG / 0.5f);
            gForceText.setText(String.valueOf(String.format(Locale.getDefault(), "%.1f", throttleG)));
        }

        throttleGValue = throttleG;
        throttleGBar.invalidate();
    }

    /**
     * Throttle arrives as a percentage, so 40 gives a ratio of 0.4. The animated path's label
     * comes from onBarStart as ratio times 100; the direct path writes throttle * 100 itself.
     */
    private void setThrottleValue(float throttle, boolean animate) {
        if (throttleBar == null || throttleValue == throttle) return;

        if (animate) {
            AnimVerticalBarView.BarBuilder builder = new AnimVerticalBarView.BarBuilder();
            builder.setRange(throttleValue / 100f, throttle / 100f);
            builder.setDuration(200);
            AnimVerticalBarView.BarData barData = builder.build();
            throttleBar.queueBar(barData);
        } else {
            throttleBar.resetAnimation();
            throttleBar.setBarHeightRatio(throttle / 100f);
            throttleText.setText(String.valueOf((int) (throttle * 100)));
        }

        throttleValue = throttle;
        throttleBar.invalidate();
    }


    /**
     * Only onMountUpdated and onEnergyUpdate act; the other callbacks are empty.
     */
    private final DashboardDataProvider.DashboardListener sensorListener = new DashboardDataProvider.DashboardListener() {

        @Override
        public void onMountChanged(DashboardTripData tripData) {

        }

        @Override
        public void onMountUpdated(DashboardTripData tripData) {
            // Trip updates and energy updates both drive the same throttle bar, so whichever
            // arrives later sets the value.
            setThrottleValue(tripData.throttle, true);
        }

        @Override
        public void onStatusChanged(int prevStatus, int nowStatus) {

        }

        @Override
        public void onEnergyUpdate(float percentage, float primaryEnergy, float secondaryEnergy) {
            setThrottleValue(percentage, true);

            // Demo text goes to extraInfoText, separate from the g-force debug text written by
            // showExtraInfo.
            if (AppConfig.getInstance().isShowMountModeData()) {
                String demoString = "demo throttle=" + percentage;
                showDemoInfo(demoString);
            }
        }

        @Override
        public void onStatistics(MountDataStatistics statistics) {

        }

        @Override
        public void onCleared() {

        }
    };

    private void showDemoInfo(final String message) {
        TextView textView = extraInfoText;
        if (textView == null) return;

        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();

        // Before onCreateView has run there are no bars or listeners to stop.
        if (!viewReady) return;

        stopTracking();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        // Skipped until the view exists, since the listeners write into bars and labels bound in
        // onCreateView.
        if (!viewReady) return;

        startTracking();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_skills_g_force, container, false);

        Resources resources = inflater.getContext().getResources();

        extraInfoText = rootView.findViewById(R.id.extra_info);
        gForceExtraText = rootView.findViewById(R.id.extra_info_g_force);

        throttleText = rootView.findViewById(R.id.current_throttle);
        gForceText = rootView.findViewById(R.id.current_g_force);

        ((TextView) rootView.findViewById(R.id.brake_unit))
                .setText(0.5F + resources.getString(R.string.second_dashboard_g_force_unit));
        ((TextView) rootView.findViewById(R.id.accel_unit))
                .setText(0.5F + resources.getString(R.string.second_dashboard_g_force_unit));

        // Bars must exist before startTracking, since the listeners and setters write into them;
        // each setup also puts its bar at zero.
        setupThrottleBar(rootView);
        setupThrottleGBar(rootView);
        setupBrakeGBar(rootView);

        startTracking();

        // Set only after subscribing here, so a resume arriving earlier does not subscribe a
        // second time.
        viewReady = true;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribes and cancels animations, then clears viewReady so later pause or resume
        // calls do nothing.
        stopTracking();
        viewReady = false;
    }

    @Override
    public String getTitle() {
        return "SkillsGForce";
    }
}
