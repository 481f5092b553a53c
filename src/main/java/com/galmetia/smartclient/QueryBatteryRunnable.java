/*
 * Background step of a lock or unlock tap made while an unlocked connection is up: doBleUnlock
 * starts it on a new thread, it asks BatteryCard for the battery capacity data and logs the first
 * two entries, then posts PostUnlockRunnable to the page handler so the command is sent on the
 * main thread; a failed query is logged and the command is still posted.
 */
package com.galmetia.smartclient;

import app.log.AppLog;

import com.galmetia.smartclient.card.impl.BatteryCard;
import com.galmetia.smartclient.control.BLEImageButton;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.ScooterTrackBatteryData;

class QueryBatteryRunnable implements Runnable {
    final MainPage page;
    final BLEImageButton button;
    final boolean securityBoost;
    final boolean isLock;

    QueryBatteryRunnable(MainPage page, BLEImageButton button, boolean securityBoost, boolean isLock) {
        this.page = page;
        this.button = button;
        this.securityBoost = securityBoost;
        this.isLock = isLock;
    }

    @Override
    public void run() {
        try {
            AppLog.debug("[MainPage] doClickUnlockBtn.Thread:queryBtBatteryCapacity+");
            ScooterTrackBatteryData[] datas = BatteryCard.queryBtBatteryCapacity();
            AppLog.debug("[MainPage] doClickUnlockBtn.Thread:queryBtBatteryCapacity-" + (datas == null ? null : datas[0].Capacity + "," + datas[1].Capacity));
        } catch(Exception e) {
            AppLog.error("[MainPage]" + e + "," + Utils.getStackTrace(e));
        }
        page.handler.post(new PostUnlockRunnable(this));
    }
}
