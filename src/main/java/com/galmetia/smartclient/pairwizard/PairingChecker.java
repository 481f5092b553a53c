/*
 * Drives one Bluetooth pairing attempt with the scooter whose MAC is passed to init, by polling on
 * the main looper every 500 ms for up to 120 rounds. startPair makes sure Bluetooth is on and
 * drops any old bond. It then starts the loop at step 4 (wait for the bond) or, with Feature101,
 * at step 5 (wait for the paired state). Each round reads the bond state, may request or cancel
 * pairing, and reports WAITING, success, success with a change-key failure, or FAIL through
 * StateCallback. Two flags record which bond operation onDestroy must undo if the page closes
 * early, and a receiver restarts pairing when the adapter turns on.
 */
package com.galmetia.smartclient.pairwizard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.btservice.ScooterBTService;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.PairingFailReason;

import app.log.AppLog;

public class PairingChecker {
	private static final String TAG = "ConnWizPage";
	/**
	 * State codes passed to StateCallback.onStateChanged.
	 */
	static final int STATE_WAITING = 0;
	static final int STATE_PAIR_SUCCESS = 1;
	static final int STATE_FAIL = 2;
	static final int STATE_PAIR_SUCCESS_CHANGE_KEY_FAIL = 3;
	// 4: waiting for the bond, 5: bonded, waiting for the connection
	private int checkStep;
	/**
	 * Rounds run in the current attempt. The countdown is derived from it, and 0 makes the next
	 * round reset the runnable's own counters.
	 */
	private int waitCount;
	/**
	 * Set after a pairing request so releaseBond cancels the pending bond; cleared once bonded or
	 * after a forced cancel.
	 */
	private boolean doCancelBondAfterLeave;
	/**
	 * Set while bonded but not yet confirmed, so releaseBond removes the bond; cleared on success
	 * or timeout.
	 */
	private boolean doRemoveBondAfterLeave;
	/**
	 * Mirrors the host page's resume state; pairing requests are only sent while true.
	 */
	private boolean resumed;
	/**
	 * Set by stopCheck; a round already running sees it and posts no next round.
	 */
	private boolean stopped;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Empty until init gets a non-null address.
	 */
	private String mac = "";
	private StateCallback callback;
	/**
	 * One polling round; each round posts the next one unless it ends the attempt.
	 */
	private Runnable pairCheckRunnable = new Runnable() {
		private int pairRequestCount;
		private boolean initialized;
		// Rounds spent in BOND_BONDING; past 30 rounds, about 15 seconds, the bond is cancelled so
		// a later round can request again.
		private int bondingWaitCount = 0;

		// Returns 0 after reporting STATE_PAIR_SUCCESS and 1 to keep waiting. The first call of an
		// attempt sends notifyServer(0) once. Without Feature101, success needs
		// isChangeKeySuccess() and an unlocked connection. With it, success needs the BLE paired
		// notify and isChangeKeySuccess().
		private int checkPairedState(int bondState) {
			if (!initialized) {
				ScooterServiceBinder.getInstance().notifyServer(0);
				initialized = true;
			}

			if (!AppConfig.getInstance().isFeature101Enabled()) {
				boolean changeKeyFail = ScooterBTService.isChangeKeySuccess();
				boolean isUnlockConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
				AppLog.debugTagged(TAG, "[" + TAG + "] Paired! isOnlyBle=false ch_key=" + changeKeyFail + ", unlock=" + isUnlockConnected);

				if (changeKeyFail && isUnlockConnected) {
					callback.onStateChanged(STATE_PAIR_SUCCESS);
					return 0;
				}
			} else {
				boolean changeKeyFail = ScooterBTService.isChangeKeySuccess();
				AppLog.debugTagged(TAG, "[" + TAG + "] wait get ble paired notify" + " "
						+ "bond_state=" + bondState + ", blePairNotify=" + AppConfig.getInstance().isBlePairedNotify() + ", isUnlockConnected=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + ", ch_key=" + changeKeyFail);

				if (AppConfig.getInstance().isBlePairedNotify() && changeKeyFail) {
					AppLog.warnTagged(TAG, "[" + TAG + "] Paired! isBlePairedNotify=true");
					callback.onStateChanged(STATE_PAIR_SUCCESS);
					return 0;
				}
			}
			return 1;
		}

		// Runs for step 4 only. BONDED moves to step 5. NONE requests pairing on rounds 5, 10, 15
		// and so on while resumed, because waitCount is already incremented when this runs.
		private void handleBondState(int bondState) {
			if (bondState == BluetoothDevice.BOND_BONDED) {
				checkStep = 5;
				doCancelBondAfterLeave = false;
			} else if (bondState == BluetoothDevice.BOND_NONE) {
				if (resumed) {
					// Ask for pairing again every fifth round
					if (waitCount % 5 == 0) {
						pairRequestCount++;
						AppLog.debugTagged(TAG, "[" + TAG + "] request pairng," + pairRequestCount);

						BluetoothHelper.requestPairingByAddress(mac);
						doCancelBondAfterLeave = true;
					}
				}
			} else if (bondState == BluetoothDevice.BOND_BONDING) {
				int timelimit = 30;
				if (++bondingWaitCount > timelimit) {
					bondingWaitCount = 0;
					AppLog.debugTagged(TAG, "[" + TAG + "] bonding to long, do cancel bond, and retry," + timelimit);
					BluetoothHelper.cancelBond(mac);
					doCancelBondAfterLeave = false;
				}

			}
		}

		// Used at timeout. Returns true when the link is up (an unlocked connection, or the BLE
		// paired notify with Feature101) but the change-key success flag is false, which reports
		// success with a change-key failure instead of FAIL.
		private boolean shouldShowSuccess() {
			{
				if (!AppConfig.getInstance().isFeature101Enabled()) {
					boolean changeKeyFail = ScooterBTService.isChangeKeySuccess();
					boolean isUnlockConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
					if (isUnlockConnected && !changeKeyFail) {
						return true;
					}
					AppLog.debugTagged(TAG, "isShowPairSuccessChangeKeyFail (OnlyBle): " + changeKeyFail + "," + isUnlockConnected);
				} else {
					boolean changeKeyFail = ScooterBTService.isChangeKeySuccess();
					boolean isBlePairedNotify = AppConfig.getInstance().isBlePairedNotify();
					if (isBlePairedNotify && !changeKeyFail) {
						return true;
					}
					AppLog.debugTagged(TAG, "isShowPairSuccessChangeKeyFail (classic_bt): " + changeKeyFail + "," + isBlePairedNotify);
				}
			}

			return false;
		}

		// Runs on the first round of each attempt, so the one-time notifyServer(0) and the
		// counters start over.
		public void resetCounters() {
			bondingWaitCount = 0;
			pairRequestCount = 0;
			initialized = false;
		}

		@Override
		public void run() {
			AppLog.debugTagged(TAG, "check runnable+" + waitCount);

			if (waitCount == 0) resetCounters();
			waitCount++;

			final BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			// Without an adapter the round returns without posting another, which ends the loop.
			if (ba == null) {
				AppLog.debugTagged(TAG, "Runnable: adp is null");
				return;
			}

			final BluetoothDevice d = ba.getRemoteDevice(mac);
			int bondState = d.getBondState();
			// Steps other than 4 and 5, such as 0 right after resetState, only count toward the
			// timeout.
			if (checkStep == 4) {
				handleBondState(bondState);
			}
			else if (checkStep == 5) {

				// Success ends the loop and keeps the bond; otherwise the bond is marked for
				// removal if the page closes. Because this runs before the timeout check, success
				// on round 120 wins over the timeout.
				if (checkPairedState(bondState) == 0) {
					doRemoveBondAfterLeave = false;
					AppLog.debugTagged(TAG, "do_paired_wait_connect:success");
					return;
				}
				else {
					AppLog.debugTagged(TAG, "do_paired_wait_connect:continue");
					doRemoveBondAfterLeave = true;
				}
			}

			// Rounds run every 500 ms, so 120 rounds is one minute
			if (waitCount >= 120) {
				AppLog.debug("[" + TAG + "] wait connection timeout.");

				// With Feature101, a timeout first sends notifyServer(2). A paired state with a
				// failed key change counts as success; anything else removes the bond and reports
				// FAIL. Both outcomes are logged as a TIMEOUT pairing failure, and no further
				// round is posted.
				if (AppConfig.getInstance().isFeature101Enabled()) {
					ScooterServiceBinder.getInstance().notifyServer(2);
				}

				if (shouldShowSuccess()) {
					doRemoveBondAfterLeave = false;
					callback.onStateChanged(STATE_PAIR_SUCCESS_CHANGE_KEY_FAIL);
				} else {
					BluetoothHelper.removeBond(d);
					doRemoveBondAfterLeave = false;
					callback.onStateChanged(STATE_FAIL);
				}
				AnalyticsLogger.logPairingFail(PairingFailReason.TIMEOUT);

				return;
			}

			AppLog.debugTagged(TAG, "[" + TAG + "] BT bond runnable, found="
					+ checkStep + ","
					+ "bondState=" + bondState + ","
					+ "isResume=" + resumed + ","
					+ "isResume=" + stopped + ","
					+ "mWaitCount=" + waitCount + ","
					+ "doCancelBondAfterLeave=" + doCancelBondAfterLeave + ","
					+ "doRemoveBondAfterLeave=" + doRemoveBondAfterLeave + ","
					+ "page=" + (NaviUtils.getActivePage() == null ? null : NaviUtils.getActivePage().getClass()));

			// A stopped check posts no further round and skips the WAITING report.
			if (stopped) {
				AppLog.debugTagged(TAG, "Runnable: stop check(flag is true)");
				return;
			}

			if (NaviUtils.getActivePage() != null) {
				boolean isPageValid = NaviUtils.getActivePage() instanceof ConnectWizardFragment;
				if (!isPageValid) {
					AppLog.errorTagged(TAG, "Active Page is not Wizard:" + isPageValid);

					if (callback != null ? callback.isStopRequested() : false) {
						AppLog.errorTagged(TAG, "isStopPairCheck:true");
					}
				}
			}

			handler.postDelayed(pairCheckRunnable, 500);

			// WAITING is reported after the next round is queued; the callback reads the countdown
			// from this round's waitCount.
			callback.onStateChanged(STATE_WAITING);
		}
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.getDefaultAdapter() == null) {
				AppLog.debugTagged(TAG, "[" + TAG + "] onReceive ba is null");
				return;
			}

			AppLog.debugTagged(TAG, "[" + TAG + "] onReceive:" + intent.getAction());
			// A discovered device is only logged, with a match line when it has the target MAC.
			if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
				final BluetoothDevice dv = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				AppLog.debugTagged(TAG, "[" + TAG + "]" + " found device " + dv.getAddress() + ", mMac: " + PairingChecker.this.mac);

				if (dv.getAddress().equals(mac)) {
					AppLog.debugTagged(TAG, "[" + TAG + "]" + " match!! " + checkStep);
				}
			}
			else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				AppLog.debugTagged(TAG, "[" + TAG + "] ACTION_STATE_CHANGED:" + state + ",off(10),on(12), check=" + checkStep);

