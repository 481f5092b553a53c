/*
 * Asks the rider for the security-boost passcode on a PIN pad and has the scooter service check
 * it, either to turn security boost off or, in change-password mode, to go on to the setup screen.
 * A completed PIN must pass a network and scooter-connection check and a lockout check. It is then
 * sent with securityBoostCallback while a progress dialog shows and message 1001 is queued as a
 * 30-second timeout. Success, failure and the timeout each clear that message or stop the worker
 * thread before showing their result. Failed attempts and the lockout start time are kept in
 * AppConfig, so the five-try, 30-minute lockout outlasts this page, and a preference listener also
 * ends the page when the stored lock flag clears.
 */
package com.galmetia.smartclient.setup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.SecurityBoostThread;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.LocaleTypefaces;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

import org.joda.time.DateTime;

public class SecurityBoostValidatePage extends HostedFragment {

    protected PinCodePad pinCodeView;
    protected FlatButton titleButton;
    protected TextView tipButton;
    protected LinearLayout pinCodeContainer;
    /**
     * Last PIN read from the pad when a validation starts; empty until then.
     */
    protected String pinCode = "";
    protected android.widget.Toast toast;
    /**
     * Set only after a status-4 success outside change-password mode; onDestroy reads it to stop
     * the scooter service.
     */
    protected boolean securityBoostDisabled;
    /**
     * Set by the caller through setChangePassword before the view is created; it picks the title
     * and tip link in onCreateView and where a successful validation leads.
     */
    protected boolean changePassword = false;
    /**
     * Main-looper handler that carries only the 1001 timeout; created once in onCreateView and
     * kept when the view is re-created.
     */
    protected Handler handler;
    /**
     * Non-null while registered with AppConfig; onDestroyView unregisters and clears it so the
     * next onCreateView registers a fresh one.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;

    public static SecurityBoostValidatePage newInstance() {
        return new SecurityBoostValidatePage();
    }

    public void setChangePassword(boolean changePassword) {
        this.changePassword = changePassword;
    }
    /**
     * Clears both the failed-attempt count and the lockout start time, which ends any lockout;
     * used after a successful validation and when a lockout has expired.
     */
    public static void resetLockoutTimestamp(){
        AppConfig.getInstance().setSecurityBoostShownValidateCount(0);
        AppConfig.getInstance().setSecurityBoostValidateTimestamp(0l);
    }
    /**
     * Adds one to the stored failed-attempt count, and only when the new count is 5 or more is the
     * current time stored as the lockout start. The 30-minute window in checkLockout therefore
     * runs from the fifth failure; for example, a count of 4 becomes 5 and the timestamp is set to
     * now.
     */
    private void incrementAttemptCount(){
        int count = AppConfig.getInstance().getSecurityBoostValidateCount() + 1;
        AppConfig.getInstance().setSecurityBoostShownValidateCount(count);
        if(count >= 5){
            long nowTimeStamp = DateTime.now().getMillis();
            AppConfig.getInstance().setSecurityBoostValidateTimestamp(nowTimeStamp);
        }
    }
    /**
     * Cancels the previous toast first, so quick repeated messages replace each other instead of
     * queueing.
     */
    private void showToast(int msgId){
        if(toast !=  null){
            toast.cancel();
        }
        toast =  android.widget.Toast.makeText(host, msgId, android.widget.Toast.LENGTH_SHORT);
        toast.show();
    }
    /**
     * Starts a validation when the pad holds a full PIN, or leaves the page when the pad is
     * cancelled.
     */
    PinCodePad.PinCodeListener pinCodeCallback = new PinCodePad.PinCodeListener() {
        @Override
        public void onComplete() {
            //check network and bluetooth connection
            if(!checkNetworkAndBt()){
                return;
            }
             //check lockout count and timestamp
            if(!checkLockout()){
                return;
            }
            //validate
            pinCode = pinCodeView.getPincode();
            // Results arrive in securityBoostCallback; if neither of its methods runs within 30
            // seconds, the queued 1001 message makes handler stop the worker thread and show the
            // connection dialog.
            ScooterServiceBinder.getInstance().validateSecurityBoostService(pinCode,securityBoostCallback);
            DialogHelper.showInitProgressDialog(host);
            // 1001: check-error timeout message
            handler.sendEmptyMessageDelayed(1001,30000);
        }
        @Override
        public void onCancel() {
            host.onBackPressed();
        }
    };
    /**
     * Returns false and shows a blocking dialog when the device has no network or the scooter is
     * not connected in its unlocked state; the dialog's button resets the pad and leaves the page.
     * Both failures show the same message text.
     */
    private boolean checkNetworkAndBt(){

        if(!Utils.isNetworkAvailable(host)){
            AppLog.error("SecuBost onPinCodeComplete:isConnectionAvailable() is fail(validatePage)");
            DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description,
                    new FlatButton.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogHelper.dismissAllDialogs();
                            pinCodeView.reset();
                            host.onBackPressed();
                        }
                    });
            return false;
        }
        if(!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()){
            AppLog.error("SecuBost onPinCodeComplete:isScooterUnlockedConnect() is fail(validatePage)");
            DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description,
                    new FlatButton.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogHelper.dismissAllDialogs();
                            pinCodeView.reset();
                            host.onBackPressed();
                        }
                    });
            return false;
        }
        return true;
    }
    /**
     * Returns false while a lockout is active, meaning the count is 5 or more and the lockout
     * start is no older than 30 minutes. Example: with a start at 10:00, at 10:20 the cutoff is
     * 9:50, which is not after 10:00, so input stays blocked; at 10:31 the cutoff 10:01 is after
     * it, so count and time are reset and input is allowed.
     */
    private boolean checkLockout(){
        if(AppConfig.getInstance().getSecurityBoostValidateCount() >= 5){
            long timeStamp = AppConfig.getInstance().getSecurityBoostValidateTimestamp();
            DateTime dt = DateTime.now().minusMinutes(30);
            if(!dt.isAfter(timeStamp)){
                //lock out for 30 minutes
                DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_passcode_block_from_input_dlg_description,
                        new FlatButton.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppLog.debug("SecuBost [onCreateView][isSecurityBoostValidateTimeStampPassed]OverMaxCount.onClick");
                                DialogHelper.dismissAllDialogs();
                                host.onBackPressed();
                            }
                        });
                return false;
            }else{
                AppLog.debug("SecuBost  resetSecurityBoostValidateTimeStamp()");
                resetLockoutTimestamp();
            }
        }
        return true;
    }
    /**
     * Receives progress and failure reports for the request sent in pinCodeCallback; toasts,
     * navigation and pad resets are posted through host.runOnUiThread.
     */
    private SecurityBoostThread.SecurityBoostListener securityBoostCallback =  new SecurityBoostThread.SecurityBoostListener() {

        @Override
        public void onStatusChanged(int status, int subStatus1, int subStatus2, int subStatus3) {
            AppLog.debug("SecuBost onSecurityBsSuccess: step=" + status + ", chagePin=" + changePassword + ", tid="+Thread.currentThread().getId()+"(validatePage)");
            // step 4: validation finished
            if(status == 4){
                // Status values other than 4 are only logged; on success the timeout is cancelled
                // and the failure count cleared before navigating.
                DialogHelper.dismissAllDialogs();
                handler.removeMessages(1001);
                resetLockoutTimestamp();
                // In change-password mode a validated passcode opens the security boost setup page
                // instead of taking the disable path.
                if(changePassword){
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NaviUtils.openSecurityBoostSetup(host, false);
                        }
                    });

                }else{
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.security_boost_toast_security_boost_disabled);
                            // Marks the disable so that onDestroy also stops the scooter service.
                            securityBoostDisabled =true;
                            host.onBackPressed();
                        }
                    });

                }
            }
        }

        // A lost network or scooter connection is not counted as a failed attempt:
        // checkNetworkAndBt shows its dialog and the method returns before incrementAttemptCount.
        @Override
        public void onError(int failStep) {
            //check lockout
            AppLog.debug("SecuBost onSecurityBsFail: step=" + failStep + ", chagePin=" + changePassword+", count=" + AppConfig.getInstance().getSecurityBoostValidateCount()+ "(validatePage)");;
            DialogHelper.dismissAllDialogs();
            // The timeout is removed first, so no timeout dialog stacks on top of this result.
            handler.removeMessages(1001);
            ScooterServiceBinder.getInstance().stopSecurityBoostThread();
            if(!checkNetworkAndBt()){
                AppLog.error("SecuBost onSecurityBsFail: step=" + failStep + ", chagePin=" + changePassword+ "(validatePage)");;
                return;
            }
            incrementAttemptCount();
            // The fifth failure shows the block dialog at once, and checkLockout refuses later
            // attempts within 30 minutes before they are sent. The failure toast and pad reset
            // below still run in this case.
            if(AppConfig.getInstance().getSecurityBoostValidateCount() >=5){
                //lock out once
                DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_passcode_block_from_input_dlg_description,
                        new FlatButton.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppLog.debug("SecuBost [SecurityBsNeedNetworkConnect]OverMaxCount.onClick");
                                DialogHelper.dismissAllDialogs();
                                host.onBackPressed();
                            }
                        });
                // Both branches only log; feature 15 changes nothing else here.
                if(CustomizeMgr.getInstance().hasAppFeature(15)){
                    AppLog.warn("SecuBost onSecurityBsFail: skip doLock(isKeyForb is true, but no need do lock)");
                }else {
                    AppLog.warn("SecuBost onSecurityBsFail: skip doLock(isKeyForb is false");
                }
            }
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(R.string.security_boost_passcode_authentication_fail_toast);
                    pinCodeView.reset();
                }
            });
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NaviUtils.setActivePage(this);

        // Don't display action bar
        ActionBar.getInstance().hide();

        View view = inflater.inflate(R.layout.security_boost_validate, container, false);

        pinCodeContainer = (LinearLayout) view.findViewById(R.id.sb_pincode);
        pinCodeView = new PinCodePad(inflater.getContext(), pinCodeContainer, pinCodeCallback);

        titleButton = (FlatButton) view.findViewById(R.id.sb_pincode_title);
        // tipButton is an underlined link that opens the account page in change-password mode and
        // the how-to-use page otherwise.
        tipButton = (FlatButton) view.findViewById(R.id.sb_pincode_tip);
        if (changePassword) {
            titleButton.setText(R.string.setup_security_boost_change_passcode_title);
            String text = getString(R.string.setup_security_boost_change_passcode_trigger_forgot_passcode);
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            tipButton.setText(content);
            LocaleTypefaces.applyEnglishAltFont(inflater.getContext(), tipButton);
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NaviUtils.openSecurityBoostAccount(getActivity());
                }
            });
        }
        else {
            titleButton.setText(R.string.security_boost_passcode_authentication_title);
            String text = getString(R.string.security_boost_passcode_authentication_link_to_tips);
            SpannableString content = new SpannableString(text);
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);

            tipButton.setText(content);
            LocaleTypefaces.applyEnglishAltFont(inflater.getContext(), tipButton);
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NaviUtils.openHowToUse(host);
                }
            });
        }
        // Created only once per fragment instance, so a re-created view reuses it; onDestroyView
        // drops pending 1001 messages but keeps the handler.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper()){
                @Override
                public  void handleMessage(Message msg){
                    if(msg.what == 1001){
                        AppLog.debug("SecuBost MSG_CHECK_ERROR(validatePage)");

                        ScooterServiceBinder.getInstance().stopSecurityBoostThread();
                        DialogHelper.dismissAllDialogs();

                        // Unlike the other dialogs, this one only resets the pad and stays on the
                        // page, so the user can try again.
                        DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description,
                                new FlatButton.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogHelper.dismissAllDialogs();
                                        pinCodeView.reset();
                                    }
                                });
                    }
                }
            };
        }
        if(preferenceListener == null ) {
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    try {
                        AppLog.debug("SecuBost ValidatePage:onSharedPreferenceChanged:" + key);
                        // Only the lock flag matters here; a null key would throw at this line and
                        // be logged by the catch below.
                        if (!key.equals("AppSettings_securityboost_locked"))
                            return;

                        boolean locked = AppConfig.getInstance().isSecurityBoostLocked();
                        boolean isSecurityBoostThreadStop = ScooterServiceBinder.getInstance().isSecurityBoostThreadStopped();
                        AppLog.debug("SecuBost ValidatePage:onSharedPreferenceChanged:PREF_SECURITY_BOOST_LOCKED:locked="
                                + locked + ", isSecurityBoostThreadStop=" + isSecurityBoostThreadStop + ", mChangePasword=" + changePassword);
                        // Counts as a completed disable only when the worker thread has stopped,
                        // the lock flag is off and the page is not in change-password mode.
                        if (isSecurityBoostThreadStop && !locked && !changePassword) {
                            DialogHelper.dismissAllDialogs();
                            handler.removeMessages(1001);
                            resetLockoutTimestamp();
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(R.string.security_boost_toast_security_boost_disabled);
                                    host.onBackPressed();
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                        AppLog.error("SecuBost " + e + "," + Utils.getStackTrace(e));
                    }
                }
            };

            AppConfig.getInstance().regPrefListener(preferenceListener);
        }
        // Checked on every view creation, so a user still inside a lockout sees the block dialog
        // before typing, and an expired lockout is cleared here.
        checkLockout();
        return view;
    }
    @Override
    public void onDestroy(){
        AppLog.debug("SecuBost onDestroy()" +securityBoostDisabled);
        // Only the status-4 disable path sets this flag.
        if(securityBoostDisabled){
            ScooterServiceBinder.getInstance().stopServiceCommand();

        }
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Stops the worker and drops the timeout so no timeout dialog fires after the view is
        // gone; the preference listener is removed for the same reason.
        ScooterServiceBinder.getInstance().stopSecurityBoostThread();
        if (handler != null) {
            handler.removeMessages(1001);
        }
        AppLog.debug("SecuBost ValidatePage:onDestroyView:" + preferenceListener);
        if (preferenceListener != null) {
            AppConfig.getInstance().unregPrefListener(preferenceListener);
            preferenceListener = null;
        }
    }
}
