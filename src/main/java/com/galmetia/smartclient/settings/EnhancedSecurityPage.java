/*
 * Builds a settings screen with one section that holds a passcode entry (setup or reset, chosen by
 * stored state) and a handlebar lock checkbox, each shown only when the config, feature and
 * scooter checks allow it. A tap is routed by item id to the passcode validation page, the setup
 * flow, or a confirmation dialog chosen by firmware. Confirming sends the new lock value to the
 * scooter through the service binder. On success the value is stored locally, the list is
 * refreshed on the main thread, and the returned pending setting is kept so it can be merged into
 * the server's copy of the scooter settings once the page is destroyed. A lock on the page
 * instance coordinates that hand-off between the success callback and onDestroy.
 */
package com.galmetia.smartclient.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.SettingSyncCommand;
import com.galmetia.smartclient.card.impl.SecurityBoostHowToUseCard;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.analytics.TrackingEvent;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.data.firmwares.Firmware;
import com.galmetia.smartclient.data.firmwares.FirmwareFactory;
import com.galmetia.smartclient.data.scooters.ScooterFactory;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.UpdateScooterModelTask;
import com.galmetia.smartclient.task.UpdateScooterModelTask.ModelNameParams;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.setup.SecurityBoostValidatePage;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.log.AppLog;

import net.peterkuterna.android.apps.pinnedheader.PinnedHeaderListView;

import org.joda.time.DateTime;

public class EnhancedSecurityPage extends HostedFragment
{

	private ScooterListAdapter listAdapter;
	/**
	 * Result of the last successful handlebar lock change. It stays null until one succeeds and is
	 * uploaded in onDestroy, or when it arrives if the page is already destroyed. A success whose
	 * command has no result keeps the earlier value. Guarded by this page instance.
	 */
	private ScooterSettings.IntSetting pendingSetting;
	/**
	 * Set to true in onDestroy under the page lock; once it is true, a later successful change
	 * uploads itself at once instead of waiting for onDestroy.
	 */
	private boolean destroyed;
	/**
	 * Bound to the main looper so that scooter-service callbacks and click handlers can post list
	 * refreshes and dialogs to the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public EnhancedSecurityPage()
	{
	}

	/**
	 * Checks run in order: engine off, network available, scooter connected and unlocked. The
	 * first failing check shows its dialog and stops, and the network and connection failures
	 * share the same message. The event is logged and the validation page opened in
	 * change-password mode only when all three checks pass.
	 */
	private void startChangePasscode()
	{
		if (ScooterServiceBinder.getInstance().isScooterEngineOn())
		{
			AppLog.error("SecuBost doChangeSecurityBoost:isScooterEngineOn() is true");

			DialogHelper.showSecurityBoostDialogById(host, R.string.setting_setup_security_boost_change_passcode_warning_when_motor_on, null);

			return;
		}

		if (!Utils.isNetworkAvailable(host))
		{
			AppLog.error("SecuBost doChangeSecurityBoost:isConnectionAvailable() is fail");

			DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, null);

			return;
		}

		if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
		{
			AppLog.error("SecuBost doChangeSecurityBoost:isScooterUnlockedConnect() is fail");

			DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, null);

