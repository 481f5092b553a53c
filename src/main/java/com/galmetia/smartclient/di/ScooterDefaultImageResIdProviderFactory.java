/*
 * Dagger factory for DefaultScooterImageResIdProviderImpl, delegating to
 * ApplicationModule.getScooterDefaultImageResIdProvider.
 */
package com.galmetia.smartclient.di;

import com.galmetia.smartclient.data.scooters.res.impl.DefaultScooterImageResIdProviderImpl;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScooterDefaultImageResIdProviderFactory implements Factory<DefaultScooterImageResIdProviderImpl> {
  private final ApplicationModule module;

  public ScooterDefaultImageResIdProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  public static ScooterDefaultImageResIdProviderFactory create(ApplicationModule module) {
    return new ScooterDefaultImageResIdProviderFactory(module);
  }

  public static DefaultScooterImageResIdProviderImpl provideScooterDefaultImageResIdProvider(ApplicationModule instance) {
    // The module method carries the get prefix while this wrapper uses provide. Every call creates
    // a new DefaultScooterImageResIdProviderImpl and throws NullPointerException with this message
    // if the module returns null.
    return Preconditions.checkNotNull(instance.getScooterDefaultImageResIdProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DefaultScooterImageResIdProviderImpl get() {
    return provideScooterDefaultImageResIdProvider(module);
  }
}
