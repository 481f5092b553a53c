/*
 * Dagger factory that fetches the CacheHelper from ApplicationModule.provideCacheHelper and
 * rejects a null result.
 */
package com.galmetia.smartclient.di;

import app.scooter.cache.CacheHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheHelperFactory implements Factory<CacheHelper> {
  private final ApplicationModule module;

  public CacheHelperFactory(ApplicationModule module) {
    this.module = module;
  }

  public static CacheHelperFactory create(ApplicationModule module) {
    return new CacheHelperFactory(module);
  }

  public static CacheHelper provideCacheHelper(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideCacheHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CacheHelper get() {
    // No caching here: each get() builds a new anonymous CacheHelper through the module.
    return provideCacheHelper(module);
  }
}
