/*
 * Shows a pageable how-to guide of video tip pages, with a dot indicator and a dismiss button.
 * onCreateView inflates the layout, marks this page active, hides the action bar and keeps
 * references to the pager, indicator and button. onActivityCreated then binds a TipsPagerAdapter
 * and the indicator to the pager and wires dismiss to the host's back handling, so it depends on
 * those references already being set. The adapter builds its whole page list once and picks five
 * or six steps from the customization type. Tearing down the view releases one cached media player
 * by key.
 */
package com.galmetia.smartclient.setup;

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
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.util.CachedMediaPlayer;
import com.galmetia.smartclient.util.NaviUtils;

import java.util.ArrayList;

public class LightHowToUsePage extends HostedFragment {

    private GoPager pager;
    private ViewPagerIndicator indicator;
    private FlatButton dismissButton;

    public static LightHowToUsePage newInstance() {
        final LightHowToUsePage page = new LightHowToUsePage();
        return page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TipsPagerAdapter adapter = new TipsPagerAdapter(getChildFragmentManager());
        this.pager.setAdapter(adapter);
        this.indicator.setViewPager(this.pager);

        this.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss acts like the back key, so the host decides how this page is closed.
                LightHowToUsePage.this.host.onBackPressed();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NaviUtils.setActivePage(this);
        ActionBar.getInstance().hide();
        View view = inflater.inflate(R.layout.how_to_use_light, container, false);

        this.pager = (GoPager) view.findViewById(R.id.pager_content);
        // A limit of 5 keeps every other page alive beside the current one, because the list holds
        // at most six pages, so tip pages are not recreated while swiping.
        this.pager.setOffscreenPageLimit(5);
        this.indicator = (ViewPagerIndicator) view.findViewById(R.id.pager_indicator);
        this.dismissButton = (FlatButton) view.findViewById(R.id.btn_dismiss);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases whatever player the cache holds under this fixed key once the pager's page
        // views are gone.
        CachedMediaPlayer.getInstance("ObcTipPage1").release();
    }

    /**
     * Holds fragment instances that are built up front, so getItem returns the same object for a
     * position each time instead of creating a new one; getCount is the list size, 5 or 6.
     */
    private static class TipsPagerAdapter extends FragmentStatePagerAdapter {

        protected ArrayList<HostedFragment> pages = new ArrayList<>();

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }


        private TipsPagerAdapter(FragmentManager fm) {
            super(fm);

            // Types P, Pv, F and J get five pages with step 4 left out, numbered 1, 2, 3, 5, 6;
            // every other type gets all six in order. The first argument is the step number, not
            // the pager position, so in the short list position 3 shows step 5.
            if(CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypePv() || CustomizeMgr.getInstance().isTypeF() || CustomizeMgr.getInstance().isTypeJ()) {
                // remove step 4
                pages.add(HowToUseVideoPage.newInstance(1, R.string.gcmobile_tips_1_plug_cables_screen));
                pages.add(HowToUseVideoPage.newInstance(2, R.string.gcmobile_tips_2_lock_screen));
                pages.add(HowToUseVideoPage.newInstance(3, R.string.gcmobile_tips_3_auth_connect_screen));
                pages.add(HowToUseVideoPage.newInstance(5, R.string.gcmobile_tips_5_charge_commence_screen));
                pages.add(HowToUseVideoPage.newInstance(6, R.string.gcmobile_tips_6_stop_charge_screen));
            } else {
                pages.add(HowToUseVideoPage.newInstance(1, R.string.gcmobile_tips_1_plug_cables_screen));
                pages.add(HowToUseVideoPage.newInstance(2, R.string.gcmobile_tips_2_lock_screen));
                pages.add(HowToUseVideoPage.newInstance(3, R.string.gcmobile_tips_3_auth_connect_screen));
                pages.add(HowToUseVideoPage.newInstance(4, R.string.gcmobile_tips_4_scooter_stay_screen));
                pages.add(HowToUseVideoPage.newInstance(5, R.string.gcmobile_tips_5_charge_commence_screen));
                pages.add(HowToUseVideoPage.newInstance(6, R.string.gcmobile_tips_6_stop_charge_screen));
            }

        }

    }
}
