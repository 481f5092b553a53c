/*
 * Shows a swipeable set of proximity tips, with a dismiss button and a button that leads into
 * setup. onCreateView inflates the layout and stores the pager, indicator and both buttons in
 * fields. onActivityCreated runs after that and relies on those fields: it builds the adapter with
 * a button height read from resources, attaches the pager and indicator, and wires the buttons.
 * The adapter picks one tip page or three, depending on the scooter model flags. When the view is
 * destroyed, the video cache entry under a fixed key is released.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galmetia.smartclient.helper.VideoCache;

import java.util.ArrayList;

import com.galmetia.smartclient.customize.CustomizeMgr;
import pages.ProximityTipFragment;

public class ProximityTipsPage extends BaseFragment2 {

	/**
	 * These view fields are null until onCreateView assigns them, so onActivityCreated must run
	 * after it.
	 */
	private FlatButton gotoSetupButton;
	private FlatButton dismissButton;
	private GoPager pager;
	private ViewPagerIndicator indicator;

	private void onDismissClicked(View v) {
		NavigationHelper.close(getActivity());
	}

	/**
	 * This can be static because it uses only the clicked view to navigate; the arguments built
	 * from R.id.proximity go to the setup page.
	 */
	private static void onGotoSetupClicked(View v) {
		NavigationHelper.navigate(v,
				R.id.action_proximityTipsPage_to_setupPage,
				SetupPage.createArguments(R.id.proximity));
	}

	@Override
	public NavigationType getBackType() {
		return NavigationType.NONE;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This pixel height is read once here and handed to every tip fragment through the
		// adapter.
		int buttonSize = getContext().getResources().getDimensionPixelSize(R.dimen.proximity_tips_setup_button_height);
		ProximityTipsAdapter adapter = new ProximityTipsAdapter(getChildFragmentManager(), buttonSize);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// The BCU branch of the adapter gives a count of 1, so the indicator is hidden there;
		// INVISIBLE keeps its layout space, so the buttons do not shift.
		if (adapter.e() <= 1) {
			indicator.setVisibility(View.INVISIBLE);
		}
		dismissButton.setOnClickListener(this::onDismissClicked);
		gotoSetupButton.setOnClickListener(ProximityTipsPage::onGotoSetupClicked);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		NavigationHelper.setupFragment(this);
		View view = inflater.inflate(R.layout.proximity_how_to_use_page,
				container, false);
		pager = (GoPager) view.findViewById(R.id.pager_content);
		// Keeps up to two pages on each side alive; with at most three tips, every tip fragment
		// stays created while the pager is shown.
		pager.setOffscreenPageLimit(2);
		indicator = (ViewPagerIndicator) view.findViewById(R.id.pager_indicator);
		gotoSetupButton = (FlatButton) view.findViewById(R.id.btn_gotosetup);
		dismissButton = (FlatButton) view.findViewById(R.id.btn_dismiss);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the cache entry fetched by this key each time the view goes away; the page
		// holds no reference to it.
		VideoCache.get("VideoTipPageWithNote").release();
	}

	/**
	 * The fragment list is built once, in the constructor; e() reports its size and v() returns
	 * the entry at that position, so a position outside 0..size-1 throws from ArrayList.
	 */
	private static class ProximityTipsAdapter extends n0_2 {

		protected ArrayList<BaseFragment> items = new ArrayList<BaseFragment>();

		@Override
		public int e() {
			return items.size();
		}

		@Override
		public Fragment v(int position) {
			return items.get(position);
		}

		/**
		 * BCU models and variants get a single intro page with the BCU description; all others get
		 * three pages numbered 1 to 3, with 0 passed in some resource slots.
		 */
		private ProximityTipsAdapter(FragmentManager fm, int buttonSize) {
			super(fm);
			CustomizeMgr inst = CustomizeMgr.getInstance();
			// BCU models only get the intro page
			if (inst.isBcuModel() || inst.isBcuVariant()) {
				items.add(ProximityTipFragment.newInstance(1,
						R.string.proximity_tips_1_intro_title, R.string.proximity_tips_1_intro_description_bcu,
						0, buttonSize));
			} else {
				items.add(ProximityTipFragment.newInstance(1,
						R.string.proximity_tips_1_intro_title, R.string.proximity_tips_1_intro_description,
						0, buttonSize));
				items.add(ProximityTipFragment.newInstance(2,
						0, R.string.proximity_tips_2_unlock, R.string.proximity_tips_2_unlock_note,
						buttonSize));
				items.add(ProximityTipFragment.newInstance(3,
						0, R.string.proximity_tips_3_lock, 0, buttonSize));
			}
		}
	}
}
