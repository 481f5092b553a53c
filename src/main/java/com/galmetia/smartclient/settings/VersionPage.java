/*
 * Settings screen that shows the app version, read from the package manager, in a pinned-header
 * list. onCreateView builds a category map and hands it to SettingsListAdapter. The adapter is
 * kept in a field so the data collection dialog callbacks can refresh it.
 * confirmDataCollectionChange shows a confirm dialog and writes the choice to AppSession.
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
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.settings.SettingsListAdapter.SettingsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

public class VersionPage extends BaseFragment2 {

	@Override
	public String getTitle() {
		return getString(R.string.settings_title);
	}

	@Override
	public NavigationType getNavigationType() {
		return NavigationType.BACK_AND_CLOSE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NavigationHelper.register(this);
		View v = inflater.inflate(R.layout.settings_page, container, false);

        // LinkedHashMap keeps categories in insertion order, which is the order the adapter
        // receives them.
        LinkedHashMap<String, ArrayList<SettingsItem>> categories = new LinkedHashMap<String, ArrayList<SettingsItem>>();
        Resources resources = getResources();
        Context appContext = AppSession.getInstance().getAppContext();

        // Only items whose id is R.id.settings_fetch_data are routed to the data collection
        // dialog; clicks on any other item do nothing.
        SettingsListAdapter.SettingsItemClickListener listener = new SettingsListAdapter.SettingsItemClickListener() {
            @Override
            public void onClick(View view, SettingsItem item) {
                if (item.id == R.id.settings_fetch_data) {
                    handleDataCollectionClick(VersionPage.this, view, item);
                }
            }
        };

        // version
        try {
            String category = resources.getString(R.string.setting_version);
            ArrayList<SettingsItem> list = new ArrayList<SettingsItem>();
            String name = category;
            // Looks up this app's own PackageInfo. If that throws, the stack trace is printed and
            // the version category is left out, so the list can end up empty.
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),0);
            String value = pInfo.versionName;

            // One row whose name is the version category title and whose value is versionName,
            // stored under that same category key.
            list.add(SettingsItem.create(appContext, 0, name, value, null, false, false, null));
            categories.put(category, list);
        } catch(Exception e) {
            e.printStackTrace();
        }

        PinnedHeaderListView listView = v.findViewById(R.id.listview);
        adapter = new SettingsListAdapter(getActivity(), categories);
        listView.setAdapter(adapter);

		return v;
	}

	private static void handleDataCollectionClick(VersionPage fragment, View view, SettingsItem item) {
        fragment.confirmDataCollectionChange(view, item);
    }

    private static SettingsListAdapter getAdapter(VersionPage fragment) {
        return fragment.adapter;
    }

    /**
     * Confirm turns data collection on and cancel turns it off; each choice is first tracked and
     * stored in AppSession. The item and list are updated only while the fragment is still added,
     * so a callback after detachment changes only the stored setting.
     */
    private void confirmDataCollectionChange(View view, SettingsItem item) {
        DialogHelper.DialogListener listener = new DialogHelper.DialogListener() {
            @Override
            public void onConfirm() {
                AnalyticsTracker.trackEvent("set_data_collection", "on");
                AppSession.getInstance().setDataCollectionEnabled(true);

                if (!isAdded()) {
                    return;
                }

                item.checked = true;
                getAdapter(VersionPage.this).notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                AnalyticsTracker.trackEvent("set_data_collection", "off");
                AppSession.getInstance().setDataCollectionEnabled(false);

                if (!isAdded()) {
                    return;
                }

                item.checked = false;
                getAdapter(VersionPage.this).notifyDataSetChanged();
            }
        };
        DialogHelper.showDataCollectionDialog(getActivity(), listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(AnalyticsScreen.SETTINGS_VERSION_AND_INFORMATION);
    }

    /**
     * Assigned in onCreateView and read through getAdapter by the dialog callbacks.
     */
    private SettingsListAdapter adapter;
}
