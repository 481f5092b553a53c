/*
 * Adapts the static ScooterResourceProvider calls to the DownloadTask contract for UrlModel
 * outputs. Finishing is decided by asking the server whether a new asset exists, and the fetched
 * resource is the default scooter's fresh web data, whose version and snap can then be checked
 * against a patch file in the OBB directory. The outputs are fixed image file names wrapped as
 * UrlModel, not values read from the resource.
 */
package com.galmetia.smartclient.infrastructure.scooterres;

import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.glide.UrlModel;

import app.download.resource.DownloadTask;
import app.download.resource.Resource;

public class ScooterImageProvider implements DownloadTask<UrlModel> {
    @Override
    public Resource getResource() {
        return ScooterResourceProvider.getNewScooterData();
    }

    @Override
    public boolean isFinished() {
        return ScooterResourceProvider.hasNewAsset();
    }

    @Override
    public boolean isPatchResourceDownloaded(@org.jetbrains.annotations.NotNull Resource updateRes) {
        return ScooterResourceProvider.isPatchResourceDownloaded(updateRes);
    }

    @Override
    public int getProgress() {
        return ScooterFactory.getScooter().getDefaultScooterImagesResId().getFront45ImageResource();
    }

    @Override
    public void start() {
        // Removes only the one patch file that findPatchFile picks (the most recently modified on
        // API 24 and up); when none exists it just logs.
        ScooterResourceProvider.deletePatchFile();
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public UrlModel getOutput() {
        String output = "front45.png";
        return new UrlModel(output);
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public UrlModel getFile() {
        String file = "side.png";
        return new UrlModel(file);
    }
}
