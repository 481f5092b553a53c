/*
 * Turns warning (type, value) pairs reported by the scooter into home cards. notify parses a raw
 * byte packet and drops never-show and unknown codes. It records each remaining warning in the
 * abnormal repository, merges the pairs into the provider's warning list, broadcasts
 * ACTION_WARNING and may post an OS notification. fetchDataIT later removes the existing warning
 * cards, merges their pairs with the stored and backup lists, clears the stored list, and rebuilds
 * the cards. Dismissing a card lets the user put its first pair on the never-show list, which is
 * cached in a static array by loadNeverShow, or save it to the backup list.
 */
package com.galmetia.smartclient.card.impl;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.ErrorsMapping;
import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.SmartClientContract;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.HomeErrorType;
import com.galmetia.smartclient.webapi.model.ErrorCodeBehaviorMapping;
import com.google.common.primitives.Ints;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Arrays;

import app.log.AppLog;
import app.maintenance.ScooterAbnormal;

import org.joda.time.DateTime;

public class WarningCard extends BaseCard {

    /**
     * Sent by sendWarningAction through LocalBroadcastManager, so only receivers registered in
     * this process see it.
     */
    public static final String ACTION_WARNING = "com.galmetia.smartclient.warning.act";

	public int[] getCodes() {
		return mCodes;
	}

	public void setCodes(int[] mCodes) {
		this.mCodes = mCodes;
	}
	private static final String TAG = "WarningCard";
    /**
     * A flat array of type/value pairs shared by all cards. It stays null until loadNeverShow
     * runs, and isNerverShow treats null as an empty list.
     */
    private static int[] mNeverShow;	
    @Expose
    private int[] mCodes;

    /**
     * Set when "more" is tapped. fetchDataIT ORs this flag across all removed cards to decide
     * whether to split the pairs into one card per pair.
     */
    private boolean mExpand;
    private boolean mShouldRemove;
    
    /**
     * These view references are reassigned on each getView, so they always point at the most
     * recently inflated view.
     */
    private FlatButton mMessageView;
    private FlatButton mLearningMessageView;
    private FlatButton mExpandMore;
    
    private static void checkWarningCardTypeValue(WarningCard c,ArrayList<Integer> mergeCodes) {
    	
    	// Collect the card's type/value pairs that are known warnings and not set to never show
    	if(c == null) {
			AppLog.error("[WarningCard] fetchDataIT:checkWarningCardTypeValue: skip (card is null)");
    		return;
    	}
    	
    	if(c.mCodes == null ) {
			AppLog.error("[WarningCard] fetchDataIT:checkWarningCardTypeValue: skip (card.mCodes is null)");
    		return;
    	}
    	
		// Expects mCodes to have an even length. Pairs are appended in card order without removing
		// duplicates, so mergeCodes can hold the same pair taken from two cards.
		for (int i = 0; i < c.mCodes.length; i += 2) {
			final int type = c.mCodes[i];
			final int value = c.mCodes[i + 1];
			if(true == isNerverShow(type,value)) {
				AppLog.warn("[WarningCard]checkWarningCardTypeValue:skip (isNerverShow is true) type=" +  type + ", value=" + value);
				continue;
			}
			
			if(ErrorsMapping.getInstance().isWarningCodeInt(type, value) == false) {
				AppLog.warn("[WarningCard]checkWarningCardTypeValue:skip (isWarningCode is false) type=" +  type + ", value=" + value);
    			continue;
       		}

			mergeCodes.add(type);
			mergeCodes.add(value);
		}

    }
    
