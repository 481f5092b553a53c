/*
 * Base type for the cards kept in ArrayList<BaseCard> collections. Each card carries an id, a
 * priority, a display state and a creation timestamp, and each subclass supplies its row view
 * through getView. compareTo orders cards by priority, then id, then timestamp, so sorting puts
 * lower priority numbers first. The static helpers find, test for or remove a card by its exact
 * runtime class. fromJson rebuilds a card of the class named in the JSON, and toJson hands the
 * card to JsonUtils.
 */
package com.galmetia.smartclient.card;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.log.AppLog;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.galmetia.smartclient.helper.json.JsonUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public abstract class BaseCard implements Comparable<BaseCard> {

    /**
     * Card ids become mId and are the second sort key in compareTo. Two pairs of constants share a
     * value (250 and 900), so cards built with either name of a pair tie on id and fall back to
     * timestamp order.
     */
    public static final int CARDID_CREDIT_CARD_EXPIRED = 100;
    public static final int CARDID_OVERDUE_PAYMENT = 120;
    public static final int CARDID_HAPPY_BIRTHDAY = 130;
    public static final int CARDID_LOW_BALANCE = 110;
    public static final int CARDID_SERVICE_SURVEY = 160;

    public static final int CARDID_FOTASCOOTER = 200;
    public static final int CARDID_FIND_SCOOTER = 250;
    public static final int CARDID_PARKING = 250;

    public static final int CARDID_FOTABATTERY = 1000;

    public static final int CARDID_LEARNING_NOTIFYCATION = 300;

    public static final int CARDID_ERROR_HC = 400;

    public static final int CARDID_BATTERY = 500;

    public static final int CARDID_BATTERY_OBC = 470;
    public static final int CARDID_ERROR_OBC = 430;
    public static final int CARDID_WARNING_OBC = 431;
    public static final int CARDID_RENEW_OBC_POLICY = 330;
    public static final int CARDID_HOW_TO_USE_OBC = 1630;

    public static final int CARDID_ERROR = 601;
    public static final int CARDID_HCPAIR = 700;

    public static final int CARDID_BADGE = 800;

    public static final int CARDID_MAINTENANCE = 1300;
    public static final int CARDID_NEWFEATURE = 900;
    public static final int CARDID_WARNING = 1100;
    public static final int CARDID_CO2_SAVED_LEVEL_UP = 900;

    public static final int CARDID_SHORTCUT = 1400;
    public static final int CARDID_SECURITY_BOOST_ENABLE=1500;
    public static final int CARDID_HOW_TO_USE_SECURITY_BOOST=1600;
    public static final int CARDID_WIDGET_TIPS_CARD = 1610;
    public static final int CARDID_TIPS_PROXIMITY = 1640;
    public static final int CARDID_TIPS_SMART_WET_MODE = 1650;
    public static final int CARDID_TIPS_SMART_AUTO_HANDLEBAR_LOCK = 1660;
    public static final int CARDID_TIPS_DUAL_MODE_HANDLEBAR_LOCK = 1670;
    public static final int CARDID_TIPS_MOTO_QUICK_START = 1680;


    /**
     * Priorities sort in ascending order in compareTo: a PRIORITY_HIGH card (3) comes before a
     * PRIORITY_NORMAL one (5), which comes before PRIORITY_LOW (7).
     */
    public static final int PRIORITY_HIGH = 3;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_LOW = 7;

    /**
     * These states are held in mState. CardListView.getCardViewType maps STATE_DISMISSED to view
     * type 0, the two not-allow-dismiss states to 1 and 2, and every other state to 0.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_NOT_ALLOW_DISMISS = 1;
    public static final int STATE_NOT_ALLOW_DISMISS_FIXED = 2;
    public static final int STATE_AUTODISMISS = 3;
    public static final int STATE_DISMISSED = 4;
    public static final int STATE_DISMISSED_UNTIL = 5;


    public static final int NETWORK_TYPE_NONE = 0;
    public static final int NETWORK_TYPE_INTERNET = 1;
    public static final int NETWORK_TYPE_BT = 2;
    public static final int NETWORK_TYPE_BOTH = 3;

    private PageController mPageController;

    @Expose
    private int mId;
    @Expose
    private int mHashSignature;
    @Expose
    private int mState;
    @Expose
    private DateTime mTimestamp;
    @Expose
    private int mPriority;

    /**
     * New cards start in STATE_DISMISSED, stamped with the current time.
     */
    public BaseCard(int id, int priority, PageController pc) {
        mId = id;
        mPageController = pc;
        mHashSignature = this.getClass().getName().hashCode();
        mState = STATE_DISMISSED;
        this.mTimestamp = new DateTime();
        this.mPriority = priority;
    }

    /**
     * Returns the first card whose runtime class equals clz exactly, so subclasses of clz do not
     * match. A null list yields null.
     */
    static protected BaseCard getCard(ArrayList<BaseCard> cards, Class<?> clz) {
        if( cards == null ) {
            return null;
        }

        for(BaseCard card : cards) {
            if( card.getClass().equals(clz) ) {
                return card;
            }
        }
        return null;
    }

    /**
     * Uses the same exact-class match as getCard and reports whether any card matched; a null list
     * gives false.
     */
    static protected boolean hasCard(ArrayList<BaseCard> cards, Class<?> clz) {
        if( cards == null ) {
            return false;
        }

        for(BaseCard card : cards) {
            if( card.getClass().equals(clz) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first exact-class match. Returning right after remove stops the for-each
     * from asking the iterator for another element once the list has changed, which would throw
     * ConcurrentModificationException.
     */
    static protected boolean removeCard(ArrayList<BaseCard> cards, Class<?> clz) {
        if( cards == null ) {
            return false;
        }

        for(BaseCard card : cards) {
            if( card.getClass().equals(clz) ) {
                cards.remove(card);
                return  true;
            }
        }
        return false;
    }

    /**
     * Reads the top-level "mClassName" string as a fully qualified class name, loads that class
     * and lets JsonUtils build an instance of it. Any failure is logged and yields null, including
     * a missing field, an unknown class or a class that is not a BaseCard.
     */
    public static BaseCard fromJson(String json) {
        try {
            JsonElement asJsonObject = new JsonParser().parse(json).getAsJsonObject().get("mClassName");
            return (BaseCard) JsonUtils.fromJson(json, Class.forName(asJsonObject.getAsString()));
        }
        catch (Exception e)
        {
            AppLog.warn("[Card] deser from json fail. " + e);
            return null;
        }
    }

    public static void fetchDataIT(ArrayList<BaseCard> cards,PageController pageController) {

    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    public PageController getPageController() {
        return mPageController;
    }

    public void setPageController(PageController pageController) {
        this.mPageController = pageController;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public void onDismiss() {
    }

    public DateTime getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        mTimestamp = timestamp;
    }

    public String toJson() {
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        return "Hash: " + mHashSignature + ", Id: " + mId;
    }

    /**
     * Example: priorities 3 and 5 return -2, so the first card sorts earlier. Equal priorities
     * compare ids the same way, and equal ids put the earlier timestamp first.
     */
    @Override
    public int compareTo(BaseCard another) {
        if( mPriority != another.mPriority ) {
            return mPriority - another.mPriority;
        }

        if( mId != another.mId ) {
            return mId - another.mId;
        }
        return mTimestamp.compareTo(another.mTimestamp);
    }

    public void onBindData(View view) {

    }

    /**
     * Navigation callbacks a card reaches through getPageController; getFragmentManager returns
     * the FragmentActivity itself.
     */
    public interface PageController {

        void openPage(Class<?> page);

        void goBack();

        void navigateToPage(int index);

        FragmentActivity getFragmentManager();
    }
}
