/*
 * Shows a swipeable tutorial with a page indicator and a dismiss button that goes to the main
 * page. onCreateView marks this fragment as the active page, hides the action bar, inflates the
 * layout and keeps the pager, indicator and button views. onActivityCreated runs after that and
 * depends on those fields being set. It attaches an adapter holding four tip-page fragments, links
 * the indicator to the pager and wires the dismiss click.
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

public class HowToUseFragment extends HostedFragment
{
	private FlatButton dismissButton;
	private GoPager pager;
	private ViewPagerIndicator indicator;

	/**
	 * All four page fragments are built eagerly in the constructor, so getCount is 4 and getItem
	 * hands back the prebuilt instance for positions 0 to 3; any other position throws from
	 * ArrayList.get.
	 */
	private static class TutorialPagerAdapter extends FragmentPagerAdapter {

        protected ArrayList<HostedFragment> pages;

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
            pages = new ArrayList<>();

            pages.add(SecurityBoostTipsPage1Fragment.newInstance());
            pages.add(SecurityBoostTipPage2.newInstance());
            pages.add(SecurityBoostTipPage3.newInstance());
            pages.add(SecurityBoostTipPage4.newInstance());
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

    public static HowToUseFragment newInstance()
	{
		HowToUseFragment fragment =  new HowToUseFragment();
		return fragment;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager is used because the tip pages are nested inside this
        // fragment; pager was assigned in onCreateView, which runs before this callback.
        pager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));
        indicator.setViewPager(pager);
        
    	dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissing leaves the tutorial by asking NaviUtils to show the main page for the
				// host.
				NaviUtils.showMainPage(host);
			}
		});
    }


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// This runs each time the view is created, so returning to this screen registers it again
		// and hides the action bar again.
		NaviUtils.setActivePage(this);
		ActionBar.getInstance().hide();

		View rootView = inflater.inflate(R.layout.how_to_use_light, container, false);
		pager = rootView.findViewById(R.id.pager_content);

		indicator = rootView.findViewById(R.id.pager_indicator);
		
		dismissButton = rootView.findViewById(R.id.btn_dismiss);
	
		return rootView;
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
}
