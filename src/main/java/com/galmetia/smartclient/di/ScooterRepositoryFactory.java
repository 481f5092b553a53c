/*
 * Supplies DefaultScooterHolder from the module's provideScooterRepository. get defers to the
 * static proxy, which throws NullPointerException if the module returns null.
 */
package com.galmetia.smartclient.di;

import app.scooter.cache.DefaultScooterHolder;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScooterRepositoryFactory implements Factory<DefaultScooterHolder> {
  private final ApplicationModule module;

  public ScooterRepositoryFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Each call reaches the module; the component's DoubleCheck wrapper makes scooterRepository()
   * return one shared holder.
   */
  @Override
  public DefaultScooterHolder get() {
    return proxyProvideScooterRepository(module);
  }

  public static ScooterRepositoryFactory create(ApplicationModule module) {
    return new ScooterRepositoryFactory(module);
  }

  public static DefaultScooterHolder proxyProvideScooterRepository(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideScooterRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
