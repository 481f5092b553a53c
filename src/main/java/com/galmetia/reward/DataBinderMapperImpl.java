/*
 * Links the reward module's one data-bound layout, card_reward, to its generated CardRewardBinding
 * for the AndroidX data binding runtime. A layout resource id is first translated through
 * layoutIdMap to a local constant. The inflated view's tag must then match the expected tag string
 * before the binding is built, and getLayoutId does the reverse lookup from tag to resource id.
 */
package com.galmetia.reward;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import d6.RewardLayoutIds;

import e6.CardRewardBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_CARDREWARD = 1;

    /**
     * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0
     * means the layout is not from this module.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

    static {
        layoutIdMap.put(RewardLayoutIds.CARD_REWARD, LAYOUT_CARDREWARD);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.galmetia.common.ui.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // check if layoutId is valid
        int localizedLayoutId = layoutIdMap.get(layoutId);

        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_CARDREWARD: {
                    // Any other non-null tag on a card_reward view throws rather than returning
                    // null.
                    if ("layout/card_reward_0".equals(tag)) {
                        return new CardRewardBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for card_reward is invalid. Received: " + tag);
                }
            }
        }

        // since not found, null is returned
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first root's tag is checked; no layout here is handled as multi-root, so
            // the method returns null whenever it does not throw.
            boolean isMerge = views[0].getTag() == null;
            if (isMerge) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = RewardTagLookup.tagToLayoutId.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    /**
     * Nested so the map is built only when getLayoutId is first called, following Java class
     * initialisation rules.
     */
    private static class RewardTagLookup {
        static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(1);

        static {
            tagToLayoutId.put("layout/card_reward_0", RewardLayoutIds.CARD_REWARD);
        }
    }
}