				// Bluetooth turning on, including after the enable in startPair, restarts pairing
				// from here; turning off does nothing.
				if (state == BluetoothAdapter.STATE_OFF) {
				} else if (state == BluetoothAdapter.STATE_ON) {
					AppLog.debugTagged(TAG, "[" + TAG + "] startPair() from bt on state");

					startPair();
				}
			}
		}
	};

	PairingChecker(StateCallback callback) {
		this.callback = callback;
	}

	/**
	 * Undoes only the bond steps the flags mark as pending; errors are logged, not thrown.
	 */
	private void releaseBond() {
		try {
			if (doCancelBondAfterLeave) {
				BluetoothHelper.cancelBond(mac);
			}
			if (doRemoveBondAfterLeave) {
				BluetoothHelper.removeBondByAddress(mac);
			}
		} catch (Exception ex) {
			AppLog.error("[" + TAG + "] excep:" + ex + "," + Utils.getStackTrace(ex));
		}
	}

	/**
	 * Removes any queued round and resets state before posting the first round one second later,
	 * so an earlier queued round does not run alongside the new one.
	 */
	private void startPairCheck(boolean isOnlyBle) {
		handler.removeCallbacks(pairCheckRunnable);
		resetState();

		handler.postDelayed(pairCheckRunnable, 1000);

		if (isOnlyBle) {
			checkStep = 5;
		} else {
			checkStep = 4;
		}
	}

	/**
	 * Remaining time counts down from 60 s at half a second per round, as MMSS digits. waitCount 0
	 * gives 0100, 30 gives 0045 and 120 gives 0000.
	 */
	public char[] getCountdownChars() {
		int sec = (int) ((float) waitCount * 0.5f);
		sec = 60 - sec;

		Object[] temp = new Object[]{sec / 60, sec % 60};
		return String.format("%02d%02d", temp).toCharArray();

	}

	public void init(String mac) {
		if (mac != null) {
			AppLog.debugTagged(TAG, "init:" + mac);
			this.mac = mac;
		} else {
			AppLog.errorTagged(TAG, "init: mac is null");
		}
	}

	/**
	 * The runnable's own counters are reset separately, by the next round that sees waitCount 0.
	 */
	public void resetState() {
		stopped = false;
		resumed = false;
		checkStep = 0;
		waitCount = 0;
		doCancelBondAfterLeave = false;
		doRemoveBondAfterLeave = false;
	}

	/**
	 * Stops polling, ends pairing mode and, if the scooter is not paired, releases any pending
	 * bond. With Feature101 an unpaired state sends notifyServer(2); otherwise notifyServer(3) is
	 * sent when paired.
	 */
	public void onDestroy() {
		stopCheck();

		if (AppConfig.getInstance().isFeature101Enabled()) {
			ScooterServiceBinder.getInstance().setPairingMode(false);
			boolean isPaired = ScooterServiceBinder.getInstance().isPaired();
			if (!isPaired) {
				ScooterServiceBinder.getInstance().notifyServer(2);
			}
			AppLog.warn("[" + TAG + "] onDestroy(ble) + isPaired=" + isPaired + "," + "sc_mac=" + mac);
			if (!isPaired) {
				releaseBond();
			}
		} else {
			ScooterServiceBinder.getInstance().setPairingMode(false);
			boolean isPaired = ScooterServiceBinder.getInstance().isPaired();
			if (isPaired) {
				ScooterServiceBinder.getInstance().notifyServer(3);
			}
			AppLog.warn("[" + TAG + "] onDestroy(bt) isPaired=" + isPaired + "," + "sc_mac=" + mac);
			if (!isPaired) {
				releaseBond();
			}
		}
	}

	/**
	 * The same receiver is registered for two actions; unregisterReceiver removes both in one
	 * call.
	 */
	public void registerReceivers(FragmentActivity activity) {
		activity.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		activity.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public void setResumed(boolean resumed) {
		this.resumed = resumed;
	}

	/**
	 * If enableBluetoothIfDisabled returns true, this only enables Bluetooth and returns, and the
	 * STATE_ON broadcast calls startPair again. Otherwise an existing bond to the MAC is removed
	 * so pairing starts fresh.
	 */
	public void startPair() {
		if (BluetoothHelper.enableBluetoothIfDisabled()) {
			AppLog.debugTagged(TAG, "[" + TAG + "] enable bt");

			BluetoothHelper.enableBluetooth();
		}
		else {

			if (BluetoothHelper.isPaired(mac)) {
				BluetoothHelper.removeBond(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
			}

			// Feature101 clears the stored BLE paired notify and turns on pairing mode, then
			// checks from step 5 and skips the bond wait.
			if (AppConfig.getInstance().isFeature101Enabled()) {
				AppConfig.getInstance().setBlePairedNotify(false);
				ScooterServiceBinder.getInstance().setPairingMode(true);
				startPairCheck(true);
			} else {
				startPairCheck(false);
			}
		}
	}

	/**
	 * Removes the queued round and sets stopped for one already running; startPairCheck clears the
	 * flag again.
	 */
	public void stopCheck() {
		handler.removeCallbacks(pairCheckRunnable);
		stopped = true;
	}

	public void unregisterReceivers(FragmentActivity activity) {
		activity.unregisterReceiver(receiver);
	}

	/**
	 * isStopRequested is consulted only when another page is active.
	 */
	public interface StateCallback {
		void onStateChanged(int currentState);

		boolean isStopRequested();
	}
}
