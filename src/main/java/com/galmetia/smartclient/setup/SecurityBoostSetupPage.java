/*
 * Runs security boost passcode setup: the user enters a PIN, enters it again to confirm, and the
 * PIN is then sent through BtServiceManager, with account credentials when the arguments say the
 * user is authenticated. A Handler on the main looper acts as the state machine. The messages
 * setPinStep, confirmPinStep and doneStep set the step field and switch the visible layout,
 * timeoutMessage cancels a request that got no answer, and animationMessage steps through the
 * completion frames. PinCodeView reports a finished entry to pinCodeListener, which checks the
 * engine, network and scooter connection before acting. Results from bleCallback are posted back
 * to the handler or shown as dialogs, and destroying the view cancels any pending setup.
 */
package com.galmetia.smartclient.setup;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.btservice.SecurityBoostManager;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.LocaleCodes;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;

import logging.Logger;

public class SecurityBoostSetupPage extends BaseFragment2 {

	/**
	 * These credentials are filled from the fragment arguments in onCreateView; when
	 * userAuthenticated is true, the PIN goes out through setupSecurityBoostWithAccount.
	 */
	protected boolean userAuthenticated;
	protected String userName;
	protected String password;

	/**
	 * This is the index of the next animation frame; it is never reset, so the animation plays
	 * once per fragment instance.
	 */
	protected int imageIndex = 0;
	/**
	 * There are 68 asset paths, frames 000 to 067; at 50 ms per frame the animation runs about 3.4
	 * s.
	 */
	protected String imageNames[] = new String[] {
		    "images/security_set_done_000.png",
		    "images/security_set_done_001.png",
			"images/security_set_done_002.png",
			"images/security_set_done_003.png",
			"images/security_set_done_004.png",
			"images/security_set_done_005.png",
			"images/security_set_done_006.png",
			"images/security_set_done_007.png",
			"images/security_set_done_008.png",
			"images/security_set_done_009.png",
			"images/security_set_done_010.png",
			"images/security_set_done_011.png",
			"images/security_set_done_012.png",
			"images/security_set_done_013.png",
			"images/security_set_done_014.png",
			"images/security_set_done_015.png",
			"images/security_set_done_016.png",
			"images/security_set_done_017.png",
			"images/security_set_done_018.png",
			"images/security_set_done_019.png",
			"images/security_set_done_020.png",
			"images/security_set_done_021.png",
			"images/security_set_done_022.png",
			"images/security_set_done_023.png",
			"images/security_set_done_024.png",
			"images/security_set_done_025.png",
			"images/security_set_done_026.png",
			"images/security_set_done_027.png",
			"images/security_set_done_028.png",
			"images/security_set_done_029.png",
			"images/security_set_done_030.png",
			"images/security_set_done_031.png",
			"images/security_set_done_032.png",
			"images/security_set_done_033.png",
			"images/security_set_done_034.png",
			"images/security_set_done_035.png",
			"images/security_set_done_036.png",
			"images/security_set_done_037.png",
			"images/security_set_done_038.png",
			"images/security_set_done_039.png",
			"images/security_set_done_040.png",
			"images/security_set_done_041.png",
			"images/security_set_done_042.png",
			"images/security_set_done_043.png",
			"images/security_set_done_044.png",
			"images/security_set_done_045.png",
			"images/security_set_done_046.png",
			"images/security_set_done_047.png",
			"images/security_set_done_048.png",
			"images/security_set_done_049.png",
			"images/security_set_done_050.png",
			"images/security_set_done_051.png",
			"images/security_set_done_052.png",
			"images/security_set_done_053.png",
			"images/security_set_done_054.png",
			"images/security_set_done_055.png",
			"images/security_set_done_056.png",
			"images/security_set_done_057.png",
			"images/security_set_done_058.png",
			"images/security_set_done_059.png",
			"images/security_set_done_060.png",
			"images/security_set_done_061.png",
			"images/security_set_done_062.png",
			"images/security_set_done_063.png",
			"images/security_set_done_064.png",
			"images/security_set_done_065.png",
			"images/security_set_done_066.png",
			"images/security_set_done_067.png",
	};
	
	protected LinearLayout pincodeLayout;
	protected RelativeLayout congratulationLayout;
	protected AppCompatTextView learnMoreText;
	protected AppCompatTextView pincodeTitle;
	protected AppCompatTextView pincodeSubtitle;
	protected AppCompatTextView pincodeDescription;

	protected ImageView congratulationImage;

