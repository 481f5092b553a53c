/*
 * Dagger factory that exposes the module's App as the graph's Context binding.
 */
package com.galmetia.smartclient.di;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  public ContextFactory(ApplicationModule module) {
    this.module = module;
  }

  public static ContextFactory create(ApplicationModule module) {
    return new ContextFactory(module);
  }

  public static Context provideContext(ApplicationModule instance) {
    // Returns the App held by the module, or throws NullPointerException with this message if it
    // is null.
    return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Context get() {
    return provideContext(module);
  }
}
