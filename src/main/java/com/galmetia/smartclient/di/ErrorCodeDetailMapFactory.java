/*
 * Dagger factory for ErrorCodeDetailMap that delegates to
 * ApplicationModule.provideIErrorCodeDetailMap.
 */
package com.galmetia.smartclient.di;

import com.galmetia.smartclient.model.ErrorCodeDetailMap;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ErrorCodeDetailMapFactory implements Factory<ErrorCodeDetailMap> {
  private final ApplicationModule module;

  public ErrorCodeDetailMapFactory(ApplicationModule module) {
    this.module = module;
  }

  public static ErrorCodeDetailMapFactory create(ApplicationModule module) {
    return new ErrorCodeDetailMapFactory(module);
  }

  public static ErrorCodeDetailMap provideIErrorCodeDetailMap(ApplicationModule instance) {
    // The module builds a new map on every call, and the factory adds no caching, so each get()
    // returns a distinct instance that has passed the null check.
    return Preconditions.checkNotNull(instance.provideIErrorCodeDetailMap(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ErrorCodeDetailMap get() {
    return provideIErrorCodeDetailMap(module);
  }
}
