/*
 * Dagger factory for VmService. It resolves the Gson and the logging interceptor from their
 * providers and passes both to ApplicationModule.provideGoServer.
 */
package com.galmetia.smartclient.di;

import com.galmetia.smartclient.cache.VmService;
import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class GoServerFactory implements Factory<VmService> {
  private final ApplicationModule module;

  /**
   * Providers are resolved lazily inside get(), not in the constructor, so building the factory
   * does not create Gson or the interceptor.
   */
  private final Provider<Gson> gsonProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public GoServerFactory(ApplicationModule module, Provider<Gson> gsonProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  public static GoServerFactory create(ApplicationModule module, Provider<Gson> gsonProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new GoServerFactory(module, gsonProvider, httpLoggingInterceptorProvider);
  }

  public static VmService provideGoServer(ApplicationModule instance, Gson gson,
      HttpLoggingInterceptor httpLoggingInterceptor) {
    return Preconditions.checkNotNull(instance.provideGoServer(gson, httpLoggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VmService get() {
    // Each call fetches both dependencies and runs provideGoServer again, building a new
    // OkHttpClient and Retrofit proxy against the host AppConfig reports at that moment.
    return provideGoServer(module, gsonProvider.get(), httpLoggingInterceptorProvider.get());
  }
}
