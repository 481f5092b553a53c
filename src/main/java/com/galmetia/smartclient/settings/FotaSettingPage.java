/*
 * A firmware settings page with one group of three items: the IQ system version, a manual firmware
 * update check, and an entry that opens the EULA screen for automatic updates. When the activity
 * is created, a loader on the main thread fetches EULA states and sets the auto-update item's text
 * to on or off. It also asks the server for scooter status, when a cached firmware version and a
 * default scooter id exist, and shows and caches the returned IQ version. The manual check passes
 * three gates (network, an unlocked Bluetooth connection, an engine status of 0), then runs
 * FotaManager's check on a worker thread and shows a dialog chosen by its result. The loader, the
 * worker thread and onPause all go through the shared loadingDialog field.
 */
package com.galmetia.smartclient.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.TrackingEvent;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.btservice.FotaManager;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.WaitingDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.GetPairingInfoTask;
import com.galmetia.smartclient.task.GetScooterStatusTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.GetScooterFwInfoOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterEulaStateData;

import app.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

public class FotaSettingPage extends HostedFragment {

    // Loads the auto-update (EULA) state and the IQ system version once the page is created.
    private static class FotaSettingLoader implements Runnable {

        /**
         * The reference is weak so that late responses do not keep a closed page alive; callbacks
         * look the page up again and return if it is gone.
         */
        private final WeakReference<FotaSettingPage> pageRef;
        /**
         * Posting to the main looper runs the loader on the UI thread after onActivityCreated
         * returns, once the list items and adapter exist.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        private FotaSettingLoader(FotaSettingPage page) {
            pageRef = new WeakReference<>(page);
        }

        private void schedule() {
            handler.post(this);
        }

        @Override
        public void run() {
            // Only the EULA request's callbacks hide this dialog; the firmware-info request
            // started below never touches it.
            pageRef.get().showLoading(true);
            new GetPairingInfoTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), new WebApiTask2.Callback() {
                @Override
                public void onSuccess(Object outData) {
                    AppLog.debugTagged("FotaSettingPage", "GetEulaStateTask onSuccess");

                    FotaSettingPage fragment = pageRef.get();
                    if (fragment == null) return;
                    if (!fragment.isAdded()) return;

                    GetEulaStateOutData result = (GetEulaStateOutData) outData;
                    ScooterData sc = AppConfig.getInstance().getDefScooter();

                    pageRef.get().showLoading(false);

                    int eulaState = 0;

                    if (sc != null && sc.getId() != null) {
                        for (ScooterEulaStateData info : result.getScooterList()) {
                            if (sc.getId().equals(info.Id)) {
                                AppLog.warnTagged("FotaSettingPage", "id: " + info.Id + ", state = " + info.EulaState);
                                eulaState = info.EulaState;
                                break;
                            }
                        }
                    }

                    // Only state 1 gives the "on" text; any other value, including the default 0
                    // for a missing scooter, gives "off".
                    if (eulaState == 1) {
                        pageRef.get().autoFotaItem.statusText =
                                pageRef.get().getString(R.string.auto_update_setup_on);
                    } else {
                        pageRef.get().autoFotaItem.statusText =
                                pageRef.get().getString(R.string.auto_update_setup_off);
                    }
                    // Notifying the adapter redraws the row with the new status text.
                    pageRef.get().settingsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(ErrorData error) {
                    AppLog.errorTagged("FotaSettingPage", "GetEulaStateTask onFail, error = " + error.getCode());

                    FotaSettingPage fragment = pageRef.get();
                    if (fragment == null) return;
                    // Drops the page's hold on this loader before hiding the dialog.
                    fragment.loader = null;
                    fragment.showLoading(false);
                }
            }).execute();

            // Starts right after the EULA request is queued, without waiting for it, so the two
            // responses may arrive in either order; each one updates only its own item.
            startGetScooterFwInfoTask();
        }

        /**
         * Sends the request only when a cached firmware version object with a non-null version
         * string and a default scooter with an id both exist. Otherwise it logs and returns, and
         * the IQ item keeps the text set in onCreateView.
         */
        private void startGetScooterFwInfoTask() {
            FWVersionData fw = AppConfig.getInstance().getScooterFwVersion();
            ScooterData sc = AppConfig.getInstance().getDefScooter();
            if (fw != null && sc != null) {
                if (fw.getFWVersion() == null) {
                    AppLog.warn("FotaSettingPage startGetScooterFwInfoTask:skip (getFWVersion is null)");
                    return;
                }
                if (sc.getId() == null) {
                    AppLog.warn("FotaSettingPage startGetScooterFwInfoTask:skip (sc is null)");
                    return;
                }

                (new GetScooterStatusTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),sc.getId(), fw.getFWVersion(), new WebApiTask2.Callback() {
                    @Override
                    public void onSuccess(Object outData) {
                        // Any exception inside this callback is logged with its stack trace
                        // instead of being propagated.
                        try{
                            AppLog.debugTagged("FotaSettingPage", "GetScooterFwInfoTask onSuccess");
                            FotaSettingPage page = pageRef.get();
                            if (page == null) {
                                AppLog.error(" GetScooterFwInfoTask: skip (page is null)");
                                return;
                            }
                            if (!page.isAdded()) {
                                AppLog.error(" GetScooterFwInfoTask: skip (page.isAdded() is false)");
                                return;
                            }
                            GetScooterFwInfoOutData outData2 = (GetScooterFwInfoOutData) outData;
                            if (outData2 == null) {
                                AppLog.error(" GetScooterFwInfoTask: skip (outData is null)");
                                return;
                            }
                            // A response without an IQ version leaves both the cached value and
                            // the displayed text unchanged.
                            if (outData2.IQVersion == null){
                                AppLog.error(" GetScooterFwInfoTask: skip (outData.IQVersion is null)");
                                return;
                            }
                            // Caching the version lets the next onCreateView show it at once. Here
                            // it is displayed as received, without the "IQ" removal that
                            // onCreateView applies.
                            AppConfig.getInstance().setIqSystemVersion(outData2.IQVersion);
                            pageRef.get().iqVersionItem.statusText = outData2.IQVersion;
                            pageRef.get().settingsAdapter.notifyDataSetChanged();
                        }catch(Exception e) {
                            AppLog.error( " GetScooterFwInfoTask:" + e + "," + Utils.getStackTrace(e));
                        }
                        }
                    @Override
                    public void onFail(ErrorData error) {
                        // On failure the IQ item keeps its current text.
                        AppLog.error("FotaSettingPage GetScooterFwInfoTask:fail");
                    }
                })).execute();
            } else {
                AppLog.warn("FotaSettingPage startGetScooterFwInfoTask:skip (fw/sc is null)"+fw+","+sc);
            }
        }
    }


    /**
     * True creates and stores a dialog; false dismisses the stored one and sets the field to null.
     * The worker thread in checkFwVersion reads that null to detect that the page was paused.
     */
    private void showLoading(boolean shouldShow) {
        if (shouldShow) {
            loadingDialog = DialogHelper.showInitProgressDialog(getActivity());
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }


    private ScooterListAdapter settingsAdapter;
    private ScooterListAdapter.ListItem autoFotaItem;
    /**
     * Kept in a field so the firmware-info callback can replace its status text.
     */
    private ScooterListAdapter.ListItem iqVersionItem;
    private WaitingDialog loadingDialog;

    private FotaSettingLoader loader;

    public static FotaSettingPage newInstance() {
        return new FotaSettingPage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = new FotaSettingLoader(this);
        loader.schedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);

        View pageView = inflater.inflate(R.layout.settings_page, parent, false);

        LinkedHashMap<String, ArrayList<ScooterListAdapter.ListItem>> itemGroups = new LinkedHashMap<>();
        Resources r = getResources();
        Context appContext = AppConfig.getInstance().getContext();

        // The lambda forwards every item's click to onSettingItemClick, which dispatches on the
        // item id.
        ScooterListAdapter.ItemClickListener itemClickListener = (view1, item) -> FotaSettingPage.this.onSettingItemClick(view1, item);

        String fotaGroupTitle = r.getString(R.string.setting_fw_version_check);

        // The item starts with the setup_on text until the loader replaces it with the
        // server-derived on or off text.
        autoFotaItem = ScooterListAdapter.ListItem.createWithIndicator(R.id.setting_auto_fota_check,
                fotaGroupTitle,
                r.getString(R.string.setting_fw_auto_update),
                null,
                r.getString(R.string.setup_on),
                itemClickListener);

        try{
            ArrayList<ScooterListAdapter.ListItem> fotaItems = new ArrayList<>();

            // This is the value cached by an earlier firmware-info response; on a first visit it
            // may be null or empty and is passed on unchanged.
            String iqVer = AppConfig.getInstance().getIqSystemVersion();
            if (iqVer != null && iqVer.length() > 0){
                AppLog.debug("FotaSettingPage onCreateView: iqVer=" + iqVer);
                // Removes every "IQ" in the string, so "IQ1.2" is displayed as "1.2".
                iqVer = iqVer.replace("IQ","");
            }
            iqVersionItem = ScooterListAdapter.ListItem.createWithStatus(
                    R.id.setting_iq_version_info, fotaGroupTitle,
                    r.getString(R.string.fota_version_number_title), null,
                    iqVer, true, itemClickListener);
            // iqVersionAlert starts false and nothing in this class sets it, so the version row is
            // tinted orange-red.
            if(!iqVersionAlert){
                iqVersionItem.setColorRes(R.color.orange_red);
            }
            fotaItems.add(iqVersionItem);
            fotaItems.add(ScooterListAdapter.ListItem.createWithStatusResource(appContext, R.id.setting_fw_version_check, fotaGroupTitle,
                    r.getString(R.string.setting_fw_check_update), 0,
                    false, false, itemClickListener));
            fotaItems.add(autoFotaItem);
            // Rows appear in insertion order: IQ version, update check, then auto update.
            itemGroups.put(fotaGroupTitle, fotaItems);
        }catch (Exception e) {
            e.printStackTrace();
        }

        PinnedHeaderListView listView = (PinnedHeaderListView)pageView.findViewById(R.id.listview);

        settingsAdapter = new ScooterListAdapter(host, itemGroups);
        listView.setAdapter(settingsAdapter);

        ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_title),
                2, -1, false);

        ActionBar.getInstance().setMenuMode(2);

        return pageView;
    }

    @Override
    public void onPause() {
        // Hiding the dialog here sets loadingDialog to null, which tells a running firmware check
        // to stop before it shows any result dialog.
        showLoading(false);
        DialogHelper.dismissAllDialogs();
        super.onPause();
    }

    private void onSettingItemClick(View view, ScooterListAdapter.ListItem listItem) {
        // Clicks on the IQ version row match neither id and do nothing.
        if (listItem.id == R.id.setting_fw_version_check) {
            checkFwVersion();
        } else if (listItem.id == R.id.setting_auto_fota_check) {
            // Releases the loader before leaving for the EULA screen, where auto update is turned
            // on or off.
            loader = null;
            NaviUtils.openEulaAgreement(host);
        }
    }

    /**
     * Read in onCreateView to decide whether the IQ version row is tinted.
     */
    private boolean iqVersionAlert = false;

    /**
     * Each of the three failed preconditions (no network, no unlocked Bluetooth connection,
     * nonzero engine status) shows the same no-connection dialog and starts no check.
     */
    private void checkFwVersion() {
        TrackHelper.logTrackScreen("setting_page", "version_check");

        AnalyticsLogger.logUpdateAppSettings(TrackingEvent.SMARTSCOOTER_SYSTEM_UPDATE);

        if(!Utils.isNetworkAvailable(host)) {
            AppLog.warn("[Setting] isConnectionAvailable state is false");
            DialogHelper.showSettingFotaDialog(host, R.string.fw_version_dialog_no_bt_network, null);
        } else {
            ScooterServiceBinder binder = ScooterServiceBinder.getInstance();
            if (!binder.isScooterUnlockedConnect()) {
                AppLog.warn("[Setting] doNeedFotaCheck bBt is false");
                DialogHelper.showSettingFotaDialog(host, R.string.fw_version_dialog_no_bt_network, null);
            } else {
                int state = FotaManager.getInstance().getEngineStatus();
                // Only status 0 proceeds; the log calls any other value "not engine off".
                if (state != 0) {
                    AppLog.warn("[Setting] doNeedFotaCheck state is not engine off:" + state);
                    DialogHelper.showSettingFotaDialog(host, R.string.fw_version_dialog_no_bt_network, null);
                } else {
                    // The dialog is shown on the calling thread before the worker starts, because
                    // doFotaCheck runs on the worker rather than on the UI thread.
                    showLoading(true);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // A one-element array acts as an out-parameter that doFotaCheck
                                // fills with the connection result.
                                int[] connectState = new int[]{0};

                                FotaManager.getInstance().doFotaCheck(connectState);

                                // The loading dialog is gone when the page was paused meanwhile
                                if (loadingDialog == null) {
                                    AppLog.warn("[Setting] doNeedFotaCheck mLoadingDialog is stop");
                                    return;
                                } else {
                                    showLoading(false);
                                }

                                int type = FotaManager.getInstance().getFotaResultType();
                                AppLog.warn("[Setting] doNeedFotaCheck type is " + type + "," + connectState[0]);
                                // A connection result of 7 wins over the result type. Otherwise
                                // type 0 reports the firmware as up to date, and any other type
                                // offers the new version. For example, with connectState 2 and
                                // type 3, the new-version dialog is shown.
                                if (connectState[0] == 7) {
                                    DialogHelper.showSettingFotaDialog(host, R.string.fw_version_dialog_no_bt_network, null);
                                } else if (type == 0) {
                                    DialogHelper.showSettingFotaDialog(host, R.string.fw_version_dialog_version_update_to_date, null);
                                    AnalyticsLogger.logFotaCheckUpdate();
                                } else {
                                    AnalyticsLogger.logFotaCheckUpdate();
                                    View.OnClickListener mfotaOK = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppLog.debug("[Setting] doNeedFotaCheck user click ok");
                                            // Confirming releases the loader, closes the dialogs
                                            // and opens the setup wizard so the update can
                                            // proceed.
                                            loader = null;
                                            DialogHelper.dismissAllDialogs();
                                            NaviUtils.openSetupWizardWithOptions(host, false, true);
                                        }
                                    };

                                    DialogHelper.showSettingFotaDialog(host, R.string.fw_version_dialog_new_version_available, mfotaOK);
                                }
                            } catch (Exception e) {
                                AppLog.error("[Setting] doNeedFotaCheck:" + e + "," + Utils.getStackTrace(e));
                            } catch (Error e) {
                                AppLog.error("[Setting] doNeedFotaCheck:" + e + "," + Utils.getStackTrace(e));
                            }

                            // Runs on every path except the early return. It does nothing if the
                            // dialog was already hidden above.
                            showLoading(false);
                        }
                    })).start();
                }
            }
        }
    }
}
