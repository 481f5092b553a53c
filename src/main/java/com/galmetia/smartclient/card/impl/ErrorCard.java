/*
 * Builds the home-screen card that lists scooter faults, and turns raw Bluetooth error packets
 * into OS notifications. fetchDataIT drops any existing ErrorCard from the list and resets the
 * static sFault/sFailCode pair. It then fills sFault from Bluetooth when the scooter is unlocked
 * and connected, otherwise from the fault data held on the default scooter record or from the
 * locally stored fault string, appending tire-pressure faults when app feature 11 is on. Each
 * Bluetooth exchange blocks the caller on the shared mLocker monitor for up to 5 seconds. The
 * surviving items go to WarningCard, are filtered by image availability and end up in one new card
 * whose getView/onBindData shows either a composited multi-error image or a single error's image,
 * title and message.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ChargerPayload;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BTCommandWaitReply;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.CardLayout;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterFaults;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.HomeErrorType;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.model.ScooterFaultOutDataV2;
import com.google.gson.annotations.Expose;

import app.log.AppLog;

import java.util.ArrayList;

/**
 * Instances hold only the filtered fault items for display; the static fields hold the outcome of
 * the most recent fetchDataIT and are shared by every instance.
 */
public class ErrorCard extends BaseCard {
    /**
     * Subsystem key under which setTpmsFaultStatus records tire-pressure faults, with codes 100 to
     * 103 beneath it.
     */
    public static final int TPMS_ERROR_TYPE = 80;
    /**
     * Monitor shared by both Bluetooth waits: callbacks set their done flag and call notifyAll
     * while holding it, and the waiting thread checks the flag under it before waiting.
     */
    private static final Object mLocker = new Object();
    /**
     * 0 means the last source answered; a Bluetooth error code or Integer.MAX_VALUE (server data
     * missing) marks a failure and enables the local-string fallback in fetchDataIT.
     */
    private static int sFailCode;
    private static ScooterFaults sFault;
    public static ScooterFaults sFakeFault;
    /**
     * Exposed to Gson; holds the filtered items from setErrors, or null when there are none, which
     * makes onBindData return early.
     */
    @Expose
    private ScooterFaults.ScooterFaultItem[] mErrors;
    private ImageView mErrorImageView;
    private FlatButton mErrorMessageView;
    private FlatButton mErrorTitleView;
    /**
     * Composited once by onBindData and reused on later binds of the same card.
     */
    private Bitmap mMultiErrorBitmap;
    private FlatButton mTimestampView;

    public ErrorCard(PageController controller) {
        super(601, 3, controller);
        setState(1);
    }

    /**
     * Keeps only items whose single-error base image loads; a null input yields an empty list,
     * never null, and an item that throws (for example one with no mapping) is logged and dropped
     * rather than aborting the loop.
     */
    private static ArrayList<ScooterFaults.ScooterFaultItem> RemoveNoBitMapErrors(ArrayList<ScooterFaults.ScooterFaultItem> errs) {
        ArrayList<ScooterFaults.ScooterFaultItem> new_errs = new ArrayList<>();
        if (errs == null)
            return new_errs;
        ScooterFaults.ScooterFaultItem err = null;
        for (int i = 0; i < errs.size(); i++) {
            err = errs.get(i);
            try {
                Bitmap bmp = ErrorsMapping.getInstance().getBitmap(AppConfig.getInstance().getContext(), err.mapping.SingleErrorImageBase);
                if (bmp != null)
                    new_errs.add(err);
                else
                    AppLog.warn("[ErrorCard] RemoveNoBitMapErrors: bmp is null, " + " err=" + err.toJson());
            } catch (Exception e) {
                AppLog.error("[ErrorCard] RemoveNoBitMapErrors:" + e + "," + Utils.getStackTrace(e));
            }
        }
        return new_errs;
    }

