/*
 * Builds and keeps the home-charger error cards on a page from a HomeChargerErrorData record
 * stored as JSON in AppConfig. fetchDataIT loads that record, merges the latest errors from the
 * web API, removes every existing HcErrorCard and recreates one per card type for each index
 * flagged to show, then writes the record back. showHcUserError and onDismiss change the same
 * stored JSON by read-modify-write, so the next fetchDataIT sees their flags.
 */
package com.galmetia.smartclient.card.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.CardLayout;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.noti.HomeChargerErrorData;
import com.galmetia.smartclient.webapi.model.GetErrorOnHcOutData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.cache.WebResult;
import com.google.gson.annotations.Expose;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class HcErrorCard extends BaseCard {

    /**
     * Card type from HomeChargerErrorData.getCardTypeByIndex; showSmartCard matches cards on it,
     * and getView picks the charger image and warning icon from it.
     */
    @Expose
    private int             mType               = 0;
    /**
     * Error code for this card; it selects the warning text and decides in onDismiss whether the
     * dismissal is stored.
     */
    @Expose
    private @HomeChargerErrorData.ErrType
    byte                    mErrorType          = 0;
    /**
     * Time the shown error was recorded; showSmartCard compares against it when two indices map to
     * the same card type.
     */
    @Expose
    private DateTime        mUpdateTime         = null;



    public HcErrorCard(BaseCard.PageController controller) {
        super(400, 3, controller);
    }

    public int getCardType() {return mType;}

    public DateTime getUpdateTime() {return mUpdateTime; }

    /**
     * The order matters: the web merge must update cardData before the loop reads its show flags,
     * and old cards are removed first so showSmartCard only finds cards created in this pass.
     */
    public static void fetchDataIT(ArrayList<BaseCard> cards, final BaseCard.PageController controller) {

        HomeChargerErrorData cardData = HomeChargerErrorData.fromJson(AppConfig.getInstance().getHcErrData());

        // merge error data from web
        mergeErrorDataFromWeb(cardData);

        // rebuild error cards
        resetErrorCard(cards);
        // An index whose card type is 0 makes showSmartCard return false, so its error is marked
        // hidden and that flag is kept by the save below.
        for(int i = 0; i < 15; ++i) {
            if (false == cardData.isShowErrorCard(i)) {continue;}
            int cardType = HomeChargerErrorData.getCardTypeByIndex(i);
            byte errorType = HomeChargerErrorData.getErrorTypeByIndex(i);
            if (false == showSmartCard(cardType, errorType, cardData.getUpdateTime(i), cards, controller)) {
                AppLog.debugTagged("HcLog:", "HcErrorCard:fetchDataIT:dismiss: " + errorType);
                cardData.setShowCard(errorType,false);
            }
        }
        // save
        String errorJson = cardData.toJson();
        AppConfig.getInstance().setHcErrData(errorJson);
    }

    /**
     * Makes no change when there is no default scooter, its id is null or no valid token exists.
     * The API call returns its WebResult directly, so this method waits for the response.
     */
    private static void mergeErrorDataFromWeb(HomeChargerErrorData cardData) {

        if (null == AppConfig.getInstance() || null == AppConfig.getInstance().getDefScooter()) {
            AppLog.debugTagged("HcLog:", "HcErrorCard:mergeErrorDataFromWeb: skip 1");
            return;
        }
        final UUID scooter = AppConfig.getInstance().getDefScooter().getId();

        if (null == scooter) {
            AppLog.debugTagged("HcLog:", "HcErrorCard:mergeErrorDataFromWeb: skip 2");
            return;
        }

        OAuth2TokenData oAuth2TokenData = Utils.getValidToken();
        if (oAuth2TokenData == null) {
            AppLog.errorTagged("HcLog:", "HcErrorCard:mergeErrorDataFromWeb: oAuth2TokenData is null");
            return;
        }

        final WebResult<GetErrorOnHcOutData> result = ((App) AppConfig.getInstance().getContext()).getWebApi().getErrorOnHc(
                oAuth2TokenData.getAccessTokenData(), scooter);
        AppLog.debugTagged("HcLog:", "HcErrorCard:mergeErrorDataFromWeb:scooter " + scooter);
        try {
            // A missing result or missing data leaves cardData untouched; a null Error array
            // clears only the charger errors through dismissHcErrorOnly, and a present array
            // overwrites them with its update time.
            if (null != result && null != result.getData()) {
                GetErrorOnHcOutData errorInfo = result.getData();
                if (null == errorInfo || null == errorInfo.Error) {
                    AppLog.debugTagged("HcLog:", "HcErrorCard:mergeErrorDataFromWeb: dismiss hc error...");
                    HomeChargerErrorData.dismissHcErrorOnly(cardData);
                } else {
                    AppLog.debugTagged("HcLog:", "HcErrorCard:mergeErrorDataFromWeb: " + AppLog.bytesToString(errorInfo.Error));
                    cardData.updateData(errorInfo.Error, errorInfo.UpdateTime);
                }
            }
        }catch (Exception e) {
            AppLog.debugTagged("HcLog:", "HcErrorCard:mergeErrorDataFromWeb:err: " + e.getMessage());
        }

    }

    /**
     * Type 0 means no card and returns false. Otherwise a card already built for this type in the
     * current pass is reused, and it takes the new error only when updateTime is earlier than its
     * stored time; e.g. errors at 10:00 and 09:00 for one type leave the 09:00 error on the card.
     */
    private static boolean showSmartCard(int type, @HomeChargerErrorData.ErrType byte error,
                                         DateTime updateTime, ArrayList<BaseCard> cards, final BaseCard.PageController controller) {

        if(type == 0)
            return false;

        HcErrorCard errorCard = null;
        for(BaseCard card : cards) {
            if(!(card instanceof HcErrorCard))
                continue;

            HcErrorCard oldCard = (HcErrorCard) card;
            if(type == oldCard.getCardType()) {
                errorCard = oldCard;
                break;
            }
        }

        if(null == errorCard) {
            AppLog.debugTagged("HcLog:", "HcErrorCard:showSmartCard:new: " + type +
                    ":" + String.format("%02X", error));
            final HcErrorCard card = new HcErrorCard(controller);
            card.setErrorInfo(type, error, updateTime);
            cards.add(card);
        }
        else {
            if(updateTime.isBefore(errorCard.getUpdateTime())) {
                errorCard.setErrorInfo(type, error, updateTime);
                AppLog.debugTagged("HcLog:", "HcErrorCard:showSmartCard:update " + type +
                        ":" + String.format("%02X", error));
            }
        }

        return true;
    }

    /**
     * Any code other than the five listed returns without touching storage. The error goes in as a
     * one-element array stamped with the current UTC time. The tracking label uses %02x, which
     * prints a byte in two's complement, so -14 is logged as f2.
     */
    public static void showHcUserError(@HomeChargerErrorData.ErrType byte error) {

        if(-14 == error ||
                -13 == error ||
                -12 == error ||
                -8 == error ||
                -7 == error){
            String errorDataString = AppConfig.getInstance().getHcErrData();
            HomeChargerErrorData errorData = HomeChargerErrorData.fromJson(errorDataString);
            byte[] errors = {error};
            errorData.updateErrorData(errors, error, DateTime.now(DateTimeZone.UTC));
            AppConfig.getInstance().setHcErrData(errorData.toJson());
            TrackHelper.logTrackCustom("charger_warning", String.format("%02x",error));
        }
    }

    /**
     * The five codes handled by showHcUserError pass 7 as the third argument; every other code
     * passes 6, with the same title and an error-specific message.
     */
    public static void showNotification(final Context context, @HomeChargerErrorData.ErrType byte error) {
        if (-14 == error ||
                -12 == error ||
                -13 == error ||
                -8 == error ||
                -7 == error) {
            Utils.showNotificationWithIntent(context.getString(R.string.notification_title),
                    context.getString(HomeChargerErrorData.getStringId(error)),
                    7,
                    null,
                    0, 0);
        } else {
            Utils.showNotificationWithIntent(context.getString(R.string.notification_title),
                    context.getString(HomeChargerErrorData.getStringId(error)),
                    6,
                    null,
                    0, 0);
        }
    }

    /**
     * Cards are collected first and removed afterwards because removing from an ArrayList during a
     * for-each over it throws ConcurrentModificationException.
     */
    private static void resetErrorCard(ArrayList<BaseCard> cards) {

        ArrayList<HcErrorCard> toRemove = new ArrayList<>();
        for (BaseCard card : cards) {
            if (card instanceof HcErrorCard) {
                toRemove.add((HcErrorCard) card);
            }
        }
        cards.removeAll(toRemove);
    }

    /**
     * Inflates a fresh layout on every call and ignores convertView, so no state from a recycled
     * view carries over.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Context context = AppConfig.getInstance().getContext();
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup card = (ViewGroup) inflater.inflate(
                R.layout.card_hc_error,
                parent, false);

        CardLayout cardLayout = (CardLayout) card.findViewById(R.id.card_layout);
        CardLayout.applyTopMargin(context, position, cardLayout);

        final ImageView homeChargerImg = (ImageView) card.findViewById(R.id.home_charger_icon);
        homeChargerImg.setBackgroundResource(HomeChargerErrorData.getErrorImage(mType));

        final ImageView warningIcon = (ImageView) card.findViewById(R.id.home_charger_warning_icon);
        warningIcon.setImageResource(HomeChargerErrorData.getErrorIcon(mType));

        final FlatButton warningText = (FlatButton) card.findViewById(R.id.home_charger_warning_text);
        // The text comes from mErrorType while the images come from mType, so cards of one type
        // can show different messages.
        warningText.setText(HomeChargerErrorData.getStringId(mErrorType));

        final ViewGroup outView  = (ViewGroup)card.findViewById(R.id.card_layout);
        outView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // card type 1 opens the support page
                if (1 == mType) {
                    try {
                        final Uri uri = Uri.parse("http://www.vendor.example/support/");
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The view was inflated from the context held by AppConfig, which
                        // mergeErrorDataFromWeb casts to App; starting an activity from a
                        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        card.getContext().startActivity(intent);
                    } catch (Exception e) {
                        AppLog.debugTagged("HcLog:", "HcErrorCard:err: " + e);
                    }

                }
            }
        });
        return card;
    }

    @Override
    public void onDismiss() {

        // System errors are not stored as hidden, so they come back on the next fetchDataIT even
        // after the user dismisses the card.
        if(HomeChargerErrorData.isHomechargerSystemError(mErrorType)) {
            AppLog.debugTagged("HcLog:", "HcErrorCard:onDismiss systemError: " + mType);
            return;
        }

        // Rereads the stored record instead of reusing data from fetchDataIT, so flags written
        // since then are kept.
        HomeChargerErrorData cardData = HomeChargerErrorData.fromJson(AppConfig.getInstance().getHcErrData());
        cardData.setShowCard(mErrorType, false);
        String errorJson = cardData.toJson();
        AppConfig.getInstance().setHcErrData(errorJson);
        AppLog.debugTagged("HcLog:", "HcErrorCard:onDismiss " + mType+ ":" + errorJson);
    }

    /**
     * Needed right after construction, and on reuse in showSmartCard, because the constructor sets
     * no error data.
     */
    public void setErrorInfo(int type, @HomeChargerErrorData.ErrType byte error, DateTime updateTime) {
        mType = type;
        mErrorType = error;
        mUpdateTime = updateTime;
        AppLog.debugTagged("HcLog:", "HcErrorCard:setType: " + mType +
                ":" + String.format("%02X", error));
    }

}