    public static void fetchDataIT(ArrayList<BaseCard> cardList, PageController controller) {
        // Remove the existing warning cards and collect their codes
        ArrayList<Integer> mergeCodes = new ArrayList<Integer>();
        ArrayList<String> removed = new ArrayList<String>();
        boolean keepExpand = false;
        // The loop walks backwards so that remove(i) does not shift indices that have not been
        // visited yet.
        for (int i = cardList.size() - 1; i >= 0; i--) {
            BaseCard c = cardList.get(i);
            removed.add(c.getClass().getSimpleName());
            if (c.getClass().equals(WarningCard.class) == true) {
                WarningCard w = (WarningCard) c;

            	checkWarningCardTypeValue(w,mergeCodes);
                WarningCard card = (WarningCard) c;
                keepExpand |= card.mExpand;
                cardList.remove(i);
            }
        }

        // The stored list is the inbox that notify fills: its pairs join the removed cards' pairs
        // and the list is emptied. The merged pairs make one card, or one card per pair when a
        // card was expanded.
        int[] stored = mergeWarningBackupList(AppConfig.getInstance().getWarningList());
        // The stored list is cleared right after it is read, so its pairs are folded into cards
        // only once.
        AppConfig.getInstance().clearWarningList();
        // A null stored list is treated as empty. The result starts with the removed cards' pairs,
        // followed by stored pairs that are valid and not already present.
        int[] codes = mergeTypeValue(stored == null ? new int[0] : stored, mergeCodes);
        // The step is 2 when expanded and the whole length otherwise. For 6 codes, keepExpand
        // false gives one card holding all 6, and keepExpand true gives three cards of 2 each. An
        // empty array creates no card.
        for (int i = 0; i < codes.length; i += keepExpand ? 2 : codes.length) {
            WarningCard card = new WarningCard(controller);
            card.mCodes = keepExpand ? Arrays.copyOfRange(codes, i, i + 2) : codes;
            card.mExpand = keepExpand;
            cardList.add(card);
        }
    }

    /**
     * A linear scan over the pairs in arr. It matches type and value together, never a type or
     * value on its own.
     */
    private static boolean isContainWarnTypeValue(int type,int value,ArrayList<Integer> arr) {
    	boolean r = false;
    	for (int i = 0; i < arr.size(); i += 2) {

    		int warn_type = arr.get(i);
    		int warn_value = arr.get(i + 1);
    		if(warn_type == type && warn_value == value) {
    			r = true;
    			break;
    		}
    	}
    	return r;
    }
    
    /**
     * newArr is copied unfiltered, and each pair from oldArr is filtered before it is appended.
     * For example, newArr [1,2] and oldArr [1,2,3,4] give [1,2,3,4] when pair (3,4) is a known
     * warning that is not marked never-show.
     */
    private static int[] mergeTypeValue(int[] oldArr, ArrayList<Integer> newArr) {
    	ArrayList<Integer> arr = new ArrayList<Integer>();
    	arr.addAll(newArr);
        for (int i = 0; i < oldArr.length; i += 2) {
        	int type = oldArr[i];
			final int value = oldArr[i + 1];
    		if(ErrorsMapping.getInstance().isWarningCodeInt(type, value) == false) {
				AppLog.warn("[WarningCard][mergeTypeValue] skip (isWarningCode is false)  type=" +  type + ", value=" + value);
    			continue;
       		}
    		
			if(isNerverShow(type,value)) {
				AppLog.warn("[WarningCard][mergeTypeValue] skip (isNerverShow is true)  type=" +  type + ", value=" + value);
				continue;
			}
			
			boolean found = isContainWarnTypeValue(type, value, arr);
			if (found == true) {
				AppLog.warn("[WarningCard][mergeTypeValue] skip (found is true)  type=" +  type + ", value=" + value);
				continue;
			}

			arr.add(type);
			arr.add(value);
        }
        
        int[] r = new int[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
        	r[i] = arr.get(i);
        }

        return r;
    }
    
    // if backup list is not empty ,clean the list and add it to warning list
    public static int[] mergeWarningBackupList(int[] new_arr) {
    	long[] arr = AppConfig.getInstance().getBackupWarningList();
    	// With nothing backed up, the input is returned unchanged, including when it is null.
    	if(arr == null || arr.length <= 0) {
			AppLog.debug("[Warning]mergeLearningList: skip (arr is null_or_0)" + arr);
    		return new_arr;
    	}
        int[] merged = Utils.mergeBackupList(new_arr, arr);
    	// The backup list is emptied after the merge, so each backed-up entry is added only once.
    	AppConfig.getInstance().setBackupWarningList(new long[0]);
        return merged;
    }
    
    /** Return true if found */
    public static boolean isNerverShow(int type, int value) {
    	// A null cache means nothing is suppressed, so warnings show until loadNeverShow has run
    	// at least once.
    	if(mNeverShow == null) return false;
        for (int i = 0; i < mNeverShow.length; i += 2) {
            if (mNeverShow[i] == type && mNeverShow[i + 1] == value) {
                return true;
            }
        }
        
        return false;
    }
    
