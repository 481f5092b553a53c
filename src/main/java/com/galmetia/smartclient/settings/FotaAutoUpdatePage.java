/*
 * A settings page with one tappable item that shows and changes whether firmware updates install
 * automatically. When the activity is created, a loader posted to the main thread shows a progress
 * dialog and fetches per-scooter EULA states from the server. The item is marked checked when the
 * default scooter's state is 1. Tapping a checked item sends state 0 to the server and unchecks it
 * once that succeeds; tapping an unchecked item opens the setup wizard instead; with no network, a
 * no-connection dialog is shown. The loader, the click handler and onPause share one loading
 * dialog through showLoading.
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
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.WaitingDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.GetPairingInfoTask;
import com.galmetia.smartclient.task.ScooterIntSettingTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterEulaStateData;
import com.galmetia.smartclient.webapi.model.SetEulaStateData;

import app.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

public class FotaAutoUpdatePage extends HostedFragment {

    // Loads the auto-update (EULA) state once the page is created.
    private static class FotaAutoUpdateLoader implements Runnable {

        /**
         * The reference is weak so that a pending server response does not keep a closed page
         * alive; each callback fetches the page again before using it.
         */
        private final WeakReference<FotaAutoUpdatePage> pageRef;
        /**
         * The handler is bound to the main looper, so run executes on the UI thread, where the
         * progress dialog may be created, and only after onActivityCreated has returned.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        private FotaAutoUpdateLoader(FotaAutoUpdatePage page) {
            pageRef = new WeakReference<>(page);
        }

        /**
         * Posts this runnable once; each call would start another server request.
         */
        private void schedule() {
            handler.post(this);
        }

        @Override
        public void run() {
            pageRef.get().showLoading(true);
            new GetPairingInfoTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), new WebApiTask2.Callback() {
                @Override
                public void onSuccess(Object outData) {
                    AppLog.debugTagged("FotaSettingPage", "GetEulaStateTask onSuccess");

                    // By the time the response arrives the page may have been collected or
                    // detached from its activity, and in either case nothing on it is touched.
                    FotaAutoUpdatePage fragment = pageRef.get();
                    if (fragment == null) return;
                    if (!fragment.isAdded()) return;

                    GetEulaStateOutData result = (GetEulaStateOutData) outData;
                    ScooterData sc = AppConfig.getInstance().getDefScooter();

                    pageRef.get().showLoading(false);

                    // A default of 0 means "off" when there is no default scooter, it has no id,
                    // or the server list does not contain it. For example, with entries A=1 and
                    // B=0 and default scooter B, the result is 0 and the item is left unchecked.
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

                    // Only a state of exactly 1 counts as on. The adapter has to be notified, or
                    // the list keeps drawing the old check mark.
                    pageRef.get().autoFotaItem.checked = (eulaState == 1);
                    pageRef.get().settingsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(ErrorData error) {
                    AppLog.errorTagged("FotaSettingPage", "GetEulaStateTask onFail, error = " + error.getCode());

                    FotaAutoUpdatePage fragment = pageRef.get();
                    if (fragment == null) return;
                    // Drops the page's hold on this loader before hiding the dialog.
                    fragment.loader = null;
                    fragment.showLoading(false);
                }
            }).execute();
        }
    }

    private void showEulaAgreement() {
        // Releases the loader before leaving for the setup wizard.
        loader = null;
        NaviUtils.openSetupWizardFull(host, false, true, false);
    }

    /**
     * True creates a dialog and stores it in loadingDialog; false dismisses the stored one and
     * clears the field. Because of the null check, hiding when nothing is shown does nothing.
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
     * Null whenever no progress dialog is showing.
     */
    private WaitingDialog loadingDialog;

    private FotaAutoUpdateLoader loader;

    public static FotaAutoUpdatePage newInstance() {
        return new FotaAutoUpdatePage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so autoFotaItem and settingsAdapter already
        // exist when the loader's callbacks write to them.
        loader = new FotaAutoUpdateLoader(this);
        loader.schedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);

        View pageView = inflater.inflate(R.layout.settings_page, parent, false);

        LinkedHashMap<String, ArrayList<ScooterListAdapter.ListItem>> itemGroups = new LinkedHashMap<>();
        Resources r = getResources();
        Context appContext = AppConfig.getInstance().getContext();

        ScooterListAdapter.ItemClickListener itemClickListener = new ScooterListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, ScooterListAdapter.ListItem listItem) {
                if (listItem.id == R.id.setting_auto_fota_check) {
                    if (!Utils.isNetworkAvailable(host)) {
                        DialogHelper.showNoDataConnectionDialogWithListener(host, null);
                    } else if (autoFotaItem.checked) {
                        // Turning auto update off: reset the EULA state on the server
                        showLoading(true);

                        // The value 0 sent for the default scooter is the EULA state that the
                        // success branch treats as auto update off.
                        ScooterIntSettingTask.ScooterIntParams params = ScooterIntSettingTask.ScooterIntParams.create(
                                AppConfig.getInstance().getDefScooter().getId(), 0);

                        new ScooterIntSettingTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), params, new WebApiTask2.Callback() {
                            @Override
                            public void onSuccess(Object outData) {
                                SetEulaStateData result = (SetEulaStateData) outData;
                                if (result != null) {
                                    AppLog.warn("SetEulaState onSuccess, id = " + result.ScooterId + ", state = " + result.EulaState);
                                } else {
                                    AppLog.warn("SetEulaState onSuccess but result = null");
                                }
                                // The local flag is cleared only after the server confirms. On
                                // failure the item stays checked and only the dialog is hidden.
                                autoFotaItem.checked = false;
                                settingsAdapter.notifyDataSetChanged();

                                showLoading(false);
                            }

                            @Override
                            public void onFail(ErrorData error) {
                                AppLog.warn("SetEulaState onFail, error = " + error.getCode());
                                showLoading(false);
                            }
                        }).execute();
                    } else {
                        // Turning auto update on is not a direct server call; it goes through the
                        // setup wizard.
                        showEulaAgreement();
                    }
                }
            }
        };

        String fotaGroupTitle = r.getString(R.string.setting_fw_version_check);

        // Kept in a field because both the loader and the click handler flip its checked flag
        // later.
        autoFotaItem = ScooterListAdapter.ListItem.createWithStatusResource(appContext, R.id.setting_auto_fota_check, fotaGroupTitle,
                r.getString(R.string.setting_fw_auto_update), 0,
                true, false, itemClickListener);

        try{
            ArrayList<ScooterListAdapter.ListItem> fotaItems = new ArrayList<>();
            fotaItems.add(autoFotaItem);
            // The group title is the map key, and LinkedHashMap keeps groups in insertion order
            // for the pinned-header list.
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
        // Hides this page's dialog and every dialog DialogHelper tracks before the fragment
        // pauses, so none stays on screen over the next page.
        showLoading(false);
        DialogHelper.dismissAllDialogs();
        super.onPause();
    }
}
