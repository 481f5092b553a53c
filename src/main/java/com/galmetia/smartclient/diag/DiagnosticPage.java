/*
 * Runs the scooter diagnostic screen: a scan animation plays while seven status rows fill in one
 * per second from a fault report, with a live TPMS reading for the tyre row. Resuming clicks the
 * play button, and runDiagnostic then starts the animation, reloads faults (Bluetooth first, then
 * a web task) and starts DiagnosticUpdater a second later. The updater tags each row 0, 1 or 2,
 * scrolls the list, and after the last row publishes an overall DiagnosticStatus. The rows share
 * faults, resultLoaded and tpmsAbnormal. onPause stops the player and updater and resets every row
 * to loading.
 */
package com.galmetia.smartclient.diag;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.galmetia.smartclient.customize.CustomizeMgr;
import appconfig.VideoSource;

import b4.g_2;

import battery.BatteryLevelMapper;

import com.galmetia.scooter.domain.valueobj.ScooterTPMSStatus;
import com.galmetia.scooter.domain.valueobj.TPMSNoData;
import com.galmetia.scooter.domain.valueobj.TPMSStatus;
import com.galmetia.shared.domain.BatteryLevel;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SmartClientManager;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.control.CardLayout;
import com.galmetia.smartclient.control.VideoBackgroundController;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.helper.task.FaultsWithInternetTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.FaultReport;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.android.exoplayer2.ExoPlayer;

import diagnostic.DiagnosticStatus;
import diagnostic.TimedDiagnosticStatus;

import gtu.GtuTpmsResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import logging.Logger;

import media.VideoConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import scooter.ScooterCapabilities;
import scooter.TpmsStatusSource;

import viewutils.VisibilityUtils;

public class DiagnosticPage extends BaseFragment2 implements VideoBackgroundController.Listener {
    /**
     * Created by createPlayer, started in startDiagnostic or runDiagnostic, and destroyed and
     * nulled in onPause, so it is null whenever the page is paused in video mode.
     */
    private VideoBackgroundController player;
    private VideoHolder videoHolder;

    private AppCompatTextView timestampView;
    private ScrollView scrollView;
    private AppCompatTextView playButton;
    private AppCompatTextView tpmsStatusView;
    private AppCompatTextView tpmsSocInfo;
    private ImageView tpmsIcon;
    /**
     * Set by updateTpmsUi from the live TPMS reading and read by updateScooterAbnormal; it forces
     * the published status to ABNORMAL regardless of the fault report.
     */
    private boolean tpmsAbnormal = false;

    private DiagnosticUpdater tpmsUpdater = new DiagnosticUpdater();

