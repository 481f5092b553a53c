/*
 * Drives the landing screen: it inflates a data-bound panel and wires activity-scoped view models
 * to a card list, a control bar and a message drawer, then turns taps into scooter commands.
 * Remote commands go through actionListener, which sends them straight to the security view model
 * when Bluetooth is connected and through a biometric prompt otherwise. Command results come back
 * through that view model's LiveData and fan out to four toast or dialog handlers. Home-screen
 * widget commands arrive on the host intent and are replayed through the same click handlers after
 * a debounced 500 ms message. onViewCreated must build the view models before the views and action
 * bar that read them.
 */
package com.galmetia.smartclient.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.appwidget.WidgetHelper;
import com.galmetia.smartclient.auth.BiometricAuthHelper;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.task.ScooterTaskProvider;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.remotecontrol.RemoteControlViewModel;
import com.galmetia.smartclient.abnormal.AbnormalMessageDialog;
import com.galmetia.smartclient.abnormal.ScooterAbnormalDialog;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.presentation.events.settings.ToastStateHandler;
import com.galmetia.smartclient.presentation.events.settings.handlers.SecurityBoostEnableHandler;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.uilibgtc.databinding.MainPanelBinding;
import com.galmetia.uilibgtc.landing.LandingViewModel;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModel;
import com.galmetia.uilibgtc.landing.ScooterResViewModelFactory;
import com.galmetia.uilibgtc.view.MessageDrawer;
import com.galmetia.uilibgtc.view.abnormal2.AbnormalSwipeCallback;
import com.galmetia.uilibgtc.view.adapter.AbnormalAdapter;
import com.galmetia.uilibgtc.view.adapter.ActionItemAdapter;
import com.galmetia.uilibgtc.view.adapter.ControlBarAdapter;
import com.galmetia.uilibgtc.view.binding.BindingMapper;
import com.galmetia.uilibgtc.view.component.ActionItemBaseView;
import com.galmetia.uilibgtc.view.component.RemoteControlItemView;
import com.galmetia.uilibgtc.view.spacing.AlternatingSpacingDecoration;
import com.galmetia.uilibgtc.view.spacing.EdgeSpacingDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.api.EventListener;
import app.util.Outcome;
import app.log.AppLog;
import core.app.common.monitor.CommandEventHandler;
import core.app.common.monitor.SecurityEventHandler;
import core.app.common.monitor.ToastEventHandler;
import scooter.domain.ScooterAction;
import scooter.domain.ScooterEvent;
import app.maintenance.BatteryCharge;
import app.maintenance.BatteryInfo;
import app.maintenance.Location2;
import app.maintenance.ObcAbnormal;
import app.maintenance.ScooterAbnormal;

public class LandingFragment extends HostedFragment implements EventListener {
    public static String TAG = "LandingPage";
    private ScooterResViewModel scooterResViewModel;
    private LandingViewModel landingViewModel;
    private RemoteControlViewModel securityViewModel;

    private ScooterAbnormalViewModel abnormalViewModel;

