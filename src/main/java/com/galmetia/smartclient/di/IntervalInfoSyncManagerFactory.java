/*
 * Adapts the module's provideIntervalInfoSyncManager to Dagger's Factory interface. create stores
 * the module and three dependency providers, get resolves each provider and passes the results to
 * the static proxy, and the proxy calls the module and rejects a null result. Nothing is cached
 * here; the component wraps this factory in DoubleCheck, which makes the task a single shared
 * instance.
 */
package com.galmetia.smartclient.di;

import javax.inject.Provider;

import com.galmetia.contract.ContractRepository;
import app.scooter.cache.ScooterDataStore;
import app.scooter.cache.ScooterStatusViewModel;
import com.galmetia.smartclient.customize.IntervalInfoSyncTask;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class IntervalInfoSyncManagerFactory implements Factory<IntervalInfoSyncTask> {
  private final ApplicationModule module;

  private final Provider<ScooterStatusViewModel> gtuRepositoryProvider;

  private final Provider<ScooterDataStore> btScooterInfoRepositoryProvider;

  private final Provider<ContractRepository> contractRepositoryProvider;

  public IntervalInfoSyncManagerFactory(
      ApplicationModule module,
      Provider<ScooterStatusViewModel> gtuRepositoryProvider,
      Provider<ScooterDataStore> btScooterInfoRepositoryProvider,
      Provider<ContractRepository> contractRepositoryProvider) {
    this.module = module;
    this.gtuRepositoryProvider = gtuRepositoryProvider;
    this.btScooterInfoRepositoryProvider = btScooterInfoRepositoryProvider;
    this.contractRepositoryProvider = contractRepositoryProvider;
  }

  /**
   * Resolves the providers in argument order on every call; with the component's DoubleCheck
   * providers these return the shared repository instances rather than new ones.
   */
  @Override
  public IntervalInfoSyncTask get() {
    return proxyProvideIntervalInfoSyncManager(
        module,
        gtuRepositoryProvider.get(),
        btScooterInfoRepositoryProvider.get(),
        contractRepositoryProvider.get());
  }

  public static IntervalInfoSyncManagerFactory create(
      ApplicationModule module,
      Provider<ScooterStatusViewModel> gtuRepositoryProvider,
      Provider<ScooterDataStore> btScooterInfoRepositoryProvider,
      Provider<ContractRepository> contractRepositoryProvider) {
    return new IntervalInfoSyncManagerFactory(
        module, gtuRepositoryProvider, btScooterInfoRepositoryProvider, contractRepositoryProvider);
  }

  /**
   * Throws NullPointerException with the message below if the module returns null, so callers
   * never receive null.
   */
  public static IntervalInfoSyncTask proxyProvideIntervalInfoSyncManager(
      ApplicationModule instance,
      ScooterStatusViewModel gtuRepository,
      ScooterDataStore btScooterInfoRepository,
      ContractRepository contractRepository) {
    return Preconditions.checkNotNull(
        instance.provideIntervalInfoSyncManager(
            gtuRepository, btScooterInfoRepository, contractRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
