/*
 * Builds the settings screen as one section under the version title. The section has a row showing
 * the package versionName and a checkable data-collection row that starts from AppConfig's current
 * choice. Tapping the data-collection row opens a yes/no dialog. The answer is logged, saved in
 * AppConfig, and shown in the row if the fragment is still added. The map of sections goes to a
 * ScooterListAdapter on a PinnedHeaderListView, and the ActionBar title and menu mode are set for
 * this page. Each resume logs a page-landing analytics event.
 */
package com.galmetia.smartclient.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

public class SettingsPage extends HostedFragment {

    public static SettingsPage newInstance() {
        return new SettingsPage();
    }

    private ScooterListAdapter settingsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.settings_page, container, false);
        // LinkedHashMap keeps sections in insertion order, keyed by header text; both rows here
        // share the version title as their key.
        LinkedHashMap<String, ArrayList<ScooterListAdapter.ListItem>> settingsList = new LinkedHashMap<>();
        Resources resources = getResources();
        Context context = AppConfig.getInstance().getContext();

        ScooterListAdapter.ItemClickListener itemClickListener = new ScooterListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, ScooterListAdapter.ListItem item) {
                // Only the data-collection row reacts to clicks; any other id falls to the empty
                // default.
                switch (item.id) {
                    case R.id.settings_fetch_data: {
                        showDataCollectionDialog(view, item);
                    } break;
                    default: {

                    }break;
                }
            }
        };

        // If looking up the package info throws, the stack trace is printed and nothing is put in
        // the map. The adapter is then built with no sections.
        try{
            // Settings - Version
            ArrayList<ScooterListAdapter.ListItem> settingList = new ArrayList<>();
            String title = resources.getString(R.string.setting_version);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            settingList.add(ScooterListAdapter.ListItem.create(
                    context, 0,
                    title, pInfo.versionName, null,
                    false, false, null));
            // This row gets the click listener and the current isAgreeFetchData value, so its
            // check state matches the stored preference when the page opens.
            settingList.add(ScooterListAdapter.ListItem.createWithResources(
                    context, R.id.settings_fetch_data,
                    title, R.string.settings_enable_fetching_data, 0,
                    true, AppConfig.getInstance().isAgreeFetchData(), itemClickListener));
            settingsList.put(title, settingList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Listview on this page
        PinnedHeaderListView listView = (PinnedHeaderListView) rootView.findViewById(R.id.listview);
        // host supplies the context for the adapter. The field is kept so the dialog callbacks can
        // refresh the list.
        settingsAdapter = new ScooterListAdapter(host, settingsList);
        listView.setAdapter(settingsAdapter);

        ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_title), 2, -1, false);
        ActionBar.getInstance().setMenuMode(2);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.logPageLanding(AnalyticsEvent.SETTINGS_VERSION_AND_INFORMATION);
    }

    /**
     * Both buttons save the preference before checking isAdded, so the choice is stored even if
     * the page was removed while the dialog was open. The check then skips updating the list of a
     * fragment that is no longer attached.
     */
    private void showDataCollectionDialog(View item, final ScooterListAdapter.ListItem listItem) {
        DialogHelper.showFetchDataRequestDialog(host, new DialogHelper.PosNegListener() {
            @Override
            public void onNegClicked() {
                TrackHelper.logTrackError("set_data_collection", "off");
                AppConfig.getInstance().setAgreeFetchData(false);
                if (!SettingsPage.this.isAdded()) {
                    return;
                }
                // The row's checked flag is set directly, and notifyDataSetChanged makes the
                // adapter redraw it.
                listItem.checked = false;
                settingsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPosClicked() {
                TrackHelper.logTrackError("set_data_collection", "on");
                AppConfig.getInstance().setAgreeFetchData(true);
                if (!SettingsPage.this.isAdded()) {
                    return;
                }
                listItem.checked = true;
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

}
