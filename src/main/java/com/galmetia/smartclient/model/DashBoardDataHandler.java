/*
 * Keeps three capped in-memory lists of dashboard trip samples in sync with three telemetry URIs
 * of the content provider, driven by messages to a Handler on the given looper. Message 2001 adds
 * a sample to the lists chosen by arg1 and schedules one flush 10 seconds later. 2003 performs
 * that flush through saveToProvider, 2002 empties the lists in memory, and 2004 reloads them from
 * the provider and then sends 1003 to the parent handler. The lists are plain ArrayLists with no
 * locking; the message cases touch them only on this handler's looper thread. An exception in any
 * case is logged and that message is dropped.
 */
package com.galmetia.smartclient.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmetia.smartclient.btservice.DashboardTripData;
import com.galmetia.smartclient.util.Utils;

import java.util.ArrayList;

import app.log.AppLog;

public class DashBoardDataHandler extends Handler {


    /**
     * handleMessage caps this list at 60, tempData at 50 and efficiencyData at 30.
     * loadFromProvider does not trim, so a reload keeps whatever count the provider returns.
     */
    protected ArrayList<DashboardTripData> mountData = new ArrayList<>();
    protected ArrayList<DashboardTripData> tempData = new ArrayList<>();
    protected ArrayList<DashboardTripData> efficiencyData = new ArrayList<>();

    /**
     * Receives message 1003 after each reload triggered by message 2004.
     */
    private Handler parentHandler;

    public DashBoardDataHandler(Handler parentHandler, Looper looper) {
        super(looper);
        this.parentHandler = parentHandler;
    }

    /**
     * Each list is cleared only after its query returns, so a query that throws leaves that list
     * and the ones after it as they were. A null result leaves that list empty.
     */
    public void loadFromProvider() {
        try {

            //mountData
            DashboardTripData[] xMountData = DashboardTripData.queryDashboardData(SmartClientContract.TelemetryDataContract.MOUNT_DATA_URI, AppConfig.getInstance().getContext());
            mountData.clear();
            if (xMountData != null) {
                for (DashboardTripData tripData : xMountData) {
                    mountData.add(tripData);
                }
            }

            //tempData
            DashboardTripData[] xTempData = DashboardTripData.queryDashboardData(SmartClientContract.TelemetryDataContract.TEMP_DATA_URI, AppConfig.getInstance().getContext());
            tempData.clear();
            if (xTempData != null) {
                for (DashboardTripData tripData : xTempData) {
                    tempData.add(tripData);
                }
            }


            //efficiencyData
            DashboardTripData[] xEfficiencyData = DashboardTripData.queryDashboardData(SmartClientContract.TelemetryDataContract.EFFICIENCY_DATA_URI, AppConfig.getInstance().getContext());
            efficiencyData.clear();
            if (xEfficiencyData != null) {
                for (DashboardTripData tripData : xEfficiencyData) {
                    efficiencyData.add(tripData);
                }
            }

        } catch (Exception exp) {
            AppLog.error("DashBoardDataHandler" + exp + "," + Utils.getStackTrace(exp));
        }
    }