    public static void loadNeverShow() {
    	// Only re-reads AppConfig. Callers must call setWarningNeverShow first for the new list to
    	// take effect, as notify and onDismiss do.
    	mNeverShow = AppConfig.getInstance().getWarningNeverShow();
    }

    /**
     * Packet layout: datas[0] holds a pair count, followed by type and value bytes starting at
     * index 1. Three bytes is the smallest packet that holds one pair.
     */
    public static void notify(byte[] datas) {
        if(datas == null) {
			AppLog.error("WarningCard notify: skip (datas is null)");
			return;
        }

        if(datas.length < 3) {
			AppLog.error("WarningCard notify: skip (datas.len < 3)" + Utils.bytesToHex(datas));
			return;
        }

        Context context = AppConfig.getInstance().getContext();

        Bundle result;
        result = context.getContentResolver().call(SmartClientContract.CONTENT_URI, "method_get_enable_all_notifications", null, null);
        // If the provider returns no answer, notifications count as enabled.
        boolean enableAll = result != null ? result.getBoolean("data") : true;

        result = context.getContentResolver().call(SmartClientContract.CONTENT_URI, "method_get_enable_warning_notifications", null, null);
        boolean enableWarning = result != null ? result.getBoolean("data") : true;

        // if enableAll or enableWarning is disabled, return function
        if (enableAll == false || enableWarning == false) {
        	AppLog.warn("[WarningCard] disable warning message." + Utils.bytesToHex(datas));
            return;
        }

        // The never-show list is refreshed from the provider before filtering, but only when the
        // provider reports success.
        result = context.getContentResolver().call(SmartClientContract.CONTENT_URI, "method_get_warning_never_show", null, null);
        if (result != null) {
            boolean res = result.getBoolean("result", false);

            if (res == true) {
                int[] arr = result.getIntArray("data");

				AppConfig.getInstance().setWarningNeverShow(arr);
				loadNeverShow();
            }
        }

        ArrayList<Integer> warnings = new ArrayList<Integer>();
        // The loop stops at the count or at the end of the array, whichever comes first. For
        // [3,t0,v0,t1,v1], two pairs are read. datas[0] is a signed byte, so a count of 128 or
        // more reads as negative and no pair is parsed.
        for (int i = 0; i < datas[0] && 2 + 2 * i < datas.length; i++) {
			// The type keeps its byte sign, while the value is masked to 0..255. A type above 127
			// therefore becomes a negative int in the lookups and in the list.
			byte type = datas[1 + 2 * i];
        	final int index = 1 + 2 * i + 1;
			int value = 0xff & datas[index];

			if (true == isNerverShow(type, value)) {
				AppLog.debug("WarningCard:notify skip (isNerverShow is true) type=" +  type + ", val=" + value);
				continue;
			}

			if(ErrorsMapping.getInstance().isWarningCodeInt(type, value) == false) {
				AppLog.debug("WarningCard:notify skip (can't not find val at ErrorMapping) type=" +  type + ", val=" + value);
				continue;
			}

			warnings.add(Integer.valueOf((int) type));
			warnings.add(Integer.valueOf(value));

	    	ScooterAbnormal.ScooterWarning warning = new ScooterAbnormal.ScooterWarning(type, value, new DateTime());
	    	App.getDIComponent().provideScooterAbnormalRepository().addOrUpdateWarning(warning);

			// GA dimension: warning code
			int warningVal = (type & 0xff);
			// The type and value are packed into a single number, type times 256 plus value. For
			// example, type 3 with value 5 gives 773.
			warningVal *= 256;
			warningVal += (value & 0xff);
			TrackHelper.logTrackCustom("warning_code", String.valueOf(warningVal));
        }

		// Fewer than 2 entries means no pair survived filtering, so nothing is stored, broadcast
		// or notified.
		if (warnings.size() < 2) {
			AppLog.debug("WarningCard:notify skip (warnings.size() is less than 2)" + warnings.size());
			return;
		}

        // The description and the OS-notification flag come from the packet's first pair only, not
        // from the filtered list.
        ErrorCodeBehaviorMapping errMapping = ErrorsMapping.getInstance().getErrorItemByCode(datas[1], datas[2]);
        boolean osNotify = false;
        String description = null;
        
        if (errMapping != null) {
            osNotify = errMapping.TriggerOSNotification;
            description = errMapping.getDescription();
        } else {
            AppLog.warn("[WarningCard] No defined warning Description (errMapping is null): " + datas[1]  + ", " + datas[2]);
            return;
        }

        if (description == null) {
            AppLog.warn("[WarningCard] No defined warning Description: " + datas[1] + ", " + datas[2]);
            return;
        }

        // Clear and add warning;
        int[] arr = null;
        // The stored list is merged after the fresh warnings: packet pairs come first, then stored
        // pairs not already present. A missing response is replaced by an empty Bundle so it can
        // still carry the data to the set call.
        result = context.getContentResolver().call(SmartClientContract.CONTENT_URI, "method_get_warning_list", null, null);
        if (result == null) result = new Bundle();
        if (result.getBoolean("result", false) == true) {
            arr = result.getIntArray("data");

            if (arr != null) {
                for (int wi = 0; wi < arr.length; wi += 2) {
                    int type = arr[wi];
                    int value = arr[wi + 1];

                    boolean found = false;
                    for (int i = 0; i < warnings.size(); i += 2) {
                        if (warnings.get(i) == type && warnings.get(i + 1) == value) {
                            found = true;
                            break;
                        }
                    }
                    
                    // If the warning does not exist, add the data
                    if (found == false) {
                        warnings.add(Integer.valueOf(type));
                        warnings.add(Integer.valueOf(value));
                    }
                }
            }
        }

        result.putIntArray("data", Ints.toArray(warnings));
        context.getContentResolver().call(SmartClientContract.CONTENT_URI, "method_set_warning_list", null, result);
        // The broadcast comes after the set call, so receivers that read the list see the merged
        // pairs.
        sendWarningAction(context);
        
        AnalyticsLogger.logAppHomeError(HomeErrorType.DASHBOARD_WARNING);

        // The list is stored and broadcast even when this warning does not raise an OS
        // notification.
        if (osNotify == false) {
        	AppLog.debug("[WarningCard]notify: skip (os_notify is false)" + description + "," + datas[1] + ", " + datas[2]);
        	return;
        }

        // Notification that opens the warning detail page
        Intent intent = new Intent(AppConfig.getInstance().getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("switchPage", 24);
        // The detail extra carries the first pair's value masked to 0..255, not its type.
        intent.putExtra("showWarningDetail", datas[2] & 0xff);
        
        String title = context.getString(R.string.notification_title);
        
        Utils.showNotificationWithIntent(title, description, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT, Notification.FLAG_AUTO_CANCEL);
    }
    
    public static void saveToBackupWarningList(int datas0, int datas1, long millis) {
        long[] arr = Utils.saveToBackupList(datas0, datas1, millis, AppConfig.getInstance().getBackupWarningList());
        // The backup list is only overwritten when Utils returns an array, so the previous backup
        // stays on failure.
        if(arr != null) {
            AppConfig.getInstance().setBackupWarningList(arr);
        } else {
            AppLog.error("WarningCardsaveTpBackupWarningList: skip (ar is null)");
        }
    }
    
    public static void sendWarningAction(Context context) {
        Intent intent = new Intent(ACTION_WARNING);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public WarningCard(PageController controller) {
        // No state is set here; getView sets it from the number of pairs each time it builds the
        // view.
        super(1100, 5, controller);
    }

    public boolean shouldRemove() {
    	return mShouldRemove;
    }

    @Override
    public void onDismiss() {
        // Only the first pair is offered for never-show or backup. The negative path reads
        // codes[0] and codes[1] directly, so it needs at least one pair.
        final int[] codes = mCodes;
        final ArrayList<Integer> list = new ArrayList<Integer>();
        if(codes != null && codes.length > 1) {
            list.add(codes[0]);
            list.add(codes[1]);
        }
        DialogHelper.showWarningNeverShowDialog(getPageController().getFragmentManager(), new DialogHelper.PosNegListener() {
            @Override
            public void onPosClicked() {
                // The new never-show list is the first pair followed by every existing entry, with
                // no duplicate check. Without a pair, the existing list is written back unchanged.
                int[] arr = AppConfig.getInstance().getWarningNeverShow();

                if (arr != null) {
                	for (int i : arr) {
                		list.add(i);
                	}
                }
                
                int[] result = new int[list.size()];
                for (int i = 0; i< list.size(); i++) {
                	result[i] = list.get(i);
                }
                
                AppConfig.getInstance().setWarningNeverShow(result);
                WarningCard.loadNeverShow();
            }

            @Override
            public void onNegClicked() {
                WarningCard.saveToBackupWarningList(codes[0], codes[1], System.currentTimeMillis());
            }
        }, true);
    }

    public void performDetailDialog(int index) {
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppLog.debug("WarningCard getView+" + position + "," + convertView + "," + parent + "," + Thread.currentThread().getId());
        Context context = AppConfig.getInstance().getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new layout is inflated on every call, and the fields below are rebound to it.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.card_warning, parent, false);
        
        mMessageView = (FlatButton) root.findViewById(R.id.message);
        mLearningMessageView = (FlatButton) root.findViewById(R.id.learning_message);
        mExpandMore = (FlatButton) root.findViewById(R.id.expand_more);
        View cardLayout = root.findViewById(R.id.card_layout);
        mExpandMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PageController controller = getPageController();
                // mExpand is set before the page opens, so the next fetchDataIT splits the pairs
                // into one card per pair.
                mExpand = true;
                if (controller != null) {
                    controller.openPage(WarningCard.class);
                }
            }
        });

        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With more than one pair, tapping the card acts like tapping "more". With a
                // single pair, only tracking runs, using the same type*256+value packing as
                // notify.
                if (mCodes.length > 2) {
                    mExpandMore.performClick();
                } else {
                    // Google GTM tag
                    TrackHelper.logTrackScreen("home_page", "dashboard_warning_smartcard");

                    if (mCodes.length == 2) {
                        // Google GTM tag with the warning code
                        int warningVal = (mCodes[0] & 0xff);
                        warningVal *= 256;
                        warningVal += (mCodes[1] & 0xff);
                        TrackHelper.logTrackScreen("HOME", String.valueOf(warningVal));
                    }
                }
            }
        });
        
        // State 0 is the default, and it becomes 1 only when the card holds more than one pair.
        setState(0);
        if(mCodes != null) {
            if (mCodes.length > 2) {
                ViewGroup.LayoutParams p = cardLayout.getLayoutParams();
                p.height = context.getResources().getDimensionPixelSize(R.dimen.card_item_s_height_more);
                cardLayout.setLayoutParams(p);
                // The count shown is the number of pairs minus one. For example, 6 codes give 3
                // pairs and show "2" more.
                mExpandMore.setText(String.format(context.getResources().getString(R.string.warning_card_more), mCodes.length / 2 - 1));
                mExpandMore.setVisibility(View.VISIBLE);
                setState(1);
            }
            
            // With null codes, the view is returned without binding, keeping the layout's default
            // content.
            onBindData(root);
        }

        return root;
    }

    @Override
    public void onBindData(View view) {
    
        // Only the first pair is shown. An empty description marks the card for removal and
        // returns before the warning background is applied. A null mapping only logs, and the
        // background is still set.
        ErrorCodeBehaviorMapping errorMapping = ErrorsMapping.getInstance().getErrorItemByCode(mCodes[0], mCodes[1]);
        if(errorMapping != null) {
            String description = errorMapping.getDescription();
            if(description != null && description.length() > 0) {
            	AppLog.debug("WarningCard onBindData+" + description + "," + view);
                mMessageView.setText(description);
            } else {
                AppLog.warn("[WarningCard] No defined warning: " + mCodes[0] + ", " + mCodes[1]);
                mShouldRemove = true;
                getPageController().openPage(WarningCard.class);
                return;
            }
        } else {
        	AppLog.error("[WarningCard] onBindData skip (errMapping is null)");
        }

        ((ImageView) view.findViewById(R.id.warningcard_background)).setImageResource(R.drawable.warningcard_warning);
        ((ViewGroup) view.findViewById(R.id.warning_layout)).setVisibility(View.VISIBLE);
    }
}
