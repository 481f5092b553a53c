/*
 * Shows a swipeable series of tip pages with an indicator and a dismiss button. onCreateView
 * inflates the layout and finds the pager, indicator and button; onActivityCreated, which runs
 * after it, attaches the adapter and the click handler. The adapter builds its tip fragments once,
 * leaving out the fourth tip for the scooter series listed in isStayTipSkipped.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.n0_2;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.ResourceRegistry;

import com.galmetia.smartclient.customize.CustomizeMgr;

import java.util.ArrayList;

import scooter.ScooterSeriesType;
import tips.TipPageFragment;

public class ObcTipsPage extends BaseFragment2
{
	private GoPager pager;
	private ViewPagerIndicator indicator;
	private FlatButton dismissButton;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Create an adapter that when requested, will return a fragment
		// representing an object in the collection.
		TipsPagerAdapter tipsPatger = new TipsPagerAdapter(getChildFragmentManager());
		
		// The child fragment manager makes the tip fragments children of this page, so they are
		// removed along with it.
		pager.setAdapter(tipsPatger);
		
		indicator.setViewPager(pager);
		
		dismissButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// requireActivity() throws if the fragment is no longer attached when the click
				// arrives.
				NavigationHelper.dismiss(requireActivity());
			}
		});
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{	
		NavigationHelper.setupHeader(this);
		
		View rootView = inflater.inflate(R.layout.how_to_use_light, container, false);
		
		pager = rootView.findViewById(R.id.pager_content);
		pager.setOffscreenPageLimit(5);
		indicator = rootView.findViewById(R.id.pager_indicator);
		dismissButton = rootView.findViewById(R.id.btn_dismiss);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Releases the registry entry named "ObcTipPage1" after the view is destroyed.
		ResourceRegistry.get("ObcTipPage1").release();
	}
	
	@Override
	public BaseFragment2.NavigationType getNavigationType()
	{
		return BaseFragment2.NavigationType.NONE;
	}
	
	@Override
	public String getPageTitle()
	{
		return "";
	}
	
	/**
	 * A pager adapter that holds the tip pages in sequence.
	 */
	private static class TipsPagerAdapter extends n0_2
	{
		/**
		 * Fixed at construction; e() returns its size and v(int) returns the fragment at that
		 * index, so the position and the list index always match.
		 */
		protected ArrayList<BaseFragment> tips;

		@Override
		public int e()
		{
			return tips.size();
		}

		@Override
		public Fragment v(int position)
		{
			return tips.get(position);
		}

		public boolean isStayTipSkipped ()
		{
			ScooterSeriesType scooterSeriesType = CustomizeMgr.getInstance().getScooterSeriesType();
			// PX and JX match via isSeries, the rest by exact identity; for any of them the list
			// has 5 pages instead of 6.
			return scooterSeriesType.isSeries(ScooterSeriesType.PX) ||
				   scooterSeriesType.isSeries(ScooterSeriesType.JX) ||
				   scooterSeriesType == ScooterSeriesType.UX ||
				   scooterSeriesType == ScooterSeriesType.FX ||
				   scooterSeriesType == ScooterSeriesType.XX ||
				   scooterSeriesType == ScooterSeriesType.DX ||
				   scooterSeriesType == ScooterSeriesType.EX;
		}

		private TipsPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
			
			tips = new ArrayList<>();

			tips.add(TipPageFragment.newInstance(1, R.string.gcmobile_tips_1_plug_cables_screen));
			tips.add(TipPageFragment.newInstance(2, R.string.gcmobile_tips_2_lock_screen));
			tips.add(TipPageFragment.newInstance(3, R.string.gcmobile_tips_3_auth_connect_screen));
			if ( !isStayTipSkipped () )
			{
				// Tip numbers stay fixed, so skipping the fourth tip leaves the pages numbered 1,
				// 2, 3, 5, 6.
				tips.add(TipPageFragment.newInstance(4, R.string.gcmobile_tips_4_scooter_stay_screen));
			}

			tips.add(TipPageFragment.newInstance(5, R.string.gcmobile_tips_5_charge_commence_screen));
			tips.add(TipPageFragment.newInstance(6, R.string.gcmobile_tips_6_stop_charge_screen));
		}
	}
}
