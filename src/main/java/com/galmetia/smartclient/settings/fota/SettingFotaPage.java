/*
 * Settings page with the IQ firmware version, a manual update check, and an auto-update toggle.
 * FotaPresenter drives it through the FotaView callbacks, pushing the version, the auto-check
 * value and the loading state. The manual check needs network, a Bluetooth link and
 * FotaStateManager state 0, then fetches status on a new thread and picks one of three dialogs;
 * the "new version" dialog leads to FotaScooterPage. Toggling auto-update either navigates to
 * FotaScooterPage or sends a EULA state request and unchecks the row on success. loadingDialog is
 * shared by all paths, and clearing it also tells a running check to drop its result.
 */
package com.galmetia.smartclient.settings.fota;

import android.os.Bundle;
import android.view.View;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.btservice.FotaStateManager;
import com.galmetia.smartclient.btservice.BtServiceManager;
import com.galmetia.smartclient.control.LoadingDialog;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.helper.task.EulaStateTask;
import com.galmetia.smartclient.helper.task.TaskCallbacks;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.settings.SettingItem;
import com.galmetia.smartclient.settings.SettingsBasePage;
import com.galmetia.smartclient.setup.FotaScooterPage;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.SetEulaStateData;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import presenter.FotaPresenter;
import presenter.FotaView;

