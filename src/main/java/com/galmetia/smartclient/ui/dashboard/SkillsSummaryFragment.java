/*
 * Shows a dashboard panel that summarises recorded device sensor samples as the peak acceleration
 * and braking values in G, plus a histogram of the recent history. onCreateView binds and styles
 * the views and sets ready. The panel-level callbacks (onFragmentResumed/onFragmentPaused) and the
 * lifecycle callbacks (onResume/onPause) both flip the shared shown flag, so a refresh runs once
 * for each time the panel becomes visible. Each refresh redraws from the sensor manager's history
 * and then hides the host activity's calibrate tip. getActionButton gives the host animators for
 * the root view that report their start and end through the host's callbacks.
 */
package com.galmetia.smartclient.ui.dashboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoHistogram;
import com.galmetia.smartclient.dashboard2.ActionHost;
import com.galmetia.smartclient.dashboard2.ExpandableOverlay;
import com.galmetia.smartclient.dashboard2.PanelFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorData;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorManager;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A fragment to show device sensor's summary.
 */
public class SkillsSummaryFragment extends PanelFragment {

    private ViewGroup rootView;
    private TextView maxAccelValue, maxBrakeValue;
    private Space bottomSpace;
    private TextView extraInfo;

    private ViewGroup graphGroup;
    private ImageView fakeHistogram;
    private GoHistogram histogram;

    /**
     * True while the panel counts as on screen. Both pause paths clear it and both resume paths
     * set it, so whichever path fires first does the work and the other path skips it.
     */
    private boolean shown = false;
    /**
     * Set only after onCreateView has bound every view, so a panel resume that arrives earlier
     * cannot touch null views.
     */
    private boolean ready = false;

