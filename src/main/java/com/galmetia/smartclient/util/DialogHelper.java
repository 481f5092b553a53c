/*
 * Opens every modal dialog the app shows and keeps each one in a public static field, so any
 * screen can later close it by reference. Most show methods first call dismissAllDialogs, then
 * build the dialog and wire its buttons, then show it on the activity's support FragmentManager
 * under the tag "Dialog", logging and swallowing any exception. Most button handlers call
 * dismissAllDialogs before they reach the caller's listener or callback. The static fields are the
 * state that all methods share: a show method fills one field and dismissAllDialogs or a targeted
 * dismiss method nulls it again. Bottom-sheet dialogs are plain Android dialogs shown with show()
 * rather than through a FragmentManager. The home-charger dialogs replace only each other and
 * leave every other dialog on screen.
 */
package com.galmetia.smartclient.util;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.SelectScooterDialog;
import com.galmetia.smartclient.auth.BiometricAuthHelper;
import com.galmetia.smartclient.control.DiagnosticErrorDialog;
import com.galmetia.smartclient.control.EulaAcceptDialog;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.IconDialog;
import com.galmetia.smartclient.control.InfoDialog;
import com.galmetia.smartclient.control.PasswordDialog;
import com.galmetia.smartclient.control.ProgressDialog;
import com.galmetia.smartclient.control.WaitingDialog;
import com.galmetia.smartclient.control.WetModeDialog;
import com.galmetia.smartclient.control.YesNoDialog;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.remotecontrol.RemoteControlViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.AppLog;
import com.annimon.stream.Stream;

import org.joda.time.DateTime;

public class DialogHelper {

    /**
     * Each field holds the last instance its show methods created, or null once dismissAllDialogs
     * or a matching dismiss method has closed it. Several show methods share one field:
     * messageDialog, confirmDialog and noDataConnectionDialog are each filled by many methods.
     * Because most show methods dismiss everything before assigning, overwriting a shared field
     * does not leave an older dialog on screen with no reference to close it. The fields are
     * public, so code elsewhere can read or null them as well.
     */
    public static SelectScooterDialog selectScooterDialog = null;
    public static WaitingDialog waitingDialog = null;
    public static InfoDialog messageDialog = null;
    public static YesNoDialog noDataConnectionDialog = null;
    public static YesNoDialog serviceSurveyDialog = null;
    public static InfoDialog resetPinDialog = null;
    public static InfoDialog confirmDialog = null;
    public static InfoDialog changeKeyFailDialog = null;
    public static InfoDialog fotaSuccessDialog = null;
    public static InfoDialog fotaFailDialog = null;
    public static YesNoDialog fotaCancelDialog = null;
    public static ProgressDialog progressDialog = null;
    public static IconDialog secondaryDialog = null;
    public static InfoDialog extraDialog = null;
    public static InfoDialog batteryDialog = null;
    public static InfoDialog homeChargerDialog = null;
	public static DiagnosticErrorDialog diagErrorDialog = null;
	public static PasswordDialog pendingDialog = null;
	public static InfoDialog securityBoostDialog = null;
	public static EulaAcceptDialog eulaDialog = null;
    public static InfoDialog holidaySoundDialog = null;
	public static InfoDialog settingFotaDialog = null;
    public static YesNoDialog notificationSettingDialog = null;
    public static InfoDialog pairIdChangedDialog = null;
	public static WetModeDialog eulaAgreementDialog = null;
	public static BottomSheetDialog btPairWarningDialog = null;
	public static BottomSheetDialog btPairingDialog = null;
    public static BottomSheetDialog selectLockModeDialog = null;
    public static YesNoDialog faceIdEnableDialog = null;
    public static BottomSheetDialog remoteOperationDialog = null;
    public static YesNoDialog ignoreBatOptimizationDialog = null;
    public static YesNoDialog motoQuickStartDialog = null;

    /**
     * dismissAllDialogs dismisses every entry here and then empties the list. The copy-on-write
     * list hands forEach a snapshot, so a dismissal that changes the list during that loop cannot
     * throw a ConcurrentModificationException.
     */
    private static List<DialogFragment> shownDialogs = new CopyOnWriteArrayList<>();
    /**
     * Monitor held across the dismiss-then-clear of shownDialogs, so another thread that takes the
     * same lock cannot run between the two steps.
     */
    private static final Object lock = new Object() {};

    /**
     * Used only by showFotaFailDialog: onLeft runs for the left (cancel) button and onRight for
     * the right (retry) button, each after dismissAllDialogs.
     */
    public interface FotaChoiceListener {
    	public void onRight();
    	public void onLeft();
    }
    /**
     * Single-button acknowledgement. The dialogs call it after dismissAllDialogs, so the callback
     * can open a new dialog through this class without that dialog being closed straight away.
     */
    public interface ConfirmCallback {
    	public void onConfirm();
    }

    /**
     * For the two-button InfoDialogs, the main (left) button listener calls onNegClicked and the
     * right button calls onPosClicked. showHomeChargerWifiDialog reverses this. For YesNoDialog,
     * the positive listener calls onPosClicked and the negative listener calls onNegClicked.
     */
    public interface PosNegListener{
    	public void onNegClicked();
    	public void onPosClicked();
    }
    
    /**
     * Run by the confirm button of showRemoteOperationDialog before that dialog closes itself.
     */
    public interface ActionCallback{
    	public void onAction();
    }
    
    /**
     * Returns null and closes nothing when act is null. Otherwise it returns the stored
     * waitingDialog even if show threw, so a non-null result does not prove that the dialog is
     * visible.
     */
    public static WaitingDialog showInitDialog(final FragmentActivity act, Bitmap icon) {
    	if (act == null) return null;
    	
    	// Closes whatever an earlier step left open before waitingDialog is overwritten. Without
    	// this call, an older waiting dialog would stay on screen with no field still pointing at
    	// it.
    	dismissAllDialogs();
    	Resources res = act.getResources();
        DialogHelper.waitingDialog = WaitingDialog.newInstance(res.getString(R.string.db_get_scooter_list_msg));
        DialogHelper.waitingDialog.setBitmap(icon);
        
    	// DialogFragment.show commits a fragment transaction, and that throws
    	// IllegalStateException once the activity has saved its state. The catch logs the error
    	// and keeps the instance in the field, so a later dismissAllDialogs can still reach it.
    	try {
    		DialogHelper.waitingDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newInit fail. "+e);
    	}

    	return DialogHelper.waitingDialog;
    }

    /**
     * Shows the no-data-connection message as a one-button notice. The button finishes the
     * activity and does not call dismissAllDialogs, so messageDialog keeps its reference until the
     * next dismissAllDialogs or show call.
     */
    public static InfoDialog showInitFailDialog(final FragmentActivity act) {
    	if (act == null) return null;

    	dismissAllDialogs();
		messageDialog = InfoDialog.withMessage(act.getResources().getString(R.string.db_no_data_connection_msg));
		messageDialog.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
        
    	try {
    		messageDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newInitFail fail. "+e);
    	}

    	return messageDialog;
    }

	/**
	 * Passes photo, title and subject to the dialog's factory unchanged and stores the result in
	 * diagErrorDialog.
	 */
	public static DiagnosticErrorDialog showDiagErrorDialog(final FragmentActivity act, String title, int subject, Bitmap photo) {
		if (act == null) return null;

		dismissAllDialogs();
		diagErrorDialog = DiagnosticErrorDialog.newInstance(photo, title, subject);

		try {
			diagErrorDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newDiagError fail. " + e);
		}

		return diagErrorDialog;
	}


