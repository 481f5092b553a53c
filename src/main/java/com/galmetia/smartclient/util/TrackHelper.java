/*
 * Maps setting indices to fixed tracking labels and forwards screen views and URL pings to
 * analytics and the server. Each table-backed get*Action method returns the label at the given
 * index, or logs a warning and returns null when the index is out of range, so callers must handle
 * null. openTrackUrl and trackScreen share two static fields that drop a repeated URL.
 * sendTrackUrl sends a request off the calling thread and only logs the outcome.
 */
package com.galmetia.smartclient.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.analytics.AnalyticsLogger;

import app.log.AppLog;
import io.reactivex.schedulers.Schedulers;

public class TrackHelper {
	/**
	 * These two fields hold the last URL that reached analytics and the time it did so. They
	 * change only when a call gets past the repeat check.
	 */
	private static long lastTrackTimeMillis;
	private static String lastTrackUrl;
	private static final String[] breathingActions;
	private static final String[] dashboardActions;
	private static final String[] lightDelayActions;
	private static final String[] regenActions;
	private static final String[] setupPageActions;
	private static final String[] tireSizeActions;
	private static final String[] turnAssistLightActions;

	static {
		// The position in each array is the index callers pass: getTireSizeAction(0) gives the
		// first entry, and 3 is already out of range.
		tireSizeActions = new String[]{"tire_size_mode_1", "tire_size_mode_2", "tire_size_mode_3"};
		turnAssistLightActions = new String[]{"turn_assit_light_mode_1", "turn_assit_light_mode_2", "turn_assit_light_mode_3"};
		dashboardActions = new String[]{"dashboard_0", "dashboard_1", "dashboard_2", "dashboard_3", "dashboard_4", "dashboard_5", "dashboard_6", "dashboard_7"};
		setupPageActions = new String[]{"scooter_angle_1", "scooter_angle_2", "scooter_angle_3", "scooter_angle_4"};
		regenActions = new String[]{"regen1", "regen2", "regen3", "regen4", "regen5"};
		lightDelayActions = new String[]{"headlight_delay_0", "headlight_delay_10", "headlight_delay_20", "headlight_delay_30"};
		breathingActions = new String[]{"breathing_light_mode_0", "breathing_light_mode_1", "breathing_light_mode_2", "breathing_light_mode_3", "breathing_light_mode_4"};
	}

	public static String getBreathingAction(int i) {
		if (i >= 0 && i < breathingActions.length) {
			return breathingActions[i];
		}
		AppLog.warn("[TrackHelper] getBreathingAction fail. " + i);
		return null;
	}

	public static String getDashboardAction(int i) {
		if (i >= 0 && i < dashboardActions.length) {
			return dashboardActions[i];
		}
		AppLog.warn("[TrackHelper] getDashboardAction fail. " + i);
		return null;
	}

	public static String getLightDelayAction(int i) {
		if (i >= 0 && i < lightDelayActions.length) {
			return lightDelayActions[i];
		}
		AppLog.warn("[TrackHelper] getLightDelayAction fail. " + i);
		return null;
	}

	/**
	 * Unlike the table lookups, this accepts any non-negative value with no upper bound, so 25
	 * gives low_speed_25.
	 */
	public static String getLowSpeedAction(int i) {
		if (i < 0) {
			AppLog.warn("[TrackHelper] getLowSpeedAction fail. " + i);
			return null;
		}
		return "low_speed_" + i;
	}

	/**
	 * This follows the same rule as getLowSpeedAction, with over_speed_ as the prefix.
	 */
	public static String getOverSpeedAction(int i) {
		if (i < 0) {
			AppLog.warn("[TrackHelper] getOverSpeedAction fail. " + i);
			return null;
		}
		return "over_speed_" + i;
	}

	public static String getRegenAction(int i) {
		if (i >= 0 && i < regenActions.length) {
			return regenActions[i];
		}
		AppLog.warn("[TrackHelper] getRegenAction fail. " + i);
		return null;
	}

	public static String getSetupPageAction(int i) {
		if (i >= 0 && i < setupPageActions.length) {
			return setupPageActions[i];
		}
		AppLog.warn("[TrackHelper] getSetupPageAction fail. " + i);
		return null;
	}

	public static String getTALAction(int i) {
		if (i >= 0 && i < turnAssistLightActions.length) {
			return turnAssistLightActions[i];
		}
		AppLog.warn("[TrackHelper] getTALAction fail. " + i);
		return null;
	}

	public static String getTireSizeAction(int i) {
		if (i >= 0 && i < tireSizeActions.length) {
			return tireSizeActions[i];
		}
		AppLog.warn("[TrackHelper] getTireSizeAction fail. " + i);
		return null;
	}

	public static void logTrackAction(String category, String label) {
	}

	public static void logTrackCustom(String category, String label) {
	}

	public static void logTrackError(String category, String label) {
	}

	public static void logTrackEvent(String category, String label) {
	}

	public static void logTrackScreen(String category, String label) {
	}

	public static void openTrackUrl(Activity activity, String url) {
		// Null or empty URLs return before the repeat state is read or changed.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		long currentTimeMillis = System.currentTimeMillis();
		// Ignore the same value repeated within 700 ms.
		if (url.equalsIgnoreCase(lastTrackUrl) && currentTimeMillis - lastTrackTimeMillis < 700) {
			return;
		}
		// The window counts from the last URL let through, not the last one dropped. With calls at
		// 1000, 1500 and 1800 ms, the 1500 call is dropped and the 1800 call passes, 800 ms after
		// the first. The same URL in different letter case counts as a repeat, while any other URL
		// passes at once.
		lastTrackUrl = url;
		lastTrackTimeMillis = currentTimeMillis;
		AnalyticsLogger.trackScreenView(activity, url);
	}

	@SuppressLint({"CheckResult"})
	public static void sendTrackUrl(String url) {
		AppLog.debugTagged("TrackHelper", "sendTrackUrl : " + url);
		// Each call schedules its work on a new thread. The Disposable from subscribe is not kept,
		// which the CheckResult suppression allows, so the request cannot be cancelled from here.
		// Errors are logged with their stack trace rather than passed to the caller.
		App.getDIComponent().goServer().getByUrl(url).subscribeOn(Schedulers.newThread()).subscribe(response -> AppLog.debugTagged("TrackHelper", "send result : " + response), throwable -> AppLog.errorWithStackTrace("TrackHelper", throwable));
	}

	/**
	 * The name other callers use for openTrackUrl.
	 */
	public static void trackScreen(Activity activity, String url) {
		openTrackUrl(activity, url);
	}
}
