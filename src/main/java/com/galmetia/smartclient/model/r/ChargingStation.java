/*
 * Map location of type 2 ordered by city rank, then zip code, with Traditional Chinese collation
 * of names breaking ties. getSortKey builds the key once and caches it.
 */
package com.galmetia.smartclient.model.r;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.util.Utils;

import java.text.Collator;
import java.util.Locale;

/**
 * 充電站
 */
public class ChargingStation extends MapLocation {

	private String sortKey;

	/** Charging station*/
	public ChargingStation() {
		super(2);
		pinIcon = 2131231431;
		pinIconSelected = 2131231417;
		pinIconBuilding = 2131231431;
		pinIconSelectedBuilding = 2131231417;
	}

	@Override
	public int compareTo(@NonNull MapLocation another) {
		int result = getSortKey().compareTo(another.getSortKey());
		if (0 == result){
			Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
			result = collator.compare(getName(), another.getName());
		}
		return result;
	}

	@Override
	public String getSortKey() {
		// The key is cached after its first build, so a later city change does not alter it. For
		// example, city index 1 with zip "100" gives "01100", and an unlisted city ranks 99.
		if (TextUtils.isEmpty(sortKey)) {
			String cityName = Utils.getLocalizedValue(getCity());
			if (TextUtils.isEmpty(cityName)) cityName = "";

			int order = cityOrder.indexOf(cityName);

			if (0 > order) order = 99;
			sortKey = String.format(Locale.US, "%02d%s", order, getZipCode());
		}

		return sortKey;
	}

}
