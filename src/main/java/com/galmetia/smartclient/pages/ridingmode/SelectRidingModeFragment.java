/*
 * Shows the riding-mode picker and applies the rider's choice through a RidingModeViewModel scoped
 * to the host activity. onCreateView inflates the binding, creates the view model, then builds the
 * RidingModeAdapter from it, and the adapter reports taps back through onModeSelected. A tap is
 * tracked for analytics, shows a toast if BtServiceManager reports no iQ connection, and is still
 * passed to the view model. Changes to the view model's current mode redraw the whole list.
 */
package com.galmetia.smartclient.pages.ridingmode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.RidingModeEvent;
import com.galmetia.uilibgtc.data.RidingMode;
import com.galmetia.uilibgtc.viewmodel.RidingModeViewModel;

import e8.RidingModeBinding;

import s6.ModeConverter;

import logging.Logger;

/**
 * @see RidingModeAdapter
 */
public class SelectRidingModeFragment extends BaseFragment2 implements RidingModeAdapter.ModeSelectListener {
    private RidingModeBinding binding;

    /**
     * Set in initViewModel; setupAdapter reads it, so it must be assigned before the adapter is
     * built.
     */
    private RidingModeViewModel viewModel;
    private RidingModeAdapter adapter;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.debug("SelectRidingModeFragment", "onCreateView");
        NavigationHelper.inject(this);
        binding = RidingModeBinding.inflate(inflater, container, false);
        binding.setLifecycleOwner(this);

        // The order matters: setupAdapter passes viewModel into the adapter, so the view model has
        // to exist first.
        initViewModel();
        setupAdapter();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViewModel() {
        // The provider is given requireActivity(), so the instance is stored on the activity and
        // outlives this fragment's view. Any other caller that asks the same activity for
        // RidingModeViewModel gets the same object.
        viewModel = new ViewModelProvider(
                requireActivity(),
                App.getDIComponent().getRidingModeViewModelProvider()
        ).get(RidingModeViewModel.class);

        // The observer is bound to this fragment's view lifecycle, so it is removed when the view
        // is destroyed. It can fire with a stored value once the view is started.
        viewModel.getCurrentMode().observe(getViewLifecycleOwner(), this::refreshAdapter);
        binding.setViewModel(viewModel);
    }

    /**
     * The new mode is ignored; every row is rebound so each one can re-read the selection. The
     * null check covers a callback that arrives before setupAdapter.
     */
    private void refreshAdapter(RidingMode mode) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * DUAL and DIRT map to their own events. Every other value, including null, is tracked as
     * ROAD.
     */
    private void trackRidingMode(RidingMode mode) {
        Analytics.track(mode == RidingMode.DUAL
            ? RidingModeEvent.DUAL.getEventName()
            : (mode == RidingMode.DIRT
                ? RidingModeEvent.DIRT.getEventName()
                : RidingModeEvent.ROAD.getEventName())
        );
    }

    private void setupAdapter() {
        adapter = new RidingModeAdapter(viewModel, this);
        binding.setAdapter(adapter);
    }

    @Override
    public void onModeSelected(RidingMode mode) {
        trackRidingMode(mode);
        // The toast only warns. The mode below is set whether or not an iQ connection exists.
        if (!BtServiceManager.getInstance().isIqConnected()) {
            Toast.makeText(requireContext(), R.string.riding_mode_no_iq_toast, Toast.LENGTH_SHORT).show();
        }
        // The adapter's RidingMode is turned into the view model's type by its raw value through
        // ModeConverter.
        viewModel.setMode(ModeConverter.Companion.fromValue(mode.getValue()));
    }

    @Override
    public @NonNull BackgroundStyle getHeaderIconStyle() {
        return BackgroundStyle.WHITE_TRANSPARENT_ICON;
    }

    @Override
    public @NonNull String getHeaderTitle() {
        return getString(R.string.riding_mode_header);
    }

    @Override
    public @NonNull NavigationType getLeftButtonType() {
        return NavigationType.CLOSE;
    }
}
