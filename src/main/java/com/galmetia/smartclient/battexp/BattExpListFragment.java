/*
 * Builds a sectioned station list screen with a pinned section header, and wires the shared
 * ActionBar title, search box and back button to it. A factory stores the service-center flag in
 * the arguments Bundle. onCreateView builds a StationListAdapter either from a supplied list or
 * from sections the adapter builds itself, and search text is sent to the adapter's filter. The
 * back listener is installed on the ActionBar singleton in onCreateView and removed again in
 * onDestroy, which backPressRegistered tracks.
 */
package com.galmetia.smartclient.battexp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.log.AppLog;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FontEditText;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.model.r.MapLocation;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import java.util.List;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

public class BattExpListFragment extends HostedFragment {

    private PinnedHeaderListView listView;
    private StationListAdapter adapter;
    private List<MapLocation> stations;
    /**
     * Set once the back listener is installed, so onDestroy clears the ActionBar listener only if
     * this fragment put one there.
     */
    private boolean backPressRegistered = false;

    /**
     * The empty public constructor lets the framework recreate the fragment. Such an instance has
     * no stations and takes the rebuildSections path in onCreateView.
     */
    public BattExpListFragment() {
    }

    /**
     * The station list is held only in the field, not in the Bundle, so a fragment recreated from
     * its arguments no longer has it.
     */
    public static BattExpListFragment newInstance(List<MapLocation> stations, boolean isServiceCenterOnly) {
        BattExpListFragment fragment = new BattExpListFragment();
        Bundle b = new Bundle();
        b.putBoolean("is_service_center_only", isServiceCenterOnly);
        fragment.setArguments(b);
        fragment.stations = stations;
        return fragment;
    }

    /**
     * Leaves stations null, so onCreateView asks the adapter to build its own sections instead of
     * showing search results.
     */
    public static BattExpListFragment newServiceCenterInstance(boolean isServiceCenterOnly) {
        BattExpListFragment fragment = new BattExpListFragment();
        Bundle b = new Bundle();
        b.putBoolean("is_service_center_only", isServiceCenterOnly);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_batt_exp_list, container, false);
        String districtText = null;
        // getArguments() has to be non-null here, so the fragment must come from one of the two
        // factories.
        boolean isServiceCenterOnly = getArguments().getBoolean("is_service_center_only");
        adapter = new StationListAdapter(getActivity(), isServiceCenterOnly);

        // Null means no list was passed in. An empty list still takes the else branch: it shows no
        // rows and leaves the district title null.
        if (stations == null) {
            adapter.rebuildSections();
        } else {
            if (stations.size() > 0) {
                // The district of the first station becomes the title for the whole list, whatever
                // districts the later entries have.
                MapLocation marker = stations.get(0);
                districtText = Utils.getLocalizedValue(marker.getDistrict());
            }
            adapter.setSearchResults(stations);
        }

        listView = (PinnedHeaderListView) view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // pinned section header
        View pinnedHeaderView = inflater.inflate(
                R.layout.batt_exp_list_header, listView, false);
        listView.setPinnedHeaderView(pinnedHeaderView);
        // The adapter is also the scroll listener, so it can move the pinned header as sections
        // scroll past.
        listView.setOnScrollListener(adapter);
        listView.setTextFilterEnabled(true);


        String t = null;
        // Service-center mode always uses the fixed string resource. Otherwise the title is the
        // district found above, which may be null.
        if (isServiceCenterOnly) {
            t = getResources().getString(R.string.map_service_center_list);
        } else {
            t = districtText;

        }
        ActionBar.getInstance().setTitleScene(t, 2, -1, false);

        ActionBar.getInstance().setMenuMode(2);
        ActionBar.getInstance().showSearch(new ActionBar.OnSearchTextChangedListener() {
            @Override
            public void onSearchTextChanged(View v, CharSequence s, int start, int before, int count) {
                EditText et = (FontEditText) v;
                AppLog.warn("[ListPage] filter: " + et.getText());
                // Each change in the search box reruns the adapter's filter over the full current
                // text.
                adapter.getFilter().filter(et.getText().toString());
            }
        });


        ActionBar.getInstance().setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHelper.logTrackScreen("gostation_list_page",
                        "address_search");
                // Any exception from the page manager is logged and swallowed, so a back tap
                // cannot crash the screen.
                try {
                    ReadyCheck pm = getPageManager();
                    if (pm != null) {
                        pm.isConnected();
                    }
                } catch (Exception e) {
                    AppLog.warn("[ListPage] back fail. " + e);
                }

            }
        });
        backPressRegistered = true;
        AppLog.debug("[ListPage] regBackPress+");

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("[ListPage] regBackPress-" + backPressRegistered);
        // The ActionBar is a singleton shared across screens, so only a listener this fragment set
        // is cleared. The flag is reset so the clearing happens once.
        if (backPressRegistered) {
            ActionBar.getInstance().clearBackClickListener();
            backPressRegistered = false;
        }


    }
}
