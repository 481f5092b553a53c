/*
 * Map location of type 0 that carries station availability, count, status, remote id, station type
 * and a per-instance default zoom. It is built empty, from a VmData record, or from a
 * ZoomLevelItem cluster. The cluster's count and the caller's zoom replace the single-station
 * defaults of count 1 and zoom 16. Its sort key is city rank, city, district and address, rebuilt
 * on every call.
 */
package com.galmetia.smartclient.model.r;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.battexp.ZoomLevelItem;
import com.galmetia.smartclient.webapi.model.vm.VmData;

import java.util.Locale;

import org.joda.time.DateTime;

public class GoStation extends MapLocation {

	private int availability;
	private int count;
	private DateTime updatedAt;
	private StationStatus status;
	private String remoteId = "";
	private float zoom;
	private int stationType;

	public GoStation() {
		super(0);
		pinIcon = R.drawable.map_medium_pin_gostation;
		pinIconSelected = R.drawable.pin_large_vm;
		pinIconBuilding = R.drawable.map_medium_pin_gostation_building;
		pinIconSelectedBuilding = R.drawable.pin_large_vm_na;
		zoom = 16f;
		count = 1;
	}

	/**
	 * Copies name, id, coordinates, address, zip code and state from the record. The coordinates
	 * are taken as given, not divided by 1e6 as setLatitude and setLongitude do.
	 */
	public GoStation(VmData vm) {
		super(0);
		name = vm.getLocName();
		stationId = vm.getId().toString();
		latitude = vm.getGeoPointData().getLatitude();
		longitude = vm.getGeoPointData().getLongitude();
		address = vm.getAddress();
		city = vm.getCity();
		district = vm.getDistrict();
		phone = "";
		zipCode = vm.getZipCode();
		vm.isBooked();
		vm.getBookExpiredTime();
		remoteId = vm.getRId();
		vm.getAvailableTime();
		state = vm.getState();

		pinIcon = R.drawable.map_medium_pin_gostation;
		pinIconSelected = R.drawable.pin_large_vm;
		pinIconBuilding = R.drawable.map_medium_pin_gostation_building;
		pinIconSelectedBuilding = R.drawable.pin_large_vm_na;
		zoom = 16f;

		count = 1;
		stationType = vm.getStationType();
	}

	/**
	 * Stands for a cluster of stations: the id is the group id and count is the number grouped, so
	 * getDefaultZoom returns the zoom passed in here.
	 */
	public GoStation(ZoomLevelItem clusterStationItem, float zoom) {
		super(0);
		stationId = clusterStationItem.GroupId;
		latitude = clusterStationItem.Lat;
		longitude = clusterStationItem.Lon;
		this.zoom = zoom;
		pinIcon = R.drawable.map_medium_pin_gostation;
		pinIconSelected = R.drawable.pin_large_vm;
		pinIconBuilding = R.drawable.map_medium_pin_gostation_building;
		pinIconSelectedBuilding = R.drawable.pin_large_vm_na;
		count = clusterStationItem.Count;
		stationType = 0;
	}

	/** for zoom. Default 16f */
	@Override public float getDefaultZoom() {
		return zoom;
	}

	public int getAvailability() {
		return availability;
	}

	public DateTime getUpdatedAt() {
		return updatedAt;
	}

	public int getCount() {
		return count;
	}

	public StationStatus getStatus() {
		return status;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public int getStationType() {
		return stationType;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public void setUpdatedAt(DateTime updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setStatus(StationStatus status) {
		this.status = status;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public void setStationType(int stationType) {
		this.stationType = stationType;
	}

	@Override
	@NonNull
	protected String getSortKey() {
		// indexOf gives -1 for a city not in cityOrder, which formats as "-1". Since '-' sorts
		// before any digit, such stations come ahead of ranked ones, so "-1..." precedes "00...".
		return String.format(Locale.US, "%02d%s%s%s", cityOrder.indexOf(city), city, district, address);
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public static class StationStatus {
	}
}
