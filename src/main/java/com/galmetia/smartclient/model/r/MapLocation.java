package com.galmetia.smartclient.model.r;

import android.location.Location;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.galmetia.smartclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Base for map pins. Subclasses set type and pin icons and override getSortKey, which here returns
 * "" so plain instances all compare equal.
 */
public class MapLocation implements Comparable<MapLocation> {

	/**
	 * A city's position in this list gives the two-digit prefix of subclass sort keys; reordering
	 * it reorders every sorted list.
	 */
	protected final static List<String> cityOrder = new ArrayList<>();

	// 基隆市, 台北市, 新北市, 桃園市, 新竹市, 新竹縣, 苗栗縣, 台中市, 彰化縣, 南投縣,
	// 雲林縣, 嘉義市, 嘉義縣, 台南市, 高雄市, 屏東縣, 台東縣, 花蓮縣, 宜蘭縣, 澎湖縣, 金門縣, 連江縣
	static {
		cityOrder.add("基隆市");
		cityOrder.add("台北市");
		cityOrder.add("新北市");
		cityOrder.add("桃園市");
		cityOrder.add("新竹市");
		cityOrder.add("新竹縣");
		cityOrder.add("苗栗縣");
		cityOrder.add("台中市");
		cityOrder.add("彰化縣");
		cityOrder.add("南投縣");
		cityOrder.add("雲林縣");
		cityOrder.add("嘉義市");
		cityOrder.add("嘉義縣");
		cityOrder.add("台南市");
		cityOrder.add("高雄市");
		cityOrder.add("屏東縣");
		cityOrder.add("台東縣");
		cityOrder.add("花蓮縣");
		cityOrder.add("宜蘭縣");
		cityOrder.add("澎湖縣");
		cityOrder.add("金門縣");
		cityOrder.add("連江縣");
	}

	protected String address;
	protected String city;
	protected String district;
	protected String phone;
	protected String zipCode;
	protected String stationId;
	protected double latitude;
	protected double longitude;
	protected String name;
	protected int state;
	protected ArrayList<String> openHours = new ArrayList<>();
	protected int pinIcon;
	protected int pinIconSelected;
	protected int pinIconBuilding;
	protected int pinIconSelectedBuilding;

	// 1:道路救援, 2:充電站, 3:區域站
	private int type;

	MapLocation(int type) {
		this.type = type;
	}

	/**
	 * To parse galmetia (VM) station open hours if having open in days and then gather all available periods.
	 * @param data For open hours string.
	 * @param fromSunday true to start from Sunday instead of the current day.
	 * */
	private void parseOpenHours(byte[] data, boolean fromSunday) {
		// Null or empty data returns early and keeps the previous openHours.
		if (null == data || 0 == data.length) return;

		final int[] bits = toBits(data);
		final DateTime now = DateTime.now();
		// Offset of the device time zone from UTC; e.g. UTC+8 gives 28,800,000 ms, 480 minutes and
		// an offset of 16 half hours.
		final long milliseconds = now.getZone().getOffset(now.getMillis());
		final int seconds = (int) TimeUnit.MILLISECONDS.toMinutes(milliseconds);
		final int offset = (int) (seconds / 30L);
		// Joda day of week runs from 1 (Monday) to 7 (Sunday), so this gives 0 to 6 with Sunday as
		// 6.
		int startDayIndex = fromSunday ? 7 - 1 : now.getDayOfWeek() - 1;
		final int[] rotatedBits = rotateBits(bits, startDayIndex, offset);

		// Each bit is one half hour. A slot opens on the first 1 and closes on the next 0, with
		// the end index exclusive.
		List<TimeSlot> timeSlots = null;
		TimeSlot slot = null;
		for (int i = 0, SIZE = rotatedBits.length; SIZE > i; i++) {
			if (1 == rotatedBits[i] && null == slot) {
				timeSlots = (null != timeSlots) ? timeSlots : new ArrayList<TimeSlot>();
				slot = new TimeSlot();
				slot.start = i;
			}

			if (0 == rotatedBits[i] && null != slot) {
				slot.end = i;
				timeSlots.add(slot);
				slot = null;
			}

			// A slot still open at the last half hour that did not start at index 0 is closed at
			// 48, formatted as "24:00".
			if (47 == i && null != slot && 0 != slot.start) {
				slot.end = 48;
				timeSlots.add(slot);
			}
		}

		ArrayList<String> newOpenHours = null;
		if (null != timeSlots) {
			newOpenHours = new ArrayList<>();
			for (int i = 0, SIZE = timeSlots.size(); SIZE > i; i++) {
				final TimeSlot timeSlot = timeSlots.get(i);
				// Half-hour index to clock time: 17 gives "08:30", 16 gives "08:00".
				final String start = String.format(
					Locale.US, "%02d:%s", (timeSlot.start / 2), (0 == timeSlot.start % 2) ? "00" : "30");
				final String end = String.format(
					Locale.US, "%02d:%s", (timeSlot.end / 2), (0 == timeSlot.end % 2) ? "00" : "30");
				newOpenHours.add(start);
				newOpenHours.add(end);
			}
		}

		// Entries alternate start and end. When no bit is set this becomes null rather than an
		// empty list.
		openHours = newOpenHours;
	}

	private static class TimeSlot {
		public int start = -1;
		public int end = -1;
	}

