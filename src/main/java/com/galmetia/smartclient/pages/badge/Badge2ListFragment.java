/*
 * Shows a three-column grid with a scooter picker row, badge-2 items and badge-1 items, backed by
 * the activity-scoped AchievementViewModel and ProfileViewModel. onViewCreated gets both view
 * models and injects the badge model with the current user's NetworkUtils component. It then calls
 * resetSelectedScooterIfNeeded, which decides from a back-stack key whether to reset the selected
 * scooter before the adapter is built. onResume refreshes the profile and fetches both badge
 * kinds. A click stores the item as the selected badge and navigates to the matching detail
 * screen.
 */
package com.galmetia.smartclient.pages.badge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.recyclerview.widget.GridLayoutManager;

import com.galmetia.common.ui.badge.model.AchievementInfo;
import com.galmetia.common.ui.badge.model.ScooterBadgeInfo;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.event.BadgeClickEvent;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.viewmodel.ProfileViewModel;

import databinding.FragmentBadge2ListBinding;

import java.util.List;

import achievement.AchievementViewModel;

import adapter.CompositeAdapter;

import logging.Logger;

import items.Badge1ClickItem;
import items.Badge2ClickItem;

public class Badge2ListFragment extends BaseFragment2 {

    private AchievementViewModel badgeViewModel;
    private ProfileViewModel scooterViewModel;

    private FragmentBadge2ListBinding binding;

    @Override
    public String getTitle() {
        return getString(R.string.achievement_title);
    }

    @Override
    public BaseFragment2.NavigationType getNavigationType() {
        return BaseFragment2.NavigationType.CLOSE;
    }

    @Override
    public void onCloseClicked() {
        // When the account settings screen is on the back stack, close goes back to it instead of
        // the default close.
        if (NavigationHelper.isInBackStack(getActivity(), R.id.accountSettingFragment))
            NavigationHelper.navigateBack(getActivity());
        else
            super.onCloseClicked();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Logger.debug("Badge2ListFragment","onCreateView");
        NavigationHelper.setupNavigation(this);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_badge2_list, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("Badge2ListFragment","onResume");
        // The view models used here are assigned in onViewCreated, which runs before onResume.
        scooterViewModel.refresh();

        badgeViewModel.getBadge2Data().fetchBadges();
        badgeViewModel.getBadge1Data().fetchAchievements();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.scooterViewModel = new ViewModelProvider(requireActivity()).get(ProfileViewModel.class);

        this.badgeViewModel = new ViewModelProvider(requireActivity()).get(AchievementViewModel.class);
        binding.setViewModel(badgeViewModel);

        // Injection happens before resetSelectedScooterIfNeeded, which may call
        // resetSelectedScooter and setScooters on this view model.
        NetworkUtils.getComponent(AppSession.getInstance().getUser()).inject(badgeViewModel);

        resetSelectedScooterIfNeeded();
    }

    // region Action

    private void onResetChecked(Boolean state) {
        Logger.debug("Badge2ListFragment", "checkResetSelectedScooter= " + state);
        // Either way, the scooter list is reloaded and a fresh adapter is built.
        if (state) {
            badgeViewModel.resetSelectedScooter();
        }

        refreshScooterList();
    }

    private void onBadge2Clicked(View view, AchievementInfo item) {
        // Expects item.getBadge() to be non-null, since its title is read here, for logging and
        // for analytics.
        Logger.debug("Badge2ListFragment", "badge 2 click : " + item.getBadge().getTitle());

        trackBadgeClick(item.getBadge().getTitle());

        // The item is passed to the badge-2 selected-badge source before navigating.
        // Badge2DetailFragment renders whatever that same source delivers.
        badgeViewModel.getBadge2Data().getSelectedBadge().p(item);

        NavigationHelper.navigate(
                getView(),
                R.id.action_badge2ListFragment_to_Badge2DetailFragment,
                getNavOptions()
        );
    }

