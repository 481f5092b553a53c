/*
 * Shows the ride status screen as a ViewPager2 with tabs built from RideStatusAdapter, optionally
 * opening on the tab given by the target_tab argument. The activity-scoped MyRideViewModel is
 * loaded once when the view is created and refreshed on every resume. Each resume and each tab
 * selection reports an analytics screen: tab 0 as riding stats, any other tab as CO2 saved. The
 * selected tab's label uses a medium font and unselected labels a light font.
 */
package com.galmetia.smartclient.mg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.common.ui.component.FontTextView;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import databinding.MyRideStatusBinding;
import viewmodel.MyRideViewModel;

public class MyRideStatusFragment extends BaseFragment2 {

    private MyRideStatusBinding binding;
    private MyRideViewModel viewModel;

    @Override
    public BackgroundStyle getToolbarColor() {
        return BackgroundStyle.DARK_GREY_GREY;
    }

    @Override
    public String getTitle() {
        return getString(R.string.side_menu_dashboard);
    }

    @Override
    public NavigationType getNavigationStyle() {
        return NavigationType.BACK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defaults to the first tab. A value at or beyond the adapter's item count is ignored; for
        // example, target_tab 2 with two pages stays on tab 0.
        int targetTab = 0;

        Bundle extras = getArguments();
        if (extras != null)
            targetTab = extras.getInt("target_tab", 0);


        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_ride_status, container, false);

        RideStatusAdapter adapter = new RideStatusAdapter(getActivity());
        binding.viewPager.setAdapter(adapter);

        if (targetTab < adapter.getItemCount()) {
            // Passing false jumps straight to the page without scrolling. It is set before
            // setupTabs, so the mediator starts from this position.
            binding.viewPager.setCurrentItem(targetTab, false);
        }

        setupTabs(adapter);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // viewModel is assigned in onViewCreated, which runs before onResume, so it is already set
        // here.
        viewModel.refreshData();

        if (binding.tabLayout.getSelectedTabPosition() == 0) {
            Analytics.trackScreen(AnalyticsScreen.MY_RIDE_STATUS_RIDING_STATS);
        } else {
            Analytics.trackScreen(AnalyticsScreen.MY_RIDE_STATUS_CO2_SAVED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so the instance is shared with other fragments of that activity.
        viewModel = new ViewModelProvider(requireActivity()).get(MyRideViewModel.class);
        viewModel.loadData();

        binding.setLifecycleOwner(this);
    }

    private void setupTabs(RideStatusAdapter adapter) {
        // The mediator creates one tab per adapter page and calls bindTabTitle for each; attach
        // keeps tab selection and page swipes in step.
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
            bindTabTitle(adapter, tab, position);
        }).attach();

        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The font change relies on the custom view that bindTabTitle set for every tab.
                if (tab.getPosition() == 0)
                    Analytics.trackScreen(AnalyticsScreen.MY_RIDE_STATUS_RIDING_STATS);
                else
                    Analytics.trackScreen(AnalyticsScreen.MY_RIDE_STATUS_CO2_SAVED);
                ((FontTextView) tab.getCustomView().findViewById(R.id.tv_tab_name)).setTypeFace("SourceHanSansTW-Medium.otf");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((FontTextView) tab.getCustomView().findViewById(R.id.tv_tab_name)).setTypeFace("SourceHanSansTW-Light.otf");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private static void bindTabTitle(RideStatusAdapter adapter, TabLayout.Tab tab, int position) {
        // Every tab gets the tab_view_ride_status layout, whose tv_tab_name the selection listener
        // later restyles.
        tab.setCustomView(R.layout.tab_view_ride_status);
        TextView tabTextView = tab.getCustomView().findViewById(R.id.tv_tab_name);

        tabTextView.setText(adapter.getTabItem(position).title);
    }
}
