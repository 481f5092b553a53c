/*
 * Shows a three-page pager of proximity tips, each one a VideoTipPage, with an indicator, a
 * dismiss button and a button that opens proximity setup. onCreateView inflates the layout, marks
 * this page active, hides the action bar, looks up the views and attaches click handlers.
 * onActivityCreated reads the setup button height from resources, builds the adapter with it and
 * binds the pager and indicator. When the view is destroyed, the cached players for the three tip
 * videos are released.
 */
package com.galmetia.smartclient.setup;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.util.CachedMediaPlayer;
import com.galmetia.smartclient.util.NaviUtils;

import java.util.ArrayList;

public class ProximityHowToUsePage extends HostedFragment {
    private GoPager pager;
    private ViewPagerIndicator indicator;
    private FlatButton gotoSetupButton;
    private FlatButton dismissButton;

    /**
     * Goes back through the host, which closes this tips page.
     */
    private void onDismissClicked(View v) {
        this.host.onBackPressed();
    }

    /**
     * Hands the host to NaviUtils, which opens proximity setup.
     */
    private void onGoToSetupClicked(View v) {
        NaviUtils.openProximitySetup(this.host);
    }

    public static ProximityHowToUsePage newInstance() {
        final ProximityHowToUsePage page = new ProximityHowToUsePage();
        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = this.getContext();
        Resources res = context.getResources();
        // Read in pixels and passed to every tip page through its arguments, so all three pages
        // receive the same height.
        int buttonHeight = res.getDimensionPixelSize(R.dimen.proximity_tips_setup_button_height);
        ProximityPagerAdapter adapter = new ProximityPagerAdapter(getChildFragmentManager(), buttonHeight);
        this.pager.setAdapter(adapter);
        this.indicator.setViewPager(this.pager);

        // Both buttons get handlers again here, which replace the ones set in onCreateView; both
        // routes call the same private handler methods.
        this.dismissButton.setOnClickListener((View v) -> {
            this.onDismissClicked(v);
        });

        this.gotoSetupButton.setOnClickListener((View v) -> {
            this.onGoToSetupClicked(v);
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);
        ActionBar.getInstance().hide();

        View view = inflater.inflate(R.layout.proximity_how_to_use_page, container, false);

        this.pager = (GoPager) view.findViewById(R.id.pager_content);
        // Two offscreen pages on each side keep all three tips alive from any position, so none is
        // rebuilt during swiping.
        this.pager.setOffscreenPageLimit(2);
        this.indicator = (ViewPagerIndicator) view.findViewById(R.id.pager_indicator);
        this.gotoSetupButton = (FlatButton) view.findViewById(R.id.btn_gotosetup);
        this.dismissButton = (FlatButton) view.findViewById(R.id.btn_dismiss);
        this.gotoSetupButton.setOnClickListener(this::onGoToSetupClicked);
        this.dismissButton.setOnClickListener(this::onDismissClicked);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These keys, one per page index 1 to 3, are the ones VideoTipPage.getVideoKey returns.
        // Both must change together, or the players the tips use are not released here.
        for (int i = 1; i <= 3; i++) {
            CachedMediaPlayer.getInstance("VideoTipPageWithNote" + i).release();
        }
    }

    /**
     * Builds its three tip fragments once in the constructor; getItem returns those same instances
     * by position and getCount is always 3.
     */
    private static class ProximityPagerAdapter extends FragmentStatePagerAdapter {

        protected ArrayList<HostedFragment> pages;

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }


        private ProximityPagerAdapter(FragmentManager fm, int buttonHeight) {
            super(fm);
            pages = new ArrayList<>();

            // A 0 resource id means no text for that slot: page 1 has no note, pages 2 and 3 have
            // no title, and page 3 also has no note. VideoTipPage turns each 0 into null.
            pages.add(VideoTipPage.createPage(
                    1, R.string.proximity_tips_1_intro_title, R.string.proximity_tips_1_intro_description, 0, buttonHeight
            ));

            pages.add(VideoTipPage.createPage(
                    2, 0, R.string.proximity_tips_2_unlock, R.string.proximity_tips_2_unlock_note, buttonHeight
            ));

            pages.add(VideoTipPage.createPage(
                    3, 0, R.string.proximity_tips_3_lock, 0, buttonHeight
            ));


        }

    }
}
