/*
 * Holds an append-only ordered list of LabelProvider pages that are also Fragments, behind a
 * FragmentPagerAdapter. Count, item and title all read the list by position. getItemPosition is
 * not overridden, so the pager keeps the default unchanged positions.
 */
package com.galmetia.smartclient.control.ble;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galmetia.smartclient.control.LabelProvider;

import java.util.ArrayList;

public class StatePageAdapter extends FragmentPagerAdapter {
    protected ArrayList<LabelProvider> pages = new ArrayList<LabelProvider>();

    public StatePageAdapter(FragmentManager fm) {
        super(fm);
    }

    public final void addPage(LabelProvider p)
    {
        pages.add(p);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // This returns the same object as getFragment. Non-Fragment pages throw
        // ClassCastException.
        return (Fragment) pages.get(position);
    }

    /**
     * The page added at this position; pages are the fragments themselves.
     */
    public Fragment getFragment(int position) {
        return (Fragment) pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getLabel();
    }
}
