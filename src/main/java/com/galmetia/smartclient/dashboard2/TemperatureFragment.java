/*
 * Dashboard panel that shows motor and battery temperature in one of two modes: a real-time bar
 * chart with current, high and low readouts (types 14 and 15), or a summary page with two history
 * bar charts and average temperatures (type 16). The field dataType holds the current mode, and it
 * is changed only through switchDataType, which sends analytics and calls applyDataType to swap
 * realtimeLayout and staticLayout, select a button and reload data. A provider listener is
 * registered in onCreateView under key 5 and removed in onDestroyView. It feeds readings and
 * statistics, and redraws charts only when the provider's temp-data-ready flag is set. On resume
 * the buttons are bound before the mode is chosen from the provider, and showing or hiding the
 * page moves to the summary or to real-time mode.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.TempBarChart;
import com.galmetia.smartclient.control.TempBarChart2;
import com.galmetia.smartclient.control.TempBarChart2Controller;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TextSpanBuilder;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import app.log.AppLog;

import java.util.ArrayList;

/**
 * Works through the view fields below, all found in onCreateView except the info panel buttons,
 * which bindButtons fetches again on each resume and on each return to real-time mode.
 */
public class TemperatureFragment extends PanelFragment {

    // 14: motor real time, 15: battery real time, 16: summary
    private int dataType = 16;

    /**
     * Action receiver that grows a view to 2.5 times its size while fading it to transparent; it
     * leaves the view at that scale and zero alpha, so the caller has to restore it afterwards.
     */
    private static final class ScaleFadeTransition implements ActionHost.ActionReceiver {
        private View  view;

        public ScaleFadeTransition(View view) {
            this.view = view;
        }

        /**
         * Runs X scale, Y scale and alpha animators together for 350 ms, reporting the start
         * through onPrimary and the end through onSecondary; with null callbacks the animation
         * still plays, it just reports nothing.
         */
        private void playAnimation(final ActionHost.ActionCallbacks callbacks) {
            float bigScale = 2.5f;

            float originScale = 1.0f;
            float originAlpha = 1.0f;

            float dstScale = bigScale;
            float dstAlpha = 0.0f;

            float duration = 350;

            // Properties are addressed by name through the View property constants, so
            // ObjectAnimator drives setScaleX, setScaleY and setAlpha on the view.
            ObjectAnimator an1 = ObjectAnimator.ofFloat(view, View.SCALE_X.getName(), originScale, dstScale);
            an1.setDuration((int)duration);
            ObjectAnimator an2 = ObjectAnimator.ofFloat(view, View.SCALE_Y.getName(), originScale, dstScale);
            an2.setDuration((int)duration);
            ObjectAnimator an3 = ObjectAnimator.ofFloat(view, View.ALPHA.getName(), originAlpha, dstAlpha);
            an3.setDuration((int)duration);

            AnimatorSet set = new AnimatorSet();
            // Set on the AnimatorSet, the interpolator is applied to all three child animators, so
            // scale and fade stay in step.
            set.setInterpolator(new AccelerateInterpolator(1.5f));
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if(callbacks != null) {
                        callbacks.onPrimary();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(callbacks != null) {
                        callbacks.onSecondary();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });

            set.playTogether(an1, an2, an3);
            set.start();
        }

        @Override
        public void onAction(ActionHost.ActionCallbacks callbacks) {
            playAnimation(callbacks);
        }
    }

    /**
     * Maps a transition id to a receiver; only id 1 exists and any other id yields null, so a
     * caller chaining onAction on the result must pass 1.
     */
    public ActionHost.ActionReceiver createTransition(int id, View view) {

        switch(id) {
            case 1:
                return new ScaleFadeTransition(view);
            default:
                return null;
        }
    }

    /**
     * The tag is stored upper-cased, so "temp" and "TEMP" give the same tag; a null tag throws
     * before any fragment is returned.
     */
    public static TemperatureFragment newInstance(String tag) {
        TemperatureFragment ret = new TemperatureFragment();
        ret.setTag(tag.toUpperCase());
        return ret;
    }

