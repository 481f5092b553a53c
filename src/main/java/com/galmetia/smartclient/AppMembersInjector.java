/*
 * Dagger members injector for App: each injectMembers call takes one WebApiClient from the
 * provider and assigns it to the instance's mWebApi field through the static helper.
 */
package com.galmetia.smartclient;

import com.galmetia.smartclient.cache.WebApiClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppMembersInjector implements MembersInjector<App> {
  private final Provider<WebApiClient> mWebApiProvider;

  public AppMembersInjector(Provider<WebApiClient> mWebApiProvider) {
    this.mWebApiProvider = mWebApiProvider;
  }

  @Override
  public void injectMembers(App instance) {
    injectMWebApi(instance, mWebApiProvider.get());
  }

  public static void injectMWebApi(App instance, WebApiClient mWebApi) {
    instance.mWebApi = mWebApi;
  }
}
