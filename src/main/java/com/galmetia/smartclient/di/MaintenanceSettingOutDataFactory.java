package com.galmetia.smartclient.di;

import com.galmetia.smartclient.webapi.model.GetMaintenanceSettingOutData;
import dagger.internal.Factory;

public abstract class MaintenanceSettingOutDataFactory implements Factory<GetMaintenanceSettingOutData> {
  public static GetMaintenanceSettingOutData create(ApplicationModule instance) {
    // Null until maintenance rules are stored; the interval providers then use their defaults.
    return instance.maintenanceSettingOutData();
  }
}
