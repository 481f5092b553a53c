/*
 * Guides the user through two swipeable instruction pages and then bonds the phone with the
 * default scooter's Bluetooth address, showing a finished panel on success or a fail panel on
 * timeout. A 500 ms poll on a main-looper handler and a broadcast receiver for discovery and
 * adapter-state events share pairStep, waitTicks and the cleanup flags, each moving the sequence
 * forward from what it sees. The poll checks the bond state and, once bonded, waits for a link
 * confirmation from the service. showPairing must run before the pair button is pressed, because
 * it creates the handler and loads scooterMac; onResume does this through goToStep(0). onPause
 * stops the poll, onResume restarts it and counts the paused time toward the timeouts, and
 * onDestroy undoes a half-finished bond.
 */
package com.galmetia.smartclient.pairwizard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.CustomViewPager;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.PairingFailReason;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.UpdateScooterNicknameTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 連線精靈頁
 */
public class ConnWizardFragment extends HostedFragment {
    /**
     * Sequence phase read by both pollRunnable and stateReceiver: 1 waits for the adapter to turn
     * off, 2 waits for it to turn on, 3 waits for the scooter to be discovered or bonded, 4 polls
     * the bond state, 5 waits for a link confirmation; the receiver sets -1 when the scooter is
     * found in any other phase.
     */
    private int pairStep;
    /**
     * Number of 500 ms polls since the last reset; onResume adds the ticks that passed while
     * paused, so timeouts measure elapsed time rather than polls run.
     */
    private int waitTicks = 0;
    /**
     * Set while a bond attempt may be pending, so cleanupBond cancels it on destroy; cleared when
     * the poll cancels the bond itself and when phase 5 begins.
     */
    private boolean needCancelBond = false;
    /**
     * Set during phase 5 so that a bond with no confirmed link is removed on destroy; cleared on
     * success and on timeout, where the poll removes the bond directly.
     */
    private boolean needRemoveBond = false;

    // UI
    private CustomViewPager pager;
    private ViewPagerIndicator indicator;
    private ViewGroup pairPanel;
    private ViewGroup finishedPanel;
    private FlatButton dismissButton;
    private FlatButton pairButton;
    private View naviPanel;
    private View failPanel;
    private CircleLoadingView loadingView;
    private Handler handler;
    /**
     * 2 marks a failed attempt, so onResume keeps the fail panel showing; the receiver requests
     * pairing after the adapter turns on only when this is 4; onResume sets it to 0 when no poll
     * is active.
     */
    private int wizardState;
    /**
     * Bluetooth address of the default scooter, set by showPairing; the poll and the receiver pass
     * it to getRemoteDevice and compare discovered devices against it.
     */
    private String scooterMac;

    private boolean paused2;

    /**
     * A non-zero value means a pause is waiting to be credited; onResume converts the gap into
     * ticks and then sets this back to 0.
     */
    private long pauseTime = 0; // pause mode, ticks for resume
    /**
     * Counts re-pair requests made while the bond stays at BOND_NONE in phase 4; reaching 3 ends
     * the attempt on the fail panel.
     */
    private int retryCount;
    /**
     * Latched true after the first phase-5 poll and not reset anywhere in this class.
     */
    private boolean bleStarted;

