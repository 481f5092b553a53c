/*
 * Map location of type 1 whose sort order is city rank, then zip code, with Traditional Chinese
 * collation of names breaking ties. The rank comes from one of two index-aligned static lists of
 * the same 22 cities, English or Chinese, chosen by the device default locale. The resulting key
 * is cached on first use. The region field is only stored and returned.
 */
package com.galmetia.smartclient.model.r;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 道路救援
 */
@SuppressWarnings("unused")
public class ServiceCenter extends MapLocation {

	/**
	 * Both lists hold the same cities in the same order, so a city gets the same rank in either
	 * language; they must be edited together.
	 */
	private static final List<String> englishCityNames = new ArrayList<>();
	private static final List<String> chineseCityNames = new ArrayList<>();

	static {
		// Keelung City,Taipei City,New Taipei City,Taoyuan City,Hsinchu City,Hsinchu County,Miaoli County
		// Taichung City,Changhua County,Nantou County,Yunlin County,Chiayi City,Chiayi County
		// Tainan City,Kaohsiung City,Pingtung County,Taitung County,Hualien County,Yilan County,Penghu County
		// Kinmen County,Lienchiang County
		englishCityNames.add("Keelung City");
		englishCityNames.add("Taipei City");
		englishCityNames.add("New Taipei City");
		englishCityNames.add("Taoyuan City");
		englishCityNames.add("Hsinchu City");
		englishCityNames.add("Hsinchu County");
		englishCityNames.add("Miaoli County");

		englishCityNames.add("Taichung City");
		englishCityNames.add("Changhua County");
		englishCityNames.add("Nantou County");
		englishCityNames.add("Yunlin County");
		englishCityNames.add("Chiayi City");
		englishCityNames.add("Chiayi County");

		englishCityNames.add("Tainan City");
		englishCityNames.add("Kaohsiung City");
		englishCityNames.add("Pingtung County");
		englishCityNames.add("Taitung County");
		englishCityNames.add("Hualien County");
		englishCityNames.add("Yilan County");
		englishCityNames.add("Penghu County");

		englishCityNames.add("Kinmen County");
		englishCityNames.add("Lienchiang County");

		// 基隆市, 台北市, 新北市, 桃園市, 新竹市, 新竹縣, 苗栗縣, 台中市, 彰化縣, 南投縣,
		// 雲林縣, 嘉義市, 嘉義縣, 台南市, 高雄市, 屏東縣, 台東縣, 花蓮縣, 宜蘭縣, 澎湖縣, 金門縣, 連江縣
		chineseCityNames.add("基隆市");
		chineseCityNames.add("台北市");
		chineseCityNames.add("新北市");
		chineseCityNames.add("桃園市");
		chineseCityNames.add("新竹市");
		chineseCityNames.add("新竹縣");
		chineseCityNames.add("苗栗縣");

		chineseCityNames.add("台中市");
		chineseCityNames.add("彰化縣");
		chineseCityNames.add("南投縣");
		chineseCityNames.add("雲林縣");
		chineseCityNames.add("嘉義市");
		chineseCityNames.add("嘉義縣");

		chineseCityNames.add("台南市");
		chineseCityNames.add("高雄市");
		chineseCityNames.add("屏東縣");
		chineseCityNames.add("台東縣");
		chineseCityNames.add("花蓮縣");
		chineseCityNames.add("宜蘭縣");
		chineseCityNames.add("澎湖縣");

		chineseCityNames.add("金門縣");
		chineseCityNames.add("連江縣");
	}

	private String region;
	private String sortKey;

	public ServiceCenter() {
		super(1);
		pinIcon = 2131231429;
		pinIconSelected = R.drawable.map_large_pin_service_selected;
		pinIconBuilding = R.drawable.map_medium_pin_service_building;
		pinIconSelectedBuilding = R.drawable.map_large_pin_service_building_selected;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public int compareTo(@NonNull MapLocation another) {
		// Ties on the key fall back to comparing names, so two centres sharing city and zip code
		// are ordered by name.
		int result = getSortKey().compareTo(another.getSortKey());
		if (0 == result){
			Collator collator = Collator.getInstance(Locale.TRADITIONAL_CHINESE);
			result = collator.compare(getName(), another.getName());
		}
		return result;
	}

	@Override
	public String getSortKey() {
		// The key is built once, so a later change of city, zip code or default locale does not
		// refresh it.
		if (TextUtils.isEmpty(sortKey)) {
			String cityName = Utils.getLocalizedValue(getCity());
			if (TextUtils.isEmpty(cityName)) cityName = "";

			int order;
			String currentLanguage = Locale.getDefault().toString();
			// Locale.TAIWAN.toString() is "zh_TW", and startsWith also accepts longer forms such
			// as "zh_TW_#Hant". Every other locale, zh_CN included, looks the city up in the
			// English list.
			if (currentLanguage.startsWith(Locale.TAIWAN.toString())) {
				order = chineseCityNames.indexOf(cityName);
			} else {
				order = englishCityNames.indexOf(cityName);
			}

			// A city missing from the chosen list ranks 99, after all 22 known ones. For example,
			// "Taipei City" with zip "100" in an English locale gives "01100".
			if (0 > order) order = 99;
			sortKey = String.format(Locale.US, "%02d%s", order, getZipCode());
		}

		return sortKey;
	}

}