    /**
     * Runs once, after the first layout pass. It unregisters itself before doing any work. If the
     * placeholder image is taller than the graph area, the bottom spacer's margin shrinks by the
     * difference. For example, an image 300px tall in a 240px group lowers the bottom margin by
     * 60px.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(layoutListener);

            // Skips the adjustment when the fragment is no longer attached by the time the layout
            // pass completes.
            if (isAdded()) {
                Drawable drawable = fakeHistogram.getDrawable();
                if (drawable.getIntrinsicHeight() > graphGroup.getMeasuredHeight()) {
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) bottomSpace.getLayoutParams();
                    int mismatch = drawable.getIntrinsicHeight() - graphGroup.getMeasuredHeight();
                    params.bottomMargin -= mismatch;
                    bottomSpace.setLayoutParams(params);
                }
            }
        }
    };

    public static SkillsSummaryFragment newInstance(String tag) {
        SkillsSummaryFragment f = new SkillsSummaryFragment();
        f.setTag(tag);
        return f;
    }

    /**
     * Redraws the summary first, then hides the calibrate tip overlay. The overlay is only
     * reachable when the host is MainActivity, and a null overlay is skipped.
     */
    private void refreshAndNotifyHost() {
        updateSummary();

        FragmentActivity owner = getActivity();
        if (owner instanceof MainActivity) {
            final ExpandableOverlay overlay = ((MainActivity) owner).getCalibrateTip();
            if (overlay != null) overlay.setShown(false);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showExtraInfo(final String info) {
        // Returns silently if the view has not been bound yet.
        if (extraInfo == null) return;

        extraInfo.setVisibility(View.VISIBLE);
        extraInfo.setText(info);
    }

    /**
     * Reads the history from getSensorManager. With fewer than 10 samples it shows the static
     * placeholder instead of bars. Otherwise it builds one bar per sample, scaled so the largest
     * magnitude reaches 0.5.
     */
    @SuppressLint("SetTextI18n")
    private void updateSummary() {
        DeviceSensorManager sensor = getSensorManager();
        if (sensor != null && sensor.hasHistory()) {
            ArrayList<DeviceSensorData> histories = sensor.getHistory();
            AppLog.debugTagged("SkillsSummary", "history size: " + histories.size());
            // This threshold of 10 matches the histogram's setMaxDataCount(10).
            if (histories.size() < 10) {
                AppLog.debugTagged("SkillsSummary", "history size  < 10");
                fakeHistogram.setVisibility(View.VISIBLE);
                histogram.setVisibility(View.GONE);
            } else {
                float maxNumberOfG = 0;

                fakeHistogram.setVisibility(View.GONE);
                histogram.setVisibility(View.VISIBLE);
                ArrayList<GoHistogram.BarData> dataList = new ArrayList<>();
                String samples = "";
                for (int i=0; i < histories.size(); i++) {
                    DeviceSensorData data = histories.get(i);
                    GoHistogram.BarData bar;
                    // The first BarData argument separates positive samples from the rest. A value
                    // of exactly zero falls into the negative branch. Either way the bar stores
                    // the magnitude.
                    if (data.numberOfG > 0) {
                        bar =
                                new GoHistogram.BarData(false, Math.abs((float) data.numberOfG));
                    } else {
                        bar =
                                new GoHistogram.BarData(true, Math.abs((float) data.numberOfG));
                    }

                    if (maxNumberOfG < Math.abs((float)data.numberOfG)) {
                        maxNumberOfG = Math.abs((float)data.numberOfG);
                    }

                    // Collects the raw values, each on its own line after a leading newline. These
                    // are shown only when the mount-mode flag below is on.
                    samples = samples + "\n" + data.numberOfG;
                    dataList.add(bar);
                }

                if (AppConfig.getInstance().isShowMountModeData()) {
                    showExtraInfo(samples);
                }

                // Map histogram region to 0.5G.
                float ratio = maxNumberOfG > 0 ? 0.5f / maxNumberOfG : 0f;
                // Worked example: if the largest magnitude is 0.8, the ratio is 0.625, so a 0.4
                // bar becomes 0.25 and the peak bar becomes 0.5. When every sample is zero, the
                // ratio is 0 and the bars stay at zero, which avoids dividing by zero.
                for(final GoHistogram.BarData bar : dataList) {
                    bar.value *= ratio;
                }

                histogram.setData(dataList, true, 600);
            }

            // Formats to one decimal place in the device locale. For example, 1.25 becomes "1.3",
            // and some locales use a comma as the decimal separator.
            maxAccelValue.setText(String.valueOf(
                    String.format(Locale.getDefault(), "%.1f", sensor.getMaxAccelG())));
            maxBrakeValue.setText(String.valueOf(
                    String.format(Locale.getDefault(), "%.1f", sensor.getMaxBrakeG())));
        } else {
            // With no sensor manager or no history, the panel shows the placeholder and zero
            // values.
            fakeHistogram.setVisibility(View.VISIBLE);
            histogram.setVisibility(View.GONE);
            maxAccelValue.setText("0.0");
            maxBrakeValue.setText("0.0");
        }
    }

    /**
     * The panel host calls this when the panel goes out of view. Clearing shown lets the next
     * resume refresh again.
     */
    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();

        if (shown) {
            shown = false;
            stopUpdates();
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Tracking and analytics fire on every panel resume, even when the refresh below is
        // skipped.
        TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_SKILLS");
        AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_SKILLS);

        // Requires ready because the host may resume the panel before its view exists.
        if (ready && !shown) {
            shown = true;
            refreshAndNotifyHost();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final Resources res = inflater.getContext().getResources();

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_skills_summary,
                container, false);

        // The view is declared in code as a FlatButton; the assignment relies on FlatButton being
        // a TextView.
        maxAccelValue = (FlatButton) rootView.findViewById(R.id.max_accel_value);
        maxBrakeValue = rootView.findViewById(R.id.max_brake_value);
        extraInfo = rootView.findViewById(R.id.extra_info);
        fakeHistogram = rootView.findViewById(R.id.fake_histogram);
        histogram = rootView.findViewById(R.id.histogram);
        graphGroup = rootView.findViewById(R.id.graph_group);
        bottomSpace = rootView.findViewById(R.id.bottom_space);

        // Both vertical ranges run from 0 to 0.5, matching the 0.5 scaling in updateSummary.
        histogram.setRanges(true, 0f, 0.5f, true, 0f, 0.5f);
        // Brake colours go on the top bars and throttle colours on the bottom bars. The max-circle
        // lead colours below follow the same split.
        histogram.setTopColors(
                ContextCompat.getColor(getContext(), R.color.meter_skill_brake_g_force_gradient_2),
                ContextCompat.getColor(getContext(), R.color.meter_skill_brake_g_force_gradient_1));
        histogram.setBottomColors(
                ContextCompat
                        .getColor(getContext(), R.color.meter_skill_throttle_g_force_gradient_1),
                ContextCompat
                        .getColor(getContext(), R.color.meter_skill_throttle_g_force_gradient_2));
        float barStrokeW = res.getDimensionPixelSize(R.dimen.dashboard_skill_max_bar_stroke);
        float barRadius =
                res.getDimensionPixelSize(R.dimen.dashboard_skill_max_bar_circle_radius);

        histogram.setLineStyle(barStrokeW, barRadius, barStrokeW);
        histogram.setTopMaxCircleLeadColor(
                ContextCompat.getColor(getContext(), R.color.meter_skill_brake_g_force_gradient_1));
        histogram.setBottomMaxCircleLeadColor(
                ContextCompat
                        .getColor(getContext(), R.color.meter_skill_throttle_g_force_gradient_2));
        histogram.setBarGap(
                res.getDimensionPixelSize(R.dimen.dashboard_skill_histogram_bar_gap));
        // Caps the histogram at 10 bars, the same count updateSummary needs before it shows real
        // data.
        histogram.setMaxDataCount(10);

        // Registered on every view creation. The listener removes itself after its first callback.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        ready = true;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Covers an activity pause while this panel's parent is user-visible. The shown check stops
     * this from running twice with onFragmentPaused.
     */
    @Override
    public void onPause() {
        super.onPause();

        final Fragment parent = getParentFragment();
        if (parent != null && parent.getUserVisibleHint() && shown) {
            shown = false;
            stopUpdates();
        }
    }

    /**
     * Covers an activity resume while the parent is user-visible. No ready check is needed here
     * because onCreateView always runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        final Fragment parent = getParentFragment();
        if (parent != null && parent.getUserVisibleHint() && !shown) {
            shown = true;
            refreshAndNotifyHost();
        }
    }

    /**
     * Index 0 fades the root view in and index 1 scales it up and fades it out. Any other index
     * yields null. Each call returns a new animator bound to the current rootView.
     */
    @Override
    public ActionHost.ActionReceiver getActionButton(int indicatorIndex) {
        switch (indicatorIndex) {
            case 0:
                return new FadeInAnimator(rootView);

            case 1:
                return new ScaleFadeAnimator(rootView);

            default:
                return null;
        }
    }

    /**
     * Grows the view to 2.5 times its size while fading it to transparent, over 350 ms with an
     * accelerating curve. onPrimary fires when the animation starts and onSecondary when it ends.
     * A cancel triggers neither extra callback, although an AnimatorSet still delivers its end
     * event after a cancel.
     */
    private static final class ScaleFadeAnimator implements ActionHost.ActionReceiver {
        private View view;
        public ScaleFadeAnimator(View view) {
            this.view = view;
        }

        @Override
        public void onAction(final ActionHost.ActionCallbacks callbacks) {
            ObjectAnimator     anim1 = ObjectAnimator.ofFloat(view, View.SCALE_X.getName(), 1f, 2.5f);
            anim1.setDuration(350);

            ObjectAnimator  anim2 = ObjectAnimator.ofFloat(view, View.SCALE_Y.getName(), 1f, 2.5f);
            anim2.setDuration(350);

            ObjectAnimator  anim3 = ObjectAnimator.ofFloat(view, View.ALPHA.getName(), 1f, 0f);
            anim3.setDuration(350);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callbacks.onSecondary();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    callbacks.onPrimary();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The three animators run in parallel, so scale X, scale Y and alpha change in step.
            animatorSet.playTogether(anim1, anim2, anim3);
            animatorSet.start();
        }
    }

    /**
     * Fades the view from transparent to opaque over 150 ms. It reports to the callbacks the same
     * way ScaleFadeAnimator does: onPrimary at start, onSecondary at end.
     */
    private static final class FadeInAnimator implements ActionHost.ActionReceiver {
        private View view;
        public FadeInAnimator(View view) {
            this.view = view;
        }

        @Override
        public void onAction(final ActionHost.ActionCallbacks callbacks) {
            ObjectAnimator  anim = ObjectAnimator.ofFloat(view, View.ALPHA.getName(), 0.0f, 1.0f);
            anim.setDuration(150);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(anim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    callbacks.onPrimary();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callbacks.onSecondary();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Called from both pause paths whenever shown goes from true to false.
     */
    private void stopUpdates() {
        // Do nothing
    }

    /**
     * Returns a fixed title, independent of the tag passed to newInstance.
     */
    @Override
    public String getTitle() {
        return "SkillsSummary";
    }
}
