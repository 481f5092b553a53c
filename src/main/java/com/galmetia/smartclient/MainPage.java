/*
 * Home screen fragment that shows a scrollable list of status cards under an ad header and a row
 * of remote buttons that lock, unlock, open the trunk or toggle the boost lock through
 * ScooterServiceBinder. Startup runs through PageHandler: onCreateView sends APP_INITIALIZE or
 * APP_STARTUP, initialization loads plates through PlateCallback and then sends APP_STARTUP, and
 * startup builds the card adapter once the action bar title animation is idle. Card refreshes are
 * posted to the handler with a delay and, when the adapter refuses them, queued in
 * retryRefreshCards, which onDataRefreshed drains one batch at a time. Local broadcasts from
 * BleReceiver and ObcReceiver and shared-preference changes choose which cards to refresh and how
 * the remote buttons are laid out. onFragmentResumed and onFragmentPaused swap the visible-page
 * preference listener with the paused-page one and register or unregister both receivers.
 */
package com.galmetia.smartclient;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import kit.ui.widget.list.dismiss.DismissableCallback;
import kit.ui.widget.list.dismiss.DismissableManager;
import org.jetbrains.annotations.NotNull;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.log.AppLog;

import com.galmetia.smartclient.ad.AdPagerView;
import com.galmetia.smartclient.ad.CustomRelativeLayout;
import com.galmetia.smartclient.btservice.FWVersionData;
import com.galmetia.smartclient.btservice.ObcManager;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.card.BaseCard;
import com.galmetia.smartclient.card.CardAdapter;
import com.galmetia.smartclient.card.CardListView;
import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.card.impl.ErrorCard;
import com.galmetia.smartclient.card.impl.FotaBatteryCard;
import com.galmetia.smartclient.card.impl.FotaScooterCard;
import com.galmetia.smartclient.card.impl.HcErrorCard;
import com.galmetia.smartclient.card.impl.HcPairCard;
import com.galmetia.smartclient.card.impl.ObcBatteryCard;
import com.galmetia.smartclient.card.impl.ObcErrorCard;
import com.galmetia.smartclient.card.impl.ObcWarningCard;
import com.galmetia.smartclient.card.impl.ParkingCard;
import com.galmetia.smartclient.card.impl.WarningCard;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.BLEImageButton;
import com.galmetia.smartclient.control.BaseFragment;
import com.galmetia.smartclient.control.FlatButton;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.customize.RegularScanManager;
import com.galmetia.smartclient.device.MessageSink;
import com.galmetia.smartclient.message.fcm.GoogleFirebaseMessagingService;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.IntPair;
import com.galmetia.smartclient.noti.HomeChargerNotification;
import com.galmetia.smartclient.settings.SettingsPage2;
import com.galmetia.smartclient.setup.FotaScooterPage;
import com.galmetia.smartclient.setup.PatternsManager;
import com.galmetia.smartclient.tips.TipsManager;
import com.galmetia.smartclient.util.AnimationPlayerManager;
import com.galmetia.smartclient.util.AppEulaUtil;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TrackHelper;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsCategory;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.HandlebarLockSource;
import com.galmetia.smartclient.analytics.LockSource;
import com.galmetia.smartclient.analytics.TrackingAction;
import com.galmetia.smartclient.task.AppEulaVerifyTask;
import com.galmetia.smartclient.task.GetSettingsTask;
import com.galmetia.smartclient.task.GoStationMapTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.GetAppForceUpdateOutData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Implements the action bar animation listener so that a card adapter requested while the title is
 * animating can be built from onAnimationFinished instead of being lost.
 */
public class MainPage extends HostedFragment implements ActionBar.ActionBarAnimationListener {
	private static final String TAG = "MainPage";

	/**
	 * Holds the ad header, the remote-buttons header and the cards; it is null until onCreateView,
	 * so updateBleUI and the BLE receiver check it before use.
	 */
	private CardListView listView;
	/**
	 * Null until initCardAdapter runs after startup, so most preference handlers and posted
	 * refreshes check it and skip their work while it is missing.
	 */
	private CardAdapter cardAdapter;
	/**
	 * Made visible by the adapter's onInitialized when no card exists yet and hidden again at the
	 * end of every onDataRefreshed.
	 */
	private View progressView;
	/**
	 * Measured by updateActionBarAlpha to work out how far the ad header has scrolled above the
	 * action bar.
	 */
	private ViewGroup headerContainer;
	private AdPagerView adView;
	/**
	 * The first WarningCard found after a refresh; kept so a warning detail requested through the
	 * launch intent can be opened on it.
	 */
	private WarningCard warningCard;
	
	/**
	 * Created in onCreate; runs the startup messages and every delayed card refresh on the main
	 * thread, and holds the page only weakly.
	 */
	PageHandler handler;
	
	/**
	 * Set by pull-to-refresh and cleared by onDataRefreshed, so tip 1 appears only after a manual
	 * refresh.
	 */
	private boolean refreshRequested;
	
	/**
	 * Set once startup has asked for the card adapter, so a finished title animation can create
	 * it.
	 */
	private boolean cardAdapterPending = false;
	
	/**
	 * Kept so checkAppVersion does not start a second settings request while one is still running.
	 */
	private GetSettingsTask appVersionTask;

	/**
	 * Header inflated in initBleButtons; updateSecurityBoostButton looks up the boost-lock button
	 * inside it, so that method needs initBleButtons to have run first.
	 */
	private View bleHeaderView;
	
	private BleReceiver bleReceiver = new BleReceiver();
	
	/**
	 * Receives the scooter picked in the selection dialog when several plates exist, stores it as
	 * the default, marks the app initialized and starts the page; the weak reference lets the
	 * dialog outlive the page without keeping it alive.
	 */
	private static class DefaultScooterCallback implements SelectScooterDialog.OnScooterChangedListener {
		private WeakReference<MainPage> pageRef;

		@Override
		public void onScooterChanged(ScooterData newScooter, ScooterData oldScooter) {
			// When the page has already been collected the choice is dropped before anything is
			// saved.
			MainPage page = pageRef.get();
			if (page == null) {
				return;
			}
			
			// set default scooter
			AppLog.debugTagged(TAG, "default scooter set.");
			AppLog.debugTagged(TAG, "default obb url" + newScooter.getAssetUrl());
			AppConfig.getInstance().setDefScooter(newScooter);
			AppConfig.getInstance().setInitialized(true);
			
			Message msg = new Message();
			msg.what = PageHandler.APP_STARTUP;
			// arg1 1 makes doAppStartUp skip the station map task, which the initialization path
			// has just run.
			msg.arg1 = 1;
			page.handler.sendMessage(msg);
		}
		
		/**
		 * Replaces the reference only when a different page is passed, so repeated calls from the
		 * same page keep the existing reference.
		 */
		public void setPageRef(MainPage page) {
			if (pageRef == null || pageRef.get() != page) {
				pageRef = new WeakReference<MainPage>(page);
			}
		}
	}
	
	/**
	 * Callback for the GoStationMapTask started by doAppInitialize; on success it reads the plates
	 * stored in AppConfig and chooses between the no-scooter dialog, direct startup and the
	 * scooter selection dialog.
	 */
	private static class PlateCallback implements WebApiTask2.Callback {
		private WeakReference<FragmentActivity> activityRef;
		private WeakReference<MainPage> pageRef;
		
		private DefaultScooterCallback scooterCallback = new DefaultScooterCallback();
		
		/**
		 * Zero plates shows the no-scooter dialog and posts no startup; one plate marks the app
		 * initialized and sends APP_STARTUP with arg1 1; two or more open the selection dialog,
		 * and DefaultScooterCallback sends the startup after a choice.
		 */
		private void handlePlates(FragmentActivity activity, MainPage page) {
			HashSet<PlateData> plates = AppConfig.getInstance().getPlates();
			
			if (plates.size() == 0) {
				DialogHelper.showNoScooterDialog(activity, false);
			} else if (plates.size() == 1) {
				AppConfig.getInstance().setInitialized(true);
					
				Message msg = new Message();
				msg.what = PageHandler.APP_STARTUP;
				msg.arg1 = 1;
				page.handler.sendMessage(msg);
			} else {
				// Hands the current page to the scooter callback so the later choice reaches this
				// page's handler.
				scooterCallback.setPageRef(pageRef.get());
				DialogHelper.showSelectScooterDialog(activity, scooterCallback);
			}
		}
		
		/**
		 * Must be called before the task executes because both callbacks dereference activityRef;
		 * the activity reference is renewed on every call, the page reference only when the page
		 * changes.
		 */
		public void setPageRefs(FragmentActivity activity, MainPage page) {
			if (pageRef == null || pageRef.get() != page) {
				pageRef = new WeakReference<MainPage>(page);
			}
			
			activityRef = new WeakReference<FragmentActivity>(activity);
		}
		
		@Override
		public void onFail(ErrorData error) {
			FragmentActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			
			if (pageRef.get() == null) {
				return;
			}
			
			DialogHelper.dismissAllDialogs();
			DialogHelper.showInitFailDialog(activity);
		}
		
		@Override
	    public void onSuccess(Object successData) {
			FragmentActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			
			MainPage page = pageRef == null ? null : pageRef.get();
			if (page == null) {
				return;
			}

			// Closes the init dialog before any plate dialog is opened, so the two never stack.
			DialogHelper.dismissAllDialogs();
			handlePlates(activity, page);
		}
	}

	private final PlateCallback plateCallback = new PlateCallback();

	/**
	 * Handles the GetSettingsTask result started by checkAppVersion and opens the force-update
	 * page when the server reports a newer build under rule 0.
	 */
	private static class ForceUpdateCallback implements WebApiTask2.Callback {
		private WeakReference<FragmentActivity> activityRef;
		private WeakReference<MainPage> pageRef;

		public void setPageRefs(FragmentActivity activity, MainPage page) {
			if (pageRef == null || pageRef.get() != page) {
				pageRef = new WeakReference<MainPage>(page);
			}

			activityRef = new WeakReference<FragmentActivity>(activity);
		}

		@Override
		public void onFail(ErrorData error) {
			// A failed request is only logged; the page carries on and the next resume asks again.
			AppLog.debugTagged(TAG, "GetAppForceUpdateCallback onFail()");
		}

		@Override
		public void onSuccess(Object successData) {
			FragmentActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			BaseFragment page = pageRef == null ? null : pageRef.get();
			if (page == null || successData == null) {
				return;
			}

			// A result arriving while the page is paused is dropped; checkAppVersion runs again on
			// the next resume.
			if (page.isPaused()) {
				AppLog.debugTagged(TAG, "GetAppForceUpdateCallback onSuccess() pause is called");
				return;
			}

			GetAppForceUpdateOutData outdata = (GetAppForceUpdateOutData) successData;
			// Only a BuildNumber greater than 14002 continues: 14002 returns here, 14003 goes on
			// to the rule check.
			if (14002 >= outdata.BuildNumber) {
				AppLog.debugTagged(TAG, "GetAppForceUpdateCallback onSuccess() no need to update 14002 " + outdata.BuildNumber);
				return;
			}

			// Any rule other than 0 is logged and ignored, so no page opens.
			if (outdata.Rule != 0) {
				AppLog.debugTagged(TAG, "GetAppForceUpdateCallback onSuccess() invalid rule:" + outdata.Rule);
				return;
			}

			// Uses the localized server message, falling back to the built-in string when that
			// comes back empty.
			String localizedMsg = Utils.getLocalizedValue(outdata.Message);
			if (TextUtils.isEmpty(localizedMsg)) {
				localizedMsg = activity.getString(R.string.force_update_popup_msg);
			}

			AppLog.debugTagged(TAG, "GetAppForceUpdateCallback onSuccess() show force update page");
			NaviUtils.openForceUpdatePage(activity, localizedMsg);
		}
	}

	private final ForceUpdateCallback forceUpdateCallback = new ForceUpdateCallback();

	/**
	 * Queue of card-class batches whose refresh the adapter refused; a null entry stands for
	 * refresh-all and replaces everything else, and onDataRefreshed removes and reposts the head
	 * batch once, without requeueing it.
	 */
	private ArrayList<ArrayList<Class<?>>> retryRefreshCards = new ArrayList<ArrayList<Class<?>>>();

	/**
	 * Drives the periodic battery-card refresh that onFragmentResumed schedules under id 1024;
	 * onFragmentPaused cancels it and a BT connection change skips its next tick.
	 */
	private RegularScanManager scheduler = new RegularScanManager();

