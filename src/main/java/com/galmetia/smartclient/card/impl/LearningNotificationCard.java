/*
 * Turns learning warning codes reported by the scooter into home-page cards and system
 * notifications. notify checks a three-byte report, records it in the repository and adds its
 * (type, code) pair to the saved learning list in AppConfig. fetchDataIT later merges that list
 * with the backup list, drops pairs on the never-show list, and rebuilds one card per pair. Codes
 * are passed everywhere as flat int arrays of (type, code) pairs. The static mNeverShow cache
 * mirrors the stored never-show list and must be reloaded through loadNeverShow after that list
 * changes, because isNeverShow reads only the cache.
 */
package com.galmetia.smartclient.card.impl;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.HomeErrorType;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;
import com.google.common.primitives.Ints;
import com.google.gson.annotations.Expose;

import app.log.AppLog;
import app.maintenance.ScooterAbnormal;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.DateTime;

public class LearningNotificationCard extends BaseCard {

    /**
     * Cached copy of the stored never-show list as flat (type, code) pairs. It is null until
     * loadNeverShow runs, and while it is null isNeverShow returns false for every pair.
     */
    private static int[] mNeverShow;
    private FlatButton mLearningMessageView;
    private FlatButton mLearningTitle;
    /**
     * Set once the card has been opened or found to lack a title or description. fetchDataIT then
     * drops this card's pair instead of carrying it over.
     */
    private boolean mShouldRemove;

    /**
     * The card's pair, with the type at index 0 and the code at index 1. onBindData and the click
     * and dismiss handlers index it directly.
     */
    @Expose
    private int[] mCodes;

    public LearningNotificationCard(PageController pagingController) {
        super(300, 3, pagingController);
        AppLog.debug("[LearningCard]:construct");
    }

    /**
     * Returns early on a null or empty message, so no notification is posted without text. The
     * intent brings back MainActivity with FLAG_ACTIVITY_SINGLE_TOP and a "switchPage" extra, and
     * FLAG_CANCEL_CURRENT replaces any pending intent made for it before.
     */
    public static void ShowLearningNotify(String message) {
        if (message == null || message.length() == 0) {
            AppLog.error("[ShowLearningNotify] skip (message is null or empty)" + message);
            return;
        }

        Context context = AppConfig.getInstance().getContext();

        Intent intent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("switchPage", 24);
        Utils.showNotificationWithIntent(context.getString(R.string.notification_title),
                message,
                2,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT,
                Notification.FLAG_AUTO_CANCEL);
    }

