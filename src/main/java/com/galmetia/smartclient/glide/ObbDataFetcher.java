/*
 * Glide fetcher that opens an image stream from ScooterResourceProvider for a path. It keeps the
 * stream so that cleanup can close it, and it reports an ID built from the package name, the asset
 * version and the path.
 */
package com.galmetia.smartclient.glide;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import app.log.AppLog;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;

public class ObbDataFetcher implements DataFetcher<InputStream> {

    private final Context context;
    private final String path;

    /**
     * Set by loadData and cleared by cleanup, so cleanup closes only a stream that loadData
     * opened.
     */
    private InputStream stream;

    public ObbDataFetcher(Context context, UrlModel url) {
        this(context, url.url);
    }

    public ObbDataFetcher(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                //實現這個方法用來清楚回收資源
                stream.close();
                stream = null;
            }
        } catch (IOException e) {
            AppLog.warnTagged("ObbDataFetcher", "can not clean up " + e.getMessage());
        }
    }

    @Override
    public void cancel() {
        // Intentional no-op, cancellation is not supported.
    }

    @Override
    public InputStream loadData(Priority priority) {
        stream = ScooterResourceProvider.openObbResourceStream(path);
        return stream;
    }

    @Override
    public String getId() {
        // For example, package P, version 3 and path img/a.png give P@3_img/a.png; a new asset
        // version yields a new ID for the same path.
        return context.getPackageName() + "@" + ScooterResourceProvider.getScooterAssetVersion() + "_" + path;
    }
}
