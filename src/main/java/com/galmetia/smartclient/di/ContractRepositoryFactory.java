/*
 * Dagger factory for the ContractRepository binding, delegating to
 * ApplicationModule.getContractRepository.
 */
package com.galmetia.smartclient.di;

import com.galmetia.contract.ContractRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContractRepositoryFactory implements Factory<ContractRepository> {
  private final ApplicationModule module;

  public ContractRepositoryFactory(ApplicationModule module) {
    this.module = module;
  }

  public static ContractRepositoryFactory create(ApplicationModule module) {
    return new ContractRepositoryFactory(module);
  }

  public static ContractRepository provideContractRepository(ApplicationModule instance) {
    // The module method is named getContractRepository, while this static wrapper is named
    // provideContractRepository. Each call yields a new GalmetiaContractRepository, which is then
    // checked for null.
    return Preconditions.checkNotNull(instance.getContractRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ContractRepository get() {
    return provideContractRepository(module);
  }
}