    /**
     * Writes each list back on its own. A non-empty list replaces the provider's data for its URI,
     * while an empty list calls deleteDashboardDatabase and logs a warning. A list emptied by
     * message 2002 therefore reaches the provider at the next flush.
     */
    public void saveToProvider() {

        //mountData
        int mountDataCount = mountData.size();
        if (mountDataCount > 0) {
            DashboardTripData[] xMountData = new DashboardTripData[mountDataCount];
            xMountData = mountData.toArray(xMountData);
            DashboardTripData.replaceDashboardDatabase(SmartClientContract.TelemetryDataContract.MOUNT_DATA_URI, AppConfig.getInstance().getContext(), xMountData);
        } else {
            DashboardTripData.deleteDashboardDatabase(SmartClientContract.TelemetryDataContract.MOUNT_DATA_URI);
            AppLog.warn("DashBoardDataHandler DataHandler: mount data is 0");
        }

        //tempData
        int tempDataCount = tempData.size();
        if (tempDataCount > 0) {
            DashboardTripData[] xTempData = new DashboardTripData[tempDataCount];
            xTempData = tempData.toArray(xTempData);
            DashboardTripData.replaceDashboardDatabase(SmartClientContract.TelemetryDataContract.TEMP_DATA_URI, AppConfig.getInstance().getContext(), xTempData);
        } else {
            DashboardTripData.deleteDashboardDatabase(SmartClientContract.TelemetryDataContract.TEMP_DATA_URI);
            AppLog.warn("DashBoardDataHandler DataHandler: temp data is 0");
        }

        //efficiencyData
        int efficiencyDataCount = efficiencyData.size();
        if (efficiencyDataCount > 0) {
            DashboardTripData[] xEfficiencyData = new DashboardTripData[efficiencyDataCount];
            xEfficiencyData = efficiencyData.toArray(xEfficiencyData);
            DashboardTripData.replaceDashboardDatabase(SmartClientContract.TelemetryDataContract.EFFICIENCY_DATA_URI, AppConfig.getInstance().getContext(), xEfficiencyData);
        } else {
            DashboardTripData.deleteDashboardDatabase(SmartClientContract.TelemetryDataContract.EFFICIENCY_DATA_URI);
            AppLog.warn("DashBoardDataHandler DataHandler: efficiency data is 0");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                // new trip data; arg1 flags which lists it belongs to
                case 2001: {

                    // msg.obj must be a DashboardTripData; anything else throws
                    // ClassCastException, which the outer catch logs. The same object is shared by
                    // every list it joins.
                    DashboardTripData tripData = (DashboardTripData) msg.obj;

                    // mount data
                    if ((msg.arg1 & 1) == 1) {
                        // arg1 is a bitmask: 1 for mount data, 2 for temp data, 4 for efficiency
                        // data. arg1 = 5 adds the sample to the mount and efficiency lists, and
                        // arg1 = 0 adds it nowhere but still schedules a flush. Removing index 0
                        // drops the oldest sample, so each list keeps its newest entries in
                        // arrival order.
                        mountData.add(tripData);
                        // not too many
                        if (mountData.size() > 60)
                            mountData.remove(0);
                    }

                    // temp data
                    if ((msg.arg1 & 2) == 2) {
                        tempData.add(tripData);
                        // not too many
                        if (tempData.size() > 50)
                            tempData.remove(0);
                    }

                    // efficiency data
                    if ((msg.arg1 & 4) == 4) {
                        efficiencyData.add(tripData);
                        // not too many
                        if (efficiencyData.size() > 30)
                            efficiencyData.remove(0);
                    }

                    // schedule a delayed flush to the provider
                    if (!hasMessages(2003)) {
                        // Only one flush is pending at a time, so samples arriving within the
                        // 10000 ms window are saved together by that single 2003 message.
                        sendEmptyMessageDelayed(2003, 10000);
                    }

                }
                break;
                // reset
                case 2002: {
                    // Provider data is untouched here; a later 2003 would delete it because the
                    // lists are now empty.
                    AppLog.debug("DashBoardDataHandler clear raw data()");
                    mountData.clear();
                    tempData.clear();
                    efficiencyData.clear();
                }
                break;

                // flush
                case 2003: {
                    saveToProvider();
                }
                break;

                // load and notify the parent
                case 2004: {
                    // loadFromProvider catches its own exceptions, so 1003 is still sent when a
                    // query fails.
                    loadFromProvider();
                    parentHandler.sendEmptyMessage(1003);
                }
                break;

                default: {
                    // Unknown codes go to the base Handler.
                    super.handleMessage(msg);
                }
                break;
            }
        } catch (Exception exp) {
            AppLog.error("DashBoardDataHandler DataHandler:" + exp + "," + Utils.getStackTrace(exp));
        }
    }
}
