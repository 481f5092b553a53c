/*
 * Supplies AlertPreferences from the module's providePaymentConfig and fails with
 * NullPointerException if the module returns null.
 */
package com.galmetia.smartclient.di;

import com.galmetia.smartclient.model.q.AlertPreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PaymentConfigFactory implements Factory<AlertPreferences> {
  private final ApplicationModule module;

  public PaymentConfigFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Calls the module every time; the component's DoubleCheck wrapper keeps a single instance for
   * paymentConfig().
   */
  @Override
  public AlertPreferences get() {
    return proxyProvidePaymentConfig(module);
  }

  public static PaymentConfigFactory create(ApplicationModule module) {
    return new PaymentConfigFactory(module);
  }

  public static AlertPreferences proxyProvidePaymentConfig(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.providePaymentConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
