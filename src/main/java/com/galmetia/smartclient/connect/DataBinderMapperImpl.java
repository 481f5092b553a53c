/*
 * Routes data-binding requests for this module's one bound layout: getDataBinder turns a layout id
 * into a small local case number through layoutIds, checks the root view's tag and builds the
 * matching binding, while getLayoutId maps a tag back to its layout id. Layouts this class does
 * not know yield null or 0. collectDependencies names the mappers of the libraries this module
 * binds against, so those can be consulted as well.
 */
package com.galmetia.smartclient.connect;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import poitutorial.LayoutIds;

import poitutorialbinding.LayoutCustomPoiTutorialBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource id to a local case number; SparseIntArray.get returns 0 for an absent
     * key, so 0 means the layout is not handled here.
     */
    private final static SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(LayoutIds.layout_custom_poi_tutorial, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.galmetia.common.ui.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case 1: {
                    // The root view's tag must equal the exact string the layout was marked with;
                    // any other non-null tag raises IllegalArgumentException instead of producing
                    // a binding.
                    if("layout/layout_custom_poi_tutorial_0".equals(tag)) {
                        return new LayoutCustomPoiTutorialBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_custom_poi_tutorial is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal;
        if(tag == null) {
            return 0;
        }
        tmpVal = LayoutTagMap.tagLayoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    /**
     * Holder class, so tagLayoutIds is built only when getLayoutId first touches it.
     */
    private static class LayoutTagMap {
        final static HashMap<String, Integer> tagLayoutIds = new HashMap<String, Integer>(1);

        static {
            tagLayoutIds.put("layout/layout_custom_poi_tutorial_0", LayoutIds.layout_custom_poi_tutorial);
        }
    }
}
