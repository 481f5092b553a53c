/*
 * Runs a scooter self-check screen: a scan view (video on a TextureView, or a static image with a
 * 0 to 100 counter) plays while a main-thread Runnable walks seven category rows one per second
 * and marks each good or faulty. Fault data comes from the scooter over Bluetooth when it is
 * unlocked and connected, otherwise from a web task, with the last raw fault string cached in
 * AppConfig as fallback and seed. In video mode playback needs both a live surface texture and a
 * finished action bar animation, and whichever comes last starts it. Tapping a row marked faulty
 * can open an error dialog, the run button restarts the sequence, and pausing in video mode
 * cancels the scan and resets the rows.
 */
package com.galmetia.smartclient.diagnostic;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.CardLayout;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.VideoPlayer;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.customize.ScooterDiagnosticManager;
import com.galmetia.smartclient.vehicle.diagnostics.DiagnosticsScanConfig;
import com.galmetia.smartclient.infrastructure.scooterres.ScooterResourceProvider;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.model.ScooterFaults.ScooterFaultItem;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsEvent2;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.task.GetScooterFaultTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DiagnosticPage extends HostedFragment implements ActionBar.ActionBarAnimationListener {

	/**
	 * Holds whichever scan view the diagnostic manager selects: in default mode an ImageView with
	 * a static picture plus a percentage counter, otherwise a TextureView that createPlayer later
	 * renders into. The constructor shows and sizes only one of them, so callers check
	 * isUsingDefault before assuming which field is set.
	 */
	private static class VideoHolder{
		public interface CountdownListener {
			void onCountdownStart();
			void onCountdownEnd();
		}
		private TextureView videoTexture;
		private ImageView videoImage;
		private TextView counterView;
		private ScooterDiagnosticManager videoConfig;
		private CountdownListener callback;
		/**
		 * True between the counter animator's start and its end or cancel; while set,
		 * startCountdown refuses a second run, which runDiagnostic treats as ignoring the tap.
		 */
		private boolean animating;

		public VideoHolder(Context context, View parent, int width, int height, ScooterDiagnosticManager _videoConfig) {
			videoConfig = _videoConfig;
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

			if (videoConfig.isUsingDefault()) {
				parent.findViewById(R.id.diagnostic_static_percentage).setVisibility(View.VISIBLE);

				counterView = (TextView) parent.findViewById(R.id.diagnostic_counter);
				counterView.setVisibility(View.VISIBLE);

				// With a software foot bar a separate image view is used with no margin; otherwise
				// the standard image view is pushed down by the soft-panel margin dimension.
				if (AppConfig.getInstance().isSoftwareFootBar()){
					videoImage = (ImageView) parent.findViewById(R.id.video_image_footer_offset);
					videoImage.setVisibility(View.VISIBLE);
				}
				else {
					layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.customize_video_diagnostic_soft_panel_margin_top);
					videoImage = (ImageView) parent.findViewById(R.id.video_image);
					videoImage.setVisibility(View.VISIBLE);
				}
				videoImage.setLayoutParams(layoutParams);
				DiagnosticsScanConfig diagnosticScanConfig = videoConfig.getDiagnostics();
				// Glide loads the picture asynchronously, decodes it as ARGB_8888 and resizes it
				// to a fixed 648×660 bitmap whatever layout size was passed in.
				com.bumptech.glide.BitmapRequestBuilder glide = com.bumptech.glide.Glide.with(videoImage.getContext()).load(diagnosticScanConfig.getInitialMessageResId()).asBitmap();
				glide.format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
				glide.override(648, 660);
				glide.into(videoImage);
			} else {
				videoTexture = (TextureView) parent.findViewById(R.id.video);
				videoTexture.setVisibility(View.VISIBLE);
				videoTexture.setLayoutParams(layoutParams);
			}
		}

		public View getVideoView() {
			if (videoConfig.isUsingDefault()) {
				return videoImage;
			} else {
				return videoTexture;
			}
		}

		/**
		 * Returns false only when a countdown is already running. In video mode nothing is
		 * animated: the listener is stored and true returned, so it is never called there.
		 * Example: with getScanSteps() of 7 the counter runs 0 to 100 over 7000 ms.
		 */
		public boolean startCountdown(CountdownListener listener) {
			if (animating) {
				return false;
			}
			callback = listener;
			if (videoConfig.isUsingDefault()) {
				DiagnosticsScanConfig diagnosticScanConfig = videoConfig.getDiagnostics();
				ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
				valueAnimator.setDuration(diagnosticScanConfig.getScanSteps() * 1000);
				valueAnimator.addListener(new Animator.AnimatorListener() {
					public void onAnimationCancel(Animator pAnimator) {
						animating = false;
					}

					// The text is set to 100 explicitly before notifying, so the counter ends on
					// the full value before the timestamp appears.
					public void onAnimationEnd(Animator pAnimator) {
						counterView.setText("100");
						if (callback != null) {
							callback.onCountdownEnd();
						}
						animating = false;
					}

					public void onAnimationRepeat(Animator pAnimator) {}

					public void onAnimationStart(Animator pAnimator) {
						animating = true;
						if (callback != null) {
							callback.onCountdownStart();
						}
					}
				});
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator pAnimation) {
						int value = (int) pAnimation.getAnimatedValue();
						counterView.setText(String.valueOf(value));
					}
				});
				valueAnimator.start();
			}
			return true;
		}

		/**
		 * Returns at once in default mode, where videoTexture is never assigned; in video mode the
		 * texture view's top margin ends up as 0.
		 */
		public void resetTopMargin(int topMargin) {
			if (videoTexture == null) {
				return;
			}
			Rect globalVisibleRect = new Rect();
			videoTexture.getGlobalVisibleRect(globalVisibleRect);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoTexture.getLayoutParams();
			layoutParams.topMargin = 0;
			videoTexture.setLayoutParams(layoutParams);
		}
	}

	private VideoHolder videoHolder;
	private FlatButton timestampButton;
	private ScrollView scrollView;
	private FlatButton runButton;
	private ImageView tpmsIcon;

	/**
	 * Single instance reused by every scan; its start and stop both reset the row index.
	 */
	private ScanTask scanTask = new ScanTask();

	/**
	 * Fills the result rows one at a time on the main handler: each run evaluates row index and
	 * reposts itself 1000 ms later until all groupCount rows are done. Rows share their index with
	 * statusButtons, statusIcons and groupCards, and cateIdArray gives the fault category each row
	 * checks.
	 */
	private class ScanTask implements Runnable {
		private int index = 0;
		// diagnostics categories of the cards: lights, motor, connectors, ECU, keyfob, TPMS, others
		private int[] cateIdArray = {1, 2, 3, 4, 5, 7, 6};
		/**
		 * Error text shown for each row when a fault of its category is found, parallel to
		 * cateIdArray.
		 */
		private int[] textIdArray = {R.string.diagnostic_light_error, R.string.diagnostic_motor_error, R.string.diagnostic_connector_error, R.string.diagnostic_main_board_error, R.string.diagnostic_keyfob_error, R.string.diagnostic_tpms_content, R.string.diagnostic_other_error};

		/**
		 * Gets front and rear TPMS status and pressure and hands them to updateTpmsUi on the main
		 * thread. When the scooter is not unlocked-connected it reads the saved 3-byte records
		 * from AppConfig, else it sends a Bluetooth command and handles the reply in its listener.
		 * It returns true on every path, so the caller always takes the TPMS branch when the
		 * feature is on.
		 */
		private boolean fetchTpms() {
			long t1 = System.currentTimeMillis();
			AppLog.debug("[DiagnosticPage] getTPMS.getTPMS()+, tid=" + Thread.currentThread().getId() + ", b=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + ", t1=" +t1);

			if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect() == false) {

				byte[] ft = AppConfig.getInstance().getScooterFrontTpms();
				byte[] rt = AppConfig.getInstance().getScooterRearTpms();

				final byte fs;
				final byte rs;

				final int ft13;
				final int rt13;

				// Both saved records need at least 3 bytes, a status byte plus a 16-bit pressure;
				// otherwise no UI update is posted and the row keeps the no-signal text the caller
				// sets.
				if (ft == null || ft.length < 3 || rt == null || rt.length < 3) {
					return true;
				}
				fs = ft[0];
				// Bytes 1 and 2 form a little-endian unsigned value: for example ft[1]=0x2C and
				// ft[2]=0x01 give 44 + 256 = 300, which updateTpmsUi shows as 30.0.
				ft13 = (ft[1] & 0xFF) + ((ft[2] & 0xFF) << 8);

				rs = rt[0];
				rt13 = (rt[1] & 0xFF) + ((rt[2] & 0xFF) << 8);

				AppLog.debug("[DiagnosticPage] getTPMS(saved)=" + fs + "," + ft13 + "," + rs + "," + rt13);

				// The statuses are handed to ErrorCard together with the current faults before the
				// views are touched.
				ErrorCard.setTpmsFaultStatus(mFaults, fs,rs);

				// Posted to the main-looper handler so the views change on the UI thread;
				// exceptions are logged instead of propagating.
				handler.post(new Runnable() {
					public void run() {
						try {
							updateTpmsUi(fs, rs, ft13, rt13);
						}
						catch (Exception e) {
							AppLog.error("[DiagnosticPage] getTPMS.main.run:" + e + "," + Utils.getStackTrace(e));
						}
					}
				});

			} else {

				// The reply is cast to ScooterInfoCommand; a failure in the cast or anywhere in
				// this callback is caught and logged, leaving the TPMS row as it was.
				BaseCommand baseCommand = BTCommandFactory.create(162, new BaseCommand.Listener() {
					public void onServiceCommand(BaseCommand command) {

						try {
							final ScooterInfoCommand headCommand = (ScooterInfoCommand) command;

							long t2 = System.currentTimeMillis();

							AppLog.debug("[DiagnosticPage] getTPMS(bt).onServiceCommand:" + Thread.currentThread().getId() +
									", t2=" + t2 +
									", f_status:" + headCommand.frontTpmsStatus +
									", r_status:" + headCommand.rearTpmsStatus +
									", f_tpms:" + headCommand.frontTpmsValue +
									", r_tpms:" + headCommand.rearTpmsValue
							);

							ErrorCard.setTpmsFaultStatus(mFaults, headCommand.frontTpmsStatus,headCommand.rearTpmsStatus);

							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										updateTpmsUi(headCommand.frontTpmsStatus, headCommand.rearTpmsStatus, headCommand.frontTpmsValue, headCommand.rearTpmsValue);
									}
									catch (Exception e) {
										AppLog.error("[DiagnosticPage] getTPMS.main.run:" + e + "," + Utils.getStackTrace(e));
									}
								}
							});
						}
						catch (Exception e){
							AppLog.error("[DiagnosticPage] getTPMS.onServiceCommand:" + e + "," + Utils.getStackTrace(e));
						}
					}
				});
				baseCommand.setStatus(6);
				ScooterServiceBinder.getInstance().sendBtCommand(baseCommand);
			}

			return true;
		}
		/**
		 * Raw pressures are tenths: 0 to 65534 are divided by 10 (325 gives 32.5), while negatives
		 * and 65535 or above become -1 and display as "_ _". Both statuses 0 mark the row good,
		 * switching to the no-signal text when neither pressure is positive; any non-zero status
		 * marks it as an error and logs a TPMS analytics event.
		 */
		private void updateTpmsUi(int front_status, int rear_status, int front_tpms, int rear_tpms) {
			AppLog.debug("[DiagnosticPage] updateTpmsUI+" + front_status + "," + rear_status + "," + front_tpms + "," + rear_tpms);

			float front_tpms_f = -1f;
			if (front_tpms >= 0 && front_tpms < 65535) {
				front_tpms_f = front_tpms / 10f;
			}

			float rear_tpms_f = -1f;
			if (rear_tpms >= 0 && rear_tpms < 65535) {
				rear_tpms_f = rear_tpms / 10f;
			}

			Context context = AppConfig.getInstance().getContext();
			String urDiagnosticsString = context.getString(
					R.string.diagnostic_tpms_content,
					front_tpms_f >= 0 ? Float.toString(front_tpms_f) : "_ _",
					rear_tpms_f >= 0 ? Float.toString(rear_tpms_f) : "_ _");

			if (front_status == 0 && rear_status == 0) {
				tpmsIcon.setImageResource(R.drawable.icon_listview_m_check_green);
				tpmsButton.setTag(FlatButton.STATUS_GOOD);

				if (front_tpms_f <= 0.0f && rear_tpms_f <= 0.0f) {
					AppLog.debug("[DiagnosticPage] updateTpmsUI: show no signal (font < 0 & rea < 0)");
					urDiagnosticsString = AppConfig.getInstance().getContext().getString(R.string.diagnostic_tpms_content_no_signal);
				}
				tpmsButton.setText(urDiagnosticsString);

			} else {

				tpmsIcon.setImageResource(R.drawable.icon_listview_m_warning_red);
				tpmsButton.setTag(FlatButton.STATUS_ERROR);
				tpmsButton.setText(urDiagnosticsString);

				AnalyticsLogger.logScooterDiagnosticsError(AnalyticsEvent2.TPMS_CONTENT);
			}
		}

		/**
		 * Cancels the pending next step of this task and jumps the list back to the top; pending
		 * scrollRunnable posts are removed separately in onPause.
		 */
		public void stop() {
			handler.removeCallbacks(this);
			scrollView.scrollTo(0, 0);
			index = 0;
		}

		/**
		 * The first step is posted immediately rather than after the 1000 ms used between rows.
		 */
		public void start() {
			index = 0;
			scrollView.smoothScrollTo(0, 0);
			handler.post(this);
		}

		/**
		 * Returning once the fragment is detached also ends the self-reposting chain. Faults
		 * default to an empty list when mFaults is null, so rows checked by category then read as
		 * good.
		 */
		public void run() {
			if (isAdded() == false) {
				return;
			}
			if (index < groupCount) {
				ArrayList<ScooterFaultItem> faultItems = new ArrayList<ScooterFaultItem>();
				if (mFaults != null) {
					faultItems = mFaults.getItems();
				}

				boolean fixTpms = false;

				// TPMS category when the TPMS feature (11) is enabled
				if (cateIdArray[index] == 7 && CustomizeMgr.getInstance().hasAppFeature(11) == true) {
					boolean supoort = fetchTpms();
					if (supoort) {
						fixTpms = true;
					}
				}

				// The TPMS row only gets the no-signal text here; its icon, tag and final text
				// change when updateTpmsUi runs.
				if (fixTpms) {
					String urDiagnosticsString = AppConfig.getInstance().getContext().getString(R.string.diagnostic_tpms_content_no_signal);
					statusButtons[index].setText(urDiagnosticsString);

				} else {
					boolean hasError = false;
					int id = cateIdArray[index];
					// A row is faulty if any item's mapping has this row's category; repeated
					// matches change nothing because the loop stops at the first.
					for (ScooterFaultItem i : faultItems) {
						if (i.mapping.DiagnosticsCategory == id) {
							hasError = true;
							break;
						}
					}
					if (hasError == false) {
						statusButtons[index].setText(R.string.diagnostic_good);
						statusIcons[index].setImageResource(R.drawable.icon_listview_m_check_green);
						statusButtons[index].setTag(FlatButton.STATUS_GOOD);
					} else {
						statusButtons[index].setText(textIdArray[index]);
						statusIcons[index].setImageResource(R.drawable.icon_listview_m_warning_red);
						statusButtons[index].setTag(FlatButton.STATUS_ERROR);

						// Each faulty row logs its own analytics event; row 5 (TPMS) has none in
						// this chain.
						if(index == 0)
							AnalyticsLogger.logScooterDiagnosticsError(AnalyticsEvent2.LIGHT_ERROR);
						else if(index == 1)
							AnalyticsLogger.logScooterDiagnosticsError(AnalyticsEvent2.MOTOR_ERROR);
						else if(index == 2)
							AnalyticsLogger.logScooterDiagnosticsError(AnalyticsEvent2.CONNECTOR_ERROR);
						else if(index == 3)
							AnalyticsLogger.logScooterDiagnosticsError(AnalyticsEvent2.MAIN_BOARD_ERROR);
						else if(index == 4)
							AnalyticsLogger.logScooterDiagnosticsError(AnalyticsEvent2.KEYFOB_ERROR);
						else if(index == 6)
							AnalyticsLogger.logScooterDiagnosticsError(AnalyticsEvent2.OTHER_ERROR);
					}
				}

				// Example: after row 6 is processed index becomes 7, equal to groupCount, so no
				// further step is posted and the scan ends about 6 seconds after it started.
				index++;
				if(index < groupCount) {
					handler.postDelayed(this, 1000);
				}

				// From the fourth row on (index 3 or more after the increment) the list also
				// scrolls one item down 500 ms later, moving later rows into the three-row window;
				// the final step still schedules a scroll.
				if(index > 2)
					handler.postDelayed(scrollRunnable,500);
			}
		}
	}

	/**
	 * Main-looper handler shared by the scan steps, scroll steps, timestamp fade, TPMS updates and
	 * the delayed scan starts, so all view changes run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable scrollRunnable = new Runnable() {
		public void run() {
			if (isAdded() == false) {
				return;
			}
			// Scrolls by a fixed 74 dp, for example 222 px at a density of 3, independent of the
			// card height computed in onCreateView.
			int GROUP_ITEM_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, getResources().getDisplayMetrics());
			scrollView.smoothScrollBy(0, GROUP_ITEM_HEIGHT);
		}
	};
	
	/**
	 * Latest fault set: seeded from the cached raw data in onCreateView, replaced by Bluetooth or
	 * server results, and null after a failed Bluetooth read until the server path sets it.
	 */
	private ScooterFaults mFaults;
	private FlatButton tpmsButton;
	/**
	 * Must stay above the three arrays below, which size themselves from it during field
	 * initialization.
	 */
	private int groupCount = 7;
	private FlatButton[] statusButtons = new FlatButton[groupCount];
	private ImageView[] statusIcons = new ImageView[groupCount];
	private CardLayout[] groupCards = new CardLayout[groupCount];

	private SurfaceTexture surfaceTexture;
	private ScooterDiagnosticManager videoConfig;
	private VideoPlayer player;
	/**
	 * Set by startPlayback; once true, onAnimationFinished no longer starts playback.
	 */
	private boolean playbackStarted;
	// set once the faults were read from the scooter over bluetooth
	private boolean playStarted;
	private Toast toast;

	/**
	 * Removes itself first so it runs only on the first global layout after onCreateView registers
	 * it.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			if (isAdded() == false) {
				return;
			}

			Rect globalVisibleRect = new Rect();
			scrollView.getGlobalVisibleRect(globalVisibleRect);
			videoHolder.resetTopMargin(globalVisibleRect.top);
		}
	};

	/**
	 * Shown only when the scooter is not unlocked-connected; the previous toast is cancelled first
	 * so repeated taps replace it instead of queueing.
	 */
	private void showNotConnectedToast() {
		if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			toast = Toast.makeText(AppConfig.getInstance().getContext(), R.string.diagnostics_scooter_not_connected, Toast.LENGTH_LONG);
			toast.show();
		}
	}

   /**
    * In default mode a countdown already running makes the whole call a no-op, and the rows reset
    * when the countdown starts. In video mode a missing player or one in state 2 is released and
    * rebuilt with the rows reset, while a null result or state 1 ends the call; otherwise the
    * player resumes. Faults are then fetched and the row scan starts 1000 ms later.
    */
   private void runDiagnostic(){
	   if (videoConfig.isUsingDefault()) {
		   boolean started = videoHolder.startCountdown(new VideoHolder.CountdownListener() {
			   @Override
			   public void onCountdownStart() {
				   resetStatusViews();
			   }

			   @Override
			   public void onCountdownEnd() {
				   showTimestamp();
			   }
		   });
		   if (!started) {
			   return;
		   }
	   } else {
		   if (player == null || player.getState() == 2) {
			   if (player != null) {
				   player.release();
			   }
			   player = createPlayer();
			   resetStatusViews();
		   }
		   if (player == null || player.getState() == 1) {
			   return;
		   }
		   player.resume();
	   }
	   TrackHelper.logTrackScreen("diagnostic_page", "exe_diagnostic_btn");
	   fetchFaults();

	   scrollView.smoothScrollTo(0, 0);
	   handler.postDelayed(new Runnable() {
		   public void run() {
			   startScan();
		   }
	   }, 1000);
   }

	/**
	 * Opens the error dialog for a tapped card only when faults exist, at least one item is an
	 * error code for ErrorsMapping, and the card's row is not untagged, checking or good. The
	 * card's tag is its category, turned into a row index by groupToIndex, and the category goes
	 * to the dialog with the raw fault data.
	 */
	private View.OnClickListener groupClickListener = new View.OnClickListener(){
		public void onClick(View v) {

			if (isAdded() == false) {
				AppLog.error("[Diag][onClick] skip (isAdded is false)");
				return;
			}
			if (mFaults == null) {
				AppLog.error("[Diag][onClick] skip (mFaults is null)");
				return;
			}

			ArrayList<ScooterFaultItem> faultItems = mFaults.getItems();

			boolean errors = false;
			for (int k=0; k<faultItems.size(); ++k) {
				ScooterFaultItem item = faultItems.get(k);
				if (true == ErrorsMapping.getInstance().isErrorCodeInt(item.key, item.value)) {
					errors = true;
					break;
				}
			}

			if (errors == false) {
				AppLog.warn("[Diag][onClick] skip (errors is false)");
				return;
			}

			int group=(int)v.getTag();
			int index=groupToIndex(group);

			if (statusButtons[index].getTag() == null||((int)statusButtons[index].getTag())== FlatButton.STATUS_CHECKING||((int)statusButtons[index].getTag())== FlatButton.STATUS_GOOD) {
				AppLog.warn("[Diag][onClick] index "+ index + " skip "+statusButtons[index].getTag()+" (0=CHECKING, 1=GOOD, 2=BAD)");
				return;
			}
			AppLog.debug("[Diag][onClick]: group="+group + ", index=" + index + "," + statusButtons[index].getText() + "," + mFaults.getRawData());
			DialogHelper.showDiagErrorDialog(host, mFaults.getRawData(), group,null);
		}
	};

	  /**
	   * Posted to the main handler so the countdown and player callbacks can both call it. It
	   * shows when faults were last updated, or the current UTC time if unknown, and fades the
	   * left drawable and text in over 500 ms; alpha is zeroed before the button becomes visible,
	   * and index 0 means a left compound drawable must be present.
	   */
	  private void showTimestamp() {
		handler.post(new Runnable() {
   			@Override
   			public void run() {
   				DateTime timestamp = (mFaults != null && mFaults.getLastUpdate() != null) ? mFaults.getLastUpdate() : DateTime.now(DateTimeZone.UTC);
   				timestampButton.setText(Utils.formatTimeAgo(timestamp));

   				timestampButton.getCompoundDrawables()[0].setAlpha(0);
   				timestampButton.setTextColor(timestampButton.getTextColors().withAlpha(0));
   				timestampButton.setVisibility(View.VISIBLE);

   				ValueAnimator valueAnimator = ValueAnimator.ofInt(255);
   				valueAnimator.setInterpolator(new DecelerateInterpolator());
   				valueAnimator.setDuration(500);
   				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
   					public void onAnimationUpdate(ValueAnimator pAnimation) {
   						Drawable d = timestampButton.getCompoundDrawables()[0];
   						int v = (int) pAnimation.getAnimatedValue();
   						d.setAlpha(v);
   						timestampButton.setTextColor(timestampButton.getTextColors().withAlpha(v));
   					}
   				});
   				valueAnimator.start();
   			}
   		});
	}
	
    private void startScan()
    {
        scanTask.start();
    }
    
    /**
     * Inverse of the category tags set in onCreateView: categories 1 to 5 map to rows 0 to 4, 7 to
     * row 5 and 6 to row 6; any other value falls back to row 0.
     */
    private int groupToIndex(int group)
    {
    	if(group == 1)
    		return 0;
    	if(group == 2)
    		return 1;
    	if(group == 3)
    		return 2;
    	if(group == 4)
    		return 3;
    	if(group == 5)
    		return 4;
    	if(group == 7)
    		return 5;
    	if(group == 6)
    		return 6;
    	return 0;
    }
     
    /**
     * Does nothing when Utils.isFeatureDisabled() is true. playStarted is cleared first so a
     * server result can still apply until a Bluetooth read succeeds. A failed Bluetooth read drops
     * mFaults and falls back to the server; a successful one also caches the raw data in
     * AppConfig.
     */
    private void fetchFaults()
    {
		if (Utils.isFeatureDisabled()) {
			return;
		}

		playStarted = false;

		if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {

             ScooterServiceBinder.getInstance().requestScooterErrorData(new ScooterServiceBinder.ScooterErrorCallback() {
				 @Override
				 public void onSuccess(ScooterFaults scooterFaults) {

					 playStarted = true;

					 mFaults = scooterFaults;
					 AppConfig.getInstance().setScooterFault(mFaults.getRawData());
				 }

				 @Override
				 public boolean onFail(ErrorData errorData) {

					 mFaults = null;
					 fetchFaultsFromServer();

					 return false;
				 }

             });

		} else {
			fetchFaultsFromServer();
		}
    }

	/**
	 * Needs a default scooter for its id; without one nothing is fetched. On failure mFaults is
	 * rebuilt from the cached raw string only when it is null or has no items; on success the
	 * server set replaces mFaults and the cache only if no Bluetooth read has succeeded since the
	 * last fetchFaults.
	 */
	private void fetchFaultsFromServer() {

		final ScooterData sd = AppConfig.getInstance().getDefScooter();
		if (sd == null) {
			AppLog.debug("[getFaultsWithInternet] skip, sd  is null");
			return;
		}

		new GetScooterFaultTask( Utils.getDIComponent(AppConfig.getInstance().getContext()), sd.getId(), new WebApiTask2.Callback() {
			public void onFail(ErrorData errorData) {

				try {

					if (mFaults == null) {
						AppLog.debug("[DiagPage] getFaultsWithInternet:onFail() mFaults is null," + AppConfig.getInstance().getScooterFault());
					}
					else {
						AppLog.debug("[DiagPage] getFaultsWithInternet:onFail()," + mFaults.getRawData() + "," + AppConfig.getInstance().getScooterFault());
					}

					if (mFaults == null || mFaults.getItems() == null || (mFaults.getItems() != null && mFaults.getItems().size() == 0)) {

						String e =  AppConfig.getInstance().getScooterFault();
						mFaults = ScooterFaults.fromRawData(e, -1);
					}

				}
				catch (Exception e) {
					AppLog.error("[DiagPage] getFaultsWithInternet:" + e + "," + Utils.getStackTrace(e));
				}
			}

			public void onSuccess(Object result) {

				try {

					ScooterFaults faults = (ScooterFaults)result;

					if (!playStarted) {
						mFaults = faults;
						AppConfig.getInstance().setScooterFault(mFaults == null ? null : mFaults.getRawData());
					}
				}
				catch (Exception e) {
						AppLog.error("GetScooterFaultTask:" + e + "," + Utils.getStackTrace(e));
					}
				}
		}).execute();
	}

	/**
	 * Fetches faults, replaces any player with a new started one, then schedules the row scan 1000
	 * ms later; an exception while building the player is logged and the scan is still scheduled.
	 */
	private void startPlayback() {

		playbackStarted = true;

		fetchFaults();
		try {
			if (player != null) {
				player.release();
			}
			player = createPlayer();
			player.resume();
		} catch (Exception ex) {
			AppLog.warn("[DiagPage] init err:" + ex.getMessage() + "," + Utils.getStackTrace(ex));
		}

		handler.postDelayed(new Runnable() {
			public void run() {
				startScan();
			}
		}, 1000);

	}
	
	public static DiagnosticPage newInstance()
	{
	    DiagnosticPage fragment = new DiagnosticPage();
	    return fragment;
	}

	/**
	 * Renders into the current surfaceTexture, so onSurfaceTextureAvailable must have run first.
	 * When the scan video asset for the default scooter is missing it finishes the host and
	 * returns null, which callers must handle; playback completion shows the timestamp.
	 */
	private VideoPlayer createPlayer() {
		VideoPlayer player = new VideoPlayer();
		player.setSurface(new Surface(surfaceTexture));
		AppLog.debugTagged("DiagnosticPage", "[newPlayer]:footerbar: " + AppConfig.getInstance().isSoftwareFootBar());
		AssetFileDescriptor file = ScooterResourceProvider.getDiagnosticsScanVideo(AppConfig.getInstance().getDefScooter());
		if (file == null) {
			AppLog.warn("[DiagPage] get diag scan res fail.");
			host.finish();
			return null;
		}

		player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		player.setCallback(new VideoPlayer.PlaybackCallback() {
			public Resources getResources() {
				return null;
			}

			public void onCompleted(int prevState) {
				showTimestamp();
			}

			public void onStateChanged(int i) {
			}
		});
		player.start();
		return player;
	}

	/**
	 * Puts every row back to loading text, STATUS_CHECKING tags and cleared icons, and hides the
	 * timestamp; the click listener ignores rows in this state.
	 */
	private void resetStatusViews() {
		timestampButton.setVisibility(View.GONE);
		for (int i=0; i<groupCount; ++i) {
			statusButtons[i].setText(R.string.status_loading);
			statusButtons[i].setTag(FlatButton.STATUS_CHECKING);
			statusIcons[i].setImageBitmap(null);
		}
	}

	@Override
	public void onAnimationStarted() {

	}

	/**
	 * Second playback trigger: if the surface became available while the action bar was animating,
	 * playback starts here instead.
	 */
	@Override
	public void onAnimationFinished() {
		if (!playbackStarted && surfaceTexture != null) {
			startPlayback();
			AppLog.warn("[DiagPage] play after menu animation finished.");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		AppLog.warn("[DiagPage] onCreate");
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLog.warn("[DiagPage] onCreateView");

		NaviUtils.setActivePage(this);

		View v = inflater.inflate(R.layout.page_diagnostic, container, false);

		videoConfig = new ScooterDiagnosticManager();
		int width = getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives a 1080×1113 scan view, since 1080 × 1.03125 =
		// 1113.75 is truncated.
		int height = (int) (width * 1.03125f);
		AppLog.debugTagged("DiagnosticPage", "VideoHost dimension: " + width + " : " + height);

		videoHolder = new VideoHolder(this.getContext(), v, width, height, videoConfig);


		timestampButton = (FlatButton) v.findViewById(R.id.timestamp);
		scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
		runButton = (FlatButton) v.findViewById(R.id.button);

		statusButtons[0] = (FlatButton) v.findViewById(R.id.diagnostic_lighting_status);
		statusButtons[1] = (FlatButton) v.findViewById(R.id.diagnostic_motor_status);
		statusButtons[2] = (FlatButton) v.findViewById(R.id.diagnostic_connector_status);
		statusButtons[3] = (FlatButton) v.findViewById(R.id.diagnostic_ecu_status);
		statusButtons[4] = (FlatButton) v.findViewById(R.id.diagnostic_keyfob_status);
		statusButtons[5] = tpmsButton = (FlatButton) v.findViewById(R.id.diagnostic_tpms_status);
		statusButtons[6] = (FlatButton) v.findViewById(R.id.diagnostic_other_status);

		statusIcons[0] = (ImageView) v.findViewById(R.id.diagnostic_lighting_icon);
		statusIcons[1] = (ImageView) v.findViewById(R.id.diagnostic_motor_icon);
		statusIcons[2] = (ImageView) v.findViewById(R.id.diagnostic_connector_icon);
		statusIcons[3] = (ImageView) v.findViewById(R.id.diagnostic_ecu_icon);
		statusIcons[4] = (ImageView) v.findViewById(R.id.diagnostic_keyfob_icon);
		statusIcons[5] = tpmsIcon = (ImageView) v.findViewById(R.id.diagnostic_tpms_icon);
		statusIcons[6] = (ImageView) v.findViewById(R.id.diagnostic_other_icon);

		groupCards[0] = (CardLayout) v.findViewById(R.id.group_lighting);
		groupCards[1] = (CardLayout) v.findViewById(R.id.group_motor);
		groupCards[2] = (CardLayout) v.findViewById(R.id.group_connector);
		groupCards[3] = (CardLayout) v.findViewById(R.id.group_ecu);
		groupCards[4] = (CardLayout) v.findViewById(R.id.group_keyfob);
		groupCards[5] = (CardLayout) v.findViewById(R.id.group_tpms);
		groupCards[6] = (CardLayout) v.findViewById(R.id.group_other);

		// Features 16, 15 and 11 decide whether the lighting, keyfob and TPMS cards are shown;
		// hidden rows are still scanned by ScanTask.
		if (CustomizeMgr.getInstance().hasAppFeature(16) == true) {
			groupCards[0].setVisibility(View.VISIBLE);
		}
		else {
			groupCards[0].setVisibility(View.GONE);
		}

		if (CustomizeMgr.getInstance().hasAppFeature(15) == true) {
			groupCards[4].setVisibility(View.VISIBLE);
		}
		else {
			groupCards[4].setVisibility(View.GONE);
		}

		if (CustomizeMgr.getInstance().hasAppFeature(11) == true) {
			groupCards[5].setVisibility(View.VISIBLE);
		}
		else {
			groupCards[5].setVisibility(View.GONE);
		}

		// each card is tagged with its diagnostics category
		groupCards[0].setTag(1);
		groupCards[1].setTag(2);
		groupCards[2].setTag(3);
		groupCards[3].setTag(4);
		groupCards[4].setTag(5);
		groupCards[5].setTag(7);
		groupCards[6].setTag(6);

		// adjust size of diagnostic sub items here
		int GROUP_ITEM_HEIGHT = (int) (getResources().getDisplayMetrics().heightPixels * 0.35f / 3);
		// Example: 1920 px of screen height gives cards of 1920 × 0.35 / 3 = 224 px and a 672 px
		// scroll window, so three rows fit at once.
		ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
		((RelativeLayout.LayoutParams) scrollParams).height = GROUP_ITEM_HEIGHT * 3;
		scrollView.setLayoutParams(scrollParams);

		for (int i=0; i<groupCount; ++i) {
			ViewGroup.LayoutParams lp = groupCards[i].getLayoutParams();
			((LinearLayout.LayoutParams) lp).height = GROUP_ITEM_HEIGHT;
			groupCards[i].setLayoutParams(lp);
		}

		for (int i=0; i<groupCount; ++i) {
			groupCards[i].setOnClickListener(groupClickListener);
		}

		runButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNotConnectedToast();
				runDiagnostic();
			}
		});

		// Only video mode waits for a surface: playback starts here when the action bar is idle,
		// otherwise onAnimationFinished starts it.
		if (!videoConfig.isUsingDefault()) {
			TextureView videoTexture = (TextureView) videoHolder.getVideoView();
			videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					AppLog.debug("[DiagPage][onSurfaceTextureAvailable] " + surface + "," + width + "," + height + "," + ActionBar.getInstance().isAnimating());
					surfaceTexture = surface;
					if (!ActionBar.getInstance().isAnimating()) {
						startPlayback();
						AppLog.warn("[DiagPage] play when surface ready.");
					}
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					// Returning true lets the TextureView release the texture; clearing the field
					// keeps onAnimationFinished and onResume from acting on it.
					surfaceTexture = null;
					return true;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {

				}
			});
		}


		ActionBar.getInstance().setTitleScene(getResources().getString(R.string.diagnostic_title), 2, 0, true);

		resetStatusViews();

		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// Seeds the rows and the click dialog with the last cached faults before any fresh fetch
		// completes.
		String e =  AppConfig.getInstance().getScooterFault();
		mFaults = ScooterFaults.fromRawData(e, -1);

		// Default mode starts the scan right away; video mode waits for the surface texture.
		if (videoConfig.isUsingDefault()) {
			runDiagnostic();
		}

		showNotConnectedToast();

		return v;
	} // end of onCreateView

	@Override
	public void onDestroy() {
		AppLog.warn("[DiagPage] onDestroy");
		super.onDestroy();
	}


	@Override
    public void onDestroyView() {	
		AppLog.warn("[DiagPage] onDestroyView");

		// The toast and player are released here so neither outlives the view, and the next
		// createPlayer starts from a null player.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		if (player != null) {
			player.release();
			player = null;
		}
		
    	super.onDestroyView();
    }

	/**
	 * Removing the action bar listener keeps onAnimationFinished from starting playback while
	 * paused. In video mode a player in state 1 is stopped and released; in default mode the
	 * countdown and remaining scan steps keep running.
	 */
	@Override
    public void onPause()
    {
		AppLog.warn("[DiagPage] onPause");
		ActionBar.getInstance().removeAnimationListener(this);

		if (!videoConfig.isUsingDefault() && player != null && player.getState() == 1) {
			player.stop();
			player.release();
			player = null;
		}

		handler.removeCallbacks(scrollRunnable);
 
		// In the video mode, the scan steps that are still pending are dropped and the rows reset.
		// A resume starts the scan again from the first row.
		if (!videoConfig.isUsingDefault()) {
			scanTask.stop();

			resetStatusViews();
		}
    	super.onPause();
    }

    /**
     * Re-registers the action bar listener; if a surface texture is still alive, a simulated
     * run-button click restarts the scan and shows the not-connected toast when needed.
     */
    @Override
    public void onResume()
    {
		AppLog.warn("[DiagPage] onResume");
    	super.onResume();

		TrackHelper.openTrackUrl(getActivity(),"DIAGNOSTICS");

        AnalyticsLogger.logPageLanding(AnalyticsEvent.DIAGNOSTICS);

		ActionBar.getInstance().addAnimationListener(this);

		if (surfaceTexture != null) {
			runButton.performClick();
		}
    }

}
