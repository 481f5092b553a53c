/*
 * Shows a single-page intro whose only page plays a Lottie animation loaded from the app assets.
 * It uses the same page_tutorial layout, lazy page list and resume/pause callback pairing as the
 * widget tutorial. Here the settings button is kept and relabelled: it opens settings, and the
 * close button returns to the main page.
 */
package com.galmetia.smartclient.pages.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import app.log.AppLog;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.List;

public class LandingPageIntro extends HostedFragment {
    /**
     * Log tag used for errors raised by this page.
     */
    public static String TAG = "LandingPageIntro";
    @BindView(R.id.tutorial_viewpager)
    ViewPager2 viewPager;
    @BindView(R.id.view_pager_indicator)
    TabLayout pagerIndicator;
    @BindView(R.id.goto_setting_button)
    View gotoSettingButton;
    @BindView(R.id.close_page_button)
    View closeButton;

    private List<TutorialPage> tutorialPages;
    private List<TutorialPage> getTutorialPages() {
        if (tutorialPages != null) {
            return tutorialPages;
        }

        // Single page with resId 0 and the Lottie flag on, so the adapter plays the asset set
        // through setLottieSource instead of a raw resource.
        return tutorialPages = Arrays.asList(
                TutorialPage.builder()
                        .setResId(0)
                        .setWithLottieAnimation(true)
                        .setTitleResId(R.string.iq_connect_landing_introduction_title)
                        .setDescriptionResId(R.string.iq_connect_landing_introduction_description)
                        .build()
        );

    }

    public static LandingPageIntro newInstance() {
        LandingPageIntro landingPageIntro = new LandingPageIntro();
        return landingPageIntro;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @OnClick(R.id.close_page_button)
    public void close() {
        NaviUtils.showMainPage(getActivity());
    }

    @OnClick(R.id.goto_setting_button)
    public void goToSetting() {
        // Hands navigation to NaviUtils.openSettings for the current activity.
        NaviUtils.openSettings(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ActionBar.getInstance().hide();
        NaviUtils.setActivePage(this);
        View view = layoutInflater.inflate(R.layout.page_tutorial, viewGroup, false);
        // Binds the fields and the two click handlers through LandingPageIntro_ViewBinding before
        // the view is returned.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null) {
            // Registering here and removing in onPause limits the scroll callback to the time the
            // page is in the foreground.
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The list is read once and reused below for the adapter and the indicator visibility
        // check.
        final List<TutorialPage> pages = getTutorialPages();
        if (pages == null){
            AppLog.errorTagged(TAG,"li is null");
            return;
        }

        // Looks up the same view that is bound to gotoSettingButton, cast to FlatButton so its
        // label can be set from a string resource.
        FlatButton button = (FlatButton)view.findViewById(R.id.goto_setting_button);
        button.setText(R.string.general_lets_go_button);

        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(getContext(), pages);
        // Must be set before the adapter is attached, because onBindViewHolder reads these paths
        // when it binds the Lottie page.
        tutorialPagerAdapter.setLottieSource("lottie_scooter_page_intro/scooter_page_intro.json",
                "lottie_scooter_page_intro/images");
        viewPager.setAdapter(tutorialPagerAdapter);

        // With one page, the indicator would show a lone dot, so it is hidden; with two or more
        // pages it stays visible.
        if (pages.size() <= 1) {
            pagerIndicator.setVisibility(View.GONE);
        }

        new TabLayoutMediator(pagerIndicator, viewPager, (tab, position) -> {
        }).attach();
    }

    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // With one page, size minus one is 0, so every scroll event reports position 0 and
            // enables the button.
            gotoSettingButton.setEnabled(position == getTutorialPages().size() - 1);
        }
    };
}
