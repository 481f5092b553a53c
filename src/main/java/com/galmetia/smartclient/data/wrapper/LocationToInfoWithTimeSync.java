/*
 * Wraps an Android Location as a Resource holding a Location2 built from latitude, longitude and
 * fix time, and passes the same fix time as the Resource's second argument.
 */
package com.galmetia.smartclient.data.wrapper;

import android.location.Location;

import com.galmetia.shared.exception.GalmetiaException;

import lombok.SneakyThrows;
import scooter.convert.Converter;
import app.maintenance.Location2;
import app.maintenance.Resource;

import org.joda.time.DateTime;

public class LocationToInfoWithTimeSync implements Converter<Location, Resource<Location2>> {
    @SneakyThrows
    @Override
    public Resource<Location2> wrap(Location location) {
        // A null location is rejected with InvalidData.
        if (location == null) {
            throw new GalmetiaException.InvalidData();
        }
        // Location.getTime returns epoch milliseconds, which the DateTime constructor accepts
        // directly.
        return new Resource<>(
                new Location2(location.getLatitude(), location.getLongitude(), new DateTime(location.getTime())),
                new DateTime(location.getTime())
        );
    }
}
