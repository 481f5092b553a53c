/*
 * Dagger factory that produces Gson through ApplicationModule.provideGson.
 */
package com.galmetia.smartclient.di;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
  private final ApplicationModule module;

  public GsonFactory(ApplicationModule module) {
    this.module = module;
  }

  public static GsonFactory create(ApplicationModule module) {
    return new GsonFactory(module);
  }

  public static Gson provideGson(ApplicationModule instance) {
    // Each call builds a new Gson with @Expose-only filtering plus the DateTime and byte[]
    // adapters.
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Gson get() {
    return provideGson(module);
  }
}
