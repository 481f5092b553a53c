/*
 * Shows a one-page traction-control tutorial in a ViewPager2, with a button that opens the setup
 * page on the traction control entry and a close button that goes back. onCreateView finds the
 * views and wires the buttons. onViewCreated then builds the page list and adapter and attaches
 * the tab indicator. A page-change callback is registered in onResume and removed in onPause, so
 * it is active only while the page is resumed.
 */
package com.galmetia.smartclient.pages.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.setup.SetupPage;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.List;

import logging.Logger;

public class TcsTutorialPage extends BaseFragment {
    public static String TAG="TcsTutorialPage";
    ViewPager2 viewPager;
    TabLayout tabLayout;
    View goToSettingButton;
    View closePageButton;

    private List<TutorialItem> tutorialItems;
    /**
     * Only forwards to the superclass. It is registered and unregistered as a pair in onResume and
     * onPause.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    };

    private void onGotoSettingClick(View v) {
        gotoSetting();
    }

    private void onCloseClick(View v) {
        closePage();
    }

    private static void configureTab(@NonNull final TabLayout.Tab tab, final int position) {
        // Tabs need no per-position setup.
    }

    /**
     * Built lazily and cached on the fragment, so later calls return the same list. The
     * description is chosen once, at first use, from the scooter's capability.
     */
    private List<TutorialItem> getTutorialItems(){
        if(tutorialItems == null){
            // Scooters that support advanced traction control get the advanced text; all others
            // get the basic text.
            int infoRid = ScooterFactory.getScooter().isSupportAdvTractionControl() ? R.string.tcs_tutorial_description_advance : R.string.tcs_tutorial_description_basic;
            tutorialItems = Arrays.asList(TutorialItem.builder().
                    setIndex(0).
                    setFullScreen(true).
                    setLottieFile("lottie_tcs_tutorial/android_tcs.json").
                    setImagesPath("lottie_tcs_tutorial/images").
                    setTitle(R.string.tcs_tutorial_title).
                    setDescription(infoRid).
                    build());
        }
        return tutorialItems;
    }

    public void gotoSetting() {
        // The setup page is given arguments that point it at the traction_control entry. The
        // button is used as the navigation anchor view.
        NavigationHelper.navigate(goToSettingButton, R.id.action_tcsTutorialPage_to_setupPage, SetupPage.createArguments(R.id.traction_control));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        NavigationHelper.inject(this);
        View view = inflater.inflate(R.layout.page_tutorial, container, false);
        viewPager = view.findViewById(R.id.tutorial_viewpager);
        tabLayout = view.findViewById(R.id.view_pager_indicator);
        goToSettingButton = view.findViewById(R.id.goto_setting_button);
        goToSettingButton.setOnClickListener(this::onGotoSettingClick);
        closePageButton = view.findViewById(R.id.close_page_button);
        closePageButton.setOnClickListener(this::onCloseClick);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The viewPager check keeps this safe if the lifecycle runs before onCreateView has
        // assigned the field.
        if(viewPager != null)
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(viewPager != null)
            viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-enabled each time the view is created, because the same view object is reused as the
        // navigation anchor in gotoSetting.
        goToSettingButton.setEnabled(true);
        List<TutorialItem> li = getTutorialItems();
        if(li == null){
            Logger.error(TAG,"li is null");
            return;
        }
        ((FlatButton)view.findViewById(R.id.goto_setting_button)).setText(R.string.general_lets_go_button);

        TutorialAdapter adapter = new TutorialAdapter(getContext(), li,  R.layout.tutorial_lottie_scale_item_layout);

        viewPager.setAdapter(adapter);
        // An indicator for one page is pointless. With the single item built in getTutorialItems,
        // it is always hidden here.
        if(li.size() <= 1){
            tabLayout.setVisibility(View.GONE);
        }
        // The mediator is still attached while hidden, which keeps the tab count in step with the
        // adapter.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab, position)
        ).attach();
    }

    /**
     * Pops back through NavigationHelper, using the host activity.
     */
    public void closePage(){
        NavigationHelper.goBack(getActivity());
    }
}
