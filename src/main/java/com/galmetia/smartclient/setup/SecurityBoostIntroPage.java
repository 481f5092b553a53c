/*
 * Introduces the security boost feature with a two-page pager and indicator, a dismiss button and
 * a next button that opens security boost setup. onCreateView inflates the layout, marks the page
 * active, hides the action bar and wires both buttons. onActivityCreated runs after it and binds
 * the adapter and indicator to the pager found there. The adapter builds a step page followed by
 * the first intro page once, and serves those same instances.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.util.NaviUtils;

import java.util.ArrayList;

public class SecurityBoostIntroPage extends HostedFragment {

    private GoPager pager;
    private ViewPagerIndicator indicator;
    private FlatButton dismissButton;
    private FlatButton nextButton;


    public static SecurityBoostIntroPage newInstance() {
        final SecurityBoostIntroPage page = new SecurityBoostIntroPage();
        return page;
    }

    /**
     * A FragmentPagerAdapter keeps each page fragment in the fragment manager once it is created
     * and only detaches its view when it goes offscreen. Both pages are built in the constructor,
     * and getItem returns them by position.
     */
    private static class SecurityBoostPagerAdapter extends FragmentPagerAdapter {

        protected ArrayList<HostedFragment> pages;

        public SecurityBoostPagerAdapter(FragmentManager fm) {
            super(fm);

            pages = new ArrayList<>();
            pages.add(SecurityBoostStepPage.newInstance());
            pages.add(SecurityBoostIntroPage1Fragment.newInstance());

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SecurityBoostPagerAdapter adapter = new SecurityBoostPagerAdapter(getChildFragmentManager());
        this.pager.setAdapter(adapter);
        this.indicator.setViewPager(this.pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NaviUtils.setActivePage(this);
        ActionBar.getInstance().hide();

        View view = inflater.inflate(R.layout.security_boost_intro_page, container, false);
        this.pager = (GoPager) view.findViewById(R.id.sb_intro_pager);
        this.indicator = (ViewPagerIndicator) view.findViewById(R.id.sb_intro_indicator);
        this.dismissButton = (FlatButton) view.findViewById(R.id.sb_intro_dismiss);
        this.nextButton = (FlatButton) view.findViewById(R.id.sb_intro_next);

        this.dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss acts like the back key, so the host decides how this page is closed.
                SecurityBoostIntroPage.this.host.onBackPressed();
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the host and a true flag to NaviUtils, which opens security boost setup.
                NaviUtils.openSecurityBoostSetup(SecurityBoostIntroPage.this.host, true);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
