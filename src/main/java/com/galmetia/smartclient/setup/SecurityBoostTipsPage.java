/*
 * Shows four tip pages in a swipeable pager, with a page indicator and a dismiss button.
 * onCreateView inflates the layout and keeps the pager, indicator and button in fields.
 * onActivityCreated then builds the adapter and wires the indicator and the dismiss action, so it
 * depends on onCreateView having run first.
 */
package com.galmetia.smartclient.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k0_2;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.GoPager;
import com.galmetia.smartclient.control.ViewPagerIndicator;
import com.galmetia.smartclient.helper.NavigationHelper;

import java.util.ArrayList;

import tips.TipFragmentFour;
import tips.TipFragmentOne;
import tips.TipFragmentThree;
import tips.TipFragmentTwo;

public class SecurityBoostTipsPage extends BaseFragment {
  private GoPager pager;
  private ViewPagerIndicator indicator;
  private FlatButton dismissButton;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter uses the child fragment manager, so the tip fragments are nested inside this
    // page rather than added to the activity.
    TipsPagerAdapter adapter = new TipsPagerAdapter(getChildFragmentManager());
    pager.setAdapter(adapter);
    // This is bound after setAdapter, so the indicator is attached to a pager that already has its
    // four pages.
    indicator.setViewPager(pager);
    dismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // activity is inherited from BaseFragment, and closing the page is left to
        // NavigationHelper.
        NavigationHelper.dismiss(activity);
      }
    });
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The page is registered with NavigationHelper before its layout is inflated, on every view
    // creation.
    NavigationHelper.registerPage(this);
    View rootView = inflater.inflate(R.layout.how_to_use_light, container, false);
    pager = rootView.findViewById(R.id.pager_content);
    indicator = rootView.findViewById(R.id.pager_indicator);
    dismissButton = rootView.findViewById(R.id.btn_dismiss);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  /**
   * Holds all four tip fragments for the life of the adapter.
   */
  private static class TipsPagerAdapter extends k0_2 {
    protected ArrayList<Fragment> fragments;

    public TipsPagerAdapter(FragmentManager fm) {
      super(fm);
      // All four tips are created up front and kept in a fixed order, so a pager position maps
      // directly to a list index.
      fragments = new ArrayList<>();
      fragments.add(TipFragmentOne.newInstance());
      fragments.add(TipFragmentTwo.newInstance());
      fragments.add(TipFragmentThree.newInstance());
      fragments.add(TipFragmentFour.newInstance());
    }

    // number of tip pages
    @Override
    public int e() {
      return fragments.size();
    }

    // tip page shown at the given position
    @Override
    public Fragment v(int position) {
      // Valid positions are 0 to 3. Any other value throws IndexOutOfBoundsException from the
      // list.
      return fragments.get(position);
    }
  }
}