    /**
     * Runs on the main-looper handler and reposts itself every 500 ms; each success or failure
     * branch returns before the repost, which ends polling until something posts it again.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            waitTicks++;
            // check pair result
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            // Returning here skips the repost, so polling stops; only onResume or the pair button
            // start it again.
            if(ba == null) {
                return;
            }
            BluetoothDevice target_device = ba.getRemoteDevice(scooterMac);
            int target_state = target_device.getBondState();
            if(pairStep == 4) {
                // Resetting waitTicks on the move to phase 5 makes the 90-tick link timeout count
                // from the moment the bond completed.
                if(target_state == BluetoothDevice.BOND_BONDED) {
                    ScooterServiceBinder.getInstance().notifyServer(0);
                    waitTicks = 0;
                    pairStep = 5;
                } else if(target_state == BluetoothDevice.BOND_NONE && isResumed()) {
                    // While resumed and unbonded, a new pairing request goes out every 5 ticks
                    // (about 2.5 s). Trace: tick 5 gives retryCount 1 and a request, tick 10 gives
                    // 2 and a request, and tick 15 gives 3 and failure, after about 7.5 s at
                    // BOND_NONE.
                    if(waitTicks >= 5) {
                        waitTicks = 0;
                        retryCount++;
                        if(retryCount >= 3) {
                            // give up pair immediated.
                            AppLog.warn("[ConnWizPage] can not pair. fail.");
                            // Failure path: removes any partial bond, hides the spinner, sets
                            // wizardState 2 so that a resume keeps the fail panel, and returns
                            // without reposting.
                            BluetoothHelper.removeBond(target_device);
                            loadingView.setVisibility(View.GONE);
                            wizardState = 2;
                            AnalyticsLogger.logPairingFail(PairingFailReason.TIMEOUT);
                            showPanel(1);
                            return;
                        }
                        AppLog.warn("[ConnWizPage] request pairng");
                        needCancelBond = true;
                        BluetoothHelper.requestPairingByAddress(scooterMac);
                    }
                } else if(target_state == BluetoothDevice.BOND_BONDING) {
                    // Bonding is in progress, so the bond is marked for cancelling on destroy. At
                    // tick 21 (about 10.5 s) the poll cancels the bond itself; if a later poll
                    // reads BOND_NONE, the retry branch above takes over.
                    needCancelBond = true;
                    if(waitTicks > 20) {
                        waitTicks = 0;
                        AppLog.warn("[ConnWizPage] wait pair timeout, cancel it.");
                        needCancelBond = false;
                        BluetoothHelper.cancelBond(scooterMac);
                    }
                }
            } else if(pairStep == 5) {
                // From phase 5 on, the bond counts as made, so cleanup on destroy switches from
                // cancelling a pending bond to removing an existing one.
                needCancelBond = false;
                needRemoveBond = true;

                // notifyServer(0) is sent at most once in phase 5 per fragment. The phase 4
                // transition also sends it when the bond completes.
                if(! bleStarted) {
                    ScooterServiceBinder.getInstance().notifyServer(0);
                    bleStarted = true;
                }

                // 配對成功
                boolean is_paired = false;
                // Success means different things in each mode: in BLE-only mode it is the
                // paired-notify flag, which the pair button cleared before starting; otherwise it
                // is the service reporting an unlocked connection.
                boolean is_only_ble = AppConfig.getInstance().isFeature101Enabled();
                if(is_only_ble) {
                    // wait for the ble paired notify flag
                    AppLog.debug("[ConnWizPage] wait get ble paired notify bond_state="
                            + target_state
                            + ", blePairNotify=" + AppConfig.getInstance().isBlePairedNotify()
                            + ", isUnlockConnected=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect());
                    if(AppConfig.getInstance().isBlePairedNotify()) {
                        AppLog.warn("[ConnWizPage] Paired! isBlePairedNotify=true");
                        is_paired = true;
                    }
                } else {
                    // wait for the unlocked connection
                    if(ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                        is_paired = true;
                        AppLog.warn("[ConnWizPage] Paired! isOnlyBle=false");
                    }
                }
                // Clearing needRemoveBond keeps the new bond if cleanupBond runs later;
                // goToStep(1) shows the finished panel and stores the pair id, and the return ends
                // polling.
                if(is_paired) {
                    needRemoveBond = false;
                    goToStep(1);
                    return;
                }

                // 配對逾時
                if(waitTicks >= 90) { // 90 ticks of 500 ms
                    AppLog.warn("[ConnWizPage] wait connection timeout.");
                    if(AppConfig.getInstance().isFeature101Enabled()) {
                        ScooterServiceBinder.getInstance().notifyServer(2);
                    }
                    needRemoveBond = false;
                    BluetoothHelper.removeBond(target_device);
                    loadingView.setVisibility(View.GONE);
                    wizardState = 2;
                    AnalyticsLogger.logPairingFail(PairingFailReason.TIMEOUT);
                    showPanel(1);
                    return;
                }
            }
            // Shortcut from the discovery phase: if the scooter is already bonded, polling skips
            // straight to waiting for the link.
            if(pairStep == 3 && target_state == BluetoothDevice.BOND_BONDED) {
                pairStep = 5;
            }
            AppLog.warn("[ConnWizPage] BT bond runnable, found flag:" + pairStep
                    + ",bondState=" + target_state
                    + ",needCancleBond=" + needCancelBond
                    + ",needRemoveBond=" + needRemoveBond);
            // Reached only by the non-terminal branches, so polling continues while nothing has
            // been decided.
            handler.postDelayed(pollRunnable, 500);
        }
    };
    /**
     * Registered in onCreate and not removed until onDestroy, so discovery and adapter events keep
     * changing pairStep while the fragment is paused.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            if(ba == null) {
                AppLog.warn("[ConnWizPage] onReceive ba is null");
                return;
            }
            AppLog.debug("[ConnWizPage] onReceive:" + intent.getAction());
            // Only a discovered device matching scooterMac counts. In phase 3 the step moves to 4,
            // so the poll starts watching the bond; phase 4 stays as it is; any other phase
            // becomes -1, which neither the poll nor onResume treats as active.
            if(intent.getAction()
                    .equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice dev = intent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE);
                AppLog.warn("[ConnWizPage] found device "
                        + dev.getAddress() + ", mMac: " + scooterMac);
                if(dev.getAddress().equals(scooterMac)) {
                    AppLog.warn("[ConnWizPage] match!! " + pairStep);
                    int new_flag = -1;
                    if(pairStep == 3) {
                        new_flag = 4;
                    } else if(pairStep == 4) {
                        new_flag = pairStep;
                    }
                    if(new_flag == 1) {
                        ba.disable();
                        AppLog.warn("[ConnWizPage] Disable BT");
                    }
                    pairStep = new_flag;
                }
            } else if(intent.getAction()
                    .equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra gives -1, which matches neither branch below.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Phase 1 restarts the adapter: once it reports off, the step moves to 2 and the
                // adapter is turned back on.
                if(pairStep == 1 && state == BluetoothAdapter.STATE_OFF) {
                    pairStep = 2;
                    ba.enable();
                    AppLog.warn("[ConnWizPage] Enable BT.");
                } else if(pairStep == 2 && state == BluetoothAdapter.STATE_ON) {
                    // 解除舊有的配對
                    if(BluetoothHelper.isPaired(scooterMac)) {
                        // Any old bond is dropped first, so the pairing request below starts from
                        // an unbonded device.
                        BluetoothHelper.removeBond(ba.getRemoteDevice(scooterMac));
                    }
                    // 重新配對
                    if(wizardState == 4) {
                        // Runs only when wizardState is 4; otherwise pairStep stays at 2 after the
                        // adapter comes on. Setting 4 hands over to the poll's bond checks the
                        // next time it runs.
                        AppLog.warn("[ConnWizPage] BT enabled. request pair.");
                        BluetoothHelper.requestPairingByAddress(scooterMac);
                        pairStep = 4;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same receiver is registered twice, once per filter; the single unregisterReceiver
        // call in onDestroy removes both registrations.
        getActivity().registerReceiver(stateReceiver,
                new IntentFilter(BluetoothDevice.ACTION_FOUND));
        getActivity().registerReceiver(stateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);
        // In BLE-only mode, code 2 is sent every time the view is built; the same code is sent on
        // timeout and on destroy when the service reports no pairing.
        if(AppConfig.getInstance().isFeature101Enabled()) {
            ScooterServiceBinder.getInstance().notifyServer(2);
        }
        ViewGroup host = (ViewGroup) inflater.inflate(R.layout.bt_pair2, container, false);
        pager = (CustomViewPager) host.findViewById(R.id.view_pager);
        // Must stay in step with NUM_PAGE: selecting the page at index num_ofscreen - 1 is what
        // enables the pair button.
        final int num_ofscreen = 2;
        PairPagerAdapter adapter = new PairPagerAdapter();
        pager.setAdapter(adapter);
        indicator = (ViewPagerIndicator) host.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Once the last page is reached, swiping and the indicator are turned off so the
                // user cannot go back, and the button goes from half alpha (128) to fully opaque
                // (255) and becomes clickable.
                if(position == num_ofscreen - 1) {
                    pager.setTouchEnable(false);
                    indicator.setVisibility(View.GONE);
                    pairButton.setTextColor(
                            pairButton.getTextColors().withAlpha( 255 )
                    );
                    pairButton.getBackground().setAlpha(255);
                    pairButton.setClickable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pairPanel = (ViewGroup) host.findViewById(R.id.page_pair);
        finishedPanel = (ViewGroup) host.findViewById(R.id.page_pair_finished);
        ImageView successImage = (ImageView) host.findViewById(R.id.image_pair_finished);
        Utils.loadImageInto(successImage, "bt_connect_done.jpg", CustomizeMgr.getInstance().getIconResId("bt_connect_done"));
        dismissButton = (FlatButton) host.findViewById(R.id.bt_pair_dismiss);
        pairButton = (FlatButton) host.findViewById(R.id.pairing);
        // The button starts dimmed and unclickable until the last instruction page has been seen.
        pairButton.setTextColor(
                pairButton.getTextColors().withAlpha( 128 )
        );
        pairButton.getBackground().setAlpha(128);
        pairButton.setClickable(false);
        naviPanel = host.findViewById(R.id.navi_panel);
        failPanel = host.findViewById(R.id.fail_panel);
        loadingView = (CircleLoadingView) host.findViewById(R.id.loading);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss defers to the page manager's isConnected when a manager is attached;
                // without one the click does nothing.
                ReadyCheck pm = getPageManager();
                if(pm != null) {
                    pm.isConnected();
                }
            }
        });
        pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored change-key failure value is read for the log line and then reset to
                // 0.
                long udtime = AppConfig.getInstance().getChangeKeyFail();
                AppConfig.getInstance().setChangeKeyFail(0);
                AppLog.warn("[ConnWizPage] request pair: onlyBle="
                        + AppConfig.getInstance().isFeature101Enabled()
                        + "," + udtime);
                if(AppConfig.getInstance().isFeature101Enabled()) {
                    // BLE
                    AppConfig.getInstance().setBlePairedNotify(false);
                    ScooterServiceBinder.getInstance().setPairingMode(true);

                    // The button is disabled again, so a second press cannot post a second poll
                    // while one is running.
                    pairButton.setClickable(false);
                    pairButton.setTextColor(
                            pairButton.getTextColors().withAlpha( 128 )
                    );
                    pairButton.getBackground().setAlpha(128);
                    loadingView.setVisibility(View.VISIBLE);
                    // Both counters restart so that every timeout is measured from this press.
                    waitTicks = 0;
                    retryCount = 0;
                    pairStep = 5;
                    // Requires the handler that showPairing creates; onResume runs showPairing
                    // through goToStep(0) before the button can be enabled.
                    handler.post(pollRunnable);
                    onPairStarted();
                } else {
                    // Non BLE
                    pairButton.setClickable(false);
                    pairButton.setTextColor(
                            pairButton.getTextColors().withAlpha( 128 )
                    );
                    pairButton.getBackground().setAlpha(128);
                    loadingView.setVisibility(View.VISIBLE);
                    waitTicks = 0;
                    retryCount = 0;
                    // Classic path: request the bond and let phase 4 watch its state, retry it and
                    // time it out.
                    BluetoothHelper.requestPairingByAddress(scooterMac);
                    pairStep = 4;
                    handler.post(pollRunnable);
                }
            }
        });
        ActionBar.getInstance().hide();
        return host;
    }

    @Override
    public void onDestroy() {
        // Unregistering depends on the activity still being attached, because the receiver was
        // registered on it.
        Activity activity = getActivity();
        // The receiver is unregistered whenever the activity is still attached.
        if(activity != null) {
            activity.unregisterReceiver(stateReceiver);
        }
        // The service's own pairing report decides which code is sent and whether the bond is
        // cleaned up.
        boolean is_paired = false;
        // Pairing mode is always switched off. Which notifyServer code is sent depends on the
        // mode and on whether the service reports pairing.
        if(AppConfig.getInstance().isFeature101Enabled()) {
            ScooterServiceBinder.getInstance().setPairingMode(false);
            is_paired = ScooterServiceBinder.getInstance().isPairedByService();
            if(! is_paired) {
                ScooterServiceBinder.getInstance().notifyServer(2);
            }
            AppLog.warn("[ConnWizPage] onDestroy(isOnlyBle) isPaired=" + is_paired
                    + ",sc_mac=" + scooterMac
                    + ",needCancleBond=" + needCancelBond
                    + ",needRemoveBond=" + needRemoveBond);
        } else {
            ScooterServiceBinder.getInstance().setPairingMode(false);
            is_paired = ScooterServiceBinder.getInstance().isPairedByService();
            if(is_paired) {
                ScooterServiceBinder.getInstance().notifyServer(3);
            }
            AppLog.warn("[ConnWizPage] onDestroy(AX) isPaired=" + is_paired
                    + ",sc_mac=" + scooterMac
                    + ",needCancleBond=" + needCancelBond
                    + ",needRemoveBond=" + needRemoveBond);
        }
        // The bond is only undone when the service reports no pairing; the needCancelBond and
        // needRemoveBond flags decide whether it is cancelled, removed, or both.
        if(! is_paired) {
            cleanupBond();
        }
        // On success this hook runs a second time, after the one in dispatchStep case 1.
        onPairFinished();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The pause start is recorded so the next resume can credit the elapsed time to waitTicks;
        // only the poll is stopped, and the receiver stays active.
        pauseTime = System.currentTimeMillis();
        AppLog.debug("[ConnWizPage] onPause:" + paused2 + "," + handler + "," + pauseTime);
        paused2 = true;
        if(handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused2 = false;
        // After a failure the fail panel stays showing; otherwise the navigation panel is shown.
        if(wizardState == 2) {
            showPanel(1);
        } else {
            showPanel(0);
        }
        if(pauseTime != 0) {
            // Integer division drops the remainder: paused at 10,000 ms and resumed at 13,700 ms
            // gives 3,700 / 500 = 7 ticks.
            int ticks = (int) ((System.currentTimeMillis() - pauseTime) / 500);
            AppLog.debug("[ConnWizard] onResume: foundFlag=" + pairStep
                    + "," + handler
                    + ", pause_time=" + pauseTime
                    + "," + ticks
                    + "," + waitTicks);
            pauseTime = 0;
            waitTicks += ticks;
        } else {
            AppLog.debug("[ConnWizard] onResume: foundFlag=" + pairStep
                    + "," + handler
                    + ", pause_time=" + pauseTime);
        }
        // During bonding or link waiting, the poll resumes and the return leaves the current pages
        // as they are; every other phase restarts the wizard through showPairing.
        if(pairStep == 4 || pairStep == 5) {
            if(handler != null) {
                handler.post(pollRunnable);
            } else {
                AppLog.warn("[ConnWizard] onResume: skip runnable(handler is null)");
            }
            return;
        }
        wizardState = 0;
        goToStep(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only wizardState is written to the saved state; pairStep and the counters are not.
        outState.putInt("conn_wizard_state", wizardState);
        super.onSaveInstanceState(outState);
    }

    /**
     * The start, finish and timeout hooks have empty bodies, so calling them changes nothing.
     */
    private void onPairStarted() {
        // do nothing
    }

