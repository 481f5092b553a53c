/*
 * Runs on the page handler after the background battery query and sends the lock or unlock command
 * through doClickUnlockBtn with the button and flags the query captured.
 */
package com.galmetia.smartclient;

class PostUnlockRunnable implements Runnable {
    final QueryBatteryRunnable queryRunnable;

    PostUnlockRunnable(QueryBatteryRunnable queryRunnable) {
        this.queryRunnable = queryRunnable;
    }

    @Override
    public void run() {
        // send unlock command
        queryRunnable.page.doClickUnlockBtn(queryRunnable.button, queryRunnable.securityBoost,queryRunnable.isLock);
    }
}