			return;
		}

		AnalyticsLogger.logUpdateAppSettings(TrackingEvent.SECURITY_BOOST_SETUP);

		SecurityBoostValidatePage page = SecurityBoostValidatePage.newInstance();
		page.setChangePassword(true);
		NaviUtils.switchPage(host, page, true);
	}

	/**
	 * Unlike the reset path, setup is opened without any engine or connection checks.
	 */
	private void startSecurityBoostSetup()
	{
		AnalyticsLogger.logUpdateAppSettings(TrackingEvent.SECURITY_BOOST_SETUP);
		NaviUtils.openSecurityBoostSetup(host, false);
	}

	/**
	 * If the inflated layout has its own action bar, that bar gets the settings title and back
	 * handler and the shared bar is hidden; otherwise the shared bar is retitled. Exceptions are
	 * logged so the page still builds.
	 */
	private void initActionBar(View v)
	{
		try
		{
			ActionBar bar = (ActionBar) v.findViewById(R.id.settings_action_bar);
			if (bar != null)
			{

				AppLog.debug("EnhancedSecurityPage onCreateView: settings_action_bar init");
				bar.setTitleScene(getResources().getString(R.string.settings_title), 2, -1, false);
				bar.setMenuMode(2);

				bar.setBackClickListener(this::onSettingsBarClicked);

				ActionBar.getInstance().hide();
			}
			else
			{
				ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_title), 2, -1, false);
				ActionBar.getInstance().setMenuMode(2);
			}

		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage onCreateView: initActionBar()" + e + "," + Utils.getStackTrace(e));
		}

	}

	/**
	 * Builds a single category whose items keep insertion order. A nonzero stored state gives the
	 * reset entry and zero gives the setup entry. If neither feature applies, the category is
	 * still added with an empty list.
	 */
	private void initSettingsList(View v)
	{
		try
		{
			LinkedHashMap<String, ArrayList<ScooterListAdapter.ListItem>> data = new LinkedHashMap<String, ArrayList<ScooterListAdapter.ListItem>>();

			Resources resources = getResources();
			Context context = AppConfig.getInstance().getContext();

			String category = resources.getString(R.string.settings_enhanced_security_title);
			ArrayList<ScooterListAdapter.ListItem> items = new ArrayList<ScooterListAdapter.ListItem>();

			boolean bSupported = isSecurityBoostSupported();
			if (bSupported)
			{
				int passcodeState = AppConfig.getInstance().getSecurityBoostScooterState();
				if (passcodeState != 0)
				{
					items = new ArrayList<>();
					items.add(ScooterListAdapter.ListItem.createWithResources(
							context,
							R.id.setting_change_passcode,
							category,
							R.string.setting_setup_security_boost_reset_passcode,
							0,
							false,
							false,
							itemClickListener
					));
				}
				else
				{
					items = new ArrayList<>();
					items.add(ScooterListAdapter.ListItem.createWithResources(
							context,
							R.id.setting_setup_security_boost,
							category,
							R.string.setting_setup_security_boost_setup_passcode,
							0,
							false,
							false,
							itemClickListener));
				}

			}

			// This is checked independently of the passcode support, so the lock item can appear
			// without any passcode item.
			boolean bSupported2 = ScooterFactory.getScooter().isAutoHandlebarLockSupported()
					|| ScooterFactory.getScooter().isEnhancedAutoHandlebarLockSupported();

			if (bSupported2)
			{
				items.add(ScooterListAdapter.ListItem.createWithResources(
						context,
						R.id.setting_specific_handle_lock_enable,
						category,
						R.string.settings_handlebar_lock_button,
						0,
						true,
						isHandleLockEnabled(),
						itemClickListener
				));
			}

			data.put(category, items);

			PinnedHeaderListView listView = (PinnedHeaderListView) v.findViewById(R.id.listview);
			listAdapter = new ScooterListAdapter(host, data);
			listView.setAdapter(listAdapter);
		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage initSettingsList fail. " + e + "," + Utils.getStackTrace(e));
		}
	}

	/**
	 * Only a stored value of 1 counts as enabled; 0 and every other value read as disabled.
	 */
	private boolean isHandleLockEnabled()
	{
		return (AppConfig.getInstance().getSpecificHandleLock() == 1);
	}

	private static boolean isSecurityBoostFeatureEnabled()
	{
		return CustomizeMgr.getInstance().hasAppFeature(18);
	}

	/**
	 * Returns true only when the app feature flag is set, the stored scooter state is not -1, and
	 * the BLE check passes. A state of -1 therefore hides the passcode entry whatever the other
	 * two checks say.
	 */
	private static boolean isSecurityBoostSupported()
	{
		boolean bleSupported = SecurityBoostHowToUseCard.isBleSupportSecurityBoostCard();

		AppLog.debug("EnhancedSecurityPage isSecurityBoostSupported() security_boost_state=" + AppConfig.getInstance().getSecurityBoostScooterState()
				+ ", bleSupport=" + bleSupported);

		if (isSecurityBoostFeatureEnabled() && AppConfig.getInstance().getSecurityBoostScooterState() != -1
				&& bleSupported)
		{
			return true;
		}

		AppLog.debug("EnhancedSecurityPage isSecurityBoostSupported() false: getSecurityBoostScooterState=" + AppConfig.getInstance().getSecurityBoostScooterState());

		return false;
	}

	/**
	 * Returns true if security boost is supported or the scooter reports either lock variant,
	 * which is a broader condition than the one initSettingsList uses to show the lock item.
	 */
	public static boolean isHandleLockSupported()
	{
		if (isSecurityBoostSupported())
		{
			return true;
		}

		return ScooterFactory.getScooter().isAutoHandlebarLockSupported()
		|| ScooterFactory.getScooter().isEnhancedAutoHandlebarLockSupported();
	}

	private void onSettingsBarClicked(View v)
	{
		AppLog.debug("EnhancedSecurityPage settings_action_bar:onClick(to SettingsPage)");

		NaviUtils.openSettingsPage(host);
	}

	/**
	 * Dispatches on the item id, and ids not listed here are ignored. Exceptions from the handlers
	 * are logged rather than passed back to the list.
	 */
	private void onItemClicked(View listItemView, ScooterListAdapter.ListItem clickedItem)
	{
		try
		{

			switch (clickedItem.id)
			{
				case R.id.setting_change_passcode:
					startChangePasscode();
					break;

				case R.id.setting_setup_security_boost:
					startSecurityBoostSetup();
					break;

				case R.id.setting_specific_handle_lock_enable:
					enableSpecificHandleLock();
					break;
			}

		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage onItemClicked:" + e + "," + Utils.getStackTrace(e));
		}
	}

	private void showNoConnectionDialog()
	{
		DialogHelper.showSecurityBoostDialogById(host, R.string.security_boost_dlg_no_internet_or_bt_description, null);
	}

	public static EnhancedSecurityPage newInstance()
	{
		return new EnhancedSecurityPage();
	}

	/**
	 * Copies the stored lock value into the list item: 1 checks it and 0 unchecks it. Any other
	 * value leaves the item unchanged and is logged. Whenever the item exists, the adapter is
	 * notified.
	 */
	private void resetHandleLockItem()
	{
		try
		{
			ScooterListAdapter.ListItem item = listAdapter.findItemById(R.id.setting_specific_handle_lock_enable);
			if (item != null)
			{
				int val = AppConfig.getInstance().getSpecificHandleLock();
				if (val == 1)
				{
					item.checked = true;
					item.hasCheckBox = true;
				}
				else if (val == 0)
				{
					item.checked = false;
					item.hasCheckBox = true;
				}
				else
				{
					AppLog.error("EnhancedSecurityPage resetHandleLockDisableItem: data fail:" + val);
				}

				listAdapter.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage resetHandleLockDisableItem:" + Utils.getStackTrace(e));
		}
	}

	/**
	 * Sends 1 or 0, stamped with the current time, to the scooter as setting type 134. On success,
	 * local config is updated first and then, if the command carries settings, their pending value
	 * is stored under the page lock. Failure only logs, so config and the checkbox stay as they
	 * were.
	 */
	private void setSpecificHandleLock(final boolean enable)
	{
		ScooterSettings settings = ScooterSettings.create();
		if (enable)
		{
			settings.setPendingValue(1, DateTime.now());
		}
		else
		{
			settings.setPendingValue(0, DateTime.now());
		}

		ScooterServiceBinder.getInstance().setScooterSettingsForType(134, new int[]{134}, settings, new ScooterServiceBinder.SettingsCallback()
		{
			@Override
			public void onProgress(int progress, int total)
			{
				AppLog.debug("EnhancedSecurityPage setSpecificHandleLock.onProgress:" + progress + "," + total);
			}

			@Override
			public void onSuccess(int status, SettingSyncCommand command)
			{
				AppLog.debug("EnhancedSecurityPage setSepcificHandleLock.onSuccess()" + status);

				if (enable)
				{
					AppConfig.getInstance().setSpecificHandleLock(1);
				}
				else
				{
					AppConfig.getInstance().setSpecificHandleLock(0);
				}

				if (command.getSettings() != null)
				{
					// Shares the lock with onDestroy so that, for a value arriving around
					// destruction, whichever of the two runs second performs the upload.
					synchronized (EnhancedSecurityPage.this)
					{
						pendingSetting = command.getSettings().getPendingValue();
						if (destroyed && pendingSetting != null)
						{
							saveSettingsToScooter(pendingSetting);
						}
					}
				}

				// Posted to the main looper so list changes happen on the UI thread whichever
				// thread delivers the callback.
				handler.post(() -> {
					AppLog.debug("EnhancedSecurityPage setSpecificHandleLock.main.run");
					resetHandleLockItem();
					listAdapter.notifyDataSetChanged();
				});
			}

			@Override
			public void onFail()
			{
				AppLog.debug("EnhancedSecurityPage setSpecificHandleLock.onFail()");
			}
		});
	}

	/**
	 * The current stored state picks the texts and the action. Enabled shows the disabling strings
	 * and confirming turns the lock off; disabled shows the enabling strings and turns it on.
	 * `enabled` is captured when the dialog opens, so the action matches the text shown. The
	 * connection is checked again on confirm.
	 */
	private void showEnhanceHandleLockDialog()
	{
		try
		{
			final boolean enabled = isHandleLockEnabled();

			int titleRes;
			int messageRes;
			int positiveTextRes;

			if (enabled)
			{
				// disable:
				titleRes = R.string.settings_enhanced_handlebar_lock_title_disabling;
				messageRes = R.string.settings_enhanced_handlebar_lock_description_disabling;
				positiveTextRes = R.string.settings_enhanced_handlebar_lock_button_disabling;
			}
			else
			{
				// enable:
				titleRes = R.string.settings_enhanced_handlebar_lock_title_enabling;
				messageRes = R.string.settings_enhanced_handlebar_lock_description_enabling;
				positiveTextRes = R.string.settings_enhanced_handlebar_lock_button_enabling;
			}

			DialogHelper.showEnhanceHandleLockDialog(getActivity(),
					titleRes,
					messageRes,
					positiveTextRes,
					R.string.settings_enhanced_handlebar_lock_button_cancel,
					new DialogHelper.PosNegListener()
					{
						@Override
						public void onPosClicked()
						{
							if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
							{
								showNoConnectionDialogLater();

								return;
							}

							if (enabled)
							{
								setSpecificHandleLock(false);
							}
							else
							{
								setSpecificHandleLock(true);
							}
						}

						@Override
						public void onNegClicked()
						{
							// nothing to do.
						}
					}
			);
		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage showEnhanceHandleLockDialog:" + e + "," + Utils.getStackTrace(e));
		}

	}

	/**
	 * Requires an unlocked scooter connection and then network before any dialog opens. Both
	 * failures show the same no-connection dialog, posted to the main thread.
	 */
	private void enableSpecificHandleLock()
	{
		try
		{
			if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
			{
				AppLog.debug("EnhancedSecurityPage enableSpecificHandleLock:skip (isScooterUnlockedConnect is false)");

				showNoConnectionDialogLater();

				return;
			}

			if (!Utils.isNetworkAvailable(getActivity()))
			{
				AppLog.debug("EnhancedSecurityPage enableSpecificHandleLock:skip (isConnectionAvailable is false)");

				showNoConnectionDialogLater();

				return;
			}

			showHandleLockDialogByFw();
		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage showHandleLockDialog:" + e + "," + Utils.getStackTrace(e));
		}

	}

	/**
	 * Firmware that reports the enhanced variant gets the two-way dialog. A null firmware, or any
	 * other firmware, falls back to the plain handlebar lock dialog. Each branch logs its own
	 * analytics event.
	 */
	private void showHandleLockDialogByFw()
	{
		try
		{
			Firmware fw = FirmwareFactory.getFirmware();
			if (fw != null && fw.isEnhancedHandleLock())
			{
				AnalyticsLogger.logUpdateAppSettings(TrackingEvent.DUAL_METHOD_AUTOHANDLEBAR_LOCK);

				showEnhanceHandleLockDialog();
			}
			else
			{
				AnalyticsLogger.logUpdateAppSettings(TrackingEvent.AUTO_HANDLEBAR_LOCK);

				showSpecificHandleLockDialog();
			}
		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage showHandleLockDialogByFw:" + e + "," + Utils.getStackTrace(e));
		}
	}

	/**
	 * Posts the dialog to the main looper rather than showing it inline, so it runs after the
	 * current click or dialog callback has returned.
	 */
	private void showNoConnectionDialogLater()
	{
		handler.post(() -> {
			showNoConnectionDialog();
		});
	}

	/**
	 * In this dialog the negative button disables the lock and the positive button enables it;
	 * both check the connection again first.
	 */
	private void showSpecificHandleLockDialog()
	{
		try
		{
			DialogHelper.showHandleLockDisableDialog(getActivity(), new DialogHelper.PosNegListener()
			{
				@Override
				public void onNegClicked()
				{
					if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
					{
						showNoConnectionDialogLater();

						return;
					}
					setSpecificHandleLock(false);

				}

				@Override
				public void onPosClicked()
				{
					if (!ScooterServiceBinder.getInstance().isScooterUnlockedConnect())
					{
						showNoConnectionDialogLater();

						return;
					}

					setSpecificHandleLock(true);
				}
			});
		}
		catch (Exception e)
		{
			AppLog.error("EnhancedSecurityPage showSpecificHandleLockDialog:" + e + "," + Utils.getStackTrace(e));
		}
	}

	// Fetches the scooter's stored settings, merges the pending handlebar lock value and uploads them.
	private void saveSettingsToScooter(final ScooterSettings.IntSetting pending)
	{
		// Uses the default scooter from config. A failed fetch only logs, so the pending change is
		// not retried here.
		final ScooterData scooterData = AppConfig.getInstance().getDefScooter();

		GetScooterDataTask task = new GetScooterDataTask(Utils.getDIComponent(AppConfig.getInstance().getContext()),
				scooterData.getPlate(), scooterData.getId(), new WebApiTask2.Callback()
		{
			@Override
			public void onFail(ErrorData errorData)
			{
				AppLog.debug("EnhancedSecurityPage GetScooterDataTask: onFail");
			}

			@Override
			public void onSuccess(Object o)
			{
				try
				{
					AppLog.debug("EnhancedSecurityPage GetScooterDataTask: onSuccess");
					ScooterData scooter = (ScooterData) o;

					// Parse or serialization errors while merging are caught and logged, and in
					// that case no upload is started.
					ScooterSettings settings = ScooterSettings.fromJson(scooter.getSettings());

					settings.mergeSetting(ScooterSettings.KEY_134_HASH, pending);

					String settingsXml = settings.toXml();
					String settingsJson = settings.toJson();

					UpdateScooterModelTask task = new UpdateScooterModelTask(
							Utils.getDIComponent(AppConfig.getInstance().getContext()),
							ModelNameParams.create(settingsXml, scooter.getId(), settingsJson),
							null);
					// The update task gets no callback, so its outcome is not observed by this
					// page.
					task.execute();
				}
				catch (Exception e)
				{
					AppLog.error("EnhancedSecurityPage GetScooterDataTask: onSuccess:" + e + "," + Utils.getStackTrace(e));
				}
			}
		});

		task.execute();
	}

	/**
	 * Registers itself as the active page before building. The action bar and the list are each
	 * set up inside their own try, so a failure in one does not stop the other.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		NaviUtils.setActivePage(this);

		View v = inflater.inflate(R.layout.settings_page, container, false);

		initActionBar(v);

		initSettingsList(v);

		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		synchronized (this)
		{
			AppLog.debug("EnhancedSecurityPage onDestroy()" + AppConfig.getInstance().getSpecificHandleLock() + "," + pendingSetting);

			// Runs once per page lifetime and uploads the latest successful change so far. Earlier
			// changes on the same visit are superseded; a change that succeeds later is uploaded
			// when it arrives.
			destroyed = true;
			if (pendingSetting != null)
			{
				saveSettingsToScooter(pendingSetting);
			}
		}
	}

	/**
	 * Logs a landing event each time the page returns to the foreground, not only when it is
	 * created.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		AnalyticsLogger.logPageLanding(AnalyticsEvent.SETTINGS_ENHANCED_SECURITY);
	}

	/**
	 * Field initializers run before onCreateView, so this listener is already set when
	 * initSettingsList hands it to the list items.
	 */
	ScooterListAdapter.ItemClickListener itemClickListener = (view, item) -> onItemClicked(view, item);
}
