/*
 * Backs a state-saving fragment pager with an ordered list of LabelProvider pages that are also
 * Fragments. The count, the fragment and the title all read that list by position. Pages can be
 * inserted, appended or cleared.
 */
package com.galmetia.smartclient.control.ble;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galmetia.smartclient.control.LabelProvider;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentStatePagerAdapter {
    protected ArrayList<LabelProvider> pages = new ArrayList<LabelProvider>();

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    /**
     * Returning POSITION_NONE makes the pager treat every existing page as removed when the data
     * changes, so pages are re-created after an edit to the list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Later pages shift one place right. The position must be in the range 0 to size, or ArrayList
     * throws.
     */
    public final void insertPage(int position, LabelProvider p) {
        pages.add(position, p);
    }

    public final void addPage(LabelProvider p)
    {
        pages.add(p);
    }

    public void clearPages() {
        pages.clear();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Throws ClassCastException if an added LabelProvider is not a Fragment.
        return (Fragment) pages.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getLabel();
    }
}
