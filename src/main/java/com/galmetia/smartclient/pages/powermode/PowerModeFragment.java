/*
 * Lets the rider page through power modes and edit one shared ScooterSettings object. Creating the
 * view loads cached settings JSON. If the scooter is unlocked over Bluetooth, settings are read
 * from the scooter, then fetched from the server; if it is not unlocked, they go straight to the
 * server. When the scooter is both unlocked and bonded, the server settings are written back to it
 * along with the preset mode list. Success and failure branches finish in endInitSettings, which
 * closes the waiting dialog and gives the settings to the pager adapter on the UI thread. Pausing
 * caches changed settings and uploads them.
 */
package com.galmetia.smartclient.pages.powermode;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ba.PowerModeAdapter;

import ca.PowerModeEditable;
import ca.PowerModeTabFragment;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.btservice.commands.BtCommand2;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.LoadingDialog;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.PowerModeEvent;
import com.galmetia.smartclient.analytics.AnalyticsEvent2;
import com.galmetia.smartclient.helper.task.GetScooterDataTask;
import com.galmetia.smartclient.helper.task.ScooterSettingsUploadTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.Arrays;

import logging.Logger;

public class PowerModeFragment extends BaseFragment2 {
    private GoPager pager;
    private ViewPagerIndicator indicator;
    private RelativeLayout settingsButton;
    private View rootView;
    private PowerModeAdapter pagerAdapter;
    /**
     * The object is updated through copyFrom rather than reassigned once it is loaded. That keeps
     * it the same instance the adapter and the editors receive.
     */
    private ScooterSettings settings;
    /**
     * Holds at most one dialog; showWaitingDialog dismisses any existing one before creating
     * another.
     */
    private LoadingDialog waitingDialog;
    private FlatButton closeButton;
    /**
     * The same array is passed to fetchScooterSettings and setScooterSettings. addDynamicRegenMode
     * may replace it with a copy that is one element longer.
     */
    private int[] presetModes = new int[]{24, 44, 51, 47, 42};

