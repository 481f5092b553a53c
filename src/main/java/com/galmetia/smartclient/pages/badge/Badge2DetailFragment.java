/*
 * Shows the details of the badge that is currently selected in the activity-scoped
 * AchievementViewModel. onViewCreated gets the view model and registers onBadgeUpdated on its
 * badge-2 selected-badge source. Each delivered badge goes through renderBadge, which fills the
 * mission condition, requirement text, large image and level rows, or only hides the level
 * section. onResume asks the badge-2 data to fetch the badge detail, which relies on
 * badgeViewModel having been set in onViewCreated, since that always runs first. Both large and
 * small images go through loadBadgeImage, with the file hash as the signature.
 */
package com.galmetia.smartclient.pages.badge;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;

import b4.g_2;

import com.galmetia.common.ui.badge.model.AchievementInfo;
import com.galmetia.common.ui.badge.model.BadgeLevelEntity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.NavigationHelper;

import databinding.FragmentBadge2DetailBinding;

import e4.a_2;

import java.util.List;

import achievement.AchievementViewModel;

import color.ColorExtractor;

import r4.h_2;
import r4.k_2;

import logging.Logger;

public class Badge2DetailFragment extends BaseFragment2 {

    private AchievementViewModel badgeViewModel;
    private FragmentBadge2DetailBinding binding;

