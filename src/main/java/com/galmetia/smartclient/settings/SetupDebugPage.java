/*
 * A debug screen that reads and flips developer flags held in the AppConfig singleton and fires
 * test actions. onCreateView inflates the layout and wires each control. For a flag control it
 * first attaches a listener that writes AppConfig, then sets the control's initial tick or colour
 * from AppConfig. Other buttons navigate through NaviUtils, talk to the scooter through
 * ScooterServiceBinder, or start the messaging service with a simulated push message; results that
 * arrive off the main thread are shown through showDebugToast. onViewCreated runs after the view
 * exists and binds the trunk-status button, which relies on requireView.
 */
package com.galmetia.smartclient.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SelectScooterDialog;
import com.galmetia.smartclient.btservice.BTScooterInfoRepository;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.noti.GcmSurveyNotification;
import com.galmetia.smartclient.pages.tutorial.handlebar.DualMethodHandlebarTutorialPage;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosted fragment whose whole view is built in onCreateView. Apart from four button references it
 * keeps no state of its own, so every value it shows is read back from AppConfig each time the
 * view is created.
 */
public class SetupDebugPage extends HostedFragment
{
    /**
     * Log tag passed to AppLog.debugTagged by the trunk-status callback.
     */
    private static final String TAG = "SetupDebugPage";
    /**
     * Kept as fields because each button's click listener recolours that same button after
     * flipping its flag: magenta means the flag is on, black means off.
     */
    private Button mountModeButton;
    private Button fakeMountModeButton;
    private Button dashboardFakeGraphButton;
    private Button bleTestNotifyButton;

