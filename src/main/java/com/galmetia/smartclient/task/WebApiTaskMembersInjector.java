/*
 * Implements Dagger's MembersInjector for WebApiTask2, setting its package-private context and
 * repository fields from two providers.
 */
package com.galmetia.smartclient.task;

import android.content.Context;

import com.galmetia.smartclient.cache.WebApiClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebApiTaskMembersInjector implements MembersInjector<WebApiTask2> {
  private final Provider<Context> contextProvider;
  private final Provider<WebApiClient> repositoryProvider;

  public WebApiTaskMembersInjector(Provider<Context> contextProvider, Provider<WebApiClient> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(WebApiTask2 instance) {
    // Each call asks both providers for a value, so whether tasks share one instance depends on
    // the providers' scope.
    injectContext(instance, contextProvider.get());
    injectRepository(instance, repositoryProvider.get());
  }

  /**
   * Static, so the field can be set without an injector instance.
   */
  public static void injectContext(WebApiTask2 instance, Context context) {
    instance.context = context;
  }

  public static void injectRepository(WebApiTask2 instance, WebApiClient repository) {
    instance.repository = repository;
  }
}
