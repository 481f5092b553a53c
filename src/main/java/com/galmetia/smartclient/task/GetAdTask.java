/*
 * Fetches an ad for the default scooter and picks the city to send: it finds the VM provider row
 * whose coordinates lie nearest the last known location. runTask reads the default scooter and the
 * location from AppConfig and scans the City/Latitude/Longitude rows. It then calls the
 * repository's getAd with the scooter id, the chosen city and the ad view size from AppConfig. Any
 * exception is logged and the task returns null.
 */
package com.galmetia.smartclient.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.TokenData;

import app.log.AppLog;

public class GetAdTask extends WebApiTask2 {
    public GetAdTask(ApplicationComponent applicationComponent, Callback callback) {
        super(applicationComponent, 1002, null, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object param) {
        Cursor cursor = null;
        try {
            ScooterData scooterData = AppConfig.getInstance().getDefScooter();
            // Without a default scooter there is no id to send, so the task returns null before
            // querying the provider.
            if (scooterData == null) {
                AppLog.error("[GetAdTask] No def scooter in getAd");
                return null;
            }

            Location location = AppConfig.getInstance().getLastKnownLocation();
            // A missing location is only logged; the loop below then measures every row from fixed
            // fallback coordinates instead.
            if (location == null) {
                AppLog.error("[GetAdTask] No valid location in getAd");
            }

            ContentResolver contentResolver = AppConfig.getInstance().getContext().getContentResolver();
            Uri uri = SmartClientContract.VmContract.VM_URI;

            cursor = contentResolver.query(uri, new String[]{"City", "Latitude", "Longitude"}, null, null, null);

            // Pick the city nearest to the current location
            double gap = 99999999999.0;
            String city = null;
            if (cursor != null) {
                // gap starts far above any plausible distance in km. A row replaces the current
                // city only when it is strictly closer, so on equal distances the earlier row is
                // kept.
                while (cursor.moveToNext()) {
                    // Fallback coordinates when no location is known
                    double lat = 25.049553;
                    double lng = 121.545503;
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    }
                    // Columns 1 and 2 are Latitude and Longitude (stored as degrees * 1E6) from the
                    // projection above. Column 0 is City.
                    double d1 = Utils.getDistanceKm(lat, lng, cursor.getDouble(1) / 1e6, cursor.getDouble(2) / 1e6);
                    // Worked example: a stored Latitude of 25049553 becomes 25.049553 degrees
                    // after the division by 1e6.
                    if (d1 < gap) {
                        city = cursor.getString(0);
                        gap = d1;
                    }
                }
            }
            // city stays null when the cursor is null or has no rows, and a fixed default city is
            // sent instead.
            if (city == null) {
                AppLog.error("can not found any matched city in getAd.");
                city = "台北市";
            }
            // Closing the cursor here and nulling the reference keeps the finally block from
            // closing it a second time.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // The repository result is returned as is; its type is whatever getAd returns.
            return getRepository().getAd(token, scooterData.getId(), city, AppConfig.getInstance().getAdViewWidth(), AppConfig.getInstance().getAdViewHeight());

        } catch (Exception ex) {
            AppLog.error("[GetAdTask] Exception in getAd. " + ex + "," + Utils.getStackTrace(ex));
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
