/*
 * Shows and edits the smart wet mode setting: a checkbox row that turns the mode on only after
 * location permission is granted, plus rows that open the reminder option page and the weather
 * provider list. onCreateView inflates the layout, keeps it in rootView, wires the click handlers
 * and calls updateViewState, which enables or greys out the dependent rows from the enable flag
 * stored in AppConfig. The permission callback is registered with MainActivity when the user tries
 * to turn the mode on, and is removed when it fires or in onDestroy. Static helpers check feature
 * availability, refresh the cached provider list and map a provider id to a display name.
 */
package com.galmetia.smartclient.settings;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.galmetia.smartclient.App;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.TrackingEvent;
import com.galmetia.smartclient.cache.WebApiClient;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetProviderListOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import app.log.AppLog;

import org.joda.time.DateTime;

public class SmartWetModePage extends HostedFragment {

    /**
     * Inflated layout set in onCreateView; the checkbox handler, the permission callback and
     * updateViewState all look up views through it, so they depend on onCreateView having run.
     */
    private View rootView;
    public static SmartWetModePage newInstance() {
        return new SmartWetModePage();
    }

    public SmartWetModePage() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true only when app feature 27 is enabled in CustomizeMgr, a firmware object is
     * available and that firmware reports support; each failing check logs and returns false.
     */
    public static boolean isSmartWetModeSupported() {
        if (!CustomizeMgr.getInstance().hasAppFeature(27)) {
            AppLog.debug("SmartWetModePage isSmartWetModePage:skip (AppFeature is false)");
            return false;
        }

        Firmware fw = FirmwareFactory.getFirmware();
        if (fw == null) {
            AppLog.debug("SmartWetModePage isSmartWetModePage:skip (fw is null)");
            return false;
        }

        if (fw.isSmartWetModeSupported()) {
            return true;
        }
        return false;
    }

    /**
     * Decides whether to call fetchProviderList from the cached JSON in AppConfig: it fetches when
     * nothing is cached, when the JSON does not parse or has no CachedTime, and when CachedTime
     * lies after the current time; otherwise the cache is kept. The result is true in every case,
     * whatever the fetch returns.
     */
    public static boolean checkProviderCache() {
        //check cached
        String jsonString = AppConfig.getInstance().getSmartWetModeProviderList();
        if (jsonString != null && jsonString.length() > 0) {
            GetProviderListOutData outData = GetProviderListOutData.fromJson(jsonString);
            if (outData != null && outData.CachedTime != null) {
                DateTime now = DateTime.now();
                if(outData.CachedTime.isAfter(now)) {
                    fetchProviderList();
                }
            }
            else {
                fetchProviderList();
            }
        }
        else {
            fetchProviderList();
        }

        return true;
    }

    /**
     * Looks up a localized name through a string resource named from the id, e.g. provider 3
     * becomes SmartWeatherProvider_3. getIdentifier returns 0 when no such resource exists, and
     * that case, like any exception, yields an empty string, which callers treat as having no
     * local name.
     */
    public static String getProviderName(int providerId) {
        try {
            String packageName = AppConfig.getInstance().getContext().getPackageName();
            Resources resources = AppConfig.getInstance().getContext().getResources();
            String sd2 = "SmartWeatherProvider_" + providerId;
            int stringId = resources.getIdentifier(sd2,"string", packageName);
            if (stringId == 0) {
                return "";
            }
            return AppConfig.getInstance().getContext().getResources().getString(stringId);
        }
        catch (Exception ex) {
            AppLog.errorTagged("SmartWetModePage", " getProviderName:" + ex + "," + Utils.getStackTrace(ex));
            return "";
        }
    }

    /**
     * Requests the provider list with a valid OAuth2 token and stores it as JSON in AppConfig.
     * Returns false only when no token is available; a failed request or an exception is logged
     * and still returns true.
     */
    public static boolean fetchProviderList() {
        try
        {
            WebApiClient apiClient = ((App)AppConfig.getInstance().getContext()).getWebApi();
            OAuth2TokenData tokenData = Utils.getValidToken();
            if(tokenData == null) {
                AppLog.errorTagged("SmartWetModePage", " getWeatherProviderList:skip (token is null)");
                return false;
            }
            WebResult<GetProviderListOutData> res = apiClient.getProviderList(tokenData.getAccessTokenData());
            // Only a result whose error object carries HTTP_SUCCESS counts as success; a null
            // result or a null error falls to the else branch.
            if (res != null && res.getError() != null && res.getError().getCode() == WebResult.HTTP_SUCCESS) {
                GetProviderListOutData outData = res.getData();
                String hisOutData = AppConfig.getInstance().getSmartWetModeProviderList();
                // isDiff starts true so an empty cache is always written; the stored value is only
                // left alone when it matches the string built from the response.
                boolean isDiff = true;
                if(hisOutData != null && hisOutData.length() > 0) {
                    String newHisOutData = (outData != null)? res.toString() : "";
                    if(hisOutData.equals(newHisOutData)) {
                        isDiff = false;
                    }
                }

                AppLog.debugTagged("SmartWetModePage", " getWeatherProviderList:" + isDiff);

                if (isDiff) {
                    AppConfig.getInstance().setSmartWetModeProviderList(outData.toJson());
                }
            }
            else
            {
                AppLog.debugTagged("SmartWetModePage", " getWeatherProviderList: res is null");
            }
        }
        catch (Exception ex)
        {
            AppLog.errorTagged("SmartWetModePage", " getWeatherProviderList:" + ex + "," + Utils.getStackTrace(ex));
        }

        return true;
    }