    /**
     * Wires the key fob, enable-all-feature and seasonal checkboxes plus the tips button.
     * onCreateView calls it partway through wiring, and it only needs the inflated root passed in.
     */
    private void setupCheckboxes (View root)
    {
        // The initial tick of this box comes from isAvailable and its enabled state from
        // isNotSupported, while a click writes setHasKeyFob. The box can be clicked only if
        // isNotSupported was true when the page was built, or after the enable-all box below has
        // been ticked.
        final CheckBox keyForbCheckBox = (CheckBox) root.findViewById (R.id.has_key_forb);
        keyForbCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                if (keyForbCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setHasKeyFob (true);
                } else {
                    AppConfig.getInstance ().setHasKeyFob (false);
                }
            }
        });

        if (AppConfig.getInstance ().isAvailable ()) {
            keyForbCheckBox.setChecked (true);
        } else {
            keyForbCheckBox.setChecked (false);
        }

        if (AppConfig.getInstance ().isNotSupported ()) {
            keyForbCheckBox.setEnabled (true);
        } else {
            keyForbCheckBox.setEnabled (false);
        }

        // Ticking this box stores the enable-all flag and also unlocks the key fob box; unticking
        // stores false and locks it again. The two boxes are linked only through these clicks and
        // through the shared isNotSupported query at setup.
        final CheckBox enableAllFeatureCheckBox = (CheckBox) root.findViewById (R.id.check_enable_all_feature);
        enableAllFeatureCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                if (enableAllFeatureCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setEnableAllFeature (true);
                    keyForbCheckBox.setEnabled (true);
                } else {
                    AppConfig.getInstance ().setEnableAllFeature (false);
                    keyForbCheckBox.setEnabled (false);
                }
            }
        });

        // The initial tick mirrors isNotSupported, the same query that decides whether the key fob
        // box starts enabled, so both boxes start in agreement.
        if (AppConfig.getInstance ().isNotSupported ()) {
            enableAllFeatureCheckBox.setChecked (true);
        } else {
            enableAllFeatureCheckBox.setChecked (false);
        }

        // All three lookups of this id return the same view. The listener reads the captured
        // chkbxXmas reference after the click has already toggled it, so the stored flag equals
        // what the box now shows.
        final CheckBox chkbxXmas = (CheckBox) root.findViewById (R.id.chkbx_xmas);
        ((CheckBox) root.findViewById (R.id.chkbx_xmas)).setChecked (AppConfig.getInstance ().isDebugEnableXmas ());
        ((CheckBox) root.findViewById (R.id.chkbx_xmas)).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                AppConfig.getInstance ().setDebugEnableXmas (chkbxXmas.isChecked ());
            }
        });

        // The lambda ignores the clicked view; openTipsPage only passes the hosting activity to
        // NaviUtils.openHowToUse.
        root.findViewById(R.id.sb_tips_page_btn).setOnClickListener(v -> openTipsPage(v));

    }

    private void openTipsPage(View v){
        NaviUtils.openHowToUse(getActivity());
    }

    /**
     * Builds a single-choice list with nothing preselected (index -1), so a tap on any row fires
     * the listener. The listener dismisses the dialog, then matches the tapped label against the
     * same strings to pick a NaviUtils destination.
     */
    private void showTipsDialog(){
        final String [] items = new String[]{
                "FOTA page - finish",
                "Security boost intro",
                "Security boost tips",
                "Onboard charger tips",
                "Proximity tips"
        };
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // which indexes items directly. The labels in the array and the labels in the
                // comparisons below must stay identical; otherwise the tap falls through every
                // branch and only closes the dialog.
                final String selection = items[which];
                // Each label leads to one navigation call. For example, the fourth row, "Onboard
                // charger tips", opens the default page, and "Security boost tips" opens the
                // how-to-use page, the same target as the tips button in setupCheckboxes.
                if ("FOTA page - finish".equalsIgnoreCase(selection)){
                    NaviUtils.openSetupWizard(getActivity(), true);
                } else if ("Security boost intro".equalsIgnoreCase(selection)) {
                    NaviUtils.openSecurityBoostIntro(getActivity());
                } else if ("Security boost tips".equalsIgnoreCase(selection)) {
                    NaviUtils.openHowToUse(getActivity());
                } else if ("Onboard charger tips".equalsIgnoreCase(selection)) {
                    NaviUtils.openDefaultPage(getActivity());
                } else if ("Proximity tips".equalsIgnoreCase(selection)) {
                    NaviUtils.openRegistrationPage(getActivity());
                }
            }
        });
        // Cancel has no listener. Together with setCancelable(true), this lets the user leave the
        // list without navigating anywhere.
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must stay
     * even though newInstance exists.
     */
    public SetupDebugPage () {}

    /**
     * Factory for the page. It passes no arguments, so there is nothing for the fragment to
     * restore from a Bundle.
     */
    public static SetupDebugPage newInstance ()
    {
        return new SetupDebugPage ();
    }

    /**
     * Simulates an incoming push message by starting the messaging service directly, with an
     * intent carrying the messaging event action, the JSON of a fake survey notification and a gcm
     * message type. No server is involved.
     */
    private void sendFakeSurveyNotification(){
        Intent fcmIntent = new Intent(getActivity(), GoogleFirebaseMessagingService.class);
        fcmIntent.setAction("com.google.firebase.MESSAGING_EVENT");
        fcmIntent.putExtra("notification", GcmSurveyNotification.createFakeNotification().toJson());
        fcmIntent.putExtra("message_type", "gcm");
        getActivity().startService(fcmIntent);
    }

    /**
     * Must run only after onCreateView has returned, because requireView throws while the fragment
     * has no view; this is why onViewCreated is the caller.
     */
    private void bindTrunkStatusButton() {
        View root = requireView();
        root.findViewById(R.id.btn_get_trunk_status).setOnClickListener((v) -> {
            // The reply arrives later through the callback. Its trunk status is only written to
            // the log under TAG, and nothing on screen changes.
            ScooterServiceBinder.getInstance().requestScooterInfoAlias((scooterinfo) -> {
                AppLog.debugTagged(TAG, "cmd trunk: " + scooterinfo.trunkStatus);
            });
        });
    }
    /**
     * Scooter and web callbacks may arrive off the main thread, and a Toast must be shown on the
     * UI thread. The activity is read once here; if the fragment is no longer attached when the
     * callback fires, no Toast is shown.
     */
    private void showDebugToast(String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inflates the layout without attaching it to the container, marks this page active, hides the
     * shared action bar, and then wires every control. Initial setChecked calls come after the
     * click listeners are attached; setChecked does not fire an OnClickListener, so building the
     * page writes nothing back to AppConfig.
     */
    @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root;
        // Registered first so NaviUtils treats this fragment as the current page before any
        // control can trigger navigation.
        NaviUtils.setActivePage (this);
        ActionBar.getInstance ().hide ();
        root = inflater.inflate (R.layout.setupdebug, container, false /* attachToRoot */);
        {
            // The animation starts as soon as the view is built; the braces only limit the
            // variable's scope.
            final LottieAnimationView v = (LottieAnimationView) root.findViewById (R.id.dynamic_price_gradient_bar2);
            v.playAnimation ();
        }

        mountModeButton = root.findViewById (R.id.btn_show_mount_mode_data);
        mountModeButton.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                // The toggle reads the stored flag rather than the button, flips it and recolours
                // the button. For example, a stored false becomes true and the text turns magenta.
                if (AppConfig.getInstance ().isShowMountModeData ()) {
                    AppConfig.getInstance ().setShowMountModeData (false);
                    mountModeButton.setTextColor (Color.BLACK);
                } else {
                    AppConfig.getInstance ().setShowMountModeData (true);
                    mountModeButton.setTextColor (Color.MAGENTA);
                }
            }
        });

        // The initial colour is applied after the listener is attached, so a page reopened with
        // the flag on shows magenta without any click.
        if (AppConfig.getInstance ().isShowMountModeData ()) {
            mountModeButton.setTextColor (Color.MAGENTA);
        } else {
            mountModeButton.setTextColor (Color.BLACK);
        }

        // Same flip-and-recolour pattern as the mount mode button, here for the demo dashboard
        // fake-data flag.
        fakeMountModeButton = root.findViewById (R.id.btn_fake_mount_mode_data);
        fakeMountModeButton.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                if (AppConfig.getInstance ().isDemoDashboardFakeData ()) {
                    AppConfig.getInstance ().setDemoDashboardFakeData (false);
                    fakeMountModeButton.setTextColor (Color.BLACK);
                } else {
                    AppConfig.getInstance ().setDemoDashboardFakeData (true);
                    fakeMountModeButton.setTextColor (Color.MAGENTA);
                }
            }
        });

        if (AppConfig.getInstance ().isDemoDashboardFakeData ()) {
            fakeMountModeButton.setTextColor (Color.MAGENTA);
        } else {
            fakeMountModeButton.setTextColor (Color.BLACK);
        }

        // Same flip-and-recolour pattern, here for the dashboard fake statistics graph flag.
        dashboardFakeGraphButton = root.findViewById (R.id.btn_dashboard_fake_statistics_graph);
        dashboardFakeGraphButton.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                if (AppConfig.getInstance ().isDashboardFakeStatisticsGraph ()) {
                    AppConfig.getInstance ().setDashboardFakeStatisticsGraph (false);
                    dashboardFakeGraphButton.setTextColor (Color.BLACK);
                } else {
                    AppConfig.getInstance ().setDashboardFakeStatisticsGraph (true);
                    dashboardFakeGraphButton.setTextColor (Color.MAGENTA);
                }
            }
        });

        if (AppConfig.getInstance ().isDashboardFakeStatisticsGraph ()) {
            dashboardFakeGraphButton.setTextColor (Color.MAGENTA);
        } else {
            dashboardFakeGraphButton.setTextColor (Color.BLACK);
        }

        // Same flip-and-recolour pattern, here for the BLE pair notification test flag.
        bleTestNotifyButton = root.findViewById (R.id.btn_test_ble_pair_notify);
        bleTestNotifyButton.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                if (AppConfig.getInstance ().isTestBlePairNotify ()) {
                    AppConfig.getInstance ().setTestBlePairNotify (false);
                    bleTestNotifyButton.setTextColor (Color.BLACK);
                } else {
                    AppConfig.getInstance ().setTestBlePairNotify (true);
                    bleTestNotifyButton.setTextColor (Color.MAGENTA);
                }
            }
        });

        if (AppConfig.getInstance ().isTestBlePairNotify ()) {
            bleTestNotifyButton.setTextColor (Color.MAGENTA);
        } else {
            bleTestNotifyButton.setTextColor (Color.BLACK);
        }

        // A click sends the find command through ScooterServiceBinder.
        Button btnNaviExtSound = (Button) root.findViewById (R.id.navi_set_extflash_sound);
        btnNaviExtSound.setOnClickListener (new View.OnClickListener () {

            @Override public void onClick (View v)
            {
                ScooterServiceBinder.getInstance ().sendFindCommand ();
            }
        });

        root.findViewById (R.id.btn_error_cards).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                showErrorCards ();
            }
        });
        root.findViewById (R.id.btn_diagnostic_errors).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                showDiagnosticErrors ();
            }
        });

        root.findViewById (R.id.btn_warning_cards).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                showWarningCards ();
            }
        });

        // The URL is read verbatim from the text field at click time. An empty field is ignored;
        // any other text, well-formed or not, is handed to NaviUtils.launchCustomTabs.
        final EditText editText = root.findViewById (R.id.edit_text_url);
        root.findViewById (R.id.btn_launch_custom_browser).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                String url = editText.getText ().toString ();
                if (TextUtils.isEmpty (url)) {
                    return;
                }

                NaviUtils.launchCustomTabs (getActivity (), url);
            }
        });
        root.findViewById (R.id.btn_learning_cards).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                showLearningCards ();
            }
        });

        root.findViewById (R.id.btn_obc_error_warning_cards).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                showObcErrorWarningCards ();
            }
        });
        root.findViewById (R.id.btn_verify_google_sign_in).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                verifyGoogleSignIn ();
            }
        });

        root.findViewById (R.id.btn_pages).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                showTipsDialog ();
            }
        });

        root.findViewById (R.id.btn_survey).setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                sendFakeSurveyNotification ();
            }
        });

        // The two stress-test boxes exclude each other. Ticking one clears the other both on
        // screen and in AppConfig, where each is stored as 1 for on and 0 for off.
        final CheckBox lockUnlockStressCheckBox = (CheckBox) root.findViewById (R.id.check_lock_unlock_stress);
        final CheckBox phoneFotaStressCheckBox = (CheckBox) root.findViewById (R.id.check_phone_fota_stress);
        final CheckBox undoGoneSideMenuCheckBox = (CheckBox) root.findViewById (R.id.undo_gone_side_menu);
        Spinner myAccSpinner = (Spinner) root.findViewById (R.id.my_acc_spinner);
        // The three account endpoints the spinner switches between. The preselect loop below stops
        // at index 3, so an added entry would be listed but never preselected.
        final String[] myAccUrls = new String[] {"https://my.vendor.example/web-request/user-token", "https://uat-my.vendor.example/web-request/user-token/", "https://sustain-my.vendor.example/web-request/user-token/"};
        myAccSpinner.setAdapter (new ArrayAdapter<String> (getContext (), android.R.layout.simple_spinner_item, myAccUrls));
        // The stored value is matched case-insensitively. A null or unmatched value leaves the
        // spinner at its first entry.
        final String currentMyAcc = AppConfig.getInstance ().getPaMyAcc ();
        for (int i = 0; i < 3; i++) {
            if (currentMyAcc != null && currentMyAcc.equalsIgnoreCase (myAccUrls[i])) {
                myAccSpinner.setSelection (i);
                break;
            }
        }
        // Every reported selection writes the chosen URL straight to AppConfig. There is no
        // first-report guard here as there is in the log-count spinner, so if the spinner reports
        // its initial position, that entry is stored.
        myAccSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
            @Override public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
            {
                final String selectedMyAcc = myAccUrls[position];
                AppConfig.getInstance ().setPaMyAcc (selectedMyAcc);
            }

            @Override public void onNothingSelected (AdapterView<?> parent)
            {
            }
        });
        lockUnlockStressCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                // Turning lock/unlock stress on also unticks the phone FOTA box and stores 0 for
                // it. Turning it off leaves the other box untouched.
                if (true == lockUnlockStressCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setLockUnlockStressTest (1);
                    phoneFotaStressCheckBox.setChecked (false);
                    AppConfig.getInstance ().setPhoneFotaStressTest (0);
                } else {
                    AppConfig.getInstance ().setLockUnlockStressTest (0);
                }
            }
        });

        // Only the stored value 1 counts as on; any other number shows the box unticked.
        if (AppConfig.getInstance ().getLockUnlockStressTest () == 1) {
            lockUnlockStressCheckBox.setChecked (true);
        } else {
            lockUnlockStressCheckBox.setChecked (false);
        }

        // Mirror of the lock/unlock listener: ticking phone FOTA stress clears lock/unlock stress.
        phoneFotaStressCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                if (true == phoneFotaStressCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setPhoneFotaStressTest (1);
                    lockUnlockStressCheckBox.setChecked (false);
                    AppConfig.getInstance ().setLockUnlockStressTest (0);
                } else {
                    AppConfig.getInstance ().setPhoneFotaStressTest (0);
                }
            }
        });

        if (AppConfig.getInstance ().getPhoneFotaStressTest () == 1) {
            phoneFotaStressCheckBox.setChecked (true);
        } else {
            phoneFotaStressCheckBox.setChecked (false);
        }

        undoGoneSideMenuCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                if (undoGoneSideMenuCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setUndoGoneSideMenu (true);
                } else {
                    AppConfig.getInstance ().setUndoGoneSideMenu (false);
                }
            }
        });
        if (AppConfig.getInstance ().isUndoGoneSideMenu ()) {
            undoGoneSideMenuCheckBox.setChecked (true);
        } else {
            undoGoneSideMenuCheckBox.setChecked (false);
        }

        // Plain flag checkboxes here and below follow one pattern. The listener stores isChecked
        // after the click has toggled the box, and the later setChecked restores the look without
        // firing the listener.
        final CheckBox showMapZoomLevelCheckBox = (CheckBox) root.findViewById (R.id.check_show_map_zoom_level);
        showMapZoomLevelCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override public void onClick (View v)
            {
                if (showMapZoomLevelCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setShowZoomLevel (true);
                } else {
                    AppConfig.getInstance ().setShowZoomLevel (false);
                }
            }
        });

        if (AppConfig.getInstance ().isShowZoomLevel ()) {
            showMapZoomLevelCheckBox.setChecked (true);
        } else {
            showMapZoomLevelCheckBox.setChecked (false);
        }

        // Wires the remaining checkboxes and the tips button from the same root. It needs only the
        // inflated view, not the controls set up above.
        setupCheckboxes (root);
        CheckBox showEnhanceSafety = (CheckBox) root.findViewById(R.id.enhance_safety_debug);
        showEnhanceSafety.setOnClickListener(v -> AppConfig.getInstance().setShowEnhanceSafety(showEnhanceSafety.isChecked()));
        showEnhanceSafety.setChecked(AppConfig.getInstance().isShowEnhanceSafety());

        final TextView logCountText = (TextView) root.findViewById (R.id.text_logcount);
        // Shows the stored count as text, e.g. "LogCount:99". The text changes again only when a
        // selection is accepted by the listener below.
        int logCount = AppConfig.getInstance ().getDebugLogCount ();
        logCountText.setText ("LogCount:" + logCount);
        final Spinner spinnerLogCount = (Spinner) root.findViewById (R.id.spinner_logcount);
        {
            List<String> logCountList = new ArrayList<> ();
            logCountList.add ("9");
            logCountList.add ("49");
            logCountList.add ("99");
            logCountList.add ("199");
            logCountList.add ("999");
            logCountList.add ("1999");
            spinnerLogCount.setAdapter (new ArrayAdapter<> (getActivity (), android.R.layout.simple_spinner_item, logCountList));
            int i;
            // Linear search comparing the decimal form of the stored count with each entry. When
            // nothing matches, i ends equal to the list size; for example, a stored 500 leaves i =
            // 6.
            for (i = 0; i < logCountList.size(); i++) {
                if (Integer.toString(logCount).equals(logCountList.get(i))) {
                    break;
                }
            }
            // Only a listed value is preselected. Otherwise the spinner stays at index 0, which
            // shows "9".
            if (i < logCountList.size()) {
                spinnerLogCount.setSelection(i);
            }
            // Captured as a final local so the anonymous listener can seed pendingInitial from it.
            final boolean storedCountListed = i < logCountList.size();
            spinnerLogCount.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
                // True only when the stored count is not in the list. Trace with a stored 500:
                // nothing is preselected, the first report is position 0 and is swallowed, so 500
                // stays stored and shown; a later pick of "49" then stores 49. With a stored 99
                // the flag starts false, and the first report at position 2 simply stores 99
                // again.
                private boolean pendingInitial = !storedCountListed;

                @Override public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
                {
                    // The spinner's first reported selection must not replace a stored count
                    // that none of the entries can show.
                    if (pendingInitial) {
                        pendingInitial = false;
                        // A first report at any position other than 0 is treated as a real choice:
                        // only the flag is cleared, and the value is stored.
                        if (position == 0) {
                            return;
                        }
                    }
                    // Entries are decimal strings, so parseInt succeeds for each of them. The
                    // label and AppConfig are updated together.
                    String item = parent.getItemAtPosition (position).toString ();
                    int logCount = Integer.parseInt (item);
                    logCountText.setText ("LogCount:" + logCount);
                    AppConfig.getInstance ().setDebugLogCount (logCount);
                }

                @Override public void onNothingSelected (AdapterView<?> parent)
                {

                }
            });
        }

        final Spinner appLinkSpinner = (Spinner) root.findViewById (R.id.app_link_spinner);
        {
            // Entry 0 is an empty placeholder, so the spinner's initial position triggers nothing.
            // Every other entry is a link that can be sent as a notification.
            final String[] appLinks = new String[] {"",
                                                    "https://app.vendor.example/map?station_id=4977434d-281c-45e9-9569-d0935ce3e304&store_id=&filter=0",
                                                    "https://app.vendor.example/myaccount",
                                                    "https://app.vendor.example/service",
                                                    "https://app.vendor.example/service?tab=feedback",
                                                    "https://app.vendor.example/troubleshooting/batteryjam?vm_guid=b82b76ec-e157-4e6c-a066-2c424447851c"};
            appLinkSpinner.setAdapter (new ArrayAdapter<String> (getContext (), android.R.layout.simple_spinner_item, appLinks));
            // The try covers only attaching the listener. An exception is logged with its stack
            // trace, the spinner is left without a listener, and the rest of the page is still
            // built.
            try {
                appLinkSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
                    @Override public void onItemSelected (AdapterView<?> parent, View view, int position, long id)
                    {
                        if (position == 0) {
                            return;
                        }
                        // Passes the "AppLink" label, the chosen link twice and the number 13 to
                        // Utils.showUrlNotification. Choosing the row that is already selected
                        // does not call onItemSelected again, so another row must be picked in
                        // between.
                        Utils.showUrlNotification ("AppLink", appLinks[position], appLinks[position], 13);
                    }

                    @Override public void onNothingSelected (AdapterView<?> parent)
                    {

                    }
                });
            } catch (Exception e) {
                AppLog.error ("SetupDebugPage spnn2:" + e + Utils.getStackTrace (e));
            }
        }

        // The wet mode override is one int in AppConfig: 0 means no kept state, 1 kept as raining,
        // 2 kept as dry. The checkbox says whether a state is kept, and the toggle says which one.
        final CheckBox wetModeKeepState = (CheckBox) root.findViewById (R.id.wet_mode_keep_state);
        final ToggleButton wetModeIsRaining = (ToggleButton) root.findViewById (R.id.wet_mode_raining);

        // The handler decides from the stored value, not from the checkbox. A stored 0 turns
        // keeping on, enables the toggle and stores the toggle's position (checked gives 1,
        // unchecked gives 2). A stored 1 or 2 turns keeping off, disables the toggle and stores 0.
        wetModeKeepState.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                int keepStat = AppConfig.getInstance ().getSmartWetModeRaining ();
                boolean isRaining = wetModeIsRaining.isChecked ();
                if (keepStat == 0) {
                    wetModeIsRaining.setEnabled (true);
                    if (isRaining == true)
                        AppConfig.getInstance ().setSmartWetModeRaining (1);
                    else
                        AppConfig.getInstance ().setSmartWetModeRaining (2);
                } else {
                    wetModeIsRaining.setEnabled (false);
                    AppConfig.getInstance ().setSmartWetModeRaining (0);
                }
            }
        });

        // The toggle is enabled only while a state is kept, so its clicks switch the stored value
        // between 1 and 2.
        wetModeIsRaining.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                if (wetModeIsRaining.isChecked ()) {
                    AppConfig.getInstance ().setSmartWetModeRaining (1);
                } else {
                    AppConfig.getInstance ().setSmartWetModeRaining (2);
                }
            }
        });

        // Restores both controls from the stored value. For example, a stored 2 gives a ticked
        // checkbox and an enabled, unchecked toggle, while a stored 0 leaves the toggle disabled
        // in its layout default position.
        int keepStat = AppConfig.getInstance ().getSmartWetModeRaining ();
        if (keepStat == 0) {
            wetModeKeepState.setChecked (false);
            wetModeIsRaining.setEnabled (false);
        } else {
            wetModeKeepState.setChecked (true);
            wetModeIsRaining.setEnabled (true);
            if (keepStat == 1)
                wetModeIsRaining.setChecked (true);
            else if (keepStat == 2)
                wetModeIsRaining.setChecked (false);
        }

        Button btnBat = (Button) root.findViewById (R.id.btn_battery);
        btnBat.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v)
            {
                final Intent fbr = new Intent();
                final Activity activity = getActivity();
                final String packageName = activity.getPackageName();
                final PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

                // On API 23 and above, the intent's action opens the system screen for battery
                // optimization exemptions.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    fbr.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
                activity.startActivity(fbr);
            }
        });

        // The initial tick is set before the listener is attached; setChecked would not fire a
        // click listener either way.
        final CheckBox batteryJamCheckBox = (CheckBox) root.findViewById (R.id.chkbx_battery_jam);
        if (AppConfig.getInstance ().isBatJamUatEnable ()) {
            batteryJamCheckBox.setChecked (true);
        } else {
            batteryJamCheckBox.setChecked (false);
        }
        batteryJamCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                // By the time this runs the click has already toggled the box, but the handler
                // overwrites that with the inverse of the stored flag. Box and AppConfig therefore
                // end equal even if they disagreed before the click.
                if (AppConfig.getInstance ().isBatJamUatEnable ()) {
                    batteryJamCheckBox.setChecked (false);
                    AppConfig.getInstance ().setBatJamUatEnable (false);
                } else {
                    batteryJamCheckBox.setChecked (true);
                    AppConfig.getInstance ().setBatJamUatEnable (true);
                }
            }
        });

        Button scooterDialogBtn = (Button) root.findViewById (R.id.btn_selct_scooter_dlg);
        scooterDialogBtn.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                // Opens the scooter picker through the page's host activity, using DialogHelper.
                DialogHelper.showSelectScooterDialog (SetupDebugPage.this.host, new SelectScooterDialog.OnScooterChangedListener () {
                    @Override
                    public void onScooterChanged (ScooterData oldData, ScooterData newData)
                    {
                    }
                });
            }
        });

        root.findViewById (R.id.btn_get_gyro_turn_signal_auto_off_enable).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                // Requests only setting 135. The callback may run off the main thread, which is
                // why every result goes through showDebugToast.
                ScooterServiceBinder.getInstance().getScooterSettings (new WebApiTask2.Callback () {
                    @Override
                    public void onFail (ErrorData errorData) {
                        showDebugToast("GyroTurnSignalAutoOffEnable, onFail()");
                    }
                    @Override
                    public void onSuccess (Object object) {
                        // The result arrives as an Object and is cast. A null result and a missing
                        // setting 135 each end with their own toast. Otherwise the pending value
                        // is appended with no separator, so a value of 1 shows
                        // "GyroTurnSignalAutoOffEnable1".
                        ScooterSettings scooterSettings = (ScooterSettings) object;
                        if (scooterSettings == null) {
                            showDebugToast("GyroTurnSignalAutoOffEnable, skip setting is null");
                            return;
                        }
                        if (scooterSettings.getSetting135() == null) {
                            showDebugToast("GyroTurnSignalAutoOffEnable, skip getGyroTurnSignalAutoOffEnable() is null");
                            return;
                        }
                        int value = scooterSettings.getSetting135().getPendingValue();
                        showDebugToast("GyroTurnSignalAutoOffEnable" + value);
                    }
                }, new int[]{135});
            }
        });

        // Offers the values 1 and 2. The chosen string is parsed and set as the pending value of
        // setting 135 in a freshly created ScooterSettings, which is then sent for type 135 with
        // 135 as its only id.
        root.findViewById (R.id.btn_set_gyro_turn_signal_auto_off_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(SetupDebugPage.this.getActivity());
                final String[] items = new String[]{"1", "2"};
                alert.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ScooterSettings scooterSettings = ScooterSettings.create();
                        int value = Integer.parseInt(items[which]);
                        scooterSettings.getSetting135().setPendingValue(value);
                        ScooterServiceBinder.getInstance().setScooterSettingsForType(135, new int[]{135}, scooterSettings, new ScooterServiceBinder.SettingsCallback() {
                            @Override
                            public void onSuccess(int requestId, SettingSyncCommand settingSyncCommand) {
                                showDebugToast("setGyroTurnSignalAutoOffEnable, onSuccess()");
                            }
                            @Override
                            public void onFail() {
                                showDebugToast("setGyroTurnSignalAutoOffEnable, onFail()");
                            }
                            // Progress reports are ignored; only the final success or failure is
                            // shown as a toast.
                            @Override
                            public void onProgress(int syncId, int percent) {
                            }
                        });
                    }
                });
                alert.create().show();
            }
        });

        // Plain flag: the box's state after the click is stored as the forced GTU app feature.
        final CheckBox forceGtuCheckBox = (CheckBox) root.findViewById (R.id.chkbx_force_gtu);
        forceGtuCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                if (true == forceGtuCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setForceAppFeatureGtu (true);
                } else {
                    AppConfig.getInstance ().setForceAppFeatureGtu (false);
                }
            }
        });
        if (AppConfig.getInstance ().isForceAppFeatureGtu ()) {
            forceGtuCheckBox.setChecked (true);
        } else {
            forceGtuCheckBox.setChecked (false);
        }

        // Plain flag: the box's state after the click decides whether the main page drawer opens.
        final CheckBox enableDrawerCheckBox = (CheckBox) root.findViewById (R.id.chkbx_enable_drawer);
        enableDrawerCheckBox.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                if (enableDrawerCheckBox.isChecked ()) {
                    AppConfig.getInstance ().setOpenMainPageDrawer (true);
                } else {
                    AppConfig.getInstance ().setOpenMainPageDrawer (false);
                }
            }
        });
        if (AppConfig.getInstance ().isOpenMainPageDrawer ()) {
            enableDrawerCheckBox.setChecked (true);
        } else {
            enableDrawerCheckBox.setChecked (false);
        }

        ((Button) root.findViewById (R.id.btn_rental_test)).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v)
            {
                ScooterServiceBinder.getInstance ().requestScooterInfo (new ScooterServiceBinder.ScooterInfoListener () {
                    @Override
                    public void onScooterInfo (ScooterInfoCommand scooterInfo)
                    {

                    }
                });
            }
        });

        // Pushes a new dual-method handlebar tutorial page through NaviUtils.switchPage, passing
        // the true flag on unchanged.
        root.findViewById(R.id.dual_mode_handlebar_tutorial_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.switchPage(SetupDebugPage.this.getActivity(), DualMethodHandlebarTutorialPage.newInstance(), true);
            }
        });

        root.findViewById(R.id.security_boost_how_to_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.openHowToUse(SetupDebugPage.this.getActivity());
            }
        });

        ((CheckBox) root.findViewById(R.id.mock_battery_charging))
            .setChecked(((BTScooterInfoRepository)App.getDIComponent().getBTScooterInfoRepository()).mockMode);
        ((CheckBox) root.findViewById(R.id.mock_battery_charging)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            ((BTScooterInfoRepository)App.getDIComponent().getBTScooterInfoRepository()).mockMode = isChecked;
        });

        (root.findViewById(R.id.landing_page_intro)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NaviUtils.openLandingIntro(getActivity());
            }
        });

        // Returned fully wired except for the trunk-status button, which onViewCreated binds.
        return root;
    }
    /**
     * Logs both stress-test values as the view is torn down. They are read from AppConfig, since
     * the page keeps no copy of them.
     */
    @Override public void onDestroyView()
    {
        super.onDestroyView ();
        {
            AppLog.debug ("SetupDebugPage" + "onDestroyView: lock_unlock=" + AppConfig.getInstance ().getLockUnlockStressTest () + ", phone_fota=" + AppConfig.getInstance ().getPhoneFotaStressTest ());
        }
    }

    /**
     * Runs after onCreateView has returned its view, the earliest point at which requireView
     * inside bindTrunkStatusButton succeeds.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTrunkStatusButton();
    }


    private void verifyGoogleSignIn ()
    {
    }

    private void showDiagnosticErrors ()
    {
    }

    private void showErrorCards ()
    {
    }

    private void showWarningCards ()
    {
    }

    private void showLearningCards ()
    {
    }

    private void showObcErrorWarningCards ()
    {
    }
}