	protected PinCodeView pinCodeView;
	protected Handler handler;

	/**
	 * These message codes also serve as the values of step, so step names both the current screen
	 * and the message that produced it.
	 */
	protected final int setPinStep = 1003;
	protected final int confirmPinStep = 1004;
	protected final int doneStep = 1005;
	protected final int timeoutMessage = 1006;
	protected final int animationMessage = 1007;

	/**
	 * step stays 0 until the first setPinStep message is handled, so a PIN completed before then
	 * passes the precondition check and then matches neither branch.
	 */
	protected int step = 0;
	/**
	 * Holds the first entry, which the confirmation entry is compared against.
	 */
	protected String pincode = "";
	/**
	 * The confirmPinStep case reads this flag to choose between the normal subtitle and the red
	 * mismatch text.
	 */
	protected boolean pinMismatch = false;

	protected boolean usageReported = false;

	/**
	 * Checks run in this order: engine running, then network, then an unlocked scooter connection.
	 * The first one that fails shows a dialog whose click closes the page, and the method returns
	 * false. The network and connection failures show the same message.
	 */
	private boolean checkPreconditions()
	{
		if((BtServiceManager.getInstance().isScooterEngineOn()))
		{
			Logger.error("SecuBost onPinCodeComplete:isScooterEngineOn() is true");
        	DialogHelper.showConfirmDialog(getActivity(), R.string.setting_setup_security_boost_change_passcode_warning_when_motor_on, this::onMotorOnDialogClicked);
        	return false;
		}else if (!NetworkUtils.isConnectionAvailable(getActivity()))
		{
			Logger.error("SecuBost onPinCodeComplete:isConnectionAvailable() is fail");
        	DialogHelper.showConfirmDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, this::onNoConnectionDialogClicked);
        	return false;
		}else if (!BtServiceManager.getInstance().isScooterUnlockedConnect())
		{
			Logger.error("SecuBost onPinCodeComplete:isScooterUnlockedConnect() is fail");
			DialogHelper.showConfirmDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, this::onUnlockDialogClicked);
        	return false;
		}				
		return true;
	}

	/**
	 * The keys must match the ones read in onCreateView; putBoolean takes a primitive, so a null
	 * userAuthenticated throws on unboxing.
	 */
	public static Bundle newArguments(Boolean userAuthenticated, String userName, String password)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_user_authen",  userAuthenticated);
		bundle.putString("key_name",  userName);
		bundle.putString("key_pw",  password);
		return bundle;
	}
		
	/**
	 * All three precondition dialogs do the same thing when clicked: dismiss any loading dialog,
	 * then close the page.
	 */
	private void onMotorOnDialogClicked(DialogInterface dialog, int which) {
		DialogHelper.dismissLoading();
		NavigationHelper.close(getActivity());
	}
        
	private void onNoConnectionDialogClicked(DialogInterface dialog, int which) {
		DialogHelper.dismissLoading();
		NavigationHelper.close(getActivity());
	}	
		
	private void onUnlockDialogClicked(DialogInterface dialog, int which) {
		DialogHelper.dismissLoading();
		NavigationHelper.close(getActivity());
	}

	/**
	 * An IOException from opening the asset reaches the caller; in the animation path, the
	 * handler's catch logs it and the animation stops.
	 */
	public Bitmap loadBitmap(String path) throws IOException {		
		InputStream istr = this.getActivity().getAssets().open(path);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);
		istr.close();
		return bitmap;
	}

	/**
	 * Called only when arguments exist; otherwise the fields keep their defaults of false and
	 * null.
	 */
	public void setCredentials(boolean isUserAuthenticated, String userName, String password) {
		this.userAuthenticated = isUserAuthenticated;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public BackgroundStyle getPageStyle() {
		return BackgroundStyle.DARK_GREY_TRANSPARENT;
	}

	@Override
	public String getTitleText() {
		return "";
	}
	
	@Override
	public NavigationType getBackType() {
		return NavigationType.BACK;
	}

	@Override
	public void onBackClicked() {
		NavigationHelper.navigateTo(getActivity(), R.id.action_close_to_settings);
	}

	/**
	 * Both outcomes first remove the pending timeout, so a reply arriving within 30 s stops the
	 * timeout dialog from appearing.
	 */
	SecurityBoostManager.SecurityBoostListener bleCallback = new SecurityBoostManager.SecurityBoostListener() {

	    @Override
	    public void onSecurityBoostSuccess(int step, int countryCode, int thuLateVer, int thuVer) {
			Logger.debug("SecuBost onSecurityBsSuccess: step=" + step);
			handler.removeMessages(timeoutMessage);			
			// Only step 5 counts as completion: it posts doneStep, and the handler switches the
			// UI. Success reports for other steps only clear the timeout.
			switch(step) {
				case 5:
			        DialogHelper.dismissLoading();
					handler.sendEmptyMessage(doneStep);
					break;
			}
    	}

    	@Override
    	public void onSecurityBoostFail(int step) {
			Logger.debug("SecuBost onSecurityBsFail: step=" + step);
	        handler.removeMessages(timeoutMessage);
			BtServiceManager.getInstance().cancelSecurityBoost();
			// The pending setup is cancelled for every failure; step 6 shows the timeout dialog,
			// and any other step shows the generic setup-failed dialog.
			if (step == 6) {
				DialogHelper.dismissLoading();
				DialogHelper.showTimeoutDialog(getActivity());
			} else {
				DialogHelper.dismissLoading();
				DialogHelper.showSetupFailedDialog(getActivity());
			}
    	}
	};

	PinCodeView.PinCodeListener pinCodeListener = new PinCodeView.PinCodeListener() {

    	@Override
    	public void onPinCodeComplete() {
			// Preconditions are checked again on every completed entry, so an engine started
			// between the two entries still stops the flow.
			if(!checkPreconditions())
        	{
        		Logger.debug("SecuBost CheckConnection() is false");	
        		return;
        	}
			Logger.debug("SecuBost onPinCodeComplete: state=" + step);	
			// On the first entry the PIN is saved, the view is cleared, and confirmPinStep is
			// posted so the screen changes to the confirmation text.
			if (step == setPinStep) {
				pincode = pinCodeView.getPinCode();							
				pinCodeView.clear();
				handler.sendEmptyMessage(confirmPinStep);
			} else if (step == confirmPinStep) {				
				String reentryPincode = pinCodeView.getPinCode();
				pinCodeView.clear();
				// If the entries match, the saved PIN is sent. If they differ, the first PIN is
				// kept and only the confirmation is asked for again. For example, 1234 followed by
				// 1243 sets the red mismatch text, and entering 1234 next proceeds.
				if (pincode.equals(reentryPincode)) {
					pinMismatch = false;
					boolean rc;
					if (userAuthenticated == true) {
						rc = BtServiceManager.getInstance().setupSecurityBoostWithAccount(pincode, userName, password, bleCallback);
					} else {
						rc = BtServiceManager.getInstance().setupSecurityBoost(pincode, bleCallback);
					}
					// A true result means the request was started, so a loading dialog shows until
					// the callback or the timeout message. A false result shows the no-connection
					// dialog at once.
					if (rc == true) {
						DialogHelper.showLoadingDialog(getActivity());
						// Give up if the scooter does not answer within 30 seconds
						handler.sendEmptyMessageDelayed(timeoutMessage, 30000L);
					} else {
						Logger.error("SecuBost ScooterBTServiceBinder:setupSecurityBoost return false");
			        	DialogHelper.showConfirmDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, (dialog, which) -> onDialogDismissed(dialog, which));
					}
				} else {
					pinMismatch = true;
					handler.sendEmptyMessage(confirmPinStep);
				}				
			}
		}

		// Closes the page after the setup call was refused, dismissing any loading dialog first.
		private void onDialogDismissed(DialogInterface dialog, int index) {
			DialogHelper.dismissLoading();
			NavigationHelper.close(getActivity());
		}

		@Override
    	public void onCancel() {
			NavigationHelper.close(getActivity());
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}	

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Bundle args = this.getArguments();
		if (args != null) {
			setCredentials(
				args.getBoolean("key_user_authen", false), 
				args.getString("key_name", ""), 
				args.getString("key_pw", "")
			);
		}

		NavigationHelper.setupFragment(this);
		View view = inflater.inflate(R.layout.security_boost_setup, container, false);
				
		pincodeLayout = (LinearLayout) view.findViewById(R.id.sb_pincode);
		congratulationLayout = (RelativeLayout) view.findViewById(R.id.sb_congratulation);
		congratulationImage = (ImageView) view.findViewById(R.id.sb_congratulation_img);
		String learnMoreString = getString(R.string.setup_security_boost_step4_link_to_tips);
		SpannableString content = new SpannableString(learnMoreString);
		// The underline covers the whole string, from 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, learnMoreString.length(), 0);
		learnMoreText = (AppCompatTextView) view.findViewById(R.id.sb_tap_to_learn_more);
		learnMoreText.setText(content);
		pincodeTitle = (AppCompatTextView) view.findViewById(R.id.sb_pincode_title);
		pincodeSubtitle = (AppCompatTextView) view.findViewById(R.id.sb_pincode_sub_title);
		pincodeDescription = (AppCompatTextView) view.findViewById(R.id.sb_pincode_descrip);
		LocaleCodes.applyLocaleFont(inflater.getContext(), learnMoreText);
		view.findViewById(R.id.sb_dismiss).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavigationHelper.close(getActivity());
			}
		});
		
		learnMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NavigationHelper.openLearnMore(getActivity());
			}
		});

		// A new PinCodeView is created each time the view is built, bound to the freshly inflated
		// pincodeLayout.
		pinCodeView = new PinCodeView(inflater.getContext(), pincodeLayout, pinCodeListener);
		// The handler is created only once. It reads the fragment's fields each time a message is
		// handled, so after the view is rebuilt it updates the new views.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// Any exception, including a failed frame load, is only logged; in the
					// animation case no further message is then posted, so the animation stops.
					try {
						switch (msg.what) {
							case setPinStep:
								// step is set before the texts change, so the next
								// onPinCodeComplete knows which entry it is handling.
								step = setPinStep;
								pincodeLayout.setVisibility(View.VISIBLE);
								congratulationLayout.setVisibility(View.GONE);
								pincodeTitle.setText(getString(R.string.setup_security_boost_step2_title));
								pincodeSubtitle.setText(getString(R.string.setup_security_boost_step2_subtitle));
								pincodeDescription.setText(getString(R.string.setup_security_boost_step2_description));
								break;

							case confirmPinStep:
								step = confirmPinStep;
								pincodeLayout.setVisibility(View.VISIBLE);
								congratulationLayout.setVisibility(View.GONE);
								pincodeTitle.setText(getString(R.string.setup_security_boost_step3_title));
								if (!pinMismatch) {
									pincodeSubtitle.setTextColor(getResources().getColor(R.color.security_boost_font_color));
									pincodeSubtitle.setText(getString(R.string.setup_security_boost_step3_subtitle));
									pincodeDescription.setText("");
								} else {
									pincodeSubtitle.setTextColor(getResources().getColor(R.color.red_transparent));
									pincodeSubtitle.setText(R.string.setup_security_boost_passcode_is_mismatch);
									pincodeDescription.setText("");
								}
								break;

							case doneStep:
								step = doneStep;
								pincodeLayout.setVisibility(View.GONE);
								congratulationLayout.setVisibility(View.VISIBLE);
								if(usageReported)
								{
									AnalyticsTracker.trackEvent("Security boost usage", "Enabled");
								}
								// Starts the frame animation once the congratulation layout is
								// visible.
								handler.sendEmptyMessage(animationMessage);
								break;

							case timeoutMessage:								
								// The request is cancelled before the dialog shows; clicking the
								// dialog dismisses the loading dialog and closes the page.
								BtServiceManager.getInstance().cancelSecurityBoost();								
								DialogHelper.showConfirmDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, (dialog, which) -> onTimeoutDialogClicked(dialog, which));								
								break;								
							case animationMessage:
								// Show the next frame of the completion animation every 50 ms
								if (imageIndex < imageNames.length) {
									Bitmap bitmap = loadBitmap(imageNames[imageIndex]);
									congratulationImage.setImageBitmap(bitmap);						
									imageIndex++;
									handler.sendEmptyMessageDelayed(animationMessage, 50L);
								}
								break;
						}
					} catch (Exception e) {
						Logger.error("SecurityBoostSetupPage:" + e + "," + NetworkUtils.getExceptionMessage(e));
					}
				}

				private void onTimeoutDialogClicked(DialogInterface dialog, int which) {
					DialogHelper.dismissLoading();
					NavigationHelper.close(getActivity());
				}
			};
		}
		// The message is queued on the main looper and handled after this method returns, so the
		// precondition check below runs before the step 2 texts are set.
		handler.sendEmptyMessage(setPinStep);		
		// The result is ignored here; a failed check only shows its dialog, and clicking it closes
		// the page.
		checkPreconditions();
		Logger.debug("SecuBost onCreateView-");
		return view;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any setup still in progress once the view is gone, so no request outlives the
		// screen.
		BtServiceManager.getInstance().cancelSecurityBoost();	
		handler.removeCallbacksAndMessages(null);
	}
}
