/*
 * Builds four fixed groups of scene items picked by key from a sparse array, each built fresh on
 * every getGroup call. getGroup maps indexes 0 to 3 straight to the groups. getTitleResId counts
 * only the groups that CustomizeMgr reports as shown, so a hidden group shifts the later titles
 * down.
 */
package com.galmetia.smartclient.vehicle.setup;

import android.util.SparseArray;

import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.customize.CustomizeMgr.SceneItem;

import java.util.ArrayList;

public class SparseSetupItemGroups extends SetupItemGroups {
    private SparseArray<CustomizeMgr.SceneItem> items;

    public SparseSetupItemGroups(SparseArray<CustomizeMgr.SceneItem> items) {
        this.items = items;
    }

    /**
     * Keys 18, 1, 2 and 19 in that order; a key missing from the array adds a null, so the array
     * always has four slots.
     */
    private SceneItem[] buildGroupA() {
        ArrayList<SceneItem> list = new ArrayList<>();
        list.add(items.get(18));
        list.add(items.get(1));
        list.add(items.get(2));
        list.add(items.get(19));

        if (list.size() <= 0) {
            return null;
        }

        SceneItem[] groupA = new SceneItem[list.size()];
        list.toArray(groupA);

        return groupA;
    }

    /**
     * Keys 3, 12, 10 and 11; missing keys leave null slots.
     */
    private SceneItem[] buildGroupB() {
        ArrayList<SceneItem> list = new ArrayList<>();
        list.add(items.get(3));
        list.add(items.get(12));
        list.add(items.get(10));
        list.add(items.get(11));

        SceneItem[] groupB = new SceneItem[list.size()];
        list.toArray(groupB);

        return groupB;
    }

    /**
     * Keys 7, 4, 6, 13, 14, 15 and 17.
     */
    private SceneItem[] buildGroupC() {
        ArrayList<SceneItem> list = new ArrayList<>();
        list.add(items.get(7));
        list.add(items.get(4));
        list.add(items.get(6));
        list.add(items.get(13));
        list.add(items.get(14));
        list.add(items.get(15));
        list.add(items.get(17));

        SceneItem[] groupC = new SceneItem[list.size()];
        list.toArray(groupC);

        return groupC;
    }

    /**
     * Keys 8, 9, 5 and 16.
     */
    private SceneItem[] buildGroupD() {
        ArrayList<SceneItem> list = new ArrayList<>();
        list.add(items.get(8));
        list.add(items.get(9));
        list.add(items.get(5));
        list.add(items.get(16));

        SceneItem[] groupD = new SceneItem[list.size()];
        list.toArray(groupD);

        return groupD;
    }

    @Override
    public int getGroupCount() {
        return 4;
    }

    @Override
    public int getTitleResId(int index) {
        int groupIndex = index;
        // Each shown flag claims the next index. Example: with the first group hidden and the
        // second shown, index 0 returns the setup_v2 resource and index 1 the third group's title
        // if that group is shown.
        if (CustomizeMgr.getInstance().isLightGroupShown()) {
            if (groupIndex == 0) {
                return CustomizeMgr.getInstance().getIconResId("setup_v1");
            }

            groupIndex--;
        }

        if (CustomizeMgr.getInstance().isSecurityGroupShown()) {
            if (groupIndex == 0) {
                return CustomizeMgr.getInstance().getIconResId("setup_v2");
            }

            groupIndex--;
        }

        if (CustomizeMgr.getInstance().isSpeedGroupShown()) {
            if (groupIndex == 0) {
                return CustomizeMgr.getInstance().getIconResId("setup_v3");
            }

            groupIndex--;
        }

        if (CustomizeMgr.getInstance().isRideGroupShown()) {
            if (groupIndex == 0) {
                return CustomizeMgr.getInstance().getIconResId("setup_v4");
            }
        }

        // Indexes past the last shown group, and negative ones, return 0.
        return 0;
    }


    @Override
    public SceneItem[] getGroup(int index) {
        // Negative indexes and those above 3 return null.
        int groupIndex = index;

        //light group
        if (0 == groupIndex)
            return buildGroupA();

        groupIndex--;

        //security group
        if (0 == groupIndex)
            return buildGroupB();

        groupIndex--;

        //speed group
        if (0 == groupIndex)
            return buildGroupC();

        groupIndex--;

        //ride group
        if (0 == groupIndex)
            return buildGroupD();

        return null;
    }
}
