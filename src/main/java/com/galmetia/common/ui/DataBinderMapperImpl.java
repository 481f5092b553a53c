/*
 * Supplies the data binding framework with binding objects for four layouts, keyed by layout
 * resource id and checked against the root view's tag. getDataBinder turns a layout id into a
 * small index through layoutIds, then builds the matching binding only if the view carries the
 * expected tag string. getLayoutId goes the other way, from tag to resource id, through
 * TagIdLookup. collectDependencies hands back the base-adapters mapper so layouts not listed here
 * can be resolved by it.
 */
package com.galmetia.common.ui;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.DialogConfirmBinding;
import com.galmetia.common.ui.binding.ProgressListBindingImpl;
import com.galmetia.common.ui.binding.StubLayoutBindingImpl;
import com.galmetia.common.ui.binding.TabPagerBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key, so indexes start at 1 and 0 means the layout
     * is not handled here.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(4);

    static {
        layoutIds.put(R.layout.dialog_confirm, 1);
        layoutIds.put(R.layout.fragment_msg_center, 2);
        layoutIds.put(R.layout.fragment_msg_list, 3);
        layoutIds.put(R.layout.item_msg_layout, 4);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // For example, R.layout.fragment_msg_list gives 3 and builds FragmentMsgListBinding; an
        // unknown id gives 0 and reaches the final return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A missing tag throws only for a known layout; unknown layouts never look at the tag.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else if (localizedLayoutId == 1) {
                if ("layout/dialog_confirm_0".equals(tag)) {
                    return new DialogConfirmBinding(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_confirm is invalid. Received: " + tag);
            } else if (localizedLayoutId == 2) {
                if ("layout/fragment_msg_center_0".equals(tag)) {
                    return new TabPagerBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_msg_center is invalid. Received: " + tag);
            } else if (localizedLayoutId == 3) {
                if ("layout/fragment_msg_list_0".equals(tag)) {
                    return new ProgressListBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_msg_list is invalid. Received: " + tag);
            } else if (localizedLayoutId != 4) {
                return null;
            } else {
                if ("layout/item_msg_layout_0".equals(tag)) {
                    return new StubLayoutBindingImpl(dataBindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_msg_layout is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // Returns null for a null or empty array, an unknown layout, or a tagged first view; it
        // throws only for a known layout whose first view has no tag, so no binding is ever built
        // from a view array.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id;
        // A null tag and an unknown tag both yield 0; the lookup result is assigned inside the
        // condition so the map is read only once.
        if (tag == null || (id = TagIdLookup.tagIds.get(tag)) == null) {
            return 0;
        }
        return id.intValue();
    }

    /**
     * Nested holder, so the map is filled when getLayoutId first touches it; its keys must match
     * the tag strings tested in getDataBinder or lookups and binding creation would disagree.
     */
    private static class TagIdLookup {
        static final HashMap<String, Integer> tagIds = new HashMap<>(4);

        static {
            tagIds.put("layout/dialog_confirm_0", R.layout.dialog_confirm);
            tagIds.put("layout/fragment_msg_center_0", R.layout.fragment_msg_center);
            tagIds.put("layout/fragment_msg_list_0", R.layout.fragment_msg_list);
            tagIds.put("layout/item_msg_layout_0", R.layout.item_msg_layout);
        }
    }

    @Override
    public String convertBrIdToString(int localId) {
        // This module's layouts name no variables by id.
        return null;
    }
}
