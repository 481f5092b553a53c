/*
 * Security boost unlock done synchronously. It builds a BT command from the factory, sets its
 * status, sends it, and blocks the executing thread for up to 10 seconds until the listener sees
 * status 10 in a reply. Unlike the asynchronous BT commands, it reports through finish before
 * execute returns, using the overridden handleResult. On a matching reply it refreshes the side
 * menu on the UI thread when the boost is still marked locked and a main activity exists.
 */
package com.galmetia.smartclient.model.flow.command;

import app.log.AppLog;
import app.util.Outcome;

import com.galmetia.smartclient.MainActivity;
import com.galmetia.smartclient.btservice.ScooterServiceBinder;
import com.galmetia.smartclient.btservice.command.BTCommandFactory;
import com.galmetia.smartclient.btservice.command.BaseCommand;
import com.galmetia.smartclient.btservice.command.ScooterInfoCommand;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.NaviUtils;
import com.galmetia.smartclient.util.Utils;

/**
 * Security boost uses BT command 0xA2; it is not supported over GTU.
 */
public class SecurityBoostUnlockCommand extends BtCommand<Boolean> {
    private static String TAG = "securityBoostUnlock";

    private boolean unlockSecurityBoost() {
        try {
            AppLog.debug(TAG + " " +"doSecurityBoostUnlock+");
            // Monitor shared with the listener; the one-element array lets the listener's inner
            // class set the flag.
            final Object lock = new Object();
            // TIMEOUT_UNIT is seconds, so 10 converts to 10000 ms.
            int timeoutInMS = (int) TIMEOUT_UNIT.toMillis(10);
            final boolean[] isLocked = {false};
            // A factory result of another type throws ClassCastException, which the outer catch
            // turns into a false outcome.
            BaseCommand sc = (ScooterInfoCommand) BTCommandFactory.create(162,
                    new BaseCommand.Listener() {
                        @Override
                        public void onServiceCommand(BaseCommand bc) {
                            // Only replies carrying status 10 count; others leave the waiter
                            // blocked until the timeout.
                            if(((ScooterInfoCommand)bc).getStatus() == 10) {
                                // Setting the flag under the lock pairs with the check before
                                // wait, so a reply arriving before the wait starts is not lost.
                                synchronized (lock) {
                                    isLocked[0] = true;
                                    lock.notifyAll();
                                }

                                final MainActivity act = AppConfig.getInstance().getMainActivity();
                                if(AppConfig.getInstance().isSecurityBoostLocked() && act != null) {
                                    act.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            act.updateSideMenu();
                                        }
                                    });
                                }
                                else {
                                    AppLog.debug(TAG + " sbUnlock skip, isSecurityBoostLocked=" + AppConfig.getInstance().isSecurityBoostLocked() + ", act=" + AppConfig.getInstance().getMainActivity());
                                }

                            }
                        }
                    });
            sc.setStatus(10);
            ScooterServiceBinder.getInstance().sendBtCommand(sc);
            synchronized (lock) {
                try {
                    // wait can return at the timeout or on notify; the flag decides the result
                    // either way.
                    if (!isLocked[0]) {
                        lock.wait(timeoutInMS);
                    }
                }catch(Exception ex) {
                    AppLog.error(TAG + " doSecurityBoostUnlock.wait:"+ex+","+ Utils.getStackTrace(ex));
                }
            }
            AppLog.debug(TAG + " " +"doSecurityBoostUnlock-" + isLocked[0]);

            // Reported here because BtCommand.deliver ignores execute's return value.
            finish(handleResult(isLocked[0]));

            return isLocked[0];
        }
        catch(Exception e) {
            AppLog.error(TAG+"doSecurityBoostUnlock:"+e+","+Utils.getStackTrace(e));
        }

        // Reached only after an exception; reports a failure.
        finish(handleResult(false));
        return false;
    }

    @Override
    public Boolean execute() {
        // Runs on the calling thread, which in BaseFlow is its worker thread, so the blocking wait
        // stays off the main thread there.
        return new Boolean(unlockSecurityBoost());
    }

    @Override
    public Outcome<Boolean> handleResult(Boolean b) {
        // Failure carries false.
        return b ? new Outcome.Success<>(true) : new Outcome.Failure<>("Fail", false);
    }
}
