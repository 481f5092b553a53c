/*
 * Refreshes the service-center and vending-machine lists used by the map and stores them through
 * AppProviderUtils. downloadAll fetches both lists, either in full or incrementally since the
 * stored last-update time. It then marks service centers that share an address with a vending
 * machine, saves both lists, refreshes holidays, and returns the VM fetch outcome with both
 * checksums. runTask calls it once incrementally, and again in full for any list whose checksum no
 * longer matches the stored one. Subclasses reuse downloadAll through the protected constructor
 * and the tag field.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebApiCache;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.model.AppProviderUtils;
import com.galmetia.smartclient.webapi.model.GetServiceCenterOutData;
import com.galmetia.smartclient.webapi.model.ScData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.webapi.model.holiday.GetHolidayOutData;
import com.galmetia.smartclient.webapi.model.vm.GetVmListOutData;
import com.galmetia.smartclient.webapi.model.vm.VmData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import app.log.AppLog;

import org.joda.time.DateTime;

public class MapDataTask extends WebApiTask2 {

    /**
     * Protected so subclasses can replace the log tag.
     */
    protected String tag = "GetMapDataTask";

    public MapDataTask(ApplicationComponent component, Callback callback) {
        super(component, 1035, null, callback);
    }

    /**
     * Full lists are cached under the key "Fully" and incremental ones under the class's default
     * entry. fetchServiceCenters looks in the same slot each one was saved to.
     */
    private void updateServiceCenters(WebResult<GetServiceCenterOutData> sc, boolean fully) {
        if (fully) {
            WebApiCache.getInstance().putResultForKey(GetServiceCenterOutData.class, "Fully", sc.getData());
        } else {
            WebApiCache.getInstance().putResult(GetServiceCenterOutData.class, sc.getData());
        }
    }

    /**
     * Holiday data is saved only when the request succeeds. A failure is ignored and does not
     * change downloadAll's result.
     */
    private void updateHolidays(TokenData token) {
        WebResult<GetHolidayOutData> holiday = getRepository().getHoliday(token);
        if (holiday.isSuccess()) {
            AppConfig.getInstance().saveJsonObject(holiday.getData());
        }
    }

    /**
     * Each service center takes the first VM with an equal address and gets location type 1.
     * Removing that VM from the working copy means one VM marks at most one service center.
     * Working on a copy keeps the removals out of the VM array, which is saved later.
     */
    private void matchVms(GetVmListOutData vms, GetServiceCenterOutData sc) {
        if (vms == null || sc == null) {
            AppLog.warnTagged(tag, " VM data or SC data is null");
            return;
        }
        ArrayList<VmData> vmCheck = new ArrayList<>(Arrays.asList(vms.getVmList()));
        for (ScData service : sc.getScList()) {
            for (ListIterator<VmData> vmIterator = vmCheck.listIterator(); vmIterator.hasNext(); ) {
                VmData vmTest = vmIterator.next();
                if (vmTest.getAddress().equals(service.getAddress())) {
                    AppLog.warnTagged(tag, " VM matches ServiceCenter. Addr: " + vmTest.getAddress());
                    service.setLocationType(1);
                    vmIterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * A cached list is returned as a synthetic success without any network call. Otherwise a full
     * fetch passes a null time, an incremental one passes the stored SC last-update time, and only
     * successful responses are cached.
     */
    private WebResult<GetServiceCenterOutData> fetchServiceCenters(TokenData token, boolean fully) {
        WebResult<GetServiceCenterOutData> sc;
        GetServiceCenterOutData tempSc;
        if (fully) {
            AppLog.debugTagged(tag, "Fully update SC list.");
            tempSc = WebApiCache.getInstance().getCachedResultForKey(GetServiceCenterOutData.class, "Fully");
        } else {
            tempSc = WebApiCache.getInstance().getCachedResult(GetServiceCenterOutData.class);
        }
        if (tempSc != null) {
            AppLog.debugTagged(tag, "Fetch service center data from cache.");
            sc = new WebResult<>();
            sc.setData(tempSc);
            sc.setErrorCode(WebResult.HTTP_SUCCESS);
        } else {
            DateTime time = fully
                    ? null
                    : AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.SC);
            sc = getRepository().getServiceCenter(token, time);
            if (sc.isSuccess()) {
                updateServiceCenters(sc, fully);
            }
        }
        return sc;
    }

    private WebResult<GetVmListOutData> fetchVms(TokenData token, boolean fully) {
        if (fully) {
            AppLog.debugTagged(tag, "Fully update VM list.");
            return getRepository().getVmList(token, null);
        }
        DateTime time = AppConfig.getInstance().getLastUpdate(AppConfig.LastUpdateType.VM);
        return getRepository().getVmList(token, time);
    }

    @Override
    protected Object runTask(TokenData token, Object argument) {
        Object[] results = downloadAll(token, 0);
        byte[] scChecksum = (byte[])results[1];
        byte[] vmChecksum = (byte[])results[2];
        int flags = 0;
        if (scChecksum != null && !AppProviderUtils.verifyServiceCenterChecksum(scChecksum)) {
            // service center changes, so download
            AppProviderUtils.clearTable(0);
            flags |= 0x01;
        }
        if (vmChecksum != null && !AppProviderUtils.verifyVendingMachineChecksum(vmChecksum)) {
            // vending machine changes, so download
            AppProviderUtils.clearTable(2);
            flags |= 0x02;
        }
        if (flags > 0) {
            results = downloadAll(token, flags);
        }
        Boolean result = (Boolean)results[0];
        WebResult<Boolean> returnValue = new WebResult<>();
        returnValue.setData(result);
        returnValue.setErrorCode(result ? 0 : Integer.MAX_VALUE);
        AppLog.debugTagged(tag, "result code: " + returnValue.getError().getCode());
        return returnValue;
    }

    public MapDataTask(ApplicationComponent component, int taskId, Object argument, Callback callback) {
        super(component, taskId, argument, callback);
    }

    protected Object[] downloadAll(TokenData token, int flagCheckServiceCenters) {
        long startTime = System.currentTimeMillis();
        // Bit 0x02 requests a full VM list and bit 0x01 a full service-center list. A value of 0
        // fetches both incrementally.
        boolean fullyVmList = (flagCheckServiceCenters & 2) == 2;
        boolean fullyScList = (flagCheckServiceCenters & 1) == 1;
        boolean result;

        WebResult<GetServiceCenterOutData> sc = fetchServiceCenters(token, fullyScList);
        WebResult<GetVmListOutData> vms = fetchVms(token, fullyVmList);

        sc.getError().getCode();
        // Success here depends on the VM fetch only. The service-center result affects the saved
        // data but not this flag.
        result = vms.getError().getCode() == WebResult.HTTP_SUCCESS;
        // Matching runs before saving, so the location types set on the service centers are stored
        // with them.
        matchVms(vms.getData(), sc.getData());
        AppProviderUtils.saveVendingMachines(vms.getData());
        AppProviderUtils.saveServiceCenters(sc.getData());
        AppLog.debugTagged(tag, "downloadAndUpdate: done..." + (System.currentTimeMillis() - startTime));
        updateHolidays(token);

        // Index 0 holds the Boolean result, index 1 the service-center checksum and index 2 the VM
        // checksum. Each checksum is null when that list has no data.
        return new Object[] {result,
                sc.getData() != null ? sc.getData().getChecksum() : null,
                vms.getData() != null ? vms.getData().getChecksum() : null};
    }
}