    /**
     * A deferred action, so runWithSecurityCheck can pick one of two branches and run only the
     * chosen one.
     */
    interface Command {
        void exec();
    }
    /**
     * Message 1 is posted only by scheduleMessage; handling it reads the host intent for a pending
     * widget command.
     */
    private Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                handleAppWidgetIntent();
            }
        }
    };
    /**
     * Handles taps on the card list built in setupViews.
     */
    private ActionItemBaseView.ActionItemClickListener cardListener = new ActionItemBaseView.ActionItemClickListener() {
        @Override
        public void onBatteryClick() {
            // The OBC check runs first, so an abnormal status wins over every other branch,
            // including a charging battery.
            BatteryInfo battery = landingViewModel.getBatteryLive().getValue();
            ObcAbnormal obc = landingViewModel.getLastUpdateLive().getValue();
            AppLog.debugTagged(TAG, "handleBatteryCardEvent : battery< " + battery + "> obcStatus< " + obc);

            if (showObcAbnormalIfNeeded(obc)) return;

            // While charging the card does nothing, whatever the GTU or pairing state.
            if (battery instanceof BatteryCharge) {
                AppLog.debugTagged(TAG, "All user can see if battery is charging, action grid is not clickable.");
                return;
            }

            if (landingViewModel.isGtuActive()) {
                navigateToMap();
            } else {
                // The pairing query runs on the io scheduler, and the result is delivered on the
                // main thread because navigateToMap touches the activity. A failed query is only
                // logged.
                ScooterTaskProvider.isBtPaired()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(paired -> openPageIfPaired(paired)
                                , ex -> AppLog.debugTagged(TAG, "Check is scooter paired fail " + ex.getMessage()));
            }
        }

        private void openPageIfPaired(Boolean paired) {
            if (paired) navigateToMap();
        }

        @Override
        public void onMaintenanceClick() {
            NaviUtils.openPage(requireActivity(), 11);
        }

        @Override
        public void onRideStatusClick() {
            NaviUtils.openPage(requireActivity(), 3);
        }

        @Override
        public void onTirePressureClick() {
            // With the feature enabled this opens the same screen as the diagnostic card.
            // Otherwise showOnlineStoreNotReady only writes a log line.
            if (hasKeyPermission()) {
                openPermissionScreen();
            } else {
                showOnlineStoreNotReady();
            }
        }

        @Override
        public void onDiagnosticClick() {
            openPermissionScreen();
        }
    };

    /**
     * Handles control-bar taps. dispatchAppWidgetControl also calls it, so widget commands pass
     * the same connection and authentication checks as a tap.
     */
    private RemoteControlItemView.RemoteControlClickListener actionListener = new RemoteControlItemView.RemoteControlClickListener() {
        @Override
        public void onFindScooterClick() {
            AppLog.debugTagged(TAG, "doFindScooterEvent");
            securityViewModel.findScooter();
        }

        @Override
        public void onHornClick() {
            AppLog.debugTagged(TAG, "doHornEvent");
            // Connected over Bluetooth, the horn sounds at once; not connected, a biometric prompt
            // runs first and soundHornAfterAuth sounds it.
            runWithSecurityCheck(() -> soundHornDirect(), () -> soundHornAuthorized());
        }

        @Override
        public void onLightClick() {
            AppLog.debugTagged(TAG, "doLightEvent");
            runWithSecurityCheck(() -> toggleLightDirect(), () -> toggleLightAuthorized());
        }

        @Override
        public void onLockClick() {
            AppLog.debugTagged(TAG, "doLockEvent:" + (landingViewModel != null ? landingViewModel.getBtScooterState() : null));
            // Locking never asks for biometrics. When connected, handleLockEvent may offer a
            // lock-mode choice first; when not connected, the lock command is sent directly.
            if (landingViewModel.isBtConnected()) {
                handleLockEvent();
            } else {
                securityViewModel.lockScooter();
            }
        }

        @Override
        public void onTrunkClick() {
            AppLog.debugTagged(TAG, "doTrunkEvent");
            // The trunk is the reverse of the horn and light: a direct command when connected, and
            // a biometric prompt before openTrunk when not.
            if (landingViewModel.isBtConnected()) {
                securityViewModel.openTrunk();
            } else {
                BiometricAuthHelper.triggerTrunkCommand(getActivity(), () -> openTrunkAfterAuth());
            }
        }

        @Override
        public void onUnlockClick() {
            AppLog.debugTagged(TAG, "doUnlockEvent:" + (landingViewModel != null ? landingViewModel.getBtScooterState() : null));
            // The connected branch is checkAndUnlock, which can divert to the enhanced-security
            // page instead of unlocking. The disconnected branch always prompts and then unlocks.
            runWithSecurityCheck(() -> checkAndUnlock(), () -> unlockAuthorized());
        }

        @Override
        public void onSecurityLockClick() {
            AppLog.debugTagged(TAG, "keyOnlySecurityLockEvent");
            securityViewModel.securityBoostLock();
        }

        @Override
        public void onSecurityUnlockClick() {
            AppLog.debugTagged(TAG, "keyOnlySecurityUnlockEvent");
            securityViewModel.securityBoostUnlock();
        }

        // Direct actions (no auth required)

        private void soundHornDirect() {
            securityViewModel.sountHorn();
        }

        private void toggleLightDirect() {
            securityViewModel.toggleLight();
        }

        // Authorized actions (auth required)

        private void unlockAuthorized() {
            BiometricAuthHelper.triggerUnlockCommand(getActivity(), () -> unlockAfterAuth());
        }

        private void soundHornAuthorized() {
            BiometricAuthHelper.triggerLightSoundCommand(getActivity(), () -> soundHornAfterAuth());
        }

        private void toggleLightAuthorized() {
            BiometricAuthHelper.triggerLightSoundCommand(getActivity(), () -> toggleLightAfterAuth());
        }

        // After auth callbacks

        private void openTrunkAfterAuth() {
            securityViewModel.openTrunk();
        }

        private void unlockAfterAuth() {
            securityViewModel.unlockScooter();
        }

        private void soundHornAfterAuth() {
            securityViewModel.sountHorn();
        }

        private void toggleLightAfterAuth() {
            securityViewModel.toggleLight();
        }
    };
    /**
     * Non-null only while a notification dialog is on screen. It is cleared by the dialog's own
     * callback.
     */
    private InfoDialog notificationDialog = null;
    /**
     * Each handler pairs a table of message string ids with a sink that shows them;
     * dispatchBtState feeds every command result to all four.
     */
    private final ToastStateHandler btStateHandlerA = new ToastStateHandler(ToastStateHandler.ToastMessage.sendingCommand(), msgId -> showToast(msgId));
    private final ToastStateHandler btStateHandlerB = new ToastStateHandler(ToastStateHandler.ToastMessage.scooterToast(), msgId -> showToast(msgId));

    /**
     * Every lock and unlock state maps to the same disconnect-timeout text, and this sink shows a
     * blocking dialog instead of a toast.
     */
    private final ToastStateHandler btStateHandlerC = new ToastStateHandler(new ToastStateHandler.ToastMessage.Builder()
            .setLocked(R.string.timeout_notification_scooter_disconnect_description)
            .setUnlocked(R.string.timeout_notification_scooter_disconnect_description)
            .setLockedConfirm(R.string.timeout_notification_scooter_disconnect_description)
            .setUnlockedConfirm(R.string.timeout_notification_scooter_disconnect_description)
            .build(), msgId -> showNotificationDialog(msgId));
    /**
     * Find, flash and beep states all map to one shared toast string.
     */
    private final ToastStateHandler btStateHandlerD = new ToastStateHandler(new ToastStateHandler.ToastMessage.Builder()
            .setFindMyGalmetia(R.string.find_my_scooter_unlock_state_toast)
            .setLightFlashing(R.string.find_my_scooter_unlock_state_toast)
            .setSoundBeeping(R.string.find_my_scooter_unlock_state_toast)
            .build(), msgId -> showToast(msgId));

    private void onAbnormalItemClick(View view, ScooterAbnormal scooterAbnormal) {
        AppLog.debugTagged(TAG, "ScooterAbnormalAdapter onClick : " + scooterAbnormal);
        showAbnormalDialog(scooterAbnormal);
    }

    /**
     * Does nothing until setupViews has attached the adapter. The list is copied, so the adapter
     * never holds the LiveData's own list, and the whole list is redrawn.
     */
    private void updateAbnormalList(List<ScooterAbnormal> scooterAbnormals) {
        MessageDrawer drawer = getMessageDrawer();
        if (drawer == null || drawer.getRecycleView().getAdapter() == null) return;
        AbnormalAdapter adapter = (AbnormalAdapter) drawer.getRecycleView().getAdapter();
        adapter.setAbnormalList(new ArrayList<>(scooterAbnormals));
        adapter.notifyDataSetChanged();
    }

    private void clearNotificationDialog() {
        notificationDialog = null;
    }

    /**
     * Clearing the reference first lets a later unlock tap start a new check. A false result only
     * ends the check; it sends no unlock.
     */
    private void onSecurityResult(AtomicReference<io.reactivex.disposables.Disposable> status, Boolean isOn) {
        status.set(null);
        if (isOn) {
            NaviUtils.openEnhancedSecurity(getActivity(), true);
        }
    }

    private void handleLockEvent() {
        // A stored security-boost PIN makes the user choose a lock mode in a dialog that gets the
        // view model. Without a PIN the plain lock command is sent.
        boolean pinFilled = AppConfig.getInstance().isSecurityBoostSetted();
        AppLog.debugTagged(TAG, "doLockEvent" + pinFilled);
        if (pinFilled) {
            DialogHelper.showSelectLockModeDialog(getActivity(), securityViewModel);
        } else {
            securityViewModel.lockScooter();
        }
    }

    public static LandingFragment newInstance() {
        return new LandingFragment();
    }

    private void navigateToMap() {
        // A no-op once the fragment is detached, because a pairing result can arrive after the
        // user has left.
        if (getActivity() == null) return;
        NaviUtils.setStateThree(getActivity());
    }

    private void showOnlineStoreNotReady() {
        AppLog.debugTagged(TAG, "openOnlineStore : not yet implement");
    }

    private void showAbnormalDialog(ScooterAbnormal scooterAbnormal) {
        ScooterAbnormalDialog dialog = ScooterAbnormalDialog.newInstance(scooterAbnormal);
        dialog.show(getChildFragmentManager(), "ScooterAbnormal");
    }

    /**
     * Removing any pending message 1 first collapses the two calls made on resume, onResume and
     * onFragmentResumed, into one widget check 500 ms after the last call.
     */
    private void scheduleMessage() {
        handler.removeMessages(1);
        handler.sendMessageDelayed(createMessage(), 500);
    }

    private void bindViewListeners() {
        MainPanelBinding bind = getBinding();
        if (bind == null) return;
        bind.setListener(actionListener);
        bind.setFormatter(this);
    }

    /**
     * Reads landingViewModel, scooterResViewModel and abnormalViewModel, so it must run after
     * initViewModels, and it returns early if the view or binding is gone.
     */
    private void setupViews() {
        MainPanelBinding bind = getBinding();
        if (bind == null) return;
        bind.setLifecycleOwner(this);
        bind.setViewModel(landingViewModel);
        ActionItemAdapter adapter = new ActionItemAdapter();
        adapter.setListener(cardListener);
        bind.listPanel.list.addItemDecoration(new AlternatingSpacingDecoration(20));
        bind.listPanel.list.setAdapter(adapter);

        ControlBarAdapter gridAdapter = new ControlBarAdapter(getGridMode());
        gridAdapter.setListener(actionListener);
        bind.list.addItemDecoration(new EdgeSpacingDecoration(EdgeSpacingDecoration.toPixels(12), EdgeSpacingDecoration.toPixels(0)));
        bind.list.setAdapter(gridAdapter);
        bind.setItemModel(scooterResViewModel);
        // The control bar is hidden entirely when the grid mode is NONE; any other mode shows it.
        bind.list.setVisibility(getGridMode() == ControlBarAdapter.ConnectionType.NONE ? View.GONE : View.VISIBLE);

        //setup messageDrawer
        MessageDrawer drawer = getMessageDrawer();
        if (drawer != null) {
            new AbnormalSwipeCallback(drawer.getRecycleView());
            // The drawer adapter is seeded with the current value, or an empty list while LiveData
            // holds none. The observer below keeps it in step afterwards.
            List<ScooterAbnormal> list = abnormalViewModel.getAbnormalList().getValue();
            drawer.setAdapter(new AbnormalAdapter(abnormalViewModel, new ArrayList<>((list != null) ? list : Collections.emptyList()), (v, scooterAbnormal) -> onAbnormalItemClick(v, scooterAbnormal)));
        }

        // Observed with the view lifecycle owner, so the observer is removed when the view is
        // destroyed, and each new view adds only one.
        abnormalViewModel.getAbnormalList().observe(getViewLifecycleOwner(), scooterAbnormals -> {
            updateAbnormalList(scooterAbnormals);
        });
    }

    private boolean isErrorState(Outcome<ScooterAction> it) {
        // True for Success and Failure alone; onBtStateChanged resets the view model result only
        // in those two cases.
        return (it instanceof Outcome.Success || it instanceof Outcome.Failure);
    }

    private void showNotificationDialog(int message) {
        // Only one dialog is shown at a time: a message that arrives while one is open is dropped.
        // setCancelable(false) stops back press and outside taps from closing it, so
        // clearNotificationDialog runs through the dialog's callback.
        if (notificationDialog == null) {
            notificationDialog = DialogHelper.showInfoDialog(
                    requireActivity(),
                    R.string.notification_title,
                    message,
                    () -> clearNotificationDialog());
            notificationDialog.setCancelable(false);
        }
    }

    private void showToast(int msgId) {
        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the running security-status query. Null means no check is in progress, and
     * checkAndUnlock ignores taps while it is set.
     */
    private final AtomicReference<io.reactivex.disposables.Disposable> securityStatus = new AtomicReference<>(null);

    private void checkAndUnlock() {
        AtomicReference<io.reactivex.disposables.Disposable> status = securityStatus;
        if (status.get() == null && (status.get() == null || status.get().isDisposed())) {
            AppLog.debugTagged(TAG, "CurrentBTScooterState : " + landingViewModel.getBtScooterState());
            // The status query is made only when the security boost is locked and the Bluetooth
            // state is already Unlock. In every other case the validate-page flag is set and an
            // unlock is sent at once.
            if (AppConfig.getInstance().isSecurityBoostLocked() && landingViewModel.getBtScooterState() == ScooterEvent.Unlock) {
                // The query runs on io with results on the main thread. Both the success path and
                // the error path reset the reference, so one failed query does not block later
                // taps.
                status.set(ScooterTaskProvider.getType10Status()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(isOn -> {
                            onSecurityResult(status, isOn);
                        }, ex -> {
                            AppLog.debugTagged(TAG, "" + ex.getMessage());
                            status.set(null);
                        }));
            } else {
                AppConfig.getInstance().setSecurityBoostValidatePage(true);
                securityViewModel.unlockScooter();
            }
        } else {
            AppLog.debugTagged(TAG, "checking security state");
        }
    }

    private void runWithSecurityCheck(Command directAction, Command authorizedAction) {
        boolean connected = landingViewModel.isBtConnected();
        // Example: with Bluetooth connected, onLightClick runs toggleLightDirect; disconnected, it
        // runs toggleLightAuthorized, which toggles only after the biometric prompt succeeds.
        Command actionToExecute = connected ? directAction : authorizedAction;
        actionToExecute.exec();
    }

    private void checkBluetoothService() {
        boolean isScooterUnlocked = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
        boolean isServiceBound = !ScooterServiceBinder.getInstance().isServiceNull();
        AppLog.debugTagged(TAG, "ch_key checkAndInitScooterBTService:" + isScooterUnlocked + "," + isServiceBound);

        // Only acts when the service is bound. A bound service without an unlocked connection is
        // sent notifyServer(0).
        if (isServiceBound) {
            if (!isScooterUnlocked) {
                ScooterServiceBinder.getInstance().notifyServer(0);
            }
        }
    }

    /**
     * Runs from the handler, 500 ms after resume. It returns early on a missing intent, a missing
     * action, another action or an absent controlType extra.
     */
    private void handleAppWidgetIntent() {
        Intent intent = host.getIntent();
        AppLog.debugTagged(TAG, "checkAppwidgetEvent " + intent);
        if (intent == null) return;
        String action = intent.getAction();
        AppLog.debugTagged(TAG, "doAppwidgetEvent " + action);
        if (action == null) return;
        if ("com.galmetia.smartclient.appwidget.DO".contentEquals(action)) {
            if (!intent.hasExtra("controlType")) return;
            // Enum valueOf throws IllegalArgumentException for a name that matches no constant.
            WidgetHelper.ControlType type = WidgetHelper.ControlType.valueOf(intent.getStringExtra("controlType"));
            AppLog.debugTagged(TAG, "ControlType " + type);
            // Replacing the intent before dispatching means the next resume finds a null action
            // and does not replay the same widget command.
            clearIntent();
            dispatchAppWidgetControl(type);
        }
    }

    private void clearIntent() {
        host.setIntent(new Intent());
    }

    private void resetActionBar() {
        ActionBar.getInstance().setSelectPlateVisible(false);
    }

    private void dispatchAppWidgetControl(WidgetHelper.ControlType type) {
        // Only lock, unlock and trunk are routed; any other control type does nothing.
        switch (type) {
            case LOCK:
                actionListener.onLockClick();
                break;
            case UNLOCK:
                actionListener.onUnlockClick();
                break;
            case OPEN_TRUNK:
                actionListener.onTrunkClick();
                break;
        }
    }

    private ControlBarAdapter.ConnectionType getGridMode() {
        // Depends on landingViewModel, so it can only be called after that view model is assigned.
        return SecurityBoostEnableHandler.getControlType(landingViewModel);
    }


    /**
     * Passed to inflate in onCreateView so the layout's binding adapters resolve through this
     * component.
     */
    private final androidx.databinding.DataBindingComponent dataBindingComponent = new BindingMapper();

    private Message createMessage() {

        Message msg = new Message();
        msg.what = 1;
        return msg;
    }

    private MainPanelBinding getBinding() {
        // Null before the view exists or after it is destroyed; callers treat null as "skip".
        if (getView() == null) return null;

        return (MainPanelBinding) androidx.databinding.DataBindingUtil.getBinding(getView());
    }

    private MessageDrawer getMessageDrawer() {
        View rootView = getView();
        if (rootView != null) {
            // The drawer is found by its view tag, so the layout must tag it "messageDrawer" for
            // the drawer setup and list updates to run.
            View drawerView = rootView.findViewWithTag("messageDrawer");
            if (drawerView != null) {
                return (MessageDrawer) drawerView;
            }
        }
        return null;

    }

    private void openPermissionScreen() {
        if (getActivity() != null) {
            NaviUtils.openPage(getActivity(), 4);
        }
    }

    private void dispatchBtState(Outcome<ScooterAction> result) {
        // A fresh event handler wraps each toast handler for every result; which handler reacts to
        // which outcome is decided inside those classes.
        new CommandEventHandler(btStateHandlerA).handle(result);
        new SecurityEventHandler(btStateHandlerB).handle(result);
        new ToastEventHandler(btStateHandlerC).handle(result);
        new ToastEventHandler(btStateHandlerD).handle(result);
    }

    private boolean showObcAbnormalIfNeeded(ObcAbnormal obcStatus) {
        // Any other value opens the dialog, and that includes null, because instanceof is false
        // for null.
        if (obcStatus instanceof ObcAbnormal.ObcNormal) return false;
        AbnormalMessageDialog dialog = AbnormalMessageDialog.newInstance(obcStatus);
        dialog.show(getChildFragmentManager(), "ObcAbnormal");
        return true;
    }

    /**
     * The plate selector is always shown on this screen, but it is enabled only while GTU is
     * active. The plate text comes from the default scooter in AppConfig.
     */
    private void updateActionBar() {
        AppLog.debugTagged(TAG, "initActionBar " + hashCode());
        ActionBar.getInstance().show();
        ActionBar.getInstance().setTitle("");
        ActionBar.getInstance().setAlpha(0);
        ActionBar.getInstance().setSelectPlateVisible(true);
        ActionBar.getInstance().setSelectPlateEnabled(isSecurityEnabled());
        ScooterData scooter = AppConfig.getInstance().getDefScooter();
        ActionBar.getInstance().setPlateText(scooter.getPlate());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through DataBindingUtil, so getBinding can fetch the same MainPanelBinding from
        // the root view later.
        return androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.layout_landing_gtu, container, false, dataBindingComponent).getRoot();
    }

    private Boolean isSecurityEnabled() {
        return landingViewModel != null && landingViewModel.isGtuActive();
    }
    private Boolean hasKeyPermission() {
        return CustomizeMgr.getInstance().isFeatureEnabled(11);
    }

    private void initViewModels() {
        landingViewModel = new ViewModelProvider(requireActivity(), App.getDIComponent().getLandingViewModelProvider())
                .get(LandingViewModel.class);
        // The GTU flag is set before setUiState, because getGridMode reads it from this view
        // model.
        landingViewModel.setGtuActive(ScooterFactory.getScooter().isSupportGtu());
        landingViewModel.setUiState(getGridMode());

        // Every view model is scoped to the activity, so it outlives this fragment's view and is
        // shared with other fragments that ask for it.
        securityViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory())
                .get(RemoteControlViewModel.class);
        // Observed with the view lifecycle as owner, so each recreated view has a single observer.
        securityViewModel.getResult().observe(getViewLifecycleOwner(), result -> {
            onBtStateChanged(result);
        });

        scooterResViewModel = new ViewModelProvider(requireActivity(), new ScooterResViewModelFactory(CustomizeMgr.getInstance(), App.getDIComponent().IScooterResProvider()))
                .get(ScooterResViewModel.class);

        abnormalViewModel = new ViewModelProvider(requireActivity(), App.getDIComponent().provideScooterAbnormalViewModelProvider())
                .get(ScooterAbnormalViewModel.class);

    }

    private void onBtStateChanged(Outcome result) {
        // Every result is dispatched first; only a Success or Failure is then cleared from the
        // view model.
        dispatchBtState(result);
        if (isErrorState(result)) {
            securityViewModel.resetResult();
        }
    }

    @Override
    public void onFragmentPaused() {
        AppLog.debugTagged(TAG, "onFragmentPaused " + hashCode());
        super.onFragmentPaused();
        // Hides the plate selector that updateActionBar turned on, so other pages do not show it.
        resetActionBar();
    }

    @Override
    public void onFragmentResumed() {
        AppLog.debugTagged(TAG, "onFragmentResumed " + hashCode());
        super.onFragmentResumed();
        updateActionBar();
        // Both the page registration and the debounced widget check run again on every return to
        // this page.
        NaviUtils.setActivePage(this);
        scheduleMessage();
        checkBluetoothService();
    }

    @Override
    public void onPause() {
        AppLog.debugTagged(TAG, "onPause " + hashCode());
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.debugTagged(TAG, "onResume " + hashCode());
        super.onResume();
        scheduleMessage();
    }

    @Override
    public void onStop() {
        AppLog.debugTagged(TAG, "onStop " + hashCode());
        super.onStop();
    }

    @Override
    public void handleEvent(Location2 lastRidingLocation) {
        AppLog.debugTagged(TAG, "navToScooter : " + lastRidingLocation);

        if (getActivity() == null) return;

        // With GTU active the map state is opened with a pending request flag instead of external
        // directions. Otherwise the last riding location is handed to external navigation, with a
        // string id to show if that fails.
        if (isSecurityEnabled()) {
            landingViewModel.setRequestPending(true);
            NaviUtils.setStateThree(getActivity());
        } else if (lastRidingLocation != null) {
            Utils.navigateToLocation(getActivity(), lastRidingLocation.getLatitude(), lastRidingLocation.getLongitude(), R.string.map_direction_client_error_toast);
        } else {
            AppLog.debugTagged(TAG, " no last riding location");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLog.debugTagged(TAG, "onViewCreated " + hashCode());
        // Order matters: the view models must exist before setupViews and updateActionBar read
        // them, and the binding must be set up before listeners are attached.
        initViewModels();
        setupViews();
        updateActionBar();
        bindViewListeners();
        NaviUtils.setActivePage(this);

    }
}