    /**
     * Provider callbacks, registered under key 5 in onCreateView; the debug log in onMountUpdated
     * records the id of the thread that calls them.
     */
    private DashboardDataProvider.DashboardListener mDataListener = new DashboardDataProvider.DashboardListener() {

        @Override
        public void onStatusChanged(int mountState, int tripState) {
            // infoPanel is set only by bindButtons, so a status change that arrives before the
            // first resume is dropped instead of selecting buttons that are not bound yet.
            if (infoPanel == null) {
                AppLog.warn("Temperature onNewPhoneMountState: mInfoPanel is null");
                return;
            }

            // Mount state 0 shows the summary page; any other value, negative ones included, shows
            // the motor real-time chart.
            if(mountState == 0)
                switchDataType(16, true);
            else
                switchDataType(14, true);
        }

        @Override
        public void onMountUpdated(DashboardTripData tripData) {
            DashboardDataProvider provider = getProvider();
            AppLog.debug("Temperature  " + "onUpdateData() tid=" + Thread.currentThread().getId()
                    + "," + provider.isTempDataReady() + "," + dataType);

            // The ready flag is cleared before redrawing so each batch the provider marks ready is
            // drawn once; when the flag is not set the update is ignored.
            if (provider.isTempDataReady() == true) {
                provider.setTempDataReady(false);
                loadChartData(dataType);
                updateCharts();
            }
        }

        @Override
        public void onEnergyUpdate(float distance, float eco, float firmLevel) {}

        @Override
        public void onCleared() {}

        @Override
        public void onMountChanged(DashboardTripData rawData) {
            DashboardDataProvider provider = getProvider();
            // Unlike onMountUpdated, this path first stores the raw reading in the provider and
            // only then checks the ready flag.
            provider.addTempData(rawData);

            if (provider.isTempDataReady() == true) {
                provider.setTempDataReady(false);
                loadChartData(dataType);
                updateCharts();
            }
        }

        @Override
        public void onStatistics(MountDataStatistics stat) {
            // Statistics pushed by the provider update the average labels at once, without waiting
            // for the ready flag.
            showSummary(stat);
        }
    };


    /**
     * Pulls the provider's current statistics, so the averages are filled when the summary page is
     * entered and right after the views are built, without waiting for an onStatistics callback.
     */
    private void updateSummaryData() {
        DashboardDataProvider provider = getProvider();
        if (provider == null) {
            AppLog.error("Temperature " + "updateSummaryData dataprovider is null");
        } else {
            showSummary(provider.getMountStatistics());
        }
    }

    /**
     * Both averages are written with %d, which needs integral fields; null statistics leave the
     * previous text in place, which is "0" until a first value arrives.
     */
    private void showSummary(MountDataStatistics data) {
        if (data == null) {
            AppLog.error("Temperature " + "updateSummaryData data is null");
        } else {
            String mMotorAvg = String.format("%d", data.avgMotorTemp);
            String mBatteryAvg = String.format("%d", data.avgBatteryTemp);
            motorAvgText.setText(mMotorAvg);
            batteryAvgText.setText(mBatteryAvg);
        }
    }


