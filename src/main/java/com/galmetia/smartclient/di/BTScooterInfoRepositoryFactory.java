/*
 * Dagger factory that obtains the ScooterDataStore from
 * ApplicationModule.provideBTScooterInfoRepository and rejects a null result.
 */
package com.galmetia.smartclient.di;

import app.scooter.cache.ScooterDataStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BTScooterInfoRepositoryFactory implements Factory<ScooterDataStore> {
  private final ApplicationModule module;

  public BTScooterInfoRepositoryFactory(ApplicationModule module) {
    this.module = module;
  }

  public static BTScooterInfoRepositoryFactory create(ApplicationModule module) {
    return new BTScooterInfoRepositoryFactory(module);
  }

  public static ScooterDataStore provideBTScooterInfoRepository(ApplicationModule instance) {
    // checkNotNull throws NullPointerException with this message if the module returns null. The
    // factory caches nothing, so each get() calls the module again.
    return Preconditions.checkNotNull(instance.provideBTScooterInfoRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ScooterDataStore get() {
    return provideBTScooterInfoRepository(module);
  }
}
