/*
 * Static helper that fetches ErrorsMapping.getInstance() through the module and rejects a null
 * result.
 */
package com.galmetia.smartclient.di;

import com.galmetia.smartclient.ErrorsMapping;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class ErrorsMappingManagerFactory implements Factory<ErrorsMapping> {
  public static ErrorsMapping create(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideErrorsMappingManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
