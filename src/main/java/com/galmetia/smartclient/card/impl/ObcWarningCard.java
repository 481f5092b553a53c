/*
 * Filters onboard charger warning packets against per-type allow lists, stores the passing
 * type/code pairs and posts notification 16, then shows a home-screen card for them. notify first
 * resets the allow lists and removes codes set to never show (loadNeverShow). It then keeps each
 * packet pair whose type and code both pass, and takes the message from the first pair via
 * getWarningString. fetchDataIT and getView read the stored pairs back from AppConfig. onDismiss
 * stores {0, 0} and cancels notification 16, so the next fetchDataIT removes the card.
 */
package com.galmetia.smartclient.card.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class ObcWarningCard extends BaseCard {

    private static final String TAG = "ObcWarningCard";

    /**
     * Sample packets in the layout notify parses: a pair count, then type and code bytes. Each
     * pair here is in the allow lists; for example, PAYMENT_DUE is type 0xd4 with code 0x22.
     */
    public static final byte[] PLEASE_RE_PLUG_CHARGER = {0x1, (byte) 0xdc, 0x23};
    public static final byte[] AUTH_FAIL = {0x1, (byte) 0xd7, 0x29};
    public static final byte[] PAYMENT_DUE = {0x1, (byte) 0xd4, 0x22};
    public static final byte[] SCOOTER_OR_BATTERY_MISSED = {0x1, (byte) 0xd2, 0x21};
    public static final byte[] Trunk_OPEN = {0x1, (byte) 0xdf, 0x28};

    /**
     * The fixed lists, each type key (as 0-255) mapping to the list built for it.
     */
    public static SparseArray<ArrayList<Integer>> DEFAULT_ALLOW_WARNING_VALUES = new SparseArray<>();
    /**
     * Holds clones, not the same lists, so loadNeverShow can clear and prune them in place while
     * the defaults stay intact for the next reset. Both maps have the same keys.
     */
    public static SparseArray<ArrayList<Integer>> ALLOW_WARNING_VALUES = new SparseArray<>();


    static {


        ArrayList<Integer> errArray;
        int[] errValues;


        errArray = new ArrayList<>();
        errValues = new int[]{0x0, 0x1, 0x8, 0x9, 0xa, 0xb, 0xc, 0xd, 0xe, 0xf, 0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xd1, errArray);
        ALLOW_WARNING_VALUES.append(0xd1, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x17, 0x1c};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xdb, errArray);
        ALLOW_WARNING_VALUES.append(0xdb, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x19, 0x1a, 0x1e, 0x1f};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xd6, errArray);
        ALLOW_WARNING_VALUES.append(0xd6, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x21};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xd2, errArray);
        ALLOW_WARNING_VALUES.append(0xd2, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x22};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xd4, errArray);
        ALLOW_WARNING_VALUES.append(0xd4, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x23};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xdc, errArray);
        ALLOW_WARNING_VALUES.append(0xdc, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x24};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xdd, errArray);
        ALLOW_WARNING_VALUES.append(0xdd, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x8, 0x9, 0x25, 0x26};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xde, errArray);
        ALLOW_WARNING_VALUES.append(0xde, (ArrayList<Integer>) errArray.clone());


        errArray = new ArrayList<>();
        errValues = new int[]{0x97, 0xa2, 0xa3};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0x33, errArray);
        ALLOW_WARNING_VALUES.append(0x33, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x28};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xdf, errArray);
        ALLOW_WARNING_VALUES.append(0xdf, (ArrayList<Integer>) errArray.clone());

        errArray = new ArrayList<>();
        errValues = new int[]{0x29};
        for (int i = 0; i < errValues.length; ++i) {
            errArray.add(errValues[i]);
        }
        DEFAULT_ALLOW_WARNING_VALUES.append(0xd7, errArray);
        ALLOW_WARNING_VALUES.append(0xd7, (ArrayList<Integer>) errArray.clone());
    }

    public ObcWarningCard(PageController pageController) {
        super(431, 3, pageController);
    }


    /**
     * Removes the card when there is no stored warning or it has no message string; otherwise a
     * new card replaces the old one.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cardsArray, PageController pageController) {
        int[] lastData = AppConfig.getInstance().getOnboardChargingWarnings();

        CustomizeMgr.getInstance().hasAppFeature(19);

        if (lastData == null) {
            ObcBatteryCard.removeOnboardChargerCard(cardsArray, ObcWarningCard.class);
            return;
        }
        int resId = getWarningString(lastData);
        if (resId == 0) {
            ObcBatteryCard.removeOnboardChargerCard(cardsArray, ObcWarningCard.class);
            return;
        }

        // Any card already in the list is replaced with a new one on each call while a warning
        // with a message is stored.
        ObcWarningCard oldCard = (ObcWarningCard) ObcBatteryCard.getOnboardChargerCard(cardsArray, ObcWarningCard.class);
        if (oldCard != null) {
            cardsArray.remove(oldCard);
        }
        cardsArray.add(new ObcWarningCard(pageController));
    }

    /**
     * Only the first pair decides: data[0] is the type and data[1] the code, both as 0-255, and
     * types 0xd1 and 0x33 need data[1] present. {0xd1, 0x08} gives the reinsert-batteries string,
     * {0xd1, 0x00} the protection-mode string, and {0x33, 0x97} the unlock-when-plugged-in string
     * through the final else. Types with no branch (0xdd among them) and null or empty arrays give
     * 0.
     */
    private static int getWarningString(int[] data) {
        int ret = 0;
        if (data != null && data.length > 0) {
            if (data[0] == 0xd1) {
                if (data[1] == 0x08 || data[1] == 0x09) {
                    ret = R.string.gcmobile_warning_reinsert_batteries_2_de;
                } else {
                    ret = R.string.gcmobile_warning_protection_mode_suspended_d1;
                }
            } else if (data[0] == 0xdb) {
                ret = R.string.gcmobile_warning_swap_batteries_db;
            } else if (data[0] == 0xd6) {
                ret = R.string.gcmobile_warning_protection_mode_recovery_d6;
            } else if (data[0] == 0xd2) {
                ret = R.string.gcmobile_user_stolen_suspended_d2;
            } else if (data[0] == 0xd4) {
                ret = R.string.gcmobile_user_payment_overdue_suspended_d4;
            } else if (data[0] == 0xdc) {
                ret = R.string.gcmobile_auth_fail_connection_os_sc_dc;
            } else if (data[0] == 0xde) {
                ret = R.string.gcmobile_warning_reinsert_batteries_2_de;
            } else if (data[0] == 0xdf) {
                ret = R.string.gcmobile_user_error_plugin_when_trunk_open_os_sc_df;
            } else if (data[0] == 0x33) {
                if (data[1] == 0xa2) {
                    ret = R.string.gcmobile_user_error_plugin_when_motor_on_os_sc_33_a2;
                } else if (data[1] == 0xa3) {
                    ret = R.string.gcmobile_user_error_cannot_start_when_plugin_os_sc_33_a3;
                } else {
                    ret = R.string.gcmobile_user_error_unlock_when_plugin_os_sc_33_97;
                }
            } else if (data[0] == 0xd7) {
                ret = R.string.gcmobile_auth_fail_error_os_sc_d7;
            }
        }
        return ret;
    }

    /**
     * Rebuilds ALLOW_WARNING_VALUES on every call. Each list is first cleared and refilled from
     * its default, so codes dropped from the never-show setting come back. Each stored type/code
     * pair is then removed.
     */
    private static void loadNeverShow() {
        {
            for (int i = 0; i < ALLOW_WARNING_VALUES.size(); ++i) {
                int key = ALLOW_WARNING_VALUES.keyAt(i);
                ArrayList<Integer> defaultValues = DEFAULT_ALLOW_WARNING_VALUES.get(key);
                ArrayList<Integer> values = ALLOW_WARNING_VALUES.valueAt(i);
                values.clear();
                for (Integer v : defaultValues) {
                    values.add(v);
                }
            }
        }
        // The setting is read as flat pairs of type then code. An odd length reads past the end
        // and throws, which notify's catch turns into false.
        int[] wn = AppConfig.getInstance().getWarningNeverShow();
        if (wn == null || wn.length == 0) {
            AppLog.debug(TAG + "loadNeverShow skip (code is null or size is 0) codes=" + wn);
            return;
        }

        int type = 0;
        int errCode = 0;
        ArrayList<Integer> values = null;
        for (int i = 0; i < wn.length; i = i + 2) {
            type = wn[i];
            errCode = wn[i + 1];
            values = ALLOW_WARNING_VALUES.get(type);
            // Types with no list, or with every code already removed, are skipped.
            if ((values == null) || (values.size() == 0)) {
                continue;
            }

            if (values.contains(errCode)) {
                AppLog.warn(TAG + "never show " + type + ", " + errCode);
                // The Integer cast makes remove drop the matching value, where an int argument
                // would remove by index. For wn = {0xd6, 0x19}, the 0xd6 list becomes {0x1a, 0x1e,
                // 0x1f}, so a packet {1, 0xd6, 0x19} is filtered out.
                values.remove((Integer) errCode);
                // put stores back the same list object that was changed in place.
                ALLOW_WARNING_VALUES.put(type, values);
            }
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
                AppLog.warn(TAG + " obc#notify: skip(data is less than 3)");
                return false;
            }

            // Both the global switch and the warning-notification switch must be on. Otherwise
            // nothing is stored or shown, and the card keeps whatever pair was stored before.
            boolean isEnableAllNoti = AppConfig.getInstance().isAllNotifications();
            boolean enableWarningNoti = AppConfig.getInstance().isWarningNotifications();
            if (!isEnableAllNoti || !enableWarningNoti) {
                AppLog.warn(TAG + " obc#disable warning message. enableAllNoti=" + isEnableAllNoti + ", enableWarningNoti=" + enableWarningNoti);
                return false;
            }

            // Runs before filtering so the never-show setting in force now applies to this packet.
            ObcWarningCard.loadNeverShow();
            int type;
            int errCode;
            ArrayList<Integer> allowedErrCodes = null;
            ArrayList<Integer> newPacketList = new ArrayList<>();
            // data[0] is the pair count as a signed byte, so a count of 0x80 or more is negative
            // and reads no pair. A count past the bytes present throws and is caught below. Type
            // and code are masked to 0-255 to match the map keys and list values.
            for (int i = 0; i < data[0]; ++i) {
                type = data[1 + i * 2] & 0xFF;
                errCode = (data[2 + i * 2] & 0xFF);

                int index = ALLOW_WARNING_VALUES.indexOfKey(type);
                if (index < 0) {
                    AppLog.debug(TAG + " obc#notify skip (no index of this type): type=" + type + ", code=" + errCode + ", idx=" + index);
                    continue;
                }

                allowedErrCodes = ALLOW_WARNING_VALUES.valueAt(index);
                if (!allowedErrCodes.contains(errCode)) {
                    AppLog.debug(TAG + " obc#notify skip (no contains of this code): type=" + type + ", code=" + errCode + ", idx=" + index);
                    continue;
                }

                // Passing pairs keep packet order. For {2, 0xd2, 0x21, 0xd5, 0x18} only {0xd2,
                // 0x21} passes, as 0xd5 has no list.
                newPacketList.add(type);
                newPacketList.add(errCode);
            }

            if (newPacketList.size() == 0) {
                AppLog.debug(TAG + " obc#notify skip (warnings.size is 0)");
                return false;
            }

            int[] newData = new int[newPacketList.size()];
            for (int i = 0; i < newData.length; ++i) {
                newData[i] = newPacketList.get(i);
            }

            // Only the first passing pair picks the message. PAYMENT_DUE {1, 0xd4, 0x22} becomes
            // {212, 34} and the payment-overdue string.
            int resId = getWarningString(newData);
            if (resId == 0) {
                AppLog.warn(TAG + " obc#No defined warning: " + Utils.intArrayToHex(newData));
                return false;
            }
            // All passing pairs are stored, though fetchDataIT and getView use only the first.
            AppConfig.getInstance().setOnboardChargerWarning(newData);

            // A one-pair packet holding the first passing pair is passed here, not the raw packet.
            showOsNotify(resId, new byte[]{0x1, (byte) newData[0], (byte) newData[1]});
            // The tracking event is sent only when exactly one pair passed, with its type as
            // 0-255.
            if (newData.length == 2) {
                TrackHelper.logTrackCustom("onboard_charger_warning", String.valueOf(newData[0] & 0xff));
            }
            AnalyticsLogger.logAppHomeError(HomeErrorType.ON_BOARD_CHARGER_WARNING);
            AppLog.debug(TAG + " obc# notify:" + ret);
            return ret;

        } catch (Exception e) {
            AppLog.error(TAG + " notify:" + e + "," + Utils.getStackTrace(e));
            AppLog.debug(TAG + " obc# notify:false");
            ret = false;
        }
        return ret;
    }

    /**
     * Posts notification id 16, which onDismiss cancels; the error card uses 17, so both can be
     * visible at once. data must hold at least three bytes because index 2 is read.
     */
    private static void showOsNotify(int messageId, byte[] data) {
        Context context = AppConfig.getInstance().getContext();
        String message = context.getString(messageId);
        AppLog.debug(TAG + " obc#War.OsNotify=" + message + "," + Utils.bytesToHex(data));
        Intent startIntent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent.putExtra("switchPage", 24);
        // Code byte of the first pair in the given packet, as 0-255.
        startIntent.putExtra("showWarningDetail", data[2] & 0xFF);
        Utils.showNotificationWithIntent(context.getString(R.string.notification_title), message, 16, startIntent, PendingIntent.FLAG_CANCEL_CURRENT, 16);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppLog.debug(TAG + " getView()");
        Context context = AppConfig.getInstance().getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.card_onboard_error_warning, parent, false);
        FlatButton message = (FlatButton) view.findViewById(R.id.message);

        int[] data = AppConfig.getInstance().getOnboardChargingWarnings();
        int messageId = ObcWarningCard.getWarningString(data);
        if (messageId != 0) {
            // messageId is a string resource id, passed straight to setText.
            message.setText(messageId);
        } else {
            AppLog.error(TAG + " obc#getView skip(id==0)" + Utils.intArrayToHex(data));
            // With no message, the button keeps its layout text and a pairing check is started.
            ScooterServiceBinder.getInstance().startPairingCheck();
        }

        return view;
    }

    @Override
    public void onDismiss() {
        // {0, 0} has type 0, which getWarningString maps to 0, so the next fetchDataIT removes the
        // card.
        AppConfig.getInstance().setOnboardChargerWarning(new int[]{0, 0});
        Utils.cancelNotification(16);
    }

}