    private void onPairFinished() {
        // do nothing
    }

    private void onPairTimeout() {
        // do nothing
    }
    private void showPairing() {
        finishedPanel.setVisibility(View.GONE);
        pairPanel.setVisibility(View.VISIBLE);
        // A default scooter is required, because its address is the pairing target; without one
        // the wizard goes to the main page.
        ScooterData sc = AppConfig.getInstance().getDefScooter();
        if(sc == null) {
            // Paired info is invalid, back to MainPage
            NaviUtils.showMainPage(host);
            return;
        }

        // If the first instruction page is still showing, the button is dimmed again so that a
        // resumed wizard asks for the swipe once more.
        if(indicator.getCurrentItem() == 0) {
            pairButton.setTextColor(
                    pairButton.getTextColors().withAlpha( 128 )
            );
            pairButton.getBackground().setAlpha(128);
            pairButton.setClickable(false);
        }
        scooterMac = sc.getBtMac();
        // With Bluetooth off, the step is set to 2 so that the receiver removes the old bond and
        // may request pairing once the adapter is on; otherwise an existing bond is removed here
        // directly.
        if(BluetoothHelper.isBluetoothDisabled()) {
            AppLog.warn("[ConnWizPage] enable bt");
            pairStep = 2;
            BluetoothHelper.enableBluetooth();
        } else {
            // 解除舊有的配對
            if(BluetoothHelper.isPaired(scooterMac)) {
                BluetoothHelper.removeBond(
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(scooterMac)
                );
            }
        }
        Utils.clearAllData();
        // The handler is created once on the main looper and reused; the poll and pair button
        // depend on it being non-null.
        if(handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private void showPaired() {
        pairPanel.setVisibility(View.GONE);
        finishedPanel.setVisibility(View.VISIBLE);
        // Without a default scooter the finished panel is still shown, but no pair id is stored or
        // sent.
        ScooterData sc = AppConfig.getInstance().getDefScooter();
        if(sc == null) {
            return;
        }
        AppConfig.getInstance().setBtPairOverwritePoped(false);
        // The same device info string becomes the scooter's pair id, the pending server update
        // value and, in BLE-only mode, the BLE paired id.
        String info = Utils.getDeviceInfo();
        sc.setPairId(info);
        AppConfig.getInstance().setDefScooter(sc);
        AppLog.warn("[ConnWizPage] set pair id to default scooter pairid=" + info);
        ScooterServiceBinder.getInstance().setPairingMode(false);
        if(AppConfig.getInstance().isFeature101Enabled()) {
            AppConfig.getInstance().setBlePairedId(info);
        } else {
            // In the other mode an empty string is stored instead of the id.
            AppConfig.getInstance().setBlePairedId("");
        }
        AppConfig.getInstance().setUpdatePairId(info);
        // A pending id with a null timestamp marks the server update as outstanding; on success
        // both are replaced.
        AppConfig.getInstance().setUpdatePairIdTimestamp(null);

        //update pair id in server
        new UpdateScooterNicknameTask(
                Utils.getDIComponent(AppConfig.getInstance().getContext()),
                UpdateScooterNicknameTask.NicknameParams.create(info, sc.getId()),
                new WebApiTask2.Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        Utils.getDeviceInfo();
                        // The next-update timestamp is set one minute ahead in UTC, while the
                        // paired time is stored as local epoch milliseconds.
                        DateTime timestamp = DateTime.now(DateTimeZone.UTC).plusMinutes(1);
                        AppConfig.getInstance().setUpdatePairId(null);
                        AppConfig.getInstance().setUpdatePairIdTimestamp(timestamp);
                        AppConfig.getInstance().setBtPaired(DateTime.now().getMillis());
                        // Code 4 goes to the service only when classic Bluetooth is connected; any
                        // exception is logged so the callback completes.
                        if( ScooterServiceBinder.getInstance().isClassicBtConnected()) {
                            try {
                                AppLog.debug("[ConnWizPage] re-start BTService's ble thread");
                                ScooterServiceBinder.getInstance().notifyServer(4);
                            } catch(Exception e) {
                                AppLog.error("[ConnWizPage] ble service restart:" + e
                                            + "," + Utils.getStackTrace(e));
                            }
                        }
                    }

                    @Override
                    public void onFail(ErrorData error) {
                        // On failure the pending pair id set before the request stays stored.
                        AppLog.warn("[ConnWizPage] update pair id fail");
                    }
                }).execute();
    }

