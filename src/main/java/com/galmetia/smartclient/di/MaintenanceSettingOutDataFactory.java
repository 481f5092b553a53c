package com.galmetia.smartclient.di;

import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class MaintenanceSettingOutDataFactory implements Factory<GetMaintenanceSettingOutData> {
  public static GetMaintenanceSettingOutData create(ApplicationModule instance) {
    GetMaintenanceSettingOutData provideInstance = (GetMaintenanceSettingOutData) Preconditions.checkNotNull(instance.maintenanceSettingOutData(), "Cannot return null from a non-@Nullable @Provides method");
    return provideInstance;
  }
}