    /**
     * Sends the page-landing event for the target type, lets applyDataType swap views and data,
     * then tracks a motor or battery button press. It returns the type it applied, e.g. -1 returns
     * 14. A value other than 14, 15 or 16 sends no analytics, is only logged as an error by
     * applyDataType, and is still returned.
     */
    private int switchDataType(int newDataType, boolean animate) {
        // 沒比配到就切到預設的馬達溫度
        if (-1 == newDataType)
            newDataType = 14;


        if(newDataType == 16) {
            TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_TEMP");
            AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_TEMP);
        }
        else if(newDataType == 14) {
            TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_TEMP_MOTOR");
            AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_TEMP_MOTOR);
        }
        else if(newDataType == 15) {
            TrackHelper.openTrackUrl(getActivity(), "DASHBOARD_TEMP_BATTERY");
            AnalyticsLogger.logPageLanding(AnalyticsEvent.DASHBOARD_TEMP_BATTERY);
        }

        // Nothing short-circuits a switch to the type already shown, so repeated clicks on one
        // button reload its data and resend its analytics each time.
        applyDataType(getResources(), newDataType, animate);

        // Track motor / battery button use
        if (14 == newDataType)
            TrackHelper.logTrackScreen("2nd_dashboard", "motor_temp_btn");
        else if (15 == newDataType)
            TrackHelper.logTrackScreen("2nd_dashboard", "battery_temp_btn");
        return newDataType;
    }

    /**
     * Type 14 fills the real-time chart from the recent temperature bars and type 15 from the raw
     * bars; type 16 loads nothing here, because the summary charts are filled by updateCharts.
     */
    private void loadChartData(int dataType) {
        if (14 == dataType)
            setTempBarChartData(getProvider().getRecentTempBars());
        else if (15 == dataType)
            setTempBarChartData(getProvider().getRawTempBars());

    }

    /**
     * Returns without changing anything when the list is null or empty or the chart view is
     * missing, so the chart and the three readouts keep their last values.
     */
    private void setTempBarChartData(ArrayList<TempBarChart.TempReading> readings) {
        if (readings == null) {
            AppLog.error("Temperature :setTempBarChartData: data is null");
            return;
        }

        if (0 >= readings.size()) {
            AppLog.error("Temperature :setTempBarChartData: data size is 0");
            return;
        }

        if (null == tempBarChart) {
            AppLog.error("Temperature :setTempBarChartData: mTempBarChart is null");
            return;
        }

        // Copies the list into an array of exactly its size, so later additions to the list do not
        // change what the chart was given.
        TempBarChart.TempReading[] data = new TempBarChart.TempReading[readings.size()];
        readings.toArray(data);

        tempBarChart.setData(data);

        // The three readouts show only the first reading: its temp, flags and sequence fields,
        // each cast to int and so truncated toward zero if fractional, e.g. 41.8 shows as 41.
        currentTempButton.setText(Integer.toString((int)data[0].temp));
        highButton.setText(Integer.toString((int)data[0].flags));
        lowButton.setText(Integer.toString((int)data[0].sequence));
    }

    /**
     * Real-time container for types 14 and 15; the static one below holds the summary for type 16,
     * and applyDataType keeps one visible and the other gone.
     */
    private LinearLayout realtimeLayout;
    private LinearLayout staticLayout;

    private TempBarChart tempBarChart;

    private TextView motorButton;
    private TextView batteryButton;
    private TextView summaryButton;
    private ImageView batteryIcon;
    /**
     * Null until bindButtons runs; onStatusChanged checks it for that reason.
     */
    private SummaryInfoViews infoPanel;

    private TempBarChart2 batteryBarChart;
    private TempBarChart2 motorBarChart;
    private ImageView defaultImage;
    /**
     * Drives both summary bar charts; onFragmentResumed starts it only when it is not already
     * running.
     */
    private TempBarChart2Controller barChartAnimator;

    /**
     * Real-time readouts, filled from the first reading in setTempBarChartData.
     */
    private FlatButton currentTempButton;
    private FlatButton highButton;
    private FlatButton lowButton;
    private TextView batteryAvgText;
    private TextView motorAvgText;
    private TextView batteryLabel;
    private TextView motorLabel;

    /**
     * Picks the mode on resume without animation: the summary with the parent marked busy, or
     * motor real-time with busy cleared. It must follow bindButtons, because switching selects the
     * buttons that bindButtons looks up.
     */
    private void toggleMeterByDataProvider()
    {
        DashboardDataProvider provider = getProvider();
        if (provider == null) {
            AppLog.error("Temperature " + "toggleMeterByDatProvider provider is null");
            return;
        }

        if (provider.shouldShowSummary() == true) {
            switchDataType(16, false);
            setParentBusy(true);
        } else {
            switchDataType(14, false);
            setParentBusy(false);
        }
    }

    /**
     * Each button switches with animation, but only the summary-to-motor and real-time-to-summary
     * changes animate; the others switch at once.
     */
    private TextView.OnClickListener onSummaryClick = new TextView.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.debug("Temperature BtnMotor Summary");
            switchDataType(16, true);
        }
    };

    private ImageView.OnClickListener onMotorClick = new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.debug("Temperature BtnMotor click");
            switchDataType(14, true);
        }
    };

    private ImageView.OnClickListener onBatClick = new ImageView.OnClickListener()  {
        @Override
        public void onClick(View v) {
            AppLog.debug("Temperature BtnMotor Battery");
            switchDataType(15, true);
        }
    };

    /**
     * Looks up the buttons again from getInfoViews on every call, so they follow the info panel
     * the parent currently supplies, and gives all three fresh labels and listeners that replace
     * any earlier ones.
     */
    private void bindButtons() {
        // bind the info panel's motor / battery / summary buttons
        infoPanel = getInfoViews();
        infoPanel.setMiddleVisible(true);
        motorButton = infoPanel.getSourceLeft();
        motorButton.setText(getString(R.string.second_dashboard_riding_motor_btn).toUpperCase());
        motorButton.setOnClickListener(onMotorClick);
        batteryButton = infoPanel.getSourceRight();
        batteryButton.setText(getString(R.string.second_dashboard_riding_battery_btn).toUpperCase());
        batteryButton.setOnClickListener(onBatClick);
        summaryButton = infoPanel.getSourceMiddle();
        summaryButton.setVisibility(View.VISIBLE);
        summaryButton.setText("SUMMARY");
        summaryButton.setOnClickListener(onSummaryClick);
    }

    /**
     * Both summary charts depend only on the size of the motor-side thinned list: 9 entries hides
     * them behind the default image, while 10 or more shows them, whatever the battery data holds.
     */
    private void updateBarChartVisibility() {
        DashboardDataProvider provider = getProvider();
        int barCount = provider.getThinnedRecentTemp().size();
        boolean useDefaultBar = (barCount < 10);
        if (useDefaultBar) {
            batteryBarChart.setVisibility(View.GONE);
            motorBarChart.setVisibility(View.GONE);
            defaultImage.setVisibility(View.VISIBLE);
        } else {
            batteryBarChart.setVisibility(View.VISIBLE);
            motorBarChart.setVisibility(View.VISIBLE);
            defaultImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only the 14, 15 and 16 branches change dataType; an unknown value is logged and leaves the
     * mode and views as they were. The previous type is read before it is overwritten, because the
     * transition depends on where the switch came from.
     */
    private void applyDataType(Resources resources, int dataType, boolean bAnim) {
        if(14 == dataType) {
            selectButton(dataType);
            loadChartData(dataType);
            int oldDataType = this.dataType;
            this.dataType = dataType;
            batteryIcon.setImageResource(R.drawable.icon_indicator_m_motor_gray);

            // The scale-fade plays only from the summary to motor; from any other state, or
            // without animation, the layouts are swapped at once.
            if(bAnim && (oldDataType == 16)) {
                createTransition(1, staticLayout).onAction(new ActionHost.ActionCallbacks() {
                    @Override
                    public void onPrimary() {
                    }

                    @Override
                    public void onSecondary() {
                        // 換頁的動作先延後到從 rpt 切出去才做
                        Animation anim = AnimationUtils.loadAnimation(
                                TemperatureFragment.this.getContext(),
                                android.R.anim.fade_in);
                        // Runs when the scale-fade ends, after dataType has already become 14, so
                        // chart updates during the animation already load motor data.
                        realtimeLayout.setVisibility(View.VISIBLE);
                        realtimeLayout.startAnimation(anim);
                        staticLayout.setVisibility(View.GONE);
                        // The transition leaves the static layout enlarged and transparent, so its
                        // alpha and scale are reset here; otherwise it would stay invisible the
                        // next time the summary is shown.
                        staticLayout.setAlpha(1f);
                        staticLayout.setScaleX(1f);
                        staticLayout.setScaleY(1f);
                    }
                });
            }
            else {
                realtimeLayout.setVisibility(View.VISIBLE);
                realtimeLayout.invalidate();
                staticLayout.setVisibility(View.GONE);
            }
        } else if(15 == dataType) {
            // Battery has no animated path: the real-time layout appears at once, even when
            // leaving the summary with bAnim set.
            realtimeLayout.setVisibility(View.VISIBLE);
            realtimeLayout.invalidate();
            staticLayout.setVisibility(View.GONE);
            selectButton(dataType);
            loadChartData(dataType);
            this.dataType = dataType;
            batteryIcon.setImageResource(R.drawable.icon_indicator_m_battery_gray);

        } else if(16 == dataType) {
            // Chart visibility, chart data and averages are refreshed before the static layout is
            // shown, so it appears with current values.
            updateBarChartVisibility();
            staticLayout.invalidate();
            selectButton(dataType);
            updateCharts();
            updateSummaryData();

            int oldDataType = this.dataType;
            this.dataType = dataType;
            // Crossfade only when coming from a real-time type; on the first switch, while
            // dataType still has its initial 16, or without animation, the layouts change
            // directly.
            if(bAnim && ((oldDataType == 14) || (oldDataType == 15))) {
                fadeOut(realtimeLayout);
                fadeIn(staticLayout);
            }
            else {
                realtimeLayout.setVisibility(View.GONE);
                staticLayout.setVisibility(View.VISIBLE);
            }


        } else {
            AppLog.error("Temperature  dataType is wrong:" + dataType);
        }
    }

    /**
     * Runs when the page is hidden: rebinds the buttons, keeps an existing motor or battery mode,
     * and otherwise moves to motor, which plays the scale-fade when leaving the summary.
     */
    private void gotoRealTimeLayout() {
        AppLog.warn("Temperature GotoRealTimeLayout: mDataType=" + dataType);
        bindButtons();

        if((dataType == 14) || (dataType == 15)) {
            // dataType 保持不變
        }
        else {
            // 如果不是 temp 的任一種則強制給 temp type
            switchDataType(14, true);
        }
    }

    /**
     * Runs when the page is shown and enters the summary only when it is not already there, so no
     * animation or analytics repeat for type 16.
     */
    private void gotoHistoryLayout() {
        AppLog.warn("Temperature GotoHistoryLayout: mDataType=" + dataType);
        if(dataType == 16) {
            // dataType 保持不變
        }
        else {
            switchDataType(16, true);
        }
    }

    /**
     * Selects exactly one of the three buttons for 14, 15 or 16; any other value leaves the
     * selection as it was.
     */
    private void selectButton(int dataType) {
        if (14 == dataType) {
            motorButton.setSelected(true);
            batteryButton.setSelected(false);
            summaryButton.setSelected(false);
        } else if (15 == dataType) {
            motorButton.setSelected(false);
            batteryButton.setSelected(true);
            summaryButton.setSelected(false);
        } else if (16 == dataType) {
            motorButton.setSelected(false);
            batteryButton.setSelected(false);
            summaryButton.setSelected(true);
        }
    }

    @Override
    public void onFragmentPaused() {
        AppLog.debug("Temperature [MD]onFragmentPaused:");
        super.onFragmentPaused();
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        // Buttons are bound before the mode is chosen because applyDataType selects them.
        bindButtons();
        toggleMeterByDataProvider();

        // The running check keeps a resume from restarting a controller that is already animating.
        if (barChartAnimator.isRunning() == false)
            barChartAnimator.startAnimation();

        TrackHelper.logTrackScreen("2nd_dashboard", "temp_tab");
    }

    /**
     * Showing the page switches to the summary, but only once the fragment is resumed and its
     * buttons are bound; before that the request is only logged.
     */
    @Override
    public void onPageShown() {
        if (this.isFragmentResumed() == true)
            gotoHistoryLayout();
        else
            AppLog.warn("Temperature onSummaryClick: isResumeCalled is false");
    }

    /**
     * Hiding the page returns to real-time mode and requests a redraw of both summary charts.
     */
    @Override
    public void onPageHidden() {
        if (this.isFragmentResumed() == true) {
            gotoRealTimeLayout();
            motorBarChart.invalidate();
            batteryBarChart.invalidate();
        }
        else
            AppLog.warn("Temperature onSummaryClick: isResumeCalled is false");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug("Temperature [MD]onActivityCreated:");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, final Bundle savedInstanceState) {
        AppLog.debug("Temperature [MD]onCreateView:");

        // Inflated without attaching, as the fragment framework adds the returned view to the
        // container itself.
        ViewGroup ret = (ViewGroup) inf.inflate(R.layout.dashboard_temperature, container, false);
        realtimeLayout = (LinearLayout) ret.findViewById(R.id.temp_realtime);
        tempBarChart = (TempBarChart) ret.findViewById(R.id.temp_bar_chart);

        batteryBarChart = (TempBarChart2) ret.findViewById(R.id.temp_bar_chart2_1);
        motorBarChart = (TempBarChart2) ret.findViewById(R.id.temp_bar_chart2_2);
        defaultImage = (ImageView) ret.findViewById(R.id.temp_bar_def_img);

        batteryIcon = (ImageView) ret.findViewById(R.id.temp_battery);

        // Both charts must be found before the controller is built, since it takes them as
        // arguments.
        barChartAnimator = new TempBarChart2Controller(batteryBarChart, motorBarChart);
        Resources resource = getResources();
        // Bar colors are passed as color resource ids, not resolved color values.
        motorBarChart.setBarColor(R.color.dashboard_temp_static_moto_bar,
                R.color.dashboard_temp_static_moto_bar_trans);
        batteryBarChart.setBarColor(R.color.dashboard_temp_static_bat_bar,
                R.color.dashboard_temp_static_bat_bar_trans);

        batteryBarChart.reset();
        motorBarChart.reset();

        currentTempButton = (FlatButton) ret.findViewById(R.id.temp_current);
        highButton = (FlatButton) ret.findViewById(R.id.temp_high);
        lowButton = (FlatButton) ret.findViewById(R.id.temp_low);

        staticLayout = (LinearLayout) ret.findViewById(R.id.temp_static);

        batteryAvgText = (TextView) ret.findViewById(R.id.temp_summary_batter_avg);
        motorAvgText = (TextView) ret.findViewById(R.id.temp_summary_moto_avg);
        batteryLabel = (TextView) ret.findViewById(R.id.temp_summary_battery_label);
        motorLabel = (TextView) ret.findViewById(R.id.temp_summary_moto_label);

        LocaleTypefaces.applyRegularFontFallback(inf.getContext(), batteryAvgText);
        LocaleTypefaces.applyEnglishFont(inf.getContext(), batteryLabel);
        LocaleTypefaces.applyRegularFontFallback(inf.getContext(), motorAvgText);
        LocaleTypefaces.applyEnglishFont(inf.getContext(), motorLabel);

        batteryAvgText.setText("0");
        // Each label is three strings joined by single spaces; the middle word takes its chart's
        // bar color and the rest is white, matching the label to its chart.
        TextSpanBuilder builder = new TextSpanBuilder();
        String avgForBattery = resource.getText(R.string.second_dashboard_stationary_avg_for_battery).toString();
        String batteryString = resource.getText(R.string.second_dashboard_stationary_battery).toString();
        String tempForBattery = resource.getText(R.string.second_dashboard_stationary_temp_for_battery).toString();
        builder.appendSpanFromEnd(avgForBattery, new ForegroundColorSpan(Color.WHITE));
        builder.appendSpanFromEnd(" ", new ForegroundColorSpan(Color.WHITE));
        builder.appendSpanFromEnd(batteryString, new ForegroundColorSpan(resource.getColor(R.color.dashboard_temp_static_bat_bar)));
        builder.appendSpanFromEnd(" ", new ForegroundColorSpan(Color.WHITE));
        builder.appendSpanFromEnd(tempForBattery, new ForegroundColorSpan(Color.WHITE));
        batteryLabel.setText(builder.build());

        String avgForMotor = resource.getText(R.string.second_dashboard_stationary_avg_for_motor).toString();
        String motorString = resource.getText(R.string.second_dashboard_stationary_motor).toString();
        String tempForMotor = resource.getText(R.string.second_dashboard_stationary_temp_for_motor).toString();
        motorAvgText.setText("0");
        builder = new TextSpanBuilder();
        builder.appendSpanFromEnd(avgForMotor, new ForegroundColorSpan(Color.WHITE));
        builder.appendSpanFromEnd(" ", new ForegroundColorSpan(Color.WHITE));
        builder.appendSpanFromEnd(motorString, new ForegroundColorSpan(resource.getColor(R.color.dashboard_temp_static_moto_bar)));
        builder.appendSpanFromEnd(" ", new ForegroundColorSpan(Color.WHITE));
        builder.appendSpanFromEnd(tempForMotor, new ForegroundColorSpan(Color.WHITE));
        motorLabel.setText(builder.build());

        // Registered only after every view the callbacks touch is assigned, under key 5, the same
        // key detachProvider removes in onDestroyView.
        getProvider().addListener(5, mDataListener);
        updateSummaryData();

        return ret;
    }

    /**
     * The motor chart takes the thinned recent temperatures, the same list whose size
     * updateBarChartVisibility tests, and the battery chart takes the temperature bars.
     */
    private void updateCharts() {
        motorBarChart.setData(getProvider().getThinnedRecentTemp());
        batteryBarChart.setData(getProvider().getTempBars());
    }

    /**
     * Makes the view visible when the animation starts, since a gone view would not show the fade.
     */
    private void fadeIn(final View view) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.dashboard_fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Keeps the view visible for the whole fade and sets it gone only when the animation ends.
     */
    private void fadeOut(final View view) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.dashboard_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Removes the listener by its key 5; with no provider there is nothing to remove.
     */
    private void detachProvider() {
        DashboardDataProvider provider = getProvider();
        if (null != provider)
            provider.removeListener(5);
    }

    /**
     * Detaching here stops provider callbacks from updating views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        AppLog.debug("Temperature [MD]onDestroyView:");
        super.onDestroyView();
        detachProvider();
    }

    @Override
    public String getTitle() {
        return "Temperature ";
    }
}
