/*
 * Glide module that keeps default options and routes UrlModel requests for InputStream data to
 * ObbModelLoader, so those images are read by ObbDataFetcher.
 */
package com.galmetia.smartclient.glide;

import android.content.Context;

import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GoGlideMode implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        //DO nothing
    }


    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(UrlModel.class, InputStream.class, new ObbModelLoader.ObbModelLoaderFactory());//用不同的ModelLoaderFactory
    }
}
