/*
 * Produces the mileage-based MaintainIntervalFactory by fetching fresh maintenance settings from
 * MaintenanceSettingOutDataFactory and passing them to the module. It has no create method, so the
 * component calls the static proxy directly.
 */
package com.galmetia.smartclient.di;

import app.maintenance.MaintainIntervalFactory;
import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MileageMaintainIntervalFactory implements Factory<MaintainIntervalFactory> {
  private final ApplicationModule module;

  public MileageMaintainIntervalFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public MaintainIntervalFactory get() {
    // Settings are fetched anew on every call, and nothing is cached.
    return proxyProvideMileageMaintainInterval(module, MaintenanceSettingOutDataFactory.create(module));
  }

  public static MaintainIntervalFactory proxyProvideMileageMaintainInterval(
      ApplicationModule instance, GetMaintenanceSettingOutData maintenanceSettingOutData) {
    return Preconditions.checkNotNull(
        instance.provideMileageMaintainInterval(maintenanceSettingOutData),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
