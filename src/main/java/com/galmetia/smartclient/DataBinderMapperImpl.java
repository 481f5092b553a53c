/*
 * Maps four layout resources to their generated data binding classes, and maps layout tags back to
 * layout ids. getDataBinder looks the layout id up in a small index table, checks the root view's
 * tag against the expected "layout/<name>_0" string and builds the matching binding. getLayoutId
 * does the reverse lookup from tag to layout id, and collectDependencies lists the mappers of
 * three library modules so that their layouts can be bound as well.
 */
package com.galmetia.smartclient;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.galmetia.smartclient.databinding.Co2ShareBindingImpl;
import com.galmetia.smartclient.databinding.MyRideUsageBinding;
import com.galmetia.smartclient.databinding.ScooterConnectionBinding;
import com.galmetia.smartclient.databinding.TabPagerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps a layout id to a case number from 1 to 4; SparseIntArray.get returns 0 for an absent
     * key, which the callers treat as unknown.
     */
    private static final SparseIntArray layoutIndexes = new SparseIntArray(4);

    static {
        layoutIndexes.put(R.layout.fragment_my_ride_status, 1);
        layoutIndexes.put(R.layout.fragment_ride_co2, 2);
        layoutIndexes.put(R.layout.fragment_ride_usage, 3);
        layoutIndexes.put(R.layout.select_plate, 4);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.galmetia.common.ui.DataBinderMapperImpl());
        result.add(new com.galmetia.uilibgtc.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIndexes.get(layoutId);
        // Only layouts in the table get a binding; any other id falls through to the null return.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A view with no tag is rejected at once, while a tag for the wrong layout raises
            // IllegalArgumentException in the case below.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // The tag must match exactly, e.g. fragment_my_ride_status inflated with the
                    // tag "layout/fragment_my_ride_status_0" yields a TabPagerBindingImpl.
                    if("layout/fragment_my_ride_status_0".equals(tag)) {
                        return new TabPagerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_my_ride_status is invalid. Received: " + tag);
                }
                case  2: {
                    if("layout/fragment_ride_co2_0".equals(tag)) {
                        return new Co2ShareBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ride_co2 is invalid. Received: " + tag);
                }
                case  3: {
                    if("layout/fragment_ride_usage_0".equals(tag)) {
                        return new MyRideUsageBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ride_usage is invalid. Received: " + tag);
                }
                case  4: {
                    if("layout/select_plate_0".equals(tag)) {
                        return new ScooterConnectionBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for select_plate is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before any view is read.
        if(views == null || views.length == 0) {
            return null;
        }
        // For known layouts only the first view's tag is checked; every path of this overload
        // returns null.
        int localizedLayoutId = layoutIndexes.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // This mapper names no BR fields.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unknown tag maps to 0, the same value that marks a missing entry in
        // layoutIndexes.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutTagMap.tagLayoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Holds the reverse of the tag strings used in getDataBinder; as a nested class, its table is
     * filled on its first use by getLayoutId.
     */
    private static class LayoutTagMap {

        static final HashMap<String,Integer> tagLayoutIds = new HashMap<String, Integer>(4);

        static {
            tagLayoutIds.put("layout/fragment_my_ride_status_0", R.layout.fragment_my_ride_status);
            tagLayoutIds.put("layout/fragment_ride_co2_0", R.layout.fragment_ride_co2);
            tagLayoutIds.put("layout/fragment_ride_usage_0", R.layout.fragment_ride_usage);
            tagLayoutIds.put("layout/select_plate_0", R.layout.select_plate);
        }
    }
}
