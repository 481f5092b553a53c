/*
 * Dagger factory for ScooterStatusViewModel. It pulls a ScooterApi and a CacheHelper from their
 * providers and hands both to ApplicationModule.provideGtuRepository.
 */
package com.galmetia.smartclient.di;

import app.scooter.cache.CacheHelper;
import app.scooter.cache.ScooterStatusViewModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import scooter.api.ScooterApi;

import javax.inject.Provider;

public final class GtuRepositoryFactory implements Factory<ScooterStatusViewModel> {
  private final ApplicationModule module;

  /**
   * Held as providers, so the ScooterApi and CacheHelper are only obtained when get() runs.
   */
  private final Provider<ScooterApi> gtuServiceProvider;

  private final Provider<CacheHelper> cacheHelperProvider;

  public GtuRepositoryFactory(ApplicationModule module, Provider<ScooterApi> gtuServiceProvider,
      Provider<CacheHelper> cacheHelperProvider) {
    this.module = module;
    this.gtuServiceProvider = gtuServiceProvider;
    this.cacheHelperProvider = cacheHelperProvider;
  }

  public static GtuRepositoryFactory create(ApplicationModule module,
      Provider<ScooterApi> gtuServiceProvider, Provider<CacheHelper> cacheHelperProvider) {
    return new GtuRepositoryFactory(module, gtuServiceProvider, cacheHelperProvider);
  }

  public static ScooterStatusViewModel provideGtuRepository(ApplicationModule instance,
      ScooterApi gtuService, CacheHelper cacheHelper) {
    return Preconditions.checkNotNull(instance.provideGtuRepository(gtuService, cacheHelper), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ScooterStatusViewModel get() {
    // The ScooterApi is fetched before the CacheHelper, and a new ScooterStatusViewModel is built
    // on every call. The result is only shared if the caller caches it.
    return provideGtuRepository(module, gtuServiceProvider.get(), cacheHelperProvider.get());
  }
}
