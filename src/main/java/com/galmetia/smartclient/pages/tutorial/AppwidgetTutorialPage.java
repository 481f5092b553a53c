/*
 * Shows the three-step app widget tutorial as a swipeable ViewPager2 with a dot indicator, built
 * from the shared page_tutorial layout. The page list is built lazily by getTutorialPages and
 * shared by the adapter and the scroll callback. The callback is registered in onResume and
 * removed in onPause, so it only runs while the page is visible. The settings button is hidden
 * here; only the close button navigates, and it returns to the main page.
 */
package com.galmetia.smartclient.pages.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.util.NaviUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.List;

public class AppwidgetTutorialPage extends HostedFragment {

    @BindView(R.id.tutorial_viewpager)
    ViewPager2 viewPager;
    @BindView(R.id.view_pager_indicator)
    TabLayout pagerIndicator;
    @BindView(R.id.goto_setting_button)
    View gotoSettingButton;
    @BindView(R.id.close_page_button)
    View closeButton;

    /**
     * Cached page list; null until getTutorialPages first runs.
     */
    private List<TutorialPage> tutorialPages;
    /**
     * Returns the cached list or builds it once, so the adapter and the scroll callback see the
     * same fixed-size list of three pages.
     */
    private List<TutorialPage> getTutorialPages() {
        if (tutorialPages != null) {
            return tutorialPages;
        }

        // Every page uses a static drawable with the Lottie flag off, so the adapter shows the
        // icon view and cancels the animation.
        return tutorialPages = Arrays.asList(
                // appwidget tutorial page1
                TutorialPage.builder()
                        .setResId(R.drawable.tutorial_stamp_step_page1)
                        .setWithLottieAnimation(false)
                        .setTitleResId(R.string.widget_tutorial_1_title_android)
                        .setDescriptionResId(R.string.widget_tutorial_1_description_android)
                        .build(),

                // appwidget tutorial page2
                TutorialPage.builder()
                        .setResId(R.drawable.tutorial_stamp_step_page2)
                        .setWithLottieAnimation(false)
                        .setTitleResId(R.string.widget_tutorial_2_title_android)
                        .setDescriptionResId(R.string.widget_tutorial_2_description_android)
                        .build(),

                // appwidget tutorial page3
                TutorialPage.builder()
                        .setResId(R.drawable.tutorial_stamp_step_page3)
                        .setWithLottieAnimation(false)
                        .setTitleResId(R.string.widget_tutorial_3_title_android)
                        .setDescriptionResId(R.string.widget_tutorial_3_description_android)
                        .build()
        );
    }

    public static AppwidgetTutorialPage newInstance() {
        AppwidgetTutorialPage appwidgetTutorialPage = new AppwidgetTutorialPage();
        return appwidgetTutorialPage;
    }

    /**
     * Removes the callback registered in onResume so that pausing and resuming never registers it
     * twice.
     */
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

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ActionBar.getInstance().hide();
        NaviUtils.setActivePage(this);
        View view = layoutInflater.inflate(R.layout.page_tutorial, viewGroup, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * viewPager is null before onCreateView binds it, which is why both lifecycle hooks check it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null) {
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // The settings button from the shared layout is not used on this page, so it is removed
        // from the layout rather than just made invisible.
        gotoSettingButton.setVisibility(View.GONE);

        // setAdapter has to come before the mediator is attached, since TabLayoutMediator requires
        // the ViewPager2 to have an adapter at that point.
        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(getContext(), getTutorialPages());
        viewPager.setAdapter(tutorialPagerAdapter);

        // The empty tab configurator leaves each tab without text or icon, so the indicator shows
        // one bare tab per page.
        new TabLayoutMediator(pagerIndicator, viewPager, (tab, position) -> {
        }).attach();
    }

    /**
     * Enables the settings button only while the last page is the leftmost visible page. With
     * three pages, position 2 enables it and positions 0 and 1 disable it, including while swiping
     * from page 1 to page 2.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            gotoSettingButton.setEnabled(position == getTutorialPages().size() - 1);
        }
    };
}
