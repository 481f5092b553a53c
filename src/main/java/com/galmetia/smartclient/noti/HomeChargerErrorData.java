/*
 * Tracks which home-charger error cards should show, one slot per error type, and stores that
 * state as JSON through AppConfig. Each slot index from 0 to 14 maps to a signed ErrType byte
 * through getErrorTypeByIndex, and getIndexByErrorType maps it back. The show flags, update times
 * and dismissed times are all indexed by that slot. updateData treats the payload bytes after the
 * first 15 as the active error codes. updateErrorData then raises a card when its event time is
 * newer than the slot's last update or dismissal, and system-error slots that are no longer
 * reported are hidden. Call fromJson first so the DateTime arrays are filled, and toJson copies
 * them back into their string forms before serializing.
 */
package com.galmetia.smartclient.noti;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.model.AppConfig;
import com.google.gson.annotations.Expose;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

import app.log.AppLog;
import com.galmetia.smartclient.helper.json.JsonUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class HomeChargerErrorData {

    // DO NOT change error type byte
    @ErrType
    public static byte getErrorTypeByIndex(int index) {
        // Any index outside 0 to 14 goes to the default branch, is logged, and keeps this UNKNOWN
        // value. This mapping must stay the exact inverse of getIndexByErrorType, because both
        // address the same array slots: index 7 gives ERROR_F5, and ERROR_F5 gives back 7.
        byte ret = ErrType.UNKNOWN;

        switch(index) {
            case 0:
                ret = ErrType.UNKNOWN;
                break;
            case 1:
                ret = ErrType.GENERIC;
                break;
            case 2:
                ret = ErrType.ERROR;
                break;
            case 3:
                ret = ErrType.WARNING;
                break;
            case 4:
                ret = ErrType.USER_FAIL;
                break;
            case 5:
                ret = ErrType.USER_OVERDUE_WARNING;
                break;
            case 6:
                ret = ErrType.USER_OVERDUE;
                break;
            case 7:
                ret = ErrType.ERROR_F5;
                break;
            case 8:
                ret = ErrType.WARNING_F6;
                break;
            case 9:
                ret = ErrType.WARNING_F7;
                break;
            case 10:
                ret = ErrType.USER_PLACEMENT_INCONSISTENT;
                break;
            case 11:
                ret = ErrType.USER_PLACEMENT_INCOMPLETE;
                break;
            case 12:
                ret = ErrType.ERROR_FA;
                break;
            case 13:
                ret = ErrType.WARNING_FB;
                break;
            case 14:
                ret = ErrType.WARNING_FC;
                break;
            default:
                AppLog.debugTagged("HcLog:", "HcErrorData:getIndexByErrorType:unknown: " + index + ":" + String.format("%02X", ErrType.UNKNOWN));
                break;
        }

        return ret;
    }

    /**
     * Groups slot indices by card severity. Slots 2, 7 and 12 are ERROR cards, and slots 3 to 6, 8
     * to 11, 13 and 14 are WARNING cards. Slots 0 and 1 (UNKNOWN, GENERIC) and any out-of-range
     * index are logged and stay UNKNOWN, which getErrorIcon and getErrorImage draw with their red
     * error defaults.
     */
    public static int getCardTypeByIndex(int index) {
        int cardType = ErrCardType.UNKNOWN;

        switch(index) {
            case 2: // 0xF0
            case 7: // 0xF5
            case 12: // 0xFA
                cardType = ErrCardType.ERROR;
                break;
            case 3: // 0xF1
            case 4: // 0xF2
            case 5: // 0xF3
            case 6: // 0xF4
            case 8: // 0xF6
            case 9: // 0xF7
            case 10: // 0xF8
            case 11: // 0xF9
            case 13: // 0xFB
            case 14: // 0xFC
                cardType = ErrCardType.WARNING;
                break;
            default:
                AppLog.debugTagged("HcLog:", "HcErrorData:getErrorType:unknown: " + index);
                break;
        }

        return cardType;
    }

    /**
     * Only the four user-facing notification states 21 to 24 have an error type, and every other
     * state returns UNKNOWN. PaymentDue maps to USER_OVERDUE, not USER_OVERDUE_WARNING.
     */
    @ErrType
    public static byte getUserErrorTypeFromNotificationId(int type) {

        @ErrType
        byte errType = ErrType.UNKNOWN;

        switch(type){
            case HomeChargerNotification.UserFailed:
                errType = ErrType.USER_FAIL;
                break;
            case HomeChargerNotification.PaymentDue:
                errType = ErrType.USER_OVERDUE;
                break;
            case HomeChargerNotification.InconsistentBattery:
                errType = ErrType.USER_PLACEMENT_INCONSISTENT;
                break;
            case HomeChargerNotification.IncompleteBattery:
                errType = ErrType.USER_PLACEMENT_INCOMPLETE;
                break;
            default:
                break;
        }

        return errType;
    }


    /**
     * Signed byte codes for each error kind. As bytes, -0x10 has the pattern 0xF0 and -0x01 has
     * 0xFF, which matches the hex noted beside the switch cases. SIZE must equal both the number
     * of codes (15) and the number of slot indices, since every per-slot array is sized by it and
     * fromJson discards stored arrays of any other length.
     */
    public @interface ErrType {

        int SIZE = 15;

        byte UNKNOWN = 0x00;
        byte GENERIC = -0x01;
        byte ERROR = -0x10;
        byte WARNING = -0x0F;
        byte WARNING_F6 = -0x0A;
        byte WARNING_F7 = -0x09;
        byte WARNING_FB = -0x05;
        byte WARNING_FC = -0x04;
        byte ERROR_F5 = -0x0B;
        byte ERROR_FA = -0x06;
        byte USER_FAIL = -0x0E;
        byte USER_OVERDUE = -0x0C;
        byte USER_OVERDUE_WARNING = -0x0D;
        byte USER_PLACEMENT_INCONSISTENT = -0x08;
        byte USER_PLACEMENT_INCOMPLETE = -0x07;
    }

    /**
     * Card severity returned by getCardTypeByIndex and accepted by getErrorIcon and getErrorImage.
     * Source retention means the annotation is discarded after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrCardType {
        int UNKNOWN = 0;
        int ERROR = 1;
        int WARNING = 2;
    }

    public static int getStringId(@ErrType byte type) {
        // UNKNOWN and any byte not listed below keep this default, so they show the same text as
        // ERROR. Both overdue codes share one message, and ERROR_F5 shares its message with
        // WARNING_F7.
        int id = R.string.go_charger_message_1;

        switch(type) {
            case ErrType.UNKNOWN:
                break;
            case ErrType.GENERIC:
                id = R.string.go_charger_error_general_os_notification;
                break;
            case ErrType.ERROR://0xF0
                id = R.string.go_charger_message_1;
                break;
            case ErrType.WARNING://0xF1
                id = R.string.go_charger_message_2;
                break;
            case ErrType.USER_FAIL://0xF2
                id = R.string.go_charger_message_8_scooter_battery_missing;
                break;
            case ErrType.USER_OVERDUE_WARNING://0xF3
            case ErrType.USER_OVERDUE://0xF4
                id = R.string.go_charger_message_5;
                break;
            case ErrType.ERROR_F5:// 0xF5, fall through
            case ErrType.WARNING_F7://0xF7
                id = R.string.go_charger_message_F5_reinsert_battery;
                break;
            case ErrType.WARNING_F6://0xF6
                id = R.string.go_charger_message_F6_overtemp;
                break;
            case ErrType.USER_PLACEMENT_INCONSISTENT://0xF8
                id = R.string.go_charger_message_6;
                break;
            case ErrType.USER_PLACEMENT_INCOMPLETE://0xF9
                id = R.string.go_charger_message_7;
                break;
            case ErrType.ERROR_FA://0xFA
                id = R.string.go_charger_message_FA_battery_drop;
                break;
            case ErrType.WARNING_FB://0xFB
                id = R.string.go_charger_message_FB_swap_battery;
                break;
            case ErrType.WARNING_FC://0xFC
                id = R.string.go_charger_message_FC_GC11_with_single_battery;
                break;
        }

        return id;
    }

    /**
     * Returns true for the eight charger-side codes; UNKNOWN, GENERIC and the four user codes
     * return false. updateHcErrorDataOnly uses this set to choose which slots a payload can raise
     * or clear, and dismissHcErrorOnly clears the same set.
     */
    public static boolean isHomechargerSystemError(@ErrType byte errType) {
        boolean ret = false;

        switch(errType) {
            case ErrType.ERROR:// fall through
            case ErrType.WARNING:
            case ErrType.ERROR_F5:
            case ErrType.WARNING_F6:
            case ErrType.WARNING_F7:
            case ErrType.ERROR_FA:
            case ErrType.WARNING_FB:
            case ErrType.WARNING_FC:
                ret = true;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Whether each slot's card is currently shown, indexed as getIndexByErrorType returns.
     */
    @Expose
    public boolean[] mShowErrorCard = new boolean[ErrType.SIZE];
    /**
     * Epoch milliseconds as decimal strings, written by toJson and parsed back by fromJson into
     * mUpdateTime. A null entry is read as the epoch itself.
     */
    @Expose
    public String[] mSerializableUpdateTime = new String[ErrType.SIZE];
    /**
     * Stored form of mDismissedTime, kept in step by toJson and fromJson in the same way.
     */
    @Expose
    public String[] mSerializableDismissedTime = new String[ErrType.SIZE];
    /**
     * Working copies of when each card was last raised and last dismissed. A slot counts as
     * dismissed when both times are equal, which is what updateErrorData checks.
     */
    public DateTime[] mUpdateTime = new DateTime[ErrType.SIZE];
    public DateTime[] mDismissedTime = new DateTime[ErrType.SIZE];

    /**
     * Number of leading payload bytes that updateData skips before the error codes start.
     */
    private static int ERROR_BYTE_LENGTH = 15;
    public static final int MAX_ERROR_TYPE = 15;

    /**
     * Inverse of getErrorTypeByIndex. Any byte that is not an ErrType constant, such as 0x05,
     * returns -1, which setShowCard and updateErrorData treat as having no slot.
     */
    private static int getIndexByErrorType(@ErrType byte type) {
        int ret = -1;

        switch(type) {
            case ErrType.ERROR:
                ret = 2;
                break;
            case ErrType.WARNING:
                ret = 3;
                break;
            case ErrType.USER_FAIL:
                ret = 4;
                break;
            case ErrType.USER_OVERDUE_WARNING:
                ret = 5;
                break;
            case ErrType.USER_OVERDUE:
                ret = 6;
                break;
            case ErrType.ERROR_F5:
                ret = 7;
                break;
            case ErrType.WARNING_F6:
                ret = 8;
                break;
            case ErrType.WARNING_F7:
                ret = 9;
                break;
            case ErrType.USER_PLACEMENT_INCONSISTENT:
                ret = 10;
                break;
            case ErrType.USER_PLACEMENT_INCOMPLETE:
                ret = 11;
                break;
            case ErrType.ERROR_FA:
                ret = 12;
                break;
            case ErrType.WARNING_FB:
                ret = 13;
                break;
            case ErrType.WARNING_FC:
                ret = 14;
                break;
            case ErrType.GENERIC:
                ret = 1;
                break;
            case ErrType.UNKNOWN:
                ret = 0;
                break;
        }

        return ret;
    }

    // input hc error only
    public static void dismissHcErrorOnly(HomeChargerErrorData cardData){
        // stored data is only loaded and saved back when no data is given
        final boolean isFromPref = cardData == null;
        // When an object is passed in, the stored JSON is neither read nor written, so the caller
        // must persist the changes. When null is passed and nothing is stored, cardData stays null
        // and nothing happens.
        String ret = isFromPref ? AppConfig.getInstance().getHcErrData() : null;
        boolean isUpdated = false;

        if(ret != null && ret.length() > 0)
            cardData = HomeChargerErrorData.fromJson(ret);

        if(cardData != null) {
            final int size = cardData.mShowErrorCard.length;
            for (int i = 0; size > i; i++) {
                // clear system error only
                @ErrType
                final byte type = getErrorTypeByIndex(i);
                switch(type){
                    case ErrType.WARNING:
                    case ErrType.ERROR:
                    case ErrType.ERROR_F5:
                    case ErrType.ERROR_FA:
                    case ErrType.WARNING_F6:
                    case ErrType.WARNING_F7:
                    case ErrType.WARNING_FB:
                    case ErrType.WARNING_FC:
                        if(true == cardData.mShowErrorCard[i]) {
                            isUpdated = true;
                            cardData.mShowErrorCard[i] = false;
                            // Setting the dismissed time equal to the update time marks the slot
                            // as dismissed. updateErrorData will then raise it again only for an
                            // event strictly later than this one.
                            cardData.mDismissedTime[i]  = cardData.mUpdateTime[i];
                            AppLog.debugTagged("HcLog:", "HcErrorData:dismissHcErrorOnly: " + type);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Saves only when a slot actually changed and the data was loaded from storage.
            if(true == isUpdated && isFromPref) {
                ret = cardData.toJson();
                AppConfig.getInstance().setHcErrData(ret);
                AppLog.debugTagged("HcLog:", "HcErrorData:dismissHcErrorOnly:update... ");
            }
        }
    }

    /**
     * Works like dismissHcErrorOnly but clears every slot, user errors included, each dismissed at
     * its own last update time.
     */
    public static void dismissAllError(HomeChargerErrorData cardData) {
        // stored data is only saved back when no data is given
        final boolean isFromPref = cardData == null;
        String ret = isFromPref ? AppConfig.getInstance().getHcErrData() : null;

        if(ret != null && ret.length() > 0)
            cardData = HomeChargerErrorData.fromJson(ret);

        ret = isFromPref ? AppConfig.getInstance().getHcErrData() : null;
        if(ret != null && ret.length() > 0)
            cardData = HomeChargerErrorData.fromJson(ret);

        if(cardData != null) {
            boolean isUpdated = false;
            final int size = cardData.mShowErrorCard.length;
            for (int i = 0; size > i; i++) {
                if(true == cardData.mShowErrorCard[i]) {
                    cardData.mShowErrorCard[i] = false;
                    cardData.mDismissedTime[i]  = cardData.mUpdateTime[i];
                    isUpdated = true;
                }
            }

            if(true == isUpdated && isFromPref) {
                ret = cardData.toJson();
                AppConfig.getInstance().setHcErrData(ret);
                AppLog.debugTagged("HcLog:", "HcErrorData:dismissAllError:update... ");
            }
        }
    }

    // check error icon for cards
    public static int getErrorIcon(int errType) {
        // UNKNOWN and any unlisted value keep the red icon, the same as ERROR.
        int ret = R.drawable.icon_listview_m_warning_red;
        switch (errType) {
            case ErrCardType.ERROR:
                ret = R.drawable.icon_listview_m_warning_red;
                break;
            case ErrCardType.WARNING:
                ret = R.drawable.icon_listview_m_warning_yellow;
                break;
        }

        return ret;
    }

    // check error image for cards
    public static int getErrorImage(int errType) {
        // UNKNOWN and any unlisted value keep the error image; WARNING cards use the no-battery
        // image.
        int ret = R.drawable.hccard_error;

        switch (errType) {
            case ErrCardType.ERROR:
                ret = R.drawable.hccard_error;
                break;
            case ErrCardType.WARNING:
                ret = R.drawable.hccard_no_battery;
                break;
        }

        return ret;
    }

    public static HomeChargerErrorData fromJson(String json) {
        HomeChargerErrorData ret = null;

        // Null or empty input gives a fresh object with every slot hidden.
        if(json == null || json.length() == 0) {
            AppLog.debugTagged("HcLog:", "HcErrorCard:fromJson: new...");
            ret = new HomeChargerErrorData();
        } else {
            ret = JsonUtils.fromJson(json, HomeChargerErrorData.class);
        }

        // recreate error card data
        int oldSize = ret.mShowErrorCard.length;
        int newSize = ErrType.SIZE;
        // Stored arrays of a different length are replaced with empty ones, so all saved show
        // flags and times are dropped rather than realigned to the new slots.
        if(newSize != oldSize) {
            ret.mShowErrorCard = new boolean[newSize];
            ret.mSerializableUpdateTime = new String[newSize];
            ret.mSerializableDismissedTime = new String[newSize];
            AppLog.debugTagged("HcLog:", "HcErrorCard:fromJson: reset update: " + oldSize + ":" + newSize);
        }

        for(int i = 0; ErrType.SIZE > i ; i++) {
            // A missing time becomes the epoch in UTC, which updateErrorData reads (year 1970) as
            // never raised. Stored millis are parsed in the default zone, which does not change
            // the instant being compared.
            if (ret.mSerializableUpdateTime[i] == null)
                ret.mUpdateTime[i] = new DateTime(new Date(0L), DateTimeZone.UTC);
            else
                ret.mUpdateTime[i] =  new DateTime(Long.valueOf(ret.mSerializableUpdateTime[i]));

            if (ret.mSerializableDismissedTime[i] == null)
                ret.mDismissedTime[i] = new DateTime(new Date(0L), DateTimeZone.UTC);
            else
                ret.mDismissedTime[i] =  new DateTime(Long.valueOf(ret.mSerializableDismissedTime[i]));
        }

        return ret;
    }

    public void updateData(byte[] payload, DateTime eventTime) {
        if(payload == null || eventTime == null) {
            AppLog.warnTagged("HcLog:", "HcErrorData:updateData:skip: " + payload + " : " + eventTime);
            return;
        }

        // Bytes after the first 15 are the active error codes. For example, a 17-byte payload
        // yields payload[15] and payload[16]. A payload of 15 bytes or fewer means no charger
        // error, and clears the system-error cards on this object without saving.
        int dataSize = payload.length - ERROR_BYTE_LENGTH;
        if (0 < dataSize) {
            byte[] newError = new byte[dataSize];
            for (int i = 0; dataSize > i; i++)
                newError[i] = payload[ERROR_BYTE_LENGTH + i];

            updateHcErrorDataOnly(newError, eventTime);
        } else {
            AppLog.debugTagged("HcLog:", "HcErrorCard:update: no hc error found...");

            dismissHcErrorOnly(this);
        }
    }

    public boolean setShowCard(byte type, boolean isShown) {
        // A byte with no slot returns false and changes nothing.
        int i = getIndexByErrorType(type);
        if(-1 == i)
            return false;

        mShowErrorCard[i] = isShown;
        // Hiding a card records its dismissal as equal to its last update time. A null update
        // time, possible on an object not built by fromJson, is first set to now in UTC.
        if(false == isShown) {
            if (null == mUpdateTime[i]) {
                mUpdateTime[i] = DateTime.now(DateTimeZone.UTC);
                AppLog.debugTagged("HcLog:", "HcErrorCard:setShowCard:recover: " + i + ":" + mUpdateTime[i].toString());
            }
            mDismissedTime[i] = mUpdateTime[i];
        }

        return true;
    }

    public void updateHcErrorDataOnly(byte[] newError, DateTime time) {
        AppLog.debugTagged("HcLog:", "HcErrorData:updateHcErrorDataOnly: " + time.toString());

        // Revisits every system-error slot. A slot is hidden and marked dismissed if its code is
        // missing from newError, or if the code is present but not newer than its last update or
        // dismissal.
        for(int i = 0; ErrType.SIZE > i ; i++) {
            final byte iType = getErrorTypeByIndex(i);

            if(isHomechargerSystemError(iType)) {
                if (updateErrorData(newError, iType, time) == false)
                    setShowCard(iType, false);
            }
        }
    }

    /**
     * The argument is a slot index from 0 to 14, not an ErrType byte, because it indexes the array
     * directly; a negative byte value would throw.
     */
    public DateTime getUpdateTime(int errType) {
        return mUpdateTime[errType];
    }

    public boolean isShowErrorCard(int errType) {
        return mShowErrorCard[errType];
    }

    /**
     * Looks for newErrorByte in errorBytes and returns true when it raised that slot's card. If
     * the slot was never raised (year 1970) or was dismissed at its last update, the event must be
     * later than that update. Otherwise the card is still shown and the event must be later than
     * the dismissed time. For example, with update and dismissed both at 1000 ms, a time of 2000
     * ms raises the card and sets update to 2000, while 1000 ms is skipped.
     */
    public boolean updateErrorData(@ErrType byte[] errorBytes, byte newErrorByte, DateTime time) {

        boolean isShow = false;
        DateTime dismiss = null;
        for (int i = 0; errorBytes.length > i; i++) {
            final byte type = errorBytes[i];
            if (type == newErrorByte){

                final int index = getIndexByErrorType(type);
                if (-1 == index)
                    continue;

                final DateTime old = mUpdateTime[index];
                dismiss = mDismissedTime[index];
                if (1970 == old.getYear() || dismiss.isEqual(old)) {
                    if (false == time.isAfter(old))
                        continue;

                    mUpdateTime[index] = time;
                    mShowErrorCard[index] = true;
                    isShow = true;
                    // The tracking event records the code as two lowercase hex digits of the byte
                    // read as unsigned, so -0x10 gives f0.
                    TrackHelper.logTrackCustom("charger_warning", String.format("%02x", type));


                } else if (false == time.isAfter(dismiss)) {
                    AppLog.debugTagged("HcLog:", "HcErrorData:updateError:error: skip: " + String.format("%02X", newErrorByte) + " : " + dismiss.toString());
                    continue;
                } else {
                    mUpdateTime[index] = time;
                    mShowErrorCard[index] = true;
                    isShow = true;
                    TrackHelper.logTrackCustom("charger_warning", String.format("%02x", type));

                }

                // Only a match that raises the card reaches here; a skipped match continues the
                // scan to any later duplicate of the same code.
                break;
            }
        }

        if (true == isShow) {
            AppLog.debugTagged("HcLog:", "HcErrorData:updateError:error: err:" + String.format("%02X", newErrorByte) + " : " + dismiss.toString());
        }

        return isShow;
    }

    public String toJson() {
        // update serializable data
        for(int i = 0; ErrType.SIZE > i ; i++) {
            // Every DateTime slot must be set, as fromJson ensures, or getMillis fails on null.
            mSerializableUpdateTime[i] = String.valueOf(mUpdateTime[i].getMillis());
            mSerializableDismissedTime[i] = String.valueOf(mDismissedTime[i].getMillis());
        }

        return JsonUtils.toJson(this);
    }
}