	/**
	 * Convert byte array into bits. Each byte length is 8, and 0 or 1 indicates that open or not within it.
	 * @param bytes the source bytes held for galmetia open week hours.
	 * @return bits derived from bytes.
	 * */
	private static final int[] toBits(final byte[] bytes) {
		// Bits are taken most significant first; byte 0xC0 yields 1,1,0,0,0,0,0,0.
		final int lengthInBits = bytes.length * 8;
		int[] bits = new int[lengthInBits];
		for (int i = 0; lengthInBits > i; i++) {
			final int byteIndex = i / 8;
			final int isThatByte = i % 8;
			final int baseBit = bytes[byteIndex] & 0xFF;
			final int math = baseBit & (1 << (7 - isThatByte));
			bits[i] = (0 != math) ? 1 : 0;
		}
		return bits;
	}

	/**
	 * Change start day according to current day.
	 * @param bits origin bits hold for each day half hour.
	 * @param startDay index of the start day (0~6), zero for Monday.
	 * @param offset time zone offset in half hours.
	 * @return bits changed with new start day & offset.
	 * */
	private static int[] rotateBits(final int[] bits, final int startDay, final int offset) {
		// Copies exactly 48 half hours, one day, wrapping to the start of bits when the end is
		// reached.
		final int[] result = new int[48];
		final int length = bits.length;
		// Subtracting the offset moves the window earlier. Only one wrap is added, so startDay *
		// 48 - offset must lie between -length and length - 1. E.g. 336 bits, startDay 0 and
		// offset 16 give 320.
		int input = (startDay * 48) - offset;
		input = (input < 0) ? input + length : input;
		int index = 0;
		do {
			result[index++] = bits[input++];
			input = (length > input) ? input : input - length;
		} while (48 > index);
		return result;
	}

	/** @return the state */
	public int getState() {
		return state;
	}

	/** @return the zipCode */
	public String getZipCode() {
		return zipCode;
	}

	/** @return whether the state is one of the special states (98, 99, 100) */
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	public boolean isSpecialState() {
		return 98 == state || 99 == state || 100 == state;
	}

	/** @param address the address to set */
	public void setAddress(String address) {
		this.address = address;
	}

	/** @param bitmap to retrieve open hours starting from the current day. */
	public void setWeekBitmap(byte[] bitmap) {
		this.parseOpenHours(bitmap, false);
	}

	/** @param city the city to set */
	public void setCity(String city) {
		this.city = city;
	}

	/** @param district the district to set */
	public void setDistrict(String district) {
		this.district = district;
	}

	/** @param id the id to set */
	public void setStationId(String id) {
		this.stationId = id;
	}

	/** @param latitude the latitude to set */
	public void setLatitude(int latitude) {
		// Input is in millionths of a degree; 25033000 becomes 25.033.
		this.latitude = latitude / 1e6d;
	}

	/** @param longitude the longitude to set */
	public void setLongitude(int longitude) {
		this.longitude = longitude / 1e6d;
	}

	/** @param name the name to set */
	public void setName(String name) {
		this.name = name;
	}

	/** @param phone the phone to set */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** @param state the state to set */
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int compareTo(@NonNull MapLocation another) {
		return getSortKey().compareTo(another.getSortKey());
	}

	/** @return the address */
	public String getAddress() {
		return address;
	}

	/** @return the openHours */
	public ArrayList<String> getOpenHours() {
		return openHours;
	}

	/** @return the city */
	public String getCity() {
		return (null == city) ? "" : city;
	}

	/** @return the district */
	public String getDistrict() {
		return (null == district) ? "" : district;
	}

	/** @return the id */
	public String getStationId() {
		return stationId;
	}

	/** @return the latitude */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * The provider name is empty; only latitude and longitude are set.
	 */
	public Location toLocation() {
		final Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** @return the longitude */
	public double getLongitude() {
		return longitude;
	}

	/** @return the pin icon resource id */
	public int getPinIcon() {
		// States 98, 99 and 100 use the building icons, the same test as isSpecialState.
		boolean isSpecial = 98 == state || 99 == state || 100 == state;
		return isSpecial ? pinIconBuilding : pinIcon;
	}

	/** @return the popup pin icon resource id */
	public int getPinIconSelected() {
		boolean isSpecial = 98 == state || 99 == state || 100 == state;
		return isSpecial ? pinIconSelectedBuilding : pinIconSelected;
	}

	/** @return the default zoom level for navigation, returns 16 as default */
	@SuppressWarnings("SameReturnValue")
	public float getDefaultZoom() {
		return 16f;
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public String toString() {
		return String.format(Locale.US, "type:%d, id:%s, lat:%s, lon:%s, \nname:%s, state:%d",  type, stationId, latitude, longitude, name, state);
	}

	@SuppressWarnings("unused")
	@NonNull
	protected String getSortKey() {
	    return "";
    }

	/** @return the type of this location, e.g. 0: VM, 1: Road Service Van, 2: Charging Station */
	public int getType() {
		return type;
	}

	/**
	 * Get the resource of type label, e.g. Road Service Van, Charging Station, GALMETIA Charging Station, Region Service
	 *
	 * @return associated station type label, 0 as unknown type.
	 */
	public int getTypeLabelRes() {
		int result;
		switch (type) {
			case 0:
				result = R.string.map_filter_selection_vm;
				break;
			case 1:
				result = R.string.map_filter_selection_cs_type;
				break;
			case 2:
				result = R.string.map_filter_selection_rs;
				break;
			case 3:
				result = R.string.map_filter_selection_ar;
				break;
			default:
				// Unknown types give 0, which is not a valid resource id, so callers must check
				// before resolving it.
				result = 0;
		}

		return result;
	}

	public String getName() { return name; }

	public String getPhone() { return phone; }

	public Uri getPhoneUri() {
		// A null phone yields "tel:null".
		return Uri.parse("tel:" + phone);
	}

}
