/*
 * Converts Android locations and AppModel markers into the webview DTOs Location and VMData,
 * through one lazily created shared instance. toVmData runs VMMarkerDataToVMData, which calls back
 * through getInstance so that LocationToDtoLocation converts the marker's location. Both mappers
 * return null for null input.
 */
package com.galmetia.smartclient.data.wrapper;

import com.galmetia.smartclient.data.dto.webview.Location;
import com.galmetia.smartclient.data.dto.webview.VMData;
import com.galmetia.smartclient.helper.NetworkUtils;

import java.util.Collections;

import appmodel.AppModel;

import mapper.ResponseMapper;

public class WebViewDtoConverter {
    private static WebViewDtoConverter webViewDtoConverter;
    private final LocationToDtoLocation locationConverter = new LocationToDtoLocation();
    private final VMMarkerDataToVMData vmDataConverter = new VMMarkerDataToVMData();

    /**
     * Creates the instance on the first call and returns that same one on every call after it.
     */
    public static WebViewDtoConverter getInstance() {
        if (webViewDtoConverter == null) {
            webViewDtoConverter = new WebViewDtoConverter();
        }
        return webViewDtoConverter;
    }

    public Location toDtoLocation(android.location.Location location){
        return locationConverter.wrap(location);
    }

    public VMData toVmData(AppModel markerData){
        return vmDataConverter.wrap(markerData);
    }

    public static class LocationToDtoLocation implements ResponseMapper<android.location.Location, Location> {
        @Override
        public Location wrap(android.location.Location location) {
            // A null input gives a null DTO, so a marker with no location yields a VMData whose
            // coordinate is null.
            if (location == null){
                return null;
            }
            Location dtoLocation = new Location();
            dtoLocation.latitude = location.getLatitude();
            dtoLocation.longitude = location.getLongitude();
            return dtoLocation;
        }
    }

    public static class VMMarkerDataToVMData implements ResponseMapper<AppModel, VMData> {
        @Override
        public VMData wrap(AppModel markerData) {
            if (markerData == null) {
                return null;
            }
            VMData vmData = new VMData();
            vmData.id = markerData.getId();
            vmData.coordinate = WebViewDtoConverter.getInstance().toDtoLocation(markerData.getLocation());
            // Images always start empty; Collections.emptyList is immutable, so adding to this
            // list later throws UnsupportedOperationException.
            vmData.images = Collections.emptyList();
            // Address and name pass through NetworkUtils.sanitize before reaching the DTO, while
            // id and coordinate are copied without it.
            vmData.address = NetworkUtils.sanitize(markerData.getAddress());
            vmData.name = NetworkUtils.sanitize(markerData.getName());
            return vmData;
        }
    }
}
