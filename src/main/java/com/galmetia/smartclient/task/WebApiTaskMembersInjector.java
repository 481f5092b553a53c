package com.galmetia.smartclient.task;

import android.content.Context;

import com.galmetia.smartclient.cache.WebApiClient;

import dagger.MembersInjector;

/**
 * Assigns the injected fields directly, which is why WebApiTask2 keeps them package-private.
 */
public final class WebApiTaskMembersInjector implements MembersInjector<WebApiTask2> {
  public static void injectContext(WebApiTask2 instance, Context context) {
    instance.context = context;
  }

  public static void injectRepository(WebApiTask2 instance, WebApiClient repository) {
    instance.repository = repository;
  }
}
