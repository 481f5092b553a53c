/*
 * Static helper that asks ApplicationModule for the day-based MaintainIntervalFactory, given
 * maintenance settings that have already been resolved.
 */
package com.galmetia.smartclient.di;

import app.maintenance.MaintainIntervalFactory;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class DayMaintainIntervalFactory implements Factory<MaintainIntervalFactory> {
  /**
   * outData may be null; the module then falls back to DayFactory defaults, so the null check does
   * not fire in that case.
   */
  public static MaintainIntervalFactory create(ApplicationModule instance,
      GetMaintenanceSettingOutData outData) {
    return Preconditions.checkNotNull(instance.provideDayMaintainInterval(outData), "Cannot return null from a non-@Nullable @Provides method");
  }
}