    /**
     * Adds TPMS faults to sf: when not unlocked-connected it uses the first stored front and rear
     * status values, otherwise it sends command 162 and waits up to 5 seconds for the reply. If no
     * reply arrives in time, it returns without adding anything.
     */
    public static void appendTMPSError(final ScooterFaults sf) {
        try {
            if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
                // set error status
                setTpmsFaultStatus(sf, AppConfig.getInstance().getScooterFrontTpms()[0], AppConfig.getInstance().getScooterRearTpms()[0]);
            } else {
                // get and set error status
                final boolean[] done = {false};
                final ScooterInfoCommand ci = (ScooterInfoCommand) BTCommandFactory.create(162, new BaseCommand.Listener() {
                    @Override
                    public void onServiceCommand(BaseCommand command) {
                        final ScooterInfoCommand sic = (ScooterInfoCommand) command;
                        if (sic != null) {
                            AppLog.debug("[appendTMPSError] onServiceCommand:" + sic.frontTpmsStatus + "," + sic.rearTpmsStatus + "," + sic.frontTpmsValue + "," + sic.rearTpmsValue);
                            setTpmsFaultStatus(sf, sic.frontTpmsStatus, sic.rearTpmsStatus);
                        } else {
                            AppLog.debug("[appendTMPSError] onServiceCommand: null");
                        }
                        // Setting the flag under the same lock lets a caller that has not yet
                        // begun waiting see it and skip the wait instead of missing the notify.
                        synchronized (mLocker) {
                            done[0] = true;
                            mLocker.notifyAll();
                        }

                    }
                });
                ci.setStatus(6);
                ScooterServiceBinder.getInstance().sendBtCommand(ci);
                // wait for get value
                AppLog.debug("[appendTMPSError] mLocker.wait+");
                synchronized (mLocker) {
                    try {
                        if (!done[0])
                            mLocker.wait(5000);
                    } catch (InterruptedException ignored) {
                        AppLog.warn("[appendTMPSError] timeout in BT");
                    }
                }
                AppLog.debug("[appendTMPSError] mLocker.wait-");
            }
        } catch (Exception e) {
            AppLog.error("appendTMPSError:" + e + "," + Utils.getStackTrace(e));
        }
    }

    public static void fetchDataIT(final ArrayList<BaseCard> cards, PageController controller) {
        sFailCode = 0;
        sFault = null;
        // Walks backwards so each removal does not shift indices still to be visited; the exact
        // class match leaves subclasses in place.
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (cards.get(i).getClass().equals(ErrorCard.class))
                cards.remove(i);
        }
        final Context context = AppConfig.getInstance().getContext();
        // Bluetooth is tried first; fetchErrorFromBTSync appends TPMS faults itself when feature
        // 11 is on, so the block below only runs when sFault is still null.
        if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
            boolean isTmpsEnable = (CustomizeMgr.getInstance().hasAppFeature(11));
            boolean isFromBT = fetchErrorFromBTSync();
            AppLog.warn("[ErrorCard] fetch from BT tmps=" + isTmpsEnable + ", fromBT=" + isFromBT + ", errs=" + (sFault == null ? null : sFault.getRawData()));
        }
        // Reached when not unlocked-connected or when the Bluetooth path left sFault null; the
        // network check only picks between the scooter record and the stored string.
        if (sFault == null) {
            if (Utils.isNetworkAvailable(context)) {
                fetchErrorFromInternetSync();
                AppLog.warn("[ErrorCard] fetch from Internet: errs=" + (sFault == null ? null : sFault.getRawData()));
            } else {
                String faultStr = AppConfig.getInstance().getScooterFault();
                sFault = ScooterFaults.fromRawData(faultStr, -1);
                AppLog.debug("[ErrorCard] fetch from local: " + faultStr + ", errs=" + (sFault == null ? null : sFault.getRawData()));
            }

            // The same feature 11 check logged as tmps above: an empty fault set is created if
            // needed so tire-pressure faults can still be added.
            if (CustomizeMgr.getInstance().hasAppFeature(11)) {
                if (sFault == null)
                    sFault = ScooterFaults.fromXml(null);
                appendTMPSError(sFault);
            }

            // if from internet-error, backup plan
            if (sFailCode != 0 && sFault == null) {
                String faultStr;
                faultStr = AppConfig.getInstance().getScooterFault();
                sFault = ScooterFaults.fromRawData(faultStr, -1);
                AppLog.debug("[ErrorCard] fetch from local2:" + faultStr + "," + sFault);
                AppLog.debug("[ErrorCard] fetch from local3:" + "errs=" + (sFault == null ? null : sFault.getRawData()));
            }
        }

        if (sFault == null) {
            AppLog.debug("[ErrorCard] fetch result is null");
            return;
        }

        ArrayList<ScooterFaults.ScooterFaultItem> items = sFault.getItems();

        // Clearing items makes RemoveNoBitMapErrors return an empty list, so no card is added.
        if (Utils.isFeatureDisabled()) {
            items = null;
        }
        // check items should be classify to warningCard
        if (items != null) {
            ScooterFaults.ScooterFaultItem item;
            ErrorCodeBehaviorMapping mapping;
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                mapping = item.mapping;
                if (mapping == null) {
                    AppLog.warn("[ErrorCard][check WarningCard] skip(mErrMapping is null) " + item.key + "," + item.value);
                    continue;
                }
                // Type-2 items are forwarded to WarningCard as a one-record packet {count 1, key,
                // value}, with key and value cut to their low 8 bits; they stay in items and can
                // still appear here if their image loads.
                if (mapping.SmartCardType == 2) {
                    WarningCard.notify(new byte[]{1, (byte) item.key, (byte) item.value});
                }
            }
        }// end_of, check items should be classify to warningCard


        // RemoveNoBitMapErrors
        items = RemoveNoBitMapErrors(items);
        if (items != null && items.size() > 0) {
            if (sFault.getItemArray() != null)
                AppLog.warn("[ErrorCard] Add error card:" + sFault.getRawData() + ",getFaultItems() is " + sFault.getItemArray().length);
            else
                AppLog.warn("[ErrorCard] Add error card:" + sFault.getItems() + ",getFaultItems() is " + 0);

            // A fresh card is built on each fetch; its timestamp is set only when the faults carry
            // a last-update value.
            ErrorCard card = new ErrorCard(controller);
            card.setErrors(items);
            if (sFault.getLastUpdate() != null)
                card.setTimestamp(sFault.getLastUpdate());
            cards.add(card);
        }

    }

    /**
     * Requests the fault data and waits up to 5 seconds, then marks the request expired so a late
     * callback changes nothing. It returns true when sFailCode is 0, which also covers a timeout
     * with no callback, because fetchDataIT zeroed sFailCode beforehand.
     */
    private static boolean fetchErrorFromBTSync() {
        // Flags are arrays so the callback can write them; expired lets a late callback return
        // without touching the shared static fields.
        final boolean[] expired = {false};
        final boolean[] answered = {false};
        ScooterServiceBinder.getInstance().requestScooterErrorData(new ScooterServiceBinder.ScooterErrorCallback() {
            @Override
            public void onSuccess(final ScooterFaults errs) {
                synchronized (mLocker) {
                    if (expired[0])
                        return;
                    sFault = errs;
                    sFailCode = 0;
                    answered[0] = true;
                    mLocker.notifyAll();
                }
            }

            @Override
            public boolean onFail(final ErrorData error) {
                synchronized (mLocker) {
                    if (expired[0])
                        return false;
                    sFault = null;
                    sFailCode = error.getCode();
                    answered[0] = true;
                    mLocker.notifyAll();
                }
                return false;
            }
        });
        synchronized (mLocker) {
            try {
                if (!answered[0])
                    mLocker.wait(5000);

            } catch (InterruptedException ignored) {
                AppLog.warn("[ErrorCard] timeout in BT");
            }
            // Set while still holding the lock, so each callback either finished before this point
            // or sees expired and returns.
            expired[0] = true;
        }
        if (CustomizeMgr.getInstance().hasAppFeature(11)) {
            if (sFault == null)
                sFault = ScooterFaults.fromXml(null);

            appendTMPSError(sFault);
        }


        return sFailCode == 0;
    }

    /**
     * Reads the FaultsV2 block already stored on the default scooter record. A missing record
     * returns early, leaving sFault and sFailCode unchanged, and any exception is logged with the
     * state left as it was.
     */
    private static void fetchErrorFromInternetSync() {

        try {
            ScooterData sd = AppConfig.getInstance().getDefScooter();
            if (sd == null) {
                AppLog.debug("fetchErrorFromInternetSync: skip (sd is null)");
                return;
            }

            ScooterFaultOutDataV2 od = sd.FaultsV2;
            if (od != null && od.Data != null) {
                AppLog.debug("fetchErrorFromInternetSync: " + od.Data + "," + od.Time);
                ScooterFaults sf = ScooterFaults.fromXml(od.Data);
                if (sf != null) {
                    // The record's time becomes the card's timestamp in fetchDataIT.
                    sf.setLastUpdate(od.Time);
                }
                sFault = sf;
                sFailCode = 0;
            } else {
                AppLog.debug("fetchErrorFromInternetSync: skip (data is null)" + od);
                sFault = null;
                // Marks the data as missing, which lets fetchDataIT's backup path load the stored
                // fault string.
                sFailCode = Integer.MAX_VALUE;
            }
        } catch (Exception e) {
            AppLog.error(" fetchErrorFromInternetSync:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Uses the first item whose multi-error base image loads, falling back to a fixed default
     * image, then draws each item's mask over it. A null list, a missing mapping or an unloadable
     * fallback image ends in the catch block and a null result.
     */
    public static Bitmap genMultiErrorBitmap(Context context, ArrayList<ScooterFaults.ScooterFaultItem> errs) {
        Bitmap baseBmp = null;
        Bitmap resultBmp = null;
        Canvas canvas = null;
        boolean foundBaseBmp = false;
        try {

            for (int i = 0; i < errs.size(); i++) {
                baseBmp = ErrorsMapping.getInstance().getBitmap(context, errs.get(i).mapping.MultiErrorsImageBase);
                if (baseBmp != null) {
                    foundBaseBmp = true;
                    // A mutable copy is needed because a Canvas can only draw into a mutable
                    // bitmap, and it keeps the loaded base image unchanged.
                    resultBmp = baseBmp.copy(baseBmp.getConfig(), true);
                    canvas = new Canvas(resultBmp);
                    if (foundBaseBmp)
                        break;
                }
            }

            if (canvas == null) {
                baseBmp = ErrorsMapping.getInstance().getBitmap(context, "errorcard_multiple_scooter.jpg");
                resultBmp = baseBmp.copy(baseBmp.getConfig(), true);
                canvas = new Canvas(resultBmp);
            }

            if (canvas == null) {
                AppLog.error("[ErrorCard] genMultiErrorCardBitmap:skip (canvas is null)");
                return null;
            }

            for (int i = 0; i < errs.size(); i++) {


                Bitmap errBmp = ErrorsMapping.getInstance().getBitmap(context, errs.get(i).mapping.MultiErrorsImageMask);
                if (errBmp == null)
                    continue;

                // Masks are drawn unscaled at the top-left, so they line up only when their size
                // matches the base image.
                canvas.drawBitmap(errBmp, 0, 0, null);
                if (errBmp != null)
                    errBmp.recycle();
            }


        } catch (Exception e) {
            AppLog.error("[ErrorCard] genMultiErrorCardBitmap fail." + e + "," + Utils.getStackTrace(e));
            return null;
        }
        return resultBmp;
    }

    /**
     * A multi-image fault set gives the generic multi-error string; otherwise the first item that
     * triggers an OS notification, has SmartCardType 1 and has a non-null description supplies the
     * text, and null means nothing qualifies. Items are expected to carry a mapping.
     */
    private static String getErrorNotifyRes(Context context, ArrayList<ScooterFaults.ScooterFaultItem> errs) {
        if (ScooterFaults.isNeedMultipleErrorImages(errs))
            return context.getString(R.string.scooter_error_multi);
        else {
            for (ScooterFaults.ScooterFaultItem err : errs) {
                ErrorCodeBehaviorMapping mapping = err.mapping;
                if (mapping.TriggerOSNotification == false) {
                    AppLog.debug("[ErrorCard] getErrorNotifyRes: skip" + err.key + "," + err.value);
                    continue;
                } else if (mapping.SmartCardType != 1) {
                    AppLog.debug("[ErrorCard] getErrorNotifyRes: skip(SmartCardType is not SCOOTER_FAULT)" + err.key + "," + err.value);
                    continue;
                } else {
                    String msg = mapping.getDescription();
                    if (msg != null)
                        return msg;
                }
            }
            return null;
        }


    }

    /**
     * Returns the first loadable single-error image among items that have a mapping and an image
     * name. When titles has room, it is filled from each candidate before its image is checked, so
     * after a null return it may hold the text of the last candidate tried.
     */
    public static Bitmap getSingleErrorBitmap(Context context, ArrayList<ScooterFaults.ScooterFaultItem> errs, String titles[]) {

        try {
            ScooterFaults.ScooterFaultItem item = null;

            for (int j = 0; j < errs.size(); j++) {
                item = errs.get(j);
                if (item == null) {
                    AppLog.debug("[ErrorCard] getSingleErrorBitmap: skip (item is null)" + j);
                    continue;
                }

                if (item.mapping == null) {
                    AppLog.debug("[ErrorCard] getSingleErrorBitmap: skip (mErrMapping is null)" + j);
                    continue;
                }

                if (item.mapping.SingleErrorImageBase == null) {
                    AppLog.debug("[ErrorCard] getSingleErrorBitmap: skip (SingleErrorImageBase is null)" + j);
                    continue;
                }
                Bitmap resultBmp = ErrorsMapping.getInstance().getBitmap(context, item.mapping.SingleErrorImageBase);
                if (titles != null && titles.length >= 2) {
                    titles[0] = errs.get(j).mapping.getTitle();
                    titles[1] = errs.get(j).mapping.getDescription();
                }
                if (resultBmp != null) {
                    return resultBmp;

                }
            }


        } catch (Exception e) {
            AppLog.error("[ErrorCard] getSingleErrorBitmap:" + e + "," + Utils.getStackTrace(e));
            return null;
        }
        return null;
    }

    /**
     * The packet is a count byte followed by that many subsystem/code byte pairs. Known codes
     * become 6-byte records (subsystem, code, four zero info bytes) which are run through the 161
     * command's reply parser as if received over Bluetooth. For example, {2, 5, 7, 9, 3} with both
     * codes known gives 13 bytes and count (13-1)/6 = 2.
     */
    public static void notify(byte data[]) {
        if (data == null)
            return;
        if (data.length < 3)
            return;

        final Context context = AppConfig.getInstance().getContext();

        ArrayList<Integer> recs = new ArrayList<Integer>();
        // Placeholder for the record count, overwritten once all records are collected.
        recs.add(0);


        int length = data[0];
        byte subsystem;
        byte code;

        for (int i = 0; i < length; i++) {
            subsystem = data[1 + i * 2];
            code = data[1 + i * 2 + 1];
            // Codes the mapping does not recognise are dropped from the query.
            if (ErrorsMapping.getInstance().isErrorCodeInt(subsystem, code)) {
                recs.add(Integer.valueOf(subsystem));
                recs.add(Integer.valueOf(code));
                recs.add(Integer.valueOf(0));
                recs.add(Integer.valueOf(0));
                recs.add(Integer.valueOf(0));
                recs.add(Integer.valueOf(0));
            }

        }


        // Only the placeholder is left, so no known code was found and nothing is shown.
        if (recs.size() == 1) {
            AppLog.error("");
            return;
        }

        byte[] queryBuf = new byte[recs.size()];
        for (int i = 0; i < recs.size(); i++)
            queryBuf[i] = (byte) (recs.get(i).intValue() & 0xff);
        queryBuf[0] = (byte) (((recs.size() - 1) / 6) & 0xff);// 6=subsystem (1)+ code(1) +info(4)
        BTCommandWaitReply scooterErrorCmd = new BTCommandWaitReply(161, null);
        // A locally built Message whose what matches the command id and whose payload sits under
        // "data", the form processResponse parses.
        Message hMsg = new Message();


        hMsg.what = scooterErrorCmd.getCommandId();
        Bundle hBundle = hMsg.getData();
        hBundle.putParcelable("data", new ChargerPayload(queryBuf));
        scooterErrorCmd.processResponse(hMsg);

        ScooterFaults sf = ScooterFaults.fromRecords(scooterErrorCmd.getInfoList(), scooterErrorCmd.getLastUpdateTime());
        ArrayList<ScooterFaults.ScooterFaultItem> errors = sf.getItems();

        String normalMsg = getErrorNotifyRes(context, errors);
        // Logged for every packet that reaches here, even when no message text is found.
        AnalyticsLogger.logAppHomeError(HomeErrorType.SCOOTER_ERROR);
        if (normalMsg == null) {
            AppLog.warn("[ErrorCard] can't found error message. " + errors);
            return;
        } else {
            Utils.showNotificationWithIntent(context.getString(R.string.notification_title), normalMsg, 3, null, 0, 0);
        }

    }

    /**
     * Bit 0 of a status maps to code 100 (front) or 101 (rear) and bit 1 to 102 (front) or 103
     * (rear). For example, front 3 and rear 2 add 100, 102 and 103. Failures such as a null fault
     * are logged.
     */
    public static void setTpmsFaultStatus(ScooterFaults fault, int frontStatus, int rearStatus) {

        try {
            if ((frontStatus & 1) == 1)
                fault.addError(TPMS_ERROR_TYPE, 100);

            if ((rearStatus & 1) == 1)
                fault.addError(TPMS_ERROR_TYPE, 101);

            if ((frontStatus & 2) == 2)
                fault.addError(TPMS_ERROR_TYPE, 102);

            if ((rearStatus & 2) == 2)
                fault.addError(TPMS_ERROR_TYPE, 103);
        } catch (Exception e) {
            AppLog.error("setTpmsFaultStatus:" + e + "," + Utils.getStackTrace(e));
        }

    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup holder = (ViewGroup) inflater.inflate(R.layout.card_error, parent, false);

        CardLayout cardLayout = holder.findViewById(R.id.card_layout);
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TrackHelper.logTrackScreen("home_page", "scooter_error_smartcard");
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.SCOOTER_ERROR);
                // Navigation happens only when a page controller is attached; the analytics calls
                // run regardless.
                if (getPageController() != null)
                    getPageController().navigateToPage(4);

            }
        });
        mErrorTitleView = holder.findViewById(R.id.error_title);
        mErrorImageView = holder.findViewById(R.id.error_background);
        mErrorImageView.setImageResource(CustomizeMgr.getInstance().getIconResId("errorcard_multiple_scooter"));
        mErrorMessageView = holder.findViewById(R.id.error_message);
        mTimestampView = holder.findViewById(R.id.timestamp);
        // Must follow the view lookups, because onBindData writes into the view fields set above.
        onBindData(holder);
        return holder;
    }

    @Override
    public void onBindData(View holder) {
        if (mErrors == null) {
            AppLog.debug("[ErrorCard] onBindData: (mErrors is null)");
            return;
        }

        ArrayList<ScooterFaults.ScooterFaultItem> errors = new ArrayList();
        for (ScooterFaults.ScooterFaultItem item : mErrors) {
            errors.add(item);
        }

        String timeStr = Utils.formatTimeAgo(getTimestamp());
        mTimestampView.setText(timeStr);

        String strTitle[] = {"", ""};
        String strMessage = "";
        if (ScooterFaults.isNeedMultipleErrorImages(errors)) {
            mErrorMessageView.setText(R.string.scooter_error_multi);
            // A null result is not cached, so generation is tried again on the next bind.
            if (mMultiErrorBitmap == null)
                mMultiErrorBitmap = ErrorCard.genMultiErrorBitmap(AppConfig.getInstance().getContext(), errors);
            else
                AppLog.warn("[ErrorCard] onBindData: skip MultiErrorBitmap (Bitmap is empty)");

            mErrorImageView.setImageBitmap(mMultiErrorBitmap);
        } else {
            Bitmap bmp = ErrorCard.getSingleErrorBitmap(AppConfig.getInstance().getContext(), errors, strTitle);
            // Text is set only when non-empty; otherwise the layout's own text stays.
            if (strTitle[1] != null && strTitle[1].length() != 0) {
                strMessage = strTitle[1].trim();
                mErrorMessageView.setText(strMessage);
            } else
                AppLog.warn("[ErrorCard] onBindData: skip Message (string is empty)");

            if (strTitle[0] != null && strTitle[0].length() != 0) {
                mErrorTitleView.setText(strTitle[0].trim());
            } else
                AppLog.warn("[ErrorCard] onBindData: skip Title (string is empty)");

            if (bmp != null)
                mErrorImageView.setImageBitmap(bmp);
            else
                AppLog.warn("[ErrorCard] onBindData: skip ErrorImageView (bmp is empty)");
        }
    }

    /**
     * A null or empty list stores null, so onBindData draws nothing; otherwise the items are
     * copied into an array.
     */
    public void setErrors(ArrayList<ScooterFaults.ScooterFaultItem> errors) {
        if (errors == null || errors.size() <= 0)
            mErrors = null;
        else
            mErrors = errors.toArray(new ScooterFaults.ScooterFaultItem[errors.size()]);
    }
}
