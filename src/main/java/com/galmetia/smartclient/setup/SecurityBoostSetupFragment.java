/*
 * Runs a two-entry passcode setup: a PinCodePad collects a passcode, a second entry must match it,
 * and the matching code goes to the service binder to start the setup, with or without account
 * credentials. Page changes, the 30-second timeout and the success animation all pass through one
 * main-looper handler keyed by message codes, and pageState records which entry is in progress.
 * Progress and errors come back through btCallback, which withdraws the timeout and then either
 * moves to the success page or shows a failure dialog. Checks on engine, network and scooter
 * connection run when the view is built and at each completed entry.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.SecurityBoostThread;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public class SecurityBoostSetupFragment extends HostedFragment {
    /**
     * Account values passed to the credentialed setup call; they are read only when
     * withCredentials is true.
     */
    protected String accountId;
    protected String accountToken;
    protected boolean withCredentials;
    protected PinCodePad pincodePad;
    protected FlatButton pincodeTitle;
    protected FlatButton pincodeSubTitle;
    protected FlatButton pincodeDescription;
    protected LinearLayout pincodeLayout;
    protected ImageView congratulationImage;
    protected RelativeLayout congratulationLayout;
    /**
     * Main-looper handler that drives page changes, the setup timeout and the animation; it is
     * created once per fragment instance in onCreateView.
     */
    protected Handler handler;
    /**
     * Next frame of congratulationFrames to show; it is never reset, so the animation runs at most
     * once per fragment instance.
     */
    protected int frameIndex = 0;
    protected TextView learnMoreText;
    /**
     * Frames 000 to 067, 68 in all, shown in order at 50 ms each, which takes about 3.4 s.
     */
    protected int[] congratulationFrames = {
            R.drawable.security_set_done_000,
            R.drawable.security_set_done_001,
            R.drawable.security_set_done_002,
            R.drawable.security_set_done_003,
            R.drawable.security_set_done_004,
            R.drawable.security_set_done_005,
            R.drawable.security_set_done_006,
            R.drawable.security_set_done_007,
            R.drawable.security_set_done_008,
            R.drawable.security_set_done_009,
            R.drawable.security_set_done_010,
            R.drawable.security_set_done_011,
            R.drawable.security_set_done_012,
            R.drawable.security_set_done_013,
            R.drawable.security_set_done_014,
            R.drawable.security_set_done_015,
            R.drawable.security_set_done_016,
            R.drawable.security_set_done_017,
            R.drawable.security_set_done_018,
            R.drawable.security_set_done_019,
            R.drawable.security_set_done_020,
            R.drawable.security_set_done_021,
            R.drawable.security_set_done_022,
            R.drawable.security_set_done_023,
            R.drawable.security_set_done_024,
            R.drawable.security_set_done_025,
            R.drawable.security_set_done_026,
            R.drawable.security_set_done_027,
            R.drawable.security_set_done_028,
            R.drawable.security_set_done_029,
            R.drawable.security_set_done_030,
            R.drawable.security_set_done_031,
            R.drawable.security_set_done_032,
            R.drawable.security_set_done_033,
            R.drawable.security_set_done_034,
            R.drawable.security_set_done_035,
            R.drawable.security_set_done_036,
            R.drawable.security_set_done_037,
            R.drawable.security_set_done_038,
            R.drawable.security_set_done_039,
            R.drawable.security_set_done_040,
            R.drawable.security_set_done_041,
            R.drawable.security_set_done_042,
            R.drawable.security_set_done_043,
            R.drawable.security_set_done_044,
            R.drawable.security_set_done_045,
            R.drawable.security_set_done_046,
            R.drawable.security_set_done_047,
            R.drawable.security_set_done_048,
            R.drawable.security_set_done_049,
            R.drawable.security_set_done_050,
            R.drawable.security_set_done_051,
            R.drawable.security_set_done_052,
            R.drawable.security_set_done_053,
            R.drawable.security_set_done_054,
            R.drawable.security_set_done_055,
            R.drawable.security_set_done_056,
            R.drawable.security_set_done_057,
            R.drawable.security_set_done_058,
            R.drawable.security_set_done_059,
            R.drawable.security_set_done_060,
            R.drawable.security_set_done_061,
            R.drawable.security_set_done_062,
            R.drawable.security_set_done_063,
            R.drawable.security_set_done_064,
            R.drawable.security_set_done_065,
            R.drawable.security_set_done_066,
            R.drawable.security_set_done_067,
    };

    // Page states and handler messages: 1003 = enter new passcode, 1004 = confirm passcode,
    // 1005 = setup succeeded, 1006 = setup timed out, 1007 = next congratulation frame.
    protected int pageState = 0;
    /**
     * Passcode from the first entry, kept while the confirmation entry is repeated after a
     * mismatch.
     */
    protected String firstPincode = "";
    /**
     * Set when the confirmation differed, so the next confirm screen shows the mismatch subtitle
     * in red.
     */
    protected boolean pincodeMismatch = false;
    /**
     * When true, reaching the success page logs a usage event.
     */
    protected boolean usageTracking = false;

    /**
     * Receives progress and errors from the setup started in pincodeCallback.
     */
    SecurityBoostThread.SecurityBoostListener btCallback =
            new SecurityBoostThread.SecurityBoostListener() {
                @Override
                public void onStatusChanged(int step, int second, int current, int total) {
                    AppLog.debug("SecuBost onSecurityBsSuccess: step=" + step);
                    // Any status report withdraws the 30 s timeout, and the timeout is not
                    // re-armed, so later silence does not end the setup.
                    handler.removeMessages(1006);
                    // Step 5 is the only status that leads to the success page; other steps are
                    // only logged.
                    if (step == 5) {
                        DialogHelper.dismissAllDialogs();
                        // Sent through the handler so the page switch runs on the main looper.
                        handler.sendEmptyMessage(1005);
                    }
                }

                @Override
                public void onError(int step) {
                    AppLog.debug("SecuBost onSecurityBsFail: step="+step);
                    handler.removeMessages(1006);
                    // The setup is stopped before any dialog is shown, whatever the step.
                    ScooterServiceBinder.getInstance().stopSecurityBoostThread();
                    // Step 6 gets its own failure dialog, and every other step is reported with
                    // the no-connection dialog.
                    if (step == 6) {
                        DialogHelper.dismissAllDialogs();
                        DialogHelper.showResetPinCodeFailDialog(host);
                    } else {
                        DialogHelper.dismissAllDialogs();
                        DialogHelper.showNoDataConnectionDialog(host);
                    }
                }
            };
    PinCodePad.PinCodeListener pincodeCallback = new PinCodePad.PinCodeListener() {
        @Override
        public void onComplete() {
            // Conditions are checked again at each completed entry because they can change while
            // typing; on failure the pad keeps its digits, and the dialog shown leads back to the
            // main page.
            if (!checkPreconditions()) {
                AppLog.debug("SecuBost CheckConnection() is false");
                return;
            }
            AppLog.debug("SecuBost onPinCodeComplete: state=" + pageState);
            // State 1003 takes the first entry and moves to confirmation, state 1004 compares the
            // two entries, and in any other state a completed entry does nothing.
            if (pageState == 1003) {
                firstPincode = pincodePad.getPincode();
                // The pad is cleared before the confirm screen so the second entry starts from
                // zero.
                pincodePad.reset();
                handler.sendEmptyMessage(1004);
            } else if (pageState == 1004){
                String secondPin = pincodePad.getPincode();
                pincodePad.reset();
                // Example: entering 1234 and then 1234 starts the setup; entering 1234 and then
                // 1243 stays on the confirm screen, and the next entry is again compared with
                // 1234.
                if (firstPincode.equals(secondPin)) {
                    boolean returnResult = true;
                    pincodeMismatch = false;
                    // withCredentials, set through setAccountCredentials, chooses between the
                    // credentialed call and the plain one.
                    if (withCredentials) {
                        returnResult = ScooterServiceBinder.getInstance()
                                .setupSecurityBoostWithUserAuth(firstPincode,
                                        accountId,
                                        accountToken,
                                        btCallback);
                    } else {
                        returnResult = ScooterServiceBinder.getInstance()
                                .enableSecurityBoostCmd(firstPincode, btCallback);
                    }
                    // A true result means the setup started: a progress dialog shows, and message
                    // 1006 fires after 30000 ms unless a status or error report removes it first.
                    if (returnResult) {
                        DialogHelper.showInitProgressDialog(host);
                        handler.sendEmptyMessageDelayed(1006, 30000);
                    } else {
                        AppLog.error("SecuBost" +
                                " ScooterBTServiceBinder:setupSecurityBoost return false");
                        DialogHelper.showSecurityBoostDialogById(host,
                                R.string.security_boost_dlg_no_internet_or_bt_description,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogHelper.dismissAllDialogs();
                                        NaviUtils.showMainPage(host);
                                    }
                                });
                    }
                } else {
                    // Resending 1004 keeps the confirm state and redraws it with the red mismatch
                    // subtitle.
                    pincodeMismatch = true;
                    handler.sendEmptyMessage(1004);
                }
            }
        }

        @Override
        public void onCancel() {
            NaviUtils.showMainPage(host);
        }
    };


    public static SecurityBoostSetupFragment newInstance() {
        return new SecurityBoostSetupFragment();
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public SecurityBoostSetupFragment setUsageTracking(boolean tracking) {
        usageTracking = tracking;
        return this;
    }

    /**
     * Must be set before the confirmation completes, since withCredentials decides which setup
     * call is made at that point.
     */
    public void setAccountCredentials(boolean withCredentials, String accountId,
                                              String accountToken) {
        this.withCredentials = withCredentials;
        this.accountId = accountId;
        this.accountToken = accountToken;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment as the active page and hides the shared action bar while it is
        // shown.
        NaviUtils.setActivePage(this);
        ActionBar.getInstance().hide();
        View setupPageView = inflater.inflate(R.layout.security_boost_setup, container, false);

        pincodeLayout = setupPageView.findViewById(R.id.sb_pincode);
        congratulationLayout = setupPageView.findViewById(R.id.sb_congratulation);
        congratulationImage = setupPageView.findViewById(R.id.sb_congratulation_img);

        String learnMoreString = getString(R.string.setup_security_boost_step4_link_to_tips);
        SpannableString spannableString = new SpannableString(learnMoreString);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline spans the whole link text, from 0 to its length.
        spannableString.setSpan(underlineSpan, 0 , learnMoreString.length(), 0);

        learnMoreText = setupPageView.findViewById(R.id.sb_tap_to_learn_more);
        learnMoreText.setText(spannableString);
        pincodeTitle = setupPageView.findViewById(R.id.sb_pincode_title);
        pincodeSubTitle = setupPageView.findViewById(R.id.sb_pincode_sub_title);
        pincodeDescription = setupPageView.findViewById(R.id.sb_pincode_descrip);

        LocaleTypefaces.applyEnglishAltFont(inflater.getContext(), learnMoreText);
        setupPageView.findViewById(R.id.sb_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.showMainPage(host);
            }
        });

        learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.openHowToUse(host);
            }
        });
        // A new pad is bound to the freshly inflated views each time the view is created.
        pincodePad = new PinCodePad(inflater.getContext(), pincodeLayout, pincodeCallback);

        // The handler survives view re-creation, and its messages read the view fields that this
        // method has just reassigned.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Any exception in a message is logged and caught here, so it does not
                    // propagate out of the main looper.
                    try {
                        switch (msg.what) {
                            case 1003: {
                                pageState = 1003;
                                pincodeLayout.setVisibility(View.VISIBLE);
                                congratulationLayout.setVisibility(View.GONE);
                                pincodeTitle.setText(
                                        getString(R.string.setup_security_boost_step2_title));
                                pincodeSubTitle.setText(
                                        getString(R.string.setup_security_boost_step2_subtitle));
                                pincodeDescription.setText(
                                        getString(R.string.setup_security_boost_step2_description));
                            }
                            break;
                            case 1004: {
                                pageState = 1004;
                                pincodeLayout.setVisibility(View.VISIBLE);
                                congratulationLayout.setVisibility(View.GONE);
                                pincodeTitle.setText(
                                        getString(R.string.setup_security_boost_step3_title));
                                // The normal subtitle color is set again here because an earlier
                                // mismatch may have turned it red.
                                if (!pincodeMismatch) {
                                    pincodeSubTitle.setTextColor(
                                            getResources().getColor(R.color
                                                    .security_boost_font_color));
                                    pincodeSubTitle.setText(
                                            getString(R.string.setup_security_boost_step3_subtitle));
                                    pincodeDescription.setText("");
                                } else {
                                    pincodeSubTitle.setTextColor(
                                            getResources().getColor(R.color.red_transparent));
                                    pincodeSubTitle
                                            .setText(R.string.setup_security_boost_passcode_is_mismatch);
                                    pincodeDescription.setText("");
                                }
                            }
                            break;
                            case 1005: {
                                pageState = 1005;
                                pincodeLayout.setVisibility(View.GONE);
                                congratulationLayout.setVisibility(View.VISIBLE);

                                if (usageTracking) {
                                    TrackHelper.logTrackError("Security boost usage", "Enabled");
                                }
                                // Starts the frame animation; each 1007 message schedules the next
                                // one.
                                handler.sendEmptyMessage(1007);
                            }
                            break;
                            case 1007: {
                                // Once all frames are shown no further 1007 is sent, so the last
                                // frame stays on screen.
                                if (frameIndex < congratulationFrames.length) {
                                    congratulationImage
                                            .setImageResource(congratulationFrames[frameIndex]);
                                    frameIndex++;
                                    handler.sendEmptyMessageDelayed(1007,
                                            50);
                                }
                            }
                            break;
                            case 1006: {
                                // No status or error arrived within 30 s of starting, so the setup
                                // is stopped, and the dialog's button leads back to the main page.
                                ScooterServiceBinder.getInstance().stopSecurityBoostThread();
                                DialogHelper
                                        .showSecurityBoostDialogById(host,
                                                R.string.security_boost_dlg_no_internet_or_bt_description,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        DialogHelper.dismissAllDialogs();
                                                        NaviUtils.showMainPage(host);
                                                    }
                                                });
                            }
                            break;
                        }
                    } catch (Exception e) {
                        AppLog.error("SecurityBoostSetupPage:" + e + "," + Utils.getStackTrace(e));
                    }
                }
            };
        }
        // The message is queued rather than handled now, so the first-entry screen is set up after
        // this method returns.
        handler.sendEmptyMessage(1003);
        // Called for its dialogs only; the result is not used here, and the check runs again when
        // an entry completes.
        checkPreconditions();
        AppLog.debug("SecuBost onCreateView-");
        return setupPageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the setup and drops every pending message on this handler, including the timeout
        // and any remaining animation frames, before the views go away.
        ScooterServiceBinder.getInstance().stopSecurityBoostThread();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Checks in order that the engine is off, the network is available and the scooter is
     * connected unlocked; the first failed check shows its dialog, whose button returns to the
     * main page, and the method returns false.
     */
    private boolean checkPreconditions() {
        if (ScooterServiceBinder.getInstance().isScooterEngineOn()) {
            AppLog.error("SecuBost onPinCodeComplete:isScooterEngineOn() is true");
            DialogHelper.showSecurityBoostDialogById(host,
                    R.string.setting_setup_security_boost_change_passcode_warning_when_motor_on,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismissAllDialogs();
                            NaviUtils.showMainPage(host);
                        }
                    });
            return false;
        }

        // The network failure and the connection failure share one message text.
        if (!Utils.isNetworkAvailable(host)) {
            AppLog.error("SecuBost onPinCodeComplete:isConnectionAvailable() is fail");
            DialogHelper.showSecurityBoostDialogById(host,
                    R.string.security_boost_dlg_no_internet_or_bt_description,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismissAllDialogs();
                            NaviUtils.showMainPage(host);
                        }
                    });
            return false;
        }

        if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
            AppLog.error("SecuBost onPinCodeComplete:isScooterUnlockedConnect() is fail");
            DialogHelper.showSecurityBoostDialogById(host,
                    R.string.security_boost_dlg_no_internet_or_bt_description,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogHelper.dismissAllDialogs();
                            NaviUtils.showMainPage(host);
                        }
                    });
            return false;
        }
        return true;
    }
}
