/*
 * Shows two settings rows for the scooter birthday song: a toggle and a month/day value row, both
 * built from the birthday record held in AppSession. Clicking either row checks the Bluetooth
 * link, rereads the record, then either sends a changed record at once or opens a month/day picker
 * whose result is sent. sendBirthdayData stores the date in the shared ScooterSettings and issues
 * a Bluetooth command. On success the encoded value goes into AppSession and BirthdayTask, and the
 * rows are refreshed from the session on the UI thread. Any connection failure posts an alert
 * whose confirm button also refreshes the rows.
 */
package com.galmetia.smartclient.settings.birthday;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.btservice.commands.BtCommand2;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.helper.task.BirthdayTask;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.ScooterSettings;
import com.galmetia.smartclient.settings.SettingItem;
import com.galmetia.smartclient.settings.SettingsBasePage;

import java.util.ArrayList;
import java.util.List;

import picker.MonthDayPickerDialog;
import birthdaymodel.BirthdayData;
import logging.Logger;

import org.joda.time.DateTime;

public class BirthdayDatePage
  extends SettingsBasePage
{
  /**
   * Adapter ids captured in createItems; saveBirthdayRows finds rows by them, so createItems must
   * have run before any refresh.
   */
  private int activateRowId = 0;
  /**
   * Cached record, overwritten from AppSession by loadBirthdayFromScooter before each use; changed
   * values are built with with() rather than edited in place.
   */
  private BirthdayData birthday;
  private int dateRowId = 0;
  
  /**
   * A month or day below 1, such as 0/15, shows "--/--"; otherwise month and day are unpadded, so
   * March 5 becomes "3/5".
   */
  private String formatBirthday(BirthdayData paramBirthdayData)
  {
    if ((paramBirthdayData.getMonth() < 1) || (paramBirthdayData.getDay() < 1)) {
      return "--/--";
    }
    return String.format("%d/%d", new Object[] { Integer.valueOf(paramBirthdayData.getMonth()), Integer.valueOf(paramBirthdayData.getDay()) });
  }
  
  private boolean isBtUnavailable()
  {
    // XOR with true negates isConnected.
    return BtServiceManager.getInstance().isConnected() ^ true;
  }
  
  private void loadBirthdayFromScooter()
  {
    // Rebuilds the record from the raw session value, so each click acts on the latest stored
    // state rather than the state at row creation.
    this.birthday = BirthdayData.of(AppSession.getInstance().getBirthdayRaw());
  }
  
  private void onActivateClick(View paramView, SettingItem paramSettingItem)
  {
    Logger.info("BirthdayDate", "enable click");
    if (isBtUnavailable()) {
      postConnectedFailDialog();
      return;
    }
    loadBirthdayFromScooter();
    BirthdayData localBirthdayData = this.birthday;
    // Copies month and day and inverts the isLeap flag; the inverted flag is what a toggle click
    // asks the scooter to store.
    localBirthdayData = localBirthdayData.with(localBirthdayData.getMonth(), this.birthday.getDay(), this.birthday.isLeap() ^ true);
    // A complete date is sent right away; otherwise the user picks one first
    if ((localBirthdayData.getMonth() != 0) && (localBirthdayData.getDay() != 0)) {
      sendBirthdayData(localBirthdayData);
    } else {
      showDatePickDialog2(this.birthday, false);
    }
  }
  
  /**
   * Confirm handler of the connection-failure alert; the refresh re-reads the session, so rows
   * return to the stored values after a failed attempt.
   */
  private void onConnectFailConfirm(DialogInterface paramDialogInterface, int paramInt)
  {
    DialogHelper.dismissDialog();
    postUpdateUi();
  }
  
  private void onDateClick(View paramView, SettingItem paramSettingItem)
  {
    Logger.info("BirthdayDate", "setup date");
    if (isBtUnavailable()) {
      postConnectedFailDialog();
      return;
    }
    loadBirthdayFromScooter();
    // Passing true makes onDateSet keep the current flag and change only the date.
    showDatePickDialog2(this.birthday, true);
  }
  
  private void onDateSet(MonthDayPickerDialog paramMonthDayPickerDialog, BirthdayData paramBirthdayData, boolean paramBoolean, DialogInterface paramDialogInterface)
  {
    // Month and day come from the picker; only the flag and any other fields come from the record
    // passed in.
    int i = paramMonthDayPickerDialog.getMonth();
    int j = paramMonthDayPickerDialog.getDay();
    Logger.debug("BirthdayDate DatePickerDialog.onDateSet() , mon_idx=" + i + ", day_idx=" + j);
    // Checked again because the link can drop while the picker is open.
    if (isBtUnavailable())
    {
      Logger.debug("BirthdayDateDatePickerDialog.onDateSet() is fail (unlock connected is false)");
      postConnectedFailDialog();
      return;
    }
    // With paramBoolean true the record's flag is kept; with false the flag of the record passed
    // in is inverted.
    boolean bool = paramBoolean ? paramBirthdayData.isLeap() : paramBirthdayData.isLeap() ^ true;
    sendBirthdayData(paramBirthdayData.with(i, j, bool));
  }
  
  private void postConnectedFailDialog()
  {
    // Callers include the Bluetooth command callback, so the alert is posted through
    // runOnUiThreadSafe instead of being shown directly.
    runOnUiThreadSafe(new Runnable()
    {
      public void run()
      {
        BirthdayDatePage.this.showConnectedFailDialog();
      }
    });
  }
  
  private void postUpdateUi()
  {
    runOnUiThreadSafe(new Runnable()
    {
      public void run()
      {
        BirthdayDatePage.this.updateUiWithBirthdayData2();
      }
    });
  }
  
  /**
   * Writes a record into both rows and calls update only for a row whose value differs, so a
   * refresh with unchanged data redraws nothing.
   */
  private void saveBirthdayRows(BirthdayData paramBirthdayData)
  {
    SettingItem localSettingItem = getItemAdapter().getItem(this.activateRowId);
    if (paramBirthdayData.isLeap() != localSettingItem.checked)
    {
      localSettingItem.checked = paramBirthdayData.isLeap();
      getItemAdapter().update(localSettingItem);
    }
    localSettingItem = getItemAdapter().getItem(this.dateRowId);
    String str = localSettingItem.valueText;
    String formatted = formatBirthday(paramBirthdayData);
    // contentEquals compares text only; valueText must be non-null here or this throws.
    if (!str.contentEquals(formatted))
    {
      localSettingItem.valueText = formatted;
      getItemAdapter().update(localSettingItem);
    }
  }
  
  private void sendBirthdayData(final BirthdayData paramBirthdayData)
  {
    ScooterSettings localScooterSettings = ScooterSettings.getInstance();
    // The year comes from the record and the timestamp is the current time; the shared
    // ScooterSettings object is then the command payload.
    localScooterSettings.setBirthday(paramBirthdayData.getMonth(), paramBirthdayData.getDay(), paramBirthdayData.getYear(), DateTime.now());
    // AppSession is written only in onSuccess, so a failed send leaves the session unchanged and
    // the later refresh restores the old row values.
    BtServiceManager.getInstance().sendCommand(130, new int[] { 130 }, localScooterSettings, new BtServiceManager.CommandCallback()
    {
      @Override
      public void onFail(BtCommand2 paramAnonymousBtCommand2)
      {
        Logger.debug("BirthdayDate onFail()," + paramBirthdayData);
        BirthdayDatePage.this.postConnectedFailDialog();
      }
      
      @Override
      public void onProgress(int paramAnonymousInt1, int paramAnonymousInt2)
      {
        Logger.debug("BirthdayDate onProgress:" + paramAnonymousInt1 + "," + paramAnonymousInt2);
      }
      
      @Override
      public void onSuccess(int paramAnonymousInt, BtCommand2 paramAnonymousBtCommand2)
      {
        Logger.debug("BirthdayDate onSuccess()" + paramAnonymousInt + "," + paramBirthdayData);
        // The session is written before the refresh is posted; BirthdayTask then gets the same
        // encoded value.
        AppSession.getInstance().setBirthdayValue(paramBirthdayData.getEncoded());
        BirthdayDatePage.this.postUpdateUi();
        BirthdayTask.submit(paramBirthdayData.getEncoded());
      }
    });
  }
  
  private void showConnectedFailDialog()
  {
    try
    {
      // A detached page shows no alert; any exception while building the alert is logged and
      // swallowed.
      if (isDetached())
      {
        Logger.debug("BirthdayDate showConnectedFailDialog:run:skip (isDetached)");
        return;
      }
      DialogHelper.showAlertDialog(getActivity(), R.string.security_boost_dlg_no_internet_or_bt_description, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          BirthdayDatePage.this.onConnectFailConfirm(paramAnonymousDialogInterface, paramAnonymousInt);
        }
      });
      return;
    }
    catch (Exception localException)
    {
      Logger.error("BirthdayDate showConnectedFailDialog:" + localException + "," + NetworkUtils.getExceptionInfo(localException));
    }
  }
  
  private void showDatePickDialog2(BirthdayData paramBirthdayData, final boolean paramBoolean)
  {
    // Without a context the page is not attached, so the click is dropped without a picker.
    if (getContext() == null) {
      return;
    }
    try
    {
      final int i = paramBirthdayData.getMonth();
      int j = paramBirthdayData.getDay();
      final MonthDayPickerDialog localMonthDayPickerDialog = new MonthDayPickerDialog(getContext());
      // The lambda captures the picker so onDateSet can read the month and day chosen when the
      // dialog is confirmed; i and j only set the initial position.
      localMonthDayPickerDialog.init(i, j, dialogInterface -> onDateSet(localMonthDayPickerDialog, paramBirthdayData, paramBoolean, dialogInterface));
      localMonthDayPickerDialog.show();
      return;
    }
    catch (Exception localException)
    {
      Logger.error("BirthdayDate showDatePickDialog()" + localException + "," + NetworkUtils.getExceptionInfo(localException));
    }
  }
  
  private void updateUiWithBirthdayData2()
  {
    try
    {
      if (isDetached())
      {
        Logger.debug("BirthdayDate updateUiWithBirthdayData:run:skip (isDetached)");
        return;
      }
      Logger.debug("BirthdayDate updateUiWithBirthdayData:run");
      // Reloads from the session, so the rows show the stored value and not the record that was
      // sent.
      loadBirthdayFromScooter();
      saveBirthdayRows(this.birthday);
      return;
    }
    catch (Exception localException)
    {
      Logger.error("BirthdayDate updateUiWithBirthdayData()" + localException + "," + NetworkUtils.getExceptionInfo(localException));
    }
  }
  
  @Override
  protected List<SettingItem> createItems()
  {
    loadBirthdayFromScooter();
    ArrayList<SettingItem> localArrayList = new ArrayList<>();
    // The toggle starts checked from isLeap(); each row id is read only after the item is created.
    SettingItem localSettingItem = SettingItem.createToggle(getString(R.string.settings_activate_happy_birthday_song), this.birthday.isLeap(), (view, item) -> onActivateClick(view, item));
    localArrayList.add(localSettingItem);
    this.activateRowId = localSettingItem.id;
    localSettingItem = SettingItem.createValueAction(getString(R.string.settings_happy_birthday_song_on_date), formatBirthday(this.birthday), this.birthday.isLeap(), (view, item) -> onDateClick(view, item));
    localArrayList.add(localSettingItem);
    this.dateRowId = localSettingItem.id;
    return localArrayList;
  }
  
  @Override
  protected String getDescription()
  {
    // Two strings joined by a newline form the page description.
    return getString(R.string.settings_happy_birthday_song_description) + "\n" + getString(R.string.settings_happy_birthday_silent_notice);
  }
  
  @Override
  protected String getTitle()
  {
    return getString(R.string.settings_happy_birthday_song_title);
  }
  
  @Override
  public void navigateBack()
  {
    // Back leaves through a fixed navigation action to the settings screen.
    NavigationHelper.navigateTo(getActivity(), R.id.action_close_to_settings);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    Analytics.trackScreen(AnalyticsScreen.SETTINGS_HAPPY_BIRTHDAY_MODE);
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    NavigationHelper.registerFragment(this);
  }
}
