package com.galmetia.smartclient.model.q;

import android.content.SharedPreferences;

public class AlertPreferences {

	private SharedPreferences prefs = null;

	/**
	 * To check is device local two alert status.
	 * @return true: has overdue payment; false: others
	 */
	public boolean isOverduePayment() {
		// Returns false when the key was never written; the key string must match the one used in
		// setOverduePayment.
		return prefs.getBoolean("overdue_payment", false);
	}

	/**
	 * Wraps the given shared preferences
	 * @param prefs
	 */
	public AlertPreferences(SharedPreferences prefs){
		this.prefs = prefs;
	}

	/**
	 * Set credit card expired status as given.
	 * @param expired
	 */
	public void setCreditCardExpired(boolean expired){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("credit_card_expired", expired);
		// apply() updates the in-memory value at once and writes to disk in the background, so a
		// read right after sees the new value.
		editor.apply();
	}

	/**
	 * Set low balance status as given.
	 * @param isLow
	 */
	public void setLowBalance(boolean isLow){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("low_balance", isLow);
		editor.apply();
	}

	/**
	 * Set overdue payment status as given.
	 * @param isOverdue
	 */
	public void setOverduePayment(boolean isOverdue){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("overdue_payment", isOverdue);
		editor.apply();
	}

}
