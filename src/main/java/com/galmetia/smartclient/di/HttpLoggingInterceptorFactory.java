/*
 * Dagger factory for the HTTP logging interceptor, delegating to
 * ApplicationModule.provideHttpLoggingInterceptor.
 */
package com.galmetia.smartclient.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final ApplicationModule module;

  public HttpLoggingInterceptorFactory(ApplicationModule module) {
    this.module = module;
  }

  public static HttpLoggingInterceptorFactory create(ApplicationModule module) {
    return new HttpLoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor provideHttpLoggingInterceptor(ApplicationModule instance) {
    // Each call yields a new interceptor set to BODY level that writes to AppLog, rejected with
    // NullPointerException if it is null.
    return Preconditions.checkNotNull(instance.provideHttpLoggingInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideHttpLoggingInterceptor(module);
  }
}