public class SettingFotaPage
  extends SettingsBasePage
  implements FotaView
{
  /**
   * Row ids captured in createItems; the row setters look rows up by them.
   */
  private int autoUpdateRowId = 0;
  private int checkUpdateRowId = 0;
  /**
   * Non-null while the spinner is shown; the background check reads null as a sign that the wait
   * was ended early, for example by onPause.
   */
  private LoadingDialog loadingDialog;
  /**
   * Created in onViewCreated and set to null by clearPresenter before each move to
   * FotaScooterPage.
   */
  private FotaPresenter presenter = null;
  private int versionRowId = 0;
  
  private void checkFirmwareVersion()
  {
    AnalyticsTracker.trackAction("setting_page", "version_check");
    Analytics.trackEvent(AnalyticsEvent.SMARTSCOOTER_SYSTEM_UPDATE);
    // Three preconditions, checked in order; each failure shows the same message dialog and no
    // spinner is shown.
    if (!NetworkUtils.isNetworkAvailable(getActivity()))
    {
      Logger.warn("[Setting] isConnectionAvailable state is false");
      DialogHelper.showMessageDialog(getActivity(), R.string.fw_version_dialog_no_bt_network, null);
      return;
    }
    if (!BtServiceManager.getInstance().isConnected())
    {
      Logger.warn("[Setting] doNeedFotaCheck bBt is false");
      DialogHelper.showMessageDialog(getActivity(), R.string.fw_version_dialog_no_bt_network, null);
      return;
    }
    int i = FotaStateManager.getInstance().getState();
    // Only state 0 lets the check go on; other values are logged with the same message.
    if (i != 0)
    {
      Logger.warn("[Setting] doNeedFotaCheck state is not engine off:" + i);
      DialogHelper.showMessageDialog(getActivity(), R.string.fw_version_dialog_no_bt_network, null);
      return;
    }
    // The spinner is set before the thread starts, so an onPause during the fetch clears it and
    // the thread sees null.
    toggleLoading(true);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // One-slot array that fetchStatus fills as an output value; its first element is read
          // after the call.
          int[] arrayOfInt = new int[] { 0 };
          FotaStateManager.getInstance().fetchStatus(arrayOfInt);
          // toggleLoading(false) already ran meanwhile, so the result is dropped and no dialog
          // appears.
          if (SettingFotaPage.this.loadingDialog == null)
          {
            Logger.warn("[Setting] doNeedFotaCheck mLoadingDialog is stop");
            return;
          }
          SettingFotaPage.this.toggleLoading(false);
          int i = FotaStateManager.getInstance().getUpdateType();
          Logger.warn("[Setting] doNeedFotaCheck type is " + i + "," + arrayOfInt[0]);
          // The status slot is tested first: 7 shows the connection message; otherwise update type
          // 0 means up to date and any other type offers the update.
          if (arrayOfInt[0] == 7)
          {
            DialogHelper.showMessageDialog(SettingFotaPage.this.getActivity(), R.string.fw_version_dialog_no_bt_network, null);
          }
          else if (i == 0)
          {
            DialogHelper.showMessageDialog(SettingFotaPage.this.getActivity(), R.string.fw_version_dialog_version_update_to_date, null);
            Analytics.trackCheckDone();
          }
          else
          {
            Analytics.trackCheckDone();
            // OK drops the presenter and opens FotaScooterPage with createArguments(false, false),
            // unlike navigateToFotaScooter, which passes (false, true).
            View.OnClickListener localOnClickListener = new View.OnClickListener()
            {
              @Override
              public void onClick(View paramAnonymous2View)
              {
                Logger.debug("[Setting] doNeedFotaCheck user click ok");
                SettingFotaPage.this.clearPresenter();
                DialogHelper.dismissDialog();
                Bundle localBundle = FotaScooterPage.createArguments(false, false);
                NavigationHelper.navigateTo(SettingFotaPage.this.getActivity(), R.id.action_settingFotaPage_to_fotaScooterPage, localBundle);
              }
            };
            DialogHelper.showMessageDialog(SettingFotaPage.this.getActivity(), R.string.fw_version_dialog_new_version_available, localOnClickListener);
          }
        }
        catch (Exception localException)
        {
          Logger.error("[Setting] doNeedFotaCheck:" + localException + "," + NetworkUtils.getExceptionInfo(localException));
        }
        catch (Error localError)
        {
          Logger.error("[Setting] doNeedFotaCheck:" + localError + "," + NetworkUtils.getExceptionInfo(localError));
        }
        // Runs after success and after any caught Exception or Error; a second call does nothing
        // because loadingDialog is already null.
        SettingFotaPage.this.toggleLoading(false);
      }
    }).start();
  }
  
  private String getIqVersion()
  {
    try
    {
      String str = AppSession.getInstance().getIqVersion();
      Logger.debug("SettingFotaPage getIQVersion: iqVer=" + str);
      if (!Strings.isNullOrEmpty(str)) {
        // Removes every "IQ", so "IQ1.2.3" becomes "1.2.3"; null or empty is returned as is, and
        // an exception returns "".
        str = str.replace("IQ", "");
      }
      return str;
    }
    catch (Exception localException)
    {
      Logger.info("SettingFotaPage", "getIQVersion:" + NetworkUtils.getExceptionInfo(localException));
    }
    return "";
  }
  
  private void navigateToFotaScooter()
  {
    clearPresenter();
    Bundle localBundle = FotaScooterPage.createArguments(false, true);
    NavigationHelper.navigateTo(getActivity(), R.id.action_settingFotaPage_to_fotaScooterPage, localBundle);
  }
  
  private void onAutoUpdateToggle(View paramView, SettingItem paramSettingItem)
  {
    // With no network only the no-connection dialog is shown, and the row is not handled.
    if (!NetworkUtils.isNetworkAvailable(getActivity()))
    {
      DialogHelper.showNoConnectionDialog(getActivity());
      return;
    }
    // Only toggle items are handled: checked false opens FotaScooterPage, checked true sends the
    // EULA request.
    if ((paramSettingItem != null) && (paramSettingItem.type == SettingItem.ItemType.TOGGLE))
    {
      if (!paramSettingItem.checked)
      {
        navigateToFotaScooter();
        return;
      }
      requestEulaState();
    }
  }
  
  private void onCheckUpdateClick(View paramView, SettingItem paramSettingItem)
  {
    checkFirmwareVersion();
  }
  
  private void requestEulaState()
  {
    toggleLoading(true);
    // Request for the current session scooter with EULA state value 0.
    EulaStateTask.SetEulaStateRequest localSetEulaStateRequest = EulaStateTask.SetEulaStateRequest.create(AppSession.getInstance().getScooter().getId(), 0);
    new EulaStateTask(NetworkUtils.buildUrl(AppSession.getInstance().getAuthToken()), localSetEulaStateRequest, new TaskCallbacks.TaskCallback()
    {
      @Override
      public void onFail(ErrorData paramAnonymousErrorData)
      {
        // A failure only hides the spinner; the toggle row is left as it is.
        Logger.info("SettingFotaPage", "SetEulaState onFail, error = " + paramAnonymousErrorData.getCode() + "," + Thread.currentThread().getId());
        SettingFotaPage.this.toggleLoading(false);
      }
      
      @Override
      public void onSuccess(Object paramAnonymousObject)
      {
        // A null result is only logged; in both cases the row is unchecked.
        SetEulaStateData localSetEulaStateData = (SetEulaStateData)paramAnonymousObject;
        if (localSetEulaStateData != null) {
          Logger.info("SettingFotaPage", "SetEulaState onSuccess, id = " + localSetEulaStateData.ScooterId + ", state = " + localSetEulaStateData.EulaState + "," + Thread.currentThread().getId());
        } else {
          Logger.info("SettingFotaPage", "SetEulaState onSuccess but result = null," + Thread.currentThread().getId());
        }
        SettingFotaPage.this.setAutoUpdate(false);
        SettingFotaPage.this.toggleLoading(false);
      }
    }).execute();
  }
  
  private void saveIqVersionRow(String paramString)
  {
    SettingItem localSettingItem = getItemAdapter().getItem(this.versionRowId);
    localSettingItem.valueText = paramString;
    getItemAdapter().update(localSettingItem);
  }
  
  private void setAutoUpdate(boolean paramBoolean)
  {
    SettingItem localSettingItem = getItemAdapter().getItem(this.autoUpdateRowId);
    localSettingItem.checked = paramBoolean;
    getItemAdapter().update(localSettingItem);
  }
  
  /**
   * true stores a new loading dialog; false dismisses and clears it, and does nothing when none is
   * shown.
   */
  private void toggleLoading(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.loadingDialog = DialogHelper.showLoadingDialog(getActivity());
      return;
    }
    if (this.loadingDialog != null)
    {
      this.loadingDialog.dismiss();
      this.loadingDialog = null;
    }
  }
  
  @Override
  protected List<SettingItem> createItems()
  {
    ArrayList<SettingItem> localArrayList = new ArrayList<>();
    // The version row starts from the session value, and setIqVersion replaces it later.
    SettingItem localSettingItem = SettingItem.createValue(getString(R.string.fota_version_number_title), getIqVersion(), null);
    localArrayList.add(localSettingItem);
    this.versionRowId = localSettingItem.id;
    localSettingItem = SettingItem.createAction(getString(R.string.setting_fw_check_update), (view, item) -> onCheckUpdateClick(view, item));
    localArrayList.add(localSettingItem);
    this.checkUpdateRowId = localSettingItem.id;
    // The toggle starts unchecked until the presenter calls setAutoFotaCheck.
    localSettingItem = SettingItem.createToggle(getString(R.string.setting_fw_auto_update), false, (view, item) -> onAutoUpdateToggle(view, item));
    localArrayList.add(localSettingItem);
    this.autoUpdateRowId = localSettingItem.id;
    return localArrayList;
  }
  
  @Override
  protected String getDescription()
  {
    return getString(R.string.setting_fw_version_check_content_text);
  }
  
  @Override
  protected String getTitle()
  {
    return getString(R.string.setting_fw_version_check);
  }
  
  @Override
  public boolean isViewAdded()
  {
    return isAdded();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // Clearing the spinner here also makes a running check drop its result, and open dialogs are
    // closed.
    toggleLoading(false);
    DialogHelper.dismissDialog();
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    // A new presenter is created for each view and started at once; its callbacks update the rows
    // through the setters below.
    this.presenter = new FotaPresenter<>(this);
    this.presenter.start();
  }
  
  @Override
  public void setAutoFotaCheck(int paramInt)
  {
    Logger.info("SettingFotaPage", "pageSetAutoFotaCheck:" + paramInt);
    boolean bool;
    // Only 1 checks the toggle; any other value unchecks it.
    if (paramInt == 1) {
      bool = true;
    } else {
      bool = false;
    }
    setAutoUpdate(bool);
  }
  
  @Override
  public void setIqVersion(String paramString)
  {
    Logger.info("SettingFotaPage", "pageSetIQVersion:" + paramString);
    // The version is kept in the session, so getIqVersion can show it the next time createItems
    // runs.
    AppSession.getInstance().setIqVersion(paramString);
    saveIqVersionRow(paramString);
  }
  
  @Override
  public void setLoading(boolean paramBoolean)
  {
    toggleLoading(paramBoolean);
  }
  
  @Override
  public void clearPresenter()
  {
    // Only drops the reference; it is called before each move to FotaScooterPage.
    this.presenter = null;
  }
}