    private void onBadge1Clicked(View view, AchievementInfo item) {
        Logger.debug("Badge2ListFragment", "badge 1 click : " + item.getBadge().getTitle());

        trackBadgeClick(item.getBadge().getTitle());

        // Badge-1 items use the badge-1 selection instead, and they also pass the badge URL as the
        // "url" argument to the achievement detail destination.
        badgeViewModel.getBadge1Data().getSelectedBadge().p(item);

        Bundle data = new Bundle();
        data.putString("url", item.getBadge().getUrl());

        NavigationHelper.navigateWithArgs(
                getView(),
                R.id.action_badge2ListFragment_to_achievementDetail,
                data,
                getNavOptions()
        );
    }

    private void onScooterSelected(ScooterBadgeInfo selectedScooter) {
        // A null selection from the picker is logged and the current selection is kept.
        if (selectedScooter == null) {
            Logger.warn("Badge2ListFragment", "Select scooter is null");
            return;
        }

        badgeViewModel.setSelectedScooter(selectedScooter);
    }

    // endregion

    // region Analytics
    private void trackBadgeClick(String badgeTitle) {
        BadgeClickEvent event = BadgeClickEvent.create(badgeTitle);
        Analytics.logEvent(event);
    }
    // endregion

    // region Utils
    private void refreshScooterList() {
        // The scooters come from AppSession each time, and the whole adapter is rebuilt rather
        // than updated.
        this.badgeViewModel.setScooters(AppSession.getInstance().getScooters());
        setupAdapter();
    }

    public static String getScooterLabel(Context context, ScooterBadgeInfo item) {
        // Returns "" when either argument is null. Otherwise the nickname is used if there is one,
        // or else the status string in parentheses, then " Vin: ", then getVinSuffix(6).
        if (context == null || item == null)
            return "";

        return item.hasNickname() ? item.getNickname() :
                "(" + context.getString(R.string.badge_scooter_status) + ") Vin: " + item.getVinSuffix(6);
    }

    private void setupAdapter() {
        final CompositeAdapter adapter = new CompositeAdapter();
        // Items are added in a fixed order: picker, badge-2, then badge-1.
        adapter.addItem(new ScooterPickerItem(
                scooterViewModel,
                badgeViewModel,
                getViewLifecycleOwner(),
                this::showScooterPicker
        ));
        adapter.addItem(new Badge2ClickItem(
                badgeViewModel,
                getViewLifecycleOwner(),
                this::onBadge2Clicked
        ));
        adapter.addItem(new Badge1ClickItem(
                badgeViewModel,
                getViewLifecycleOwner(),
                this::onBadge1Clicked
        ));

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-span positions take all 3 columns and the others take 1, so normal badge
                // cells sit three to a row.
                return adapter.isFullSpan(position) ? 3 : 1;
            }
        });

        binding.badgeList.setLayoutManager(layoutManager);
        binding.badgeList.setAdapter(adapter);
    }

    private void showScooterPicker() {
        ScooterBadgeInfo currentSelectedScooter =
                badgeViewModel.getBadge2Data().getSelectedScooter().f();
        List<ScooterBadgeInfo> scooterList =
                badgeViewModel.getBadge2Data().getScooterList().f();

        // The picker is shown only when both the current selection and the list are present.
        // Otherwise a tap only logs a warning.
        if (currentSelectedScooter == null || scooterList == null) {
            Logger.warn("Badge2ListFragment", "scooter is null or scooter list is null");
            return;
        }

        PairingStateMachine pairingStateMachine = new PairingStateMachine(getContext());
        pairingStateMachine.show(
                currentSelectedScooter,
                scooterList,
                this::onScooterSelected
        );

    }

    /**
     * With an entry from B(), the key is read with TRUE as the fallback and observed by
     * onResetChecked. Badge2DetailFragment's back handler passes false for this key. With no
     * entry, the selection is reset and the list refreshed at once.
     */
    public void resetSelectedScooterIfNeeded() {
        final NavBackStackEntry navController = NavigationHelper.getNavController(requireActivity()).B();

        if (navController != null)
            navController.h()
                    .g("key_should_reset_select_scooter", Boolean.TRUE)
                    .i(getViewLifecycleOwner(), this::onResetChecked);
        else {
            badgeViewModel.resetSelectedScooter();
            refreshScooterList();
        }
    }
    // endRegion

}
