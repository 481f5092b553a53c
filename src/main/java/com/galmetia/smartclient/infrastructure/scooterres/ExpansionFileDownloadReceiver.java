/*
 * Hands each received broadcast to the expansion-file downloader library, which starts
 * ExpansionFileDownloadService only when it judges a download is required.
 */
package com.galmetia.smartclient.infrastructure.scooterres;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ExpansionFileDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //Prevent unexpected crash
        try {
            // Any exception from the library is printed and swallowed, so onReceive always returns
            // normally.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    intent, ExpansionFileDownloadService.class);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
