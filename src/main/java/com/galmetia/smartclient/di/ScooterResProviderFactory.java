/*
 * Supplies the DownloadTask of UrlModel from the module's providerScooterResProvider. get calls
 * the static proxy, which refuses a null result with NullPointerException.
 */
package com.galmetia.smartclient.di;

import app.download.resource.DownloadTask;
import com.galmetia.smartclient.glide.UrlModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScooterResProviderFactory implements Factory<DownloadTask<UrlModel>> {
  private final ApplicationModule module;

  public ScooterResProviderFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * No caching here; the component wraps this factory in DoubleCheck, so IScooterResProvider()
   * returns the same task each time.
   */
  @Override
  public DownloadTask<UrlModel> get() {
    return proxyProviderScooterResProvider(module);
  }

  public static ScooterResProviderFactory create(ApplicationModule module) {
    return new ScooterResProviderFactory(module);
  }

  public static DownloadTask<UrlModel> proxyProviderScooterResProvider(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.providerScooterResProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
