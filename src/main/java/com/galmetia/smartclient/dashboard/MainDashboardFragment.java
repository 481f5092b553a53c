/*
 * Hosts the main dashboard: a tabbed pager of child gauge pages, an animated overlay, and two
 * panels that swap between a live riding readout and a stationary trip summary. getProvider lazily
 * builds the shared DashboardDataProvider and subscribes it to ScooterServiceBinder. dataListener,
 * registered under key 17, pushes trip data and statistics into the panels. Local engine and
 * Bluetooth broadcasts switch between riding mode (sensor monitoring, screen kept on) and
 * stationary mode. onCreateView must run before onActivityCreated, because it builds the views and
 * panels the later steps use. refreshPanelData runs on creation and on each resume, pausePanel
 * undoes it on pause, and onDestroyView releases the provider and sensors.
 */
package com.galmetia.smartclient.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.R;
import app.log.AppLog;
import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.btservice.MountDataStatistics;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.AnimGraphViewDataDisplay;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.ble.DashboardTabAdapter;
import com.galmetia.smartclient.control.ble.StatePageAdapter;
import com.galmetia.smartclient.dashboard2.AnimationHelper;
import com.galmetia.smartclient.dashboard2.PanelFragment;
import com.galmetia.smartclient.dashboard2.PerformanceFragment;
import com.galmetia.smartclient.dashboard2.PerformanceMeterFragment;
import com.galmetia.smartclient.dashboard2.PowerEfficiencyFragment;
import com.galmetia.smartclient.dashboard2.PowerFragment;
import com.galmetia.smartclient.dashboard2.PowerMeterFragment;
import com.galmetia.smartclient.dashboard2.SkillsFragment;
import com.galmetia.smartclient.dashboard2.SummaryInfoViews;
import com.galmetia.smartclient.dashboard2.SummaryPanelViews;
import com.galmetia.smartclient.dashboard2.TemperatureFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.DashboardDataProvider;
import com.galmetia.smartclient.device.MessageSink;
import com.galmetia.smartclient.task.TripStatisticsTask;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.TextSpanBuilder;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.vehicle.sensor.DeviceSensorManager;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TripStatisticsData;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class MainDashboardFragment extends BaseFragment
        implements DashboardDataProvider.ProviderRef, MessageSink, AnimationHelper.HasAnimator, SummaryInfoViews.HasInfoViews, SummaryPanelViews.HasSummaryPanel, DeviceSensorManager.DeviceSensorManagerProvider, PanelFragment.ChildFragmentListener {

    /**
     * Built in onCreateView from the overlay views. Pager scroll states toggle it, and child pages
     * reach it through getAnimator.
     */
    private AnimationHelper dashboardOverlay;

    /**
     * Created on demand by getProvider and set back to null in onDestroyView, so the next
     * getProvider call builds and subscribes a fresh provider.
     */
    private DashboardDataProvider dataProvider;

    private DashboardInfoPanels infoPanels;

    private TextView extraInfoView;

    private GoPager pager;

    private TabLayout tabIndicator;


    /**
     * Starts at 0. onChildBusy sets it to 1 for stationary and 2 for riding, and only uses it to
     * decide whether to show the riding toast.
     */
    private int ridingState;


    /**
     * True from refreshPanelData until pausePanel. The broadcast receiver and both title setters
     * ignore events while it is false.
     */
    private boolean resumed = false;


    /**
     * Created and initialised on demand by getSensorManager, deinitialised and cleared in
     * onDestroyView.
     */
    private DeviceSensorManager tripCalculator;

    /**
     * listen to pager to schedule dashboard hide and to keep the tab styles in sync
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // No overlay exists until onCreateView has built one.
            if (null == dashboardOverlay) {
                return;
            }

            // While the user drags, the overlay's hold is released. Every other scroll state (idle
            // or settling) calls holdShow instead.
            if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                dashboardOverlay.releaseHide();
            } else {
                dashboardOverlay.holdShow();
            }
        }

        @Override
        public void onPageSelected(int position) {
            AppLog.debug("[MainDashboard]onPageSelected: "+position);
            // Restyles every tab, not just the old and new one, so exactly the tab at position is
            // bold and all others use the locale font. This assumes the tab layout has one tab per
            // adapter page.
            int count = pager.getAdapter().getCount();
            for (int ii = 0; count > ii; ii++) {
                if (position == ii) {
                    // Calls the tab listener directly so fonts follow swipes on the pager, not
                    // only taps on the tabs.
                    tabSelectedListener.onTabSelected(tabIndicator.getTabAt(ii));
                } else {
                    tabSelectedListener.onTabUnselected(tabIndicator.getTabAt(ii));
                }
            }
        }
    };


    /**
     * Reselection only logs. Selection and unselection switch the tab's custom TextView between
     * the bold and the locale font.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            AppLog.debug("[MainDashboard]onTabReselected: "+tab.getPosition());
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            AppLog.debug("[MainDashboard]onTabSelected: "+tab.getPosition());
            // Custom views are attached only after setupWithViewPager in onActivityCreated, so an
            // earlier tab has none to restyle.
            if (null != tab.getCustomView()) {
                LocaleTypefaces.applyBoldFont(tabIndicator.getContext(), (TextView) tab.getCustomView());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            AppLog.debug("[MainDashboard]onTabUnselected: "+tab.getPosition());
            if (null != tab.getCustomView()) {
                LocaleTypefaces.applyLocaleFont(tabIndicator.getContext(), (TextView) tab.getCustomView());
            }
        }
    };


    /**
     * Becomes true once sendCommand has resumed pager page 0. From then on, onFragmentResumed and
     * onFragmentPaused forward to the current pager page, and later commands are ignored.
     */
    private boolean innerFragmentResumed=false;

    /**
     * The last child page reported through onChildAttached; null until one attaches. Panel row 2
     * and the debug text depend on its type.
     */
    private PanelFragment currentDashboardPage;

    /**
     * a {@link DashboardDataProvider.DashboardListener} that refreshes the panels when the provider reports new data
     */
    private DashboardDataProvider.DashboardListener dataListener = new DashboardDataProvider.DashboardListener() {
        @Override
        public void onMountChanged(DashboardTripData data) {
            // Same handling as onMountUpdated, except the logged snapshot is prefixed with "demo
            // ".
            logDataSnapshot(data,"demo ");
            updateStationaryStats(data);
        }

        @Override
        public void onMountUpdated(DashboardTripData data) {
            logDataSnapshot(data,"");
            updateStationaryStats(data);
        }

        @Override
        public void onStatistics(MountDataStatistics s) {
            // Uploads at most once per cleared flag. The receiver clears the flag when the engine
            // goes from on to off, and pausePanel sets it, so only a trip that ends while the
            // dashboard is resumed gets reported on the next statistics callback.
            if(!AppConfig.getInstance().isTripStatisticsReported()){
                reportTripStatistics();
                AppConfig.getInstance().setTripStatisticsReported(true);
            }
            // The summary panel is redrawn on every statistics callback, whether or not a report
            // was sent.
            refreshStatisticsPanel();
        }

        @Override
        public void onEnergyUpdate(float min, float max, float s) {

        }

        @Override
        public void onCleared() {

        }


        @Override
        public void onStatusChanged(int state, int detail){
            AppLog.debug("[MainDashboard][MD]onNewPhoneMountState"+state+","+detail);
            // State 0 switches to the stationary view and state 1 to the riding view; any other
            // value leaves the view as it is.
            if(state==0){
                onChildBusy(true);
            }else if(state==1) {
                onChildBusy(false);
            }
        }
    };

    /**
     * Non-null only while a receiver is registered with LocalBroadcastManager.
     */
    private MainDashboardFragment.BluetoothStatusReceiver bleReceiver=null;

    public static MainDashboardFragment newInstance() {
        return new MainDashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("[MainDashboard][MD]onCreateView:");

        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        ViewGroup dashboard = (ViewGroup) inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        dashboardOverlay = new AnimationHelper(null, dashboard.findViewById(R.id.dashboard_overlay),
                (AnimGraphViewDataDisplay) dashboard.findViewById(R.id.wave_region),
                dashboard.findViewById(R.id.none_wave_range),
                dashboard.findViewById(R.id.dashboard_overlay_marker));
        // The host view is assigned after construction; the constructor receives null as its first
        // argument.
        dashboardOverlay.hostView = dashboard.findViewById(R.id.dashboard_overlay_host);

        infoPanels = new DashboardInfoPanels(dashboard.findViewById(R.id.info_panel),
                dashboard.findViewById(R.id.info_panel_summary));

        pager = (GoPager) dashboard.findViewById(R.id.content_pager);
        tabIndicator = (TabLayout) dashboard.findViewById(R.id.tab_indicator);
        tabIndicator.setTabMode(TabLayout.MODE_FIXED);

        extraInfoView = (TextView) dashboard.findViewById(R.id.extra_info);
        return dashboard;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.debug("[MainDashboard][MD]onActivityCreated:");
        super.onActivityCreated(savedInstanceState);

        // Built with the child fragment manager, so the pager's pages are nested fragments of this
        // one.
        DashboardTabAdapter adapter = new DashboardTabAdapter(getActivity(), getChildFragmentManager(), getResources());

        // ViewPager keeps up to three pages on each side of the current one alive, so switching
        // among nearby pages does not recreate them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        pager.addPageChangeListener(pageChangeListener, true);

        // add tab indicator
        tabIndicator.setOnTabSelectedListener(tabSelectedListener);
        // Creates one tab per adapter page. This must come before the loop below, because getTabAt
        // returns tabs only after setup.
        tabIndicator.setupWithViewPager(pager);

        int count = adapter.getCount();
        for (int ii = 0; count > ii; ii++) {
            TabLayout.Tab tab = tabIndicator.getTabAt(ii);
            // Swaps each default tab label for the adapter's view. The tab listener casts these
            // custom views to TextView.
            tab.setCustomView(adapter.createTabView(ii));
        }

        // No page-change event fires for the initial page, so page 0 is styled by hand here.
        pageChangeListener.onPageSelected(0);

        DashboardDataProvider provider = getProvider();
        if (null != provider) {
            // Key 17 must match the key passed to removeListener in onDestroyView.
            provider.addListener(17, dataListener);
        }

        // Also called on every resume, so the panel setup below runs both at creation and when the
        // dashboard returns.
        refreshPanelData();

    }





    @Override
    public void onFragmentPaused() {
        AppLog.debug("[MainDashboard][MD]onFragmentPaused:");
        super.onFragmentPaused();

        // Pauses only the currently shown pager page, and only after sendCommand has resumed the
        // inner pages.
        if (innerFragmentResumed) {
            StatePageAdapter adapter = (StatePageAdapter) pager.getAdapter();
            BaseFragment f = (BaseFragment) adapter.getFragment(pager.getCurrentItem());
            f.onFragmentPaused();
        }
        pausePanel();

    }

    @Override
    public DeviceSensorManager getSensorManager() {
        // Uses the context from AppConfig, not this fragment's, and calls init exactly once per
        // instance. After onDestroyView clears it, the next call builds a new one.
        if(null==tripCalculator){
            tripCalculator=new DeviceSensorManager(AppConfig.getInstance().getContext());
            tripCalculator.init();
        }
        return tripCalculator;
    }

    /**
     * Lazily creates the data provider shared with the child pages.
     */
    @Override
    public DashboardDataProvider getProvider() {
        // Creating the provider also starts its database thread and subscribes it to mount data
        // from ScooterServiceBinder. onDestroyView undoes both steps.
        if (null == dataProvider) {
            dataProvider = new DashboardDataProvider();
            dataProvider.startDbThread();

            ScooterServiceBinder.getInstance().addMountDataListener(dataProvider);
        }

        return dataProvider;
    }

    @Override
    public void onFragmentResumed() {
        AppLog.debug("[MainDashboard][MD]onFragmentResumed:"+innerFragmentResumed);
        super.onFragmentResumed();

        // Unlike the pause path, this checks the page for null before forwarding.
        if(innerFragmentResumed) {
            StatePageAdapter adapter = (StatePageAdapter) pager.getAdapter();
            BaseFragment f = (BaseFragment) adapter.getFragment(pager.getCurrentItem());
            if (f != null)
            f.onFragmentResumed();
        }

        refreshPanelData();
    }


    @Override
    public void sendData(String data) {
        AppLog.debug("[MainDashboard][MD]onRegisterDetached:");
    }

    @Override
    public void sendCommand(String command) {
        AppLog.debug("[MainDashboard][MD]onRegisterAttached:");

        // Runs only once: after the inner page has been resumed, further commands do nothing.
        if(true==innerFragmentResumed){
            return;
        }

        // Only a case-insensitive match of this literal resumes pager page 0 and turns on
        // forwarding of later resume and pause calls.
        if ("Power ".equalsIgnoreCase(command)) {
            StatePageAdapter adapter=(StatePageAdapter)  pager.getAdapter();
            BaseFragment f = (BaseFragment)  adapter.getFragment(0);
            f.onFragmentResumed();
            innerFragmentResumed=true;
        }
    }

    @Override
    public AnimationHelper getAnimator() {
        AppLog.debug("[MainDashboard][MD]getDashboardOverlay:");
        return dashboardOverlay;
    }

    @Override
    public SummaryInfoViews getInfoViews() {
        // Returns null if called before onCreateView has built the panels.
        return infoPanels.getInfoPanel();
    }


    @Override
    public SummaryPanelViews getSummaryPanel() {
        return infoPanels.getInfoPanelSummary();
    }


    @Override
    public void onDestroyView(){
        AppLog.debug("[MainDashboard][MD]onDestroyView:");
        super.onDestroyView();
        getProvider().removeListener(17);
        // The provider's database is released with true when a default scooter is configured and
        // false otherwise.
        if(AppConfig.getInstance().getDefScooter()==null){
            dataProvider.releaseDb(false);
        } else {
            dataProvider.releaseDb(true);
        }
        // Listeners are cleared, sensors shut down and the binder subscription dropped before the
        // reference is nulled. The next getProvider call then starts from scratch.
        dataProvider.clearListeners();
        getSensorManager().deInit();
        tripCalculator=null;
        ScooterServiceBinder.getInstance().removeMountDataListener(dataProvider);
        dataProvider=null;

    }


    private void refreshPanelData(){
        // Set first so that the title setters called via onChildBusy below take effect.
        resumed=true;

        // Re-registers the broadcast receiver. initBleReceiver unregisters any previous one first,
        // so repeated resumes do not stack receivers.
        initBleReceiver();

        DashboardDataProvider dashboarddataProvider=getProvider();
        if(dashboarddataProvider==null){
            AppLog.error("[MainDashboard]updaptePanelData dataprovider is null");
            return;
        }

        // Mirrors the engine state at resume time. With the engine on, sensors feed the provider
        // and the screen stays on; otherwise both stop.
        if(ScooterServiceBinder.getInstance().isScooterEngineOn()){
            getSensorManager().startMonitor(dashboarddataProvider);
            setKeepScreenOn(true,true);
        } else {
            getSensorManager().stopMonitor();
            setKeepScreenOn(false,false);
        }

        // Panels are reset locally first. The provider is then asked to reset temperatures, query
        // mount statistics and request status, and its answers arrive later through dataListener.
        refreshStatisticsPanel();
        resetStationaryStats();
        dashboarddataProvider.setTempNeedsReset(true);
        dashboarddataProvider.queryMountStatic();
        dashboarddataProvider.requestScooterStatus();
        // The provider decides the starting view: the summary panel (stationary) or the live panel
        // (riding).
        if(dashboarddataProvider.shouldShowSummary()){
            onChildBusy(true);
        } else {
            onChildBusy(false);
        }

        if (AppConfig.getInstance().isShowMountModeData()) {
            setExtraInfoVisible(true);
        } else {
            setExtraInfoVisible(false);
        }

    }


    /**
     * Fills the summary panel with zeros when no trip statistics exist. Row 2 shows lean angles on
     * the skills page and speeds on every other page.
     */
    private void showStationaryDefaults(){
        SpannableStringBuilder time = formatDuration(0);
        infoPanels.getInfoPanelSummary().setRow1Left(R.drawable.icon_indicator_m_duration_white,
                time, null,
                getResources().getString(R.string.second_dashboard_stationary_duration));

        infoPanels.getInfoPanelSummary().setRow1Right(R.drawable.icon_indicator_m_distance_white,
                "0.0", "KM",
                getResources().getString(R.string.second_dashboard_stationary_distance));


        if(currentDashboardPage instanceof SkillsFragment){
            Resources r;
            // Without a host, this returns before row 2 and the text are set, leaving whatever was
            // shown before.
            if(null==host){
                return;
            }
            else {
                r=host.getResources();
            }


            int integer = 0;
            // Renders as 0 followed by the localised lean-angle unit.
            String lean=String.format(Locale.getDefault(),"%d%s",integer,r.getString(R.string.second_dashboard_lean_angle_unit));
            infoPanels.getInfoPanelSummary().setRow2Left(R.drawable.icon_indicator_m_angle_white,
                    lean, r.getString(R.string.second_dashboard_stationary_lean_left),
                    getResources().getString(R.string.second_dashboard_stationary_max_lean));
            infoPanels.getInfoPanelSummary().setRow2Right(R.drawable.icon_indicator_m_angle_white,
                    String.format(Locale.getDefault(),"%d%s",integer,r.getString(R.string.second_dashboard_lean_angle_unit)), r.getString(R.string.second_dashboard_stationary_lean_right),
                    getResources().getString(R.string.second_dashboard_stationary_max_lean));
            infoPanels.getInfoPanelSummary().setText("","");
        } else {
            infoPanels.getInfoPanelSummary().setRow2Left(R.drawable.icon_indicator_m_ave_speed_white,
                    "0", "KM/H",
                    getResources().getString(R.string.second_dashboard_stationary_avg_speed));
            infoPanels.getInfoPanelSummary().setRow2Right(R.drawable.icon_indicator_m_max_speed_white,
                    "0", "KM/H",
                    getResources().getString(R.string.second_dashboard_stationary_max_speed));

            // The performance page gets no description; every other non-skills page shows the
            // averages description.
            if(currentDashboardPage instanceof PerformanceFragment){
                infoPanels.getInfoPanelSummary().setText("","");
            } else
                infoPanels.getInfoPanelSummary().setText(getString(R.string.second_dashboard_stationary_results_in_average_description),"");
        }

    }

    /**
     * Clears the live panel to zero duration and zero distance, ready for fresh data after each
     * refreshPanelData.
     */
    private void resetStationaryStats() {
        TextSpanBuilder sb=new TextSpanBuilder();
        sb.appendSpanFromEnd("00:00:00");

        infoPanels.getInfoPanel().setInfoLeft(sb.build(),
                getString(R.string.second_dashboard_stationary_duration).toUpperCase());

        infoPanels.getInfoPanel().setInfoRight("0","KM",
                getString(R.string.second_dashboard_stationary_distance).toUpperCase());
    }


    /**
     * update the riding duration and distance each time there are new data
     *
     * @param data new dashboard data
     */
    private void updateStationaryStats(DashboardTripData data) {
        // The int cast applies to durationAll before % and /. For example, 3725 seconds gives s=5,
        // m=62, mins=2, hrs=1, shown as "01:02:05".
        long durationAll = data.duration;
        int s = (int) durationAll % 60;
        int m = (int) durationAll / 60;
        int mins = m % 60;
        int hrs = m / 60;

        TextSpanBuilder sb=new TextSpanBuilder();
        // Formatted in the default locale, unlike formatDuration, which pins Locale.US.
        String durationStr = String.format("%02d:%02d:%02d", hrs, mins, s);
        sb.appendSpanFromEnd(durationStr);
        infoPanels.getInfoPanel().setInfoLeft(sb.build(),
                getString(R.string.second_dashboard_stationary_duration).toUpperCase());

        // Distance is converted to int and divided by 10, so 123 is shown as "12.3". The decimal
        // separator follows the default locale.
        int mileageAll = (int) data.distance;
        String distStr=String.format("%.1f",mileageAll/10.0f);
        infoPanels.getInfoPanel().setInfoRight(distStr,"KM",
                getString(R.string.second_dashboard_stationary_distance).toUpperCase());
    }

    /**
     * fill the summary panel from the last trip statistics, or with defaults when there are none
     */
    private void refreshStatisticsPanel() {
        // With no stored statistics, the zeroed defaults are shown instead.
        MountDataStatistics mount = getProvider().getMountStatistics();
        if(mount==null){
            showStationaryDefaults();
            return;
        }
        SpannableStringBuilder time = formatDuration(mount.duration);
        infoPanels.getInfoPanelSummary().setRow1Left(R.drawable.icon_indicator_m_duration_white,
                time, null,
                getResources().getString(R.string.second_dashboard_stationary_duration));

        String duration=formatDistance(mount.distance);
        infoPanels.getInfoPanelSummary().setRow1Right(R.drawable.icon_indicator_m_distance_white,
                duration, "KM",
                getResources().getString(R.string.second_dashboard_stationary_distance));

        Resources r;
        // The formatted trip start time becomes the panel's second text on every path below.
        String summary=formatStartTime(mount.startTime);
        if(currentDashboardPage instanceof SkillsFragment){
            if(null==host){
                return;
            }
            else {
                r=host.getResources();
            }

            // Both lean values are shown as absolute numbers, so the left value (max angle) and
            // the right value (min angle) both read as positive.
            String lean=String.format(Locale.getDefault(),"%d%s",Math.abs(getSensorManager().getMaxLeanAngle()),r.getString(R.string.second_dashboard_lean_angle_unit));
            infoPanels.getInfoPanelSummary().setRow2Left(R.drawable.icon_indicator_m_angle_white,
                    lean, r.getString(R.string.second_dashboard_stationary_lean_left),
                    getResources().getString(R.string.second_dashboard_stationary_max_lean));
            infoPanels.getInfoPanelSummary().setRow2Right(R.drawable.icon_indicator_m_angle_white,
                    String.format(Locale.getDefault(),"%d%s",Math.abs(getSensorManager().getMinLeanAngle()),r.getString(R.string.second_dashboard_lean_angle_unit)), r.getString(R.string.second_dashboard_stationary_lean_right),
                    getResources().getString(R.string.second_dashboard_stationary_max_lean));
            infoPanels.getInfoPanelSummary().setText("",summary);
        } else {
            String avg=String.format(Locale.getDefault(),"%d",mount.avgSpeed);
            infoPanels.getInfoPanelSummary().setRow2Left(R.drawable.icon_indicator_m_ave_speed_white,
                    avg, "KM/H",
                    getResources().getString(R.string.second_dashboard_stationary_avg_speed));

            String max=String.format(Locale.getDefault(),"%d",mount.maxSpeed);
            infoPanels.getInfoPanelSummary().setRow2Right(R.drawable.icon_indicator_m_max_speed_white,
                    max, "KM/H",
                    getResources().getString(R.string.second_dashboard_stationary_max_speed));

            // Same description rule as showStationaryDefaults, with the start time added.
            if(currentDashboardPage instanceof PerformanceFragment ){
                infoPanels.getInfoPanelSummary().setText("",summary);
            } else
            infoPanels.getInfoPanelSummary().setText(getString(R.string.second_dashboard_stationary_results_in_average_description),summary);
        }


    }


    /**
     * Treats the input as tenths, e.g. 57 becomes "5.7". The decimal separator follows the default
     * locale.
     */
    public String formatDistance(int dis) {
        return String.format("%.1f", dis/10.0f);
    }

    public String formatStartTime(long startTime){
        // startTime is taken as seconds, since DateTime expects milliseconds. The result uses the
        // device's default date-time style.
        DateTime dateTime = new DateTime(startTime * 1000);
        return DateFormat.getDateTimeInstance().format(dateTime.toDate());

    }

    /**
     * format a duration in seconds as HH:mm:ss with the seconds part greyed out
     */
    public SpannableStringBuilder formatDuration(int data) {
        // For example, 3725 gives "01:02:05". Hours are not wrapped, so 360000 gives "100:00:00".
        int s = data % 60;
        int m = data / 60;
        int mins = m % 60;
        int hrs = m / 60;

        TextSpanBuilder sb=new TextSpanBuilder();
        // Locale.US keeps ASCII digits. The grey span is measured from the string's actual length,
        // so it always covers the last two characters (the seconds), even when hours exceed two
        // digits.
        String durationStr = String.format(Locale.US,"%02d:%02d:%02d" ,hrs, mins, s);
        int second=durationStr.length();

        // Needs an attached fragment, because getContext supplies the colour.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan( ContextCompat.getColor(getContext(),R.color.dark_gray_3));
        sb.appendSpan(durationStr,second-2, second,foregroundColorSpan);
        return sb.build();
    }


    @Override
    public void onChildBusy(boolean isBusy){
        // Busy means stationary: the summary panel is shown and the live panel hidden. Otherwise
        // the live panel is shown, and the riding warning toast appears only when the previous
        // state was not already riding.
        if(isBusy){//stationary
            setStationaryTitle();
            infoPanels.getInfoPanel().setRootVisible(false);
            infoPanels.getInfoPanelSummary().setRootVisible(true);
            ridingState=1;

        } else {//riding
            setRidingTitle();
            if(ridingState!=2){
                String warning=getString(R.string.second_dashboard_riding_toast_warning);
                Toast.makeText(getActivity(),warning,Toast.LENGTH_LONG).show();
            }
            infoPanels.getInfoPanel().setRootVisible(true);
            infoPanels.getInfoPanelSummary().setRootVisible(false);
            ridingState=2;
        }
    }

    /**
     * The summary is redrawn because its row 2 and description depend on the attached page's type.
     */
    @Override
    public void onChildAttached(PanelFragment fragment) {
        currentDashboardPage=fragment;
        refreshStatisticsPanel();
    }

    private void pausePanel(){
        // Marking statistics as reported stops onStatistics from uploading until the engine next
        // turns off while the dashboard is resumed. Sensors, screen-on and phone mount mode are
        // switched off together.
        resumed=false;
        deInitBleReceiver();
        AppConfig.getInstance().setTripStatisticsReported(true);
        getSensorManager().stopMonitor();
        setKeepScreenOn(false,false);
        getProvider().setPhoneMountMode(false);

        setExtraInfoVisible(false);
    }


    private void reportTripStatistics(){
        AppLog.debugTagged("MainDashboard","reportTripStatistics");
        // Nothing is uploaded without a default scooter that has an id.
        final ScooterData scooter= AppConfig.getInstance().getDefScooter();
        if(scooter==null||scooter.getId()==null){
            return;
        }

        // Reads the statistics JSON persisted in AppConfig, not the provider's in-memory copy.
        String data = AppConfig.getInstance().getMountDataStatistic();
        if(TextUtils.isEmpty(data)){
            return;
        }


        MountDataStatistics mountStats = MountDataStatistics.fromJson(data);
        AppLog.debugTagged("MainDashboard","reportTripStatistics "+data);

        TripStatisticsData trip = new TripStatisticsData();
        trip.StartTime =mountStats.startTime;
        // Values stored in tenths are scaled by 0.1, e.g. distance 123 becomes 12.3. Both power
        // fields get the same scaling.
        trip.Distance = mountStats.distance*0.1f;
        trip.Duration =mountStats.duration;
        trip.MaxInPower =mountStats.maxRegenPower*0.1f;
        trip.MaxOutPower =mountStats.maxOutPower*0.1f;
        trip.AvgEnergyEfficiency =mountStats.avgEnergyEfficiency;
        trip.MaxRpm =mountStats.maxRPM;
        trip.MaxTorque =mountStats.maxTorque;
        trip.AvgMotoTemp =mountStats.avgMotorTemp;
        trip.AvgBatteryTemp =mountStats.avgBatteryTemp;
        trip.MaxSpeed =mountStats.maxSpeed;
        trip.AvgSpeed =mountStats.avgSpeed;

        // Acceleration and braking readings are rounded half-up to three decimals, e.g. 0.12345
        // becomes 0.123.
        trip.MaxAccel=new BigDecimal(getSensorManager().getMaxAccelG()).setScale(3,BigDecimal.ROUND_HALF_UP).floatValue();
        trip.MaxBrake=new BigDecimal(getSensorManager().getMaxBrakeG()).setScale(3,BigDecimal.ROUND_HALF_UP).floatValue();

        trip.ScooterId =scooter.getId().toString();

        // The task is started and not awaited; nothing here reads its result.
        new TripStatisticsTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),
                TripStatisticsTask.TripStatisticsParams.of(trip), null).execute();

    }


    private void setRidingTitle(){
        // Events arriving while paused must not change the shared ActionBar title.
        if(!resumed){
            AppLog.debugTagged("MainDashboard","setRidingTitle page is not resume");
            return;
        }

        String title = getResources().getString(R.string.second_dashboard_riding_header);
        ActionBar.getInstance().setTitleScene(title, 0, 0, true);
    }


    private void setStationaryTitle(){
        if(!resumed){
            AppLog.debugTagged("MainDashboard","setStationaryTitle page is not resume");
            return;
        }

        String title = getResources().getString(R.string.second_dashboard_stationary_header);
        ActionBar.getInstance().setTitleScene(title, 0, 0, true);
    }


    /**
     * Reacts to local engine and Bluetooth connection broadcasts. lastEngineState starts at -1, so
     * the first engine-off broadcast always counts as a change.
     */
    private class BluetoothStatusReceiver extends BroadcastReceiver
    {
        protected int lastEngineState=-1;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {

                if ((context == null) || (intent == null)) {
                    AppLog.debug("[MainDashboard]action_scooterinfo :" + context + "," + intent);
                    return;
                }

                String action = intent.getAction();
                // Missing extras default to 0 for the connection state and -1 for the engine
                // state.
                int btState = intent.getIntExtra("btble_conn",0);
                int engineState = intent.getIntExtra("egine_state", -1);

                isFragmentResumed();

                // Broadcasts arriving between pausePanel and the next refreshPanelData are
                // dropped.
                if( !resumed) {
                    AppLog.error("[MainDashboard]BltStatusReceiver skip act=" + action +" (isResumeCalled is false)");
                    return;
                }

                if (action.equals("com.galmetia.smartclient.egnine.act")) {

                    // Engine on: start sensor monitoring into the provider, keep the screen on,
                    // switch to the riding view, hide the current page's content and enable phone
                    // mount mode.
                    if(engineState==2){//on
                        getSensorManager().startMonitor(getProvider());
                        setKeepScreenOn(true,true);
                        onChildBusy(false);
                        currentDashboardPage.onPageHidden();
                        getProvider().setPhoneMountMode(true);

                    }else{//off
                        getSensorManager().stopMonitor();
                        setKeepScreenOn(false,false);
                        onChildBusy(true);
                        currentDashboardPage.onPageShown();
                        getProvider().setPhoneMountMode(false);
                        // State 1 marks an on-to-off transition. Only its first broadcast after a
                        // different state re-queries statistics and clears the reported flag, so
                        // the next onStatistics uploads the trip.
                        if(engineState==1){//from on to off
                            if(lastEngineState!=engineState) {
                                getProvider().queryMountStatic();
                                AppConfig.getInstance().setTripStatisticsReported(false);
                            }
                        }

                    }

                    // Updated after every engine broadcast, whichever branch ran.
                    lastEngineState=engineState;

                } else if (action.equals("com.galmetia.smartclient.bleconnection.act")) {

                    // A connection state of 0, which is also the default when the extra is
                    // missing, switches to the stationary view.
                    if( btState==0) {
                        onChildBusy(true);
                        currentDashboardPage.onPageShown();
                    }
                }
            }catch (Exception e){
                // Exceptions are logged and not rethrown, so one failing broadcast does not
                // propagate out of onReceive.
                AppLog.error("BltStatusReceiver"+e+","+ Utils.getStackTrace(e));
            }
        }
    }

    public void initBleReceiver() {
        try {
            // An existing receiver is unregistered first, so at most one is registered at a time.
            if (null != bleReceiver) {
                deInitBleReceiver();
            }
            IntentFilter bleIntentFilter;

            bleIntentFilter = new IntentFilter();
            bleIntentFilter.addAction("com.galmetia.smartclient.bleconnection.act");
            bleIntentFilter.addAction("com.galmetia.smartclient.egnine.act");

            bleReceiver=new BluetoothStatusReceiver();

            // LocalBroadcastManager delivers only broadcasts sent within this app's process.
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .registerReceiver(bleReceiver, bleIntentFilter);
        }catch (Exception e){
            AppLog.error("initBleReceiver"+e+","+Utils.getStackTrace(e));
        }
    }

    public void deInitBleReceiver() {
        try {
            if (null != bleReceiver) {
                LocalBroadcastManager
                        .getInstance(getActivity())
                        .unregisterReceiver(bleReceiver);
            }
            // The field is cleared after unregistering, so a later init starts fresh. If
            // unregistering throws, the catch runs and the field is not cleared.
            bleReceiver=null;
        }catch (Exception e){
            AppLog.error("deInitBleReceiver"+e+","+Utils.getStackTrace(e));
        }

    }


    private void logDataSnapshot(DashboardTripData data,String tag){
        // Debug text appears only when mount-mode data display is enabled. Its fields depend on
        // the current page type, and any other page type leaves the text unchanged.
        if(AppConfig.getInstance().isShowMountModeData()) {

            if(currentDashboardPage instanceof PowerFragment||
                    currentDashboardPage instanceof PowerMeterFragment||
                    currentDashboardPage instanceof PowerEfficiencyFragment){
                setExtraInfo(tag +
                        "time=" + data.duration + ", " +
                        "dist=" + data.distance + ", " +
                        "out=" + data.consumptionPower + ", " +
                        "in=" + data.regenPower + ", " +
                        "efficy=" + data.powerEfficiency);
            } else if(currentDashboardPage instanceof PerformanceFragment||
                    currentDashboardPage instanceof PerformanceMeterFragment ){
                setExtraInfo(tag+
                        "time=" + data.duration + ", " +
                                "dist=" + data.distance + ", " +
                                "rpm=" + data.rpm + ", " +
                                "torque=" + data.torque);
            } else if(currentDashboardPage instanceof TemperatureFragment ) {
                setExtraInfo(tag +
                        "time=" + data.duration + ", " +
                                "dist=" + data.distance + ", " +
                                "moto=" + data.motorTemp + ", " +
                                "bat=" + data.batteryTemp + ", " +
                                "moto_max=" + data.maxMotorTemp + ", " +
                                "moto_min=" + data.minMotorTemp + ", " +
                                "bat_max=" + data.maxBattTemp + ", "+
                                "bat_min=" + data.minBattTemp);
            }
        }
    }

    private void setExtraInfo(String info){
        // The view exists only after onCreateView.
        if (null == extraInfoView) {
            return;
        }
        extraInfoView.setText(info);
    }

    private void setExtraInfoVisible(boolean visible) {
        if (null == extraInfoView) {
            return;
        }

        if (visible) {
            extraInfoView.setVisibility(View.VISIBLE);
        } else {
            extraInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs the live-info wrapper and the summary wrapper. Both are built once per created view
     * from the two panel roots.
     */
    public static class DashboardInfoPanels {

        private SummaryInfoViews infoPanel;

        private SummaryPanelViews infoPanelSummary;

        public DashboardInfoPanels(View infoPanel, View infoPanelSummary) {
            this.infoPanel = new SummaryInfoViews(infoPanel);
            this.infoPanelSummary = new SummaryPanelViews(infoPanelSummary);
        }

        public SummaryInfoViews getInfoPanel() {
            return infoPanel;
        }

        public SummaryPanelViews getInfoPanelSummary() {
            return infoPanelSummary;
        }
    }
}
