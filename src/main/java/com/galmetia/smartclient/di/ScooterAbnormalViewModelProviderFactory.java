/*
 * Builds the ScooterAbnormalViewModelFactory from the abnormal repository and an
 * ErrorCodeDetailMap. get resolves both providers, and the static proxy passes them to the module
 * and rejects a null result with NullPointerException.
 */
package com.galmetia.smartclient.di;

import javax.inject.Provider;

import com.galmetia.smartclient.data.repository.ScooterAbnormalRepository;
import com.galmetia.smartclient.model.ErrorCodeDetailMap;
import com.galmetia.uilibgtc.landing.ScooterAbnormalViewModelFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScooterAbnormalViewModelProviderFactory implements Factory<ScooterAbnormalViewModelFactory> {
  private final ApplicationModule module;

  private final Provider<ScooterAbnormalRepository> scooterAbnormalRepositoryProvider;

  /**
   * The component passes an unscoped provider here, so each get() on it can yield a new
   * ErrorCodeDetailMap. Because this factory itself sits behind DoubleCheck, the get below runs at
   * most once per component, so only one map is built.
   */
  private final Provider<ErrorCodeDetailMap> paymentModelProvider;

  public ScooterAbnormalViewModelProviderFactory(ApplicationModule module, Provider<ScooterAbnormalRepository> scooterAbnormalRepositoryProvider, Provider<ErrorCodeDetailMap> paymentModelProvider) {
    this.module = module;
    this.scooterAbnormalRepositoryProvider = scooterAbnormalRepositoryProvider;
    this.paymentModelProvider = paymentModelProvider;
  }

  /**
   * The repository is resolved before the error map, matching the parameter order of the module
   * method.
   */
  @Override
  public ScooterAbnormalViewModelFactory get() {
    return proxyProvideScooterAbnormalViewModelProvider(module, scooterAbnormalRepositoryProvider.get(), paymentModelProvider.get());
  }

  public static ScooterAbnormalViewModelProviderFactory create(ApplicationModule module, Provider<ScooterAbnormalRepository> scooterAbnormalRepositoryProvider, Provider<ErrorCodeDetailMap> paymentModelProvider) {
    return new ScooterAbnormalViewModelProviderFactory(module, scooterAbnormalRepositoryProvider, paymentModelProvider);
  }

  public static ScooterAbnormalViewModelFactory proxyProvideScooterAbnormalViewModelProvider(ApplicationModule instance, ScooterAbnormalRepository scooterAbnormalRepository, ErrorCodeDetailMap paymentModel) {
    return Preconditions.checkNotNull(instance.provideScooterAbnormalViewModelProvider(scooterAbnormalRepository, paymentModel), "Cannot return null from a non-@Nullable @Provides method");
  }
}