    private void fetchInternetSettings() {
        Logger.info("PowerModeFragment", "getInternetSettings");
        ScooterData sd = AppSession.getInstance()
                .getScooterData();
        if (sd == null) {
            Logger.error("PowerModeFragment", "getInternetSettings:skip (sd is null)");
            endInitSettings();
            return;
        }
        // The task gets an API service built from the session auth token, plus the plate and id of
        // the cached scooter data.
        GetScooterDataTask taskGetFromServer = new GetScooterDataTask(
                NetworkUtils.createApiService(AppSession.getInstance()
                        .getAuthToken()), sd.getPlate(), sd.getId(), new TaskCallbacks.TaskCallback() {
            public void onFail(ErrorData e) {
                Logger.info("PowerModeFragment", "getInternetSettings:onFail");
                endInitSettings();
            }

            public void onSuccess(Object result) {
                try {
                    Logger.info("PowerModeFragment", "getInternetSettings:onSuccess");
                    ScooterData sd = (ScooterData) result;
                    // Server settings overwrite the in-memory copy and the cached JSON before any
                    // Bluetooth write. This means they take precedence over values just read from
                    // the scooter.
                    settings.copyFrom(ScooterSettings.fromServer(sd.getSettings()));
                    AppSession.getInstance().saveSettingsJson(settings.toJson());
                    // Writing to the scooter needs it both unlocked and bonded. If either check
                    // fails, initialization ends with the server values held only in memory and
                    // cache.
                    if(!BtServiceManager.getInstance().isUnlocked()){
                        Logger.info("PowerModeFragment","getInternetSettings:onSuccess: skip setScooterSettings(Unlock is false)");
                        endInitSettings();
                    }else {
                        if (!BtServiceManager.getInstance().isBonded()){
                            Logger.info("PowerModeFragment","getInternetSettings:onSuccess: skip setScooterSettings(bond is false)");
                            endInitSettings();
                        }else {
                            BtServiceManager.getInstance().setScooterSettings(true, presetModes, settings, new BtServiceManager.CommandCallback() {
                                // The log method has an empty body, so the calls below only build
                                // strings.
                                public void log(String action, BtCommand2 command) {
                                }

                                @Override
                                public void onProgress(int p, int max) {
                                    log("setScooterSettings.onProgress" + p + "," + max, null);
                                }

                                @Override
                                public void onSuccess(int result, BtCommand2 command) {
                                    log("setScooterSettings.onSuccess type=" + result, command);
                                    // Only a command that reports success ends initialization
                                    // here; progress callbacks never do.
                                    if(command!=null && command.isSuccess())
                                        endInitSettings();
                                }

                                @Override
                                public void onFail(BtCommand2 error) {
                                    log("setScooterSettings.onFail", error);
                                    // A failure callback always ends initialization.
                                    endInitSettings();
                                }
                            }, 3000);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the result, including a failed cast, still ends
                    // initialization, so the dialog is dismissed.
                    Logger.info("PowerModeFragment", NetworkUtils.stackTraceOf(e));
                    endInitSettings();
                }
            }
        });
        // The callbacks may arrive on any thread, which is why endInitSettings checks the looper.
        taskGetFromServer.execute();
    }

    /**
     * Appends 57 when the scooter supports dynamic regen. For example, the five default values
     * become six, with 57 last.
     */
    private void addDynamicRegenMode(){
        try {
            if (ScooterFactory.getScooter().isSupportDynamicRegen() && presetModes[presetModes.length - 1] != 57) {
                // scooters with dynamic regen get one more preset mode
                int[] newValue = Arrays.copyOf(presetModes, presetModes.length + 1);
                newValue[newValue.length - 1] = 57;

                presetModes = newValue;
            }
        }catch (Exception e){
            // If getScooter or the support check throws, the exception is logged and presetModes
            // keeps its previous value.
            Logger.error("PowerModeFragment",e +","+NetworkUtils.stackTraceOf(e));
        }
    }

    /**
     * Pager positions 0 to 5 map to these modes; setupPager and onPageScrolled rely on 0 and 5
     * directly.
     */
    private static final int INDEX_CUSTOM = 0;
    private static final int INDEX_RANGE = 1;
    private static final int INDEX_DIRT_U = 2;
    private static final int INDEX_CITY = 3;
    private static final int INDEX_TOURING = 4;
    private static final int INDEX_TRACK = 5;

    /**
     * A position outside 0 to 5 leaves event null, so it is logged and no analytics event is sent.
     */
    private void logPowerModeEvent(int pos){
        AnalyticsEvent2 event = null;
        switch (pos){
            case INDEX_CUSTOM:
                event = PowerModeEvent.CUSTOM.toAnalyticsEvent();
                break;
            case INDEX_RANGE:
                event = PowerModeEvent.RANGE.toAnalyticsEvent();
                break;
            case INDEX_DIRT_U:
                event = PowerModeEvent.DIRT_U.toAnalyticsEvent();
                break;
            case INDEX_CITY:
                event = PowerModeEvent.CITY.toAnalyticsEvent();
                break;
            case INDEX_TOURING:
                event = PowerModeEvent.TOURING.toAnalyticsEvent();
                break;
            case INDEX_TRACK:
                event = PowerModeEvent.TRACK.toAnalyticsEvent();
                break;
        }
        if(event==null){
            Logger.info("PowerModeFragment","logEvent:skip (pos not match)"+pos);
            return;
        }
        Analytics.logEvent(event);
    }

    /**
     * Four guards run in order: cached scooter data, settings, internet, and hasChanged. Only when
     * all pass is the JSON cached and uploaded with the scooter id and checksum. The callback is
     * null, so the upload result is not handled here.
     */
    private void pushInternetSettings() {
        ScooterData m = AppSession.getInstance()
                .getScooterData();
        if (m == null) {
            Logger.info("PowerModeFragment", "setInternetSettings: skip(sd is null)");
            return;
        }
        if (this.settings == null) {
            Logger.info("PowerModeFragment", "setInternetSettings: skip(settings is null)");
            return;
        }
        if (!NetworkUtils.isInternetAvailable(getActivity())) {
            Logger.info("PowerModeFragment", "setInternetSettings: skip(internet is false)");
            return;
        }
        if (!this.settings.hasChanged()) {
            Logger.info("PowerModeFragment", " setInternetSettings: skip(data no change)");
            return;
        }
        String settingsJson = this.settings.toJson();
        String checkSum = this.settings.getChecksum();
        AppSession.getInstance().saveSettingsJson(settingsJson);
        ScooterSettingsUploadTask taskSetToServer = new ScooterSettingsUploadTask(
                NetworkUtils.createApiService(AppSession.getInstance()
                        .getAuthToken()), ScooterSettingsUploadTask.ScooterSettingsPayload.create(settingsJson, m.getId(), checkSum), null);
        taskSetToServer.execute();
    }

    public void setupPager() {
        // The adapter receives the shared settings object. Later updates come through setSettings
        // in endInitSettings.
        this.pagerAdapter = new PowerModeAdapter(getChildFragmentManager(), settings);
        this.pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        // The pager opens on page 5, and that page is logged directly. The listener is attached
        // afterwards, so it would not report this first selection.
        pager.setCurrentItem(5);
        logPowerModeEvent(5);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
                Logger.info("PowerModeFragment", "onPageScrollStateChanged:" + state);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs on every scroll frame. The settings button shows only on pages 0 and
                // 5, each with its own label, and INVISIBLE keeps its space in the layout on other
                // pages.
                if (position == 0 || position == 5) {
                    settingsButton.setVisibility(View.VISIBLE);
                    if (position == 0)
                        ((FlatButton) settingsButton.findViewById(R.id.power_mode_settings_txt)).setText(R.string.riding_mode_custom_setting_button);
                    if (position == 5)
                        ((FlatButton) settingsButton.findViewById(R.id.power_mode_settings_txt)).setText(R.string.riding_mode_launch_mode_setting_button);
                } else
                    settingsButton.setVisibility(View.INVISIBLE);
            }

            public void onPageSelected(int position) {
                Logger.info("PowerModeFragment", "onPageSelected:" + position);
                logPowerModeEvent(position);
            }
        });
    }

    @Override
    public NavigationType getNavigationMode() {
        return NavigationType.CLOSE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("PowerModeFragment", "onCreateView");
        NavigationHelper.registerPage(this);
        this.rootView = inflater.inflate(R.layout.power_mode_fragment, container, false);
        this.pager = (GoPager) this.rootView.findViewById(R.id.pager_power_mode);
        this.indicator = (ViewPagerIndicator) this.rootView.findViewById(R.id.indicator_power_mode);
        this.settingsButton = (RelativeLayout) this.rootView.findViewById(R.id.btn_power_mode_setting);
        closeButton = (FlatButton) rootView.findViewById(R.id.close_bt);
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The page fragment is chosen by the indicator's current item. PowerModeEditable
                // is checked before PowerModeTabFragment, so a fragment that is both takes the
                // first branch. Either way it edits the shared settings object.
                int pos = indicator.getCurrentItem();
                Fragment settingsFragment = PowerModeFragment.this.pagerAdapter.getItem(pos);
                if (settingsFragment == null) {
                    Logger.info("PowerModeFragment", "Setting:onClick skip(null)");
                } else if (settingsFragment instanceof PowerModeEditable) {
                    ((PowerModeEditable) settingsFragment).editSettings(PowerModeFragment.this.settings);
                } else if (settingsFragment instanceof PowerModeTabFragment) {
                    ((PowerModeTabFragment) settingsFragment).editSettings(PowerModeFragment.this.settings);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                NavigationHelper.goBack(getActivity());
            }
        });

        // Settings are initialized before setupPager, so the adapter starts with the cached or
        // default values. endInitSettings null-checks the adapter in case it finishes before the
        // pager exists.
        initScooterSettings();
        setupPager();
        return rootView;
    }

    /**
     * Cached JSON is used when present and defaults otherwise. When the scooter is unlocked, it is
     * read first. If fetchScooterSettings returns false, initialization ends at once without
     * contacting the server. When it is not unlocked, the server fetch runs directly.
     */
    public void initScooterSettings() {
        addDynamicRegenMode();
        showWaitingDialog(true);
        String settingsJson = AppSession.getInstance().getSettingsJson();
        if (TextUtils.isEmpty(settingsJson)) this.settings = ScooterSettings.createDefault();
        else this.settings = ScooterSettings.fromJson(settingsJson);

        if(BtServiceManager.getInstance().isUnlocked()) {
            if(!BtServiceManager.getInstance().fetchScooterSettings(new TaskCallbacks.TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    Logger.info("PowerModeFragment", "getScooterSettings:onSuccess");
                    ScooterSettings settings = (ScooterSettings) result;
                    if (settings == null) {
                        Logger.info("PowerModeFragment","initScooterSettings: onSuccess:skip(null)");
                        endInitSettings();
                        return;
                    }
                    // The scooter values are copied into the shared object and cached before the
                    // server fetch. The server values then overwrite them on success.
                    PowerModeFragment.this.settings.copyFrom(settings);
                    AppSession.getInstance().saveSettingsJson(PowerModeFragment.this.settings.toJson());
                    fetchInternetSettings();
                }

                @Override
                public void onFail(ErrorData error) {
                    Logger.info("PowerModeFragment", "getScooterSettings:OnFail");
                    endInitSettings();
                }
            }, presetModes)) {
                endInitSettings();
            }

            return;
        }
        fetchInternetSettings();
    }

    /**
     * Can be called from any thread. On the main looper it acts directly; otherwise it posts the
     * same work through the activity. If the fragment is detached, getActivity() is null, and the
     * resulting exception is caught and logged.
     */
    public void endInitSettings() {
        try {
            Logger.info("PowerModeFragment", "initScooterSettingsEnd1:" + Thread.currentThread().getId());
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Logger.info("PowerModeFragment", "initScooterSettingsEnd3:" + Thread.currentThread().getId() + "," + this.pagerAdapter);
                showWaitingDialog(false);
                if (this.pagerAdapter != null) {
                    this.pagerAdapter.setSettings(this.settings);
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.info("PowerModeFragment", "initScooterSettingsEnd2:" + Thread.currentThread().getId() + "," + pagerAdapter);
                            showWaitingDialog(false);
                            if (pagerAdapter != null) {
                                pagerAdapter.setSettings(settings);
                            }
                        } catch (Exception e) {
                            Logger.error("PowerModeFragment", NetworkUtils.stackTraceOf(e));
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("PowerModeFragment", NetworkUtils.stackTraceOf(e));
        }
    }

    public void showWaitingDialog(boolean show) {
        // When showing, any existing dialog is dismissed first, so only one is ever held. When
        // hiding with no dialog, the call only logs.
        if (show) {
            if (this.waitingDialog != null) {
                Logger.error("PowerModeFragment", "showWaitingDialog: waiting dialog (should be null before show) ");
                this.waitingDialog.dismiss();
                this.waitingDialog = null;
            }
            if (this.waitingDialog == null)
                this.waitingDialog = DialogHelper.createWaitingDialog(getActivity());
        } else {
            if (this.waitingDialog == null) {
                Logger.info("PowerModeFragment", "showWaitingDialog: skip (null) " + show);
            } else {
                this.waitingDialog.dismiss();
                this.waitingDialog = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("PowerModeFragment", "onPause:");
        // An upload is attempted on every pause, and pushInternetSettings skips it when nothing
        // has changed or there is no connection.
        pushInternetSettings();
    }

}
