/*
 * Dagger factory for ScooterApi. It resolves the Gson and the logging interceptor and passes them
 * to ApplicationModule.provideGtuService.
 */
package com.galmetia.smartclient.di;

import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import scooter.api.ScooterApi;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class GtuServiceFactory implements Factory<ScooterApi> {
  private final ApplicationModule module;

  private final Provider<Gson> gsonProvider;

  /**
   * The same interceptor type is given to provideGtuService, so calls made through ScooterApi are
   * logged like those made through VmService.
   */
  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public GtuServiceFactory(ApplicationModule module, Provider<Gson> gsonProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  public static GtuServiceFactory create(ApplicationModule module, Provider<Gson> gsonProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new GtuServiceFactory(module, gsonProvider, httpLoggingInterceptorProvider);
  }

  public static ScooterApi provideGtuService(ApplicationModule instance, Gson gson,
      HttpLoggingInterceptor httpLoggingInterceptor) {
    return Preconditions.checkNotNull(instance.provideGtuService(gson, httpLoggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ScooterApi get() {
    // Each call runs provideGtuService again, which reads the server type and the Debug_gtu_host
    // preference afresh and builds a new OkHttpClient and Retrofit proxy.
    return provideGtuService(module, gsonProvider.get(), httpLoggingInterceptorProvider.get());
  }
}
