/*
 * Shows a list of map markers under a pinned header. newArguments packs the marker list and a
 * service-center flag into a Bundle; onCreateView reads both back, hands the list to ListAdapter
 * and derives the page title, which getTitle then returns. The adapter is also the list's scroll
 * listener, which lets it drive the pinned header view.
 */
package com.galmetia.smartclient.battexp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

/**
 * 換電地圖 - 列表
 */
public class ListPage extends BaseFragment2 {

    /**
     * Starts empty so getTitle never returns null before onCreateView fills it in.
     */
    private String title = "";
    private List<ListAdapter.MarkerItem> markers;
    private ListAdapter adapter;
    private PinnedHeaderListView listView;

    /**
     * The keys written here must match the ones read back in onCreateView.
     */
    public static Bundle newArguments(ArrayList<ListAdapter.MarkerItem> markerList, boolean isServiceCenter) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_marker_list", markerList);
        args.putBoolean("is_service_center_only", isServiceCenter);
        return args;
    }

    @Override
    public String getTitle() { return title; }

    @Override
    public NavigationType getBackType() {
        return NavigationType.BACK;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_batt_exp_list, container, false);
        Bundle args = getArguments();
        boolean isServiceOnly = false;
        if (args != null) {
            isServiceOnly = args.getBoolean("is_service_center_only", false);
            markers = args.getParcelableArrayList("key_marker_list");
        }

        adapter = new ListAdapter(getActivity(), isServiceOnly);
        // Null when there were no arguments or the list key was absent; an empty but non-null list
        // still goes to setItems and leaves the title empty.
        if (markers == null) {
            adapter.showEmptyState();
        } else {
            if (markers.size() > 0) {
                title = NetworkUtils.formatTitle(markers.get(0).getName());
            }
            adapter.setItems(markers);
        }

        listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // Set pinned header
        View pinnedView = inflater.inflate(R.layout.batt_exp_list_header, listView, false);
        listView.setPinnedHeaderView(pinnedView);
        listView.setOnScrollListener(adapter);

        listView.setTextFilterEnabled(true);
        // Assigned after the marker-derived title, so with the flag set the service-center string
        // always wins.
        if (isServiceOnly) {
            title = getResources().getString(R.string.map_service_center_list);
        }

        return view;
    }

}
