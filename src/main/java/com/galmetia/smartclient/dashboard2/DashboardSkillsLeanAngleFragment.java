/*
 * Shows the device's lean and pitch as a wide wave that rotates with lean and slides vertically
 * with pitch, plus a numeric lean label. onCreateView sizes the shared animator's host to the
 * screen height and its content to three screen widths, then posts a runnable that measures the
 * marker position used as the wave's vertical reference. startTracking and stopTracking pair
 * listener registration with showing or hiding the wave and the calibration tip. Tapping the
 * panel, dismissing the tip or pressing its button recalibrates the sensors, and viewReady keeps
 * pause and resume from acting before the view exists.
 */
package com.galmetia.smartclient.dashboard2;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.AnimGraphViewDataDisplay;
import com.galmetia.smartclient.control.GraphViewDataDisplay;
import com.galmetia.smartclient.control.graph.FadeOptions;
import com.galmetia.smartclient.control.graph.ImageOptions;
import com.galmetia.smartclient.control.graph.OptionsBuilder;
import com.galmetia.smartclient.control.graph.ScaleOptions;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorData;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorManager;

public class DashboardSkillsLeanAngleFragment extends PanelFragment {
    private ViewGroup rootView;
    private boolean viewReady;

    private AnimationHelper leanAngleWidget;
    private ExpandableOverlay leanAngleAutoReturn;
    public View overlayMarker;
    public TextView overlayText;

    private int screenWidthPx;

    private int waveRangePx;
    private int waveWidthPx;
    /**
     * Marker position in window coordinates minus the status bar height; it and waveCenterY stay 0
     * until the posted runnable in onCreateView sets them.
     */
    private int markerY;
    private int waveCenterY;

    private void startTracking() {
        TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_SKILLS_LEAN ANGLE");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_SKILLS_LEANANGLE);

        DeviceSensorManager deviceSensorManager = getSensorManager();
        if (deviceSensorManager != null) {
            deviceSensorManager.addListener(gravityListener);
        }

        if (leanAngleWidget != null) {
            leanAngleWidget.setShown(true);
        }

        // The tip's listener is attached only when the tip goes from hidden to shown; if it is
        // already visible, the earlier listener stays.
        if(leanAngleAutoReturn != null && !leanAngleAutoReturn.isShown()) {
            leanAngleAutoReturn.show();
            leanAngleAutoReturn.setListener(new ExpandableOverlay.OverlayListener() {
                @Override
                public void onDismiss() {
                    resetLeanTracking();
                }

                @Override
                public void onButtonClick() {
                    resetLeanTracking();
                }
            });
        }
    }

    /**
     * Recalibrates through the sensor manager and does nothing if none is available.
     */
    private void resetLeanTracking() {
        DeviceSensorManager deviceSensorManager = getSensorManager();
        if (deviceSensorManager == null) return;
        deviceSensorManager.calibrate(true);
    }

    public static DashboardSkillsLeanAngleFragment newInstance(String tag) {
        DashboardSkillsLeanAngleFragment fragment = new DashboardSkillsLeanAngleFragment();
        fragment.setTag(tag);
        return fragment;
    }

    private final DeviceSensorManager.DeviceSensorListener gravityListener = new DeviceSensorManager.DeviceSensorListener() {
        @Override
        public void onSpeedSample(@androidx.annotation.NonNull DeviceSensorData sensorData) {

        }

        @Override
        public void onSensorSample(@androidx.annotation.NonNull DeviceSensorData sensorData) {
            // Pitch maps linearly onto the marker distance: pitch 45 with markerY 800 gives an
            // offset of 400, moving the wave to waveCenterY - 400; pitch 90 makes the offset equal
            // markerY.
            float leanAngleOffset = (sensorData.pitch / 90f) * markerY;
            leanAngleWidget.animateTranslationY(waveCenterY - leanAngleOffset, true);
            // The 180 added here matches the base rotation set in onCreateView, so a lean of 0
            // keeps the starting orientation.
            leanAngleWidget.animateRotation(sensorData.lean + 180, true);

            // Shows the lean magnitude without its sign, so left and right lean read alike.
            overlayText.setText(String.valueOf(Math.abs(sensorData.lean)));
        }
    };

    /**
     * Undoes startTracking and hides the tip whether or not it was shown.
     */
    private void stopTracking() {
        DeviceSensorManager deviceSensorManager = getSensorManager();
        if (deviceSensorManager != null) {
            deviceSensorManager.removeListener(gravityListener);
        }

        if (leanAngleWidget != null) {
            leanAngleWidget.setShown(false);
        }

        if (leanAngleAutoReturn != null) {
            leanAngleAutoReturn.hide();
        }
    }

