/*
 * A full-screen dialog on a transparent background that plays an animation and offers three click
 * targets: the dialog area, OK and cancel. Each target checks the ScooterServiceBinder singleton
 * in order: with no unlocked connection it closes the dialog and posts a message dialog, with the
 * engine on it makes no call, and otherwise it calls isBleServiceRunning, with true only for OK,
 * then closes.
 */
package com.galmetia.smartclient.control;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.util.DialogHelper;

import app.log.AppLog;

public class WetModeDialog extends DialogFragment {

    // 建立 Handler
    private Handler handler = new Handler(Looper.getMainLooper());

    public static WetModeDialog newInstance() {
        WetModeDialog o = new WetModeDialog();
        return o;
    }

    /**
     * Takes the activity when called, before posting, and shows the message dialog from the main
     * thread.
     */
    private void showNoInternetToast(){
        final FragmentActivity activity = getActivity();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showSecurityBoostDialogById(activity, R.string.security_boost_dlg_no_internet_or_bt_description, null);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelable, so back and outside taps can close it without any of the click handlers
        // running.
        setCancelable(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wet_mode_dialog, container, false);

        LottieAnimationView wetMode = root.findViewById(R.id.wet_mode_assistant_lottie);
        // Starts the animation as soon as the view is built.
        wetMode.playAnimation();
        // The dialog area counts as a no: on success it calls isBleServiceRunning with false.
        root.findViewById(R.id.wet_mode_dialog_layout_dialog).setOnClickListener(v -> {
            AppLog.debug("WetModeDialogwet_mode_dialog_layout_dialog");

            if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect() == false) {
                AppLog.debug("WetModeDialogwet_mode_dialog_layout_dialog: skip(unlock is false)");
                dismiss();
                showNoInternetToast();
                return;
            }
            if (ScooterServiceBinder.getInstance().isScooterEngineOn()) {
                AppLog.debug("WetModeDialogwet_mode_dialog_layout_dialog: skip(engine on)");
                dismiss();
                return;
            }
            ScooterServiceBinder.getInstance().isBleServiceRunning(false);
            dismiss();
        });


        // The only target that calls isBleServiceRunning with true.
        root.findViewById(R.id.wet_mode_assistant_ok_layout).setOnClickListener(v -> {
            AppLog.debug("WetModeDialogwet_mode_assistant_ok_layout");

            if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect() == false) {
                AppLog.debug("WetModeDialogwet_mode_assistant_ok_layout: skip(unlock is false)");
                dismiss();
                showNoInternetToast();
                return;
            }
            if (ScooterServiceBinder.getInstance().isScooterEngineOn()) {
                AppLog.debug("WetModeDialogwet_mode_assistant_ok_layout: skip(engine on)");
                dismiss();
                return;
            }
            ScooterServiceBinder.getInstance().isBleServiceRunning(true);
            dismiss();
        });

        // With the engine on, this target leaves the dialog open and makes no call.
        root.findViewById(R.id.wet_mode_assistant_cancle).setOnClickListener(v -> {
            AppLog.debug("WetModeDialogwet_mode_assistant_cancle");

            if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect() == false) {
                AppLog.debug("WetModeDialogwet_mode_assistant_cancle: skip(unlock is false)");
                dismiss();
                showNoInternetToast();
                return;
            }
            if (ScooterServiceBinder.getInstance().isScooterEngineOn()) {
                AppLog.debug("WetModeDialogwet_mode_assistant_cancle: skip(engine on)");
                return;
            }
            ScooterServiceBinder.getInstance().isBleServiceRunning(false);
            dismiss();
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sets the window size here, after the dialog exists, to fill the screen, with a transparent
     * background so only the layout shows.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
