/*
 * Carries the path string that ObbDataFetcher opens through ScooterResourceProvider.
 */
package com.galmetia.smartclient.glide;

public class UrlModel {
    final String url;
    public UrlModel(String url) {
        this.url = url;
    }
}