	// show FOTA card
	private void showFotaCardIfNeeded() {
		long showCard = AppConfig.getInstance().getFotaUpdateShowCard();
		if (0 != showCard) {
			if (1 == showCard) {
				showCardDelayed(FotaScooterCard.class, false, 10000);
			} else {
				showCardDelayed(FotaScooterCard.class, true, 1000);
			}
		}
	}

	/**
	 * True while mainPrefListener is registered and false while fotaPrefListener is; onCreateView,
	 * onFragmentResumed, onFragmentPaused and onDestroyView flip it together with the
	 * registrations so only one of the two listeners is active at a time.
	 */
	private boolean receiversRegistered = false;
    
	// registered while the page is paused
    private SharedPreferences.OnSharedPreferenceChangeListener
    fotaPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, final String key) {
        	// Any exception in the handler is caught and logged so a bad preference value cannot
        	// break the listener chain; a null key also ends up here because switch on a null
        	// String throws.
        	try {
        		switch(key) {
        			case "AppSettings_FotaUpdate_Show_Card": {
	    				boolean isSetupActivity = NaviUtils.isSetupWizardActive();
	    	    		AppLog.debug("[MainPage] mOnPauseFotaCheck(PREF_FOTAUPDATE_SHOW_CARD): isFotaPage=" + isSetupActivity + "," + AppConfig.getInstance().getFotaUpdateShowCard());
        				
	        			// While the setup wizard is active the card is not posted; the change is
	        			// not replayed later.
	        			if (!isSetupActivity) {
	        				showFotaCardIfNeeded();
	        			}
	
	                	break;
        			}
        		}
        	} catch(Exception e) {
			    AppLog.errorTagged(TAG, "OnPreferenceCheckFota:" + e + "," + Utils.getStackTrace(e));
        	}	
        }
    };

    // registered while the page is visible
    private SharedPreferences.OnSharedPreferenceChangeListener
    mainPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, final String key) {
        	// Exceptions from any branch, including a null key in the switch, are caught and
        	// logged at the bottom.
        	try {
        	switch(key) {
    			case "AppSettings_change_key_fail": {
        			AppLog.debugTagged(TAG, " PREF_CHANGE_KEY_FAIL:" + AppConfig.getInstance().getChangeKeyFail());
        			break;
    			}
    			case "AppSettings_BLEClientConnectionState": {
    				// The battery card is refreshed only when the service reports an unlocked
    				// connection; other connection changes are ignored here.
    				boolean isSecUnlock = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
    				AppLog.debugTagged(TAG, "PREF_BLE_CLIENT_CONNECTION_STATE: isScooterUnlockedConnect=" + isSecUnlock);
    				
    				if (isSecUnlock) {
    					// show battery card
        				showCard(BatteryCard.class, true);
    				}

    				break;
    			}
        		case "AppSettings_preferred_refresh_data": {
        			// Refreshes through refreshForClass with null, the same call pull-to-refresh
        			// uses; before the adapter exists the change is only logged.
        			if (cardAdapter != null) {
        				cardAdapter.refreshForClass(null);
        			} else {
        				AppLog.warnTagged(TAG, "PREF_PREFERRED_REFRESH_DATA is null");
        			}
        			break;
        		}
    			case "AppSettings_FotaUpdate_Show_Success": {
    				// The flag is cleared before the dialog opens, so it is shown once; that write
    				// fires this listener again with the flag false, which does nothing, and
    				// confirming the dialog removes the FOTA notification on the server.
    				if (AppConfig.getInstance().isFotaUpdateShowSuccess()) {
	    				AppLog.debugTagged(TAG, "NaviUtils.isFotaPageActivity:" + NaviUtils.isSetupWizardActive());
	    				
	    				if (!NaviUtils.isSetupWizardActive()) {
	    					AppConfig.getInstance().setFotaUpdateShowSuccess(false);
	    					DialogHelper.showFotaSuccessDialog(getActivity(),
	    							new DialogHelper.ConfirmCallback() {
	    								@Override
	    								public void onConfirm() {
	    									// remove fota notify from server
	    									FotaScooterPage.removeFotaNotify();
	    								}
	    							});
	    				}
    				}
    				break;
    			}
    			case "AppSettings_FotaUpdate_Show_Card": {
    				AppLog.debugTagged(TAG, "PREF_FOTAUPDATE_SHOW_CARD: ver=" + 
    						AppConfig.getInstance().getScooterFwVersion().getFWVersion());
    	    		
    				showFotaCardIfNeeded();
            		break;
    			}
    			// A new last-known location refreshes the cards through refreshForClass with null,
    			// skipped while the adapter is not built.
    			case "AppSettings_LastKnownLocation": {
    				if (cardAdapter != null) {
    					cardAdapter.refreshForClass(null);
    				}
    				break;
    			}  
    			case "AppSettings_EngineStatus": {
    				// Engine on refreshes at once; engine off schedules one refresh 12 s later,
    				// and the delayed runnable checks isAdded and the adapter because the page may
    				// be gone by then.
    				if (AppConfig.getInstance().isEngineStatus()) {
    					cardAdapter.refreshForClass(null);
    				} else {
    					// recheck engine status later if engine off
    					final Runnable engineOffRefreshRunnable = new Runnable() {
    						@Override
    						public void run() {
    							if (isAdded() && cardAdapter != null) {
    								cardAdapter.refreshForClass(null);
    							}
    						}
    					};
    					final int ENGINE_REFRESH_DELAY = 12000;
    					handler.postDelayed(engineOffRefreshRunnable, ENGINE_REFRESH_DELAY);
    				}
    				break;
    			} 
    			case "AppSettings_BTClientConnectionState": {
    				FWVersionData fwversion = AppConfig.getInstance().getScooterFwVersion();
    				AppLog.debugTagged(TAG, "notification:" + "connection state change: " + 
    					ScooterServiceBinder.getInstance().isScooterUnlockedConnect() + ", fwver=" + 
    					(fwversion != null ? fwversion.getFWVersion() : null));
    				
    				// reset battery card / fota card back to normal views
    				ArrayList<Class<?>> cards = new ArrayList<Class<?>>();
    				cards.add(BatteryCard.class);
    				cards.add(FotaScooterCard.class);
    				showCards(cards, true);
    				scheduler.skipNextTick(1024);
    				break;
    			}
    			case "AppSettings_HomeChargerNotification": {
    	    		// The state comes from the parsed notification JSON; one value can match
    	    		// several branches, e.g. 3 posts HcErrorCard, BatteryCard and FotaBatteryCard
    	    		// as three separate 1 s refreshes, while 4 posts only HcPairCard.
    	    		int id = HomeChargerNotification.fromJson(AppConfig.getInstance().getHomeChargerNotification()).Data.State;
    	    		AppLog.debugTagged(TAG, "hc:notification:id: " + id);
    	    		if (4 == id) {
    					AppLog.debugTagged(TAG, "notification:HcPairCard...");
    					showCard(HcPairCard.class, true);
    				}

    				if (20 == id || 25 == id || 21 == id || 22 == id || 23 == id || 24 == id || 3 == id) {
    					AppLog.debugTagged(TAG, "notification:HcErrorCard...");
    					showCard(HcErrorCard.class, true);
    				}
    				
    				if (1 == id || 2 == id || 3 == id) {
    					AppLog.debugTagged(TAG, "notification:BatteryCard...");
    					showCard(BatteryCard.class, true);
        			}
    	    		
    	    		if (11 == id || 13 == id || 14 == id || 3 == id) {
    	    			AppLog.debugTagged(TAG, "notification:FotaBatteryCard...");
    	    			showCard(FotaBatteryCard.class, true);
    				}
        	    	break;
    			}
    		}
        	} catch(Exception e) {
			    AppLog.errorTagged(TAG, "OnSharePref:" + e + "," + Utils.getStackTrace(e));
        	}
        }
    };
	
	/*
	 * Region normal card Refresh / remove card functions
	 */
	private void showCard(Class<?> clazz, boolean isRefresh) {
		// Default path for single-card refreshes: a 1 s delay before postRefreshCards.
		this.showCardDelayed(clazz, isRefresh, 1000);
	}
	
	private void showCardDelayed(Class<?> clazz, boolean isRefresh, int delay) {
		// A null class becomes a null list, which postRefreshCards treats as refresh-all when
		// queueing a retry.
		if (clazz == null) {
			this.postRefreshCards(null, isRefresh, delay);
		} else {
			ArrayList<Class<?>> cards = new ArrayList<Class<?>>();
			cards.add(clazz);
			this.postRefreshCards(cards, isRefresh, delay);
		}		
	}
	
	/**
	 * Same 1 s delay as showCard, for a batch of card classes.
	 */
	private void showCards(ArrayList<Class<?>> list, boolean isRefresh) {
		this.postRefreshCards(list, isRefresh, 1000);
	}

	private void postRefreshCards(final ArrayList<Class<?>> cards, final boolean isRefresh, int delay) {
		// Runs after the delay on the page handler; a request reaching a missing adapter is
		// dropped without a retry, and when refreshCards returns false only isRefresh requests are
		// queued in retryRefreshCards.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (cardAdapter == null) {
					return;
				}
				if (cardAdapter.refreshCards(cards) == false) {
					if (true == isRefresh) {
						if (cards == null) {
							AppLog.debugTagged(TAG, "[MainPage][Refresh]added to refresh retry...(refresh all)");

							// Refresh-all covers every pending batch, so the queue is replaced by
							// a single null entry.
							retryRefreshCards.clear();
							
							retryRefreshCards.add(null);
						} else {
							// Works on a copy of the queue and assigns it back at the end; when a
							// refresh-all entry is already queued it returns without changing
							// anything.
							ArrayList<ArrayList<Class<?>>> cardList = (ArrayList<ArrayList<Class<?>>>) retryRefreshCards.clone();
							
							// has refresh-ALL already?
							for(int i=0; i<cardList.size(); i++) {
								if (cardList.get(i) == null) { 
									AppLog.debug("[MainPage][Refresh]added to refresh retry...list- (skip, already has refresh all) ");
									dumpRetryCards(cardList);
									return;
								}
							}
							
							// An empty class list is not queued at all.
							if(cards.size() > 0) {
								// The first batch becomes a new entry; later ones are merged into
								// the last entry without duplicates, e.g. a queue of
								// [[BatteryCard]] plus [BatteryCard, FotaScooterCard] becomes
								// [[BatteryCard, FotaScooterCard]].
								if (cardList.size() <= 0) { // first one
									cardList.add(cards);
								} else {
									ArrayList<Class<?>> lastCards = cardList.get(cardList.size() - 1);
									
									for (Class<?> c : cards) {
										if (lastCards.contains(c)) { // skip if already has this...
											AppLog.debugTagged(TAG, "[MainPage][Refresh] retry list already has it, " + c.getSimpleName());
										} else {
											lastCards.add(c);
										}
									}
								}
								retryRefreshCards = cardList;	
							} else {
								AppLog.debugTagged(TAG, "[MainPage][Refresh]added to refresh retry...list- (skip) lc=0");
							}
						}
					}
				}
			}
		}, delay);
	}

	/**
	 * Writes each queued batch to the debug log, one line per card class, or one line for a
	 * refresh-all entry; exceptions are logged rather than thrown.
	 */
	private void dumpRetryCards(ArrayList<ArrayList<Class<?>>> retryCards) {
		try 
		{
			int i = 0;
			
			for(ArrayList<Class<?>> list: retryCards) {
				if (list == null) {
					AppLog.debugTagged(TAG, "[MainPage][Refresh]dumpRetryCard: " + i + ",null");
					continue;
				}
				 
				for (int k=0; k<list.size(); k++)
				{
					AppLog.debugTagged(TAG, "[MainPage][Refresh]dumpRetryCard:[" + i + "," + k + "]=" + list.get(k));
				}
				i++;
			}
		} catch(Exception e) {
			AppLog.error("MainPage dumpRetryCard:" + e + "," + Utils.getStackTrace(e));
		}
	}
    
	/**
	 * Clears the cached battery capacity and its timestamp; called on the resume reset flag and
	 * from the pairing dialog.
	 */
	private void resetChangeKeyState() {
		AppConfig.getInstance().setBatteryCapacityTimestamp(null);
		AppConfig.getInstance().setBatteryCapacity(-1);
	}
	
	/**
	 * Clears the stored change-key data of the default scooter only when its ECU change-key
	 * support flag is 1: support, result and device key are reset, the service drops its key data
	 * and isBtConnected(0) is called; a missing default scooter ends in the catch and is only
	 * logged.
	 */
	public static void resetChangeKeyData() {
		try {
			AppLog.debugTagged(TAG, "resetChangeKeyData+");
			
			UUID id = AppConfig.getInstance().getDefScooter().getId();

			int support = AppConfig.getInstance().getEcuSupportChangeKey(id);
			
			if (support == 1) {
				// clear key data
				AppConfig.getInstance().setChangeKeyEcuSupport(id, 0);
				AppConfig.getInstance().setChangeKeyResult(id, 0);
				AppConfig.getInstance().setChangeKeyDeviceKey(id, null);
				
				ScooterServiceBinder.getInstance().clearKeyData();
				ScooterServiceBinder.getInstance().isBtConnected(0);
			}

			AppLog.debugTagged(TAG, "resetChangeKeyData-" + support);
		} catch(Exception e) {
			AppLog.debugTagged(TAG, "resetChangeKeyData:" + e + "," + Utils.getStackTrace(e));
		}
	}
	
	/**
	 * Local broadcast receiver, registered in onFragmentResumed and unregistered in
	 * onFragmentPaused, that turns error-mapping, warning, FOTA and charger broadcasts into card
	 * refreshes; inited guards against a second registration.
	 */
	private class ObcReceiver extends BroadcastReceiver {
		boolean inited = false;
		protected ObcRefreshTask refreshTask = new ObcRefreshTask();
		
		/**
		 * Also removes any pending refreshTask from the handler so no charger refresh runs after
		 * the page is paused.
		 */
		public void deInitReceiver(Activity activity) {
	    	try {
	    		AppLog.debug("MainPage obc#deInitReciever: (mInited=" + inited + ", recver=" + this + ", act=" + activity);
				inited = false;
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
				removeRefreshCallbacks();
	    	} catch(Exception e) {
	    		AppLog.error("MainPagedeInitReciever:" + e + "," + Utils.getStackTrace(e));
	    	}
		}
		
		@Deprecated
		protected void doRegularRefresh(int ms) {
			AppLog.debug("MainPage obc#doRegularRefresh:" + ms);
			
			handler.removeCallbacks(refreshTask);
		}
	    
	    public void initReceiver(Activity activity) {
	    	try {
	    		AppLog.debug("MainPage obc#initReceiver: (mInited=" + inited + ", recver=" + this);
	    		
	    		// Returns when already registered, so repeated resumes do not add a second
	    		// registration.
	    		if (inited) return;

	    		IntentFilter filter = new IntentFilter();
	    		
	    		filter.addAction("com.galmetia.smartclient.charger.act");
	    		filter.addAction("com.galmetia.smartclient.warning.act");
	    		filter.addAction("com.galmetia.smartclient.fota.act");
	    		filter.addAction("com.galmetia.smartclient.errmapping.act");
	    		
	    		LocalBroadcastManager.getInstance(activity).registerReceiver(this, filter);
	    		
	    		inited = true;
	    	} catch(Exception e) {
	    		AppLog.error("MainPageinitReceiver:" + e + "," + Utils.getStackTrace(e));
	    	}
	    }
		
		protected void removeRefreshCallbacks() {
			handler.removeCallbacks(refreshTask);
		}
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	try {
	    		// A null context or intent is logged and ignored.
	    		if (context == null || intent == null) {
	    			AppLog.warn("MainPage obc#ChargerActionReceiver:" + context + "," + intent);
	    			return;
	    		}
		
				// The first three actions are checked independently and each posts its own card;
				// only the charger action enters the state chain below.
				if ("com.galmetia.smartclient.errmapping.act".equals(intent.getAction())) {
					showCard(ErrorCard.class, true);
				}
				if ("com.galmetia.smartclient.warning.act".equals(intent.getAction())) {
					showCard(WarningCard.class, true);
				}
				if ("com.galmetia.smartclient.fota.act".equals(intent.getAction())) {
					showCard(FotaScooterCard.class, false);
				}
				
				if ("com.galmetia.smartclient.charger.act".equals(intent.getAction())) {
					// A missing extra yields ObcState.UNKNOWN, which falls through to the enabled
					// check at the end of the chain.
					int action = intent.getIntExtra("ChargerAction", ObcManager.ObcState.UNKNOWN);
    				
    				// ERR and WAR each refresh their own card; PG_OUT and CHARGING_ERR refresh all
    				// four charging-related cards and cancel the pending refreshTask; PG_IN
    				// refreshes the OBC battery card with no delay and no retry.
    				if (action == ObcManager.ObcState.ERR) {
    					showCard(ObcErrorCard.class, true);
    				} else if (action == ObcManager.ObcState.WAR) {
    					showCard(ObcWarningCard.class, true);
    				} else if (action == ObcManager.ObcState.PG_OUT || action == ObcManager.ObcState.CHARGING_ERR) {
    					ArrayList<Class<?>> cards = new ArrayList<Class<?>>();
    					Collections.addAll(cards, 						
    							ObcErrorCard.class,
    							ObcWarningCard.class,
    							ObcBatteryCard.class,
    							BatteryCard.class);
    					showCards(cards, true);
    					
    					removeRefreshCallbacks();
    				} else if (action == ObcManager.ObcState.PG_IN) {
    					showCardDelayed(ObcBatteryCard.class, false, 0);
    					doRegularRefresh(0);
    				} else if (!ObcManager.getInstance().isEnabled()) {
    					doRegularRefresh(0);
    				} else {
    					doRegularRefresh(60000);
    				}
				} else {
					AppLog.debug("MainPageObChargerActionReceiver: unknown act:" + intent.getAction());
				}
	        } catch(Exception e) {
			    AppLog.error("MainPageObChargerActionReceiver:" + e + "," + Utils.getStackTrace(e));
	    	}
	    }
		
		/**
		 * Refreshes the OBC cards according to the current ObcManager state: RENEW_SUCCESS and
		 * CHARGING refresh the battery, error and warning cards with retry, any other state only
		 * the OBC battery card.
		 */
		public class ObcRefreshTask implements Runnable {
			@Override
			public void run() {
				int state = ObcManager.getInstance().getState();
				
				if (state == ObcManager.ObcState.RENEW_SUCCESS) {
					ArrayList<Class<?>> cards = new ArrayList<Class<?>>();
					
					Collections.addAll(cards, ObcBatteryCard.class, ObcErrorCard.class, ObcWarningCard.class);
					
					showCards(cards, true);
					
					doRegularRefresh(60000);
				} else if (state == ObcManager.ObcState.CHARGING) {
					ArrayList<Class<?>> cards = new ArrayList<Class<?>>();
					
					Collections.addAll(cards, ObcBatteryCard.class, ObcErrorCard.class, ObcWarningCard.class);
					
					showCards(cards, true);
					
					doRegularRefresh(60000);
				} else {
					showCard(ObcBatteryCard.class, true);
				}
			}
		}
	}

	/**
	 * Its registration is tied to onFragmentResumed and onFragmentPaused.
	 */
	protected ObcReceiver obcReceiver = new ObcReceiver();

	/**
	 * Shows the init dialog, which PlateCallback later dismisses, and sets the callback references
	 * before executing the task so its result can reach this page.
	 */
	private void doAppInitialize() {
		AppLog.debugTagged(TAG,"doAppInitialize");
		
       	DialogHelper.showInitDialog(getActivity(), null);
		plateCallback.setPageRefs(getActivity(), this);
		new GoStationMapTask (Utils.getDIComponent(AppConfig.getInstance().getContext()), plateCallback).execute();
	}
	    
	/**
	 * skipMapCheck is true when startup follows initialization, which has just run the map task,
	 * and false when onCreateView finds the app already initialized; the card adapter request
	 * comes last.
	 */
	private void doAppStartUp(final boolean skipMapCheck) {
		AppLog.debugTagged(TAG,"doAppStartUP " + skipMapCheck);
			
		final Context c = AppConfig.getInstance().getContext();
		
	   	// Makes sure push messaging is registered before the cards are requested.
	   	GoogleFirebaseMessagingService.ensureGcmRegistered();	   	
	   	
	    if(skipMapCheck == false) {
	    	new GoStationMapTask (Utils.getDIComponent(c), null).execute();
	    }
	   	
       	initCardAdapterIfNeeded();
	}

	/**
	 * Builds the adapter with the page's listener, wraps it in an alpha fade-in decorator and
	 * attaches it to the list; reached only through initCardAdapterIfNeeded once the action bar is
	 * not animating.
	 */
	private void initCardAdapter() {
		this.cardAdapter = new CardAdapter(
				getActivity(), 
				new CardAdapter.CardListener() {
					@Override
    				public void onInitialized() {
    					// The progress view appears only when the adapter starts with no cards;
    					// onDataRefreshed hides it.
    					if (MainPage.this.cardAdapter.getCount() == 0) {
    						progressView.setVisibility(View.VISIBLE);
    					}
    				}

					@Override
    				public void onBatteryExchanged(DateTime time) {
						boolean needsRefresh = false;
						
						// find the location data from parking card & invalidate if newer
						ArrayList<BaseCard> parkCards = cardAdapter.getCardsOfClass(ParkingCard.class);
		    			
		    			BaseCard parkCard = null;

		    			if (parkCards != null && parkCards.size() > 0) {
		    				parkCard = parkCards.get(0);
		    			}

						if (parkCard != null && parkCard.getTimestamp() != null &&
		    					time.isAfter(parkCard.getTimestamp())) {
			    			ParkingCard.cleanParkingLocation();
	
			    			needsRefresh = true;
		    			}
						
    					if (needsRefresh) {
    						cardAdapter.saveCards();
	    					cardAdapter.refreshForClass(null);
    					}
    				}
    				
    				@Override
        			public void onNoScooterLink() {
        				FragmentActivity a = getActivity();
        				if (a == null) {
        					return;
        				}
        				
        				DialogHelper.showNoScooterDialog(a, false);
        			}
					
					@Override
					public void onNeedPairBt(boolean bOverWrite, boolean isExistUUID) {
						if (!isAdded()) {
							AppLog.error("MainPage onNeedPairBT: skip isAdded() is false");
							return;
						}
						
						// With isFeature101Enabled the earlier pairing is judged by a stored BLE
						// paired id, otherwise by the classic BT paired count.
						if (AppConfig.getInstance().isFeature101Enabled()) {
							String pairedId = AppConfig.getInstance().getBlePairedId();
							if (pairedId != null && pairedId.length() > 0) {
								AnalyticsLogger.logScooterUnpair(TrackingAction.PAIRED_WITH_OTHER_DEVICE);
							}
						} else {
							if (AppConfig.getInstance().getClassicBtPaired() > 0) {
								AnalyticsLogger.logScooterUnpair(TrackingAction.PAIRED_WITH_OTHER_DEVICE);
							}
						}
						Utils.clearAllData();
						
						Utils.ensureDefaultBtSettings();

						checkAndPopBTPairDialog(bOverWrite, isExistUUID);
					}

					@Override
					public void onDataRefreshed() {
						AppLog.debugTagged(TAG, "onRefreshComplete:" + Thread.currentThread().getId());
						
						FragmentActivity activity = getActivity();
						// Returns when the page is detached, which also skips draining the retry
						// queue for this round.
						if (activity == null || isAdded() == false) {
							return;
						}

						CardAdapter adapter = cardAdapter;
		    			if (refreshRequested) {
		    				TipsManager.getInstance().showTip(activity, 1);
		    				refreshRequested = false;
		    			} 
		    			
		    			IntPair data = AppConfig.getInstance().getSurveyData();
		    			
		    			if (null != data && 0 != data.first) { // 注意: surveyid 為 0 無效, 不會顯示
		    				ActionBar.getInstance().setSurveyVisible(true);
		    			} else {
		    				ActionBar.getInstance().setSurveyVisible(false);
		    			}

		    			ArrayList<BaseCard> cards = adapter.getCardsOfClass(WarningCard.class);

		    			if (cards != null && cards.size() > 0) {
			    			warningCard = (WarningCard)cards.get(0);
		    			}

		    			Intent intent = activity.getIntent();
		    			// -1, also the default when the extra is missing, means no warning detail
		    			// was requested.
		    			int showWarningDetail = -1;
		    			
		    			if (intent != null) {
		    				showWarningDetail = intent.getIntExtra("showWarningDetail", -1);
		    			}

		    			if (showWarningDetail != -1) {
		    				// reset the request so it is shown only once
		    				intent.putExtra("showWarningDetail", -1);

		    				if (warningCard != null) {
			    				warningCard.performDetailDialog(showWarningDetail);
		    				}
		    			}

		    			progressView.setVisibility(View.GONE);

		    			// Runs 500 ms later and checks isAdded again because the page may have
		    			// been detached during the delay.
		    			handler.postDelayed(new Runnable() {
		    				@Override
		    				public void run() {
			    				if (!isAdded()) {
			    					return;
			    				}
			    				
			    				listView.hideRefreshHeader(true);
			    				
			    				// The 200 ms animator does no per-frame work; only its end or
			    				// cancel tells the adapter that visibility changed to false.
			    				ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
			    				
			    				animator.setDuration(200);
			    				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			    					@Override
			    					public void onAnimationUpdate(ValueAnimator animation) {
			    					}
			    				});
			    				animator.addListener(new Animator.AnimatorListener() {

									@Override
									public void onAnimationCancel(Animator animation) {
										if (cardAdapter != null) {
				    						cardAdapter.onVisibilityChanged(false);
				    					}
									}

									@Override
									public void onAnimationEnd(Animator animation) {
										if (cardAdapter != null) {
				    						cardAdapter.onVisibilityChanged(false);
				    					}
									}

									@Override
									public void onAnimationRepeat(Animator animation) {
									}

									@Override
									public void onAnimationStart(Animator animation) {
									}
			    				});
			    				animator.start();
			    				
			    				// Reads each battery card's level first so isLowBattery sees the
			    				// current value before the low-power animation starts.
			    				for (int i=0; i<cardAdapter.getCount(); i++) {
			    					BaseCard card = cardAdapter.getItem(i);
			    					
									if (card instanceof BatteryCard) {
										BatteryCard batteryCard = (BatteryCard) card;
										batteryCard.getBatteryLevel();
										
										if (batteryCard.isLowBattery()) {
											batteryCard.lowPowerAnimation();
										}
			    					}
				                }
		    				}
		    			}, 500);
		    			
		    			// Only the head batch is reposted, with isRefresh false, so a second
		    			// refusal drops it; the remaining batches wait for later onDataRefreshed
		    			// calls.
		    			int cardRefreshRetries = retryRefreshCards.size();
		    			AppLog.debugTagged(TAG, "onRefreshComplete:retryItems: " + cardRefreshRetries);
		    			
	    				if (cardRefreshRetries > 0) {
	    					ArrayList<Class<?>> list = retryRefreshCards.remove(0);
	    					showCards(list, false);
	    				}
					}
				});
		BaseAdapterDecorator animateAdapter = new AlphaInAnimationAdapter(cardAdapter);
		animateAdapter.setAbsListView(listView);
		this.listView.setAdapter(animateAdapter);
	}
	
	/**
	 * Sets the pending flag before checking the action bar, so a missing bar or a running title
	 * animation leaves creation to onAnimationFinished or onFragmentResumed.
	 */
	private void initCardAdapterIfNeeded() {
		AppLog.debugTagged(TAG, "new card adapter");
		cardAdapterPending = true;

		// let action bar finish title animation first
		ActionBar actionBar = ActionBar.getInstance();
		
		if (actionBar == null) {
			return;
		}
		
		if (actionBar != null && actionBar.isAnimating() == false) {
			initCardAdapter();
		}
	}
	
	/**
	 * True when the survey id is non-zero and the dialog was never clicked or was last clicked
	 * more than 7 days ago, e.g. a click 8 days ago returns true and a click 3 days ago false.
	 */
	public static boolean isSurveyNeeded() {
		IntPair data = AppConfig.getInstance().getSurveyData();
		
		if (null == data || 0 == data.first) { // 注意: surveyid 為 0 無效, 不會顯示
			return false;
		}
		
		long last = AppConfig.getInstance().getSurveyDialogClick();
		
		if (last <= 0) {
			return true;
		}
		DateTime t = new DateTime(last);
		
		if (t.isBefore(DateTime.now().minusDays(7))) {
			return true;
		}
		
		return false;
	}	

	public static MainPage newInstance() {
		AppLog.debug("[MainPage] new MainPage()");
		
		MainPage f = new MainPage();
		
		return f;
	}

	/**
	 * Posts a refresh of the given card class 1 s later; before onCreate the handler is null and
	 * the call is only logged.
	 */
	public void onNewScooterArrived(final Class<?> clazz) {
		try {
			if (handler == null) {
				AppLog.errorTagged(TAG, "postRefreshLearningNotificationCard: mHandler is null");
				return;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cardAdapter.refreshForClass(clazz);
				}
			}, 1000);
		} catch(Exception e) {
			AppLog.errorTagged(TAG, "postRefreshLearningNotificationCard:" + e + "," + Utils.getStackTrace(e));
		}
	}
	
	/**
	 * Hides the left and middle button groups; the layout is recomputed only once the controller
	 * reports uiReady.
	 */
	protected void hideRemoteButtons() {
		remoteButtons.showLeftButtons(false);
		remoteButtons.showMiddleButtons(false);
		
		if (remoteButtons.uiReady) {
			remoteButtons.updateLayout();
		}
	}

	/**
	 * Despite its name, left sets the middle group and right sets the right group; the layout is
	 * recomputed only once the controller is uiReady.
	 */
	protected void updateRemoteButtons(boolean left, boolean right) {
		remoteButtons.showMiddleButtons(left);
		remoteButtons.showRightButtons(right);
		
		if (remoteButtons.uiReady) {
			remoteButtons.updateLayout();
		}
	}
	
	/**
	 * Reads connection, firmware and feature state from the service and settings, notifies the
	 * server when the adapter is off but a connection is still flagged, and then sets the list's
	 * BLE area hidden and disabled; both Exception and Error are caught and logged so a broadcast
	 * cannot crash the page.
	 */
	public void updateBleUI() {
		try {
			boolean isBLEConnected = false;
			boolean isNeedConnect = false;
			boolean isBridgeUpgrade = false; 
			boolean isKeyChanged = false;
			boolean isBaseBandUpgrade2 = false;
			boolean isNormalUpgrade3 = false;
			boolean isBleSupport = false;
			boolean isPeripheral = false;
			boolean isKeyless = false;
			
			// Returns before the view is created.
			if (listView == null) {
				AppLog.errorTagged(TAG, "updateBleUI() mListView is null");
				return;
			}
			
			boolean isPtServer = ScooterServiceBinder.getInstance().hasPendingConnection();

			isNeedConnect = SettingsPage2.isEcuBtVersionSupported();

			if (AppConfig.getInstance().isFeature101Enabled()) {
				isBridgeUpgrade = SettingsPage2.checkBxBleVersion();
			}
			
			isBaseBandUpgrade2 = SettingsPage2.checkEcuBtVersion();
			isKeyless = AppConfig.getInstance().isFeature101Enabled();
			
			// determine was key changed or ecu unsupport or Lock/Unlock unagreed
			isKeyChanged = SettingsPage2.isKeyChangedOrEcuSupport();

			isNormalUpgrade3 = SettingsPage2.isLockUnlockAgreed();

			isBleSupport = isBluetoothLeSupported(getActivity());
			boolean isSecurityBoostSetted = AppConfig.getInstance().isSecurityBoostSetted();
			boolean isSecurityBoostLocked = AppConfig.getInstance().isSecurityBoostLocked();
			
			if (isBleSupport) {
				isPeripheral = BluetoothHelper.isPeripheralSupported(getActivity());
			}
			
			String productModel = getPhoneModelName();
			
			if (BleWidgetProvider.isKeylessDeactivated()) {
				isKeyless = false;
			}
			
			if (AppConfig.getInstance().getScooterFwVersion() != null) {
				boolean isDual = AppConfig.getInstance().getScooterFwVersion().isEqualOrLargerThanMR3_1();
			}
			
			// Out-parameter filled by isBluetoothEnabled: it becomes true once an adapter is
			// found, so a false return with it still false means no adapter at all.
			boolean[] enabled = new boolean[1];
			enabled[0] = false;
			
			if (isBluetoothEnabled(enabled) == true) {
				isBLEConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
				isBLEConnected = ScooterServiceBinder.getInstance().isScooterLockedConnect();
			} else if (enabled[0] == true) {
				// adapter is present but disabled
				boolean isUnlockedConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
				boolean isLockedConnected = ScooterServiceBinder.getInstance().isScooterLockedConnect();
				
				// With the adapter off, a connection still flagged as up triggers notifyServer
				// with 1 and then 2.
				if (isLockedConnected || isUnlockedConnected) {
					ScooterServiceBinder.getInstance().notifyServer(1);
					ScooterServiceBinder.getInstance().notifyServer(2);
				}
			}

			boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);

			listView.setBleVisible(false);
			listView.setBleEnable(false);
		} catch(Exception e) {
			AppLog.error("MainPageupdateBleUI:" + e + "," + Utils.getStackTrace(e));
		} catch(Error e) {
			AppLog.error("MainPageupdateBleUI:" + e + "," + Utils.getStackTrace(e));
		}
	}
	
    /**
     * Checks the BLE system feature once and caches the answer in AppConfig; a null context or
     * package manager returns false without caching, and an exception during the check caches
     * false.
     */
    public static boolean isBluetoothLeSupported(Context context) {
    	if(context == null) {
    		return false;
    	}
    	
    	PackageManager pm = context.getPackageManager();
    	if(pm == null) {
    		return false;
    	}
    	
    	// use the cached result once checked
		if (true == AppConfig.getInstance().isCheckBle())
		{
			return AppConfig.getInstance().isSupportBle();
		}
		
		boolean isSupport = false;
		
		try {
			isSupport = (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) ? false : true;
		} catch(Exception e) {
			AppLog.errorWithStackTrace(TAG, e);
		}
		
		AppConfig.getInstance().setSupportBle(isSupport);
		AppConfig.getInstance().setCheckBle(true);
		
		return isSupport;
    }
	
   /**
    * The trunk opens only when no button animation is running, app feature 15 is present and at
    * least 3 s have passed since the last press; the press time lives in BLEImageButton and is
    * shared with the other remote buttons, so an unlock at t blocks a trunk tap at t+2 s.
    */
   public void initOpentrunkButton(final View view) {
		BLEImageButton trunkBtn = (BLEImageButton) view.findViewById(R.id.opentrunk);

		if (trunkBtn == null) {
			AppLog.errorTagged(TAG, "initBLEButton opentrunk null");
			return;
		}
		
		trunkBtn.setImages(R.drawable.icon_btn_l_trunk, R.drawable.icon_btn_l_trunk_pressed, R.color.pressed_trunk);
		trunkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAnimatorRunning()) {
					AppLog.warn("MainPageopentrunk onClick isAnimatorRunning is running");
					return;
				}
				boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);
				
				if (isKeyForb == false) {
					AppLog.warn("MainPageopentrunk keyforb is false");
					return;
				}

				AppLog.debugTagged(TAG, "opentrunk onclick");
				
				BLEImageButton v2 = (BLEImageButton)v;
			
				long last = BLEImageButton.getPressedTime();
				long now = System.currentTimeMillis();
				long interv = Math.abs(now - last);
				
				boolean needPress = false;
				
				// A press time of 0 or less means no button has been pressed yet, so the first tap
				// always goes through.
				if (last <= 0) {
					needPress = true;
				} else if (interv >= 3000) {
					needPress = true;
				}
				
				if (needPress == true) {
					ScooterServiceBinder.getInstance().openTrunk();
					AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.REMOTE_CONTROL);
					TrackHelper.logTrackScreen("home_page", "open_truck_smartcard");
					BLEImageButton.setPressedTime(now);
				} else {
					AppLog.warnTagged(TAG, "btopentrunk time less than 3s:" + last + "," + now + "," + interv);
				}
			}
		});
	}

    /**
     * The message button's int data picks the action: the keyless-unsupported message opens the
     * device compatibility page in a browser, any other message is only logged; exceptions from
     * starting the activity are logged.
     */
    public void initBleMsgButton(View view) {
    	final FlatButton disconButton = (FlatButton) view.findViewById(R.id.ble_iq_msg);

    	if (disconButton != null) {
    		disconButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				try {
	    				int id = disconButton.getIntData();
	    				
	    				if (id == R.string.phone_do_not_support_keyless_msg) {
	    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/tw/devices_compatibility/"));
	    					startActivity(intent);
	    				} else {
	    					AppLog.debugTagged(TAG, "err_msg:onClick:"+ id + "," + disconButton.getText());
	    				}
    				} catch(Exception e) {
    					AppLog.errorWithStackTrace(TAG, e);
    				}
    			}
    		});
    	} else {
    		AppLog.errorTagged(TAG, "initBLEButton blediscon null");
    	}
    }
    
	/**
	 * Taps pass the animation and app feature 15 checks and then go to doBleUnlock without the
	 * boost path; the starting image shows unlock or lock from the current unlocked connection.
	 */
	public void initUnlockButton(View view) {
		BLEImageButton buddy = (BLEImageButton) view.findViewById(R.id.unlock);

		buddy.setBleOnClickListener(new BLEImageButton.BleClickListener() {
			private void doClick(BLEImageButton button, boolean isOn) {
				try {
					if (isAnimatorRunning()) {
						AppLog.warn("MainPage unlcok onClick isAnimatorRunning is running");
						return;
					}
					boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);
					
					if (isKeyForb == false) {
						AppLog.warn("MainPage unlock isMagneticKey is true");
						return;
					}

					AppLog.warnTagged(TAG, "mUnlockBtn onclick");
					
					doBleUnlock(button, false, isOn);
				} catch (Exception e) {
					AppLog.error(e + "," + Utils.getStackTrace(e));
				}
			}
			
			@Override
			public void onClick(BLEImageButton button, boolean isOn) {
				doClick(button, isOn);
			}
		});
		
		if(ScooterServiceBinder.getInstance().isScooterUnlockedConnect()){ 
			buddy.setImages(R.drawable.icon_btn_l_unlock, R.drawable.icon_btn_l_unlock_pressed, R.color.pressed_lock_unlock);
	    } else {                             
			buddy.setImages(R.drawable.icon_btn_l_lock, R.drawable.icon_btn_l_lock_pressed, R.color.pressed_lock_unlock);
	    }
	}
	
    
    /**
     * Enables the boost button only while a locked or unlocked connection is up and installs one
     * of two click handlers depending on whether the boost lock is set; it needs bleHeaderView
     * from initBleButtons.
     */
    public void updateSecurityBoostButton() {
    	AppLog.debug("SecuBost  updateSecurityBoostBtnCmd: pinSetted=" + AppConfig.getInstance().isSecurityBoostSetted() +
    			" updateSecurityBoostBtnCmd: pinLocked=" + AppConfig.getInstance().isSecurityBoostLocked() +
    			" updateSecurityBoostBtnCmd: isLockedConnect=" + ScooterServiceBinder.getInstance().isScooterLockedConnect() +
    			" updateSecurityBoostBtnCmd: isUnLockedConnect=" + ScooterServiceBinder.getInstance().isScooterUnlockedConnect());
    	
    	BLEImageButton securboostButton = (BLEImageButton) bleHeaderView.findViewById(R.id.sblock);
    	
    	if (securboostButton == null) {
    		AppLog.error("updateSecurityBoostButtonCmd sblock is null");
    		return;
    	}
    	
		// disabled when neither locked nor unlocked connection is up
    	boolean isKO = !ScooterServiceBinder.getInstance().isScooterLockedConnect()  && !ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
    	
    	if (isKO == true) {
			securboostButton.setEnabled(false);
		} else {
			securboostButton.setEnabled(true);
		}
    	
		// With the boost lock set, taps either ask the scooter for its status or unlock through
		// doBleUnlock.
		if (AppConfig.getInstance().isSecurityBoostLocked() == true) {
			securboostButton.cancelRequest();
			securboostButton.setImages(R.drawable.icon_btn_l_superlock_lock, 
					R.drawable.icon_btn_l_superlock_lock_pressed, R.color.pressed_security_boost);
			
			if (isKO == true) {
				// With no connection the pressed image is set directly on the disabled button.
				securboostButton.setImageResource(R.drawable.icon_btn_l_superlock_lock_pressed);
			}
			
			securboostButton.setBleOnClickListener(new BLEImageButton.BleClickListener() {
					@Override
					public void onClick(BLEImageButton button, boolean isOn) {
						doUnlockClick(button, isOn);
					}

					void doUnlockClick(BLEImageButton button, boolean isOn) {
						if (isAnimatorRunning()) {
							AppLog.warn("MainPage sb_unlock onClick: isAnimatorRunning");
							return;
						}

						boolean isUnlockedConnect = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
						boolean isLockedConnect = ScooterServiceBinder.getInstance().isScooterLockedConnect();
						boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);
						AppLog.error("SecuBost  sblock onclick= unlockedConnect=" + isUnlockedConnect +
								", lockedConnect=" + isLockedConnect +
								", isKeyForb=" + isKeyForb);
						
						TrackHelper.logTrackScreen("home_page", "security_boost_smartcard");
						
						// With an unlocked connection and the 3 s gap respected, command 162 is
						// sent with status 10; the boost page opens only if the reply also carries
						// status 10 and the boost is still locked, and it is opened through
						// runOnUiThread because the reply listener's thread is not assumed.
						if (isUnlockedConnect) {
							long last = BLEImageButton.getPressedTime();
							long now = System.currentTimeMillis();
							long interv = Math.abs(now - last);
							
							boolean needPress = false;
							
							if (last <= 0) {
								needPress = true;
							} else if (interv >= 3000) {
								needPress = true;
							}
							
							if (needPress == true) {
								ScooterInfoCommand cmd = (ScooterInfoCommand)BTCommandFactory.create(162, new BaseCommand.Listener() {
									@Override
									public void onServiceCommand(BaseCommand command) {
										ScooterInfoCommand cmd2 = (ScooterInfoCommand)command;
										
										if (cmd2.getStatus() == 10) 
										{
											if (AppConfig.getInstance().isSecurityBoostLocked() && getActivity() != null) {
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() 
													{
														NaviUtils.showSecurityBoostPage(getActivity());
													}
												});
											} else {
												AppLog.warn("MainPagesblock skip, isSecurityBoostLocked=" + AppConfig.getInstance().isSecurityBoostLocked() + ", act=" + getActivity());
											}
										}
									} 
								});
								cmd.setStatus(10); 
						        ScooterServiceBinder.getInstance().sendBtCommand(cmd);
							} else {
								AppLog.warnTagged(TAG, "sblock skip, unlockedConnect=true, time less than 3s:" + last + "," + now + "," + interv);
							}
						} else if (isLockedConnect && isKeyForb) {
							doBleUnlock(button, true, isOn);

							AppConfig.getInstance().setSecurityBoostValidatePage(true);
						} else {
							AppLog.warn("MainPagesblock skip, lockedConnect=" + isLockedConnect + ", isKeyForb=" + isKeyForb);
						}
					}
			});
		} else {
			// With the boost lock not set, taps request the boost lock after debounce, toast and
			// connection checks.
			securboostButton.cancelRequest();
			securboostButton.setImages(R.drawable.icon_btn_l_superlock_unlock, 
					R.drawable.icon_btn_l_superlock_unlock_pressed, R.color.pressed_security_boost);
			
			if (isKO == true) {
				securboostButton.setImageResource(R.drawable.icon_btn_l_superlock_unlock_pressed);
			}
			
			securboostButton.setBleOnClickListener(new BLEImageButton.BleClickListener() {
				// Tracks the engine-on warning toast so repeated taps while it is visible do
				// nothing; below API 30 visibility is read from the toast view, from API 30
				// booleanKitkat is set by the toast callback.
				private Toast toast = null;
				private boolean booleanKitkat = false;
				
				private boolean isToastShowing() {
					if (toast == null) {
						return false;
					}
					
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
						return toast.getView().getWindowVisibility() == View.VISIBLE;
					}
					
					// API 30+: state tracked by the toast callback
					return booleanKitkat;
				}
				
				@Override
				public void onClick(BLEImageButton button, boolean isOn) {
					doLockClick(button, isOn);
				}
				
				void doLockClick(BLEImageButton button, boolean isOn) {
					if (isAnimatorRunning()) {
						AppLog.warn("MainPage sb_lock onClick: isAnimatorRunning");
						return;
					}
					
					long last = BLEImageButton.getPressedTime();
					long now = System.currentTimeMillis();
					long interv = Math.abs(now - last);
					
					// Same shared 3 s debounce as the other buttons; the press time is stamped
					// before the toast and connection checks, so even a tap rejected below
					// restarts the 3 s window.
					if (last > 0 && interv < 3000) {
						AppLog.warnTagged(TAG, "sb_lock time less than 3s:" + last + "," + now + "," + interv);
						
						return;
					}
					
					BLEImageButton.setPressedTime(System.currentTimeMillis());
					if (isToastShowing()) {
						AppLog.warn("MainPage sb_lock skip (isToasting is true)");
						return;
					}
					
					boolean isUnlockedConnect = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
					boolean isEngineOn = ScooterServiceBinder.getInstance().isScooterEngineOn();
					
					if (isUnlockedConnect == false) {
						AppLog.warn("MainPage sb_lock isScooterUnlockedConnect is false (ScUnlocked=false)");
						return;
					} else if (isEngineOn) {
						AppLog.warn("MainPage sb_lock isScooterUnlockedConnect is false (ScEngineOn) Toast=" + toast);
						
						toast = Toast.makeText(host, R.string.security_boost_toast_cannot_get_status_error_handling, Toast.LENGTH_LONG);
						
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
							toast.show();
						} else {								
							toast.show();
							toast.addCallback(new Toast.Callback() {
								@Override
								public void onToastHidden() {
									super.onToastHidden();
									booleanKitkat = false;
								}

								@Override
								public void onToastShown() {
									super.onToastShown();
									booleanKitkat = true;
								}
							});
						}
						
						return;
                    }
					
					// isOn chooses the analytics event and is passed unchanged to
					// validateSecurityBoostSync.
					if (isOn) {
	                   AnalyticsLogger.logHandlebarLock(HandlebarLockSource.APP_HOME_SECURITY_BOOST);
					} else {
					   AnalyticsLogger.logLock(LockSource.APP_HOME_SECURITY_BOOST);
					}
					TrackHelper.logTrackScreen("home_page", "security_boost_smartcard");
					ScooterServiceBinder.getInstance().validateSecurityBoostSync(isOn);
					button.startBlinkAnimation();
				}
			});
		}
    }
    
	
	/**
	 * Inflates the remote buttons header and initializes the buttons according to the current state
	 */
	public void initBleButtons(final LayoutInflater inflater, final ViewGroup container, final CardListView listView) {
		if (container == null || inflater == null || listView == null) {
			AppLog.errorTagged(TAG, "initBLEButton null:" + inflater + "," + container + "," + listView);
			return;
		}
			
		View bleHeaderView = inflater.inflate(R.layout.opentrunk_unlock_layout, container, false);

		listView.setBLEHeader(bleHeaderView);
    	listView.showBleDisconnect(2);
			
		this.bleHeaderView = bleHeaderView;
			
		DisplayMetrics metrics = new DisplayMetrics();
			
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		FrameLayout mRemoteButtonsLayout = (FrameLayout) bleHeaderView.findViewById(R.id.ble_btns_layout);
		
		// The show, update and is* helpers below, except isAnimatorRunning, use remoteButtons
		// without a null check, so they need this method to have run.
		remoteButtons  = new RemoteButtonsController(mRemoteButtonsLayout);
		
		// set onclick listeners
		initOpentrunkButton(bleHeaderView);
		initUnlockButton(bleHeaderView);
		initBleMsgButton(bleHeaderView);
		updateSecurityBoostButton();
		
		// Without app feature 15 the left and middle groups are hidden; with it the middle group
		// is shown and the right group only when the boost PIN is set.
		boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);

		if (isKeyForb == false) {
			hideRemoteButtons();
		} else {
			if(AppConfig.getInstance().isSecurityBoostSetted()){
				updateRemoteButtons(true, true);	
			}else{
				updateRemoteButtons(true, false);
			}
		}
	}
	
	/**
	 * Registers only when both the activity and the list exist; otherwise the state is logged and
	 * nothing is registered.
	 */
	public void initBleReceiver(final Activity activity) {
		if (activity != null && listView != null) {
			bleReceiver.initReceiver(activity);
	   	} else {
		   	AppLog.errorTagged(TAG, "initBLEReceiver null:" + activity + "," + listView + "," + bleReceiver.inited);
	   	}
	}

	/**
	 * Handles scooter-info, BLE-connection and boost-status broadcasts by rearranging the remote
	 * buttons and refreshing the BLE UI and boost button; each branch returns early while the
	 * button animation runs, so that update is not applied.
	 */
	private class BleReceiver extends BroadcastReceiver {
		boolean inited = false;
		
		/**
		 * The unlock button sits in the header attached to the list, so it is looked up through
		 * listView.
		 */
		private void showLock() {
			if (listView == null) {
				AppLog.errorTagged(TAG, "showLock() mListView is null");
				return;
			}	

			BLEImageButton unlockBtn = (BLEImageButton) listView.findViewById(R.id.unlock);

			if (unlockBtn == null) {
				AppLog.errorTagged(TAG, "showLock() unlock is null");
				return;
			}
			
			unlockBtn.setImages(R.drawable.icon_btn_l_lock, R.drawable.icon_btn_l_lock_pressed, R.color.pressed_lock_unlock);
		}
		
		private void showUnlock() {
			if (listView == null) {
				AppLog.errorTagged(TAG, "showUnlock() mListView is null");
				return;
			}
			
			BLEImageButton unlockBtn = (BLEImageButton) listView.findViewById(R.id.unlock);

			if (unlockBtn == null) {
				AppLog.errorTagged(TAG, "showUnlock() unlock is null");
				return;
			}
			
			unlockBtn.setImages(R.drawable.icon_btn_l_unlock, R.drawable.icon_btn_l_unlock_pressed, R.color.pressed_lock_unlock);
		}

		/**
		 * Clears inited before unregistering so the next resume registers again; exceptions are
		 * logged.
		 */
		public void deInitBleReceiver(Activity activity) {
			try {
				AppLog.debug("MainPage :deInitBLEReciever (mInited=" + inited + ", recver=" + this + ", actvty=" + activity);
				inited = false;
				
				LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
			} catch(Exception e) {
				AppLog.error("MainPagedeInitReciever:" + e + "," + Utils.getStackTrace(e));
			}
		}
		
		public void initReceiver(Activity activity) {
			AppLog.debug("MainPage InitBLEReciever (mInited=" + inited + ", recver=" + this + ", actvty=" + activity);
			
			if (inited) return;
			
			IntentFilter filter = new IntentFilter();
			
			filter.addAction("com.galmetia.smartclient.scotterinfo");
			filter.addAction("com.galmetia.smartclient.bleconnection.act");
			filter.addAction("com.galmetia.smartclient.securityboost.status");
			
			LocalBroadcastManager.getInstance(activity).registerReceiver(this, filter);
			inited = true;
		}
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				if (context == null || intent == null) {
					AppLog.debugTagged(TAG, "action_scooterinfo :" + context + "," + intent);
	        		return;
	        	}
	        	
	        	if ("com.galmetia.smartclient.securityboost.status".equals(intent.getAction())){
	        		
	        		// -1 when the extra is missing, which takes the general layout path below.
	        		int sb_status = intent.getIntExtra("securityboost_status", -1);
	        		AppLog.debugTagged(TAG, "SecuBost BleReceiver=" + intent.getAction() 
	        				+ ", sb_status=" + sb_status
	        				+ ", isUnLockHided=" + isUnlockHidden() 
	        				+ ", isSbLockHided=" + isSbLockHidden());
	        		
	        		if (isAnimatorRunning()) {	//animation stop waiting ui update
	        			AppLog.debug("MainPageanimation is running");
	        			return;
					} else if (sb_status == 1000) {
	    				boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);
	    				if (isKeyForb == false) {
	    					updateRemoteButtons(false, true);
	    				}
	    				updateBleUI();
	    				updateSecurityBoostButton();	    			
	    			} else {
	    				boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);
	    				if(isKeyForb == false) {
	    					updateRemoteButtons(false, true);
	    				} else if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
	    					if (AppConfig.getInstance().isSecurityBoostSetted()) {
	    	    				if (AppConfig.getInstance().isSecurityBoostLocked()) {
	    	    					updateRemoteButtons(false, true);
	    	    				} else if (isUnlockHidden() && isSbLockHidden() == false && remoteButtons.uiReady)  {
    								showSbUnlockLayout();
    	    					} else if (isUnlockHidden()==false && isSbLockHidden() && remoteButtons.uiReady) {
    	    						showSbLockLayout();
    	    					} else {
    	    						updateRemoteButtons(true, true);
    	    					}
	    	    			} else {
	    	    				updateRemoteButtons(true, false);
	    	    			}
	    				} else if (AppConfig.getInstance().isSecurityBoostLocked()) {
	    					updateRemoteButtons(false, true);
	    				} else {
	    					updateRemoteButtons(true, false);
	    				}

		    			updateBleUI();
	    				updateSecurityBoostButton();
	    			}
	    			
	        	} else if ("com.galmetia.smartclient.scotterinfo".equals(intent.getAction())) {
	        		AppLog.debugTagged(TAG, "BleReceiver :" + intent.getAction());
	        		
	        		if (isAnimatorRunning()) {	//animation stop waiting ui update
	        			AppLog.debug("MainPageanimation is running");
	        			return;
					} 
	        		
	        		updateBleUI();
	        		updateSecurityBoostButton();
	        	} else if ("com.galmetia.smartclient.bleconnection.act".equals(intent.getAction())) {
	        		
		    		// Defaults to 0; values 1 and 3 take the path that ends with the unlock
		    		// images, 2 the path that ends with the lock images, and any other value only
		    		// refreshes unless a button request is pending.
		    		int connect = intent.getIntExtra("btble_conn", 0);

		    		if (isAnimatorRunning()) {	//animation stop waiting ui update
	        			AppLog.debug("MainPageanimation is running");
	        			return;
					} 
		    		
					// Pending requests on both buttons are cancelled before the relayout so a late
					// reply does not undo it.
					BLEImageButton unlockBtn = (BLEImageButton) listView.findViewById(R.id.unlock);
					BLEImageButton sblockBtn = (BLEImageButton) listView.findViewById(R.id.sblock);
					if (connect == 1 || connect == 3) {		
						unlockBtn.cancelRequest();
						sblockBtn.cancelRequest();
						
						boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);
						
						if (isKeyForb == false) {
							updateRemoteButtons(false, true);
						} else {
							if(AppConfig.getInstance().isSecurityBoostSetted()) {
			    				if (AppConfig.getInstance().isSecurityBoostLocked() == true) {
			    					updateRemoteButtons(false, true);
			    				} else if (isUnlockHidden() && isSbLockHidden() == false && remoteButtons.uiReady) {
		    						showSbUnlockLayout();
		    					} else if (isUnlockHidden()== false && isSbLockHidden() && remoteButtons.uiReady) {
		    						showSbLockLayout();
		    					} else {
		    						updateRemoteButtons(true, true);
		    					}
							} else {	
								//lock&unlock
								updateRemoteButtons(true, false);
							}
						}
						showUnlock();
						updateBleUI();
						updateSecurityBoostButton();
					} else if (connect == 2) {
						unlockBtn.cancelRequest();
						sblockBtn.cancelRequest();
						boolean isKeyForb = CustomizeMgr.getInstance().hasAppFeature(15);
						
						if (isKeyForb == false) {
							updateRemoteButtons(false, true);
						} else if (AppConfig.getInstance().isSecurityBoostLocked() == true) {
							// With the boost lock set and both buttons visible on a ready UI, the
							// unlock layout moves right; otherwise only the right group shows.
							if (isUnlockHidden() == false && isSbLockHidden() == false && remoteButtons.uiReady) {
								showUnlockLayoutRight();
							} else {
								updateRemoteButtons(false, true);
							}
						} else if (isUnlockHidden() == false && isSbLockHidden() == false && remoteButtons.uiReady) { 
							showUnlockLayoutLeft();
						} else {
							updateRemoteButtons(true, false);
						}
						
						showLock();
						updateBleUI();
						updateSecurityBoostButton();
					} else {
						// A request still pending on either button returns here, so its
						// in-progress state is not overwritten.
						if (unlockBtn.isStatusRequested()) {
							AppLog.debug("MainPageunlock isAnimationing is true");
							return;
						}
						if (sblockBtn.isStatusRequested()) {
							AppLog.debug("MainPagesblock isAnimationing is true");
							return;
						}
						updateBleUI();
						updateSecurityBoostButton();
					} 
				}
			} catch (Exception e) {
				AppLog.error("MainPageMainPage:onReceive:" + e + "," + Utils.getStackTrace(e));
			}
		}
	}
	
	/**
	 * Returns false before initBleButtons has created the controller, so taps and broadcasts are
	 * not blocked then.
	 */
	protected boolean isAnimatorRunning() {
		if (remoteButtons == null) {
			AppLog.warn("MainPage mRemoteButtonsLayout is not ready");
			return false;
		}
		return remoteButtons.isAnimating();
	}
		
	/**
	 * Each of the four show helpers sets one numbered state on the controller, which decides the
	 * animated arrangement.
	 */
	protected void showUnlockLayoutLeft() {
		remoteButtons.setButtonState(2);
	}

	protected void showUnlockLayoutRight() {
		remoteButtons.setButtonState(1);
	}
	
	protected void showSbLockLayout() {
		remoteButtons.setButtonState(4);
	}
	
	protected void showSbUnlockLayout() {
		remoteButtons.setButtonState(3);
	}
		
	protected boolean isSbLockHidden() {
		return remoteButtons.isSBlockHidden();
	}

	protected boolean isUnlockHidden() {
		return remoteButtons.isUnlockHidden();
	}
	
	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();
		
		TrackHelper.openTrackUrl(getActivity(), "HOME");
		AnalyticsLogger.logPageLanding(AnalyticsEvent.HOME);
		NaviUtils.setActivePage(this);
		
		boolean isBLEConnected = ScooterServiceBinder.getInstance().isScooterUnlockedConnect();
		boolean isLockedConnect = ScooterServiceBinder.getInstance().isScooterLockedConnect();
		boolean isIgnoreBattery = AppConfig.getInstance().isShowIgnoreBatteryOptimizationDialog();
		
		AppLog.debugTagged(TAG, "onFragmentResumed......... mainpage="
				 + this.hashCode() + "," 
				 + isBLEConnected + "," + isLockedConnect + "," 
				 + AppConfig.getInstance().isChangeScooter()
					+ ",adpter="
					+ (cardAdapter != null ? (Object) Integer.valueOf(cardAdapter.hashCode()) : "null")
				 + isIgnoreBattery + ","
		);
		
		try {
			initBleReceiver(getActivity());
			updateBleUI();
			obcReceiver.initReceiver(getActivity());
		} catch(Exception e) {
			AppLog.error("MainPageonFragmentResumed:" + e + "," + Utils.getStackTrace(e));
		}
				
		// The reset flag is cleared before the state reset, so it runs once per request.
		if (AppConfig.getInstance().isResetBatteryLevel()) {
			AppLog.debugTagged(TAG, "onFragmentResumed.ResetBatteryLevel");
			
			AppConfig.getInstance().setResetBatteryLevel(false);
			resetChangeKeyState();
		}
		
		// Registers the visible-page listener and removes the paused-page one, undoing what
		// onFragmentPaused did.
		if (receiversRegistered == false) {
			AppConfig.getInstance().registerPrefListener(mainPrefListener);
			AppConfig.getInstance().unregPrefListener(fotaPrefListener);
			receiversRegistered = true;
		}	

		setActionBarTitle();
		// Retries adapter creation when startup asked for it but the action bar was missing or
		// animating at the time.
		if (cardAdapterPending && cardAdapter == null) {
			initCardAdapterIfNeeded();
		}
		// -1 reuses the last computed alpha instead of measuring the header again.
		updateActionBarAlpha(-1);
		
		// With a pending connection but no unlocked connection the server is notified with 0.
		if (ScooterServiceBinder.getInstance().hasPendingConnection() && isBLEConnected == false) {
			ScooterServiceBinder.getInstance().notifyServer(0);
		}
		
		if(cardAdapter != null) {
			// After a scooter change the old cards are removed before the full refresh, and the
			// flag is cleared so this happens once.
			if (AppConfig.getInstance().isChangeScooter()) {
				AppConfig.getInstance().setChangeScooter(false);
				cardAdapter.removeCardsAfterScooterChange();
			}
			cardAdapter.refreshForClass(null);
		}
		
		if (adView != null) {
			adView.setAutoSlide(true);
		}
		
		// reschedule regular polls
		scheduler.schedule(1024, new RegularScanManager.TickListener() {
			@Override
			public void onTick() {
				AppConfig.getInstance().setDebugOverride(true);
				showCard(BatteryCard.class, false);
			}
		});
		
		// Animation players 1005 and 1010 are resumed here, paused in onFragmentPaused and
		// unregistered in onDestroyView.
		AnimationPlayerManager.getInstance().resume(1005);
		AnimationPlayerManager.getInstance().resume(1010);
		
		// When the first check reports no connection, one more check runs 5 s later.
		if (!ScooterServiceBinder.getInstance().isBtConnected(0)) { 
			handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				AppLog.debugTagged(TAG, "initBLEButton post delay checkConnect");
    				ScooterServiceBinder.getInstance().isBtConnected(0);
    			}
    		}, 5000);
		}
		
		// On resume a pending FOTA success opens the setup wizard instead of the dialog; the flag
		// is cleared first so it happens once.
		if (AppConfig.getInstance().isFotaUpdateShowSuccess() == true) {
			AppLog.debug("[MainPage] onFragmentResumed:getShowFWUpdateSuccess() is true");
    		AppConfig.getInstance().setFotaUpdateShowSuccess(false);
    		NaviUtils.openSetupWizard(getActivity(), true);
		}
    	
		checkAppVersion();
		
		checkAndShowDialog();
	}
	
	/*
	 * Region current page / subpage title animation code (and reset title code)
	 */
	private void setActionBarTitle() {
		ActionBar actionBar = ActionBar.getInstance();
		
		if (actionBar == null) {
			AppLog.errorTagged(TAG, "do nothing because action bar is null");
			return;
		}
		
		actionBar.addAnimationListener(this);
		
		Activity a = getActivity();
		
		if (a == null) {
			return;
		}
		
		if (a instanceof MainActivity){
			MainActivity activity = (MainActivity) a;
			if (activity.isLaunchedByAppLink()) {

				AppLog.debugTagged(TAG, "do set action bar title because activity is launched by app link");
				return;
			}
		}
		
		Intent i = a.getIntent();
		
		if (i.getIntExtra("switchPage", -1) == -1) {
			AppLog.errorTagged(TAG, "MainPageControl  page == NaviUtils.PAGE_DEFAULT " + a);
			ActionBar.getInstance().setTitleSceneNoTitle(R.drawable.header_gogorologo, 0, 0, true);
		}
	}
	
	/**
	 * -1 until the first alpha has been computed.
	 */
	private int lastActionBarAlpha = -1;
	
	/**
	 * Alpha is the header's scrolled-off distance over its height minus the action bar height,
	 * scaled to 255, and 255 once the header is past; e.g. header 600, bar 100 and header top -250
	 * gives 250 / 500 * 255 = 127.
	 */
	private void updateActionBarAlpha(int firstVisible) {
		ActionBar actionBar = ActionBar.getInstance();
		
		if (actionBar == null) {
			return;
		}
		
		// Does nothing unless this page is a registered animation listener, i.e. between
		// setActionBarTitle and onFragmentPaused.
		if (actionBar.hasAnimationListener(this) == false) {
			return;
		}
		
		// reuse the last alpha when no scroll position is given
		if (-1 == firstVisible && -1 != lastActionBarAlpha) {
			actionBar.setAlpha(lastActionBarAlpha);
			
			return;
		}

		if (-1 == firstVisible) {
			firstVisible = listView.getFirstVisiblePosition();
		}
		
		//top of headerview
		if (headerContainer.getHeight() > 0 && actionBar.getHeight() > 0)  {
			int top = headerContainer.getTop();
			int most = (int)(-top / (float)(headerContainer.getHeight() - actionBar.getHeight()) * 255f);
			
			if (firstVisible > 0) {
				most = 255;
			}
			
			actionBar.setAlpha(most);
			lastActionBarAlpha = most;
		}
	}
	
	@Override
	public void onAnimationStarted() {
		
	}

	/**
	 * Second path for a deferred adapter: when the title animation ends and startup is still
	 * waiting, the adapter is built now.
	 */
	@Override
	public void onAnimationFinished() {
		if (cardAdapterPending && cardAdapter == null) {
			initCardAdapterIfNeeded();
		}
		
	}
	
	/**
	 * Returns the model capitalized when it already starts with the manufacturer, otherwise the
	 * capitalized manufacturer plus the model, e.g. acme with acme x1 gives Acme X1 and acme with
	 * X1 gives Acme X1; null only after an exception.
	 */
	public static String getPhoneModelName() {
		try {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			
			if (model.startsWith(manufacturer)) {
				return capitalizeWords(model);
			} else {
				return capitalizeWords(manufacturer) + " " + model;
			}
		} catch(Exception e) {
			e.toString();
		}
		
		return null;
	}

	/**
	 * Uppercases the first letter at the start and after each whitespace; a leading non-letter
	 * keeps the flag set, so 1st phone becomes 1St Phone; null or empty input is returned as is.
	 */
	private static String capitalizeWords(String string) {
		if (TextUtils.isEmpty(string)) {
			return string;
		}
		
		char[] orChars = string.toCharArray(); // original
		String result = "";
		boolean lastisspace = true;
		
		for(char ch: orChars) {
			if (lastisspace && Character.isLetter(ch)) {
				result += Character.toUpperCase(ch);
				lastisspace = false;
			} else {
				if (Character.isWhitespace(ch)) {
					lastisspace = true;
				}
		
				result += ch;
			}
		}
		
		return result;
	}
	
	/**
	 * Acts only when the UUID already exists; both dialog buttons mark the overwrite dialog as
	 * shown and reset the change-key state, the negative one also opens the BT pairing settings,
	 * and the state is reset at once as well; bOverWrite is only logged.
	 */
	private void checkAndPopBTPairDialog(boolean bOverWrite, boolean isExistUUID) {
		AppLog.debugTagged("onNeedPairBT", "checkAndPopBTPairDialog:"+bOverWrite+","+isExistUUID);
		if (isExistUUID) {
			DialogHelper.showPairIdChangedDialog(
                    getActivity(),
                    new DialogHelper.PosNegListener() {
                    	@Override
                    	public void onNegClicked() {
							AppConfig.getInstance().setBtPairOverwritePoped(true);
							resetChangeKeyState();
							NaviUtils.openBtPairSettings(getActivity());
                    	}
                    	@Override
                    	public void onPosClicked() {
							AppConfig.getInstance().setBtPairOverwritePoped(true);
							resetChangeKeyState();
                    	}
                    });
			resetChangeKeyState();
		}
	}

	/**
	 * Despite its name, asks whether Bluetooth should be turned on automatically when it is off:
	 * declining stops onCreateView from asking again, accepting enables it, remembers the choice
	 * and refreshes the battery card.
	 */
	private void checkAndShowBatteryOptDialog() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		
		if (BluetoothHelper.isBluetoothDisabled()) {
			DialogHelper.showAskAutoEnableBluetoothDialog(activity, new DialogHelper.PosNegListener() {
				@Override
				public void onNegClicked() {
					AppConfig.getInstance().setIgnoreAskEnableBluetooth(true);
				}
				@Override
				public void onPosClicked() {
					BluetoothHelper.enableBluetooth();
					AppConfig.getInstance().setAutoEnableBluetooth(true);
					showCard(BatteryCard.class, true);
				}
			});
		}
	}

	/**
	 * Shows at most one dialog per call, in priority order battery optimization, EULA, survey,
	 * change-key; each step returns once something is shown.
	 */
	private void checkAndShowDialog() {
		if (checkBatteryOptimization()) {
			AppLog.debug("MainPage checkAndShowDialog():BatOpt");
			return;
		}

		boolean isEulaShow;

		// A first-EULA-version install that needs the update accepts it silently and shows no EULA
		// dialog.
		if (AppEulaUtil.isFirstEulaVersionAndNeedUpdate()) {
            AppEulaUtil.updateAppEulaAccept();
            isEulaShow = false;
        } else {
			isEulaShow = AppEulaVerifyTask.showEulaDialog(host);
		}

		if (isEulaShow) {
			AppLog.debug("MainPage checkAndShowDialog():Eula");
			return;
		}
		if (isSurveyNeeded()) {
			DialogHelper.showServiceSurveyDialog(getActivity());
			AppLog.debug("MainPage checkAndShowDialog():Survey");
			return;
		}
		if (checkChangeKey()) {
			AppLog.debug("MainPage checkAndShowDialog():ch_key");
			return;
		}
	}
	
	private boolean checkBatteryOptimization() {
		if(AppConfig.getInstance().isShowIgnoreBatteryOptimizationDialog() == false){
			return false;
		}
		DialogHelper.showIgnoreBatteryOptimizationDialog(getActivity());
		return true;
	}
	
	private void checkAppVersion() {
		// A still-running request is left alone; a finished or missing one is replaced by a new
		// task.
		if (appVersionTask != null && appVersionTask.isRunning() == true) {
			AppLog.debugTagged(TAG, "checkAppVersion task is running");
			return;
		} else {
			AppLog.debugTagged(TAG, "checkAppVersion no running task");
		}
		
		// References are set before execute so the callback can reach the current activity and
		// page.
		forceUpdateCallback.setPageRefs(getActivity(), this);
		appVersionTask = new GetSettingsTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), forceUpdateCallback);
		appVersionTask.execute();
	}

	/**
	 * Applies the shared 3 s press debounce; with an unlocked connection the battery is queried on
	 * a new thread first and doClickUnlockBtn is then posted to the handler, otherwise the command
	 * is sent at once; the ad pager gets a 5 s extra delay either way.
	 */
	protected void doBleUnlock(BLEImageButton button, boolean isSecurityBoost, boolean isLock) {
		long last = BLEImageButton.getPressedTime();
		long now = System.currentTimeMillis();
		long interv = Math.abs(now - last);
		
		boolean needPress = false;
		
		if (last <= 0) {
			needPress = true;
		} else if (interv >= 3000) {
			needPress = true;
		}

		if (needPress == true) {
			adView.setExtraDelay(5000);
			
			if (ScooterServiceBinder.getInstance().isScooterUnlockedConnect()) {
				new Thread(new QueryBatteryRunnable(this, button, isSecurityBoost, isLock)).start();
			} else {
				doClickUnlockBtn(button, isSecurityBoost, isLock);
			}
		} else {
			AppLog.warnTagged(TAG, "btunlock time less than 3s:" + last + "," + now + "," + interv);
		}
	}
	
	/**
	 * Sends the lock or unlock request and logs analytics by the service result: 2 logs the lock
	 * events, 1 the unlock events plus the phone model, and any non-zero result blinks the button
	 * and stamps the press time.
	 */
	final void doClickUnlockBtn(BLEImageButton button, boolean isSecurityBoost, boolean isLock) {
		long now = System.currentTimeMillis();
		
		AppLog.debug("[MainPage] doClickUnlockBtn.doClickUnlockBtnEnd:" + Thread.currentThread().getId() + "," + now + "," + isLock);
		
		//布林bLock 表示 true上鎖 false 解鎖
		int result = ScooterServiceBinder.getInstance().unlockAndLock(isLock);
		
		if (result == 2) {
			AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.REMOTE_CONTROL);
			TrackHelper.logTrackScreen("home_page", "lock_smartcard");
			if (isLock) {
				AnalyticsLogger.logHandlebarLock(HandlebarLockSource.APP_HOME);
			} else {
				AnalyticsLogger.logLock(LockSource.APP_HOME);
			}
		} else if (result == 1) {
			if (isSecurityBoost) {
				AnalyticsLogger.logUnlock(LockSource.APP_HOME_SECURITY_BOOST);
			} else {
				AnalyticsLogger.logUnlock(LockSource.APP_HOME);
			}
			TrackHelper.logTrackScreen("home_page", "unlock_smartcard");
			AnalyticsLogger.logAppLandingProceed(AnalyticsCategory.REMOTE_CONTROL);
			
			String phone = MainPage.getPhoneModelName();
			
			if (phone != null) {
				TrackHelper.logTrackEvent(phone, "Use_remote_control");
			}
		}
		
		// A result of 0 leaves the press time untouched, so the next tap is not held back by the 3
		// s gap.
		if (result != 0) {
			button.startBlinkAnimation();
			
			BLEImageButton.setPressedTime(now);
		}
	}	

	/**
	 * Created in initBleButtons; null until then.
	 */
	private RemoteButtonsController remoteButtons = null;
	
	/*
	 * Region from mainpage listview
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		private int lastTop;
		private int lastFirstItem;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int top = 0;

			final View c = view.getChildAt(0);
			
			if (c != null) {
				top = c.getTop();
			} 

			boolean isGoingTop = true;
			
			// Same first item with a smaller top, e.g. -40 to -60, or a higher first item index
			// counts as not going to the top.
			if (firstVisibleItem == lastFirstItem) {
				if (top < lastTop) {
					isGoingTop = false;
				}
			} else if (firstVisibleItem > lastFirstItem) {
				isGoingTop = false;
			}

			lastTop = top;
			lastFirstItem = firstVisibleItem;

			if (!isGoingTop) {
				TipsManager.getInstance().showTip(host, 0);
			}
			
			updateActionBarAlpha(firstVisibleItem);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here so onCreateView can send the startup message to it.
		this.handler = new PageHandler(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sends this page's tag to the page manager; onDestroyView sends it again through
		// sendData.
		MessageSink pageManager = this.getPageManager();
		
		if(pageManager != null){
			pageManager.sendCommand(TAG);
		}
	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    AppLog.debug("[MainPage] onCreateView: " + this);

		// Computed before the layout is inflated so the footbar flag in AppConfig is set early.
		this.calcSoftwareFootbar();

		NaviUtils.setActivePage(this);

	    View rootView = inflater.inflate(R.layout.page_main, container, false);

		// Registers the visible-page listener on the first view creation when onFragmentResumed
		// has not done it yet.
		if (receiversRegistered == false) {
			AppConfig.getInstance().registerPrefListener(mainPrefListener);
			receiversRegistered = true;
		}
	    
	    this.listView = (CardListView)rootView.findViewById(R.id.listview);
	    
	    this.listView.setSelector(android.R.color.transparent);
		progressView = rootView.findViewById(R.id.progress);

		View headerView = inflater.inflate(R.layout.pull_refresh_layout, 
				container, false);
	    
	    this.listView.setRefreshHandler(headerView, new CardListView.RefreshHandler() {
	    	@Override
	    	public void onRefresh() { 
	    		TipsManager.getInstance().markShown(0);
	
	    		TrackHelper.logTrackScreen("home_page_reload", "smartcard");
			    if (cardAdapter != null) {
		    		refreshRequested = true;
			    	cardAdapter.onVisibilityChanged(true);
			    	cardAdapter.refreshForClass(null);
			    	AppConfig.getInstance().setDebugOverride(true);
			    }
	    	}

			@Override
			public void onPullProgress(int h1, int h2) {
				
			}

			@Override
			public void onPullCancel() {
				
			}
	    });
	    
	    // Exceptions and Errors are logged so the page still builds without remote buttons if
	    // their setup fails.
	    try {
	    	initBleButtons(inflater, container, this.listView);
	    } catch(Exception e) {
	    	AppLog.debug("MainPageonCreateView" + e + "," + Utils.getStackTrace(e));
	    } catch(Error e) {
	    	AppLog.debug("MainPageonCreateView:" + e + "," + Utils.getStackTrace(e));
	    }
	    
	    headerContainer = this.listView.getHeaderContainer();
	    adView = new AdPagerView(getActivity());
        try {
        	DisplayMetrics metrics = new DisplayMetrics();
        	this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	CustomRelativeLayout layout = (CustomRelativeLayout)adView.findViewById(R.id.customadlayout);
        	// keep the 640x554 aspect ratio of the ad banner
        	int h = (int)(metrics.widthPixels / 640f * 554f + 0.5f);
       		layout.getLayoutParams().height = h;
       		
       		h = metrics.widthPixels;
       		layout.getLayoutParams().width = h;
       		
        	AppLog.debugTagged(TAG, "layout:" + adView.getWidth() + "," + adView.getHeight());
        } catch(Exception e) {
        	AppLog.error("MainPage onCreateView:" + e + "," + Utils.getStackTrace(e));
        }
	    this.listView.setHeader(adView); 
	    
	    listView.setOnScrollListener(scrollListener);
	    
	    this.listView.setDismissableCallback(new DismissableCallback() {
    	   	@Override
    	   	public void onDismiss(@NotNull final ViewGroup listView, @NotNull final int[] reverseSortedPositions) {
				try {
		    		if(cardAdapter != null) {
                        ArrayList<BaseCard> baseCards = new ArrayList<>();

						for(int position : reverseSortedPositions) {
							BaseCard card = cardAdapter.getItem(position);
							
							if(card == null) {
								AppLog.warn("enableSwipeToDismiss:onDismiss: card is null index=" + position);
								continue;
							}
							
							card.onDismiss();
							
							cardAdapter.removeCardAt(position);
						}

						cardAdapter.saveCards();
		    		}
				} catch(Exception e) {
					AppLog.error("MainPage enableSwipeToDismiss:onDismiss:" + e + "," + Utils.getStackTrace(e));
				}
	    	}
        });

        // Adds the header count to each card position before asking the list for its view type:
        // type 0 is dismissable, type 2 is fixed and not dismissable, and any failure answers
        // false.
        this.listView.setDismissableManager(new DismissableManager() {
			@Override
			public boolean isDismissable(long headerViewId, int position) {
				try {
					if (listView == null || listView.getAdapter() == null 
							|| listView.getAdapter().getCount() == 0) {
						return false;
					}
					
					int viewType = listView.getCardViewType(position + listView.getHeaderViewsCount());					
					
					if (viewType == 0) {
						return true;
					}
					
					return false;
				} catch(Exception e) {
					AppLog.warnTagged(TAG, "isDismissable fail " + e);
				}
				
				return false;
			}

			@Override
			public boolean isFixedNotDismissable(long headerViewId, int position) {
				try {
					if (listView == null || listView.getAdapter() == null 
							|| listView.getAdapter().getCount() == 0) {
						return false;
					}
					
					int viewType = listView.getCardViewType(position + listView.getHeaderViewsCount());
					
					if (viewType == 2) {
						return true;
					}
					
					return false;
				} catch(Exception e) {
					AppLog.warnTagged(TAG, "isFixedNotDismissable fail. " + e);
				}
				
				return false;
			}
			
		});

		// APP_INITIALIZE when the app is not initialized yet, otherwise APP_STARTUP with arg1 0 so
		// the station map task runs; the message is queued and handled after onCreateView returns.
		Message msg = Message.obtain(null, PageHandler.APP_INITIALIZE, 0, 0);
		
		if (AppConfig.getInstance().isInitialized()) {
			msg.what = PageHandler.APP_STARTUP;
			msg.arg1 = 0;
		} 
		
		handler.sendMessage(msg);

		PatternsManager.getInstance().syncWithServer(getActivity());
		
		// With Bluetooth off it is switched on automatically if the user chose that before,
		// otherwise the user is asked unless they declined earlier.
		if (BluetoothHelper.isBluetoothDisabled()) {
			if (AppConfig.getInstance().isAutoEnableBluetooth()) {
				BluetoothHelper.enableBluetooth();
			}
			else{
				if(AppConfig.getInstance().isIgnoreAskEnableBluetooth() == false){
					checkAndShowBatteryOptDialog();
				}
			}
		}
		
		// On the first run the landing intro opens and the method returns early, so a pending FOTA
		// success is left for onFragmentResumed.
		if (AppConfig.getInstance().isLandPageIntroShown() == false) {
			AppLog.debugTagged(TAG, "onCreateView:isLandPageIntroBeShown:" + AppConfig.getInstance().isLandPageIntroShown());
			AppConfig.getInstance().setLandingPageIntroShown(true);
			NaviUtils.openLandingIntro(getActivity());
			
	        return rootView;
		} 
		
		// The flag is cleared before the dialog so onFragmentResumed does not also open the setup
		// wizard.
		if(AppConfig.getInstance().isFotaUpdateShowSuccess() == true)
		{
			AppConfig.getInstance().setFotaUpdateShowSuccess(false);
			DialogHelper.showFotaSuccessDialog(getActivity(), new DialogHelper.ConfirmCallback() {
				@Override
				public void onConfirm() {
					// remove fota notify from server
					FotaScooterPage.removeFotaNotify();
				}
			});
		}
			
	    return rootView;
	}
	
	@Override
	public void onFragmentPaused() {
		super.onFragmentPaused();
		
		AppLog.debugTagged(TAG, "onFragmentPaused... " + this);
		
		// Registers the paused-page listener so FOTA card changes are still noticed while another
		// page is shown.
		if (receiversRegistered == true) {
			receiversRegistered = false;
			AppConfig.getInstance().unregPrefListener(mainPrefListener);
			AppConfig.getInstance().registerPrefListener(fotaPrefListener);
		}
		
		try {
			bleReceiver.deInitBleReceiver(getActivity());
			
			obcReceiver.deInitReceiver(getActivity());
		} catch(Exception e) {
			AppLog.error("MainPageonFragmentPaused:" + e + "," + Utils.getStackTrace(e));
		}

		AnimationPlayerManager.getInstance().pause(1005);
		AnimationPlayerManager.getInstance().pause(1010);
		
		ActionBar actionBar = ActionBar.getInstance();
		
		if (actionBar != null) {
			actionBar.removeAnimationListener(this);
			actionBar.setSurveyVisible(false);
		}
		
		if (adView != null) {
			adView.setAutoSlide(false);
		}
		
		scheduler.cancelAll();
	}

	@Override
	public void onPause() {
		AppLog.debugTagged(TAG, "onPause " + this);
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		AppLog.debug("[MainPage] onDestroyView:");
		
		// Whichever preference listener is registered is removed here.
		if (receiversRegistered == true) {
			receiversRegistered = false;
			AppConfig.getInstance().unregPrefListener(mainPrefListener);
		} else {
			AppConfig.getInstance().unregPrefListener(fotaPrefListener);
		}
		
		// Removes the header container from the list before the view is torn down.
		if (listView != null && listView.getHeaderContainer() != null) {
			listView.removeHeaderView(listView.getHeaderContainer());
		}
		
		AnimationPlayerManager.getInstance().unregister(1005);
		AnimationPlayerManager.getInstance().unregister(1010);
		
		MessageSink pageManager = this.getPageManager();
		if(pageManager != null){
			pageManager.sendData(TAG);
		}
		
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		AppLog.debugTagged(TAG, "onStop " + this);
		
		super.onStop();
	}

	@Override
	public void onDestroy() {
		AppLog.debugTagged(TAG, "onDestroy " + this);
		
		if (cardAdapter != null) {
			cardAdapter.destroy();
		}

		super.onDestroy();
	}
	
	/**
	 * Returns whether the bluetooth adapter is enabled; params[0] is set to true once an adapter was found.
	 */
	public boolean isBluetoothEnabled(boolean[] params) {
		try {
			Context context = AppConfig.getInstance().getContext();
			
			if (context == null) {
				AppLog.debugTagged(TAG, "blueToothEnabled: context null");
				return false;
			}
			
			final BluetoothManager manager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
			
			if (manager == null) {
				AppLog.debugTagged(TAG, "blueToothEnabled: manager null");
				return false;
			}
			
			BluetoothAdapter bluetoothAdapter = manager.getAdapter();
			
			if (bluetoothAdapter == null) {
				AppLog.debugTagged(TAG, "blueToothEnabled: bluetoothAdapter null");
				return false;
			}
			
			boolean isEnabled = bluetoothAdapter.isEnabled();
			
			// Set only after an adapter was found, so the earlier returns leave the caller's flag
			// unchanged.
			params[0] = true;
			
			return isEnabled;
		} catch(Exception e) {
			AppLog.error("blueToothEnabled:" + e + "," + Utils.getStackTrace(e));
		} catch(Error e) {
			AppLog.error("blueToothEnabled:" + e + "," + Utils.getStackTrace(e));
		}
		
		return false;
	}
	
	/**
	 * Computes the height of the software footbar
	 */
	public void calcSoftwareFootbar() {
		try {
			if (MainActivity.softwareFooterHeight == Integer.MAX_VALUE) {	// not computed yet
				DisplayMetrics metrics = new DisplayMetrics();
				
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				Point point = new Point();
				
				getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
				
				MainActivity.softwareFooterHeight = point.y - metrics.heightPixels;
				
				AppLog.debugTagged(TAG, "calcSoftwareFootbar:" + MainActivity.softwareFooterHeight);
				
				AppConfig.getInstance().setSoftwareFootBar(MainActivity.softwareFooterHeight > 0);
			} else {
				AppConfig.getInstance().setSoftwareFootBar(MainActivity.softwareFooterHeight > 0); 
			}
        } catch(Exception e) {
        	e.printStackTrace();
            AppLog.errorTagged(TAG, "calcSoftwareFootbar:" + e + "," + Utils.getStackTrace(e));
        } catch(Error e) {
        	e.printStackTrace();
            AppLog.errorTagged(TAG, "calcSoftwareFootbar:er:" + e + "," + Utils.getStackTrace(e));
        }
    }

	private boolean checkChangeKey() {
		return false;
	}
	
	static class PageHandler extends Handler {
    	// handler may still be triggered after onDestroy -- use weak object reference
		private WeakReference<MainPage> pageRef;
		
    	public PageHandler(MainPage page) {
    		pageRef = new WeakReference<MainPage>(page);
		}

    	/**
    	 * APP_INITIALIZE runs the plate loading; for APP_STARTUP a non-zero arg1 skips the station
    	 * map task; any other message is ignored.
    	 */
    	private static final int APP_INITIALIZE = 0;
    	private static final int APP_STARTUP = 1;
    	
    	@Override
        public void handleMessage(Message msg) {
        	// A page already collected makes the message a no-op, and exceptions from either step
        	// are logged.
        	MainPage page = pageRef.get();
        	
        	if (page == null) {
        		return;
        	}
        	
	        try {
	        	switch (msg.what) {
	            	case APP_INITIALIZE:
	            		page.doAppInitialize();
	            		break;
	            	case APP_STARTUP:
	            		page.doAppStartUp(msg.arg1 == 0 ? false : true);
	            		break;
	            }
	        } catch(Exception e) {
	        	AppLog.error("PageHandler:" + e + "," + Utils.getStackTrace(e));
	        }
        }
	}
}