    /**
     * Offers back-and-close only when badge2ListFragment is on the back stack; otherwise only
     * close is offered.
     */
    @Override
    public NavigationType getNavigationType() {
        if (NavigationHelper.isInBackStack(getActivity(), R.id.badge2ListFragment))
            return NavigationType.BACK_AND_CLOSE;
        return NavigationType.CLOSE;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public BackgroundStyle getActionBarScene() {
        Logger.debug("Badge2DetailFragment", "getActionBarScene");
        return BackgroundStyle.WHITE_TRANSPARENT;
    }

    @Override
    public void onBackClicked() {
        // Passes key_should_reset_select_scooter with false to the entry from I(), when there is
        // one. Badge2ListFragment reads the same key with true as its fallback and resets its
        // selected scooter only when the value is true.
        final NavBackStackEntry navController = NavigationHelper.getNavController(requireActivity()).I();
        if (navController != null)
            navController.h().l("key_should_reset_select_scooter", false);

        super.onBackClicked();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Logger.debug("Badge2DetailFragment", "onCreateView");

        // The layout is inflated without attaching it to container, and the binding is given this
        // fragment as lifecycle owner.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_badge2_detail, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is fetched on every resume, not only on the first creation of the view.
        badgeViewModel.getBadge2Data().fetchBadgeDetail();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this is the same instance that Badge2ListFragment uses to
        // store the clicked badge before navigating here.
        this.badgeViewModel = new ViewModelProvider(requireActivity()).get(AchievementViewModel.class);
        binding.setViewModel(badgeViewModel);
        badgeViewModel.getBadge2Data()
                .getSelectedBadge()
                .i(getViewLifecycleOwner(), this::onBadgeUpdated);
    }

    private void onBadgeUpdated(AchievementInfo achievementInfo) {
        renderBadge(achievementInfo);
    }

    /**
     * The order of checks decides the text. Level 0 always shows the lock text, even for a
     * completed badge. Completed wins over unavailable. For example, level 2, not completed and
     * not available gives the expired text, and only an available, unfinished badge above level 0
     * gets the level-up text.
     */
    private void showMissionCondition(AchievementInfo achievementInfo) {
        int badgeLevel = achievementInfo.getCurrentLevel();
        if (badgeLevel == 0) {
            binding.missionConditionText.setText(R.string.mission_condition_lock);
        } else if (achievementInfo.isCompleted()) {
            binding.missionConditionText.setText(R.string.mission_condition_complete);
        } else if (!achievementInfo.isAvailable()) {
            binding.missionConditionText.setText(R.string.mission_condition_expired);
        } else
            binding.missionConditionText.setText(R.string.mission_condition_levelup);
    }

    private void loadLargeBadgeImage(AchievementInfo achievementInfo) {
        BadgeLevelEntity badgeLevelEntity = achievementInfo.getCurrentLevelEntity();
        // With no current level entity, the warning is logged and the image and title color are
        // left as they were.
        if (badgeLevelEntity == null) {
            Logger.warn("Badge2DetailFragment", "badge file is null");
            return;
        }
        loadBadgeImage(badgeLevelEntity.getLargeFileName(), badgeLevelEntity.getLargeFileHash(),
                new h_2<Bitmap>() {
                    @Override
                    public void g(Bitmap bitmap, q4.c_2<? super Bitmap> transition) {
                        binding.badgeImage.setImageBitmap(bitmap);

                        // The title text color is derived from the bitmap just loaded, so it
                        // changes with each badge image.
                        int color = ColorExtractor.getTextColor(bitmap);

                        binding.badgeTitleText.setTextColor(color);
                    }
                });
    }

    private void showMedalTarget(AchievementInfo achievementInfo) {
        // The target comes from the next level if there is one, otherwise from the current level,
        // otherwise it stays 0.
        double medalTarget = 0;
        if (achievementInfo.getNextLevelEntity() != null) {
            medalTarget = achievementInfo.getNextLevelEntity().getMedalTarget();
        } else if (achievementInfo.getCurrentLevelEntity() != null) {
            medalTarget = achievementInfo.getCurrentLevelEntity().getMedalTarget();
        }
        String medalTargetString = String.valueOf(medalTarget);
        // Whole values drop the decimal part, so 5.0 becomes "5", while 2.5 stays "2.5". Infinity
        // is excluded so it is never cast to int, and NaN fails the equality check, so it keeps
        // its double text.
        if (medalTarget == Math.floor(medalTarget) && !Double.isInfinite(medalTarget)) {
            medalTargetString = String.valueOf((int) medalTarget);
        }
        String badgeRequirements = "";
        if (achievementInfo.getBadge() != null && achievementInfo.getBadge().getRule() != null) {
            String badgeRules = achievementInfo.getBadge().getRule();
            // Every "%@" in the rule is replaced with the target. A badge without a rule gets an
            // empty requirement text.
            badgeRequirements = badgeRules.replace("%@", medalTargetString);
        }
        binding.badgeRequirementText.setText(badgeRequirements);
    }

    private View createLevelView(int current, BadgeLevelEntity badgeLevelEntity) {
        // Each row gets weight 1 in the level container. The params are set by hand because the
        // row is inflated with a null parent.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.badge_level_item, null);
        view.setLayoutParams(layoutParams);

        final TextView levelText = view.findViewById(R.id.tv_level);
        levelText.setText(getString(R.string.badge_level_indicator) + badgeLevelEntity.getLevel());

        final ImageView levelBadge = view.findViewById(R.id.iv_level_badge);

        // Levels up to and including the current one get dark text and their small image. Higher
        // levels get the same color with an 80 alpha prefix and no image. For example, with
        // current 2, levels 1 and 2 are shown in full and level 3 is dimmed.
        if (badgeLevelEntity.getLevel() <= current) {
            levelText.setTextColor(Color.parseColor("#323237"));
            this.loadBadgeImage(
                    badgeLevelEntity.getSmallFileName(),
                    badgeLevelEntity.getSmallFileHash(),
                    new h_2<Bitmap>() {
                        @Override
                        public void g(Bitmap bitmap, q4.c_2<? super Bitmap> transition) {
                            levelBadge.setImageBitmap(bitmap);
                        }
                    });
        } else {
            levelText.setTextColor(Color.parseColor("#80323237"));
        }
        return view;
    }

    // Utils
    private void loadBadgeImage(String url, String signature, k_2<Bitmap> target) {
        // Callers pass a level entity's file name as url and its file hash as signature. The hash
        // is wrapped in s4.c_2, and the target's g callback receives the bitmap.
        g_2.x(this.getActivity())
                .t(url)
                .R()
                .L(a_2.PREFER_ARGB_8888)
                .J()
                .z(new s4.c_2(signature))
                .p(target);
    }

    private void observeBadge() {
        // Registers showMissionCondition on the same selected-badge source, so the mission text
        // follows later badge updates. It is called from renderBadge each time a badge is
        // rendered.
        badgeViewModel.getBadge2Data()
                .getSelectedBadge()
                .i(getViewLifecycleOwner(), this::showMissionCondition);
    }

    private void showLevels(AchievementInfo achievementInfo) {
        // Existing rows are removed first, so rendering again does not stack duplicate rows.
        binding.levelContainer.removeAllViews();

        int currentLevel = achievementInfo.getCurrentLevel();

        List<BadgeLevelEntity> levels = achievementInfo.getLevelEntities();
        if (levels == null) {
            Logger.warn("Badge2DetailFragment", "Level list is null.");
            return;
        }

        for (int i = 0; i < levels.size(); i++) {
            View levelView = createLevelView(currentLevel, levels.get(i));
            binding.levelContainer.addView(levelView);
        }
    }

    private void renderBadge(AchievementInfo badgeInfo) {
        // A null info, a missing badge, or a badge with at most one level only hides the level
        // section. Mission, requirement and image are then not updated. A single-level badge, for
        // example, stops here.
        if (
                badgeInfo == null ||
                        badgeInfo.getBadge() == null ||
                        badgeInfo.getBadge().getLevels().size() <= 1
        ) {
            binding.levelContainer.setVisibility(View.GONE);
            binding.levelTitle.setVisibility(View.GONE);
            return;
        }

        // Only whether the badge URL is empty is logged, never the URL itself.
        Logger.debug("Badge2DetailFragment", "badge url is empty:" + TextUtils.isEmpty(badgeInfo.getBadge().getUrl()));

        observeBadge();
        showMedalTarget(badgeInfo);
        loadLargeBadgeImage(badgeInfo);
        showLevels(badgeInfo);
    }

}
