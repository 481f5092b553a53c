/*
 * Drives the Bluetooth pairing screen. A PairingStateMachine, created with this fragment as its
 * listener, reports integer states; each state either refreshes the four-digit countdown, raises
 * the retry/cancel dialog, or switches to the success view and runs finishPairing. Lifecycle order
 * matters: onCreate binds the machine to the activity, onCreateView caches the two views and sets
 * the target MAC, onResume activates the machine and on the first pass checks permission before
 * starting it, onPause deactivates it, and onDestroy unbinds and resets it. On success the new
 * pair id is stored through AppModel, marked pending and sent with UpdatePairIdTask; only the
 * task's success clears the pending id and sets an expiry. The dialogShown flag carries an open
 * dialog across pause and resume.
 */
package com.galmetia.smartclient.mg;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import b4.g_2;

import com.galmetia.shared.ByteArrayFormatter;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.task.UpdatePairIdTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResources;
import com.galmetia.smartclient.model.AppModel;
import com.galmetia.smartclient.settings.SettingsPage;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import r4.h_2;
import feature.AppFeatureProvider;
import imagemodel.ScooterImageRequest;
import logging.Logger;

public class ConnectionWizardPage2 extends BaseFragment {
    private View pairingView;
    private View pairingSuccessView;
    /**
     * Set only at the end of onDestroy, and read by the state machine through isDestroyed. It is
     * still false when onDestroy logs it.
     */
    private boolean destroyed = false;
    /**
     * Becomes true once checkPermissionAndPair finds the permission. Until then every onResume
     * repeats the check; afterwards onResume never starts the machine by itself.
     */
    private boolean permissionGranted = false;
    /**
     * True while the pairing dialog counts as open. showPairingDialog sets it, either dialog
     * button clears it, and onResume uses it to show the dialog again.
     */
    private boolean dialogShown;
    /**
     * State codes: 2 refreshes the clock and then shows the dialog. 3 and 1 both switch to the
     * success view and finish pairing; 3 also records the pairing time and 1 also queries and
     * uploads settings. 0 only refreshes the clock, and any other value is logged and ignored.
     */
    private PairingStateMachine pairingStateMachine = new PairingStateMachine(new PairingStateMachine.PairingStateListener() {
        @Override
        public boolean isDestroyed() {
            return destroyed;
        }

        @Override
        public void onStateChanged(int state) {
            if (state == 2) {
                updatePairingClock();
                showPairingDialog();
            } else if (state == 3) {
                onPairingSuccess();
                AppModel.getInstance().setPairingTimestamp(DateTime.now().getMillis());
            } else if (state == 1) {
                onPairingSuccess();
                SettingsPage.querySettingsAndUpload(false);
            } else if (state == 0) {
                updatePairingClock();
            } else {
                Logger.w("ConnWizPage", "ICheckState: unknown, " + state);
            }
        }
    });
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. The Boolean result is routed to onPermissionResult.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(granted));

    /**
     * Only makes the pairing view visible again; it neither restarts nor reads the state machine.
     */
    private void refreshPairingView() {
        showPairingView();
    }

    /**
     * Steps run in this order: clear the in-progress flag, write a freshly obtained pair id into
     * the scooter data and save it, stop scanning, then mark the id pending with no expiry before
     * sending it to the server. Without scooter data it returns before any of this, so pairing
     * stays flagged as in progress.
     */
    private void finishPairing() {
        ScooterData sd = AppModel.getInstance().getScooterData();
        if (sd == null) {
            Logger.d("ConnWizPage", "[ConnWizPage] initScrollableFragmentForBTFinish: (sd is null)");
            return;
        }

        AppModel.getInstance().setPairingInProgress(false);

        String newPairId = NetworkUtils.getPairId();
        sd.setPairId(newPairId);

        AppModel.getInstance().saveScooterData(sd);
        Logger.d("ConnWizPage", "[ConnWizPage] set pair id to default scooter pairid=" + newPairId);

        BtServiceManager.getInstance().setScanEnabled(false);

        // With no default scooter, the default pair id becomes an empty string rather than being
        // left unchanged.
        if (AppModel.getInstance().isDefaultScooterSet()) {
            AppModel.getInstance().setDefaultPairId(newPairId);
        } else {
            AppModel.getInstance().setDefaultPairId("");
        }

        // A pending id with a null expiry is the state that remains if the server call fails,
        // because onFail only logs.
        AppModel.getInstance().setPendingPairId(newPairId);
        AppModel.getInstance().setPairExpiry(null);

        UpdatePairIdTask.PairIdRequest m = UpdatePairIdTask.PairIdRequest.create(newPairId, sd.getId());

        UpdatePairIdTask task = new UpdatePairIdTask(NetworkUtils.createClient(AppModel.getInstance().getServiceConfig()), m, new TaskCallbacks.TaskCallback() {
            @Override
            public void onFail(ErrorData err) {
                Logger.e("[ConnWizPage] update pair id fail");
            }

            @Override
            public void onSuccess(Object ret) {
                NetworkUtils.getPairId();
                // The expiry is set one minute after the server accepts the id, in UTC.
                DateTime pairExpiryTime = DateTime.now(DateTimeZone.UTC).plusMinutes(1);

                AppModel.getInstance().setPendingPairId(null);
                AppModel.getInstance().setPairExpiry(pairExpiryTime);
                AppModel.getInstance().setLastPairingTimestamp(DateTime.now().getMillis());

                // The BLE thread is restarted with argument 4 only if BLE is already running. A
                // failed restart is only logged; the pair data already stored is kept.
                if (BtServiceManager.getInstance().isBleRunning()) {
                    try {
                        Logger.i("[ConnWizPage] re-start BTService's ble thread");
                        BtServiceManager.getInstance().startBleThread(4);
                    } catch (Exception e) {
                        Logger.error("[ConnWizPage] ble service restart:" + e + "," + NetworkUtils.getExceptionDetail(e));
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * A denied permission leaves the screen through openAppSettings.
     */
    private void onPermissionResult(Boolean granted) {
        if (granted) {
            refreshPairingView();
        } else {
            openAppSettings();
        }
    }

    /**
     * Does nothing when this fragment is the top-level entry, so back navigation is attempted only
     * from deeper screens.
     */
    private void onDismissClicked(View view) {
        if (NavigationHelper.isTopLevel(this))
            return;

        NavigationHelper.goBack(getActivity());
    }

    /**
     * Restarts the state machine from the dialog and clears dialogShown, so the next onResume does
     * not reopen the dialog.
     */
    private void onRetryClicked(View v) {
        pairingStateMachine.start();
        dialogShown = false;
    }

    /**
     * Cancel leaves the screen the same way a denied permission does.
     */
    private void onCancelClicked(View v) {
        openAppSettings();
        dialogShown = false;
    }

    private void onSettingsDialogClosed(DialogInterface dialog, int which) {
        NavigationHelper.goBack(getActivity());
    }

    /**
     * Without permission, a settings dialog is shown whose close handler navigates back, and
     * permissionGranted stays false, so a later onResume checks again. With permission, the flag
     * is set and the state machine is started.
     */
    private void checkPermissionAndPair() {
        boolean hasPermission = NetworkUtils.hasPermission(getActivity());

        if (!hasPermission) {
            DialogHelper.showSettingsDialog(getActivity(), (dialog, which) -> onSettingsDialogClosed(dialog, which));

        } else {
            permissionGranted = true;

            pairingStateMachine.start();
        }
    }

    //========================================
    //      package method
    //========================================
    void openAppSettings() {
        // Navigates back through NavigationHelper; this is the whole effect of the cancel and
        // denied-permission paths.
        NavigationHelper.goBack(getActivity());
    }

    /**
     * Needs scooter data. Without it, the target MAC is never set and the pairing view is not
     * forced visible.
     */
    void startPairing() {
        ScooterData sd = AppModel.getInstance().getScooterData();
        if (sd == null) {
            Logger.w("ConnWizPage", "init: data is null");
            return;
        }

        pairingStateMachine.setTargetMac(sd.getBtMac());

        refreshPairingView();
    }

    /**
     * Gives all four corners of the navi panel the same radius, from the 20 passed to dpToPx. It
     * then picks the help message by scooter platform and sizes the background image to the screen
     * width while keeping its aspect ratio.
     */
    void styleNaviPanel(View sceneRoot) {
        View naviPanel = sceneRoot.findViewById(R.id.navi_panel);

        int round = ByteArrayFormatter.dpToPx(20);
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(
                new ShapeAppearanceModel.Builder()
                        .setTopLeftCorner(new RoundedCornerTreatment()).setTopLeftCornerSize(round)
                        .setTopRightCorner(new RoundedCornerTreatment()).setTopRightCornerSize(round)
                        .setBottomLeftCorner(new RoundedCornerTreatment()).setBottomLeftCornerSize(round)
                        .setBottomRightCorner(new RoundedCornerTreatment()).setBottomRightCornerSize(round)
                        .build());

        shapeDrawable.setTint(Color.parseColor("#e60069d2"));
        shapeDrawable.setPaintStyle(Paint.Style.FILL);

        naviPanel.setBackground(shapeDrawable);


        AppCompatTextView notifyMsgView = sceneRoot.findViewById(R.id.message);
        ImageView bgImageView = sceneRoot.findViewById(R.id.background);

        // The BCU platform is tested first, so it wins over every model check below. A scooter
        // matching none of the checks gets the ax2 message.
        if (AppFeatureProvider.getInstance().getScooter().getScooterPlatform().isBcu()) {
            notifyMsgView.setText(R.string.bt_pair_layout_message_bcu);

        } else if ((AppFeatureProvider.getInstance().isModelC()) ||
                (AppFeatureProvider.getInstance().isModelP()) ||
                (AppFeatureProvider.getInstance().isModelU()) ||
                (AppFeatureProvider.getInstance().isModelK()) ||
                (AppFeatureProvider.getInstance().isModelO()) ||
                (AppFeatureProvider.getInstance().isModelH()) ||
                (AppFeatureProvider.getInstance().isModelI()) ||
                (AppFeatureProvider.getInstance().isModelU())) {
            notifyMsgView.setText(R.string.bt_pair_layout_message_bx2);

        } else if (AppFeatureProvider.getInstance().isModelF()) {
            notifyMsgView.setText(R.string.bt_pair_layout_message_fx2);

        } else {
            notifyMsgView.setText(R.string.bt_pair_layout_message_ax2);
        }

        // The loaded bitmap and both fallback drawables are scaled the same way: width becomes the
        // screen width and height keeps the ratio. For an 1200x800 image on a 1080-pixel-wide
        // screen, 800/1200*1080 gives a height of 720. The float cast keeps 800/1200 from becoming
        // 0 in integer division.
        int screenWidth = NetworkUtils.getScreenWidth(getContext());
        RelativeLayout.LayoutParams screenLayoutParams = (RelativeLayout.LayoutParams) bgImageView.getLayoutParams();

        int placeholderResId = AppFeatureProvider.getInstance().getImageResource("bt_hazard");

        // Only when bt_hazard.jpg exists as a scooter resource is it loaded asynchronously through
        // g_2; otherwise the bundled placeholder is shown at once.
        if (ScooterResources.exists("bt_hazard.jpg")) {
            g_2.w(bgImageView.getContext())
                    .s(new ScooterImageRequest("bt_hazard.jpg"))
                    .R()
                    .L(e4.a_2.PREFER_ARGB_8888)
                    .p(new h_2<Bitmap>() {
                        @Override
                        public void g(Bitmap resource, q4.c_2<? super Bitmap> transition) {
                            // Sizes the view from the received bitmap's pixel dimensions and then
                            // shows the bitmap.
                            int orgWidth = resource.getWidth();
                            int orgHeight = resource.getHeight();
                            screenLayoutParams.width = screenWidth;
                            screenLayoutParams.height = (int) ((float) orgHeight / orgWidth * screenWidth);
                            bgImageView.setLayoutParams(screenLayoutParams);
                            bgImageView.setImageBitmap(resource);
                        }

                        @Override
                        public void h(Exception e, Drawable errorDrawable) {
                            // Falls back to the placeholder resource, sized from its intrinsic
                            // dimensions.
                            Drawable drawable = ContextCompat.getDrawable(bgImageView.getContext(), placeholderResId);
                            int orgWidth = drawable.getIntrinsicWidth();
                            int orgHeight = drawable.getIntrinsicHeight();
                            screenLayoutParams.width = screenWidth;
                            screenLayoutParams.height = (int) ((float) orgHeight / orgWidth * screenWidth);
                            bgImageView.setLayoutParams(screenLayoutParams);
                            bgImageView.setImageDrawable(drawable);
                        }
                    });

        } else {
            Drawable drawable = ContextCompat.getDrawable(bgImageView.getContext(), placeholderResId);
            int orgWidth = drawable.getIntrinsicWidth();
            int orgHeight = drawable.getIntrinsicHeight();

            screenLayoutParams.width = screenWidth;
            screenLayoutParams.height = (int) ((float) orgHeight / orgWidth * screenWidth);

            bgImageView.setLayoutParams(screenLayoutParams);
            bgImageView.setImageDrawable(drawable);
        }
    }

    /**
     * Only one of the two views is visible at a time. The hidden one is INVISIBLE, so it still
     * keeps its layout space.
     */
    void showPairingView() {
        pairingView.setVisibility(View.VISIBLE);
        pairingSuccessView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the machine first, then swaps to the success view and runs finishPairing to store and
     * upload the pair id.
     */
    void onPairingSuccess() {
        pairingStateMachine.stop();

        pairingView.setVisibility(View.INVISIBLE);
        pairingSuccessView.setVisibility(View.VISIBLE);

        finishPairing();
    }

    /**
     * dialogShown is set after the dialog is requested, so onResume can show it again after a
     * pause.
     */
    void showPairingDialog() {
        DialogHelper.showPairingDialog(getActivity(),
                (v) -> onRetryClicked(v),
                (v) -> onCancelClicked(v));
        dialogShown = true;
    }

    /**
     * Copies the first four characters from getTimerDigits into the four timer views, one
     * character each. A shorter array or a missing view throws; the exception is caught and only
     * logged, which can leave the clock partly updated.
     */
    void updatePairingClock() {
        try {
            char[] timerChars = pairingStateMachine.getTimerDigits();

            AppCompatTextView t0 = pairingView.findViewById(R.id.pairing_timer0);
            AppCompatTextView t1 = pairingView.findViewById(R.id.pairing_timer1);
            AppCompatTextView t2 = pairingView.findViewById(R.id.pairing_timer2);
            AppCompatTextView t3 = pairingView.findViewById(R.id.pairing_timer3);

            t0.setText(String.format("%c", timerChars[0]));
            t1.setText(String.format("%c", timerChars[1]));
            t2.setText(String.format("%c", timerChars[2]));
            t3.setText(String.format("%c", timerChars[3]));

        } catch (Exception e) {
            Logger.d("ConnWizPage", "[ConnWizPage] updatePairingClock:" + e + "," + NetworkUtils.getExceptionDetail(e));
        }
    }


    //========================================
    //      override method
    //========================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("ConnWizPage", "onCreate");

        // Bound here, before onCreateView calls startPairing; onDestroy undoes the binding.
        pairingStateMachine.bind(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavigationHelper.attachFragment(this);

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.bt_pair3, container, false);

        // Both views must be set before startPairing or any state callback, since every view
        // switch and clock update dereferences them.
        pairingView = view.findViewById(R.id.pairing_view);
        pairingSuccessView = view.findViewById(R.id.pairing_success);

        ImageView pairingImageView = view.findViewById(R.id.image_pair_finished);
        int pairingPlaceholder = AppFeatureProvider.getInstance().getImageResource("bt_connect_done");
        NetworkUtils.loadImage(pairingImageView, "bt_connect_done.jpg", pairingPlaceholder);

        //============================================
        //  navi panel
        //============================================
        styleNaviPanel(view);

        //============================================
        //  register callback
        //============================================
        view.findViewById(R.id.pairing_dismiss)
                .setOnClickListener((v) -> onDismissClicked(v));

        // Only sets the target MAC and shows the pairing view; the machine itself is started from
        // onResume or by retry.
        startPairing();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Logger.d("ConnWizPage", "onDestroy:" + destroyed);

        // Unbind and reset run before destroyed is set, so isDestroyed still reports false while
        // they run.
        pairingStateMachine.unbind(requireActivity());
        pairingStateMachine.reset();

        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d("ConnWizPage", "onPause");
        // Paired with setActive(true) in onResume.
        pairingStateMachine.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("ConnWizPage", "onResume:" + dialogShown);
        pairingStateMachine.setActive(true);

        // The first resume checks permission and may start pairing. Later resumes only reopen the
        // dialog if it was open when the fragment paused.
        if (!permissionGranted) {
            checkPermissionAndPair();
        } else if (dialogShown) {
            showPairingDialog();
        }
    }
}
