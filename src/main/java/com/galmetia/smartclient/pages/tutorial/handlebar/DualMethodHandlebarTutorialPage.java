/*
 * Shows a five-step tutorial in a swipeable ViewPager2 with a tab indicator, mixing still
 * drawables with two Lottie animations, and either closes to the main page or opens
 * SettingsPage2.doEnhancedSecurity. onCreateView hides the action bar, marks this fragment active,
 * inflates page_tutorial and binds views and clicks through ButterKnife. onViewCreated then hands
 * the cached page list to a TutorialPagerAdapter and links the indicator to it. A page-change
 * callback sets the settings button's enabled state from the pager position; it is registered in
 * onResume and removed in onPause, so it only acts while the fragment is resumed.
 */
package com.galmetia.smartclient.pages.tutorial.handlebar;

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
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.pages.tutorial.TutorialPage;
import com.galmetia.smartclient.pages.tutorial.TutorialPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.List;

public class DualMethodHandlebarTutorialPage extends HostedFragment {
    @BindView(R.id.tutorial_viewpager)
    ViewPager2 viewPager;

    @BindView(R.id.view_pager_indicator)
    TabLayout pagerIndicator;

    @BindView(R.id.goto_setting_button)
    View gotoSettingButton;

    @BindView(R.id.close_page_button)
    View closeButton;

    /**
     * Null until getTutorialPages first builds it; after that the adapter and the scroll callback
     * share this one list.
     */
    private List<TutorialPage> tutorialPages;
    // The settings button is only enabled on the last tutorial page.
    private ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // With five pages the button is enabled only when the leftmost visible page is index
            // 4. Swiping back from it drops position to 3 at once and disables the button.
            gotoSettingButton.setEnabled(position == getTutorialPages().size() - 1);
        }
    };

    /**
     * Built on the first call and cached, so the size checked in the callback is that of the list
     * the adapter was given.
     */
    private List<TutorialPage> getTutorialPages() {
        if (this.tutorialPages != null) return this.tutorialPages;

        // Pages at index 2 and 4 pass raw resources and set the Lottie flag, while the other three
        // pass drawables with the flag false. Each flag is paired with a resource of the matching
        // kind.
        return this.tutorialPages = Arrays.asList(
                TutorialPage.builder()
                        .setResId(R.drawable.handlebar_tutorial_page1)
                        .setWithLottieAnimation(false)
                        .setTitleResId(R.string.tutorial_enhanced_handlebar_lock_title_1)
                        .setDescriptionResId(R.string.tutorial_enhanced_handlebar_lock_description_1)
                        .build(),
                TutorialPage.builder()
                        .setResId(R.drawable.handlebar_tutorial_page4)
                        .setWithLottieAnimation(false)
                        .setTitleResId(R.string.tutorial_enhanced_handlebar_lock_title_2)
                        .setDescriptionResId(R.string.tutorial_enhanced_handlebar_lock_description_2)
                        .build(),
                TutorialPage.builder()
                        .setResId(R.raw.android_1_wave)
                        .setWithLottieAnimation(true)
                        .setTitleResId(R.string.tutorial_enhanced_handlebar_lock_title_3)
                        .setDescriptionResId(R.string.tutorial_enhanced_handlebar_lock_description_3)
                        .build(),
                TutorialPage.builder()
                        .setResId(R.drawable.handlebar_tutorial_page4_n)
                        .setWithLottieAnimation(false)
                        .setTitleResId(R.string.tutorial_enhanced_handlebar_lock_title_4)
                        .setDescriptionResId(R.string.tutorial_enhanced_handlebar_lock_description_4)
                        .build(),
                TutorialPage.builder()
                        .setResId(R.raw.android_2_wave)
                        .setWithLottieAnimation(true)
                        .setTitleResId(R.string.tutorial_enhanced_handlebar_lock_title_5)
                        .setDescriptionResId(R.string.tutorial_enhanced_handlebar_lock_description_5)
                        .build()
        );
    }

    public static DualMethodHandlebarTutorialPage newInstance() {
        return new DualMethodHandlebarTutorialPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // viewPager is assigned only by ButterKnife.bind in onCreateView, so it stays null when no
        // view was created.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
    }

    @OnClick(R.id.close_page_button)
    public void close() {
        NaviUtils.showMainPage(getActivity());
    }

    @OnClick(R.id.goto_setting_button)
    public void goToSetting() {
        SettingsPage2.doEnhancedSecurity(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view creation hides the shared action bar and records this fragment as the active
        // page.
        ActionBar.getInstance().hide();
        NaviUtils.setActivePage(this);
        View mView = inflater.inflate(R.layout.page_tutorial, container, false);
        // Fills the @BindView fields and wires both click handlers; those fields are null before
        // this call.
        ButterKnife.bind(this, mView);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewPager != null) {
            viewPager.registerOnPageChangeCallback(pageChangeListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TutorialPagerAdapter adapter = new TutorialPagerAdapter(getContext(), getTutorialPages());
        viewPager.setAdapter(adapter);
        // The tab lambda does nothing, so tabs get no text or icon. attach must follow setAdapter,
        // because TabLayoutMediator refuses a pager that has no adapter.
        new TabLayoutMediator(pagerIndicator, viewPager, (tab, position) -> {

        }).attach();
    }
}
