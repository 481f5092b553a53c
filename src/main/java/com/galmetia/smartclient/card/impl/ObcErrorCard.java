/*
 * Turns onboard charger error packets into a stored error pair, a system notification and a
 * home-screen card. notify parses a packet, keeps its last type/code pair, looks up a message with
 * getErrorMessageRes, stores the pair in AppConfig and posts notification 17. fetchDataIT later
 * reads that stored pair to add or remove the card, and getView renders its message. onDismiss
 * overwrites the pair with {0, 0} and cancels notification 17, so the next fetchDataIT drops the
 * card.
 */
package com.galmetia.smartclient.card.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.HomeErrorType;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

public class ObcErrorCard extends BaseCard {

    private static final String TAG = "ObcErrorCard";

    /**
     * Keyed by error type as 0-255 (0xd0 is 208), each key holding its own list of code values.
     */
    public static SparseArray<ArrayList<Integer>> ALLOW_ERROR_VALUES = new SparseArray<>();

    static {
        ArrayList<Integer> errArray;
        int[] errValues;

        errArray = new ArrayList<>();
        errValues = new int[]{4, 5, 6, 7};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        ALLOW_ERROR_VALUES.append(0xd0, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x18, 0x1d};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        ALLOW_ERROR_VALUES.append(0xd5, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{27, 0x20};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        ALLOW_ERROR_VALUES.append(0xda, (ArrayList<Integer>) errArray.clone());
    }


    public ObcErrorCard(PageController pageController) {
        super(430, 3, pageController);
    }

    /**
     * Removes the card and cancels notification 17 when the stored error is missing, shorter than
     * two values, or has no message; otherwise a new card replaces the old one. Index 0 is the type
     * and index 1 is the code.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cardsArray, PageController pageController) {
        int[] lastErr = AppConfig.getInstance().getOnboardChargingErrors();
        CustomizeMgr.getInstance().hasAppFeature(19);
        if (lastErr == null) {
            ObcBatteryCard.removeOnboardChargerCard(cardsArray, ObcErrorCard.class);
            Utils.cancelNotification(17);
            return;
        }

        if (lastErr.length < 2) {
            ObcBatteryCard.removeOnboardChargerCard(cardsArray, ObcErrorCard.class);
            Utils.cancelNotification(17);
            return;
        }

        // Only index 0 decides the message, so the {0, 0} pair written by onDismiss gives 0 and
        // removes the card.
        if (getErrorMessageRes(lastErr[0], lastErr[1]) == 0) {
            ObcBatteryCard.removeOnboardChargerCard(cardsArray, ObcErrorCard.class);
            Utils.cancelNotification(17);
            return;
        }

        // Any card already in the list is dropped before a new one is appended, so the card is
        // rebuilt on every call while a valid error is stored.
        ObcErrorCard oldCard = (ObcErrorCard) ObcBatteryCard.getOnboardChargerCard(cardsArray, ObcErrorCard.class);
        if (oldCard != null) {
            cardsArray.remove(oldCard);
        }
        cardsArray.add(new ObcErrorCard(pageController));
    }

    /**
     * Only errorCode picks the message; errorClass appears only in the log line. Each branch
     * compares against a sign-extended byte, so errorCode must be the signed value. (byte) 0xd5 is
     * -43, which notify produces from a raw 0xd5 byte, while the int 213 matches no branch and
     * returns 0.
     */
    public static int getErrorMessageRes(int errorCode, int errorClass) {
        if (errorCode == (byte) 0xd0) {
            return R.string.gcmobile_error_activate_fail_d0;
        } else if (errorCode == (byte) 0xd5) {
            return R.string.gcmobile_error_reinsert_batteries_d5;
        } else if (errorCode == (byte) 0xda) {
            return R.string.gcmobile_error_battery_dropped_da;
        } else if (errorCode == (byte) 0xd8) {
            return R.string.gcmobile_error_only_support_single_battery_d8;
        }
        AppLog.warn(TAG+" getErrorMessageRes() is 0, "+errorCode+","+errorClass);
        return 0;
    }

    /**
     * True only when both arrays are non-null, both have exactly two entries, and the entries
     * match in order. Two nulls give false, and {0xd0, 5} against {0xd0, 5, 0} gives false because
     * of the length check.
     */
    public static boolean isErrEqual(int[] errCode1, int[] errCode2) {
        if (errCode1 == null && errCode2 == null) {
            return false;
        }

        if (errCode1 == null) {
            return false;
        } else if (errCode2 == null) {
            return false;
        }

        if (errCode1.length != 2) {
            return false;
        }

        if (errCode2.length != 2) {
            return false;
        }

        if ((errCode1[0] == errCode2[0]) && (errCode1[1] == errCode2[1])) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean notify(byte[] data) {
        boolean ret = true;
        try {

            if (data == null) {
                AppLog.warn(TAG + " obc#notify: skip(data is null)");
                return false;
            }
            if (data.length < 3) {
                AppLog.warn(TAG + " obc#notify: skip(data is less than 3)" + Utils.toHexString(data));
                return false;
            }

            int value1 = -1;
            int value2 = -1;
            // The list starts with one placeholder 0 and gains six entries per pair, so a size of
            // 1 means no pair was read.
            ArrayList<Integer> newPacketList = new ArrayList<>();
            newPacketList.add(0, 0);
            // data[0] is the pair count as a signed byte, so a count of 0x80 or more is negative
            // and reads nothing. A count larger than the pairs present throws
            // ArrayIndexOutOfBoundsException, which the catch turns into false. Each pass
            // overwrites value1 and value2, so the last pair wins: for {2, 0xd0, 4, 0xd5, 0x18}
            // the kept pair is {-43, 24}.
            for (int i = 0; i < data[0]; ++i) {
                value1 = data[1 + i * 2];
                value2 = data[2 + i * 2];

                newPacketList.add(value1);
                newPacketList.add(value2);
                newPacketList.add(0);
                newPacketList.add(0);
                newPacketList.add(0);
                newPacketList.add(0);
            }

            if (newPacketList.size() == 1) {
                AppLog.warn(TAG + " obc#notify: skip(newPacketList is 1)");
                return false;
            }
            // Values stay sign-extended bytes, as getErrorMessageRes expects; {1, 0xd5, 0x18}
            // yields {-43, 24} and the reinsert-batteries message.
            int[] err = new int[]{value1, value2};
            int resMessage = getErrorMessageRes(value1, value2);
            if (resMessage == 0) {
                AppLog.warn(TAG+" obc#can found error message. "+Utils.toHexString(data));
                return false;
            }

            AppConfig.getInstance().setOnboardChargerError(err);
            showNotify(resMessage, err);

            AnalyticsLogger.logAppHomeError(HomeErrorType.ON_BOARD_CHARGER_ERROR);
            AppLog.debug(TAG + " obc# notify:" + ret);
            return ret;

        } catch (Exception e) {
            AppLog.error(TAG + " obc#notify:" + e +","+Utils.getStackTrace(e));
            AppLog.debug(TAG + " obc# notify:false");
            ret = false;
        }
        return ret;
    }

    /**
     * Posts notification id 17, the id that fetchDataIT and onDismiss cancel. If MainActivity is
     * already on top, FLAG_ACTIVITY_SINGLE_TOP hands the intent with "switchPage" 24 to that
     * instance. FLAG_CANCEL_CURRENT replaces any earlier pending intent.
     */
    private static void showNotify(int messageId, int[] data) {
        Context context = AppConfig.getInstance().getContext();
        String message = context.getString(messageId);
        AppLog.debug(TAG + " obc#Err.OsNotify=" + message + "," + Arrays.toString(data));
        Intent startIntent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent.putExtra("switchPage", 24);
        Utils.showNotificationWithIntent(context.getString(R.string.notification_title), message, 17, startIntent, PendingIntent.FLAG_CANCEL_CURRENT, 16);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppLog.debug(TAG + " getView()");
        Context context = AppConfig.getInstance().getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.card_onboard_error_warning, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_listview_l_warning_red);

        int[] errors = AppConfig.getInstance().getOnboardChargingErrors();
        int messageId = 0;
        // The stored pair must have exactly two entries; anything else leaves messageId at 0 and
        // takes the else branch.
        if (errors != null && errors.length == 2) {
            messageId = getErrorMessageRes(errors[0], errors[1]);
        }
        if (messageId != 0) {
            FlatButton message = (FlatButton) view.findViewById(R.id.message);
            message.setText(context.getString(messageId));
        } else {
            // With no message, the button keeps its layout text and the pairing check is stopped.
            AppLog.error(TAG + "(erros) resId="+messageId+","+Utils.intArrayToHex(errors));
            ScooterServiceBinder.getInstance().stopPairingCheck();
        }
        // The analytics copy has four entries, with index 3 acting as a sent flag. The event fires
        // only while the flag is 0; it is then set to 1 and saved, so redrawing the card logs
        // once. Index 0 is masked to 0-255, so a stored -48 is logged as "208".
        int[] gaErros = AppConfig.getInstance().getOnboardChargingErrorsForGa();
        if (gaErros != null && gaErros.length == 4 && gaErros[3] == 0) {
            gaErros[3] = 1;
            AppConfig.getInstance().setOnboardChargingErrorsForGa(gaErros);
            TrackHelper.logTrackCustom("onboard_charger_warning", String.valueOf(gaErros[0] & 0xff));
        }

        return view;
    }

    @Override
    public void onDismiss() {
        // {0, 0} has no message, so the next fetchDataIT removes the card; notification 17 is
        // cancelled here as well.
        AppConfig.getInstance().setOnboardChargerError(new int[]{0, 0});
        Utils.cancelNotification(17);
    }
}
