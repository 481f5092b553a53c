/*
 * Shows the scooter pairing page. It builds the pairing and success views, starts a PairingChecker
 * for the default scooter's Bluetooth MAC, and turns the checker's state reports into three
 * outcomes: a countdown, a retry-or-leave warning dialog, or the success view. On success it stops
 * the checker, stores a generated pair id on the default scooter and in AppConfig, and uploads it
 * as the scooter nickname. The checker's receivers are registered in onCreate and released in
 * onDestroy, while onResume and onPause tell it whether the page is in front. The destroyed flag
 * answers the checker's stop query.
 */
package com.galmetia.smartclient.pairwizard;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.device.ReadyCheck;
import com.galmetia.smartclient.glide.UrlModel;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.task.UpdateScooterNicknameTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import k.c.a.b;
import k.c.a.r.h.g;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ConnectWizardFragment extends HostedFragment {
	private static final String TAG = "ConnWizPage";
	/**
	 * Set only in onDestroy; isStopRequested reports it to the checker from then on.
	 */
	private boolean destroyed = false;
	/**
	 * True while the warning dialog is up, so onResume can show it again; either dialog button
	 * clears it.
	 */
	private boolean warningShowing;
	private View pairingView;
	private View pairingSuccessView;
	/**
	 * Callback run by the checker. FAIL shows the final countdown and the warning, and both
	 * success states swap to the success view. The change-key failure state also saves a
	 * timestamp, and WAITING refreshes the countdown on each round.
	 */
	private PairingChecker pairingChecker = new PairingChecker(new PairingChecker.StateCallback() {
		@Override
		public void onStateChanged(int newState) {
			if (newState == PairingChecker.STATE_FAIL) {
				updateTimerText();
				showWarningDialog();
			} else if (newState == PairingChecker.STATE_PAIR_SUCCESS_CHANGE_KEY_FAIL) {
				showPairingSuccess();
				// Records when pairing finished without the key change, as epoch milliseconds.
				AppConfig.getInstance().setChangeKeyFail(
						DateTime.now().getMillis());
			} else if (newState == PairingChecker.STATE_PAIR_SUCCESS) {
				showPairingSuccess();
			} else if (newState == PairingChecker.STATE_WAITING) {
				updateTimerText();
			} else {
				AppLog.errorTagged(TAG, "ICheckState: unknown, " + newState);
			}
		}

		@Override
		public boolean isStopRequested() {
			if (destroyed) return true;

			return false;
		}
	});

	public ConnectWizardFragment() {
		// The result callback receives a Boolean and hands it to onPairResult: true resumes
		// pairing, false leaves the page.
		registerForActivityResult(new androidx.activity.result.f.c(),
				isGranted -> {
					onPairResult(isGranted);
				});
	}

	/**
	 * Starts a new check run and puts the pairing view in front of the success view.
	 */
	private void resumePairing() {
		startPairing();
		showPairingView();
	}

	/**
	 * Runs once pairing succeeds. A pair id from Utils.getPairId becomes the default scooter's
	 * pair id, is saved locally as a pending update with no timestamp, and is then sent to the
	 * server as the nickname. Returns early with a log line when no default scooter is set.
	 */
	private void updateDefaultScooterPairId() {
		final ScooterData sd = AppConfig.getInstance().getDefScooter();

		if (sd == null) {
			AppLog.debugTagged(TAG, "[" + TAG + "] initScrollableFragmentForBTFinish: (sd is null)");
			return;
		}

		AppConfig.getInstance().setBtPairOverwritePoped(false);
		final String nickname = Utils.getPairId();
		sd.setPairId(nickname);

		AppConfig.getInstance().setDefScooter(sd);
		AppLog.debugTagged(TAG, "[" + TAG + "] " + "set pair id to default scooter pairid=" + nickname);

		// Pairing mode ends before the upload, whether or not the upload later succeeds.
		ScooterServiceBinder.getInstance().setPairingMode(false);

		// With Feature101 the BLE paired id equals the new pair id; otherwise it is set to an
		// empty string.
		if (AppConfig.getInstance().isFeature101Enabled()) {
			AppConfig.getInstance().setBlePairedId(nickname);
		} else {
			AppConfig.getInstance().setBlePairedId("");
		}

		AppConfig.getInstance().setUpdatePairId(nickname);
		AppConfig.getInstance().setUpdatePairIdTimestamp(null);

		new UpdateScooterNicknameTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), UpdateScooterNicknameTask.NicknameParams.create(nickname, sd.getId()), new WebApiTask2.Callback() {
			@Override
			public void onSuccess(Object result) {
				Utils.getPairId();

				// On success the pending id is cleared and its timestamp set to one minute ahead
				// in UTC; the paired time is stored as epoch milliseconds.
				DateTime t = DateTime.now(DateTimeZone.UTC).plusMinutes(1);
				AppConfig.getInstance().setUpdatePairId(null);
				AppConfig.getInstance().setUpdatePairIdTimestamp(t);
				AppConfig.getInstance().setBtPaired(DateTime.now().getMillis());

				// Only a connected classic link gets notifyServer(4); an exception there is logged
				// and leaves the saved state as it is.
				if (ScooterServiceBinder.getInstance().isClassicBtConnected()) {
					try {
						AppLog.debug("[" + TAG + "] re-start BTService's ble thread");
						ScooterServiceBinder.getInstance().notifyServer(4);
					} catch (Exception e) {
						AppLog.error("[" + TAG + "] ble service restart:" + e + "," + Utils.getStackTrace(e));
					}
				}
			}

			@Override
			public void onFail(ErrorData errObj) {
				AppLog.warn("[" + TAG + "] update pair id fail");
			}
		}).execute();
	}

	private void onPairResult(Boolean isGranted) {
		if (isGranted) {
			resumePairing();
		} else {
			notifyPageFinished();
		}
	}

	/**
	 * Leaving from the warning also clears the flag, so onResume does not reopen the dialog.
	 */
	private void onWarningCancelled(View v) {
		notifyPageFinished();
		warningShowing = false;
	}

	/**
	 * Retry calls startPair again, which resets the round counter and so restarts the one-minute
	 * countdown.
	 */
	private void onWarningConfirmed(View v) {
		pairingChecker.startPair();
		warningShowing = false;
	}

	/**
	 * hostRef is cleared on every instance made here.
	 */
	public static ConnectWizardFragment newInstance() {
		ConnectWizardFragment fragment = new ConnectWizardFragment();
		fragment.hostRef = false;
		return fragment;
	}

	private void startPairing() {
		pairingChecker.startPair();
	}

	/**
	 * Does nothing when no page manager is available.
	 */
	void notifyPageFinished() {
		ReadyCheck pageManager = getPageManager();
		if (pageManager != null) pageManager.onPageFinished();

	}

	/**
	 * Needs a default scooter: its Bluetooth MAC goes to the checker before pairing starts.
	 * Without one it logs and nothing starts.
	 */
	void initPairing() {
		ScooterData sd = AppConfig.getInstance().getDefScooter();
		if (sd == null) {
			AppLog.errorTagged(TAG, "init: data is null");
			return;
		}

		pairingChecker.init(sd.getBtMac());
		resumePairing();
	}

	/**
	 * Picks the message text by customization type and sizes the background to the full screen
	 * width, keeping the image's aspect ratio. Example: a 1080 x 720 image on a 1440-wide screen
	 * gives scale 0.667 and height 960.
	 */
	void setupPairingLayout(View rootView) {
		FlatButton message = rootView.findViewById(R.id.message);
		ImageView background = rootView.findViewById(R.id.background);

		if (CustomizeMgr.getInstance().isTypeB() || CustomizeMgr.getInstance().isTypePv() || CustomizeMgr.getInstance().isTypeP() || CustomizeMgr.getInstance().isTypeJ()) {
			message.setText(R.string.bt_pair_layout_message_bx2);
		} else if (CustomizeMgr.getInstance().isTypeF()) {
			message.setText(R.string.bt_pair_layout_message_fx2);
		} else {
			message.setText(R.string.bt_pair_layout_message_ax2);
		}
		final int CONTAINER_WIDTH = Utils.getScreenWidth(getContext());
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) background.getLayoutParams();

		// The packaged icon is used both when the bt_hazard.jpg asset is absent and when loading
		// it reports an error.
		final int fallbackIconId = CustomizeMgr.getInstance().getIconResId("bt_hazard");
		if (ScooterResourceProvider.hasAssetFileResource("bt_hazard.jpg")) {

			final b req = k.c.a.g.w(background.getContext())
					.s(new UrlModel("bt_hazard.jpg"))
					.O();
			req.I(k.c.a.n.a.PREFER_ARGB_8888);
			// b sizes and shows the loaded Bitmap; d shows the fallback icon with the same sizing.
			req.q(new g<Bitmap>() {
				@Override
				public void b(Bitmap bitmap, k.c.a.r.g.c<? super Bitmap> transition) {
					final int w = bitmap.getWidth();
					final int h = bitmap.getHeight();
					final float scale = (float) h / (float) w;

					layoutParams.width = CONTAINER_WIDTH;
					// The cast to int truncates, so the height can fall one pixel short of the
					// exact ratio.
					layoutParams.height = (int) ((float) layoutParams.width * scale);

					background.setLayoutParams(layoutParams);
					background.setImageBitmap(bitmap);
				}

				@Override
				public void d(Exception e, Drawable errorDrawable) {
					final Drawable bitmap = ContextCompat.getDrawable(background.getContext(), fallbackIconId);
					final int w = bitmap.getIntrinsicWidth();
					final int h = bitmap.getIntrinsicHeight();
					final float scale = (float) h / (float) w;

					layoutParams.width = CONTAINER_WIDTH;
					layoutParams.height = (int) ((float) layoutParams.width * scale);

					background.setLayoutParams(layoutParams);
					background.setImageDrawable(bitmap);
				}
			});
		} else {

			final Drawable bitmap = ContextCompat.getDrawable(background.getContext(), fallbackIconId);
			final int w = bitmap.getIntrinsicWidth();
			final int h = bitmap.getIntrinsicHeight();
			final float scale = (float) h / (float) w;

			layoutParams.width = CONTAINER_WIDTH;
			layoutParams.height = (int) ((float) layoutParams.width * scale);

			background.setLayoutParams(layoutParams);
			background.setImageDrawable(bitmap);
		}
	}

	void showPairingView() {
		pairingView.setVisibility(View.VISIBLE);
		pairingSuccessView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops the checker first so no further rounds report after the success view is shown, then
	 * saves and uploads the pair id.
	 */
	void showPairingSuccess() {
		pairingChecker.stopCheck();
		pairingView.setVisibility(View.INVISIBLE);
		pairingSuccessView.setVisibility(View.VISIBLE);
		updateDefaultScooterPairId();
	}

	/**
	 * Retry and cancel are routed to onWarningConfirmed and onWarningCancelled.
	 */
	void showWarningDialog() {
		DialogHelper.showBtPairWarningDialog(getActivity(), this::onWarningConfirmed, this::onWarningCancelled);
		warningShowing = true;
	}

	/**
	 * Shows the checker's four countdown digits, minutes then seconds, one per view; any exception
	 * is only logged.
	 */
	void updateTimerText() {
		try {
			final char[] chars = pairingChecker.getCountdownChars();
			final FlatButton textView0 = pairingView.findViewById(R.id.pairing_timer0);
			final FlatButton textView1 = pairingView.findViewById(R.id.pairing_timer1);
			final FlatButton textView2 = pairingView.findViewById(R.id.pairing_timer2);
			final FlatButton textView3 = pairingView.findViewById(R.id.pairing_timer3);

			textView0.setText(String.format("%c", chars[0]));
			textView1.setText(String.format("%c", chars[1]));
			textView2.setText(String.format("%c", chars[2]));
			textView3.setText(String.format("%c", chars[3]));
		} catch (Exception ex) {
			AppLog.debugTagged(TAG, "[" + TAG + "] updatePairingClock:" + ex + "," + Utils.getStackTrace(ex));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debugTagged(TAG, "onCreate");

		// Receivers are registered here, before the view exists, and unregistered in onDestroy.
		pairingChecker.registerReceivers(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks this page active, so the checker's active-page check finds the wizard.
		NaviUtils.setActivePage(this);

		final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.bt_pair3, container, false);

		pairingView = vg.findViewById(R.id.pairing_view);
		pairingSuccessView = vg.findViewById(R.id.pairing_success);

		final ImageView pairFinished = vg.findViewById(R.id.image_pair_finished);
		Utils.loadImageInto(pairFinished, "bt_connect_done.jpg", CustomizeMgr.getInstance().getIconResId("bt_connect_done"));
		setupPairingLayout(vg);

		View dismissPairingView = vg.findViewById(R.id.pairing_dismiss);
		dismissPairingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NaviUtils.logoutInUi(getActivity());
			}
		});

		ActionBar.getInstance().hide();

		// Pairing starts only after pairingView and pairingSuccessView are assigned, because
		// resumePairing and the state callbacks use them.
		initPairing();

		return vg;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.debugTagged(TAG, "onDestroy:" + destroyed);

		pairingChecker.unregisterReceivers(getActivity());
		// Checker shutdown may release a bond left from unfinished pairing; destroyed is set
		// afterwards.
		pairingChecker.onDestroy();
		destroyed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.debugTagged(TAG, "onPause");

		// While not resumed, the checker sends no new pairing request for an unbonded device.
		pairingChecker.setResumed(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debugTagged(TAG, "onResume:" + warningShowing);

		pairingChecker.setResumed(true);

		// Reopen the warning dialog if it was showing when the page was left
		if (warningShowing) {
			showWarningDialog();
		}
	}
}
