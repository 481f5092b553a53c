/*
 * Splits setup scene items into titled groups; create ignores the scooter data and always returns
 * a SparseSetupItemGroups over the given items.
 */
package com.galmetia.smartclient.vehicle.setup;

import android.util.SparseArray;

import com.galmetia.smartclient.customize.CustomizeMgr.SceneItem;
import com.galmetia.smartclient.webapi.model.ScooterData;

public abstract class SetupItemGroups {

  public static SetupItemGroups create(ScooterData sd, SparseArray<SceneItem> items) {
    return new SparseSetupItemGroups(items);
  }

  public abstract int getGroupCount();

  // override this
  public abstract int getTitleResId(int index);

  // override this
  public abstract SceneItem[] getGroup(int index);
}
