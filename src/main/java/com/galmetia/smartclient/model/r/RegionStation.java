/*
 * Map location of type 3 sorted by city rank and zip code, with names compared under Traditional
 * Chinese collation when two keys match. The key is computed once in getSortKey and reused.
 */
package com.galmetia.smartclient.model.r;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.util.Utils;

import java.text.Collator;
import java.util.Locale;

@SuppressWarnings("unused")
public class RegionStation extends MapLocation{

	private String sortKey;

	public RegionStation() {
		super(3);
		pinIcon = 2131231428;
		pinIconSelected = 2131231413;
		pinIconBuilding = 2131231428;
		pinIconSelectedBuilding = 2131231413;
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
		// The key is rebuilt only while empty, so it keeps the first city and zip it saw. For
		// example, city index 2 with zip "220" gives "02220", and a city not in cityOrder gives
		// "99" plus the zip.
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
