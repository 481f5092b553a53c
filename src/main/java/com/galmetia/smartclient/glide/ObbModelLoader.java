/*
 * Glide model loader that turns each UrlModel into an ObbDataFetcher. The nested factory is what
 * GoGlideMode registers, and Glide calls its build method to get a loader.
 */
package com.galmetia.smartclient.glide;

import android.content.Context;

import java.io.InputStream;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class ObbModelLoader implements ModelLoader<UrlModel, InputStream> {
    private final Context appContext;

    public ObbModelLoader(Context context) {
        // Keeps the application context, not the passed one, so fetchers hold no reference to a
        // shorter-lived context.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(UrlModel model, int width, int height) {
        return new ObbDataFetcher(appContext, model);
    }

    public static class ObbModelLoaderFactory implements ModelLoaderFactory<UrlModel, InputStream> {
        @Override
        public ModelLoader<UrlModel, InputStream> build(Context context, GenericLoaderFactory factory) {
            return new ObbModelLoader(context);
        }

        @Override
        public void teardown() {
            // Nothing to do.
        }
    }
}