    private Toast toast;
    private FaultReport faults;
    /**
     * Becomes true only when the Bluetooth fault request succeeds; the web task checks it so that
     * its late answer cannot overwrite a Bluetooth report.
     */
    private boolean resultLoaded;
    /**
     * Instance fields initialise in textual order, so this value is set before the three arrays
     * below are sized from it, giving each array seven slots.
     */
    private int groupCount = 7;
    /**
     * Slot i of statusViews, statusIcons and groupLayouts belong to the same row; the row order is
     * lighting, motor, connector, ECU, key fob, TPMS, other.
     */
    private AppCompatTextView[] statusViews = new AppCompatTextView[groupCount];
    private ImageView[] statusIcons = new ImageView[groupCount];
    private CardLayout[] groupLayouts = new CardLayout[groupCount];
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a delay by DiagnosticUpdater, so it checks isAdded because the fragment may have
     * been detached before it runs.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }

            // Each step moves the list down by 74 dp, e.g. 222 px on a screen with density 3, so
            // that the row being checked scrolls into view.
            scrollView.smoothScrollBy(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, getResources().getDisplayMetrics()));
        }
    };
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Unregistering first makes this run only once, after the first layout pass, rather
            // than on every later layout change.
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (!isAdded()) {
                return;
            }

            Rect rect = new Rect();
            scrollView.getGlobalVisibleRect(rect);

            // In image mode there is no texture view and this call does nothing.
            videoHolder.resetVideoMargin(rect.top);
        }
    };
    private VideoSource videoConfig;

    @Override
    public BackgroundStyle getBackgroundStyle() {
        return BackgroundStyle.DARK_GREY_TRANSPARENT;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.diagnostic_title);
    }

    @Override
    public NavigationType getNavigationType() {
        return NavigationType.BACK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v("[DiagPage] onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v("[DiagPage] onCreateView");

        NavigationHelper.setupNavigation(this);
        View view = inflater.inflate(R.layout.page_diagnostic, container, false);

        videoConfig = new VideoSource();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int videoWidth = displayMetrics.widthPixels;
        // Keeps the video at a 32:33 aspect ratio across the full screen width, e.g. a 1080 px
        // wide screen gives 1080 × 33 / 32 = 1113.75, truncated to 1113 px.
        final int videoHeight = (int) (videoWidth * 33.0f / 32.0f);
        Logger.i("DiagnosticPage", "VideoHost dimension: " + videoWidth + " : " + videoHeight);

        videoHolder = new VideoHolder(getContext(), view, videoWidth, videoHeight, videoConfig);
        timestampView = view.findViewById(R.id.timestamp);
        scrollView = view.findViewById(R.id.scroll_view);
        playButton = view.findViewById(R.id.button);
        statusViews[0] = view.findViewById(R.id.diagnostic_lighting_status);
        statusViews[1] = view.findViewById(R.id.diagnostic_motor_status);
        statusViews[2] = view.findViewById(R.id.diagnostic_connector_status);
        statusViews[3] = view.findViewById(R.id.diagnostic_ecu_status);
        statusViews[4] = view.findViewById(R.id.diagnostic_keyfob_status);
        // The TPMS row is kept both in the shared array and in its own field, because the
        // asynchronous TPMS result writes to it directly instead of by index.
        statusViews[5] = tpmsStatusView = view.findViewById(R.id.diagnostic_tpms_status);
        statusViews[6] = view.findViewById(R.id.diagnostic_other_status);
        tpmsSocInfo = view.findViewById(R.id.diagnostic_tpms_soc_info);

        statusIcons[0] = view.findViewById(R.id.diagnostic_lighting_icon);
        statusIcons[1] = view.findViewById(R.id.diagnostic_motor_icon);
        statusIcons[2] = view.findViewById(R.id.diagnostic_connector_icon);
        statusIcons[3] = view.findViewById(R.id.diagnostic_ecu_icon);
        statusIcons[4] = view.findViewById(R.id.diagnostic_keyfob_icon);
        statusIcons[5] = tpmsIcon = view.findViewById(R.id.diagnostic_tpms_icon);
        statusIcons[6] = view.findViewById(R.id.diagnostic_other_icon);

        groupLayouts[0] = view.findViewById(R.id.group_lighting);
        groupLayouts[1] = view.findViewById(R.id.group_motor);
        groupLayouts[2] = view.findViewById(R.id.group_connector);
        groupLayouts[3] = view.findViewById(R.id.group_ecu);
        groupLayouts[4] = view.findViewById(R.id.group_keyfob);
        groupLayouts[5] = view.findViewById(R.id.group_tpms);
        groupLayouts[6] = view.findViewById(R.id.group_other);

        // App feature 16 decides whether the lighting row is shown; feature 15 below does the same
        // for the key fob row.
        if (CustomizeMgr.getInstance().hasAppFeature(16)) {
            groupLayouts[0].setVisibility(View.VISIBLE);
        } else {
            groupLayouts[0].setVisibility(View.GONE);
        }


        if (CustomizeMgr.getInstance().hasAppFeature(15)) {
            groupLayouts[4].setVisibility(View.VISIBLE);
        } else {
            groupLayouts[4].setVisibility(View.GONE);
        }

        // The TPMS row appears only when hasDiagnosticSupport allows it, which is the same check
        // DiagnosticUpdater uses before querying TPMS.
        if (hasDiagnosticSupport()) {
            groupLayouts[5].setVisibility(View.VISIBLE);
        } else {
            groupLayouts[5].setVisibility(View.GONE);
        }


        // The tags are group codes that match fault.info.DiagnosticsCategory and the group
        // argument passed to the fault-details dialog; mapGroupToIndex turns a tag back into an
        // array slot.
        groupLayouts[0].setTag(1);
        groupLayouts[1].setTag(2);
        groupLayouts[2].setTag(3);
        groupLayouts[3].setTag(4);
        groupLayouts[4].setTag(5);
        groupLayouts[5].setTag(7); // tpms will use tag 7
        groupLayouts[6].setTag(6);

        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Sizes the scroll window to exactly three rows totalling 35% of the screen height, e.g. a
        // 2000 px screen gives 2000 × 0.35 / 3 = 233 px per row and a 699 px window.
        int itemHeight = (int) (screenHeight * 0.35f / 3);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.height = itemHeight * 3;
        scrollView.setLayoutParams(params);
        for (int i = 0; i < groupCount; i++) {
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) groupLayouts[i].getLayoutParams();
            params2.height = itemHeight;
            groupLayouts[i].setLayoutParams(params2);
        }

        for (int i = 0; i < groupCount; i++) {
            groupLayouts[i].setOnClickListener(groupClickListener);
        }

        // onResume calls performClick on this button, so every resume both re-checks the
        // connection toast and restarts the scan.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotConnectedToast();
                runDiagnostic();
            }
        });
        // In video mode a scan also starts once the texture surface exists, if the resume click
        // has not started one; image mode starts its animation directly below.
        if (!videoConfig.isImageMode()) {
            TextureView videoView = (TextureView) videoHolder.getVideoView();
            videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                    Logger.d("[DiagPage][onSurfaceTextureAvailable] " + surfaceTexture + "," + i + "," + i1 + ", play when surface ready.");
                    // Unless a scan is already running, this plays the video, loads faults and,
                    // one second later, starts the row updater.
                    startDiagnostic();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    // not use
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    if (player != null) {
                        player.release();
                    }
                    // Returning true tells the framework the SurfaceTexture can be released now
                    // that the player no longer draws into it.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                    // not use
                }
            });
        }
        resetStatusViews();
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Seeds the page with the fault report cached in AppSession, so rows have data before any
        // Bluetooth or web request returns.
        faults = FaultReport.create(AppSession.get().getFaultsString(), -1);
        if (videoConfig.isImageMode()) {
            runDiagnostic();
        }

        // The toast can be shown again by the button click from onResume; showNotConnectedToast
        // cancels the earlier toast first so that only one is on screen.
        showNotConnectedToast();
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.v("[DiagPage] onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.v("[DiagPage] onDestroyView");

        // The toast is created with the application context, so it would outlive the view unless
        // cancelled here.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        if (player != null) {
            player.release();
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.v("[DiagPage] onPause");

        // Image mode has no player; in video mode the player is destroyed and nulled so that
        // runDiagnostic builds a new one on the next resume.
        if (!videoConfig.isImageMode()) {
            if (player != null) {
                player.pause();
                player.destroy();
                player = null;
            }
        }

        // Pending scroll steps and updater runs are cancelled so that none of them touches the
        // views while the page is paused.
        handler.removeCallbacks(scrollRunnable);

        tpmsUpdater.stopUpdater();
        resetStatusViews();

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.v("[DiagPage] onResume");
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), "DIAGNOSTICS");
        Analytics.logScreen(AnalyticsScreen.DIAGNOSTICS);

        playButton.performClick();
    }

    private void loadFaults() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        resultLoaded = false;

        // When Bluetooth is connected its report takes priority; if it fails, faults is cleared
        // and the web task becomes the source.
        if (BtServiceManager.getInstance().isConnected()) {
            BtServiceManager.getInstance().requestFaults(new BtServiceManager.FaultsCallback() {
                @Override
                public void onSuccess(FaultReport faultRpt) {
                    resultLoaded = true;

                    faults = faultRpt;

                    // Stores only the report id in the session; the web path below stores a null
                    // id when it gets no report.
                    AppSession.get().saveFaults(faults.getId());
                }

                @Override
                public boolean onFail(ErrorData error) {
                    faults = null;

                    getFaultsWithInternet();
                    return false;
                }
            });
        } else {
            getFaultsWithInternet();
        }
    }

    private void getFaultsWithInternet() {
        ScooterData sd = AppSession.get().getScooterData();
        // Without cached scooter data there is no id to query, so faults keeps whatever value it
        // already had.
        if (sd == null) {
            Logger.d("[getFaultsWithInternet] skip, sd  is null");
            return;
        }

        FaultsWithInternetTask task = new FaultsWithInternetTask(NetworkUtils.getServerUrl(AppSession.get().getContext()), sd.getId(), new TaskCallbacks.TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    FaultReport faultRpt = (FaultReport) result;

                    // results arriving after the Bluetooth fault report are dropped
                    if (!resultLoaded) {
                        faults = faultRpt;
                        AppSession.get().saveFaults((faultRpt == null) ? null : faultRpt.getId());
                    }
                } catch (Exception e) {
                    Logger.e("GetScooterFaultTask:" + e + "," + NetworkUtils.stackTraceOf(e));
                }

            }

            @Override
            public void onFail(ErrorData error) {
                try {
                    if (faults == null) {
                        Logger.d("[DiagPage] getFaultsWithInternet:onFail() mFaults is null," + AppSession.get().getFaultsString());
                    } else {
                        Logger.d("[DiagPage] getFaultsWithInternet:onFail()," + faults.getId() + "," + AppSession.get().getFaultsString());
                    }

                    // On a web failure, an empty or missing report is replaced by the one rebuilt
                    // from the cached fault string, the same source used when the view is created.
                    if (faults == null || faults.getFaults() == null || faults.getFaults().size() == 0) {
                        String foultStr = AppSession.get().getFaultsString();
                        faults = FaultReport.create(foultStr, -1);
                    }
                } catch (Exception e) {
                    Logger.e("[DiagPage] getFaultsWithInternet:" + e + "," + NetworkUtils.stackTraceOf(e));
                }

            }
        });

        // The task runs asynchronously, so its callbacks may arrive after DiagnosticUpdater has
        // already filled some rows from the older report.
        task.execute();
    }

    private void startDiagnostic() {
        // The resume click may already have started a scan with its own player, faults request
        // and updater; that scan is kept rather than started twice.
        if (player != null) {
            return;
        }

        loadFaults();

        try {
            player = createPlayer();
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            // A failing player start is swallowed so that the row updater below is still
            // scheduled.
            NetworkUtils.stackTraceOf(e);
        }

        // The one-second delay gives the fault requests started by loadFaults time to answer
        // before the first row is evaluated.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTpmsUpdater();
            }
        }, 1000);
    }

    private void restartUpdater() {
        startTpmsUpdater();
    }

    /**
     * Converts a group code into its array slot, with TPMS (7) before other (6); e.g. tag 7 gives
     * index 5, and any unknown code falls back to index 0.
     */
    private int mapGroupToIndex(int group) {
        if (group == 1) {
            return 0;
        } else if (group == 2) {
            return 1;
        } else if (group == 3) {
            return 2;
        } else if (group == 4) {
            return 3;
        } else if (group == 5) {
            return 4;
        } else if (group == 7) {
            return 5;
        } else if (group == 6) {
            return 6;
        }
        return 0;
    }

    /**
     * Opens the fault-details dialog only when a report exists, at least one of its faults is
     * known to SmartClientManager as an error, and the tapped row is tagged 2 (bad).
     */
    View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isAdded()) {
                Logger.e("[Diag][onClick] skip (isAdded is false)");
                return;
            }

            if (faults == null) {
                Logger.e("[Diag][onClick] skip (mFaults is null)");
                return;
            }

            ArrayList<FaultReport.Fault> foultList = faults.getFaults();
            boolean errors = false;
            // One recognised error anywhere in the report is enough to pass this check, even if it
            // belongs to another group; the per-row tag check below narrows it to the tapped row.
            for (int i = 0; i < foultList.size(); i++) {
                FaultReport.Fault f = foultList.get(i);
                if (SmartClientManager.getInstance().hasError(f.category, f.code)) {
                    errors = true;
                    break;
                }
            }
            if (!errors) {
                Logger.v("[Diag][onClick] skip (errors is false)");
                return;
            }

            int group = (int) view.getTag();
            int index = mapGroupToIndex(group);
            // skip only when tag = checking or good
            if (statusViews[index].getTag() == null || ((int) statusViews[index].getTag() == 0) || ((int) statusViews[index].getTag() == 1)) {
                Logger.v("[Diag][onClick] index " + index + " skip " + statusViews[index].getTag() + " (0=CHECKING, 1=GOOD, 2=BAD)");
                return;
            }
            Logger.d("[Diag][onClick]: group=" + group + ", index=" + index + "," + statusViews[index].getText() + "," + faults.getId());

            DialogHelper.showFaultDetails(getActivity(), faults.getId(), group, null);
        }
    };

    private VideoBackgroundController createPlayer() {
        Logger.i("DiagnosticPage", "[newPlayer]:footerbar: " + AppSession.get().isFooterBarEnabled());
        // A missing video source finishes the whole activity, not just this page, and the caller
        // gets a null player.
        if (getVideoSource() == null) {
            Logger.v("[DiagPage] get diag scan res fail.");
            requireActivity().finish();
            return null;
        }

        // The player reports back through this fragment as its Listener, which supplies the video
        // source and binds the texture view in onPlayerCreated.
        return new VideoBackgroundController(requireContext(), this, false);
    }

    /**
     * Handles one row per run, repeating itself every second through the shared handler until all
     * seven rows are done; index holds the next row to evaluate.
     */
    private class DiagnosticUpdater implements Runnable {

        private int index;
        /**
         * Same order as the row arrays, so groupTypes[i] is the category code for slot i and
         * groupLabels[i] its error text.
         */
        private int[] groupTypes = new int[]{1, 2, 3, 4, 5, 7, 6};
        private int[] groupLabels = new int[]{
                R.string.diagnostic_light_error, R.string.diagnostic_motor_error, R.string.diagnostic_connector_error,
                R.string.diagnostic_main_board_error, R.string.diagnostic_keyfob_error, R.string.diagnostic_tpms_content, R.string.diagnostic_other_error
        };
        private Disposable tpmsSubscription;

        public void stopUpdater() {
            // Cancelling before resetting index prevents a queued run from continuing the old pass
            // from row 0.
            handler.removeCallbacks(this);
            // A TPMS reading still on its way is dropped too; the next pass requests a new one.
            if (tpmsSubscription != null) {
                tpmsSubscription.dispose();
            }
            scrollView.scrollTo(0, 0);
            index = 0;
        }

        public void startUpdater() {
            index = 0;
            scrollView.smoothScrollTo(0, 0);
            // Posted rather than run directly so the first row is handled on the main looper after
            // the scroll starts.
            handler.post(this);
        }

        @Override
        public void run() {
            // Stops the chain once the fragment is detached or all rows are done, which also makes
            // extra posts harmless.
            if (!isAdded() || index >= groupCount) {
                return;
            }

            ArrayList<FaultReport.Fault> list = new ArrayList<>();
            // Without a report the list stays empty, so every non-TPMS row is shown as good.
            if (faults != null) {
                list = faults.getFaults();
            }
            boolean hasFault = false;
            final int groupType = groupTypes[index];

            if (groupType == 7) {
                // The flag is cleared before the new TPMS request so that a reading from an
                // earlier pass does not mark this pass abnormal.
                tpmsAbnormal = false;
                if (hasDiagnosticSupport()) {
                    requestTpmsStatus();

                    Context ctx = AppSession.get().getContext();

                    // The no-signal text is a placeholder until applyTpmsStatus replaces it; the
                    // row's tag stays 0 until then, so tapping it does nothing.
                    String status = ctx.getString(R.string.diagnostic_tpms_content_no_signal);
                    statusViews[index].setText(status);
                }

            } else {

                for (FaultReport.Fault fault : list) {
                    // A row turns bad when any fault's diagnostics category equals its group code,
                    // e.g. a fault with category 2 marks the motor row.
                    if (fault.info.DiagnosticsCategory == groupType) {
                        hasFault = true;
                        break;
                    }
                }

                if (!hasFault) {
                    statusViews[index].setText(R.string.diagnostic_good);
                    statusIcons[index].setImageResource(R.drawable.icon_listview_m_check_green);
                    statusViews[index].setTag(1);
                } else {
                    statusViews[index].setText(groupLabels[index]);
                    statusIcons[index].setImageResource(R.drawable.icon_listview_m_warning_red);
                    statusViews[index].setTag(2);

                    // Slot 5 is the TPMS row, which never reaches this branch; its analytics event
                    // is logged in updateTpmsUi instead.
                    if (index == 0) {
                        Analytics.logEvent(AnalyticsEvent.LIGHT_ERROR);
                    } else if (index == 1) {
                        Analytics.logEvent(AnalyticsEvent.MOTOR_ERROR);
                    } else if (index == 2) {
                        Analytics.logEvent(AnalyticsEvent.CONNECTOR_ERROR);
                    } else if (index == 3) {
                        Analytics.logEvent(AnalyticsEvent.MAIN_BOARD_ERROR);
                    } else if (index == 4) {
                        Analytics.logEvent(AnalyticsEvent.KEYFOB_ERROR);
                    } else if (index == 6) {
                        Analytics.logEvent(AnalyticsEvent.OTHER_ERROR);
                    }
                }

            }


            ++index;
            // The overall status is published right after the last row, about one second after the
            // TPMS request; a TPMS result arriving later still updates its row but not the
            // published status.
            if (index == groupCount) {
                updateScooterAbnormal();
            }

            if (index < groupCount) {
                handler.postDelayed(this, 1000);
            }

            // Scrolling begins once the first three rows, which fill the three-row window, are
            // done; each later row schedules another 74 dp step half a second after it is set.
            if (index > 2) {
                handler.postDelayed(scrollRunnable, 500);
            }
        }

        private boolean requestTpmsStatus() {
            long t1 = System.currentTimeMillis();
            Logger.d("[DiagnosticPage] getTPMS.getTPMS()+, tid=" + Thread.currentThread().getId() + ", b=" + BtServiceManager.getInstance().isConnected() + ", t1=" + t1);

            // Passes resolveTpmsStatus, the Android main-thread scheduler, logTpmsStatus and
            // applyTpmsStatus to the TpmsStatusSource chain, so the row and icon are updated from
            // the delivered status.
            tpmsSubscription = TpmsStatusSource.getInstance().C(DiagnosticUpdater::resolveTpmsStatus)
                    .D(AndroidSchedulers.mainThread()).v(DiagnosticUpdater::logTpmsStatus)
                    .M(DiagnosticUpdater.this::applyTpmsStatus);

            return true;
        }

        private static ScooterTPMSStatus resolveTpmsStatus(ScooterTPMSStatus status) {
            Logger.i("DiagnosticPage", "diagnosticTPMSStatus bt result : " + status);

            // A Bluetooth reading with no data is replaced by the latest GTU reading when the
            // scooter supports GTU and one exists; otherwise the original status is returned.
            if (status instanceof TPMSNoData && ScooterCapabilities.isGtuSupported()) {
                Logger.i("DiagnosticPage", "diagnosticTPMSStatus  nodata and support gtu check gtu data");
                GtuTpmsResult gtuTpms = App.getDIComponent().gtuRepository().getLatest().getValue();
                ScooterTPMSStatus gtuStatus = null;
                if (gtuTpms != null) {
                    gtuStatus = gtuTpms.getTpmsStatus();
                }
                Logger.i("DiagnosticPage", "diagnosticTPMSStatus gtuTPMS : " + gtuStatus);
                if (gtuStatus != null) {
                    status = gtuStatus;
                }
            }
            return status;
        }

        private static void logTpmsStatus(ScooterTPMSStatus currentTPMSStatus) {
            Logger.i("DiagnosticPage", "diagnosticTPMSStatus currentTPMSStatus : " + currentTPMSStatus);
        }

        private void applyTpmsStatus(ScooterTPMSStatus status) {
            // Passes the front and rear states, with the current fault report, to
            // ErrorCard.setTpmsFaultStatus before refreshing this page's TPMS row.
            ErrorCard.setTpmsFaultStatus(faults, status.getFrontTpmsStatus().getStatus(), status.getRearTpmsStatus().getStatus());

            updateTpmsUi(status);
        }

        private void updateScooterAbnormal() {
            DiagnosticStatus scooterStatus = null;
            // An abnormal tyre reading overrides the fault report; otherwise the status comes from
            // FaultReport.toStatus, which receives faults even when it is null.
            if (tpmsAbnormal) {
                scooterStatus = DiagnosticStatus.ABNORMAL;
            } else {
                scooterStatus = FaultReport.toStatus(faults);
            }

            Logger.i("DiagnosticPage", "updateScooterAbnormal tpmsErrors<" + tpmsAbnormal + ">, DiagnosticStatus : " + scooterStatus);
            // Timestamps the status with the current time so the scooter-info repository records
            // when this diagnosis was made.
            App.getDIComponent().getBTScooterInfoRepository().update(new TimedDiagnosticStatus<>(scooterStatus, DateTime.now()));
        }

        private void updateTpmsUi(ScooterTPMSStatus status) {
            Logger.d("[DiagnosticPage] updateTpmsUI+" + status);

            String tpmsContent;
            if (status.isNoData()) {
                Logger.d("[DiagnosticPage] updateTpmsUI: show no signal (font < 0 & rea < 0)");

                String noSignalString = getString(R.string.diagnostic_tpms_content_no_signal);
                tpmsContent = noSignalString;
            } else {
                String front = "_ _";
                String rear = "_ _";

                // A negative pressure shows as a placeholder for that side only, e.g. front 2.3
                // and rear −1 give the front's own text and "_ _" for the rear.
                if (status.getFrontTpmsStatus().getValue() >= 0f) {
                    front = status.getFrontTpmsStatus().getShowingString();
                }

                if (status.getRearTpmsStatus().getValue() >= 0f) {
                    rear = status.getRearTpmsStatus().getShowingString();
                }

                tpmsContent = getString(R.string.diagnostic_tpms_content, front, rear);
            }

            tpmsStatusView.setText(tpmsContent);

            // soc show/hide
            final TPMSStatus.BatteryCapability cF = status.getFrontTpmsStatus().getBatteryCapability();
            final TPMSStatus.BatteryCapability cR = status.getRearTpmsStatus().getBatteryCapability();
            // if one of them has battery, we show them all

            boolean hasBattery = (cF instanceof TPMSStatus.BatteryCapability.Supported) || (cR instanceof TPMSStatus.BatteryCapability.Supported);

            final String socFrontInfo = batteryLevelText(cF);
            final String socRearInfo = batteryLevelText(cR);

            final String socInfo = getString(R.string.diagnostic_tpms_content_batterylevel, socFrontInfo, socRearInfo);

            tpmsSocInfo.setText(socInfo);
            tpmsSocInfo.setVisibility(VisibilityUtils.toVisibility(hasBattery));

            // This decides both the icon and the tag; tag 2 lets a tap on the TPMS row open the
            // fault dialog with group 7.
            tpmsAbnormal = status.isAbnormal();

            if (tpmsAbnormal) {
                tpmsIcon.setImageResource(R.drawable.icon_listview_m_warning_red);
                tpmsStatusView.setTag(2);

                Analytics.logEvent(AnalyticsEvent.TPMS_CONTENT);
            } else {
                tpmsIcon.setImageResource(R.drawable.icon_listview_m_check_green);
                tpmsStatusView.setTag(1);
            }

        }

        /**
         * Maps a sensor's battery capability to a high, mid or low label; NotSupported and any
         * level the mapper returns outside those three show as not available.
         */
        private String batteryLevelText(TPMSStatus.BatteryCapability cap) {
            BatteryLevelMapper mapper = BatteryLevelMapper.instance;

            String notAvailable = getString(R.string.diagnostic_tpms_content_batterylevel_na);
            if (cap instanceof TPMSStatus.BatteryCapability.NotSupported) {
                return notAvailable;
            }

            BatteryLevel batteryLevelCommon = mapper.wrap(cap);
            if (batteryLevelCommon instanceof BatteryLevel.High) {
                return getString(R.string.diagnostic_tpms_content_batterylevel_high);
            } else if (batteryLevelCommon instanceof BatteryLevel.Mid) {
                return getString(R.string.diagnostic_tpms_content_batterylevel_mid);
            } else if (batteryLevelCommon instanceof BatteryLevel.Low) {
                return getString(R.string.diagnostic_tpms_content_batterylevel_low);
            }

            return notAvailable;

        }

    }

    private void startTpmsUpdater() {
        tpmsUpdater.startUpdater();
    }

    private void showNotConnectedToast() {
        // The toast appears only when neither a Bluetooth link nor GTU can supply live data.
        if (BtServiceManager.getInstance().isConnected() || ScooterCapabilities.isGtuSupported()) {
            return;
        }

        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(AppSession.get().getContext(), R.string.diagnostics_scooter_not_connected, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Tag 0 marks every row as checking, which the click listener treats as not tappable until the
     * updater sets 1 or 2.
     */
    private void resetStatusViews() {
        timestampView.setVisibility(View.GONE);
        for (int i = 0; i < groupCount; i++) {
            statusViews[i].setText(R.string.status_loading);
            statusViews[i].setTag(0);
            statusIcons[i].setImageBitmap(null);
        }
    }

    private void runDiagnostic() {
        if (videoConfig.isImageMode()) {
            // In image mode a scan that is already animating makes startPlayback return false, so
            // this click does nothing further.
            if (!videoHolder.startPlayback(new VideoHolder.PlaybackListener() {
                @Override
                public void onPlaybackStart() {
                    resetStatusViews();
                }

                @Override
                public void onPlaybackEnd() {
                    animateTimestampIn();
                }
            })) {
                return;
            }
        } else {
            // A missing or stopped player is replaced by a new one, and the rows are reset so the
            // new scan starts from loading.
            if (player == null || !player.isPlaying()) {
                if (player != null) {
                    player.release();
                }

                player = createPlayer();
                resetStatusViews();
            }

            // A scan that is still playing is left alone, so repeated clicks do not restart faults
            // or the updater.
            if (player.isPlaying()) {
                return;
            }

            player.start();
        }

        AnalyticsTracker.trackEvent("diagnostic_page", "exe_diagnostic_btn");
        loadFaults();
        scrollView.smoothScrollTo(0, 0);
        // Matches startDiagnostic: the row updater starts one second after faults are requested.
        handler.postDelayed(() -> restartUpdater(), 1000);
    }

    private boolean hasDiagnosticSupport() {
        // GTU support or app feature 11 is enough for TPMS diagnostics; the same check sets the
        // TPMS row's visibility and whether the updater requests a reading.
        return ScooterCapabilities.isGtuSupported() || CustomizeMgr.getInstance().hasAppFeature(11);
    }

    @Override
    public void onVideoFinished() {
        animateTimestampIn();
    }

    private void animateTimestampIn() {
        // Posted to the main handler so the views are touched on the main thread even when the
        // video callback arrives elsewhere.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the fault report's own time when it has one, and the current UTC time
                // otherwise.
                DateTime timestamp = (faults == null || faults.getTime() == null) ? DateTime.now(DateTimeZone.UTC) : faults.getTime();
                timestampView.setText(NetworkUtils.formatTime(timestamp));
                // Both the left compound drawable and the text start fully transparent and are
                // faded to full alpha (255) over 500 ms by the animator below.
                timestampView.getCompoundDrawables()[0].setAlpha(0);
                timestampView.setTextColor(timestampView.getTextColors().withAlpha(0));
                timestampView.setVisibility(View.VISIBLE);

                ValueAnimator animator = ValueAnimator.ofInt(255);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(500);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Drawable drawable = timestampView.getCompoundDrawables()[0];
                        int alpha = (int) animation.getAnimatedValue();
                        drawable.setAlpha(alpha);
                        timestampView.setTextColor(timestampView.getTextColors().withAlpha(alpha));
                    }
                });
                animator.start();


            }
        });
    }

    /**
     * Holds the scan visual for one of two modes chosen by VideoSource: a still image with a 0–100
     * percentage counter, or a TextureView that the player draws into.
     */
    private static class VideoHolder {
        private VideoSource videoConfig;
        private int videoWidth;
        private int videoHeight;
        private TextureView textureView;
        private boolean animating;
        private ImageView imageView;
        private TextView counterView;
        private PlaybackListener callback;

        public VideoHolder(Context context, View rootView, int videoWidth, int videoHeight, VideoSource videoConfig) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoConfig = videoConfig;

            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
            if (videoConfig.isImageMode()) {
                TextView percentageToken = rootView.findViewById(R.id.diagnostic_static_percentage);
                percentageToken.setVisibility(View.VISIBLE);

                counterView = rootView.findViewById(R.id.diagnostic_counter);
                counterView.setVisibility(View.VISIBLE);

                // With the footer bar enabled a separate offset image view is used; without it the
                // plain image view gets an extra top margin from resources.
                if (AppSession.get().isFooterBarEnabled()) {
                    imageView = rootView.findViewById(R.id.video_image_footer_offset);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    videoParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.customize_video_diagnostic_soft_panel_margin_top);
                    imageView = rootView.findViewById(R.id.video_image);
                    imageView.setVisibility(View.VISIBLE);
                }

                imageView.setLayoutParams(videoParams);

                VideoConfig config = videoConfig.getConfig();
                // Loads the configured image URL into the image view through the g_2 chain with
                // the fixed arguments 648 and 660.
                g_2.w(imageView.getContext())
                        .r(config.getUrl())
                        .R()
                        .L(e4.a_2.PREFER_ARGB_8888)
                        .v(648, 660)
                        .o(imageView);
            } else {
                textureView = rootView.findViewById(R.id.video);
                textureView.setVisibility(View.VISIBLE);
                textureView.setLayoutParams(videoParams);
            }
        }

        public View getVideoView() {
            if (videoConfig.isImageMode()) {
                return imageView;
            } else {
                return textureView;
            }
        }

        public boolean startPlayback(PlaybackListener callback) {
            // Refuses a second start while the counter is running; in video mode nothing sets this
            // flag, so it always returns true.
            if (animating) {
                return false;
            }

            this.callback = callback;
            if (videoConfig.isImageMode()) {
                VideoConfig config = videoConfig.getConfig();
                ValueAnimator animator = ValueAnimator.ofInt(0, 100);
                // The counter runs for the configured number of seconds, e.g. a duration of 5
                // gives 5000 ms for 0 to 100.
                animator.setDuration(android.text.format.DateUtils.SECOND_IN_MILLIS * config.getDuration());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;

                        if (VideoHolder.this.callback != null) {
                            VideoHolder.this.callback.onPlaybackStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets the final value explicitly so the counter reads 100 at the end
                        // regardless of the last update step.
                        counterView.setText("100");

                        if (VideoHolder.this.callback != null) {
                            VideoHolder.this.callback.onPlaybackEnd();
                        }

                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        counterView.setText(String.valueOf(value));
                    }
                });
                animator.start();
            }

            return true;
        }

        public void resetVideoMargin(int topMargin) {
            // Only the video mode has a texture view, so in image mode the image keeps the margins
            // set in the constructor.
            if (textureView == null) {
                return;
            }

            Rect active = new Rect();
            textureView.getGlobalVisibleRect(active);
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
            // The top margin is always set to zero; the measured rect and the argument do not
            // change the result.
            videoParams.topMargin = 0;

            textureView.setLayoutParams(videoParams);
        }

        public interface PlaybackListener {
            void onPlaybackStart();
            void onPlaybackEnd();
        }
    }

    @Override
    public VideoBackgroundController.VideoResource getVideoSource() {
        // The scan video is the file diagnostics_scan.mp4 read from the app's OBB expansion file;
        // createPlayer calls this to check that a source exists.
        return new VideoBackgroundController.VideoResource(VideoBackgroundController.VideoResource.Origin.FROM_OBB, "diagnostics_scan.mp4");
    }

    @Override
    public void onPlayerCreated(ExoPlayer player) {
        if (player != null) {
            // Connects the new player to the page's TextureView, which exists only in video mode,
            // the only mode in which a player is created.
            player.setVideoTextureView((TextureView) videoHolder.getVideoView());
        }
    }

}
