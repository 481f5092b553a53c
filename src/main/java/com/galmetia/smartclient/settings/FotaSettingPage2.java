/*
 * Shows a single checkable row for automatic firmware updates and keeps it matched to the EULA
 * state stored on the server. After the activity is created, an EulaRefreshTask is posted to the
 * main looper. It shows the loading dialog, requests the EULA state list, and checks the row only
 * when the selected scooter's state is 1. When the device is online, tapping a checked row sends
 * an EulaStateTask with state 0 and unchecks the row on success, while tapping an unchecked row
 * navigates to FotaScooterPage. Offline, a tap only shows the no-network dialog.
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

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.LoadingDialog;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.task.EulaStateTask;
import com.galmetia.smartclient.helper.task.GetEulaStateTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.AppModel;
import com.galmetia.smartclient.setup.FotaScooterPage;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetEulaStateOutData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterEulaStateData;
import com.galmetia.smartclient.webapi.model.SetEulaStateData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

import logging.Logger;

public class FotaSettingPage2 extends BaseFragment2 {

    /**
     * The only row; its checked flag mirrors the server state and decides what a tap does.
     */
    private SettingsListAdapter.SettingsItem autoFotaItem;
    private LoadingDialog loadingDialog;

    private SettingsListAdapter settingsAdapter;
    /**
     * Holds the page only weakly, so a late response cannot reach a destroyed fragment; onSuccess
     * checks for a cleared reference and isAdded before touching the row.
     */
    private static class EulaRefreshTask implements Runnable {

        private final WeakReference<FotaSettingPage2> pageRef;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private EulaRefreshTask(FotaSettingPage2 page) {
            this.pageRef = new WeakReference<>(page);
        }

        private void postSelf() {
            // Defers run() to the main thread, so the dialog and the request start after
            // onActivityCreated returns.
            handler.post(this);
        }

        @Override
        public void run() {
            // The dialog stays up until one of the callbacks below hides it.
            FotaSettingPage2.setLoadingState(pageRef.get(), true);
            TaskCallbacks.TaskCallback cb = new TaskCallbacks.TaskCallback() {
                @Override
                public void onSuccess(Object obj) {
                    Logger.info(TAG, "GetEulaStateTask onSuccess");
                    FotaSettingPage2 page = pageRef.get();
                    if (page == null) {
                        return;
                    }

                    if (!page.isAdded()) {
                        return;
                    }

                    GetEulaStateOutData result = (GetEulaStateOutData) obj;
                    ScooterData currentSelectedScooter = AppModel.getInstance().getScooterData();

                    FotaSettingPage2.setLoadingState(pageRef.get(), false);
                    // Defaults to 0, so no selected scooter, a missing id, or no matching list
                    // entry all leave the row unchecked. For example, selected id "A" with an
                    // entry "A" in state 1 breaks the loop with 1.
                    int eulaState = 0;
                    if (currentSelectedScooter != null && currentSelectedScooter.getId() != null) {
                        for (ScooterEulaStateData data : result.getScooterList()) {
                            if (currentSelectedScooter.getId().equals(data.Id)) {
                                Logger.verbose(TAG, "id: " + data.Id + ", state = " + data.EulaState);
                                eulaState = data.EulaState;
                                break;
                            }
                        }
                    }

                    // Exactly 1 checks the row; any other value unchecks it.
                    if (eulaState == 1) {
                        pageRef.get().autoFotaItem.checked = true;
                    } else {
                        pageRef.get().autoFotaItem.checked = false;
                    }
                    // notify view list item change
                    pageRef.get().settingsAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(ErrorData error) {
                    // On failure the row's checked flag is not touched; only pendingTask is
                    // cleared and the dialog hidden.
                    Logger.notice(TAG, "GetEulaStateTask onFail, error = " + error.getCode());
                    Fragment page = pageRef.get();
                    if (page == null) {
                        return;
                    }
                    FotaSettingPage2.setPendingTask((FotaSettingPage2) page, null);
                    FotaSettingPage2.setLoadingState(pageRef.get(), false);
                }
            };
            GetEulaStateTask task = new GetEulaStateTask(
                    NetworkUtils.getApiClient(AppModel.getInstance().getContext()),
                    cb
            );
            task.execute();
        }
    };

    @Override
    public String getTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    public NavigationType getNavigationMode() {
        return NavigationType.BACK;
    }


    /**
     * Shares the log tag with FotaSettingPage, so both pages' log lines appear under one name.
     */
    private static final String TAG = "FotaSettingPage";
    private EulaRefreshTask pendingTask;

    /**
     * Static helpers let the nested and anonymous classes reach the page's private fields and
     * methods.
     */
    private static void setPendingTask(FotaSettingPage2 page, EulaRefreshTask task) {
        page.pendingTask = task;
    }

    private static void goToScooterPage(FotaSettingPage2 page) {
        page.navigateToScooterPage();
    }

    private static void setLoadingState(FotaSettingPage2 page, boolean showLoading) {
        page.updateLoadingDialog(showLoading);
    }

    /**
     * Clears pendingTask, then opens FotaScooterPage with its second argument flag true; the
     * manual check on the other settings page passes false there.
     */
    private void navigateToScooterPage() {
        pendingTask = null;
        Bundle args = FotaScooterPage.createArguments(false, true);
        NavigationHelper.navigateTo(
                getActivity(),
                R.id.action_fotaSettingPage2_to_fotaScooterPage,
                args
        );
    }

    /**
     * Showing stores the newly created dialog; hiding dismisses and clears it, and does nothing
     * when none is held.
     */
    private void updateLoadingDialog(boolean showLoading) {
        if (showLoading) {
            loadingDialog = DialogHelper.showLoading(getActivity());
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after onCreateView, so the callbacks find autoFotaItem and settingsAdapter
        // already built.
        pendingTask = new EulaRefreshTask(this);
        postRefresh(pendingTask);
    }

    private static void postRefresh(EulaRefreshTask task) {
        task.postSelf();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NavigationHelper.setupNavigation(this);
        final View rootView = inflater.inflate(R.layout.settings_page, container, false);
        final PinnedHeaderListView listView = (PinnedHeaderListView) rootView.findViewById(R.id.listview);

        final LinkedHashMap<String, ArrayList<SettingsListAdapter.SettingsItem>> categoryMap =
                new LinkedHashMap<>();
        final Resources res = this.getResources();
        Context ctx = AppModel.getInstance().getContext();
        // handling item click event.
        SettingsListAdapter.SettingsItemClickListener itemClickListener = new SettingsListAdapter.SettingsItemClickListener() {
            @Override
            public void onItemClick(View v, SettingsListAdapter.SettingsItem item) {
                final int id = item.id;

                // Only the auto-update row is handled, and the network check runs before either
                // branch.
                if (id == R.id.setting_auto_fota_check) {
                    if (!NetworkUtils.isConnectionAvailable(FotaSettingPage2.this.getActivity())) {
                        DialogHelper.showNoNetworkDialog(getActivity());
                        return;
                    } else if (autoFotaItem.checked) {
                        setLoadingState(FotaSettingPage2.this, true);

                        EulaStateTask task = new EulaStateTask(
                                NetworkUtils.getApiClient(AppModel.getInstance().getContext()),
                                EulaStateTask.EulaStateRequest.create(AppModel.getInstance().getScooterData().getId(), 0),
                                new TaskCallbacks.TaskCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        SetEulaStateData data = (SetEulaStateData) result;
                                        if (data != null) {
                                            Logger.warn("SetEulaState onSuccess, id = " + data.ScooterId + ", state = " + data.EulaState);
                                        } else {
                                            Logger.warn("SetEulaState onSuccess but result = null");
                                        }

                                        // Any successful reply unchecks the row, even a null
                                        // payload, because the payload is only logged.
                                        FotaSettingPage2.getAutoFotaItem(FotaSettingPage2.this).checked = false;
                                        FotaSettingPage2.getSettingsAdapter(FotaSettingPage2.this).notifyDataSetChanged();
                                        FotaSettingPage2.setLoadingState(FotaSettingPage2.this, false);
                                    }

                                    @Override
                                    public void onFail(ErrorData error) {
                                        // On failure the row stays checked, and only the dialog is
                                        // hidden.
                                        Logger.warn("SetEulaState onFail, error = " + error.getCode());
                                        FotaSettingPage2.setLoadingState(FotaSettingPage2.this, false);
                                    }
                                }
                        );
                        task.execute();
                    } else {
                        // An unchecked tap changes no state here; it only moves to the scooter
                        // page.
                        FotaSettingPage2.goToScooterPage(FotaSettingPage2.this);
                    }
                }
            }
        };

        String key = res.getString(R.string.setting_fw_version_check);
        autoFotaItem = SettingsListAdapter.SettingsItem.createWithContext(
                ctx,
                R.id.setting_auto_fota_check,
                key,
                res.getString(R.string.setting_fw_auto_update),
                0,
                true,
                false,
                itemClickListener
        );
        // If adding the row throws, the list may end up empty.
        try {
            ArrayList<SettingsListAdapter.SettingsItem> items =
                    new ArrayList<>();
            items.add(autoFotaItem);
            categoryMap.put(key,items);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        settingsAdapter = new SettingsListAdapter(getActivity(), categoryMap);
        listView.setAdapter(settingsAdapter);

        return rootView;
    }

    @Override
    public void onPause() {
        // Hides the loading dialog and all other dialogs whenever the page stops being in front.
        updateLoadingDialog(false);
        DialogHelper.dismissAll();
        super.onPause();
    }

    /**
     * Static accessors used from the anonymous callback to reach the adapter and the row.
     */
    private static SettingsListAdapter getSettingsAdapter(FotaSettingPage2 page) {
        return page.settingsAdapter;
    }

    static SettingsListAdapter.SettingsItem getAutoFotaItem(FotaSettingPage2 page) {
        return page.autoFotaItem;
    }
}
