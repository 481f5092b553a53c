/*
 * Builds the landing GtuViewModelFactory from the module. An instance holds the module plus
 * providers for the status view model, BT scooter data store and contract repository; get() pulls
 * one value from each, and the static proxy hands them to provideLandingViewModelProvider and
 * refuses a null result. Each get() calls the module again; the component's DoubleCheck wrapper is
 * what keeps a single instance.
 */
package com.galmetia.smartclient.di;

import javax.inject.Provider;

import com.galmetia.contract.ContractRepository;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import com.galmetia.uilibgtc.landing.GtuViewModelFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LandingViewModelProviderFactory implements Factory<GtuViewModelFactory> {
  private final ApplicationModule module;

  private final Provider<ScooterStatusViewModel> gtuRepositoryProvider;

  private final Provider<ScooterDataStore> btScooterInfoRepositoryProvider;

  private final Provider<ContractRepository> contractRepositoryProvider;

  public LandingViewModelProviderFactory(ApplicationModule module, Provider<ScooterStatusViewModel> gtuRepositoryProvider, Provider<ScooterDataStore> btScooterInfoRepositoryProvider, Provider<ContractRepository> contractRepositoryProvider) {
    this.module = module;
    this.gtuRepositoryProvider = gtuRepositoryProvider;
    this.btScooterInfoRepositoryProvider = btScooterInfoRepositoryProvider;
    this.contractRepositoryProvider = contractRepositoryProvider;
  }

  /**
   * These are the same three providers the interval sync factory receives, so both consumers share
   * their instances.
   */
  @Override
  public GtuViewModelFactory get() {
    return proxyProvideLandingViewModelProvider(module, gtuRepositoryProvider.get(), btScooterInfoRepositoryProvider.get(), contractRepositoryProvider.get());
  }

  public static LandingViewModelProviderFactory create(ApplicationModule module, Provider<ScooterStatusViewModel> gtuRepositoryProvider, Provider<ScooterDataStore> btScooterInfoRepositoryProvider, Provider<ContractRepository> contractRepositoryProvider) {
    return new LandingViewModelProviderFactory(module, gtuRepositoryProvider, btScooterInfoRepositoryProvider, contractRepositoryProvider);
  }

  /**
   * A null from the module becomes a NullPointerException carrying the message below, so callers
   * never see null.
   */
  public static GtuViewModelFactory proxyProvideLandingViewModelProvider(ApplicationModule instance, ScooterStatusViewModel gtuRepository, ScooterDataStore btScooterInfoRepository, ContractRepository contractRepository) {
    return Preconditions.checkNotNull(instance.provideLandingViewModelProvider(gtuRepository, btScooterInfoRepository, contractRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