    private void showPanel(int step) {
        // Step 0 shows the navigation panel; any other value shows the fail panel.
        if(step == 0) {
            naviPanel.setVisibility(View.VISIBLE);
            failPanel.setVisibility(View.GONE);
        } else {
            naviPanel.setVisibility(View.GONE);
            failPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both actions share one try block, so an exception from cancelling skips the removal; it is
     * logged so that onDestroy still reaches super.onDestroy.
     */
    private void cleanupBond() {
        try {
            if(needCancelBond) {
                BluetoothHelper.cancelBond(scooterMac);
            }
            if(needRemoveBond) {
                BluetoothHelper.removeBondByAddress(scooterMac);
            }
        } catch(Exception e) {
            AppLog.error("[ConnWizPage] excep:" + e + "," + Utils.getStackTrace(e));
        }
    }

    private void goToStep(int step) {
        dispatchStep(step);
    }

    /**
     * 0 shows the instruction and pairing page, 1 the finished panel, 2 runs the timeout and
     * finish hooks; any other value does nothing.
     */
    private void dispatchStep(int step) {
        switch(step) {
            case 0:
                showPairing();
                break;
            case 1:
                showPaired();
                onPairFinished();
                break;
            case 2:
                onPairTimeout();
                onPairFinished();
                break;
        }
    }

    /**
     * Builds a fresh page view for each position; page 0 shows the keyfob image, and page 1 shows
     * the hazard image with a message chosen by customization type.
     */
    private class PairPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, because instantiateItem returns the panel it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup panel = (ViewGroup) inflater.inflate(R.layout.bt_pair_pager_layout, container, false);
            FlatButton title = (FlatButton) panel.findViewById(R.id.title);
            FlatButton message = (FlatButton) panel.findViewById(R.id.message);
            ImageView background = (ImageView) panel.findViewById(R.id.background);
            switch(position) {
                case 0:
                    title.setText(R.string.bt_pair_layout_step1);
                    message.setText(R.string.bt_pair_layout_step1_message_bx2);
                    // The image is scaled to the full screen width and the height follows its
                    // aspect ratio: an 800x600 image on a 1080 px screen gives 0.75 × 1080 = 810
                    // px.
                    final int screen_width = Utils.getScreenWidth(context);
                    final RelativeLayout.LayoutParams layout_par = (RelativeLayout.LayoutParams) background.getLayoutParams();
                    final int image_res = CustomizeMgr.getInstance().getIconResId("bt_keyfob");
                    // When an asset version exists it is decoded through Glide as ARGB_8888 and
                    // the resource drawable is the fallback on failure; without an asset the
                    // resource is used straight away.
                    if( ScooterResourceProvider.hasAssetFileResource("bt_keyfob.jpg")) {
                        BitmapTypeRequest requestBuilder
                                = Glide.with(background.getContext())
                                .load( new UrlModel("bt_keyfob.jpg") )
                                .asBitmap();
                        requestBuilder.format(DecodeFormat.PREFER_ARGB_8888 );
                        requestBuilder.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap attach, GlideAnimation<? super Bitmap> transition) {
                                int width = attach.getWidth();
                                int height = attach.getHeight();
                                float aspect_r = (float) height / width;
                                layout_par.width = screen_width;
                                layout_par.height = (int) (screen_width * aspect_r);
                                background.setLayoutParams(layout_par);
                                background.setImageBitmap(attach);
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // The fallback sizes the drawable from its intrinsic dimensions,
                                // the same way a loaded bitmap is sized.
                                final Drawable def_draw = ContextCompat.getDrawable(background.getContext(), image_res);
                                int width = def_draw.getIntrinsicWidth();
                                int height = def_draw.getIntrinsicHeight();
                                float aspect_r = (float) height / width;
                                layout_par.width = screen_width;
                                layout_par.height = (int) (screen_width * aspect_r);
                                background.setLayoutParams(layout_par);
                                background.setImageDrawable(def_draw);
                            }
                        });
                    } else {
                        final Drawable def_draw = ContextCompat.getDrawable(background.getContext(), image_res);
                        int width = def_draw.getIntrinsicWidth();
                        int height = def_draw.getIntrinsicHeight();
                        float aspect_r = (float) height / width;
                        layout_par.width = screen_width;
                        layout_par.height = (int) (screen_width * aspect_r);
                        background.setLayoutParams(layout_par);
                        background.setImageDrawable(def_draw);
                    }
                    break;
                case 1:
                    title.setText(R.string.bt_pair_layout_step2);
                    // Type B, Pv, P and J share one message, type F has its own, and all other
                    // types use the default.
                    if(CustomizeMgr.getInstance().isTypeB()
                            || CustomizeMgr.getInstance().isTypePv()
                            || CustomizeMgr.getInstance().isTypeP()
                            || CustomizeMgr.getInstance().isTypeJ()) {
                        message.setText(R.string.bt_pair_layout_step2_message_bx2);
                    } else if(CustomizeMgr.getInstance().isTypeF()) {
                        message.setText(R.string.bt_pair_layout_step2_message_fx2);
                    } else {
                        message.setText(R.string.bt_pair_layout_step2_message);
                    }
                    final int screen_width1 = Utils.getScreenWidth(context);
                    final RelativeLayout.LayoutParams layout_par1 = (RelativeLayout.LayoutParams) background.getLayoutParams();
                    final int image_res1 = CustomizeMgr.getInstance().getIconResId("bt_hazard");
                    // The same asset-then-resource loading as page 0, applied to the hazard image.
                    if( ScooterResourceProvider.hasAssetFileResource("bt_hazard.jpg")) {
                        BitmapTypeRequest requestBuilder
                                = Glide.with(background.getContext())
                                .load( new UrlModel("bt_hazard.jpg") )
                                .asBitmap();
                        requestBuilder.format(DecodeFormat.PREFER_ARGB_8888 );
                        requestBuilder.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap attach, GlideAnimation<? super Bitmap> transition) {
                                int width = attach.getWidth();
                                int height = attach.getHeight();
                                float aspect_r = (float) height / width;
                                layout_par1.width = screen_width1;
                                layout_par1.height = (int) (screen_width1 * aspect_r);
                                background.setLayoutParams(layout_par1);
                                background.setImageBitmap(attach);
                            }
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                final Drawable def_draw = ContextCompat.getDrawable(background.getContext(), image_res1);
                                int width = def_draw.getIntrinsicWidth();
                                int height = def_draw.getIntrinsicHeight();
                                float aspect_r = (float) height / width;
                                layout_par1.width = screen_width1;
                                layout_par1.height = (int) (screen_width1 * aspect_r);
                                background.setLayoutParams(layout_par1);
                                background.setImageDrawable(def_draw);
                            }
                        });
                    } else {
                        final Drawable def_draw = ContextCompat.getDrawable(background.getContext(), image_res1);
                        int width = def_draw.getIntrinsicWidth();
                        int height = def_draw.getIntrinsicHeight();
                        float aspect_r = (float) height / width;
                        layout_par1.width = screen_width1;
                        layout_par1.height = (int) (screen_width1 * aspect_r);
                        background.setLayoutParams(layout_par1);
                        background.setImageDrawable(def_draw);
                    }
                    break;
            }
            ViewGroup.LayoutParams vgl = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The panel is added to fill the pager before it is returned as the page key.
            container.addView(panel, vgl);
            return panel;
        }

        @Override
        public int getCount() {
            // Fixed at two pages; num_ofscreen in onCreateView must match it.
            return NUM_PAGE;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            View view = (View)object;
            // The removed view is the same object that instantiateItem returned.
            parent.removeView(view);
        }
    }

    /**
     * Page count shared by the adapter; onCreateView keeps its own copy of the same value in
     * num_ofscreen.
     */
    private final static int NUM_PAGE = 2;

}