    /**
     * Handles the result of the location permission request started from the checkbox row. It
     * unregisters itself first, so it reacts to a single result, and reads the current
     * ACCESS_FINE_LOCATION state instead of grantResults.
     */
    private MainActivity.PermissionResultListener permissionListener= new MainActivity.PermissionResultListener() {
        @Override
        public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            MainActivity act = AppConfig.getInstance().getMainActivity();
            if(act!=null) {
                act.removePermissionListener(permissionListener);
            }

            int permCheck = ContextCompat.checkSelfPermission(AppConfig.getInstance().getMainActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            AppLog.debugTagged("SmartWetModePage", " onRequestPermissionsResult:"+reqCode+","+permCheck+","+act);

            boolean isP = (permCheck == PackageManager.PERMISSION_GRANTED);
            // Denied: the mode is stored as off, the checkbox cleared, the rows greyed and the
            // dialog asking to turn location on is shown. Granted: the mode is stored as on and
            // the checkbox set.
            if (!isP) {
                AppConfig.getInstance().setSmartWetModeEnable(false);
                CheckBox checkbox = rootView.findViewById(R.id.smart_wet_checkbox);
                checkbox.setChecked(false);
                updateViewState(rootView);
                DialogHelper.showTurnOnLocationDialog(getActivity());
            }
            else {
                AppConfig.getInstance().setSmartWetModeEnable(true);
                CheckBox checkbox = rootView.findViewById(R.id.smart_wet_checkbox);
                checkbox.setChecked(true);
                updateViewState(rootView);
            }
        }
    };

