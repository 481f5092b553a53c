/*
 * Hosts the ride status page: a view pager of tabs from RideStatusPagerAdapter linked to a tab
 * layout, opened at the tab index given in the arguments. It sets the action bar title and colour,
 * and listens for action bar animation only while resumed. The activity-scoped RideStatusViewModel
 * loads statistics when the view is created and syncs ride data on every resume.
 */
package com.galmetia.smartclient.pairwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.TitledPage;
import com.galmetia.smartclient.databinding.TabPagerBinding;
import com.google.android.material.tabs.TabLayoutMediator;

public class RideStatusFragment extends TitledPage implements ActionBar.ActionBarAnimationListener {
	/**
	 * Set once, either when the action bar is not animating at view creation or when its animation
	 * finishes.
	 */
	private boolean initialized = false;
	private TabPagerBinding binding;
	private RideStatusViewModel viewModel;

	private void markInitialized() {
		initialized = true;
	}

	public static RideStatusFragment newInstance(Bundle args) {
		RideStatusFragment fragment = new RideStatusFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAnimationFinished() {
		if (initialized) return;
		markInitialized();
	}

	@Override
	public void onAnimationStarted() {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();
		// Defaults to the first tab; an index at or past the item count is ignored and the pager
		// keeps its default.
		int targetTabIndex = args != null ? args.getInt("target_tab", 0) : 0;

		this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_ride_status, container, false);

		RideStatusPagerAdapter adapter = new RideStatusPagerAdapter(this);
		binding.viewPager.setAdapter(adapter);

		if (targetTabIndex < adapter.getItemCount()) {
			binding.viewPager.setCurrentItem(targetTabIndex, false);
		}
		new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) -> {
			tab.setText(adapter.getTab(position).titleResId);
		}).attach();

		ActionBar actionBar = ActionBar.getInstance();
		actionBar.setTitleScene(getResources().getString(R.string.side_menu_dashboard), 3, 0, true);
		actionBar.setBarColor(255, 0xFAFAFA);

		if (actionBar.isAnimating() == false) {
			markInitialized();
		}

		return binding.getRoot();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActionBar.getInstance().removeAnimationListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar.getInstance().addAnimationListener(this);

		// viewModel is assigned in onViewCreated, which runs before onResume.
		viewModel.syncRideData();
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		viewModel = new ViewModelProvider(requireActivity()).get(RideStatusViewModel.class);
		viewModel.loadStatistics();

		// Ties the binding's observed data to this fragment's lifecycle.
		binding.setLifecycleOwner(this);
	}
}
