/*
 * Supplies WebApiClient from the module's provideWebApi and throws NullPointerException if the
 * module returns null.
 */
package com.galmetia.smartclient.di;

import com.galmetia.smartclient.cache.WebApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WebApiFactory implements Factory<WebApiClient> {
  private final ApplicationModule module;

  public WebApiFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Called at most once through the component's DoubleCheck wrapper, so App and WebApiTask2 get
   * the same client.
   */
  @Override
  public WebApiClient get() {
    return proxyProvideWebApi(module);
  }

  public static WebApiFactory create(ApplicationModule module) {
    return new WebApiFactory(module);
  }

  public static WebApiClient proxyProvideWebApi(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideWebApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
