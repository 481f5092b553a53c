/*
 * Lets the user pick a default scooter from the account's plate list. onCreateView builds the view
 * and starts loadScooterList, which runs a full RefreshScooterTask, sorts the returned plates and
 * shows them. A click on a new plate goes to startRefresh, which posts RefreshTask on the main
 * handler; RefreshTask waits for task 5 to finish, then calls setDefaultScooter. setDefaultScooter
 * fetches the scooter data, stores it in AppConfig, updates the widgets, downloads the error
 * mapping and calls finishSelection. The listener field sets the mode: with no listener the page
 * leaves through back presses, otherwise the listener's onCancel or onConfirm is called.
 */
package com.galmetia.smartclient.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.garage.ScooterListAdapter;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.task.GetErrorsMappingTask;
import com.galmetia.smartclient.task.GetScooterDataTask;
import com.galmetia.smartclient.task.RefreshScooterTask;
import com.galmetia.smartclient.task.WebApiTask2;
import com.galmetia.smartclient.util.BluetoothHelper;
import com.galmetia.smartclient.util.DialogHelper;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.TaskManager;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ErrorData;
import com.galmetia.smartclient.webapi.model.PlateData;
import com.galmetia.smartclient.webapi.model.ScooterData;

import app.log.AppLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class SelectScooterPage extends HostedFragment  {
	/**
	 * Built in showPairedList each time the list loads, and read by the item click listener to
	 * resolve a clicked row.
	 */
	private ScooterListAdapter plateAdapter;
	private ListView scooterList;
	/**
	 * Tied to the main looper, so every run and retry of RefreshTask happens on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Replaced by each startRefresh; RefreshTask.run reposts whatever this field holds at that
	 * time.
	 */
	private RefreshTask refreshTask = null;
	/**
	 * Null when the page is shown on its own; set through setListener when the page is embedded
	 * and its owner handles cancel and confirm.
	 */
	private SelectScooterListener listener = null;

	private void loadScooterList() {
		// The dialog opened here is dismissed in both callbacks below.
		DialogHelper.showInitDialog(getActivity(), null);
		RefreshScooterTask task = new RefreshScooterTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), new WebApiTask2.Callback() {

			private void scrollToDefault(){
				try {
                    // A result of -1 means no row matches the current default scooter, so no
                    // scroll is done.
                    int pos = ((ScooterListAdapter) scooterList.getAdapter()).findCurrentPosition();
                    if (pos == -1){
                        AppLog.debug("SelectScooterPage without default scooter");
                    }else {
                        scooterList.smoothScrollToPosition(pos);
                    }
				} catch (Exception e) {
					AppLog.error("SelectScooterPage smoothScrollToPosition:" + e + "," + Utils.getStackTrace(e));
				}
			}
			private void showPairedList(PlateData[] list) {
				// Arrays.asList is backed by the array, so the sort below also reorders the array.
				List<PlateData> pairedList = Arrays.asList(list);
				ScooterListAdapter.PlatePairComparator c = new ScooterListAdapter.PlatePairComparator();
				// The comparator is given the plates before sorting, since its order can depend on
				// them.
				c.addPairedScooters(pairedList);
				Collections.sort(pairedList, c);
				AppLog.debug("SelectScooterPage preParePairedList+"+list.length);
				// The fragment may have been detached while the task ran; in that case no adapter
				// is built.
				if (getActivity() == null) {
					return;
				}
				plateAdapter = new ScooterListAdapter(getActivity(),pairedList);
				scooterList.setAdapter(plateAdapter);
				// Puts the scroll in a message that runs 100 ms after setAdapter returns, not
				// inside the same call.
				scooterList.postDelayed(()->{
                    scrollToDefault();
                }, 100);
			}

			@Override
			public void onFail(ErrorData errorData) {
				try{
					AppLog.debug("SelectScooterPage GetScooterListTask.onFail+");
					DialogHelper.dismissAllDialogs();
					// After a failure the dialog is closed and nothing else is shown.
					if (!isAdded()) {
						AppLog.warnTagged("SelectScooterPage", " GetScooterListTask.onFail- skip (isAdded is false)");
						return;
					}
				}catch(Exception e){
					AppLog.errorTagged("SelectScooterPage", " GetScooterListTask.onFail:" + e + "," + Utils.getStackTrace(e));
				}
			}

			@Override
			public void onSuccess(Object result) {
				try {
					AppLog.debug("SelectScooterPage GetScooterListTask.onSuccess+");
					DialogHelper.dismissAllDialogs();
					PlateData[] plateList = (PlateData[]) result;
					// An empty or null list clears all stored preferences and shows the no-scooter
					// dialog, so no list is shown.
					if (plateList == null || plateList.length <=0 ) {
						AppLog.debug("SelectScooterPage GetScooterListTask.onSuccess- skip (plateList is null)");
						AppConfig.getInstance().cleanAllPreference();
						DialogHelper.showNoScooterDialog(getActivity(), true);
						return;
					}
					showPairedList(plateList);
				}catch(Exception e){
					AppLog.errorTagged("SelectScooterPage", "GetScooterListTask.onSuccess:"+e+","+Utils.getStackTrace(e));
				}
			}

		});
		// Sets a full refresh on the task before it runs.
		task.setFullRefresh(true);
		task.execute();
	}

	/**
	 * Used by the page's own back button; in embedded mode control goes to onCancel, not a back
	 * press.
	 */
	private void goBack() {
		if(listener==null)
			getActivity().onBackPressed();
		else {
			// The shared ActionBar may have been hidden by initActionBar, so it is brought back
			// before control passes to the listener.
			ActionBar.getInstance().show();
			listener.onCancel();
		}
	}

	/**
	 * Ends the flow the same way as goBack, but reports onConfirm to the listener.
	 */
	private void finishSelection(MainActivity ma, boolean isClicked) {
		if(listener==null)
			ma.onBackPressed();
		else {
			ActionBar.getInstance().show();
			listener.onConfirm();
		}
	}

	private void downloadErrorMapping(WebApiTask2.Callback callback) {
		GetErrorsMappingTask task = new GetErrorsMappingTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), callback);
		// 1 * 1000 ms, so the mapping request starts one second later.
		task.setDelayMillis(1 * 1000);
		task.execute();
	}

	private MainActivity getMainActivity(){
		// With no listener the host is taken to be MainActivity; in embedded mode the activity
		// comes from AppConfig.
		if(listener==null)
			return (MainActivity)host;
		return AppConfig.getInstance().getMainActivity();
	}

	private void startRefresh(String plate, UUID scId) {
		// This dialog stays open until a callback in setDefaultScooter dismisses it.
		DialogHelper.showInitDialog(getActivity(), null);
		refreshTask = new RefreshTask();
		refreshTask.setTarget(plate, scId);
		handler.post(refreshTask);
	}


	// Waits (up to 20 retries) for a running refresh task before setting the default scooter
	private class RefreshTask implements Runnable {
		/**
		 * Starts at 0 for each new RefreshTask and goes up once for each wait.
		 */
		public int retryCount = 0;
		public String plateName = null;
		public UUID scooterId = null;

		public void setTarget(String name, UUID id) {
			plateName = name;
			scooterId = id;
		}

		@Override
		public void run() {
			// Checks again every 500 ms while task 5 runs. The post-increment in the log means
			// retries 0 to 19 wait, so after about 10 s the default is set even if the task is
			// still running.
			if (TaskManager.getInstance().isTaskRunning(5) && (retryCount < 20)) {
				AppLog.debug("SelectScooterPage refreshAllAsync: Refresh task still running ...: wait" + ((retryCount++)) + "," + plateName + "," + scooterId);
				handler.postDelayed(refreshTask, 500);
				return;
			}
			setDefaultScooter(plateName, scooterId);
		}
	}

	private void initActionBar(View v) {
		try {
			ActionBar actionBar = v.findViewById(R.id.settings_action_bar);
			if (actionBar != null) {
				AppLog.debug("SelectScooterPage onCreateView: settings_action_bar init");
				actionBar.setTitleScene(getResources().getString(R.string.settings_header_my_garage), 2, -1, false);
				actionBar.setMenuMode(2);
				actionBar.setBackClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppLog.debug("SelectScooterPage settings_action_bar:onClick(to SettingsPage)");
						goBack();
					}
				});
				// The layout has its own action bar, so the shared one is hidden; without it, the
				// shared bar is given the garage title instead.
				ActionBar.getInstance().hide();
			} else {
				ActionBar.getInstance().setTitleScene(getResources().getString(R.string.settings_header_my_garage), 2, -1, false);
				ActionBar.getInstance().setMenuMode(2);
			}
		} catch (Exception e) {
			AppLog.error("SelectScooterPage onCreateView: initActionBar()" + e + "," + Utils.getStackTrace(e));
		}
	}

	public static SelectScooterPage newInstance() {
		SelectScooterPage results = new SelectScooterPage();
		return results;
	}

	private void updateScooterData(ScooterData newData, ScooterData oldData) {
		SettingsPage2.setDefScooter(getMainActivity(),newData,oldData);
	}

	/**
	 * Called by RefreshTask once waiting ends. It chains a data fetch, the AppConfig update, a
	 * widget refresh and the mapping download.
	 */
	public void setDefaultScooter(final String plateName, final UUID scId) {
		new GetScooterDataTask(Utils.getDIComponent(AppConfig.getInstance().getContext()), plateName, scId, new WebApiTask2.Callback() {

			@Override
			public void onSuccess(Object ret) {
				try {
					AppLog.debug("SelectScooterPage getScooterDataAndUpdate:onSuccess:" + plateName + "," + Thread.currentThread().getId());
					ScooterData data = (ScooterData) ret;
					// The previous default is read before it is overwritten, so updateScooterData
					// gets both the old and the new data.
					ScooterData org = AppConfig.getInstance().getDefScooter();
					AppConfig.getInstance().setDefScooter(data);
					updateScooterData(data, org);
					try{
						MainActivity ma = getMainActivity();
						if(ma!=null)
							ma.updateAppWidgets();
						else
							AppLog.debug("SelectScooterPage GetScooterDataTask: updateSideMenu: skip(mact is null)");
					}catch(Exception e){
						AppLog.error("SelectScooterPage updateSideMenu:" + e + "," + Utils.getStackTrace(e));
					}
					// Success and failure both close the dialog and finish the selection, so a
					// failed mapping download does not keep the user on this page.
					downloadErrorMapping(new WebApiTask2.Callback() {
						@Override
						public void onSuccess(Object result) {
							AppLog.debug("SelectScooterPage downloadErrossMappingAndBackPress:onSuccess()");
							DialogHelper.dismissAllDialogs();
							finishSelection(getMainActivity(),false);
						}

						@Override
						public void onFail(ErrorData errorData) {
							AppLog.debug("SelectScooterPage downloadErrossMappingAndBackPress:onFail()");
							DialogHelper.dismissAllDialogs();
							finishSelection(getMainActivity(),false);
						}
					});
				} catch (Exception e) {
					AppLog.error("SelectScooterPage getScooterDataAndUpdate:onSuccess:" + e + "," + Utils.getStackTrace(e));
					// On an exception the dialog is closed but the page stays open.
					DialogHelper.dismissAllDialogs();
				}
			}

			@Override
			public void onFail(ErrorData errorData) {
				try {
					AppLog.debug("SelectScooterPage GetScooterListTask:SetDefScooterData:onFail:" + plateName + "," + Thread.currentThread().getId());
					// A failed fetch leaves the old default in place and the page open.
					DialogHelper.dismissAllDialogs();
				} catch (Exception e) {
					AppLog.error("SelectScooterPage getScooterDataAndUpdate:onFail:" + e + "," + Utils.getStackTrace(e));
				}
			}
		}).execute();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a standalone page registers itself as the active page, so setListener has to be
		// called before the view is created.
		if(listener==null)
			NaviUtils.setActivePage(this);

		final View view = inflater.inflate(R.layout.select_scooter_page, container, false);
		// activity title bar init
		initActionBar(view);
		getResources().getString(R.string.select_default_scooter_bt_paired);
		scooterList = (ListView) view.findViewById(R.id.select_scooter_list2);
		scooterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Kept per listener: once either dialog button has been pressed, later clicks go on to
			// the refresh even if Bluetooth is still off.
			boolean btPromptShown = false;
			// True only when both IDs are non-null and equal; any null gives false.
			private boolean isEqualDefScooter(UUID scId){
				if(scId == null) {
					AppLog.debug("SelectScooterPage isEqualDefScooter:false (scId is null)");
					return false;
				}
				ScooterData scData = AppConfig.getInstance().getDefScooter();
				if(scData == null) {
					AppLog.debug("SelectScooterPage isEqualDefScooter:false (scData is null)");
					return false;
				}
				UUID defId = scData.getId();
				if(defId == null){
					AppLog.debug("SelectScooterPage isEqualDefScooter:false (defId is null)");
					return false;
				}
				if(!defId.equals(scId))
					return false;
				return true;
			}
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					PlateData data = plateAdapter.getItem(position);
					if(data == null){
						AppLog.debug("SelectScooterPage onItemClick:skip (item is null)");
						return;
					}
					// Choosing the current default makes no network calls; it only checks the
					// pairing state and finishes.
					if(isEqualDefScooter(data.ScooterId)){
						boolean isPaired = Utils.isPairIdEqualAndChangeKeyExist(data.ScooterId,data.PairId);
						AppLog.debug("SelectScooterPage onItemClick:skip (scId is same)"+isPaired );
						// Clears the ignore-pairing flag when this plate's pair ID and change key
						// do not check out.
						if(!isPaired)
							AppConfig.getInstance().setIgnoreBtPairing(false);
						finishSelection(getMainActivity(),false);
						return;
					}
					// The first click with Bluetooth off only shows the prompt; the user has to
					// click the row again to go on.
					if(BluetoothHelper.isBluetoothDisabled() && !btPromptShown){
						AppLog.debug("SelectScooterPage onItemClick: skip (bt is not enable)");
						DialogHelper.showAskAutoEnableBluetoothDialog(getActivity(), new DialogHelper.PosNegListener() {
							@Override
							public void onNegClicked() {
								btPromptShown = true;
							}
							@Override
							public void onPosClicked() {
								BluetoothHelper.enableBluetooth();
								btPromptShown = true;
							}
						});
						return;
					}
					AppLog.debug("SelectScooterPage onItemClick: "+btPromptShown+","+position+","+data.ScooterId);
					// The plate name and scooter ID are held in RefreshTask until it calls
					// setDefaultScooter.
					startRefresh(data.Plate, data.ScooterId);
				}catch (Exception e){
					AppLog.error("SelectScooterPage onItemClick:" + e + ","+Utils.getStackTrace(e));
				}

			}
		});


		loadScooterList();
		return view;
	}
	public void setListener(SelectScooterListener listener) {
		this.listener = listener;
	}
	/**
	 * Implemented by the owner of an embedded page; onConfirm follows a selection, and onCancel
	 * follows the page's own back button.
	 */
	public interface SelectScooterListener {
		void onCancel();
		void onConfirm();
	}
}
