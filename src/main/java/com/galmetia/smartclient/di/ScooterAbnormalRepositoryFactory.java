/*
 * Wraps the module's provideScooterAbnormalRepository as a Dagger Factory. get delegates to the
 * static proxy, which returns the module's repository or throws NullPointerException on null.
 */
package com.galmetia.smartclient.di;

import com.galmetia.smartclient.data.repository.ScooterAbnormalRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScooterAbnormalRepositoryFactory implements Factory<ScooterAbnormalRepository> {
  private final ApplicationModule module;

  public ScooterAbnormalRepositoryFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Uncached here; the component shares one cached instance between
   * provideScooterAbnormalRepository() and the abnormal view-model factory.
   */
  @Override
  public ScooterAbnormalRepository get() {
    return proxyProvideScooterAbnormalRepository(module);
  }

  public static ScooterAbnormalRepositoryFactory create(ApplicationModule module) {
    return new ScooterAbnormalRepositoryFactory(module);
  }

  public static ScooterAbnormalRepository proxyProvideScooterAbnormalRepository(
      ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideScooterAbnormalRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