    /**
     * Rebuilds the learning cards: the pairs of the old cards (those not marked for removal) and
     * the saved learning list (with the backup list) make one card per pair, and the saved list is
     * cleared.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cardsList, PageController pageController) {
        try {
            if (cardsList == null) {
                AppLog.error("[LearningCard] fetchDataIT cardlist is null");
                return;
            }

            AppLog.debug("[LearningCard] fetchDataIT+" + cardsList.size());

            // get saved warning code list
            int[] codes = null;
            // Backup pairs are merged in here, and mergeLearningList also empties the backup list,
            // so each backup entry is merged only once.
            codes = mergeLearningList(AppConfig.getInstance().getLearningList());

            ArrayList<Integer> newCodeList = new ArrayList<>();

            // The saved list is cleared before the cards are rebuilt, so from here on its pairs
            // exist only in the cards added below.
            AppConfig.getInstance().clearLearningList();
            // Must run before the second loop, whose isNeverShow calls read only the cached list.
            loadNeverShow();

            // remove every learning card from the list, keeping the pairs of those still shown
            for (Iterator<BaseCard> ir = cardsList.iterator(); ir.hasNext(); ) {
                BaseCard card = ir.next();

                if (card instanceof LearningNotificationCard) {
                    LearningNotificationCard old = (LearningNotificationCard) card;
                    // Pairs of surviving cards are kept without a never-show check. Cards marked
                    // for removal, or holding fewer than two codes, are removed and nothing of
                    // theirs is kept.
                    if (!old.mShouldRemove && old.mCodes != null && old.mCodes.length >= 2) {
                        newCodeList.add(old.mCodes[0]);
                        newCodeList.add(old.mCodes[1]);
                    }
                    ir.remove();
                }
            }

            // A trailing unpaired value is ignored because the loop needs both i and i + 1. A
            // saved pair already held by a surviving card is skipped: surviving [3, 12] and saved
            // [3, 12, 4, 7] give [3, 12, 4, 7], which is two cards.
            for (int i = 0; codes != null && i + 1 < codes.length; i += 2) {
                if (!isNeverShow(codes[i], codes[i + 1])
                        && isLearningListContain(Ints.toArray(newCodeList), codes[i], codes[i + 1]) < 0) {
                    newCodeList.add(codes[i]);
                    newCodeList.add(codes[i + 1]);
                }
            }

            // Each pair of the combined list becomes a new card appended to the end of cardsList.
            for (int i = 0; i + 1 < newCodeList.size(); i += 2) {
                LearningNotificationCard card = new LearningNotificationCard(pageController);
                card.setCodes(new int[]{newCodeList.get(i), newCodeList.get(i + 1)});
                cardsList.add(card);
            }

            AppLog.debug("[LearningCard] fetchDataIT-" + cardsList.size());
        } catch (Exception e) {
            AppLog.error("fetchDataIT:" + e + "," + Utils.getStackTrace(e));
        }

    }

    /**
     * Returns the even index where the pair starts, or -1 when the pair is absent or the array
     * holds fewer than two values. For example, target [1, 5, 2, 7] with type 2 and code 7 returns
     * 2. A trailing odd value is never matched.
     */
    private static int isLearningListContain(int[] target, int type, int code) {
        if (target == null || target.length <= 1)
            return -1;
        for (int i = 0; i < target.length; i = i + 2) {
            if (i + 1 >= target.length)
                return -1;

            if (type == target[i] && code == target[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares only against the cached pairs, so the answer reflects the list as it was at the
     * last loadNeverShow call.
     */
    public static boolean isNeverShow(int type, int code) {
        boolean isNerverShow = false;
        if (mNeverShow == null)
            return isNerverShow;

        for (int i = 0; i < mNeverShow.length; i = i + 2) {
            int type_never = mNeverShow[i];
            int code_never = mNeverShow[i + 1];
            if (type_never == type && code_never == code) {
                isNerverShow = true;
                break;
            }
        }
        return isNerverShow;

    }

    public static void loadNeverShow() {
        mNeverShow = AppConfig.getInstance().getLearningNeverShow();
    }

    /**
     * When the backup list is null or empty, newlist is returned unchanged, possibly null.
     * Otherwise Utils.mergeBackupList combines the two lists and the backup is reset to an empty
     * array.
     */
    public static int[] mergeLearningList(int[] newlist) {
        long[] learningList = AppConfig.getInstance().getBackupLearningList();
        if (learningList == null || learningList.length <= 0) {
            AppLog.debug("[Learning]mergeLearningList: skip");
            return newlist;
        }
        int[] result = Utils.mergeBackupList(newlist, learningList);

        AppConfig.getInstance().setBackupLearningList(new long[0]);
        return result;
    }

    /**
     * datas[0] is not read; datas[1] is the type and datas[2] the code. Returns false for a null
     * or wrong-length report, disabled notifications, a never-show pair, or a pair with no mapping
     * or description. Returns true both when the pair is stored and when it is not a learning
     * code, so true does not mean the list changed.
     */
    public static boolean notify(byte[] datas) {
        if (datas == null) {
            AppLog.warn("[LearningCard] datas == null");
            return false;
        }

        if (datas.length != 3) {
            AppLog.warn("[LearningCard] datas.length != 3," + datas.length);
            return false;
        }

        if (!AppConfig.getInstance().isAllNotifications()) {
            AppLog.warn("[LearningCard] disable warning message.");
            return false;
        }
        loadNeverShow();
        ArrayList<Integer> warningCodeList = new ArrayList<>();

        // The type stays a signed byte, so a type byte of 0x85 is compared as -123 here and in
        // isNeverShow.
        byte type = datas[1];
        int code = (int) datas[2];

        // Masks the sign-extended byte back into 0..255. For example, (byte) 0xC8 is -56 as an int
        // and 200 after the mask.
        code = 0xFF & code;

        // skip never show item
        if (isNeverShow(type, code)) {
            AppLog.warn("[LearningCard]notify skip(isNerverShow is true) type=" + type + ", val=" + code);
            return false;
        }

        // check if this warning code is a learning code
        if (!ErrorsMapping.getInstance().isLearningCodeInt(type, code)) {
            AppLog.warn("[LearningCard]notify skip (isLearningCode is false) type" + type + ", val=" + code);
            return true;
        }

        // The new pair goes first, so the loop below keeps only older saved pairs that differ from
        // it.
        warningCodeList.add((int) datas[1]);

        warningCodeList.add(code);

        // save learning code into the repository
        App.getDIComponent().provideScooterAbnormalRepository()
                .addOrUpdateLearning(new ScooterAbnormal.ScooterLearning(type, code, new DateTime()));

        // Sends the pair as one number built from the unsigned bytes, type * 256 + code. For
        // example, type 3 and code 200 give 968.
        TrackHelper.logTrackCustom("warning_code", String.valueOf(((datas[1] & 0xFF) * 256 + (datas[2] & 0xFF))));

        int[] warningCodeArray = AppConfig.getInstance().getLearningList();

        // save existed code
        if (warningCodeArray != null) {
            for (int i = 0; i < warningCodeArray.length; i = i + 2) {
                boolean isDup = false;
                int pre_type = warningCodeArray[i];
                int pre_code = warningCodeArray[i + 1];
                for (int j = 0; j < warningCodeList.size(); j = j + 2) {
                    if (warningCodeList.get(j) == pre_type && warningCodeList.get(j + 1) == pre_code) {
                        isDup = true;
                        break;
                    }
                }
                if (!isDup) {
                    warningCodeList.add(pre_type);
                    warningCodeList.add(pre_code);
                }
            }
        }
        ErrorCodeBehaviorMapping errMapping = ErrorsMapping.getInstance().getErrorItemByCode(datas[1], datas[2]);
        if (errMapping == null) {
            AppLog.warn("[LearningCard] No defined errMapping:  type=" + datas[1] + ", val=" + datas[2]);
            return false;
        }

        if (errMapping.getDescription() == null) {
            AppLog.warn("[LearningCard] No defined learn_msg:  type=" + datas[1] + ", val=" + datas[2]);
            return false;
        }

        // Saved only after both checks pass, so a pair without a description never reaches the
        // learning list or a card.
        AppConfig.getInstance().setLearningList(Ints.toArray(warningCodeList));

        // The last message is stored as seconds since the epoch, followed by the raw signed type
        // and code bytes.
        int[] msgData = new int[3];
        msgData[0] = (int) ((new Date()).getTime() / 1000);
        msgData[1] = datas[1];
        msgData[2] = datas[2];
        AppConfig.getInstance().setLearningLastMsg(msgData);
        AnalyticsLogger.logAppHomeError(HomeErrorType.LEARNING_NOTIFICATION);
        return true;
    }

    /**
     * Stores the list returned by Utils.saveToBackupList; a null result leaves the stored backup
     * unchanged. mergeLearningList later merges these entries back into the learning list.
     */
    public static void saveToBackupLearningList(int type, int code, long time) {
        long[] backupList = AppConfig.getInstance().getBackupLearningList();
        long[] ar = Utils.saveToBackupList(type, code, time, backupList);
        if (ar != null) {
            AppConfig.getInstance().setBackupLearningList(ar);
        } else {
            AppLog.error("[Learning]saveTpBackupWarningList: skip (ar is null)");
        }
    }

    public int[] getCodes() {
        return mCodes;
    }

    @Override
    public View getView(int cardSeq, View convertView, ViewGroup parent) {
        LayoutInflater inflat = (LayoutInflater) AppConfig.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup card = (ViewGroup) inflat.inflate(R.layout.card_learning, parent, false);
        mLearningMessageView = (FlatButton) card.findViewById(R.id.learning_message);
        mLearningTitle = (FlatButton) card.findViewById(R.id.learning_title);

        View cardLayoutView = card.findViewById(R.id.card_layout);
        cardLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackHelper.logTrackScreen("home_page", "dashboard_warning_smartcard");
            }
        });
        this.setState(0);

        if (mCodes != null) {
            onBindData(card);
        }
        return card;
    }

    @Override
    public void onBindData(View v) {
        ErrorsMapping errorsMapping = ErrorsMapping.getInstance();
        // Expects mCodes to hold at least two values; getView calls this only when mCodes is
        // non-null.
        ErrorCodeBehaviorMapping errMapping = errorsMapping.getErrorItemByCode(mCodes[0], mCodes[1]);
        String errMsg_title, errMsg_learn;
        if (errMapping != null) {
            errMsg_title = errMapping.getTitle();
            errMsg_learn = errMapping.getDescription();
            // A mapping without a title or description marks the card for removal and returns
            // before the click listener is attached.
            if (errMsg_learn == null || errMsg_title == null) {
                AppLog.warn("[LearningCard] No defined warning: " + this.mCodes[0] + "," + this.mCodes[1] + "," + errMsg_title + "," + errMsg_learn);
                mShouldRemove = true;
                this.getPageController().openPage(LearningNotificationCard.class);
                return;
            }
            mLearningTitle.setText(errMsg_title);
            mLearningMessageView.setText(errMsg_learn);
        } else {
            AppLog.error("[LearningCard][onBindData] skip (errMapping is null)");
        }

        final ViewGroup layout = (ViewGroup) v.findViewById(R.id.learning_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.LEARNING_NOTIFICATION);
                // Opening the card always marks it for removal. The pair is also added to the
                // never-show list only when the mapping's LearningNotificationShowOnce flag is
                // set, so other pairs can come back from the saved list later.
                NaviUtils.openLearningPage(getPageController().getFragmentManager(), mCodes[0], mCodes[1]);
                // save never show list
                int[] codes = mCodes;
                ArrayList<Integer> newSave = new ArrayList<Integer>();
                if (codes != null && codes.length > 1) {
                    newSave.add(codes[0]);
                    newSave.add(codes[1]);
                }

                boolean hasShow = false;
                ErrorCodeBehaviorMapping errMapping = ErrorsMapping.getInstance().getErrorItemByCode(codes[0], codes[1]);
                if (errMapping != null) {
                    if (errMapping.LearningNotificationShowOnce) {
                        hasShow = true;
                    }
                }

                // The pair is placed ahead of the existing entries with no duplicate check.
                // loadNeverShow then refreshes the cache so isNeverShow sees the pair at once.
                if (hasShow) {
                    int[] neverShows = AppConfig.getInstance().getLearningNeverShow();
                    if (neverShows != null) {
                        for (int i : neverShows)
                            newSave.add(i);
                    }
                    int[] newArray = new int[newSave.size()];
                    for (int index = 0; index < newSave.size(); index++) {
                        newArray[index] = newSave.get(index);
                    }
                    AppConfig.getInstance().setLearningNeverShow(newArray);
                    loadNeverShow();
                }
                mShouldRemove = true;
                getPageController().openPage(LearningNotificationCard.class);

            }
        });

        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        final int[] codes = mCodes;
        // Final so the dialog listener below can still add to it after this method has returned.
        final ArrayList<Integer> newSave = new ArrayList<Integer>();

        if (codes != null && codes.length > 1) {
            newSave.add(codes[0]);
            newSave.add(codes[1]);
        }

        boolean hasShow = false;
        ErrorCodeBehaviorMapping errMapping = ErrorsMapping.getInstance().getErrorItemByCode(codes[0], codes[1]);
        if (errMapping != null) {
            if (errMapping.LearningNotificationShowOnce) {
                hasShow = true;
            }
        }

        if (hasShow) {
            DialogHelper.PosNegListener listener = new DialogHelper.PosNegListener() {
                @Override
                public void onPosClicked() {
                    int[] neverShows = AppConfig.getInstance().getLearningNeverShow();
                    if (neverShows != null) {
                        for (int i : neverShows)
                            newSave.add(i);
                    }
                    int[] newArray = new int[newSave.size()];
                    for (int index = 0; index < newSave.size(); index++) {
                        newArray[index] = newSave.get(index);
                    }
                    AppConfig.getInstance().setLearningNeverShow(newArray);
                    loadNeverShow();
                }

                @Override
                public void onNegClicked() {
                    saveToBackupLearningList(codes[0], codes[1], System.currentTimeMillis());
                }
            };
            DialogHelper.showNeverShowWarningDialog(getPageController().getFragmentManager(), listener);
        }
    }

    /**
     * Stores the array as given, with no copy or length check. fetchDataIT passes a two-value
     * pair.
     */
    public void setCodes(int[] mCodes) {
        this.mCodes = mCodes;
        if (mCodes != null && mCodes.length >= 2) {
            AppLog.debug("[LearningCard]:setCodes:" + mCodes[0] + "," + mCodes[1] + "," + mCodes.length);
        } else {
            AppLog.debug("[LearningCard]:setCodes:" + mCodes);
        }
    }

    /**
     * True after the card was opened or found incomplete; fetchDataIT reads the field directly.
     */
    public boolean shouldRemove() {
        return mShouldRemove;
    }
}