    /**
     * Uses the page's own action bar when the layout contains one, hiding the shared ActionBar;
     * otherwise it sets the title and menu mode 2 on the shared one. Exceptions are logged so a
     * bar problem does not stop the page from being built.
     */
    private void initActionBar(View view){
        try {

            ActionBar sub_actionBar = view.findViewById(R.id.settings_action_bar);

            if (sub_actionBar != null) {
                AppLog.debug("SmartWetModePage onCreateView: settings_action_bar init");
                sub_actionBar.setTitleScene(getResources().getString(R.string.settings_smart_wet_mode_app_notification),2, -1,false);
                sub_actionBar.setMenuMode(2);
                sub_actionBar.setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLog.debug("SmartWetModePage settings_action_bar:onClick(to SettingsPage)");

                        // Back returns to the settings page through the hosting activity.
                        NaviUtils.openSettingsPage(host);
                    }
                });
                ActionBar.getInstance().hide();
            }
            else {
                ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_smart_wet_mode_app_notification),2, -1, false);
                ActionBar.getInstance().setMenuMode(2);
            }

        } catch (Exception ex) {
            AppLog.error("SmartWetModePage onCreateView: initActionBar()" + ex + "," + Utils.getStackTrace(ex));
        }
    }

    /**
     * Brings the rows in line with the stored enable flag: enabled rows with dark and accent text
     * when on, disabled rows with grey text when off. Only the on branch sets the checkbox; the
     * off branch leaves it as is, and callers that turn the mode off clear it themselves first.
     */
    private void updateViewState(View view) {
        if (AppConfig.getInstance().isSmartWetModeEnable()) {
            CheckBox checkbox = rootView.findViewById(R.id.smart_wet_checkbox);
            checkbox.setChecked(true);

            view.findViewById(R.id.wet_mode_auto_layout).setEnabled(true);
            ((FlatButton) view.findViewById(R.id.wet_mode_auto_tex1)).setTextColor(getResources().getColor(R.color.general_text));
            view.findViewById(R.id.wet_mode_proivder_layout).setEnabled(true);
            ((FlatButton) view.findViewById(R.id.wet_mode_proivder_tex1)).setTextColor(getResources().getColor(R.color.general_text));
            ((FlatButton) view.findViewById(R.id.wet_mode_proivder_tex2)).setTextColor(getResources().getColor(R.color.text_color_grey));
            ((FlatButton) view.findViewById(R.id.smart_wet_checkbox_text)).setTextColor(getResources().getColor(R.color.color_jade_green));
        } else {
            view.findViewById(R.id.wet_mode_auto_layout).setEnabled(false);
            view.findViewById(R.id.wet_mode_proivder_layout).setEnabled(false);
            ((FlatButton) view.findViewById(R.id.wet_mode_auto_tex1)).setTextColor(getResources().getColor(R.color.light_grey));
            ((FlatButton) view.findViewById(R.id.wet_mode_proivder_tex1)).setTextColor(getResources().getColor(R.color.light_grey));
            ((FlatButton) view.findViewById(R.id.wet_mode_proivder_tex2)).setTextColor(getResources().getColor(R.color.light_grey2));
            ((FlatButton) view.findViewById(R.id.smart_wet_checkbox_text)).setTextColor(getResources().getColor(R.color.text_color_grey));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {

        // Registers this fragment as the active page before the view is built.
        NaviUtils.setActivePage(this);

        View view = inflater.inflate(R.layout.smart_wet_mode_setting_page, container, false);
        // Stored before any listener is attached, since the handlers below and updateViewState
        // read rootView.
        this.rootView = view;

        LottieAnimationView smart_wet_setting_lottie = view.findViewById(R.id.wet_mode_setting_lottie);
        smart_wet_setting_lottie.playAnimation();


        initActionBar(view);

        //init
        view.findViewById(R.id.smart_wet_checkbox_layout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckBox cb = rootView.findViewById(R.id.smart_wet_checkbox);

                AnalyticsLogger.logUpdateAppSettings(TrackingEvent.SMART_WET_MODE);
                // Toggles on the checkbox's current state: turning off needs no permission, while
                // turning on waits for the location permission result, unless no MainActivity is
                // available, in which case the mode is enabled directly.
                if (cb.isChecked()) {
                    AppConfig.getInstance().setSmartWetModeEnable(false);
                    cb.setChecked(false);
                    updateViewState(rootView);
                }
                else {
                    MainActivity act = AppConfig.getInstance().getMainActivity();
                    if(act != null) {
                        act.requestLocationPermission();
                        // The listener stays registered until it fires or onDestroy removes it.
                        act.addPermissionListener(permissionListener);
                    }
                    else {
                        AppLog.debugTagged("SmartWetModePage", " smart_wet_checkbox_layout.onClick: skip permission check(act is null)");

                        AppConfig.getInstance().setSmartWetModeEnable(true);
                        cb.setChecked(true);
                        updateViewState(rootView);
                    }
                }
            }
        });
        // Applies the stored state once for the initial view.
        updateViewState(rootView);




        //option
        view.findViewById(R.id.wet_mode_auto_layout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.debugTagged("SmartWetModePage", " toSmartWetModeOptionPage()");
                FragmentActivity act = getActivity();
                NaviUtils.openSmartWetModeOption(act, false);
            }
        });
        // A stored option of 1 replaces the auto reminder row text with the never text; other
        // values keep the layout's default text.
        if (AppConfig.getInstance().getSmartWetModeOption() == 1) {
            ((FlatButton) view.findViewById(R.id.wet_mode_auto_tex1)).setText(R.string.settings_smart_wet_mode_reminder_never);
        }

        //provider
        view.findViewById(R.id.wet_mode_proivder_layout).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLog.debugTagged("SmartWetModePage", " wet_mode_proivder_layout:click ");
                FragmentActivity act = getActivity();
                NaviUtils.openSmartWetModeProviderList(act, false);
            }
        });
        // Shows the local name of the stored provider; an id without a matching string resource
        // leaves the text empty.
        String provider_name = getProviderName(AppConfig.getInstance().getSmartWetModeProvider());
        ((FlatButton) view.findViewById(R.id.wet_mode_proivder_tex1)).setText(provider_name);


        return view;
    }

    /**
     * Unregisters the permission listener so MainActivity does not call back into this page after
     * it is destroyed; errors are logged and super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {

        try
        {
            MainActivity act = AppConfig.getInstance().getMainActivity();
            AppLog.debug("SmartWetModePage onDestroy()" + act);

            if(act!=null) {
                act.removePermissionListener(permissionListener);
            }


        }
        catch (Exception ex){
            AppLog.error("SmartWetModePage onDestroy()" + ex + "," + Utils.getStackTrace(ex));
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        AppLog.debug("SmartWetModePage onResume()");
        // Logs a page landing analytics event each time the page resumes.
        super.onResume();
        AnalyticsLogger.logPageLanding(AnalyticsEvent.SETTINGS_SMART_WET_MODE);
    }
}