	/**
	 * Uses the login-failed title with the forced-upgrade message.
	 */
	public static InfoDialog showInvalidAppVersionDialog(final FragmentActivity act, final ConfirmCallback callback) {
    	if (act == null) return null;

    	dismissAllDialogs();
    	Resources res = act.getResources();
		messageDialog = InfoDialog.withTitleMessage(res.getString(R.string.db_login_fail_title), res.getString(R.string.db_force_upgrade_msg));
		messageDialog.setButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before the callback runs matters: if the order were reversed, any
				// dialog the callback opened through this class would be closed at once by this
				// call.
				dismissAllDialogs();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});
        
    	try {
    		messageDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newInvalidAppVersionDialog fail. "+e);
    	}

    	return messageDialog;
    }

	/**
	 * Unlike most show methods, this one logs at error level when act is null before returning
	 * null.
	 */
	public static EulaAcceptDialog showEulaDialog(final FragmentActivity act) {		
		if (act == null) {
			AppLog.error("DialogHelper newEulaDialog:skip (act is null)");
			return null;
		}
		
		dismissAllDialogs();
		eulaDialog = EulaAcceptDialog.newInstance();
		try {
			eulaDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newEulaDialog fail. "+e);
    	}
		
		return eulaDialog;
	}

    /**
     * Same flow as showInitDialog, but with the login-waiting text. It also replaces
     * waitingDialog, so only one waiting dialog is ever referenced.
     */
    public static WaitingDialog showLoginDialog(final FragmentActivity act, Bitmap icon) {
        if (act == null) return null;
        
        dismissAllDialogs();
        Resources res = act.getResources();
        DialogHelper.waitingDialog = WaitingDialog.newInstance(res.getString(R.string.db_login_waiting));
        DialogHelper.waitingDialog.setBitmap(icon);
        try {
            DialogHelper.waitingDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch(Exception e) {
            AppLog.warn("[DialogHelper] newLogin fail. "+e);
        }

        return DialogHelper.waitingDialog;
    }

    /**
     * Uses the standard login-failure title and message resource ids.
     */
    public static InfoDialog showLoginFailDialog(final FragmentActivity act, ConfirmCallback callback) {
    	return showCustomLoginFailDialog(act, callback, R.string.db_login_fail_title, R.string.db_login_fail_message);
	}

	/**
	 * titleid and messageid must be string resource ids, because they are resolved with getString.
	 * A failed show is logged at error level with its stack trace, and the unshown instance is
	 * still returned.
	 */
	public static InfoDialog showCustomLoginFailDialog(final FragmentActivity act, ConfirmCallback callback, int titleid, int messageid) {
		if(act == null) {
			AppLog.error("[DialogHelper] newLoginFailDialog (skip, act is null)");
			return null;
		}

		dismissAllDialogs();
		Resources res = act.getResources();
		messageDialog = InfoDialog.withTitleMessage(res.getString(titleid), res.getString(messageid));
		messageDialog.setButtonClickListener(view -> {
			dismissAllDialogs();
			if (callback != null) {
				callback.onConfirm();
			}
        });

		try {
			messageDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch (Exception e) {
			AppLog.error("[DialogHelper] newLoginFailDialog fail. " + e + "," + Utils.getStackTrace(e));
		}

		return messageDialog;
	}

	/**
	 * When the caller supplies a listener, it replaces the default handler entirely, and nothing
	 * here closes the dialog on click. That listener must call dismissAllDialogs or another
	 * dismiss path itself. With a null listener, the button logs the click and dismisses
	 * everything.
	 */
	public static InfoDialog showSecurityBoostDialog(final FragmentActivity act, String title, String message, final View.OnClickListener listener) {
		if(act == null) return null;

		dismissAllDialogs();
		securityBoostDialog = InfoDialog.withTitleMessage(title, message);
		securityBoostDialog.setCenterMessage(true);
		if (listener != null) {
			securityBoostDialog.setButtonClickListener(listener);
		} else {
			securityBoostDialog.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLog.warn("[DialogHelper] SecurityBoostDialog onClick");
					dismissAllDialogs();
				}
			});
		}

		try {
			securityBoostDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] NeedNetworkConnect fail. "+e+","+ Utils.getStackTrace(e));
		}

		return securityBoostDialog;
	}

	/**
	 * Builds no dialog itself: it resolves resId plus the fixed security-boost title and
	 * delegates, so the dismissal and listener rules of showSecurityBoostDialog apply unchanged.
	 */
	public static InfoDialog showSecurityBoostDialogById(final FragmentActivity act, int resId, final View.OnClickListener listener) {
		if(act == null) return null;

		Resources res = act.getResources();
		return showSecurityBoostDialog(act, res.getString(R.string.security_boost_dlg_title), res.getString(resId), listener);
	}

	/**
	 * Uses the FOTA-cancel title with a caller-chosen message id. It follows the same rule as
	 * showSecurityBoostDialog: a non-null listener is installed as-is and must do its own
	 * dismissing.
	 */
	public static InfoDialog showSettingFotaDialog(final FragmentActivity act, int resId, final View.OnClickListener listener) {
		if(act == null) return null;

		dismissAllDialogs();
		Resources res = act.getResources();
		settingFotaDialog = InfoDialog.withTitleMessage(res.getString(R.string.db_cancel_fota_title), res.getString(resId));
		if (listener != null) {
			settingFotaDialog.setButtonClickListener(listener);
		} else {
			settingFotaDialog.setButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppLog.warn("[DialogHelper] SettingFotaDialog onClick");
					dismissAllDialogs();
				}
			});
		}

		try {
			settingFotaDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] SettingFotaDialog fail. "+e+","+ Utils.getStackTrace(e));
		}

		return settingFotaDialog;
	}

    /**
     * A waiting dialog built from the boolean factory variant rather than from a message, stored
     * in waitingDialog like the other waiting dialogs.
     */
    public static WaitingDialog showInitProgressDialog(final FragmentActivity act) {
        if (act == null) return null;
        
        dismissAllDialogs();
        act.getResources();
        DialogHelper.waitingDialog = WaitingDialog.newInstance(true);
        try {
            DialogHelper.waitingDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch(Exception e) {
            AppLog.warn("[DialogHelper] newInit fail. "+e);
        }

        return DialogHelper.waitingDialog;
    }

    /**
     * Generic one-button dialog: both ids are string resources, and the callback may be null. The
     * click is logged with the callback before the null check.
     */
    public static InfoDialog showInfoDialog(final FragmentActivity act, int titleid, int messageid, final ConfirmCallback callback) {
        if (act == null) return null;
        dismissAllDialogs();
    	Resources res = act.getResources();
		messageDialog = InfoDialog.withTitleMessage(res.getString(titleid), res.getString(messageid));

		messageDialog.setButtonClickListener(new View.OnClickListener() {
	 		@Override
	 		public void onClick(View v) {
	 			dismissAllDialogs();
	 			AppLog.debug("InfoDialog:onclick"+callback);
	 			if (callback != null) {
	 				callback.onConfirm();
	 			}
	 		}
	 	});
        try {
            messageDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch(Exception e) {
            AppLog.warn("[DialogHelper] newCannotFixMyLoc fail. "+e);
        }

        return messageDialog;
    }

    /**
     * The button dismisses everything and then logs the user out through Utils.logoutInUi, so
     * acknowledging this dialog always ends the session.
     */
    public static InfoDialog showEmailVerifyFailDialog(final FragmentActivity act) {
        if (act == null) return null;
        
        dismissAllDialogs();
        Resources res = act.getResources();
        
		messageDialog = InfoDialog.withTitleMessage(res.getString(R.string.db_login_fail_title), res.getString(R.string.email_verification_failed));
	        
        messageDialog.setButtonClickListener(view -> {
            AppLog.error("[DialogHelper] newEmailVerifyFail.OnClick");
            dismissAllDialogs();
            Utils.logoutInUi(act);
        });
        
        try {
            messageDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch(Exception e) {
            AppLog.warn("[DialogHelper] newNoScooter fail. "+e);
        }
        
        return messageDialog;
    }

	/**
	 * Passing a null listener selects the built-in click behaviour of the method below.
	 */
	public static InfoDialog showNoScooterDialog(final FragmentActivity act, boolean isLoginFail) {
		return showNoScooterDialogWithListener(act, isLoginFail, null);
	}
	/**
	 * The title depends on isLoginFail: true gives the login-failed title and false gives the
	 * caution title, with the same no-scooter message in both cases. With no listener, the click
	 * logs out only when isLoginFail is false. For example, isLoginFail=false closes the dialog
	 * and logs out, while isLoginFail=true only closes it.
	 */
	public static InfoDialog showNoScooterDialogWithListener(final FragmentActivity act, final boolean isLoginFail, View.OnClickListener listener) {
		if (act == null) return null;

		dismissAllDialogs();
		Resources res = act.getResources();
		if (isLoginFail) {
			messageDialog = InfoDialog.withTitleMessage(res.getString(R.string.db_login_fail_title), res.getString(R.string.db_no_scooter_msg));
		} else {
			messageDialog = InfoDialog.withTitleMessage(res.getString(R.string.caution), res.getString(R.string.db_no_scooter_msg));
		}
		if (listener != null) {
			messageDialog.setButtonClickListener(listener);
		} else {
			messageDialog.setButtonClickListener(view -> {
				dismissAllDialogs();
				if (!isLoginFail) {
					Utils.logoutInUi(act);
				}
			});
		}

		try {
			messageDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newNoScooter fail. "+e);
		}

		return messageDialog;
	}

	/**
	 * Left button "later" reports onNegClicked and right button "yes" reports onPosClicked. The
	 * result goes to confirmDialog, which is shared with the other confirmation dialogs.
	 */
	public static InfoDialog showAskAutoEnableBluetoothDialog(final FragmentActivity act, final PosNegListener listener) {
		AppLog.debug("[DialogHelper] newAskAutoEnableBluetooth+"+act);
		if (act == null) return null;
		dismissAllDialogs();
		Resources res = act.getResources();
		confirmDialog = InfoDialog.withIconAndButtons(
				res.getString(R.string.dialog_bt_auto_enable_title),
				res.getString(R.string.dialog_bt_auto_enable_message),
				res.getString(R.string.bt_pairing_later),
				res.getString(android.R.string.yes),
				0);
		// Not cancelable, so Back or a tap outside cannot close it; the user has to pick one of
		// the two buttons.
		confirmDialog.setCancelable(false);
		confirmDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllDialogs();
				if (listener != null) {
					listener.onNegClicked();
				}
			}
		});
		confirmDialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllDialogs();
				if (listener != null) {
					listener.onPosClicked();
				}
			}
		});
		try {
			confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newAskAutoBT fail. "+e);
		}

		return confirmDialog;
	}

	/**
	 * Cancelable, so the user can leave without resetting. The button dismisses everything and
	 * then opens the PIN-code reset screen.
	 */
	public static InfoDialog showResetPinCodeFailDialog(final FragmentActivity act) {
		if (act == null) return null;

		dismissAllDialogs();
		resetPinDialog = InfoDialog.withTitleMessage(act.getString(R.string.db_login_reset_pin_code_fail_title), act.getString(R.string.db_login_reset_pin_code_fail_message));
		resetPinDialog.setCancelable(true);
		resetPinDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllDialogs();
				NaviUtils.openPinCodeReset(act);
			}
		});
		try {
			resetPinDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newPairBT fail. "+e);
		}
		return resetPinDialog;
	}

    /**
     * Left button (decline) maps to onNegClicked and right button (accept) maps to onPosClicked.
     * The dialog is not cancelable, so one of them has to be pressed.
     */
    public static InfoDialog showFetchDataRequestDialog(final FragmentActivity act, final PosNegListener listener) {
        if (act == null) return null;
        dismissAllDialogs();
        confirmDialog = InfoDialog.withIconAndButtons(
                act.getString(R.string.dialog_bt_pair_overwrite_title),
                act.getString(R.string.settings_enable_fetching_data_details),
                act.getString(R.string.eula_decline),
                act.getString(R.string.eula_accept),
                0);
        confirmDialog.setCancelable(false);
        confirmDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllDialogs();
                if (listener != null) {
                    listener.onNegClicked();
                }
            }
        });
        confirmDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllDialogs();
                if (listener != null) {
                    listener.onPosClicked();
                }
            }
        });
        try {
            confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch(Exception e) {
            AppLog.warn("[DialogHelper] newFetchDataRequestDialog fail. "+e);
        }

        return confirmDialog;
    }

	/**
	 * Same two-button pattern as the fetch-data dialog, using the auto-upload strings, and also
	 * stored in confirmDialog.
	 */
	public static InfoDialog showAutoUploadSettingDialog(final FragmentActivity act, final PosNegListener listener) {
		if (act == null) return null;
		dismissAllDialogs();
		confirmDialog = InfoDialog.withIconAndButtons(
				act.getString(R.string.db_autoupload_setting_title),
				act.getString(R.string.db_autoupload_setting_message),
				act.getString(R.string.db_autoupload_left_button),
				act.getString(R.string.db_autoupload_right_button),
				0);
		confirmDialog.setCancelable(false);
		confirmDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllDialogs();
				if (listener != null) {
					listener.onNegClicked();
				}
			}
		});
		confirmDialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllDialogs();
				if (listener != null) {
					listener.onPosClicked();
				}
			}
		});
		try {
			confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newRequestAutoUploadBTSettings fail. "+e);
		}

		return confirmDialog;
	}
    
    /**
     * Cancelable, unlike most two-button dialogs here, so it can be closed without pressing either
     * button. Left "no" reports onNegClicked and right "yes" reports onPosClicked.
     */
    public static InfoDialog showLogoutDialog(final FragmentActivity act, final PosNegListener listener) {
    	if (act == null) return null;
    	
    	dismissAllDialogs();
		Resources res = act.getResources();
    	confirmDialog = InfoDialog.withIconAndButtons(
                res.getString(R.string.dialog_logout_title),
                res.getString(R.string.dialog_logout_message),
                res.getString(android.R.string.no),
                res.getString(android.R.string.yes),
                0);
    	confirmDialog.setCancelable(true);
		confirmDialog.setButtonClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		    dismissAllDialogs();
                if (listener != null) {
                    listener.onNegClicked();
                }
    		}
    	});
		confirmDialog.setRightClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    		    dismissAllDialogs();
                if (listener != null) {
                    listener.onPosClicked();
                }
    		}
    	});
    	try { 
    		confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newLogout fail. "+e);
    	}
    	
    	return confirmDialog;
    }

    /**
     * The listener may be null. When present, it receives the clicked view after every dialog has
     * been dismissed. Only this dialog, via dismissChangeKeyFailDialog, can also be closed on its
     * own.
     */
    public static InfoDialog showChangeKeyFailDialog(final FragmentActivity act, final View.OnClickListener listener) {
        if (act == null) {
            AppLog.debug("[DialogHelper] newServiceSurveyDialog (act is null)");
            return null;
        }
        dismissAllDialogs();
        changeKeyFailDialog = InfoDialog.withTitleMessage(
                act.getResources().getString(R.string.notification_title),
                act.getResources().getString(R.string.bt_no_temp_key_msg));
        changeKeyFailDialog.setCancelable(true);
        changeKeyFailDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllDialogs();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        try {
            changeKeyFailDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch(Exception e) {
            AppLog.warn("[DialogHelper] newChangeKeyFailDialog fail. "+e);
        }

        return changeKeyFailDialog;
    }

	/**
	 * The callback must not be null: the click handler calls onConfirm without a check.
	 */
	public static InfoDialog showCannotFixLocationDialog(final  FragmentActivity act, final ConfirmCallback callback) {
		if (act == null) return null;
		dismissAllDialogs();
		Resources res = act.getResources();
		messageDialog = InfoDialog.withTitleMessage(res.getString(R.string.db_cannot_fix_location_title), res.getString(R.string.db_cannot_fix_location_message));
		messageDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllDialogs();
				callback.onConfirm();
			}
		});
		try {
			messageDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newCannotFixMyLoc fail. "+e);
		}
		return messageDialog;
	}

	/**
	 * Closes only the previous home-charger dialog, not everything, so this notice can appear on
	 * top of whatever dialog is already open. The three home-charger methods share
	 * homeChargerDialog, so a newer one replaces an older one.
	 */
	public static InfoDialog showHomeChargerFullyChargedDialog(final  FragmentActivity act) {
		if (act == null) return null;
		dismissHomeChargerDialog();
		Resources res = act.getResources();
		homeChargerDialog = InfoDialog.withTitleMessage(res.getString(R.string.hc_full_notify_title), res.getString(R.string.hc_full_notify_detail));
		// Not cancelable. Its button closes only this dialog, through dismissHomeChargerDialog,
		// and leaves any dialog underneath it open.
		homeChargerDialog.setCancelable(false);
		homeChargerDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissHomeChargerDialog();
			}
		});
		try {
			homeChargerDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newHomeChargerFullyCharged fail. "+e);
		}
		return homeChargerDialog;
	}
	/**
	 * Same replace-only-the-home-charger-dialog flow, reusing the fully-charged title with the
	 * battery FOTA failure message.
	 */
	public static InfoDialog showHomeChargerFotaFailedDialog(final  FragmentActivity act) {
		if (act == null) return null;
		dismissHomeChargerDialog();
		Resources res = act.getResources();
		homeChargerDialog = InfoDialog.withTitleMessage(res.getString(R.string.hc_full_notify_title), res.getString(R.string.go_charger_battery_fota_fail_notification));
		homeChargerDialog.setCancelable(false);
		homeChargerDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissHomeChargerDialog();
			}
		});
		try {
			homeChargerDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newHomeChargerFotaFailed fail. "+e);
		}
		return homeChargerDialog;
	}

	/**
	 * Same flow again, using the charger-detached title and detail text.
	 */
	public static InfoDialog showHomeChargerDetachedDialog(final  FragmentActivity act) {
		if (act == null) return null;
		dismissHomeChargerDialog();
		Resources res = act.getResources();
		homeChargerDialog = InfoDialog.withTitleMessage(res.getString(R.string.hc_pull_notify_title), res.getString(R.string.hc_pull_notify_detail));
		homeChargerDialog.setCancelable(false);
		homeChargerDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissHomeChargerDialog();
			}
		});
		try {
			homeChargerDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newHomeChargerDetached fail. "+e);
		}
		return homeChargerDialog;
	}

	/**
	 * Returns the dialog already on screen instead of opening a second one.
	 */
	public static InfoDialog showPairIdChangedDialog(final FragmentActivity act, final PosNegListener listener) {
		if (act == null) return null;
		// pairIdChangedDialog is set to null only by dismissAllDialogs. So a repeat call builds a
		// new dialog only after that has run, for example once one of this dialog's buttons has
		// been pressed.
		if (pairIdChangedDialog != null) return pairIdChangedDialog;
        dismissAllDialogs();
        pairIdChangedDialog = InfoDialog.withIconAndButtons(
                act.getString(R.string.dialog_bt_pair_overwrite_title),
                act.getString(R.string.dialog_bt_pair_overwrite_message),
                act.getString(R.string.dialog_bt_pair_overwrite_button_pair),
                act.getString(android.R.string.ok),
                0);
        // Not cancelable. The left button reports onNegClicked and the right ("ok") reports
        // onPosClicked.
        pairIdChangedDialog.setCancelable(false);
        pairIdChangedDialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllDialogs();
                if (listener != null) {
                    listener.onNegClicked();
                }
            }
        });
        pairIdChangedDialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllDialogs();
                if (listener != null) {
                    listener.onPosClicked();
                }
            }
        });
		try {
			pairIdChangedDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newPairIdChangedDialog fail. "+e);
		}
		return pairIdChangedDialog;
	}

    /**
     * Asks the user to enable push notifications. The positive button opens the system
     * notification settings and then dismisses everything; the negative button only dismisses.
     */
    public static YesNoDialog showNotificationSettingDialog(final FragmentActivity act) {
        if (act == null) {
            AppLog.debug("[DialogHelper] newNotificationSettingDialog (act is null)");
            return null;
        }
        dismissAllDialogs();
        notificationSettingDialog = YesNoDialog.newInstance(act.getResources().getString(R.string.dialog_push_notification_permission_title),
                act.getResources().getString(R.string.dialog_push_notification_permission_msg),
                act.getResources().getString(R.string.dialog_push_notification_permission_settings),
                act.getResources().getString(R.string.dialog_push_notification_permission_cancel));
        notificationSettingDialog.setPositiveListener(view -> {
            AppLog.warn("[DialogHelper] newNotificationSettingDialog pos:");
            Utils.openNotificationSettings();
            dismissAllDialogs();
        });
        notificationSettingDialog.setNegativeListener(view -> {
            AppLog.warn("[DialogHelper] newNotificationSettingDialog neg:");
            dismissAllDialogs();
        });
        try {
            notificationSettingDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch (Exception e) {
            AppLog.warn("[DialogHelper] newNotificationSettingDialog fail. " + e+","+ Utils.getStackTrace(e));
        }

        return notificationSettingDialog;
    }

	/**
	 * One-button, non-cancelable warning. Its button only dismisses everything and reports nothing
	 * back to the caller.
	 */
	public static InfoDialog showPowerRegenWarningDialog(final FragmentActivity act) {
		if (act == null) return null;
		
		dismissAllDialogs();
		confirmDialog = InfoDialog.withTitleMessage(act.getString(R.string.db_regen_warning_title), act.getString(R.string.db_regen_warning_message));
		confirmDialog.setCancelable(false);
		confirmDialog.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllDialogs();
			}
		});
		try {
			confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newWarningPowerRegenDialog fail. "+e);
		}
		
		return confirmDialog;
	}

	/**
	 * One-button, non-cancelable warning. The optional listener receives the clicked view after
	 * all dialogs are closed.
	 */
	public static InfoDialog showWarningAllDayColorDialog(final FragmentActivity act, final View.OnClickListener listener) {
		if (act == null) return null;

		dismissAllDialogs();
		confirmDialog = InfoDialog.withTitleMessage(act.getString(R.string.dialog_all_day_color_warning_title), act.getString(R.string.dialog_all_day_color_warning_description));
		confirmDialog.setCancelable(false);
		confirmDialog.setButtonClickListener(view -> {
			dismissAllDialogs();
			if (listener != null) {
				listener.onClick(view);
			}
		});
		try {
			confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newWarningAllDayColorDialog fail. "+e);
		}

		return confirmDialog;
	}

	/**
	 * Keeps the message at its default alignment by passing centerMessage=false.
	 */
	public static InfoDialog showWarningNeverShowDialog(final FragmentActivity act, final PosNegListener listener) {
		return showWarningNeverShowDialog(act, listener, false);
	}

	/**
	 * centerMessage=true centres the message text; false leaves the dialog's own default. Left
	 * "no" reports onNegClicked and right "yes" reports onPosClicked.
	 */
	public static InfoDialog showWarningNeverShowDialog(final FragmentActivity act, final PosNegListener listener, boolean centerMessage) {
		if (act == null) return null;

		dismissAllDialogs();
		confirmDialog = InfoDialog.withIconAndButtons(
				act.getString(R.string.dialog_warning_never_show_title),
				act.getString(R.string.dialog_warning_never_show_message),
				act.getString(android.R.string.no),
				act.getString(android.R.string.yes),
				0);
		if (centerMessage) {
			confirmDialog.setCenterMessage(true);
		}
		confirmDialog.setCancelable(false);
		confirmDialog.setButtonClickListener(view -> {
			dismissAllDialogs();
			if (listener != null) {
				listener.onNegClicked();
			}
		});
		confirmDialog.setRightClickListener(view -> {
			dismissAllDialogs();
			if (listener != null) {
				listener.onPosClicked();
			}
		});
		try {
			confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newWarningNeverSHow fail. "+e);
		}

		return confirmDialog;
	}

    /**
     * Not cancelable and with the message centred. The left (cancel) button reports onLeft and the
     * right (retry) button reports onRight. The listener may be null, in which case both buttons
     * only dismiss.
     */
    public static InfoDialog showFotaFailDialog(final FragmentActivity act, FotaChoiceListener listener) {
    	if (act == null) return null;

    	dismissAllDialogs();
    	Resources res = act.getResources();
    	fotaFailDialog = InfoDialog.withIconAndButtons(
                res.getString(R.string.go_charger_scooter_fota_upload_fail_dialog_title),
                res.getString(R.string.go_charger_scooter_fota_upload_fail_dialog_description),
                res.getString(R.string.go_charger_scooter_fota_cancel_step_3_description),
                res.getString(R.string.go_charger_scooter_fota_retry_step_3_description),
                0);
    	fotaFailDialog.setCenterMessage(true);
    	fotaFailDialog.setCancelable(false);
		fotaFailDialog.setButtonClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			AppLog.debug("[newPhoneFotaFailDialog2] onLeftClick()"+listener);    			
    			dismissAllDialogs();
                if (listener != null) {
                	listener.onLeft();
                }
    		}
    	});
		fotaFailDialog.setRightClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			AppLog.debug("[newPhoneFotaFailDialog2] OnRight()");
    			dismissAllDialogs();
                if (listener != null) {
                	listener.onRight();
                }
    		}
    	});
		
    	try { 
    		fotaFailDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[newPhoneFotaFailDialog2] newHCPair fail. "+e);
    	}
    	
    	return fotaFailDialog;
    }

	/**
	 * Uses the factory that takes an explicit button label, centres the message and is not
	 * cancelable. The optional callback runs after all dialogs are dismissed.
	 */
	public static InfoDialog showFotaSuccessDialog(final FragmentActivity act, final ConfirmCallback callback) {
		if (act == null) return null;

		dismissAllDialogs();
		Resources res = act.getResources();
		fotaSuccessDialog = InfoDialog.withTitleMessageButton(res.getString(R.string.go_charger_scooter_fota_instruction_step_6_title),
                res.getString(R.string.go_charger_scooter_fota_instruction_step_6_description),
                res.getString(R.string.go_charger_scooter_fota_instruction_step_6_down_btn));
		fotaSuccessDialog.setCenterMessage(true);
        fotaSuccessDialog.setCancelable(false);
		fotaSuccessDialog.setButtonClickListener(view -> {
			AppLog.debug("newFotaSuccessDialog onClickListener()"+callback);
			dismissAllDialogs();
			if (callback != null) {
				callback.onConfirm();
			}
		});

		try {
			fotaSuccessDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[newPhoneFotaFailDialog2] newHCPair fail. "+e);
		}

		return fotaSuccessDialog;
	}

	/**
	 * The result is kept in fotaCancelDialog, which dismissFotaCancelDialog and
	 * hideFotaCancelDialog can close without touching other dialogs. Positive reports onPosClicked
	 * and negative reports onNegClicked, each after dismissAllDialogs.
	 */
	public static YesNoDialog showFotaCancelDialog(final FragmentActivity act, final PosNegListener listener) {
		if (act == null) return null;

		dismissAllDialogs();
		Resources res = act.getResources();
		fotaCancelDialog = YesNoDialog.newInstance(res.getString(R.string.db_cancel_fota_title),
				res.getString(R.string.db_cancel_fota_description),
				res.getString(R.string.db_cancel_fota_right_button),
				res.getString(R.string.db_cancel_fota_left_button));
		fotaCancelDialog.setPositiveListener(view -> {
			dismissAllDialogs();
			AppLog.debug("[Fota] CancelConfirmDialog:Click:" + listener);
			if (listener != null) {
				listener.onPosClicked();
			}
		});
		fotaCancelDialog.setNegativeListener(view -> {
			dismissAllDialogs();
			AppLog.debug("[Fota] CancelConfirmDialog:NegClick:" + listener);
			if (listener != null) {
				listener.onNegClicked();
			}
		});
		try {
			fotaCancelDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newBookBatt fail. "+e);
		}

		return fotaCancelDialog;
	}

    /**
     * Given one label and a null second label. Its main button reports onPosClicked and the right
     * button reports onNegClicked, the reverse of the other two-button InfoDialogs here.
     */
    public static InfoDialog showHomeChargerWifiDialog(final FragmentActivity act, final PosNegListener listener) {
    	if (act == null) return null;
    	
    	dismissAllDialogs();
		confirmDialog = InfoDialog.withIconAndButtons(
				act.getString(R.string.home_charger_dialog_use_phone_wifi_title), 
				act.getString(R.string.home_charger_dialog_use_phone_wifi_message), 
				act.getString(android.R.string.ok),
				null,
        		0);
    	confirmDialog.setCancelable(false);
    	confirmDialog.setButtonClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismissAllDialogs();
                if (listener != null) {
                	listener.onPosClicked();
                }
    		}
    	});
    	confirmDialog.setRightClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dismissAllDialogs();
                if (listener != null) {
                	listener.onNegClicked();
                }
    		}
    	});
    	try { 
    		confirmDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newHCPair fail. "+e);
    	}
    	
    	return confirmDialog;
    }

	/**
	 * Both buttons store the click time, from DateTime.now() in epoch milliseconds, through
	 * AppConfig.setSurveyDialogClick, so answering and postponing are recorded the same way. Only
	 * the positive button then navigates the app's main activity to its page with the query
	 * "tab=feedback".
	 */
	public static YesNoDialog showServiceSurveyDialog(final FragmentActivity act) {
        if (act == null) {
            AppLog.debug("[DialogHelper] newServiceSurveyDialog (act is null)");
            return null;
        }
        dismissAllDialogs();
        serviceSurveyDialog = YesNoDialog.newInstance(act.getResources().getString(R.string.service_survey_dialog_title),
                act.getResources().getString(R.string.service_survey_dialog_description),
                act.getResources().getString(R.string.service_survey_dialog_button_ok),
                act.getResources().getString(R.string.service_survey_dialog_button_later));
		serviceSurveyDialog.centerTitle();
        serviceSurveyDialog.setPositiveListener(view -> {
            AppLog.warn("[DialogHelper] newServiceSurveyDialog pos:");
            DateTime now = DateTime.now();
            AppConfig.getInstance().setSurveyDialogClick(now.getMillis());
            dismissAllDialogs();
            MainActivity.toPageWithQuery(11, AppConfig.getInstance().getMainActivity(), "tab=feedback");
        });
        serviceSurveyDialog.setNegativeListener(view -> {
            AppLog.warn("[DialogHelper] newServiceSurveyDialog neg:");
            DateTime now = DateTime.now();
            AppConfig.getInstance().setSurveyDialogClick(now.getMillis());
            dismissAllDialogs();
        });
        try {
            serviceSurveyDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch (Exception e) {
            AppLog.warn("[DialogHelper] newServiceSurveyDialog fail. " + e+","+ Utils.getStackTrace(e));
        }

        return serviceSurveyDialog;
    }

	/**
	 * The message is shown as given, with no resource lookup. The dialog is kept in progressDialog
	 * until dismissAllDialogs runs.
	 */
	public static ProgressDialog showProgressDialog(final FragmentActivity act, String message) {
		if (act == null) return null;

		dismissAllDialogs();
		progressDialog = ProgressDialog.withMessage(message);
		try {
			progressDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newProgress fail. "+e);
		}

		return progressDialog;
	}
	
    /**
     * The listener is handed to the dialog's factory unchanged, and this class adds no click
     * handling of its own.
     */
    public static SelectScooterDialog showSelectScooterDialog(final FragmentActivity act, SelectScooterDialog.OnScooterChangedListener listener) {
    	if (act == null) return null;
    	
    	dismissAllDialogs();
    	selectScooterDialog = SelectScooterDialog.newInstance(listener);
    	try {
    		selectScooterDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newSelectScooter fail. "+e);
    	}
    	return selectScooterDialog;
    }

    /**
     * Delegates with a null listener, so the negative button only closes the dialog.
     */
    public static YesNoDialog showNoDataConnectionDialog(final FragmentActivity act) {
        if (act == null) return null;
        return showNoDataConnectionDialogWithListener(act, null);
    }
    
    /**
     * The positive button always opens the system Wi-Fi settings screen, whatever listener is
     * passed. The listener, when non-null, is told only about the negative button, and it gets the
     * clicked view.
     */
    public static YesNoDialog showNoDataConnectionDialogWithListener(final FragmentActivity act, View.OnClickListener listener) {
        if (act == null) return null;
        
        dismissAllDialogs();
        Resources res = act.getResources();
        noDataConnectionDialog = YesNoDialog.newInstance(res.getString(R.string.db_no_data_connection_title),
        		res.getString(R.string.db_no_data_connection_msg),
        		res.getString(R.string.db_no_data_connection_pos),
        		res.getString(R.string.db_no_data_connection_neg));
        noDataConnectionDialog.setPositiveListener(view -> {
            dismissAllDialogs();
            act.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });
        noDataConnectionDialog.setNegativeListener(view -> {
            dismissAllDialogs();
            if (listener != null) {
                listener.onClick(view);
            }
        });
        try {
            noDataConnectionDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch(Exception e) {
            AppLog.warn("[DialogHelper] newNoDataConnDialog fail. "+e);
        }
        
        return noDataConnectionDialog;
    }

	/**
	 * Reuses the noDataConnectionDialog field, so anything that dismisses that field also closes
	 * this dialog. The two-argument factory is followed by setPositiveText, which gives the
	 * positive button the "enable" label.
	 */
	public static YesNoDialog showTurnOnLocationDialog(final FragmentActivity act) {
		if (act == null) return null;

		dismissAllDialogs();
		Resources res = act.getResources();
		noDataConnectionDialog = YesNoDialog.newInstance(res.getString(R.string.db_location_source_title),
				res.getString(R.string.db_location_source_message));
		noDataConnectionDialog.setPositiveText(res.getString(R.string.db_button_enable));
		noDataConnectionDialog.setPositiveListener(view -> {
			dismissAllDialogs();
			// Dismisses first, then asks LocationHelper to open the system location settings.
			LocationHelper.getInstance().openLocationSettings();
		});
		noDataConnectionDialog.setNegativeListener(view -> dismissAllDialogs());
		try {
			noDataConnectionDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newTurnOnLoc fail. "+e);
		}

		return noDataConnectionDialog;
	}
	
	/**
	 * Also stored in noDataConnectionDialog. The listener must not be null, because both handlers
	 * call it directly.
	 */
	public static YesNoDialog showBookBatteryDialog(final FragmentActivity act, final PosNegListener listener) {
		if (act == null) return null;
		
		dismissAllDialogs();
		Resources res = act.getResources();
		noDataConnectionDialog = YesNoDialog.newInstance(res.getString(R.string.go_charger_battery_fota_instruction_step_2_popup_title),
				res.getString(R.string.go_charger_battery_fota_instruction_step_2_popup_description));
		noDataConnectionDialog.setPositiveListener(view -> {
			dismissAllDialogs();
			listener.onPosClicked();
		});
		noDataConnectionDialog.setNegativeListener(view -> {
			dismissAllDialogs();
			listener.onNegClicked();
		});
		try { 
			noDataConnectionDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] newBookBatt fail. "+e);
		}
		
		return noDataConnectionDialog;
	}

	/**
	 * BottomSheetDialog is a plain Dialog, so it is shown with show() and no FragmentManager. The
	 * null check and all setup sit inside the try. If the layout lacks one of the two ids,
	 * findViewById returns null, the resulting NullPointerException is caught and the method
	 * returns null.
	 */
	public static BottomSheetDialog showBtPairWarningDialog(final FragmentActivity act,
													 View.OnClickListener onRetry,
													 View.OnClickListener onDismiss) {
		try {
			if (act == null) {
				AppLog.debug("[DialogHelper] newBtPairWarningDialog (act is null)");
				return null;
			}

			dismissAllDialogs();
			btPairWarningDialog = new BottomSheetDialog(act);
			btPairWarningDialog.setContentView(R.layout.bt_pairing_warning);
			// Each button logs a tracking event for the same screen name, with "cancel_btn" or
			// "confirm_btn", after dismissing. A missing callback is logged as a warning instead
			// of being treated as an error.
			btPairWarningDialog.findViewById(R.id.cancel_btn_txt).setOnClickListener((cancel) -> {
				AppLog.debug("[DialogHelper] newBtPairWarningDialog:cancel_btn_txt+");
				dismissAllDialogs();
				TrackHelper.logTrackScreen("IQ_connect_db", "cancel_btn");
				if (onDismiss != null) {
					onDismiss.onClick(cancel);
				} else {
					AppLog.warn("[DialogHelper] newBtPairWarningDialog.onDismiss is null");
				}
			});
			btPairWarningDialog.findViewById(R.id.pairing_retry).setOnClickListener((ok) -> {
				dismissAllDialogs();
				TrackHelper.logTrackScreen("IQ_connect_db", "confirm_btn");
				if (onRetry != null) {
					onRetry.onClick(ok);
				} else {
					AppLog.warn("[DialogHelper] newBtPairWarningDialog.onRetry is null");
				}
			});
			// Back and a tap outside both close the sheet without running either button handler.
			btPairWarningDialog.setCancelable(true);
			btPairWarningDialog.setCanceledOnTouchOutside(true);
			btPairWarningDialog.show();
			return btPairWarningDialog;
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newBtPairWarningDialog fail. " + e+","+Utils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Nulling the field after dismissing makes a second call a no-op. dismissAllDialogs relies on
	 * this when it calls several of these helpers.
	 */
	public static void dismissBtPairWarningDialog() {
		if (btPairWarningDialog != null) {
			btPairWarningDialog.dismiss();
			btPairWarningDialog = null;
		}
	}

	/**
	 * Both buttons set the ignore-BT-pairing flag in AppConfig to true, so pressing either one
	 * records that the prompt has been answered. Only the dismiss button calls onStartActivity;
	 * the retry button opens the Bluetooth pairing screen itself.
	 */
	public static BottomSheetDialog showBtPairingDialog(final FragmentActivity act, final View.OnClickListener onStartActivity) {
		try {
			AppLog.debug("[DialogHelper] newBtPairingDialog");
			if (act == null) {
				AppLog.debug("[DialogHelper] newBtPairingDialog (act is null)");
				return null;
			}

			dismissAllDialogs();
			btPairingDialog = new BottomSheetDialog(act);
			btPairingDialog.setContentView(R.layout.bt_pairing_notify);
			btPairingDialog.findViewById(R.id.pairing_dismiss).setOnClickListener((cancel) -> {
				dismissAllDialogs();
				AppLog.debug("[DialogHelper] newBtPairingDialog:cancel_btn_txt+"+onStartActivity);
				AppConfig.getInstance().setIgnoreBtPairing(true);
				TrackHelper.logTrackScreen("IQ_connect_db", "cancel_btn");
				if (onStartActivity != null) {
					onStartActivity.onClick(cancel);
				}
			});
			btPairingDialog.findViewById(R.id.pairing_retry).setOnClickListener((ok) -> {
				// Logs the flag's value before it is set, so the log shows its earlier state.
				AppLog.debug("[DialogHelper] newBtPairingDialog:pairing_retry+"+AppConfig.getInstance().isIgnoreBtPairing());
				AppConfig.getInstance().setIgnoreBtPairing(true);
				dismissAllDialogs();
				TrackHelper.logTrackScreen("IQ_connect_db", "confirm_btn");
				NaviUtils.openBtPairing(act);
			});
			btPairingDialog.setCancelable(true);
			btPairingDialog.show();
			return btPairingDialog;
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newBtPairingDialog fail. " + e+","+Utils.getStackTrace(e));
			return null;
		}
	}

	public static void dismissBtPairingDialog() {
		if (btPairingDialog != null) {
			btPairingDialog.dismiss();
			btPairingDialog = null;
		}
	}

	/**
	 * Two-button dialog: the right button runs onPosClicked, the left one onNegClicked.
	 */
	public static InfoDialog holidaySound(String titleid, String messageid, String posid, String negid, final FragmentActivity act, final DialogHelper.PosNegListener listener){
    	// A null act returns null before the try. The other failures are caught, and the method
    	// returns whatever holidaySoundDialog holds, which after dismissAllDialogs is the new
    	// instance or null. posid goes in the third argument position of withIconAndButtons and
    	// negid in the fourth.
    	if (act == null) return null;

    	try {
    		dismissAllDialogs();
    		act.getResources();
    		holidaySoundDialog = InfoDialog.withIconAndButtons(titleid, messageid, posid, negid, 0);
    		holidaySoundDialog.setRightClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Here the listener runs before dismissAllDialogs, the reverse of most
    				// handlers in this class, so any dialog the listener opens through this class
    				// is closed by the dismiss that follows.
    				if (listener != null) {
    					listener.onPosClicked();
    				}
    				dismissAllDialogs();
    			}
    		});
    		holidaySoundDialog.setButtonClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if (listener != null) {
    					listener.onNegClicked();
    				}
    				dismissAllDialogs();
    			}
    		});
    		holidaySoundDialog.show(act.getSupportFragmentManager(), "Dialog");
    	} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newHolidaySoundDialog fail. "+e+","+ Utils.getStackTrace(e));
    	}
    	
    	return holidaySoundDialog;

	}
	
	/**
	 * Resolves four strings and delegates to holidaySound, with the cancel label as posid and the
	 * unpair label as negid. A null act makes act.getResources() throw a NullPointerException,
	 * which is caught here and turned into a null result.
	 */
	public static InfoDialog showBtUnpairingDialog(final FragmentActivity act, final PosNegListener listener) {
		try {
			return holidaySound(act.getResources().getString(R.string.dialog_bt_pairing_title), act.getResources().getString(R.string.dialog_bt_pairing_msg),
					act.getResources().getString(R.string.dialog_bt_pairing_cancel), act.getResources().getString(R.string.dialog_bt_pairing_unpair), act, listener);
		} catch (Exception e) {
	    	AppLog.warn("[DialogHelper] btUnPairingDialog fail. "+e+","+ Utils.getStackTrace(e));
	    	return null;
	    }
	}
	
	/**
	 * The four ints are string resource ids resolved here. rightButton is passed in the posid
	 * position and leftButton in the negid position. A failed lookup, such as a bad id or a null
	 * act, is caught and returns null.
	 */
	public static InfoDialog showEnhanceHandleLockDialog(final FragmentActivity act, int titleid, int messageid, int leftButton, int rightButton, final DialogHelper.PosNegListener listener) {
		try {
			return holidaySound(act.getResources().getString(titleid), act.getResources().getString(messageid),
					act.getResources().getString(rightButton), act.getResources().getString(leftButton), act, listener);
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newEnhanceHandleLockDialog fail. "+e+","+ Utils.getStackTrace(e));
	    	return null;
	    }
	}

	/**
	 * Passes the disable label as posid and the enable label as negid to holidaySound.
	 */
	public static InfoDialog showHandleLockDisableDialog(final FragmentActivity act, final DialogHelper.PosNegListener listener) {
		try {
			return holidaySound(act.getResources().getString(R.string.settings_handlebar_lock_title), act.getResources().getString(R.string.settings_handlebar_lock_description),
					act.getResources().getString(R.string.settings_dialog_disable_button), act.getResources().getString(R.string.settings_dialog_enable_button), act, listener);
		} catch (Exception e) {
	    	AppLog.warn("[DialogHelper] newHandleLockDisableDialog fail. "+e+","+ Utils.getStackTrace(e));
	    	return null;
		}
	}
	
	/**
	 * Builds a WetModeDialog and keeps it in eulaAgreementDialog. dismissEulaAgreementDialog
	 * closes that field on its own, and so do the wet-mode aliases.
	 */
	public static WetModeDialog showEulaAgreementDialog(final FragmentActivity act) {		
		if (act == null) {
			AppLog.error("DialogHelper newEulaDialog:skip (act is null)");
			return null;
		}
		
		dismissAllDialogs();
		eulaAgreementDialog = WetModeDialog.newInstance();
		try {
			eulaAgreementDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch(Exception e) {
    		AppLog.warn("[DialogHelper] newEulaDialog fail. "+e);
    	}
		
		return eulaAgreementDialog;
	}
	
	public static void dismissEulaAgreementDialog() {
        if (eulaAgreementDialog != null) {
            eulaAgreementDialog.dismiss();
            eulaAgreementDialog = null;
        }
    }

	/**
	 * show sits inside the try, so if it fails this method returns null rather than the unshown
	 * instance, unlike methods whose return is outside the try. messageDialog still keeps the
	 * instance in that case.
	 */
	public static InfoDialog showUnableBioAuthDialog(final FragmentActivity act) {
		try {
			if (act == null) {
				AppLog.debug("[DialogHelper] newUnableBioAuthDialog (act is null)");
				return null;
			}
			dismissAllDialogs();
			messageDialog = InfoDialog.withTitleMessageButton(act.getString(R.string.app_name),
					act.getString(R.string.iq_connect_remote_control_android_biometrics_failed_dialog),
					act.getString(R.string.bt_finish_ok));
			messageDialog.setButtonClickListener(view -> dismissAllDialogs());
			messageDialog.show(act.getSupportFragmentManager(), "Dialog");
			return messageDialog;
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newUnableBioAuthDialog fail. " + e+","+ Utils.getStackTrace(e));
			return null;
		}
	}
	
	/**
	 * The listener must not be null, because both handlers call it directly. If show throws, the
	 * catch returns null even though motoQuickStartDialog already holds the new instance, which
	 * dismissAllDialogs later clears.
	 */
	public static YesNoDialog showMotoQuickStartDialog(final FragmentActivity act, final PosNegListener listener) {
		try {
			if (act == null) {
				AppLog.debug("[DialogHelper] newMotoQuickStartDialog (act is null)");
				return null;
			}
			dismissAllDialogs();
			motoQuickStartDialog = YesNoDialog.newInstance(act.getResources().getString(R.string.setup_motor_quick_start_title),
					act.getResources().getString(R.string.setup_motor_quick_start_description),
					act.getResources().getString(R.string.settings_dialog_enable_button),
					act.getResources().getString(R.string.settings_dialog_disable_button));
			motoQuickStartDialog.centerTitle();
			motoQuickStartDialog.setPositiveListener(view -> {
				AppLog.warn("[DialogHelper] newMotoQuickStartDialog pos:");
				dismissAllDialogs();
				listener.onPosClicked();
			});
			motoQuickStartDialog.setNegativeListener(view -> {
				AppLog.warn("[DialogHelper] newMotoQuickStartDialog neg:");
				dismissAllDialogs();
				listener.onNegClicked();
			});
			motoQuickStartDialog.show(act.getSupportFragmentManager(), "Dialog");
			return motoQuickStartDialog;
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newMotoQuickStartDialog fail. " + e+","+ Utils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * viewModel must not be null. Each lock button runs its view-model action first and then
	 * dismisses everything. The cancel button only dismisses.
	 */
	public static BottomSheetDialog showSelectLockModeDialog(final FragmentActivity act, RemoteControlViewModel viewModel) {
		try {
			if (act == null) {
				AppLog.debug("[DialogHelper] newSelectLockModeDialog (act is null)");
				return null;
			}
			dismissAllDialogs();
			selectLockModeDialog = new BottomSheetDialog(act);
			selectLockModeDialog.setContentView(R.layout.select_lock_mode_dialog);
			selectLockModeDialog.findViewById(R.id.select_normal_lock_btn).setOnClickListener((view) -> {
				AppLog.warn("[DialogHelper] select_normal_lock_btn click");
				viewModel.lockScooter();
				dismissAllDialogs();
			});
			selectLockModeDialog.findViewById(R.id.select_security_boost_lock_btn).setOnClickListener((view) -> {
				AppLog.warn("[DialogHelper] select_security_boost_lock_btn click");
				viewModel.securityBoostLock();
				dismissAllDialogs();
			});
			selectLockModeDialog.findViewById(R.id.select_lock_mode_cancel).setOnClickListener((view) -> {
				dismissAllDialogs();
			});
			selectLockModeDialog.show();
			return selectLockModeDialog;
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newSelectLockModeDialog fail. " + e+","+ Utils.getStackTrace(e));
			return null;
		}
	}

	public static void dismissSelectLockModeDialog() {
		if (selectLockModeDialog != null) {
			selectLockModeDialog.dismiss();
			selectLockModeDialog = null;
		}
	}

	/**
	 * The return sits after the catch, so when show fails the caller still gets the unshown
	 * instance, which differs from showMotoQuickStartDialog. The listener must not be null.
	 */
	public static YesNoDialog showFaceIdEnableDialog(final FragmentActivity act, final PosNegListener listener) {
		try {
			if (act == null) {
				AppLog.debug("[DialogHelper] newFaceIdEnableDialg (act is null)");
				return null;
			}
			dismissAllDialogs();
			faceIdEnableDialog = YesNoDialog.newInstance(act.getResources().getString(R.string.setting_android_biometrics_title),
					act.getResources().getString(R.string.dialog_enable_android_biometrics_description),
					act.getResources().getString(R.string.settings_dialog_enable_button),
					act.getResources().getString(R.string.settings_dialog_disable_button));
			faceIdEnableDialog.centerTitle();
			faceIdEnableDialog.setPositiveListener(view -> {
				AppLog.warn("[DialogHelper] newFaceIdEnableDialg pos:");
				dismissAllDialogs();
				listener.onPosClicked();
			});
			faceIdEnableDialog.setNegativeListener(view -> {
				AppLog.warn("[DialogHelper] newFaceIdEnableDialg neg:");
				dismissAllDialogs();
				listener.onNegClicked();
			});
			faceIdEnableDialog.show(act.getSupportFragmentManager(), "Dialog");
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newFaceIdEnableDialg fail. " + e+","+ Utils.getStackTrace(e));
		}
		return faceIdEnableDialog;
	}

	/**
	 * title and description are string resource ids passed to TextView.setText(int). The biometric
	 * link appears only when enableBiometric is true.
	 */
	public static BottomSheetDialog showRemoteOperationDialog(final FragmentActivity act, boolean enableBiometric,
															  int title, int description, ActionCallback callback) {
		try {
			if (act == null) {
				AppLog.debug("[DialogHelper] newRemoteOperationDialog (act is null)");
				return null;
			}
			dismissAllDialogs();
			remoteOperationDialog = new BottomSheetDialog(act);
			remoteOperationDialog.setContentView(R.layout.remote_operation_dialog);
			((TextView)remoteOperationDialog.findViewById(R.id.remote_operation_title)).setText(title);
			((TextView)remoteOperationDialog.findViewById(R.id.remote_operation_des)).setText(description);
			// Shows an underlined shortcut to the biometric settings
			if (enableBiometric) {
				// findViewById infers FlatButton from the assignment; a view of another type under
				// this id would throw ClassCastException, which the catch turns into a null
				// result.
				FlatButton button = remoteOperationDialog.findViewById(R.id.remote_operation_biometric);
				button.setVisibility(View.VISIBLE);
				String biometricBtn = button.getText().toString();
				SpannableString content = new SpannableString(biometricBtn);
				// The span covers the whole label, from 0 to its length: for a label "Settings",
				// that is characters 0 through 7, an end index of 8.
				content.setSpan(new UnderlineSpan(), 0, biometricBtn.length(), 0);
				button.setText(content);
				// Opens the biometric settings and then closes only this sheet, so any other
				// dialog stays open.
				button.setOnClickListener(view -> {
					BiometricAuthHelper.openBiometricSettings(act);
					dismissRemoteOperationDialog();
				});
			}
			// The close button dismisses every dialog, while the confirm and biometric buttons
			// close only this sheet.
			remoteOperationDialog.findViewById(R.id.remote_operation_close).setOnClickListener((view) -> {
				dismissAllDialogs();
			});
			remoteOperationDialog.findViewById(R.id.remote_operation_confirm).setOnClickListener((view) -> {
				// The callback must not be null. It runs before the sheet closes. If it calls
				// dismissAllDialogs, that already nulls remoteOperationDialog, and the following
				// dismissRemoteOperationDialog does nothing.
				callback.onAction();
				dismissRemoteOperationDialog();
			});
			remoteOperationDialog.show();
			return remoteOperationDialog;
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] newRemoteOperationDialog fail. " + e+","+ Utils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * Dismisses and then nulls the field, so dismissAllDialogs can call this right after closing
	 * the same field itself without a second dismiss.
	 */
	public static void dismissRemoteOperationDialog() {
		if (remoteOperationDialog != null) {
			remoteOperationDialog.dismiss();
			remoteOperationDialog = null;
		}
	}

	/**
	 * Closes only the face-ID prompt and nulls its field.
	 */
	public static void dismissFaceIdEnableDialog() {
		if (faceIdEnableDialog != null) {
			faceIdEnableDialog.dismiss();
			faceIdEnableDialog = null;
		}
	}

	/**
	 * Private and wrapped in its own try, so a failure here is logged and does not stop the rest
	 * of dismissAllDialogs' remaining steps.
	 */
	private static void dismissMotoQuickStartDialog() {
		try {
			if (motoQuickStartDialog != null) {
				motoQuickStartDialog.dismiss();
				motoQuickStartDialog = null;
			}
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] dismissMotoQuickStartDialog fail. " + e+","+ Utils.getStackTrace(e));
		}
	}

    /**
     * Both buttons record false through setShowIgnoreBatteryOptimizationDialog, so the choice is
     * saved whichever way the user answers. The positive button first opens the battery settings
     * for act.
     */
    public static YesNoDialog showIgnoreBatteryOptimizationDialog(final FragmentActivity act) {
        if (act == null) {
            AppLog.debug("[DialogHelper] newIgnoreBatOptimizationDlg (act is null)");
            return null;
        }
        dismissAllDialogs();
        ignoreBatOptimizationDialog = YesNoDialog.newInstance(act.getResources().getString(R.string.android_disable_battery_optimization_setting_title),
                act.getResources().getString(R.string.android_disable_battery_optimization_setting_msg),
                act.getResources().getString(R.string.android_disable_battery_optimization_setting_btn),
                act.getResources().getString(R.string.android_disable_battery_optimization_setting_cancel));
        ignoreBatOptimizationDialog.centerTitle();
        ignoreBatOptimizationDialog.setPositiveListener(view -> {
            AppLog.warn("[DialogHelper] newIgnoreBatOptimizationDlg pos:");
            Utils.openBatterySettings(act);
			AppConfig.getInstance().setShowIgnoreBatteryOptimizationDialog(false);
			dismissAllDialogs();
        });
        ignoreBatOptimizationDialog.setNegativeListener(view -> {
            AppLog.warn("[DialogHelper] newIgnoreBatOptimizationDlg neg:");
			AppConfig.getInstance().setShowIgnoreBatteryOptimizationDialog(false);
            dismissAllDialogs();
        });
        try {
            ignoreBatOptimizationDialog.show(act.getSupportFragmentManager(), "Dialog");
        } catch (Exception e) {
            AppLog.warn("[DialogHelper] newIgnoreBatOptimizationDlg fail. " + e+","+ Utils.getStackTrace(e));
        }

        return ignoreBatOptimizationDialog;
    }

	/**
	 * Lets the survey prompt be closed without closing other dialogs.
	 */
	public static void dismissServiceSurveyDialog() {
		if (serviceSurveyDialog != null) {
			serviceSurveyDialog.dismiss();
			serviceSurveyDialog = null;
		}
	}

	/**
	 * Closes only the change-key notice and nulls its field.
	 */
	public static void dismissChangeKeyFailDialog() {
		if (changeKeyFailDialog != null) {
			changeKeyFailDialog.dismiss();
			changeKeyFailDialog = null;
		}
	}

	/**
	 * Uses dismissAllowingStateLoss, which does not throw when the activity's state has already
	 * been saved. Its own try keeps a failure here from ending the caller's work.
	 */
	private static void dismissHomeChargerDialog() {
        try {
        	if (homeChargerDialog != null) {
            	homeChargerDialog.dismissAllowingStateLoss();
            	homeChargerDialog = null;
            }			
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] dismissHCDialog:" +e);
		}
    }
	
	/**
	 * Catches and logs any failure from dismiss, so callers such as hideFotaCancelDialog never see
	 * an exception.
	 */
	public static void dismissFotaCancelDialog() {
		try {
			if (fotaCancelDialog != null) {
				fotaCancelDialog.dismiss();
				fotaCancelDialog = null;
			}
		} catch (Exception e) {
			AppLog.warn("[DialogHelper] dismissFotaCancelDialog:"+e);
		}
	}

	/**
	 * First dismisses and clears the tracked list under the lock, then closes each stored dialog
	 * and nulls its field. The field steps share one try, so if one throws, the remaining fields
	 * keep their references and only the warning is logged. Calling it when nothing is open does
	 * nothing.
	 */
	public static void dismissAllDialogs() {
		synchronized (lock) {
			// Stream.of wraps the list and passes each fragment to dismissAllowingStateLoss, which
			// does not throw when the activity's state is already saved.
			Stream.of(shownDialogs).forEach(DialogFragment::dismissAllowingStateLoss);
			shownDialogs.clear();
		}
		try {
			if (waitingDialog != null) {
                waitingDialog.dismissAllowingStateLoss();
                waitingDialog = null;
            }

        	if (messageDialog != null) {
        		messageDialog.dismissAllowingStateLoss();
        		messageDialog = null;
        	}
        	
        	if (confirmDialog != null) {
        		confirmDialog.dismissAllowingStateLoss();
        		confirmDialog = null;
        	}
        	
        	if (noDataConnectionDialog != null) {
        		noDataConnectionDialog.dismissAllowingStateLoss();
        		noDataConnectionDialog = null;
        	}

        	if (selectScooterDialog != null) {
        		selectScooterDialog.dismissAllowingStateLoss();
        		selectScooterDialog = null;
        	}
        	
        	if (progressDialog != null) {
        		// From here on, most fragments are closed with dismiss(), which throws
        		// IllegalStateException on a DialogFragment once its activity has saved state.
        		// Such an exception lands in the catch at the end of this method.
        		progressDialog.dismiss();
        		progressDialog = null;
        	}

			if(diagErrorDialog != null){
				diagErrorDialog.dismiss();
				diagErrorDialog = null;
			}
			
			if(pendingDialog != null){
        		pendingDialog.dismiss();
        		pendingDialog = null;
        	}
			
			if(secondaryDialog != null){
				secondaryDialog.dismiss();
				secondaryDialog = null;
        	}
        	
			// Goes through the helper, which has its own try, so the home-charger dialog cannot
			// stop the rest of this method.
			dismissHomeChargerDialog();
			
			if(batteryDialog != null){
				batteryDialog.dismiss();
				batteryDialog = null;
			}
			
			if(fotaFailDialog != null){
				fotaFailDialog.dismiss();
				fotaFailDialog = null;
			}
			
			if(fotaSuccessDialog != null){
				fotaSuccessDialog.dismiss();
				fotaSuccessDialog = null;
			}

			if(settingFotaDialog != null){
				settingFotaDialog.dismiss();
				settingFotaDialog = null;
			}

			if(extraDialog != null){
				extraDialog.dismiss();
				extraDialog = null;
			}

			if(pairIdChangedDialog != null){
				pairIdChangedDialog.dismiss();
				pairIdChangedDialog = null;
			}

			// Also goes through a helper with its own try and logging.
			dismissFotaCancelDialog();
			if(securityBoostDialog != null){
				securityBoostDialog.dismiss();
				securityBoostDialog = null;
			}

			if(resetPinDialog != null){
				resetPinDialog.dismiss();
				resetPinDialog = null;
			}
        	
			if (eulaDialog != null) {
				eulaDialog.dismiss();
				eulaDialog = null;
			}

			if(holidaySoundDialog != null){
				holidaySoundDialog.dismiss();
				holidaySoundDialog = null;
			}

            if (notificationSettingDialog != null) {
                notificationSettingDialog.dismiss();
                notificationSettingDialog = null;
            }

			if (ignoreBatOptimizationDialog != null) {
				ignoreBatOptimizationDialog.dismiss();
				ignoreBatOptimizationDialog = null;
			}

			// After this block nulls the field, the later dismissRemoteOperationDialog call finds
			// null and does nothing.
			if (remoteOperationDialog != null) {
				remoteOperationDialog.dismiss();
				remoteOperationDialog = null;
			}

			// Each helper checks its field, dismisses it and nulls it, so a field already closed
			// earlier in this method is skipped.
			dismissEulaAgreementDialog();
			dismissSelectLockModeDialog();
			dismissFaceIdEnableDialog();
			dismissRemoteOperationDialog();
			dismissBtPairWarningDialog();
			dismissBtPairingDialog();
			dismissServiceSurveyDialog();
			dismissChangeKeyFailDialog();
			// Runs last; as a private helper with its own catch, it cannot cut the method short.
			dismissMotoQuickStartDialog();
		} catch(Exception e) {
			AppLog.warn("[DialogHelper] dismiss fail "+e);
		}
    }

	// The names below are the ones the callers use; each goes to the member above that does the
	// same work.

	public static YesNoDialog showLocationSourceDialog(final FragmentActivity act) {
		// Opens the turn-on-location dialog, so the result also lives in noDataConnectionDialog.
		return showTurnOnLocationDialog(act);
	}

	public static YesNoDialog showFotaCancelConfirmDialog(final FragmentActivity act, final PosNegListener listener) {
		return showFotaCancelDialog(act, listener);
	}

	/**
	 * Closes only fotaCancelDialog, leaving every other dialog open.
	 */
	public static void hideFotaCancelDialog() {
		dismissFotaCancelDialog();
	}

	public static InfoDialog showAllDayColorWarningDialog(final FragmentActivity act, final View.OnClickListener listener) {
		return showWarningAllDayColorDialog(act, listener);
	}

	public static InfoDialog showNeverShowWarningDialog(final FragmentActivity act, final PosNegListener listener) {
		return showWarningNeverShowDialog(act, listener);
	}

	/**
	 * Same warning with centerMessage=true, so the message text is centred.
	 */
	public static InfoDialog showNeverShowWarningDialogWithOption(final FragmentActivity act, final PosNegListener listener) {
		return showWarningNeverShowDialog(act, listener, true);
	}

	/**
	 * The full-screen smart wet-mode dialog, kept in eulaAgreementDialog.
	 */
	public static WetModeDialog showWetModeDialog(final FragmentActivity act) {
		return showEulaAgreementDialog(act);
	}

	/**
	 * Closes eulaAgreementDialog, the same field that showWetModeDialog fills.
	 */
	public static void dismissWetModeDialog() {
		dismissEulaAgreementDialog();
	}
}