    /**
     * Clamps input to 0..200 with 100 as the flat midpoint, so 250 becomes 200 and -5 becomes 0.
     * The graph is rebuilt as three points, midpoint, angle, midpoint, so the wave rises or dips
     * by how far angle lies from 100.
     */
    private void animateWaveTo(int angle) {
        if (leanAngleWidget == null || leanAngleWidget.graphView == null) return;

        if (angle > 200) {
            angle = 200;
        } else if (angle < 0) {
            angle = 0;
        }

        AnimGraphViewDataDisplay graphViewDataDisplay = leanAngleWidget.graphView;
        graphViewDataDisplay.animated = true;
        // A flat line at the midpoint needs no curve
        if (angle == 100) {
            graphViewDataDisplay.setBezierCurve(false);
        } else {
            graphViewDataDisplay.setBezierCurve(true);
        }
        leanAngleWidget.graphView.clearData(true);
        leanAngleWidget.graphView.addTimedPoint(100f, 0, 200, 0, true);
        leanAngleWidget.graphView.addTimedPoint(angle, 0, 200, 0, true);
        leanAngleWidget.graphView.addTimedPoint(100f, 0, 200, 0, true);
        leanAngleWidget.graphView.updateDataRange();
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();

        // Nothing was started before the view existed.
        if (!viewReady) return;

        stopTracking();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        // Skipped until onCreateView has bound the widget and labels the listener writes to.
        if (!viewReady) return;

        startTracking();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_skills_leanangle, container, false);

        Resources resources = inflater.getContext().getResources();

        // Tapping anywhere on the panel recalibrates, the same as the tip's actions.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetLeanTracking();
            }
        });

        overlayMarker = rootView.findViewById(R.id.dashboard_overlay_marker);
        overlayText = rootView.findViewById(R.id.dashboard_overlay_text);

        leanAngleWidget = getAnimator();

        if (leanAngleWidget != null && leanAngleWidget.graphView != null && leanAngleWidget.hostView != null) {
            LinearLayout.LayoutParams hostLayoutParams = (LinearLayout.LayoutParams) leanAngleWidget.hostView.getLayoutParams();
            hostLayoutParams.height = Utils.getScreenHeight(getActivity());
            leanAngleWidget.hostView.setLayoutParams(hostLayoutParams);

            waveRangePx = resources.getDimensionPixelSize(R.dimen.dashboard_skill_lean_angle_wave_range);

            FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) leanAngleWidget.contentView.getLayoutParams();
            screenWidthPx = Utils.getScreenWidth(getActivity());
            // Content width is three screen widths, so a 1080 px screen gives 3240 px. The pivots
            // sit at the middle of the wave range and width, and the starting rotation of 180 is
            // the base the sensor callback adds lean to.
            waveWidthPx = (int) ((float) screenWidthPx * 3f);
            contentLayoutParams.width = waveWidthPx;
            leanAngleWidget.contentView.setLayoutParams(contentLayoutParams);
            leanAngleWidget.setPivotY(waveRangePx / 2);
            leanAngleWidget.setPivotX(waveWidthPx / 2);
            leanAngleWidget.setRotation(180);

            // Posted so it runs after layout, when the marker has a window position. For example,
            // a marker at 900 with a 60 px status bar and a 200 px wave range gives markerY 840
            // and waveCenterY 740, centring the wave band on the marker.
            overlayMarker.post(new Runnable() {
                @Override
                public void run() {
                    int[] xy = new int[2];
                    overlayMarker.findViewById(R.id.left_mark).getLocationInWindow(xy);
                    markerY = xy[1] - AppConfig.getInstance().getStatusBarHeight();
                    waveCenterY = markerY - waveRangePx / 2;
                    leanAngleWidget.setTranslationY(waveCenterY);
                }
            });

            FadeOptions fadeOptions = new FadeOptions();
            fadeOptions.alpha = 1f;
            fadeOptions.animated = false;

            int waveColor = ContextCompat.getColor(getContext(), R.color.dashboard_skill_lean_angle);

            ImageOptions imageOptions = new ImageOptions();
            // Both stops use the same colour at the same position, giving a solid wave.
            imageOptions.colors = new int[] {waveColor, waveColor};
            imageOptions.positions = new float[] {1f, 1f};
            imageOptions.smooth = true;

            ScaleOptions scaleOptions = new ScaleOptions();
            scaleOptions.size = 22;
            // Only the later assignment takes effect, so the scale size is 20.
            scaleOptions.size = 20;

            GraphViewDataDisplay graphView = leanAngleWidget.graphView;
            OptionsBuilder optionsBuilder = new OptionsBuilder();
            optionsBuilder.setFadeOptions(fadeOptions);
            optionsBuilder.setScaleOptions(scaleOptions);
            optionsBuilder.setImageOptions(imageOptions);
            graphView.setAttribute(optionsBuilder.build());

            // Starts with a flat wave at the midpoint.
            animateWaveTo(100);
        }

        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            // The tip comes only from MainActivity; under any other activity it stays null and
            // start and stop skip it.
            leanAngleAutoReturn = ((MainActivity) activity).getCalibrateTip();
        }

        viewReady = true;
        startTracking();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears viewReady after stopping so later pause or resume calls do nothing.
        stopTracking();
        viewReady = false;
    }

    @Override
    public String getTitle() {
        return "SkillsLeanAngle";
    }
}
